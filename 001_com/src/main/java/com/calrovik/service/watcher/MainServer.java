/*
 * Runs a watchdog loop that, after one-time setup, checks each enabled local service in turn and
 * launches it when its probe says it is down. Server_Init.doInit fills the shared _Constants
 * fields (paths, check period, which services to watch) that every later step reads, so it has to
 * run before the loop. Each WatchOf* class supplies isRun as the probe and run as the launcher.
 * The launcher goes on its own thread while the main thread polls isRun once a second for a
 * bounded wait. A failure with one service is logged and the remaining services are still checked.
 */
package com.calrovik.service.watcher;

import com.calrovik.commons.utils.KLog;

public class MainServer
{
	public static void main(String[] args)
	{
		try
		{
			Server_Init.doInit();
			// The loop has no exit of its own; only an exception outside the per-service try
			// blocks, such as one from the sleep at the end, reaches the outer catch and ends
			// main.
			while(true)
			{
				// Each service has its own try block, so an exception while probing or launching
				// one service is logged and the next service is still checked in the same round.
				if(_Constants.IsWatchIndex == true) try
				{
					if(WatchOfIndex.isRun() == false)
					{
						KLog.info("检测到服务未启动: 索引服务. 尝试启动该服务");
						// The launcher runs on a separate thread that is never joined, so the main
						// thread goes straight on to polling instead of waiting for run to return.
						new Thread()
						{
							public void run()
							{
								WatchOfIndex.run();
							}
						}.start();
						// Polls at most 10 times with a 1 s pause after each miss, leaving early
						// on success, so a slow start is reported as failed after about 10 s.
						for(int i = 0; i < 10; i++)
						{
							if(WatchOfIndex.isRun() == true) break;
							Thread.sleep(1000);
						}
						if(WatchOfIndex.isRun() == true) KLog.info("服务已启动完毕: 索引服务");
						else KLog.info("服务启动失败: 索引服务");
					}
					else KLog.info("检测到服务正在运行: 索引服务");
				}
				catch(Exception ex)
				{
					KLog.error(ex);
				}
				if(_Constants.IsWatchExtractor == true) try
				{
					if(WatchOfExtractor.isRun() == false)
					{
						KLog.info("检测到服务未启动: 提取文字服务. 尝试启动该服务");
						new Thread()
						{
							public void run()
							{
								WatchOfExtractor.run();
							}
						}.start();
						for(int i = 0; i < 10; i++)
						{
							if(WatchOfExtractor.isRun() == true) break;
							Thread.sleep(1000);
						}
						if(WatchOfExtractor.isRun() == true) KLog.info("服务已启动完毕: 提取文字服务");
						else KLog.info("服务启动失败: 提取文字服务");
					}
					else KLog.info("检测到服务正在运行: 提取文字服务");
				}
				catch(Exception ex)
				{
					KLog.error(ex);
				}
				if(_Constants.IsWatchTransform == true) try
				{
					if(WatchOfTransform.isRun() == false)
					{
						KLog.info("检测到服务未启动: 转换预览服务. 尝试启动该服务");
						new Thread()
						{
							public void run()
							{
								WatchOfTransform.run();
							}
						}.start();
						for(int i = 0; i < 10; i++)
						{
							if(WatchOfTransform.isRun() == true) break;
							Thread.sleep(1000);
						}
						if(WatchOfTransform.isRun() == true) KLog.info("服务已启动完毕: 转换预览服务");
						else KLog.info("服务启动失败: 转换预览服务");
					}
					else KLog.info("检测到服务正在运行: 转换预览服务");
				}
				catch(Exception ex)
				{
					KLog.error(ex);
				}
				if(_Constants.IsWatchMysql == true) try
				{
					if(WatchOfMysql.isRun() == false)
					{
						KLog.info("检测到服务未启动: Mysql服务. 尝试启动该服务");
						new Thread()
						{
							public void run()
							{
								WatchOfMysql.run();
							}
						}.start();
						for(int i = 0; i < 10; i++)
						{
							if(WatchOfMysql.isRun() == true) break;
							Thread.sleep(1000);
						}
						if(WatchOfMysql.isRun() == true) KLog.info("服务已启动完毕: Mysql服务");
						else KLog.info("服务启动失败: Mysql服务");
					}
					else KLog.info("检测到服务正在运行: Mysql服务");
				}
				catch(Exception ex)
				{
					KLog.error(ex);
				}
				if(_Constants.IsWatchTomcat == true) try
				{
					if(WatchOfTomcat.isRun() == false)
					{
						KLog.info("检测到服务未启动: Tomcat服务. 尝试启动该服务");
						new Thread()
						{
							public void run()
							{
								WatchOfTomcat.run();
							}
						}.start();
						// Tomcat gets 30 polling rounds, about 30 s, instead of the 10 used for
						// the other services.
						for(int i = 0; i < 30; i++)
						{
							if(WatchOfTomcat.isRun() == true) break;
							Thread.sleep(1000);
						}
						if(WatchOfTomcat.isRun() == true) KLog.info("服务已启动完毕: Tomcat服务");
						else KLog.info("服务启动失败: Tomcat服务");
					}
					else KLog.info("检测到服务正在运行: Tomcat服务");
				}
				catch(Exception ex)
				{
					KLog.error(ex);
				}
				// CheckPeriod is in seconds; multiplying by 1000L does the arithmetic in long, so
				// 60 gives 60000 ms and a large value cannot overflow int.
				Thread.sleep(_Constants.CheckPeriod * 1000L);
			}
		}
		catch(Exception ex)
		{
			// Reached when setup fails or the sleep throws; after logging, main returns and
			// watching stops.
			KLog.error(ex);
		}
	}
}
