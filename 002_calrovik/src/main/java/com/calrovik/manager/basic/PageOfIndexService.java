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
 * 索引服务管理界面
 * 
 */
 
public class PageOfIndexService extends KCDiv implements ActionListener
{
	/**
	 * Shown and wired only on Windows, though refreshInfos still toggles their enabled state on
	 * every platform.
	 */
	private KCButton      		button_start   = new KCButton("启动服务");
	private KCButton      		button_stop    = new KCButton("停止服务");
	private KCButton      		button_refresh = new KCButton("刷新状态");
	private KCButton      		button_log     = new KCButton("查看日志");
	private KCButton      		button_query   = new KCButton("查询索引库");
	private KCButton      		button_clear   = new KCButton("清理索引");
	/**
	 * Running or stopped text, with the process ID when known; the start and stop pollers append a
	 * dot per second while waiting.
	 */
	private KCLabel 			tag_status     = new KCLabel();
	/**
	 * Shows the trimmed tail of index.info, filled by refreshInfos.
	 */
	private KCTextarea			textarea_infos = new KCTextarea();
	
	public PageOfIndexService(){
	       
        this.KC_SetLayout_Top();
        this.KC_SetMargin(20,20,20,20);
                
        //服务描述
        KCDiv div_status = new KCDiv();
        div_status.KC_SetLayout_Left();
        this.KC_Add(div_status,"-1");
        div_status.KC_Add(new KCLabel("服务描述:"),"15%");                
        div_status.KC_Add(new KCLabel("索引服务为系统提供文件索引支持, 系统中与文件搜索有关的功能依赖于该服务."),"85%");
        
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
        div_rightbox2.KC_Add(textarea_infos,"200");
        
        //分隔条
        this.KC_Add(new KCSeparator(),"-1");
        
        //操作按钮条
        KCDiv div_bar = new KCDiv();
        div_bar.KC_SetLayout_Right();
        div_bar.KC_SetGap(5);
        this.KC_Add(div_bar,"-1");
        
        //启动按钮只在Windows平台上提供
        if(KLocalTools.isWindowsOS()){
         // Start and stop run .bat scripts through Windows_RunBAT, so elsewhere these buttons get
         // no listener and are not added.
         button_start.KC_OnClick(this);
         div_bar.KC_Add(button_start,"-1");
        
         button_stop.KC_OnClick(this);
         div_bar.KC_Add(button_stop,"-1");
        }
        
        button_log.KC_OnClick(this);
        div_bar.KC_Add(button_log,"-1");
        
        button_query.KC_OnClick(this);
        div_bar.KC_Add(button_query,"-1");
        
        button_clear.KC_OnClick(this);
        div_bar.KC_Add(button_clear,"-1");
        
        button_refresh.KC_OnClick(this);
        div_bar.KC_Add(button_refresh,"-1");
        
        // The first status load runs off the constructing thread, so building the panel does not
        // wait on the connection probe and the log read.
        new Thread(){
            public void run(){
                refreshInfos();
            }
        }.start();
	}
	
	public void actionPerformed(ActionEvent e){
	    try{
	      if(e.getSource() == button_start){
	        // Starting is skipped when the port already answers.
	        if(isServiceRun())
	        {
	            return;
	        }
	        // Both buttons stay disabled until the poller's final refreshInfos sets them from the
	        // real state.
	        button_start.KC_SetEnabled(false);
	        button_stop.KC_SetEnabled(false);
	        this.tag_status.KC_SetText("正在启动服务...");
	        
	        // The script runs in its own thread so the poller below can show progress meanwhile.
	        new Thread(){
	            public void run(){
	                startService();
	            }
	        }.start();
	        
	        new Thread(){
	            public void run(){
	                try{
	                 // Checks once a second for up to 20 * 1000 = 20000 ms and stops early once
	                 // the port answers; after a timeout refreshInfos still shows the actual
	                 // state.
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
	        // Stopping is skipped when nothing answers on the port.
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
	                 // Waits while the port still answers, for at most 20 s, then refreshes.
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
	                  	  // The button stays disabled until the modal confirmation is dismissed,
	                  	  // to keep repeated clicks from stacking refreshes.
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
	        new PageOfLogs("索引服务",_Global.getInstallDir() + "/service/index-service/logs");
	      }else if(e.getSource() == button_query){
	        try{
	          // A failure while opening either dialog is logged and the panel stays as it is.
	          new DialogOfIndexQuery();
	        }catch(Exception ex){ KLog.error(ex); }
	      }else if(e.getSource() == button_clear){
	        try{
	          new DialogOfIndexClear();
	        }catch(Exception ex){ KLog.error(ex); }
	      }
	    }catch(Exception ex){
	        KLog.error(ex);
	    }
	}
	
	/**
	 * Called from background threads by the constructor, the pollers and the refresh button; a
	 * failure outside the process-ID step shows its message in a dialog and is logged.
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
            // The process ID replaces the plain running text only when it parses to a positive
            // number.
            String refConfig = _Global.getInstallDir() + "/service/index-service/conf/startup-info.xml";
            try{
             int processId = KStringTools.toInt(KXmlTools.getFileElement(refConfig,"/KASS/Startup/ProcessId"));
             if(processId > 0){
              tag_status.KC_SetText("正在运行 (进程ID:" + processId + ")");
             }
            }catch(Exception ex){ KLog.error(ex); }
        }
        
        //显示日志
	    String logfile   = _Global.getInstallDir() + "/service/index-service/logs/index.info";
	    // Reads only the end of index.info, bounded by the 10000 argument.
	    String logcontent = _CommonUtils.readFileOnEnd(logfile,10000);
	    // Drops the first line, which may be partial because reading began mid-file, then cuts
	    // from the last CRLF on; e.g. "zz\r\nA\r\nB" becomes "A". Text with no CRLF is kept whole.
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
	 * Runs the start script from the install's bin directory; the button handler polls
	 * isServiceRun to see when it takes effect.
	 */
	public static void startService(){
        KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Start-Index-Service.bat");
	}
	
	public static void stopService(){
        KLocalTools.Windows_RunBAT(_Global.getInstallDir() + "/bin/Stop-Index-Service.bat");
	}
	
	public static boolean isServiceRun(){
	    try{
         return KMinaClient.canConnect("127.0.0.1",getServerPort());
	    }catch(Exception ex){
	        return false;
	    }
	}
	
	/**
	 * Reads /Server/Port from the index service's server.xml; a failure that throws is logged and
	 * 0 is returned.
	 */
	static int getServerPort(){
        try{
         return KStringTools.toInt(KXmlTools.getFileElement(_Global.getInstallDir() + "/service/index-service/conf/server.xml","/Server/Port"));
        }catch(Exception ex){ KLog.error(ex); }
        return 0;
    }
}
