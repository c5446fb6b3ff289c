cd ..\service\extractor-service
java -Dfile.encoding=GBK -cp "..\..\tomcat6.0\webapps\kass\WEB-INF\classes;..\..\tomcat6.0\webapps\kass\WEB-INF\lib\*" com.calrovik.service.extractor.MainServer
