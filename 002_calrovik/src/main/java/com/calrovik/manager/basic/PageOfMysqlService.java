/*
 * Service page for the MySQL database. It reads settings from model-database.xml in the webapp's
 * config folder and shows the JDBC URL and whether the configured database is MySQL and reachable.
 * On Windows it also runs the start and stop batch files in bin. The status is refreshed on a
 * background thread when the page is built and after every button click.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Mysql数据库服务管理界面
 */
public class PageOfMysqlService extends KCDiv implements ActionListener
{
	private KCButton button_start   = new KCButton("启动服务");
	private KCButton button_stop    = new KCButton("停止服务");
	private KCButton button_refresh = new KCButton("刷新状态");
	private KCLabel  tag_status     = new KCLabel();
	private KCLabel  tag_url        = new KCLabel();

	public PageOfMysqlService()
	{
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20, 20, 20, 20);
		this.KC_SetGap(10);

		KCDiv row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("服务描述:"), "15%");
		row.KC_Add(new KCLabel("Mysql数据库服务为系统提供默认的数据库支持."), "85%");

		row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("服务状态:"), "15%");
		row.KC_Add(tag_status, "85%");

		row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("数据库连接:"), "15%");
		row.KC_Add(tag_url, "85%");

		this.KC_Add(new KCSeparator(), "-1");

		KCDiv div_bar = new KCDiv();
		div_bar.KC_SetLayout_Right();
		div_bar.KC_SetGap(5);
		this.KC_Add(div_bar, "-1");

		// 启动按钮只在Windows平台上提供
		if (KLocalTools.isWindowsOS())
		{
			// Start and stop both run .bat files, so both sit inside the platform check; the
			// refresh button below is added on every platform.
			button_start.KC_OnClick(this);
			div_bar.KC_Add(button_start, "-1");
			button_stop.KC_OnClick(this);
			div_bar.KC_Add(button_stop, "-1");
		}
		button_refresh.KC_OnClick(this);
		div_bar.KC_Add(button_refresh, "-1");

		// The first status check runs off the constructor's thread, so building the page does not
		// wait on a connection attempt.
		new Thread()
		{
			public void run()
			{
				refreshInfos();
			}
		}.start();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Start or stop is invoked before the refresh thread is created; a refresh click skips
		// both and only refreshes.
		if (e.getSource() == button_start)
		{
			startService();
		}
		else if (e.getSource() == button_stop)
		{
			stopService();
		}
		new Thread()
		{
			public void run()
			{
				refreshInfos();
			}
		}.start();
	}

	private void refreshInfos()
	{
		tag_url.KC_SetText(getDatabaseValue("JdbcUrl"));
		// A connection is tried only when the type is mysql, so a non-MySQL setup never calls
		// isRunMysql.
		if (isMysqlType() == false)
		{
			tag_status.KC_SetText("系统未使用Mysql数据库");
		}
		else
		{
			tag_status.KC_SetText(isRunMysql() ? "正在运行" : "已停止");
		}
	}

	// 数据库类型是否为mysql (model-database.xml 中的 DatabaseType)
	public static boolean isMysqlType()
	{
		return "mysql".equalsIgnoreCase(getDatabaseValue("DatabaseType"));
	}

	// 能否以系统的数据库配置连接数据库
	public static boolean isRunMysql()
	{
		// Reachability means a successful test connection with the driver, URL, user name and
		// password from the config.
		return _DBConn.testConn(getDatabaseValue("JdbcDriver"), getDatabaseValue("JdbcUrl"), getDatabaseValue("UserName"), getDatabaseValue("Password"));
	}

	public static void startService()
	{
		KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Start-Mysql.bat");
	}

	public static void stopService()
	{
		KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Stop-Mysql.bat");
	}

	private static String getDatabaseValue(String name)
	{
		try
		{
			// The file is read again on each call; a read failure is logged and gives "", which
			// makes isMysqlType false.
			return KXmlTools.getFileElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml", "/Database/" + name);
		}
		catch (Exception ex)
		{
			KLog.error(ex);
			return "";
		}
	}
}
