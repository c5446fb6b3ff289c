/*
 * Builds a Swing status page that lists Tomcat, MySQL and up to three optional services (index,
 * text extraction, file conversion), each row ending in a label that shows an icon and a running
 * or stopped text. A background thread calls RefreshStatus as soon as the page is built and then
 * every 60 seconds. The refresh, start-all and stop-all buttons each do their work on a new
 * thread, keep the buttons involved disabled until it ends, and then show a dialog. Starting all
 * services launches each missing one on its own thread, then waits for MySQL before Tomcat is
 * started. The home-page button builds a URL from the connector address and port in Tomcat's
 * server.xml, falling back to a detected local address.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The panel is its own listener, so actionPerformed tells the four buttons apart by comparing the
 * event source with each button field.
 */
class PageOfStatus extends KCDiv implements ActionListener
{
	private KCButton buttonRefresh = new KCButton("刷新系统状态");
	private KCButton buttonGotoIndex = new KCButton("访问主页");
	private KCButton buttonStartAll = new KCButton("启动所有服务");	
	private KCButton buttonStopAll = new KCButton("停止所有服务");	

	/**
	 * Status labels written only by RefreshStatus; the index, extract and translate labels are
	 * updated even when their rows were not added to the page.
	 */
	private KCLabel labelTomcat = new KCLabel();
	private KCLabel labelMysql = new KCLabel();
	private KCLabel labelIndex = new KCLabel();
	private KCLabel labelExtract = new KCLabel();
	private KCLabel labelTranslate = new KCLabel();

	public PageOfStatus()
	{
		// 开始界面布局
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20 ,20, 20, 20);

		// ----
		{
			KCLabel label = new KCLabel("以下列出系统中所有服务程序的运行状态:");
			this.KC_Add(label, "-1");
		}

		// ----
		this.KC_Add(new KCSeparator(), "-1");


		// 添加服务列表区域
		KCDiv div = new KCDiv();
		// The list container is added here so it sits between the two separators, and its rows are
		// filled in further down.
		this.KC_Add(div, "-1");

		// ----
		this.KC_Add(new KCSeparator(), "-1");

		// 添加按钮区域
		{
			KCDiv div1 = new KCDiv();
			div1.KC_SetGap(5);
			div1.KC_SetLayout_Right();
			this.KC_Add(div1, "-1");

				// Start and stop share a nested left-aligned group inside the right-aligned button
				// bar, added with the size hint "-2" rather than "-1".
				KCDiv div2a = new KCDiv();
				div2a.KC_SetGap(5);
				div2a.KC_SetLayout_Left();
				div1.KC_Add(div2a, "-2");

					buttonStartAll.KC_OnClick(this);
					div2a.KC_Add(buttonStartAll, "-1");

					buttonStopAll.KC_OnClick(this);
					div2a.KC_Add(buttonStopAll, "-1");


				buttonRefresh.KC_OnClick(this);
				div1.KC_Add(buttonRefresh, "-1");

				buttonGotoIndex.KC_OnClick(this);	
				div1.KC_Add(buttonGotoIndex, "-1");
		}


		// 服务区域按行填充
		{
			// First row is the column header; every service row uses the same 20% / 60% / 20%
			// split so the columns line up.
			div.KC_SetMargin(20 ,20, 10, 20);
			div.KC_SetGap(15);
			div.KC_SetLayout_Top();

			// -----
			{
				KCDiv row = new KCDiv();
				row.KC_SetLayout_Left();
				div.KC_Add(row, "-1");
				row.KC_Add(new KCLabel("服务名称"), "20%");
				row.KC_Add(new KCLabel("服务描述"), "60%");
				row.KC_Add(new KCLabel("服务状态"), "20%");
			}


			{
				KCDiv row = new KCDiv();
				row.KC_SetLayout_Left();
				div.KC_Add(row, "-1");
				row.KC_Add(new KCLabel("Tomcat服务"), "20%");
				row.KC_Add(new KCLabel("Tomcat服务为用户提供网页访问支持"), "60%");
				row.KC_Add(labelTomcat, "20%");
			}

			{
				KCDiv row = new KCDiv();
				row.KC_SetLayout_Left();
				div.KC_Add(row, "-1");
				row.KC_Add(new KCLabel("Mysql服务"), "20%");
				row.KC_Add(new KCLabel("Mysql数据库服务为系统提供默认的数据库支持"), "60%");
				row.KC_Add(labelMysql, "20%");
			}


			// Optional rows appear only when MainPage reports that the matching server exists.
			if(MainPage.hasIndexServer())
			{			
				KCDiv row = new KCDiv();
				row.KC_SetLayout_Left();
				div.KC_Add(row, "-1");
				row.KC_Add(new KCLabel("索引服务"), "20%");
				row.KC_Add(new KCLabel("索引服务为系统提供文件搜索功能支持"), "60%");
				row.KC_Add(labelIndex, "20%");
			}


			if(MainPage.hasExtractorServer())
			{
				KCDiv row = new KCDiv();
				row.KC_SetLayout_Left();
				div.KC_Add(row, "-1");
				row.KC_Add(new KCLabel("提取文字服务"), "20%");
				row.KC_Add(new KCLabel("提取文字服务为系统提供建立全文索引功能支持"), "60%");
				row.KC_Add(labelExtract, "20%");
			}


			if(MainPage.hasTransformServer())
			{
				KCDiv row = new KCDiv();
				row.KC_SetLayout_Left();
				div.KC_Add(row, "-1");
				row.KC_Add(new KCLabel("文件转换服务"), "20%");
				row.KC_Add(new KCLabel("文件转换服务为系统提供文件在线预览及打印功能支持"), "60%");
				row.KC_Add(labelTranslate, "20%");
			}
		}

		// 启动处理线程(定时刷新状态)
		new Thread()
		{
			// The loop never ends, and an interrupted sleep is ignored, so refreshing goes on for
			// as long as the program runs.
			public void run()
			{
				while(true)
				{
					// 处理逻辑
					RefreshStatus();

					// 暂停一段时间
					try{Thread.sleep(60000);}catch(Exception e){}
				}
			}
		}.start();
	}

	// 当接收到事件
	public void actionPerformed(ActionEvent e) 
	{
		// This catch only covers work done on the event thread, such as building the home-page
		// URL; errors inside the started threads are not caught here.
		try
		{
			// check source
			if(e.getSource() == buttonRefresh) 
			{
				new Thread()
				{
					public void run()
					{
						// 禁止重复操作
						buttonRefresh.KC_SetEnabled(false);

						// 刷新状态
						RefreshStatus();
						
						// 提示操作
						JOptionPane.showMessageDialog(null, "操作完毕");

						// 操作完成
						buttonRefresh.KC_SetEnabled(true);

					}
				}.start();
			}	
			else if(e.getSource() == buttonGotoIndex) 
			{
				// 获取IP地址
				String tomcatRunIp1 = getTomcatRunIp();
				String tomcatRunIp = (tomcatRunIp1 == null || tomcatRunIp1.length() == 0) ? "127.0.0.1" : tomcatRunIp1;

				// 获取端口
				String serverPort = _CommonUtils.getElementAttribute(_Global.getInstallDir() + "/tomcat6.0/conf/server.xml", "/Server/Service/Connector", "port");
				serverPort = (serverPort == null || serverPort.length() == 0) ? "108" : serverPort;

				// 访问URL
				KLocalTools.openUrlWithBrowser("http://" + tomcatRunIp + ":" + serverPort);
			}	


			// A separate if rather than else-if; since each event has one source, at most one
			// branch still runs.
			if(e.getSource() == buttonStartAll) 
			{
				new Thread()
				{
					public void run()
					{
						// 禁止重复操作
						buttonStartAll.KC_SetEnabled(false);
						// Both buttons are disabled together so a start and a stop cannot overlap.
						buttonStopAll.KC_SetEnabled(false);				

						// 启动所有服务
						doStartAllService();

						// 刷新状态
						RefreshStatus();
						
						// 提示操作
						JOptionPane.showMessageDialog(null, "操作完毕");

						// 操作完成
						buttonStartAll.KC_SetEnabled(true);
						buttonStopAll.KC_SetEnabled(true);			

					}
				}.start();
			}

			if(e.getSource() == buttonStopAll) 
			{
				new Thread()
				{
					public void run()
					{
						// 禁止重复操作
						buttonStartAll.KC_SetEnabled(false);
						buttonStopAll.KC_SetEnabled(false);				

						// 停止所有服务
						doStopAllService();

						// 刷新状态
						RefreshStatus();
						
						// 提示操作
						JOptionPane.showMessageDialog(null, "操作完毕");

						// 操作完成
						buttonStartAll.KC_SetEnabled(true);
						buttonStopAll.KC_SetEnabled(true);					

					}
				}.start();
			}
		}catch(Exception ex)
		{
			KLog.error(ex);
		}
	}


	//=========================================================
	// 刷新状态
	//=========================================================

	public void RefreshStatus()
	{
		// Services are checked in a fixed order; an exception from any check skips the labels
		// after it and is shown in a dialog as well as logged.
		try
		{
			// 刷新tomcat状态
			boolean currentTomcatStatus = PageOfTomcatService.isRunTomcat();
			if(currentTomcatStatus)
			{
				// A stopped Tomcat or MySQL shows disabled.gif, while the three optional services
				// show warning.gif when stopped.
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
				labelTomcat.KC_SetIcon(icon);
				labelTomcat.KC_SetText("正在运行");
			}
			else
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/disabled.gif");
				labelTomcat.KC_SetIcon(icon);
				labelTomcat.KC_SetText("已停止");
			}

			// 刷新mysql状态
			boolean currentMysqlStatus = PageOfMysqlService.isRunMysql();
			if(currentMysqlStatus)
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
				labelMysql.KC_SetIcon(icon);
				labelMysql.KC_SetText("正在运行");
			}
			else
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/disabled.gif");
				labelMysql.KC_SetIcon(icon);
				labelMysql.KC_SetText("已停止");
			}

			// 刷新索引状态-----------
			boolean IsIndexRun = PageOfIndexService.isServiceRun();
			if(IsIndexRun)
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
				labelIndex.KC_SetIcon(icon);
				labelIndex.KC_SetText("正在运行");
			}
			else
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/warning.gif");
				labelIndex.KC_SetIcon(icon);
				labelIndex.KC_SetText("已停止");
			}

			// 刷新抽取状态
			boolean IsExtractorRun = PageOfExtractorService.isServiceRun();
			if(IsExtractorRun)
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
				labelExtract.KC_SetIcon(icon);
				labelExtract.KC_SetText("正在运行");
			}
			else
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/warning.gif");
				labelExtract.KC_SetIcon(icon);
				labelExtract.KC_SetText("已停止");
			}


			// 刷新转换状态
			boolean IsTransformRun = PageOfTransformService.isServiceRun();
			if(IsTransformRun)
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
				labelTranslate.KC_SetIcon(icon);
				labelTranslate.KC_SetText("正在运行");
			}
			else
			{
				ImageIcon icon = new ImageIcon(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/basic/system/image/warning.gif");
				labelTranslate.KC_SetIcon(icon);
				labelTranslate.KC_SetText("已停止");
			}

		}catch(Exception e)
		{
			JOptionPane.showMessageDialog(null, e.toString());
			KLog.error(e);
		}
	}


	// 启动所有服务
	public void doStartAllService()
	{
		// 转换服务
		if(PageOfTransformService.isServiceRun() == false)
		{
			// The three optional services are started on their own threads without waiting, so
			// this method goes on at once.
			new Thread()
			{
				public void run()
				{
					PageOfTransformService.startService();
				}
			}.start();
		}

		// 抽取服务
		if(PageOfExtractorService.isServiceRun() == false)
		{
			new Thread()
			{			
				public void run()
				{
					PageOfExtractorService.startService();
				}
			}.start();
		}

		// 索引服务
		if(PageOfIndexService.isServiceRun() == false)
		{
			new Thread()
			{
				public void run()
				{
					PageOfIndexService.startService();
				}
			}.start();
		}

		//===========================================
		// 启动顺序为： mysql >> tomcat

		// mysql服务
		if(PageOfMysqlService.isMysqlType() && PageOfMysqlService.isRunMysql() == false)
		{
			// MySQL is started only when isMysqlType is true and it is not already running.
			new Thread()
			{
				public void run()
				{
					PageOfMysqlService.startService();
				}
			}.start();
		}

		// tomcat服务
		boolean isRunTomcat = PageOfTomcatService.isRunTomcat();
		// The waiting below blocks the calling thread, which for the start-all button is its
		// worker thread, not the event thread.
		if(isRunTomcat == false)
		{
			// 确保mysql服务已经启动完整！（重要）
			for(int i = 0; i < 10; i++)
			{
				// Polls up to 10 times at 3-second steps, so it waits at most about 30 seconds;
				// Tomcat startup goes ahead after the loop even if MySQL never reported running.
				try{Thread.sleep(3000);}catch(Exception e){}

				//检查mysql状态
				boolean isRunMysql2 = PageOfMysqlService.isRunMysql();
				if(isRunMysql2)
				{
					break;
				}
			}

			// 启动tomcat
			if(PageOfTomcatService.doCheckBeforeStartTomcat())
			{
				// Tomcat is started only if doCheckBeforeStartTomcat passes; its start runs on a
				// new thread, so RefreshStatus may run before Tomcat is up.
				new Thread()
				{
					public void run()
					{
						PageOfTomcatService.startTomcat();
					}
				}.start();
			}
		}

	}

	// 停止所有服务
	public static void doStopAllService()
	{
		// Stops run one after another on the caller's thread, Tomcat first, then MySQL (only when
		// isMysqlType), then the three optional services.
		PageOfTomcatService.stopTomcat();
		if(PageOfMysqlService.isMysqlType()){PageOfMysqlService.stopService();}
		PageOfIndexService.stopService();
		PageOfExtractorService.stopService();
		PageOfTransformService.stopService();
	}


	//=========================================================
	// 获取tomcat运行的IP
	//=========================================================
	private static String getTomcatSpecifyIp()
	{
		// Returns the address attribute of the Tomcat connector in server.xml, or an empty string
		// when it is null, empty or reading fails, so callers never get null from here.
		try
		{
			// 获取IP地址
			String tomcatSpecifyIp = _CommonUtils.getElementAttribute(_Global.getInstallDir() + "/tomcat6.0/conf/server.xml", "/Server/Service/Connector", "address");


			// 判断
			if(tomcatSpecifyIp != null)
			{
				if(tomcatSpecifyIp.length() > 0)
				{
					return tomcatSpecifyIp;
				}
			}

			return "";


		}catch(Exception ex)
		{
			KLog.error(ex);
			return "";
		}
	}


	/**
	 * A configured connector address wins; otherwise the machine's address from getIPV4Addresses
	 * is used, and an empty string comes back on error.
	 */
	private static String getTomcatRunIp()
	{
		try
		{
			// 判断是否指定了IP
			String tomcatSpecifyIp = getTomcatSpecifyIp();
			if(tomcatSpecifyIp != null && tomcatSpecifyIp.length() > 0)
			{
				return tomcatSpecifyIp;
			}

			// 获取系统缺省IP
			return getIPV4Addresses();
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			return "";
		}
	}

	/**
	 * Tries three ways in turn and returns the first result; an exception in one step is logged
	 * and the next step is tried, and an empty string is returned only if all fail.
	 */
	private static String getIPV4Addresses(){

		//===========
		// 第1步测试
		//===========
		try
		{
			InetAddress inetAddress = InetAddress.getLocalHost();
			// Step 1 uses the local host's own address, but only if it is IPv4.
			if(inetAddress instanceof Inet4Address)
			{
				return inetAddress.getHostAddress();
			}
		}catch(Exception e)
		{
			KLog.error(e);
		}

		//===========
		// 第2步测试
		//===========
		try
		{
			// Step 2 returns the first non-loopback IPv4 address found on any network interface.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements()) 
			{
			Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
			while(addrs.hasMoreElements()) 
			{
			InetAddress addr = addrs.nextElement();
			if(addr instanceof Inet4Address && addr.isLoopbackAddress() == false) 
				{
					String ipstr = addr.getHostAddress();
					if(ipstr.equals("127.0.0.1") == false && ipstr.toLowerCase().equals("localhost") == false)
					{
						return ipstr;
					}
				}
			}
			}			
		}catch(Exception  e)
		{
			KLog.error(e);
		}

		//===========
		// 第3步测试
		//===========
		try
		{
			// Step 3 returns the local host address without the IPv4 check, so it may be an IPv6
			// address.
			return InetAddress.getLocalHost().getHostAddress();			
		}catch(Exception e)
		{
			KLog.error(e);
		}


		//===========
		// 默认返回值
		//===========

		return "";
	}

}
