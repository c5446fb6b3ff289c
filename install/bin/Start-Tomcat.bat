@echo off
rem 启动 Tomcat (com.calrovik.app.KassTomcat, 读 tomcat6.0\conf\server.xml 的端口), 工作目录为安装目录的上一级
set KASS_HOME=%~dp0..
cd /d "%KASS_HOME%\.."
start "Kass-Tomcat" java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED -cp "%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\classes;%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\lib\*;%KASS_HOME%\tomcat6.0\lib\*" com.calrovik.app.KassTomcat
