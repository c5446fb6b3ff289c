/*
 * Builds a management page for one Windows service, named by WatchServiceName, and for the list of
 * services it watches. The upper section starts, stops, registers and unregisters that service,
 * and opens the auto-restart dialog. The lower section shows a grid with one radio-selectable row
 * per watchable service and sets or clears its IsWatch flag in the service's server.xml.
 * actionPerformed picks a branch by event source, acts, then calls refreshInfos. refreshInfos
 * re-queries service state, enables the matching buttons and rebuilds the grid together with the
 * radiogroup field that the Set/Cancel handlers read.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class PageOfWatcherService extends KCDiv implements ActionListener
{
	/**
	 * Every service query and every start/stop call keys on this name, so the post-registration
	 * check in RegServer and the button states in refreshInfos all depend on it.
	 */
	private final static String WatchServiceName = "Kass-Watcher-Service";

	public PageOfWatcherService()
	{		
		this.KC_SetLayout_Top() ;
		
		this.KC_SetMargin(20,20,20,20) ;
		
		KCDiv div1 = new KCDiv() ;
		{	
			div1.KC_SetLayout_Top() ;
			div1.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(" 监控服务管理 ") );
			div1.KC_SetMargin(10,10,10,10);
			div1.KC_SetGap(5) ;
			
			this.KC_Add(div1, "-1") ;
			
			{
				div1.KC_Add(new KCLabel("将监控服务注册到Windows操作系统服务列表中. 操作系统启动时自动运行该监控服务, 随时监控并启动其他各项服务."),	"-1") ;
				
				// Only refreshInfos sets this label's text, so it stays empty until the first
				// background refresh finishes.
				div1.KC_Add(tag_status																		,"-1") ;
		
				KCDiv hdiv10 = new KCDiv() ;
				{
					hdiv10.KC_SetLayout_Right() ;
					hdiv10.KC_SetGap(5);

					div1.KC_Add(hdiv10,													"-1") ;
					
					// Each button registers this page as its listener; actionPerformed tells them
					// apart by source identity, so a new button needs both KC_OnClick(this) and
					// its own branch there.
					Button_StartServer	.KC_OnClick(this);hdiv10.KC_Add(Button_StartServer		,"-1") ;
					Button_StopServer	.KC_OnClick(this);hdiv10.KC_Add(Button_StopServer		,"-1") ;
					Button_RegServer	.KC_OnClick(this);hdiv10.KC_Add(Button_RegServer		,"-1") ;
					Button_UNRegServer	.KC_OnClick(this);hdiv10.KC_Add(Button_UNRegServer		,"-1") ;
					
					hdiv10.KC_Add(new KCDiv(),"3");
			
					Button_AutoStart.KC_OnClick(this);hdiv10.KC_Add(Button_AutoStart,"-1") ;
				}
			}
		}

		KCDiv div2 = new KCDiv() ;
		{	
			div2.KC_SetLayout_Top() ;
			div2.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(" 监控服务配置 ") );
			div2.KC_SetMargin(10,10,10,10);
			div2.KC_SetGap(5) ;
			
			this.KC_Add(div2, "-1") ;
			
			{
				div2.KC_Add(new KCLabel("支持监控的服务列表:"),"-1") ;
				
				{
					// The grid is added empty; refreshInfos supplies its rows.
					div2.KC_Add(datagrid,"101") ;
				}

				KCDiv hdiv20 = new KCDiv() ;
				{
					hdiv20.KC_SetLayout_Right() ;
					hdiv20.KC_SetGap(5);

					div2.KC_Add(hdiv20,													"-1") ;
					
					Button_SetWatcher.KC_OnClick(this);hdiv20.KC_Add(Button_SetWatcher,"-1") ;
					Button_CancelWatcher.KC_OnClick(this);hdiv20.KC_Add(Button_CancelWatcher,"-1") ;
				}
			}
		}
		
		{
			// The first refresh runs off the constructor's thread, so the page is built without
			// waiting on service queries and XML reads; until it finishes, radiogroup is null and
			// the Set/Cancel buttons return at once.
			Thread th = new Thread()
			{
				public void run()
				{
					refreshInfos();
				}
			};
			th.start();
		}

	}
	
	/**
	 * Being static, one label is shared by every instance of this page, so whichever instance
	 * refreshes last sets its text.
	 */
	private static KCLabel tag_status = new KCLabel("") ;
	
	private KCButton Button_StartServer = new KCButton("启动服务") ;
	private KCButton Button_StopServer = new KCButton("停止服务") ;
	private KCButton Button_AutoStart = new KCButton("配置自动重启策略") ;
	private KCButton Button_RegServer = new KCButton("注册服务") ;
	private KCButton Button_UNRegServer = new KCButton("卸载服务") ;
	
	/**
	 * refreshInfos fills each row in this column order: radio, service name, description,
	 * monitored state.
	 */
	private KCDatagrid datagrid = new KCDatagrid(new String[][]{{"选择","8%"},{"服务名称","20%"},{"服务描述信息","60%"},{"是否监控","13%"}});
	private KCButton Button_SetWatcher = new KCButton("设置监控") ;
	private KCButton Button_CancelWatcher = new KCButton("取消监控") ;

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// Exceptions from service calls or XML access are logged and swallowed, so a failed action
		// skips the refresh that would follow it.
		try
		{
			if( event.getSource() == Button_StartServer )
			{
				KLocalTools.StartWindowsService(WatchServiceName) ;
				
				refreshInfos() ;
			}
			else
			if( event.getSource() == Button_StopServer )
			{
				KLocalTools.StopWindowService(WatchServiceName) ;
	
				refreshInfos() ;
			}
			else
			if( event.getSource() == Button_RegServer )
			{
				// showConfirmDialog returns 0 (YES_OPTION) only when the user picks Yes; No or
				// closing the dialog skips registration.
				if( 0 == JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION) )
				{
					RegServer() ;
					
					refreshInfos() ;
				}
			}
			else
			if( event.getSource() == Button_UNRegServer )
			{
				if( 0 == JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION) )
				{
					UnRegServer() ;
				
					refreshInfos() ;
				}
			}
			else
			if( event.getSource() == Button_SetWatcher )
			{
				if( radiogroup == null )return ;
				
				String sRadioId = radiogroup.KC_GetSelectedRadioId() ;
				
				String elementname  = "";
				// These ids are the strings refreshInfos passes to KC_NewRadio; a new service row
				// needs the same id here, in the cancel branch and in refreshInfos. Any other id
				// returns without writing.
				if     ( sRadioId.equalsIgnoreCase("Radio_Tomcat"   ) ){elementname = "/Server/IsWatchTomcat" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Mysql"    ) ){elementname = "/Server/IsWatchMysql" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Index"    ) ){elementname = "/Server/IsWatchIndex" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Extractor") ){elementname = "/Server/IsWatchExtractor" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Transform") ){elementname = "/Server/IsWatchTransform" ;}
				else 
				{
					return ;
				}
				
				String currName  = _Global.getInstallDir()+"/service/watcher-service/conf/server.xml" ;
				
				// If the element already reads "true", the write, refresh and message are skipped;
				// a missing element (null) or any other value falls through and is set to "true".
				String isWatch = KXmlTools.getFileElement(currName, elementname);
				if( isWatch != null && isWatch.equalsIgnoreCase("true")) 
				{
					// 当前已设置监控
					return  ;
				}
				
				KXmlTools.setFileElement(currName, elementname, "true" );
			
				refreshInfos() ;
				
				// Only the file changes here; the running service is not notified.
				JOptionPane.showMessageDialog(null, "操作成功. 重启监控服务后生效");
			}
			else
			if( event.getSource() == Button_CancelWatcher )
			{
				if( radiogroup == null )return ;
				
				String sRadioId = radiogroup.KC_GetSelectedRadioId() ;
				
				String elementname  = "";
				if     ( sRadioId.equalsIgnoreCase("Radio_Tomcat"   ) ){elementname = "/Server/IsWatchTomcat" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Mysql"    ) ){elementname = "/Server/IsWatchMysql" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Index"    ) ){elementname = "/Server/IsWatchIndex" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Extractor") ){elementname = "/Server/IsWatchExtractor" ;}
				else if( sRadioId.equalsIgnoreCase("Radio_Transform") ){elementname = "/Server/IsWatchTransform" ;}
				else 
				{
					return ;
				}
				
				String currName  = _Global.getInstallDir()+"/service/watcher-service/conf/server.xml"    ;
				
				String isWatch = KXmlTools.getFileElement(currName, elementname);
				// Mirrors the set branch: only an existing "false" skips the write, so a missing
				// element is written as "false".
				if( isWatch != null && isWatch.equalsIgnoreCase("false")) 
				{
					return ;					
				}
				
				KXmlTools.setFileElement(currName, elementname, "false");

				refreshInfos() ;
				
				JOptionPane.showMessageDialog(null, "操作成功. 重启监控服务后生效");
			}
			else
			if( event.getSource() == Button_AutoStart )
			{
				DialogOfWatchAutoRestart dialog = new DialogOfWatchAutoRestart() ;
			}
		}
		catch(Exception e)
		{
			KLog.error(e) ;
		}
	}
	
	/**
	 * Maps service state to buttons: registered and running enables only Stop; registered and
	 * stopped enables Start and Unregister; unregistered enables only Register. Unregistering
	 * therefore requires stopping first.
	 */
	private void refreshInfos()
	{
		try
		{
			// title
			{
				if( KLocalTools.IsSetupWindowService(WatchServiceName) )
				{
					if( KLocalTools.IsRunWindowsService(WatchServiceName) )
					{
						tag_status.KC_SetText("监控服务状态: 已启动" );

						Button_StartServer .KC_SetEnabled(false);
						Button_StopServer  .KC_SetEnabled(true);
						Button_RegServer   .KC_SetEnabled(false);
						Button_UNRegServer .KC_SetEnabled(false);
					}
					else
					{
						tag_status.KC_SetText("监控服务状态: 已停止" );

						Button_StartServer .KC_SetEnabled(true);
						Button_StopServer  .KC_SetEnabled(false);
						Button_RegServer   .KC_SetEnabled(false);
						Button_UNRegServer .KC_SetEnabled(true);
					}
				}
				else
				{
					tag_status.KC_SetText("监控服务状态: 未注册" );

					Button_StartServer .KC_SetEnabled(false);
					Button_StopServer  .KC_SetEnabled(false);
					Button_RegServer   .KC_SetEnabled(true);
					Button_UNRegServer .KC_SetEnabled(false);
				}
			}

			// panel
			{
				// Rows and the radio group are recreated on every call, so any prior selection is
				// lost; handlers read the radiogroup field at click time.
				datagrid.KC_RemoveAllRows();

				radiogroup = new KCRadioGroup() ;

				String currName = _Global.getInstallDir()+"/service/watcher-service/conf/server.xml"  ;
				
				// Calling equalsIgnoreCase on the literal tolerates a null result, so a missing
				// element shows as not monitored.
				boolean ftomcat   = ("true".equalsIgnoreCase(KXmlTools.getFileElement(currName,"/Server/IsWatchTomcat")) ) ;
				datagrid.KC_AddRow(  new Object[]{  radiogroup.KC_NewRadio("Radio_Tomcat")
												  , "Tomcat服务"
												  , "Tomcat服务为用户提供网页访问支持"
												  , (ftomcat ? "已监控" : "未监控")							  
												} ) ;
				boolean fmysql    = ("true".equalsIgnoreCase(KXmlTools.getFileElement(currName,"/Server/IsWatchMysql")) ) ;
				datagrid.KC_AddRow(  new Object[]{  radiogroup.KC_NewRadio("Radio_Mysql")
												  , "Mysql服务"
												  , "Mysql数据库服务为系统提供数据库支持"
												  , (fmysql ? "已监控" : "未监控")							  
												} ) ;
				
				// Tomcat and Mysql rows are always added; the other three appear only when
				// MainPage reports that server, so the grid holds between two and five rows.
				if( MainPage.hasIndexServer () )
				{
					boolean findex    = ("true".equalsIgnoreCase(KXmlTools.getFileElement(currName,"/Server/IsWatchIndex")) ) ;
					datagrid.KC_AddRow(  new Object[]{  radiogroup.KC_NewRadio("Radio_Index")
													  , "索引服务"
													  , "提供系统的索引支持, 系统中跟文件搜索有关的功能依赖于该服务"
													  , (findex ? "已监控" : "未监控")							  
													} ) ;
				}

				if( MainPage.hasExtractorServer () )
				{
					boolean fexractor = ("true".equalsIgnoreCase(KXmlTools.getFileElement(currName,"/Server/IsWatchExtractor")) ) ;
					datagrid.KC_AddRow(  new Object[]{  radiogroup.KC_NewRadio("Radio_Extractor")
													  , "提取文字服务"
													  , "系统中的全文本搜索功能以及OCR图片文字识别功能需要依赖该服务"
													  , (fexractor ? "已监控" : "未监控")							  
													} ) ;
				}

				if( MainPage.hasTransformServer () )
				{
					boolean ftransform= ("true".equalsIgnoreCase(KXmlTools.getFileElement(currName,"/Server/IsWatchTransform")) ) ;
					datagrid.KC_AddRow(  new Object[]{  radiogroup.KC_NewRadio("Radio_Transform")
													  , "文件转换服务"
													  , "系统中的文件预览及打印功能依赖该服务"
													  , (ftransform ? "已监控" : "未监控")							  
													} ) ;
				}
			}
		}
		catch(Exception e)
		{
			// Failures here are shown to the user in a message dialog and not logged.
			JOptionPane.showMessageDialog(null, e.toString()) ;
		}
		
	}
	
	private void RegServer()
	{
		try
		{
			// The path is built with forward slashes and converted; in replaceAll's replacement
			// "\\\\" yields one backslash, so "C:/app/bin/Install-Watcher-Service.bat" becomes
			// "C:\app\bin\Install-Watcher-Service.bat".
			KLocalTools.Windows_RunBAT(
							(_Global.getInstallDir()+"/bin/Install-Watcher-Service.bat")
							.replaceAll("/", "\\\\")
							) ;

			// Only on these two Windows versions is registration verified; if the service is still
			// absent, the administrator hint replaces the completion message. On other versions
			// the completion message is always shown.
			if( KLocalTools.isWindows2008() || KLocalTools.isWindows7() ){
				if( false == KLocalTools.IsSetupWindowService(WatchServiceName) )
				{
					KDialogTools.Message("请检查程序是否以管理员身份运行.");
					return ;
				}
			}

			JOptionPane.showMessageDialog(null, "操作完毕") ;
		}
		catch(Exception e)
		{
			KLog.error(e);
			JOptionPane.showMessageDialog(null, e.toString()) ;
		}
	}
	
	private void UnRegServer()
	{
		try
		{
			KLocalTools.Windows_RunBAT(
					(_Global.getInstallDir()+"/bin/Uninstall-Watcher-Service.bat")
					.replaceAll("/", "\\\\")
					) ;

			// No registration check follows the script; the caller's refreshInfos shows whether
			// the service is gone.
			JOptionPane.showMessageDialog(null, "操作完毕") ;
		}
		catch(Exception e)
		{
			KLog.error(e);
			JOptionPane.showMessageDialog(null, e.toString()) ;
		}
	}
	
	/**
	 * Replaced on each refreshInfos call and null before the first one; both grid handlers test
	 * for that null.
	 */
	KCRadioGroup radiogroup = null;
}
