@echo off
rem 停止 Tomcat
taskkill /f /fi "windowtitle eq Kass-Tomcat"
