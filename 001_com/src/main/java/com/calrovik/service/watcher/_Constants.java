package com.calrovik.service.watcher;

/**
 * 监控服务的全局参数, 由 Server_Init 在启动时设置
 */
public class _Constants
{
	/**
	 * 监控服务所在目录 (service/watcher-service)
	 */
	public static String AppPath = "";

	/**
	 * 安装目录 (AppPath 的上两级)
	 */
	public static String KASS_HOME = "";

	/**
	 * 检测周期 (秒), conf/server.xml /Server/CheckPeriod
	 */
	public static int CheckPeriod = 60;

	public static boolean IsWatchTomcat = false;
	public static boolean IsWatchMysql = false;
	public static boolean IsWatchIndex = false;
	public static boolean IsWatchExtractor = false;
	public static boolean IsWatchTransform = false;
}
