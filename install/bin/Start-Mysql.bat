@echo off
rem 启动数据库服务 (MariaDB)
net start mariadb
