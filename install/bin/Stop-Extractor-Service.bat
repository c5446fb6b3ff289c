@echo off
rem 停止提取文字服务
taskkill /f /fi "windowtitle eq Kass-Extractor-Service"
