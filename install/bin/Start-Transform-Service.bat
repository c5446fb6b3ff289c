@echo off
rem 启动文件转换服务 (项目 stubs 中的替代服务), 工作目录 service\transform-service
set KASS_HOME=%~dp0..
cd /d "%KASS_HOME%\service\transform-service"
start "Kass-Transform-Service" java -cp "%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\classes;%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\lib\*" com.calrovik.service.transform.MainServer
