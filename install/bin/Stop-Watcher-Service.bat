@echo off
rem 停止监控服务
taskkill /f /fi "windowtitle eq Kass-Watcher-Service"
