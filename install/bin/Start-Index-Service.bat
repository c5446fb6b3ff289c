@echo off
rem 启动索引服务, 工作目录 service\index-service (Server_Init 以其为程序目录)
set KASS_HOME=%~dp0..
cd /d "%KASS_HOME%\service\index-service"
start "Kass-Index-Service" java -cp "%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\classes;%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\lib\*" com.calrovik.service.index.MainServer
