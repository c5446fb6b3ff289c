@echo off
rem 停止数据库服务 (MariaDB)
net stop mariadb
