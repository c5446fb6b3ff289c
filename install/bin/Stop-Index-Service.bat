@echo off
rem 停止索引服务
taskkill /f /fi "windowtitle eq Kass-Index-Service"
