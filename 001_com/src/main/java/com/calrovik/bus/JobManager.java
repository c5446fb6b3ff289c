/*
 * Runs background work on a shared pool of two daemon threads named KBus-Job, either once after a
 * delay or repeatedly at a fixed rate, both in milliseconds. Every task is wrapped by guard before
 * it is scheduled, so an exception is logged instead of escaping into the executor.
 */
package com.calrovik.bus;

import com.calrovik.commons.utils.KLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务: 延时执行或周期执行 (毫秒)
 */
public class JobManager {

	/**
	 * Daemon threads do not keep the JVM alive, so pending jobs are dropped when the process
	 * exits.
	 */
	private static final ScheduledExecutorService Jobs = Executors.newScheduledThreadPool(2, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KBus-Job");
			t.setDaemon(true);
			return t;
		}
	});

	public static void addJobOfTask(Runnable task, long delay) {
		Jobs.schedule(guard(task), delay, TimeUnit.MILLISECONDS);
	}

	public static void addJobOfTask(Runnable task, long delay, long period) {
		// Without the guard wrapper, one throwing run would stop every later run, because a
		// fixed-rate task whose execution throws is not rescheduled.
		Jobs.scheduleAtFixedRate(guard(task), delay, period, TimeUnit.MILLISECONDS);
	}

	// 任务出错只记日志, 周期任务继续执行
	private static Runnable guard(final Runnable task) {
		return new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					KLog.error(e);
				}
			}
		};
	}
}
