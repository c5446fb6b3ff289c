@echo off
rem 启动监控服务, 工作目录 service\watcher-service\bin (Server_Init 取其上一级为程序目录)
set KASS_HOME=%~dp0..
cd /d "%KASS_HOME%\service\watcher-service"
mkdir bin 2>nul
cd bin
start "Kass-Watcher-Service" java -cp "%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\classes;%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\lib\*" com.calrovik.service.watcher.MainServer
