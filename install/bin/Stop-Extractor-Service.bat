cd ..\service\extractor-service
java -cp "..\..\tomcat6.0\webapps\kass\WEB-INF\classes;..\..\tomcat6.0\webapps\kass\WEB-INF\lib\*" com.calrovik.service.extractor.MainServer stop
