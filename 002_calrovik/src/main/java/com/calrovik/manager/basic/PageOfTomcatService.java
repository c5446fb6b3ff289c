/*
 * A Swing panel that shows whether the bundled Tomcat answers HTTP on its configured connector
 * port, fills detail tables from a status page, and on Windows lets the user start and stop it
 * through batch scripts. Button clicks in actionPerformed hand the slow work to new threads: one
 * runs the start or stop, another polls isRunTomcat once a second for up to 30 seconds, then calls
 * refreshInfos. refreshInfos is the one path that rewrites the status, IP, port, tables and
 * startup-error labels. Port, scheme and address all come from the Connector element of
 * server.xml, read afresh on each call. The two static peak fields are shared by every instance
 * and only ever grow.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelectableLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KHttpTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.others.PageOfLogs;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;

import javax.swing.JOptionPane;

// TOMCAT状态类
class PageOfTomcatService extends KCDiv implements ActionListener {

	/**
	 * Start and stop are added and wired only on Windows (see the constructor). Their enabled
	 * state is set by refreshInfos and by the click handlers.
	 */
	private KCButton button_start = new KCButton("启动服务");
	private KCButton button_stop = new KCButton("停止服务");
	private KCButton button_Refresh = new KCButton("刷新状态");
	private KCButton button_modifyPort = new KCButton("修改端口号");
	private KCButton button_viewLog = new KCButton("查看日志");

	private KCLabel tag_Status = new KCLabel();
	private KCLabel tag_Ip = new KCLabel();
	private KCLabel tag_Port = new KCLabel();
	private KCLabel tag_Version = new KCLabel();
	/**
	 * Filled only while Tomcat is not running, from the startup record in tomcat-info.xml. It is
	 * cleared on every refresh that finds nothing to show.
	 */
	private KCSelectableLabel tag_StartupError = new KCSelectableLabel("");

	/**
	 * Created in the constructor. Each table holds at most one row, which is removed and re-added
	 * on every detail refresh.
	 */
	private KCDatagrid tableOfJVM = null;
	private KCDatagrid tableOfThread = null;
	private KCDatagrid tableOfRequest = null;

	/**
	 * Memory peak in whole MB and peak thread count. Being static, they outlive any one panel, and
	 * resetDetails does not touch them, so a peak survives a stop and restart.
	 */
	private static long JVMHistoryPeakValue = 0;
	private static long ThreadHistoryPeakValue = 0;

	public PageOfTomcatService() {
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20, 20, 20, 20);

		KCDiv row = null;

		// 服务描述

		row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("服务描述:"), "15%");
		row.KC_Add(new KCLabel("Tomcat服务为用户提供网页访问支持."), "85%");

		this.KC_Add(new KCDiv(), "10");

		// 服务状态

		row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("服务状态:"), "15%");
		row.KC_Add(this.tag_Status, "85%");

		this.KC_Add(new KCDiv(), "10");

		// 详细信息

		row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Top();
			div.KC_Add(new KCLabel("详细信息:"), "-1");
			row.KC_Add(div, "15%");

			div = new KCDiv();
			div.KC_SetLayout_Top();
			row.KC_Add(div, "85%");

			KCDiv row2 = null;

			// 基本信息

			row2 = new KCDiv();
			row2.KC_SetLayout_Left();
			div.KC_Add(row2, "-1");
			{
				row2.KC_Add(new KCLabel("Tomcat基本信息"), "20%");
				row2.KC_Add(new KCLabel("IP:"), "20");
				row2.KC_Add(this.tag_Ip, "100");
				row2.KC_Add(new KCLabel("端口号:"), "60");
				row2.KC_Add(this.tag_Port, "70");
				row2.KC_Add(new KCLabel("版本号:"), "70");
				row2.KC_Add(this.tag_Version, "150");
			}

			div.KC_Add(new KCDiv(), "10");

			// JVM

			row2 = new KCDiv();
			row2.KC_SetLayout_Left();
			div.KC_Add(row2, "41");
			{
				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Top();
				div2.KC_Add(new KCLabel("JVM内存情况"), "-1");

				row2.KC_Add(div2, "20%");
				this.tableOfJVM = new KCDatagrid(new String[][] { { "分配内存(M)", "25%" }, { "使用内存(M)", "25%" },
						{ "最大可分配内存(M)", "25%" }, { "历史内存峰值(M)", "25%" } });
				row2.KC_Add(this.tableOfJVM, "-2");
			}

			div.KC_Add(new KCDiv(), "20");

			// 线程数

			row2 = new KCDiv();
			row2.KC_SetLayout_Left();
			div.KC_Add(row2, "41");
			{
				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Top();
				div2.KC_Add(new KCLabel("Tomcat线程情况"), "-1");

				row2.KC_Add(div2, "20%");
				this.tableOfThread = new KCDatagrid(new String[][] { { "活动线程", "25%" }, { "空闲线程", "25%" },
						{ "最大可用线程", "25%" }, { "历史线程峰值", "25%" } });
				row2.KC_Add(this.tableOfThread, "-2");
			}

			div.KC_Add(new KCDiv(), "20");

			// 请求

			row2 = new KCDiv();
			row2.KC_SetLayout_Left();
			div.KC_Add(row2, "41");
			{
				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Top();
				div2.KC_Add(new KCLabel("Tomcat处理情况"), "-1");

				row2.KC_Add(div2, "20%");
				this.tableOfRequest = new KCDatagrid(new String[][] { { "处理成功请求(个)", "25%" }, { "处理失败请求(个)", "25%" },
						{ "平均响应时间(毫秒)", "25%" }, { "最大响应时间(毫秒)", "25%" } });
				row2.KC_Add(this.tableOfRequest, "-2");
			}

			div.KC_Add(new KCDiv(), "10");
		}

		// 启动故障

		row = new KCDiv();
		row.KC_SetLayout_Left();
		this.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("启动故障:"), "15%");
		row.KC_Add(this.tag_StartupError, "85%");

		this.KC_Add(new KCDiv(), "10");

		// 按钮

		this.KC_Add(new KCSeparator(), "-1");

		row = new KCDiv();
		row.KC_SetLayout_Right();
		row.KC_SetGap(5);
		this.KC_Add(row, "-1");
		{
			KCDiv div = new KCDiv();
			div.KC_SetLayout_Left();
			row.KC_Add(div, "-2");
		}

		// The start and stop actions run .bat scripts, so those buttons only exist on Windows. The
		// other three buttons are always present.
		if (KLocalTools.isWindowsOS()) {
			this.button_start.KC_OnClick(this);
			row.KC_Add(this.button_start, "-1");
			this.button_stop.KC_OnClick(this);
			row.KC_Add(this.button_stop, "-1");
		}

		this.button_modifyPort.KC_OnClick(this);
		row.KC_Add(this.button_modifyPort, "-1");

		this.button_viewLog.KC_OnClick(this);
		row.KC_Add(this.button_viewLog, "-1");

		this.button_Refresh.KC_OnClick(this);
		row.KC_Add(this.button_Refresh, "-1");

		// 刷新状态

		new Thread() {
			public void run() {
				refreshInfos();
			}
		}.start();

	}

	/**
	 * Dispatches by comparing the event source with each button field. Every branch returns, so
	 * only one action runs per click.
	 */
	public void actionPerformed(ActionEvent event) {

		try {
			if (event.getSource() == this.button_start) {
				if (isRunTomcat()) {
					return;
				}

				// The preflight checks show their own message on failure, so this branch returns
				// silently.
				if (doCheckBeforeStartTomcat() == false) {
					return;
				}

				// Both buttons stay disabled until refreshInfos re-enables the correct one. This
				// stops a second click from launching another start while the first is in
				// progress.
				this.button_start.KC_SetEnabled(false);
				this.button_stop.KC_SetEnabled(false);

				this.tag_Status.KC_SetText("正在启动服务...");

				// 启动

				new Thread() {
					public void run() {
						startTomcat();
					}
				}.start();

				// 启动检查
				new Thread() {
					public void run() {
						try {
							// Checks right away, then once a second for up to 30 seconds, adding a
							// dot per failed check. For example, if Tomcat answers on the fifth
							// check, four dots are added. refreshInfos runs whether or not the
							// wait timed out, so the buttons are always restored.
							int waitSeconds = 30;
							long beginTime = System.currentTimeMillis();
							while (System.currentTimeMillis() - beginTime < waitSeconds * 1000) {
								if (isRunTomcat()) {
									break;
								}
								tag_Status.KC_SetText(tag_Status.KC_GetText() + ".");
								Thread.sleep(1000);
							}
						} catch (Exception e) {
							KLog.error(e);
						}

						refreshInfos();
					}
				}.start();

				return;
			}

			// Mirrors the start branch: ignored when Tomcat is already down, otherwise disable
			// both buttons, stop on one thread, and poll on another until isRunTomcat is false or
			// 30 seconds pass.
			if (event.getSource() == this.button_stop) {
				if (isRunTomcat() == false) {
					return;
				}

				this.button_start.KC_SetEnabled(false);
				this.button_stop.KC_SetEnabled(false);

				this.tag_Status.KC_SetText("正在停止服务...");

				new Thread() {
					public void run() {
						stopTomcat();
					}
				}.start();

				// 停止检查
				new Thread() {
					public void run() {
						try {
							int waitSeconds = 30;
							long beginTime = System.currentTimeMillis();
							while (System.currentTimeMillis() - beginTime < waitSeconds * 1000) {
								if (isRunTomcat() == false) {
									break;
								}
								tag_Status.KC_SetText(tag_Status.KC_GetText() + ".");
								Thread.sleep(1000);
							}
						} catch (Exception e) {
							KLog.error(e);
						}

						refreshInfos();
					}
				}.start();

				return;
			}

			if (event.getSource() == this.button_modifyPort) {
				// The port dialog is constructed on a separate thread, so this handler returns at
				// once.
				new Thread() {
					public void run() {
						new DialogOfEditPort();
					}
				}.start();
				return;
			}

			if (event.getSource() == this.button_viewLog) {
				// Opens the log viewer on the web application's _LOG directory under the install
				// directory.
				new PageOfLogs("Tomcat服务", _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LOG");
				return;
			}

			if (event.getSource() == this.button_Refresh) {
				// The refresh button is disabled while the refresh runs and re-enabled only after
				// the "刷新完毕" message dialog is closed.
				new Thread() {
					public void run() {
						try {
							button_Refresh.KC_SetEnabled(false);
							refreshInfos();
							JOptionPane.showMessageDialog(null, "刷新完毕");
							button_Refresh.KC_SetEnabled(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
				return;
			}

		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * Calls isRunTomcat once and uses the result for both the status text and the choice of error
	 * versus PID display. Details are filled when running and cleared when stopped.
	 */
	public void refreshInfos() {
		boolean isRunTomcat = isRunTomcat();

		// 服务状态
		if (isRunTomcat) {
			this.tag_Status.KC_SetText("正在运行");
			this.button_start.KC_SetEnabled(false);
			this.button_stop.KC_SetEnabled(true);

			refreshDetails();
		} else {
			this.tag_Status.KC_SetText("已停止");
			this.button_start.KC_SetEnabled(true);
			this.button_stop.KC_SetEnabled(false);

			resetDetails();
		}

		// IP
		try {
			// The IP label falls back to an empty string inside getTomcatRunIp. The port label
			// shows -1 when server.xml cannot be read.
			this.tag_Ip.KC_SetText(getTomcatRunIp());
		} catch (Exception e) {
			KLog.error(e);
		}

		// 端口号
		this.tag_Port.KC_SetText(String.valueOf(getTomcatPort()));

		// tomcat状态日志
		String ErrorMessage = "";
		// While stopped, the last startup failure is read from tomcat-info.xml. The ErrorMessage
		// element is held in ErrorTime. With a title "X", a message "Y" and a stored time, the
		// label reads "[time] X (Y)". Nothing is shown when the title is empty.
		if (isRunTomcat == false) {
			String filePath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/tomcat-info.xml";
			try {
				String ErrorTitle = KXmlTools.getFileElement(filePath, "/KASS/Startup/ErrorTitle");
				String ErrorTime = KXmlTools.getFileElement(filePath, "/KASS/Startup/ErrorMessage");
				long time = KStringTools.toLong(KXmlTools.getFileElement(filePath, "/KASS/Startup/Time"));

				if (ErrorTitle != null && ErrorTitle.length() > 0) {
					ErrorMessage += "[" + KTimeTools.parseTime(KTimeTools.Long2String(time)) + "] ";
					ErrorMessage += ErrorTitle + " ";
					if (ErrorTime != null && ErrorTime.length() > 0) {
						ErrorMessage += "(" + ErrorTime + ")";
					}
				}
			} catch (Exception e) {
				KLog.error(e);
			}
		} else {
			String filePath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/tomcat-info.xml";
			try {
				// While running, the same file supplies a process id. It is appended to the status
				// only when positive, so 0 or an unparsable value leaves plain "正在运行".
				int PID = KStringTools.toInt(KXmlTools.getFileElement(filePath, "/KASS/Startup/ProcessId"));
				if (PID > 0) {
					this.tag_Status.KC_SetText("正在运行 (进程ID:" + PID + ")");
				}
			} catch (Exception e) {
				KLog.error(e);
			}
		}
		// Always writes the label, so an error from an earlier refresh is cleared once Tomcat
		// runs.
		if (ErrorMessage.length() > 0) {
			this.tag_StartupError.KC_SetText(ErrorMessage);
		} else {
			this.tag_StartupError.KC_SetText("");
		}
	}

	/**
	 * When the status page returns nothing, this returns early and leaves the version and tables
	 * exactly as they were.
	 */
	private void refreshDetails() {
		String status = getTomcatStatus();

		if (status == null || status.length() == 0) {
			return;
		}

		// Version

		this.tag_Version.KC_SetText(getStatusValue(status, "version"));

		// JVM

		long totalMemory = KStringTools.toLong(getStatusValue(status, "totalMemory")) / 1024 / 1024;
		long freeMemory = KStringTools.toLong(getStatusValue(status, "freeMemory")) / 1024 / 1024;
		long maxMemory = KStringTools.toLong(getStatusValue(status, "maxMemory")) / 1024 / 1024;
		// Each byte count is first truncated to whole MB by integer division; for example,
		// 268435456 bytes becomes 256. Used memory is total minus free, so 256 - 100 gives 156.
		// The static peak is replaced only when exceeded.
		long JVMCurrentValue = totalMemory - freeMemory;
		if (JVMHistoryPeakValue < JVMCurrentValue) {
			JVMHistoryPeakValue = JVMCurrentValue;
		}

		this.tableOfJVM.KC_RemoveAllRows();
		this.tableOfJVM.KC_AddRow(new Object[] { totalMemory, JVMCurrentValue, maxMemory, JVMHistoryPeakValue });

		// Thread

		int maxThreads = KStringTools.toInt(getStatusValue(status, "maxThreads"));
		int currentThreadsBusy = KStringTools.toInt(getStatusValue(status, "currentThreadsBusy"));
		int currentThreadCount = KStringTools.toInt(getStatusValue(status, "currentThreadCount"));
		if (ThreadHistoryPeakValue < currentThreadCount) {
			ThreadHistoryPeakValue = currentThreadCount;
		}

		// The idle column is currentThreadCount minus currentThreadsBusy, so 25 threads with 3
		// busy shows 22 idle. The peak tracks currentThreadCount, not busy threads.
		this.tableOfThread.KC_RemoveAllRows();
		this.tableOfThread.KC_AddRow(new Object[] { currentThreadsBusy, currentThreadCount - currentThreadsBusy,
				maxThreads, ThreadHistoryPeakValue });

		// Request

		int requestCount = KStringTools.toInt(getStatusValue(status, "requestCount"));
		int errorCount = KStringTools.toInt(getStatusValue(status, "errorCount"));
		long processingTime = KStringTools.toLong(getStatusValue(status, "processingTime"));
		long maxTime = KStringTools.toLong(getStatusValue(status, "maxTime"));
		// Integer division gives whole milliseconds, so 1000 ms over 3 requests shows 333. Zero
		// requests yields 0 instead of dividing by zero.
		long averageTime = requestCount > 0 ? processingTime / requestCount : 0;

		this.tableOfRequest.KC_RemoveAllRows();
		this.tableOfRequest.KC_AddRow(new Object[] { requestCount, errorCount, averageTime, maxTime });
	}

	/**
	 * Only empties the tables. The version label and the static peaks keep their values.
	 */
	private void resetDetails() {
		this.tableOfJVM.KC_RemoveAllRows();

		this.tableOfThread.KC_RemoveAllRows();

		this.tableOfRequest.KC_RemoveAllRows();
	}

	/**
	 * Runs three checks in order: port free, web.xml present, database reachable. The first
	 * failure shows a message and returns false, and later checks are skipped.
	 */
	public static boolean doCheckBeforeStartTomcat() {

		// 检查: 端口号是否被占用

		int port = getTomcatPort();
		try {
			// The port counts as free only if a socket can be bound and released here. If
			// getTomcatPort returned -1, the constructor throws, and this is also reported as an
			// occupied port.
			ServerSocket ss = new ServerSocket(port);
			ss.close();
		} catch (Exception e) {
			KDialogTools.Message("端口号被占用: " + String.valueOf(port));
			return false;
		}

		// 检查: 配置文件是否存在

		String absFilePath = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/WEB-INF/web.xml");
		if (!KFileTools.isFile(absFilePath)) {
			KDialogTools.Message("找不到文件: " + absFilePath);
			return false;
		}

		// 检查: 数据库是否连接正常
		if (PageOfMysqlService.isMysqlType() == false) {
			String connectionString = null;
			String driverString = null;
			String dbUserName = null;
			String dbPassword = null;
			try {
				absFilePath = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
				driverString = KXmlTools.getFileElement(absFilePath, "/Database/JdbcDriver");
				connectionString = KXmlTools.getFileElement(absFilePath, "/Database/JdbcUrl");
				dbUserName = KXmlTools.getFileElement(absFilePath, "/Database/UserName");
				dbPassword = KXmlTools.getFileElement(absFilePath, "/Database/Password");
				Class.forName(driverString);
				Connection connection = DriverManager.getConnection(connectionString, dbUserName, dbPassword);
				if (connection == null) {
					KDialogTools.Message("无法连接数据库");
					return false;
				}
				try {
					connection.close();
				} catch (Exception e2) {
					KLog.error(e2);
				}
			} catch (Exception e) {
				KDialogTools.Message("无法连接数据库");
				return false;
			}
		} else {
			if (PageOfMysqlService.isRunMysql() == false) {
				KDialogTools.Message("请先启动Mysql服务");
				return false;
			}
		}

		return true;
	}

	/**
	 * Reads the port attribute of /Server/Service/Connector. Any exception while reading, trimming
	 * or parsing it is logged and returns -1.
	 */
	private static int getTomcatPort() {
		try {
			String conf_tomcat = _Global.getInstallDir() + "/tomcat6.0/conf/server.xml";
			int port = KStringTools
					.toInt(_CommonUtils.getElementAttribute(conf_tomcat, "/Server/Service/Connector", "port").trim());
			return port;
		} catch (Exception e) {
			KLog.error(e);
		}
		return -1;
	}

	/**
	 * Returns "http" when the scheme attribute is missing, empty or unreadable.
	 */
	private static String getTomcatScheme() {
		try {
			String conf_tomcat = _Global.getInstallDir() + "/tomcat6.0/conf/server.xml";
			String scheme = _CommonUtils.getElementAttribute(conf_tomcat, "/Server/Service/Connector", "scheme");
			if (scheme == null || scheme.length() <= 0) {
				scheme = "http";
			}
			return scheme;
		} catch (Exception e) {
			KLog.error(e);
		}
		return "http";
	}

	/**
	 * Returns the connector's address attribute, or an empty string when it is absent or
	 * unreadable. Callers treat empty as "no fixed address".
	 */
	private static String getTomcatSpecifyIp() {
		try {
			String conf_tomcat = _Global.getInstallDir() + "/tomcat6.0/conf/server.xml";
			String ip = _CommonUtils.getElementAttribute(conf_tomcat, "/Server/Service/Connector", "address");
			if (ip != null && ip.length() > 0) {
				return ip;
			}
			return "";
		} catch (Exception e) {
			KLog.error(e);
		}
		return "";
	}

	/**
	 * A fixed connector address takes priority. Otherwise the machine's IPv4 address is looked up.
	 */
	private static String getTomcatRunIp() {
		try {
			String runIp = getTomcatSpecifyIp();
			if (runIp != null && runIp.length() > 0) {
				return runIp;
			}
			return getIPV4Addresses();
		} catch (Exception e) {
			KLog.error(e);
		}
		return "";
	}

	/**
	 * Tries three sources in turn and returns from the first that succeeds. It returns an empty
	 * string only if all three throw.
	 */
	private static String getIPV4Addresses() {
		// Try 1: InetAddress.getLocalHost()
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			// The local host address is used only when it is IPv4. Otherwise the interfaces are
			// scanned.
			if (localHost instanceof Inet4Address) {
				return localHost.getHostAddress();
			}
		} catch (Exception e) {
			KLog.error(e);
		}

		// Try 2: NetworkInterface.getNetworkInterfaces()
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in the order the interfaces and
					// their addresses are enumerated.
					if (address instanceof Inet4Address) {
						if (address.isLoopbackAddress()) {
							continue;
						}

						String ip = address.getHostAddress();
						if (ip.equals("127.0.0.1") || ip.toLowerCase().equals("localhost")) {
							continue;
						}

						return ip;
					}

				}
			}
		} catch (Exception e) {
			KLog.error(e);
		}

		// Try 3: InetAddress.getLocalHost().getHostAddress()
		try {
			// Last resort: the local host address of whatever family, which can be IPv6 here.
			InetAddress localHost = InetAddress.getLocalHost();
			return localHost.getHostAddress();
		} catch (Exception e) {
			KLog.error(e);
		}

		return "";
	}

	private String getTomcatStatus() {
		if (isRunTomcat() == false) {
			return "";
		}

		StringBuffer responseBuffer = new StringBuffer();

		try {
			int port = getTomcatPort();
			String URL_Address = getTomcatScheme() + "://" + getTomcatRunIp() + ":" + port + "/kass/basic/system/runcontrol/ajax_serverinfo.jsp";

			String specifyIp = getTomcatSpecifyIp();

			String headParams = "ThreadName=http-" + port;
			if (specifyIp != null && specifyIp.length() > 0) {
				headParams = "ThreadName=http-" + specifyIp + "-" + port;
			}

			return KHttpTools.executeURL(URL_Address, headParams);
		} catch (Exception e) {
			KLog.error(e);
		}

		return "";
	}

	// 从约定了 "分隔符" 的字符串中获取[特定名称]对应的[值]
	private String getStatusValue(String status, String itemTitle) {

		if (status == null || status.length() == 0) {
			return "";
		}

		if (itemTitle == null || itemTitle.length() == 0) {
			return "";
		}

		try {
			// The reply is items separated by "#@#", each "name=value", for example
			// "version=6.0#@#maxThreads=200"; asking for "maxThreads" returns "200". Names match
			// case-insensitively and the first match wins. An item with no "=" or more than one is
			// skipped, so a value containing "=" is never returned.
			String status_items[] = status.split("#@#");
			if (status_items != null && status_items.length > 0) {

				for (int i = 0; i < status_items.length; i++) {
					if (status_items[i] == null || status_items[i].length() == 0) {
						continue;
					}

					String status_item[] = status_items[i].split("=");
					if (status_item == null || status_item.length != 2) {
						continue;
					}

					if (status_item[0].equalsIgnoreCase(itemTitle)) {
						return status_item[1];
					}
				}

			}
		} catch (Exception e) {
			KLog.error(e);
			return "";
		}

		return "";
	}

	/**
	 * Turns the forward slashes into backslashes for a Windows path, so
	 * "D:/app/bin/Start-Tomcat.bat" becomes "D:\app\bin\Start-Tomcat.bat".
	 */
	public static void startTomcat() {
		String cmd = _Global.getInstallDir() + "/bin/Start-Tomcat.bat";
		KLocalTools.Windows_RunBAT(cmd.replaceAll("/", "\\\\"));
	}

	/**
	 * Tomcat counts as running when a request to /kass at the scheme, run IP and port completes
	 * without an exception. Any exception, including one from a bad port of -1, means not running.
	 */
	public static boolean isRunTomcat() {
		try {
			int port = getTomcatPort();
			String execute_URL = getTomcatScheme() + "://" + getTomcatRunIp() + ":" + port + "/kass";
			KHttpTools.executeURL(execute_URL);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * First asks the web application to stop through a JSP on 127.0.0.1. The finally block then
	 * always runs the stop script, even if that request failed.
	 */
	public static void stopTomcat() {
		try {
			int port = getTomcatPort();
			String execute_URL = getTomcatScheme() + "://127.0.0.1:" + port + "/kass/basic/system/runcontrol/action_stopservice.jsp";
			KHttpTools.executeURL(execute_URL, "Command=" + "STOP_SERVICE");
		} catch (Exception e) {
			KLog.error(e);
		} finally {
			String cmd = _Global.getInstallDir() + "/bin/Stop-Tomcat.bat";
			KLocalTools.Windows_RunBAT(cmd.replaceAll("/", "\\\\"));
		}
	}

}
