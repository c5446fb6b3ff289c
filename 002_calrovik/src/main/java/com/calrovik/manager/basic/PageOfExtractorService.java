package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.others.PageOfLogs;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 提取文字服务管理界面
 * 
 */
 
public class PageOfExtractorService extends KCDiv implements ActionListener
{
	/**
	 * Start and stop are only shown and wired on Windows, but refreshInfos still toggles their
	 * enabled state on every platform.
	 */
	private KCButton      		button_start   = new KCButton("启动服务");
	private KCButton      		button_stop    = new KCButton("停止服务");
	private KCButton      		button_refresh = new KCButton("刷新状态");
	private KCButton      		button_test    = new KCButton("测试提取文字");
	private KCButton      		button_log     = new KCButton("查看日志");
	/**
	 * Holds the running or stopped text, with the process ID when known; the start and stop
	 * pollers append one dot per second to it while they wait.
	 */
	private KCLabel 			tag_status     = new KCLabel();
	/**
	 * Shows the trimmed tail of the service's info log, filled by refreshInfos.
	 */
	private KCTextarea			textarea_infos = new KCTextarea();
	
	public PageOfExtractorService(){
	       
        this.KC_SetLayout_Top();
        this.KC_SetMargin(20,20,20,20);
                
        //服务描述
        KCDiv div_status = new KCDiv();
        div_status.KC_SetLayout_Left();
        this.KC_Add(div_status,"70");
        
        KCDiv div_leftbox = new KCDiv();
        div_leftbox.KC_SetLayout_Top();
        div_leftbox.KC_Add(new KCLabel("服务描述:"),"-1");
        div_status.KC_Add(div_leftbox,"15%");
        
        String value = "提取文字服务用于提取文件中的文字信息, 系统中的全文本搜索功能以及OCR图片文字识别功能需要依赖该服务. ";
        
        //支持的文件类型
        String caps = "";
        // A missing or unreadable server.xml is only logged, and the description then lists no
        // types, or only the names gathered before the failure.
        try{
        
         String[] caps_array = KXmlTools.getFileElementChildren(_Global.getInstallDir() + "/service/extractor-service/conf/server.xml","/Server/Extractors");
         if(caps_array != null){
          for(int i=0; i<caps_array.length; i++){
            // Each entry is a child element path under /Server/Extractors; cutting the prefix and
            // the separator after it leaves the element name, e.g. "/Server/Extractors/pdf"
            // becomes "pdf".
            String name = caps_array[i].substring("/Server/Extractors".length() + 1, caps_array[i].length());
            // Joins names with commas and no leading comma, e.g. "pdf" then "doc" gives "pdf,doc".
            if(caps.length() > 0){
                caps += "," + name;
            }else{
                caps += name;
            }
          }
         }
        }catch(Exception ex){ KLog.error(ex); }
        value += "支持全文本搜索的文件类型有: " + caps + ". ";
        
        //支持OCR的文件类型
        value += "支持OCR的文件类型有: tif,tiff,jpg,jpeg,bmp,gif,png. ";
        value += "OCR功能需要服务器上安装MODI(MS Offiec中的Microsoft Office Document Imaging组件)程序. ";
        KCTextarea textarea_desc = new KCTextarea();
        textarea_desc.KC_SetEditable(false);
        textarea_desc.KC_SetText(value);
        div_status.KC_Add(textarea_desc,"85%");
        
        //间隔
        this.KC_Add(new KCDiv(),"10");
        
        //服务状态
        KCDiv div_status2 = new KCDiv();
        div_status2.KC_SetLayout_Left();
        this.KC_Add(div_status2,"-1");
        div_status2.KC_Add(new KCLabel("服务状态:"),"15%");
        div_status2.KC_Add(tag_status,"85%");
        
        //间隔
        this.KC_Add(new KCDiv(),"10");
        
        //详细信息
        KCDiv div_infos = new KCDiv();
        div_infos.KC_SetLayout_Left();
        this.KC_Add(div_infos,"-1");
        KCDiv div_leftbox2 = new KCDiv();
        div_leftbox2.KC_SetLayout_Top();
        div_leftbox2.KC_Add(new KCLabel("详细信息:"),"-1"); 
        div_infos.KC_Add(div_leftbox2,"15%");
        KCDiv div_rightbox2 = new KCDiv();
        div_rightbox2.KC_SetLayout_Top();
        div_infos.KC_Add(div_rightbox2,"85%"); 
        div_rightbox2.KC_Add(textarea_infos,"150");
        
        //分隔条
        this.KC_Add(new KCSeparator(),"-1");
        
        //操作按钮条
        KCDiv div_bar = new KCDiv();
        div_bar.KC_SetLayout_Right();
        div_bar.KC_SetGap(5);
        this.KC_Add(div_bar,"-1");
        
        //启动按钮只在Windows平台上提供
        if(KLocalTools.isWindowsOS()){
         // Both scripts run through Windows_RunBAT, so on other systems these two buttons get no
         // listener and are not added.
         button_start.KC_OnClick(this);
         div_bar.KC_Add(button_start,"-1");
        
         button_stop.KC_OnClick(this);
         div_bar.KC_Add(button_stop,"-1");
        }
        
        button_log.KC_OnClick(this);
        div_bar.KC_Add(button_log,"-1");
        
        button_test.KC_OnClick(this);
        div_bar.KC_Add(button_test,"-1");
        
        button_refresh.KC_OnClick(this);
        div_bar.KC_Add(button_refresh,"-1");
        
        // The first status load runs off the constructing thread, so building the panel does not
        // wait on the connection probe and the file reads.
        new Thread(){
            public void run(){
                refreshInfos();
            }
        }.start();
	}
	
	public void actionPerformed(ActionEvent e){
	    try{
	      if(e.getSource() == button_start){
	        // A start click while the service already accepts connections does nothing.
	        if(isServiceRun())
	        {
	            return;
	        }
	        // Both buttons stay disabled until the poller's final refreshInfos sets them from the
	        // real state.
	        button_start.KC_SetEnabled(false);
	        button_stop.KC_SetEnabled(false);
	        this.tag_status.KC_SetText("正在启动服务...");
	        
	        // The batch script runs in its own thread so the poller below can show progress while
	        // it executes.
	        new Thread(){
	            public void run(){
	                startService();
	            }
	        }.start();
	        
	        new Thread(){
	            public void run(){
	                try{
	                 // Polls once a second for up to 20 * 1000 = 20000 ms and stops as soon as the
	                 // port answers, appending about 20 dots at most; on timeout the loop just
	                 // ends and refreshInfos shows whatever state the service is in.
	                 int max_wait_secs = 20;
	                 long begintime    = System.currentTimeMillis();
	                 while(System.currentTimeMillis() - begintime < max_wait_secs * 1000 && !isServiceRun()){
	                    tag_status.KC_SetText(tag_status.KC_GetText() + ".");
	                    Thread.sleep(1000);
	                 }
	                }catch(Exception ex){
	                    KLog.error(ex);
	                }
	                refreshInfos();
	            }
	        }.start();
	      }else if(e.getSource() == button_stop){
	        // A stop click while nothing answers on the port does nothing.
	        if(!isServiceRun())
	        {
	            return;
	        }
	        button_start.KC_SetEnabled(false);
	        button_stop.KC_SetEnabled(false);
	        tag_status.KC_SetText("正在停止服务...");
	        
	        new Thread(){
	            public void run(){
	                stopService();
	            }
	        }.start();
	        
	        new Thread(){
	            public void run(){
	                try{
	                 int max_wait_secs = 20;
	                 long begintime    = System.currentTimeMillis();
	                 // Mirror of the start poll: keeps waiting while the port still answers, for
	                 // at most 20 s.
	                 while(System.currentTimeMillis() - begintime < max_wait_secs * 1000 && isServiceRun()){
	                    tag_status.KC_SetText(tag_status.KC_GetText() + ".");
	                    Thread.sleep(1000);
	                 }
	                }catch(Exception ex){
	                    KLog.error(ex);
	                }
	                refreshInfos();
	            }
	        }.start();
	      }else if(e.getSource() == button_refresh){
	          new Thread(){
	              public void run(){
	                  try{
	                  	  // The button stays disabled until the user dismisses the modal
	                  	  // confirmation, to keep repeated clicks from stacking refreshes.
	                  	  button_refresh.KC_SetEnabled(false);
	                      refreshInfos();
	                      JOptionPane.showMessageDialog(null,"刷新完毕");
	                      button_refresh.KC_SetEnabled(true);
                      }catch(Exception ex){
                      	  KLog.error(ex);
                      }
	              }
	          }.start();
	      }else if(e.getSource() == button_log){
	        new PageOfLogs("提取文字服务",_Global.getInstallDir() + "/service/extractor-service/logs");
	      }else if(e.getSource() == button_test){
	        try{
	          new DialogOfExtractorTest();
	        }catch(Exception ex){ KLog.error(ex); }
	      }
	    }catch(Exception ex){
	        KLog.error(ex);
	    }
	}
	
	/**
	 * Runs on background threads from the constructor, the pollers and the refresh button; any
	 * failure outside the process-ID step is shown in a dialog and logged.
	 */
	private void refreshInfos(){
	  try{
        //服务状态
        if(isServiceRun())
        {
          tag_status.KC_SetText("正在运行");
          button_start.KC_SetEnabled(false);
          button_stop.KC_SetEnabled(true);
        }
        else
        {
          tag_status.KC_SetText("已停止");
          button_start.KC_SetEnabled(true);
          button_stop.KC_SetEnabled(false);
        }
        
        //进程ID
        if(isServiceRun()){
            // The process ID is read from startup-info.xml and shown only when it parses to a
            // positive number; otherwise the plain running text stays.
            String refConfig = _Global.getInstallDir() + "/service/extractor-service/conf/startup-info.xml";
            try{
             int processId = KStringTools.toInt(KXmlTools.getFileElement(refConfig,"/KASS/Startup/ProcessId"));
             if(processId > 0){
              tag_status.KC_SetText("正在运行 (进程ID:" + processId + ")");
             }
            }catch(Exception ex){ KLog.error(ex); }
        }
        
        //显示日志
	    String logfile   = _Global.getInstallDir() + "/service/extractor-service/logs/extractor.info";
	    // Reads only the end of the info log, bounded by the 10000 argument, so a large log is not
	    // loaded whole.
	    String logcontent = _CommonUtils.readFileOnEnd(logfile,10000);
	    // The tail may begin mid-line, so text up to and including the first CRLF is dropped, then
	    // everything from the last CRLF on is cut; e.g. "xy\r\nA\r\nB" becomes "A\r\nB" and then
	    // "A"; text without CRLF is shown unchanged.
	    if(logcontent.indexOf("\r\n") >= 0){
	        logcontent = logcontent.substring(logcontent.indexOf("\r\n") + "\r\n".length());
	    }
	    if(logcontent.lastIndexOf("\r\n") >= 0){
	        logcontent = logcontent.substring(0, logcontent.lastIndexOf("\r\n"));
	    }
	    textarea_infos.KC_SetText(logcontent);
	    // Keeps the newest log lines in view.
	    textarea_infos.KC_ScrollBottom();
	  }catch(Exception ex){
	    JOptionPane.showMessageDialog(null,ex.toString());
	    KLog.error(ex);
	  }
	}
	
	/**
	 * Runs the start script from the install's bin directory; readiness is checked separately by
	 * polling isServiceRun.
	 */
	public static void startService(){
        KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Start-Extractor-Service.bat");
	}
	
	public static void stopService(){
        KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Stop-Extractor-Service.bat");
	}
	
	public static boolean isServiceRun(){
	    try{
         return KMinaClient.canConnect("127.0.0.1",getServerPort());
	    }catch(Exception ex){
	        return false;
	    }
	}
	
	/**
	 * Reads /Server/Port from the service's server.xml; a failure that throws is logged and 0 is
	 * returned.
	 */
	static int getServerPort(){
        try{
         return KStringTools.toInt(KXmlTools.getFileElement(_Global.getInstallDir() + "/service/extractor-service/conf/server.xml","/Server/Port"));
        }catch(Exception ex){ KLog.error(ex); }
        return 0;
    }
}
