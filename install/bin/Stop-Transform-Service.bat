@echo off
rem 停止文件转换服务
taskkill /f /fi "windowtitle eq Kass-Transform-Service"
