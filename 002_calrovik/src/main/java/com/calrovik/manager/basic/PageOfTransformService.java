package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.others.PageOfLogs;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * 页面 - 文件转换服务
 * 
 */
public class PageOfTransformService extends KCDiv implements ActionListener 
{
	//按钮
	private KCButton button_start = new KCButton("启动服务");
	private KCButton button_stop  = new KCButton("停止服务");
	private KCButton button_refresh = new KCButton("刷新状态");
	private KCButton button_log = new KCButton("查看日志");
	private KCButton button_soft = new KCButton("安装插件");
	private KCButton button_test = new KCButton("测试转换文件");
	
	//标签
	private KCLabel tag_status = new KCLabel();

	//文本框
	private KCTextarea textarea_infos = new KCTextarea();
	
	
	/**
	 * 构造函数
	 */
	public PageOfTransformService() {
		// 初始化
		this.KC_SetLayout_Top();
		this.KC_SetMargin(20, 20, 20, 20);

		// 一
		{
			KCDiv div2 = new KCDiv();
			div2.KC_SetLayout_Left();
			this.KC_Add(div2, "60");

			// 服务描述
			{
				KCDiv div5 = new KCDiv();
				div5.KC_SetLayout_Top();
				div5.KC_Add(new KCLabel("服务描述:"), "-1");
				div2.KC_Add(div5, "15%");
			}
			{
				String text = "文件转换服务用于将文件转换格式, 部分预览文件功能依赖该服务."  + "\r\n"
							+ "支持转换的文件类型有:doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps,pdf,"
							+ "txt,tiff,tif,jpg,jpeg,bmp,gif,png,"
							+ "ai,psd,cdr,"
							+ "dwg,vsd,prt(ug),catdrawing,catpart,catproduct等.";
				
				KCTextarea textarea = new KCTextarea();
				textarea.KC_SetEditable(false);
				textarea.KC_SetText(text);
				div2.KC_Add(textarea, "85%");
			}
		}
		// --------------------------------------------------------------------
		{
			this.KC_Add(new KCDiv(), "10");
		}
		// 二
		{
			KCDiv div2 = new KCDiv();
			div2.KC_SetLayout_Left();
			this.KC_Add(div2, "-1");

			// 一
			div2.KC_Add(new KCLabel("服务状态:"), "15%");
			div2.KC_Add(tag_status, "85%");
		}
		// --------------------------------------------------------------------
		{
			this.KC_Add(new KCDiv(), "10");
		}
		// 三
		{
			KCDiv div2 = new KCDiv();
			div2.KC_SetLayout_Left();
			this.KC_Add(div2, "-1");

			{
				KCDiv div3 = new KCDiv();
				div3.KC_SetLayout_Top();
				div3.KC_Add(new KCLabel("详细信息:"), "-1");
				div2.KC_Add(div3, "15%");
			}
			{
				KCDiv div4 = new KCDiv();
				div4.KC_SetLayout_Top();
				div2.KC_Add(div4, "85%");

				div4.KC_Add(textarea_infos, "150");
			}
		}
		// --------------------------------------------------------------------
		{
			this.KC_Add(new KCSeparator(), "-1");
		}
		// --------------------------------------------------------------------
		// 四
		{
			KCDiv div9 = new KCDiv();
			div9.KC_SetLayout_Right();
			div9.KC_SetGap(5);
			this.KC_Add(div9, "-1");

			// Start and Stop run .bat scripts, so they are wired and shown only on Windows;
			// refreshInfos still toggles their enabled state elsewhere, but they never appear.
			if( KLocalTools.isWindowsOS() ){
				button_start.KC_OnClick(this);
				div9.KC_Add(button_start, "-1");

				button_stop.KC_OnClick(this);
				div9.KC_Add(button_stop, "-1");
			}
			
			button_log.KC_OnClick(this);
			div9.KC_Add(button_log, "-1");
			button_soft.KC_OnClick(this);
			div9.KC_Add(button_soft, "-1");
			button_test.KC_OnClick(this);
			div9.KC_Add(button_test, "-1");
			button_refresh.KC_OnClick(this);
			div9.KC_Add(button_refresh, "-1");
		}

		// --------------------------------------------------------------------
		// 重新刷新
		new Thread() {
			// The first port probe and file read run off the constructing thread, so building the
			// panel does not wait on them.
			public void run() {
				refreshInfos();
			}
		}.start();
	}

	/* -------------------------------- 事件处理 -------------------------------- */

	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == button_start) {
				// 正在运行
				if (isServiceRun() == true) {
					// A click while the port already answers does nothing.
					return;
				}
				// Both buttons stay disabled until refreshInfos re-enables them according to the
				// state it finds.
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);

				tag_status.KC_SetText("正在启动服务...");
				// The script runs on its own thread so the polling thread below can start at once.
				new Thread() {
					public void run() {
						startService();
					}
				}.start();

				// -----------------------------------------------------------
				// 检测线程
				new Thread() {
					public void run() {
						try {
							// At most about 20 checks, one second apart; each miss appends a dot,
							// so "正在启动服务..." becomes "正在启动服务...." after the first second.
							int timeout = 20;
							long st = System.currentTimeMillis();
							while (System.currentTimeMillis() - st < (timeout * 1000)) {
								if (isServiceRun() == true) {
									break;
								}

								tag_status.KC_SetText(tag_status.KC_GetText() + ".");
								Thread.sleep(1 * 1000);
							}
						} catch (Exception e2) {
							KLog.error(e2);
						}

						// Runs whether or not the port answered within the 20 seconds, so the
						// buttons are always restored from the actual state.
						refreshInfos();
					}
				}.start();

				return;
			}

			// --------------------------------------------------------------------
			if (ae.getSource() == button_stop) {
				// 没运行
				if (isServiceRun() == false) {
					// A click while nothing answers on the port does nothing.
					return;
				}
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);

				tag_status.KC_SetText("正在停止服务...");
				new Thread() {
					public void run() {
						stopService();
					}
				}.start();

				// -----------------------------------------------------------
				// 检测线程
				new Thread() {
					public void run() {
						try {
							int timeout = 20;
							long st = System.currentTimeMillis();
							// Mirrors the start poll, but waits for the port to stop answering.
							while (System.currentTimeMillis() - st < (timeout * 1000)) {
								if (isServiceRun() == false) {
									break;
								}

								tag_status.KC_SetText(tag_status.KC_GetText() + ".");
								Thread.sleep(1 * 1000);
							}
						} catch (Exception e2) {
							KLog.error(e2);
						}

						refreshInfos();
					}
				}.start();

				return;
			}

			// --------------------------------------------------------------------
			if (ae.getSource() == button_refresh) {
				new Thread() {
					public void run() {
						try {
							// The message dialog blocks this thread until dismissed, so Refresh
							// stays disabled until the user closes it; refreshInfos catches its
							// own errors, so re-enabling is reached.
							button_refresh.KC_SetEnabled(false);
							refreshInfos();
							JOptionPane.showMessageDialog(null, "刷新完毕");
							button_refresh.KC_SetEnabled(true);
						} catch (Exception e2) {
							KLog.error(e2);
						}
					}
				}.start();
				return;
			}

			// --------------------------------------------------------------------
			if (ae.getSource() == button_log) {
				// Opens the log viewer on the service's logs directory.
				new PageOfLogs("文件转换服务", _Global.getInstallDir() + "/service/transform-service/logs");
				return;
			}

			// --------------------------------------------------------------------
			if (ae.getSource() == button_soft) {
				new PageOfTransformPlugs();
				return;
			}

			// --------------------------------------------------------------------
			if (ae.getSource() == button_test) {
				// Own try so a failure building the test dialog is only logged.
				try {
					new DialogOfTransformTest();
				} catch (Exception e2) {
					KLog.error(e2);
				}
				return;
			}
		} catch (Exception e2) {
			KLog.error(e2);
		}
	}

	/* ------------------------------ 自定义函数 -----------------------------------*/
	private void refreshInfos() {
		try {
			// 服务状态
			{
				if (isServiceRun() == true) {
					tag_status.KC_SetText("正在运行");
					button_start.KC_SetEnabled(false);
					button_stop.KC_SetEnabled(true);
				} else {
					tag_status.KC_SetText("已停止");
					button_start.KC_SetEnabled(true);
					button_stop.KC_SetEnabled(false);
				}

				// When running, the label is refined with the process ID from startup-info.xml; an
				// ID of 0 or less, or a read error, keeps the plain text.
				if (isServiceRun() == true) {
					String filepath = _Global.getInstallDir() + "/service/transform-service/conf/startup-info.xml";
					try {
						int processId = KStringTools.toInt(KXmlTools.getFileElement(filepath, "/KASS/Startup/ProcessId"));
						if(processId > 0){ tag_status.KC_SetText("正在运行 (进程ID:"+processId+")"); };
					} catch (Exception e2) {
						KLog.error(e2);
					}
				}
			}

			// 状态详细信息
			{
				String infoPath = _Global.getInstallDir() + "/service/transform-service/logs/transform.info";
				// Reads at most the last 10000 bytes of the info file.
				String text = getText(infoPath,10000);
				// The read may begin mid-line when the file is longer than the buffer, so only then
				// is text up to the first CRLF dropped.
				if( new File(infoPath).length() > 10000 && text.indexOf("\r\n") >= 0 ){ text = text.substring(text.indexOf("\r\n")+2); }
				// Cuts the text at its last CRLF, removing a trailing line break or an unfinished
				// final line; for example "a\r\nb\r\nc" becomes "a\r\nb".
				if( text.lastIndexOf("\r\n") >= 0 ){ text = text.substring(0,text.lastIndexOf("\r\n")); }
				
				textarea_infos.KC_SetText(text);
				textarea_infos.KC_ScrollBottom();
			}
		}
		catch (Exception e2) {
			// Any failure is both shown to the user and logged.
			JOptionPane.showMessageDialog(null, e2.toString());
			KLog.error(e2);
		}
	}
	
	/**
	 * 启动服务
	 */
	public static void startService(){
		KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Start-Transform-Service.bat");
	}
	
	/**
	 * 停止服务
	 */
	public static void stopService(){
		KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Stop-Transform-Service.bat");
	}
	
	/**
	 * 服务是否运行
	 */
	public static boolean isServiceRun(){
		try{
			// Any exception while probing, including a failed port lookup, counts as not running;
			// a port of 0 comes from getServerPort's error path.
			return KMinaClient.canConnect("127.0.0.1", getServerPort());
		}
		catch(Exception ex){
			return false;
		}
	}
	/**
	 * 获取端口
	 */
	private static int getServerPort(){
		try{
			// The port is the /Server/Port element of server.xml; on any error it is logged and 0
			// is returned.
			return KStringTools.toInt( KXmlTools.getFileElement(_Global.getInstallDir() + "/service/transform-service/conf/server.xml", "/Server/Port") );
		}
		catch(Exception ex){
			KLog.error(ex);
		}
		return 0;
	}
	
	/**
	 * **********************************************************
	 * 读取文件末尾日志
	 **********************************************************
	 */
	private static String getText(String filepath, int offset)
	{
		// A missing file, or a directory, yields an empty string.
		if( KFileTools.isFile( filepath ) == false ){ return ""; }
		
		RandomAccessFile rf = null;
		String text = "";
		try{
			rf = new RandomAccessFile(filepath,"r");
			long len = rf.length();
			// Seeks only when the file is longer than the window; for example a 25000-byte file is
			// read from byte 15000, while a 3000-byte file is read from the start.
			if( len > offset ) { rf.seek( len - offset ); }
			
			byte[] b = new byte[offset];
			rf.read(b);
			
			text = new String(b,"UTF-8");
		}
		catch(Exception ex){
			// Read errors are logged with the path, and the text read so far (initially empty) is
			// returned.
			KLog.error(ex,filepath);
		}
		finally{
			// Close errors are swallowed so they cannot replace the result.
			try{ if(rf!=null){ rf.close(); rf = null; } }catch(Throwable tt){}
		}
		return text;
	}
	
}
