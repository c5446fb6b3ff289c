@echo off
rem 启动提取文字服务, 工作目录 service\extractor-service, 默认字符集 GBK (RTF 文字按其解码)
set KASS_HOME=%~dp0..
cd /d "%KASS_HOME%\service\extractor-service"
start "Kass-Extractor-Service" java -Dfile.encoding=GBK -cp "%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\classes;%KASS_HOME%\tomcat6.0\webapps\kass\WEB-INF\lib\*" com.calrovik.service.extractor.MainServer
