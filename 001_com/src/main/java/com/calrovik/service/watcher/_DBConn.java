package com.calrovik.service.watcher;

/**
 * 监控服务用的数据库连接测试, 即管理工具的 _DBConn
 */
class _DBConn extends com.calrovik.manager.utils._DBConn
{
}
