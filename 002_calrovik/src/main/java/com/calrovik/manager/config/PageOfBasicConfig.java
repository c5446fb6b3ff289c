/*
 * Builds a settings form that reads global parameters from the kbus.xml config file under the
 * install directory, shows them in text fields and drop-downs, and writes them back when Save is
 * confirmed. The constructor lays out one row per setting and adds export, replace and remove
 * buttons for the two logo image files whose paths come from the same XML. It then calls
 * InitGlobalParam to fill the controls. All input controls and the save button are static, so
 * every page instance shares the same widgets and values, and the save listener is attached only
 * once. doSave reads those shared controls and writes each value to its XML element, skipping the
 * login URL on OEM products.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 系统的基本配置
 */

public class PageOfBasicConfig extends KCDiv 
{
	/* 保存按钮对象 */
	private static KCButton Button_Save = new KCButton("保存");
	
	/* 保存按钮的监听器是否已注册 */
	private static boolean saveListenerAdded = false;
	
	/* 系统的页面标题 */
	private static KCText Text_Title = new KCText();
	
	/* 主界面的LOGO的URL */
	private static KCText Text_MainImageUrl = new KCText();
	
	/* 系统主页的文字 */
	private static KCText Text_MainPageText = new KCText();
	
	/* 配置关联的登录页面的URL */
	private static KCText Text_LoginUrl = new KCText();
	
	/* 配置系统部署的语言 */
	private static KCSelect Select_Language = new KCSelect();
	
	/* 配置产品的CSS风格 */
	private static KCSelect Select_Color = new KCSelect();
	
	/* 已知的语言列表 */
	private static final String[][] KnownLanguageList = {
		{"zh-cn", "简体中文"},
		{"zh-tw", "繁體中文"},
		{"en", "English(英语)"},
		{"ja", "日本語(日语)"},
		{"ko", "한국의(韩语)"},
		{"fr", "Français(法语)"},
		{"de", "Deutsch(德语)"},
		{"ru", "Русский(俄语)"}
	};
	
	/**
	 * 构造函数
	 */
	public PageOfBasicConfig()
	{
		// Rows are stacked from the top in the order of the KC_Add calls below, so reordering
		// those calls reorders the form.
		this.KC_SetLayout_Top();
		this.KC_SetMargin(100, 50, 10, 10);

		{
			KCDiv tiRow = new KCDiv();
			tiRow.KC_SetLayout_Left();
			this.KC_Add(tiRow, "-1");

			{
				tiRow.KC_Add(new KCLabel("系统的页面标题:"), "240");
				// Text_Title is static, so each new page adds the same component instance again;
				// its content is set by InitGlobalParam at the end of the constructor.
				tiRow.KC_Add(Text_Title, "-2");
				tiRow.KC_Add(new KCDiv(),"60");
			}
			
			//空隙
			this.KC_Add(new KCDiv(),"10");
		}
		
		{
			KCDiv tiRow = new KCDiv();
			tiRow.KC_SetLayout_Left();
			this.KC_Add(tiRow, "-1");
			
			// If the XML read throws, the error is only logged and the buttons below are built
			// with this initial value.
			String MainLogoImg = "";
			try 
			{
				String fileName = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml";
				fileName = KStringTools.parsePath(fileName);
				String logoName = KXmlTools.getFileElement(fileName, "/KASS/GlobalParameters/MainLogoImgLocation");
				// The element value is appended to the webapps directory with no separator
				// inserted, so it must begin with one; e.g. "/kass/img/logo.png" becomes
				// installDir + "/tomcat6.0/webapps/kass/img/logo.png".
				logoName = _Global.getInstallDir() + "/tomcat6.0/webapps" + logoName;
				MainLogoImg = logoName;
			} 
			catch (Exception ex) 
			{
				KLog.error(ex);
			}
			
			// Anonymous listener classes can only capture final locals, so the resolved path is
			// copied here for the three buttons below.
			final String MainLogoImg2 = MainLogoImg;
			
			//导出按钮
			{
				tiRow.KC_Add(new KCLabel("主界面LOGO图片:"), "240");
				
				KCButton button_Export = new KCButton("导出");
				button_Export.KC_OnClick( new ActionListener() 
				{
			        public void actionPerformed(ActionEvent e) 
			        {
			        	// Export reports a missing logo with a message instead of attempting the
			        	// copy.
			        	if (!(KFileTools.isFile(MainLogoImg2)))
			        	{
			        		KDialogTools.Message("主界面LOGO图片文件不存在");
			        		return;
			        	}
			        	
			        	String folder = KDialogTools.SelectLocalFolder(null);
			        	// A null or empty result means the folder dialog was cancelled, and
			        	// nothing is copied.
			        	if (folder == null || folder.length() == 0)
			        	{
			        		//未选择目标文件夹
			        		return;
			        	}
			        	
			        	String logoFile1 = MainLogoImg2;
			        	try 
			        	{
			        		//目标文件的路径
				        	String logoFile2 = folder + "/" + KStringTools.getName(logoFile1);
				        	logoFile2 = KStringTools.parsePath(logoFile2);
				        	
				        	KFileTools.copyFile(logoFile1, logoFile2);
				        	KDialogTools.Message("导出文件位于: " + logoFile2);
				        	
				        	// After the copy the file is shown in the file explorer; an exception
				        	// from the copy or from this call is shown in an error dialog.
				        	KLocalTools.openExplorer(logoFile2);
						} 
			        	catch (Exception ex) 
			        	{
			        		KDialogTools.Error(ex);
						}
			        }
				});
				
				tiRow.KC_Add(button_Export, "-1");
				tiRow.KC_Add(new KCDiv(), "3");
			}
			
			//修改按钮
			{
				KCButton button = new KCButton("修改");
				button.KC_OnClick( new ActionListener() 
				{
			        public void actionPerformed(ActionEvent e) 
			        {
			        	// Confirmation comes before the file dialog, so cancelling either step
			        	// leaves the current logo untouched.
			        	if (!(KDialogTools.Confirm("您确定执行该操作? 请选择图片文件.")))
			        	{
			        		return;
			        	}
			        	
			        	String logoFile2 = KDialogTools.SelectLocalFile(null);
			        	if (logoFile2 == null || logoFile2.length() == 0)
			        	{
			        		//用户没有选择文件
			        		return;	
			        	}
			        	
			        	String logoFile1 = MainLogoImg2;
			        	try 
			        	{
			        		// The chosen image is stored under the configured logo path rather
			        		// than its own name, so the XML needs no update.
			        		if (KFileTools.isFile(logoFile1)) 
							{
								KFileTools.deleteFile(logoFile1);
							}
								
							logoFile2 = KStringTools.parsePath(logoFile2);
			        		KFileTools.copyFile(logoFile2, logoFile1);
			        		
			        		KDialogTools.Message("操作成功");
						} 
			        	catch (Exception ex) 
			        	{
			        		KDialogTools.Error(ex);
						}
			        }
				});
				
				tiRow.KC_Add(button, "-1");
				tiRow.KC_Add(new KCDiv(), "3");
			}
			
			//移除按钮
			{
				KCButton button_Delete = new KCButton("移除");
				button_Delete.KC_OnClick( new ActionListener() 
				{
			        public void actionPerformed(ActionEvent e) 
			        {
			        	// The missing-file message comes before the confirmation; the check is
			        	// repeated below just before deleting.
			        	if (!(KFileTools.isFile(MainLogoImg2)))
			        	{
			        		KDialogTools.Message("主界面LOGO图片文件不存在");
			        		return;
			        	}
			        	
			        	if (KDialogTools.Confirm("您确定执行该操作?") == false)
			        	{
			        		return;
			        	}
			        	
			        	String logoName = MainLogoImg2;
			        	
			        	try 
			        	{
			        		if (KFileTools.isFile(logoName)) 
							{
								// Only the image file is deleted; the MainLogoImgLocation element
								// in kbus.xml keeps its value.
								KFileTools.deleteFile(logoName);
							}
	
							KDialogTools.Message("操作成功");
						} 
			        	catch (Exception ex) 
			        	{
			        		KDialogTools.Error(ex);
						}
			        }
				});
				
				tiRow.KC_Add(button_Delete, "-1");
			}
			
			//空隙
			this.KC_Add(new KCDiv(),"10");
		}

		{
			// This URL is a text value saved to MainLogoImgURL, separate from the image file
			// handled in the row above.
			KCDiv rowDiv = new KCDiv();
			rowDiv.KC_SetLayout_Left();
			this.KC_Add(rowDiv, "-1");

			{
				rowDiv.KC_Add(new KCLabel("主界面LOGO图片的链接网址:"), "240");
				rowDiv.KC_Add(Text_MainImageUrl, "-2");
				rowDiv.KC_Add(new KCDiv(), "60");
			}

			//空隙
			this.KC_Add(new KCDiv(),"10");
		}

		{
			KCDiv tiRow = new KCDiv();
			tiRow.KC_SetLayout_Left();
			this.KC_Add(tiRow, "-1");

			{
				tiRow.KC_Add(new KCLabel("主界面LOGO文字:"), "240");
				tiRow.KC_Add(Text_MainPageText, "-2");
				tiRow.KC_Add(new KCDiv(), "60");
			}

			//空隙
			this.KC_Add(new KCDiv(),"10");
		}
		
		//OEM版本不提供该设置
		if (!(_Global.OEM_IsOEMProduct()))
		{
			// On OEM products this row is not added and doSave skips LoginURL, but InitGlobalParam
			// still fills Text_LoginUrl.
			KCDiv tiRow = new KCDiv();
			tiRow.KC_SetLayout_Left();
			this.KC_Add(tiRow, "-1");

			{
				tiRow.KC_Add(new KCLabel("登陆页URL地址(请谨慎修改该参数):"), "240");
				tiRow.KC_Add(Text_LoginUrl, "-2");
				tiRow.KC_Add(new KCDiv(), "60");
			}

			//空隙
			this.KC_Add(new KCDiv(),"10");
		}
		
		{
			KCDiv tiRow = new KCDiv();
			tiRow.KC_SetLayout_Left();
			this.KC_Add(tiRow, "-1");
			
			// Resolved the same way as the main logo, from the LoginLogoImgLocation element.
			String LoginLogoImg = "";
			try 
			{
				String fileName = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml";
				fileName = KStringTools.parsePath(fileName);
				String logoName = KXmlTools.getFileElement(fileName, "/KASS/GlobalParameters/LoginLogoImgLocation");
				logoName = _Global.getInstallDir() + "/tomcat6.0/webapps" + logoName;
				LoginLogoImg = logoName;
			} 
			catch (Exception ex) 
			{
				KLog.error(ex);
			}
			
			final String LoginLogoImg2 = LoginLogoImg;
			
			//导出按钮
			{
				tiRow.KC_Add(new KCLabel("默认登陆页的图片:"), "240");
				
				KCButton button_Export = new KCButton("导出");
				button_Export.KC_OnClick( new ActionListener() 
				{
			        public void actionPerformed(ActionEvent e) 
			        {
			        	// This export goes straight to the folder dialog with no existence check;
			        	// a failed copy is reported through the catch's error dialog.
			        	String folder = KDialogTools.SelectLocalFolder(null);
			        	if (folder == null || folder.length() == 0)
			        	{
			        		//未选择目标文件夹
			        		return;
			        	}
			        	
			        	try 
			        	{
			        		//目标文件的路径
				        	String logoFile2 = folder + "/" + KStringTools.getName(LoginLogoImg2);
				        	logoFile2 = KStringTools.parsePath(logoFile2);
				        	
				        	KFileTools.copyFile(LoginLogoImg2, logoFile2);
				        	KDialogTools.Message("导出文件位于: " + logoFile2);
				        	
				        	KLocalTools.openExplorer(logoFile2);
						} 
			        	catch (Exception ex) 
			        	{
			        		KDialogTools.Error(ex);
						}
			        }
				});
				
				tiRow.KC_Add(button_Export, "-1");
				tiRow.KC_Add(new KCDiv(), "3");
			}
			
			//修改和上传按钮
			{
				KCButton button = new KCButton("修改");
				button.KC_OnClick( new ActionListener() 
				{
			        public void actionPerformed(ActionEvent e) 
			        {
			        	if (!(KDialogTools.Confirm("您确定执行该操作? 请选择图片文件.")))
			        	{
			        		return;
			        	}
			        	
			        	String logoFile2 = KDialogTools.SelectLocalFile(null);
			        	if (logoFile2 == null || logoFile2.length() == 0)
			        	{
			        		//用户没有选择文件
			        		return;	
			        	}
			        	
			        	String logoFile1 = LoginLogoImg2;
			        	
			        	try 
			        	{
							// The old file is deleted without first checking that it exists, then
							// the chosen image is copied to the configured path.
							KFileTools.deleteFile(logoFile1);
							
							logoFile2 = KStringTools.parsePath(logoFile2);
			        		KFileTools.copyFile(logoFile2, logoFile1);
			        		
			        		KDialogTools.Message("操作成功");
						} 
			        	catch (Exception ex) 
			        	{
			        		KDialogTools.Error(ex);
						}
			        }
				});
				
				tiRow.KC_Add(button, "-1");
			}
			
			//空隙
			this.KC_Add(new KCDiv(),"10");
		}

		{
			KCDiv rowDiv = new KCDiv();
			rowDiv.KC_SetLayout_Left();
			this.KC_Add(rowDiv, "-1");

			{
				rowDiv.KC_Add(new KCLabel("系统的默认语言:"), "240");
				rowDiv.KC_Add(Select_Language, "-2");
				rowDiv.KC_Add(new KCDiv(), "60");
			}

			//空隙
			this.KC_Add(new KCDiv(),"10");
		}
		
		{
			KCDiv rowDiv = new KCDiv();
			rowDiv.KC_SetLayout_Left();
			this.KC_Add(rowDiv, "-1");

			{
				rowDiv.KC_Add(new KCLabel("系统的默认界面颜色:"), "240");
				rowDiv.KC_Add(Select_Color, "-2");
				rowDiv.KC_Add(new KCDiv(), "60");
			}

			//空隙
			this.KC_Add(new KCDiv(),"10");
		}

		//分割线
		this.KC_Add(new KCSeparator(),"20");

		{
			KCDiv buttonRow = new KCDiv();
			buttonRow.KC_SetLayout_Right();
			this.KC_Add(buttonRow, "-1");

			{
				// This listener is attached to the shared static save button only once, by the
				// first page constructed.
				if (!saveListenerAdded)
				{
				// The listener confirms and then calls doSave, which reads whatever the shared
				// static controls hold at that moment.
				Button_Save.KC_OnClick(new ActionListener() 
				{
			        public void actionPerformed(ActionEvent e) 
			        {
			        	if (!(KDialogTools.Confirm("您确认要执行该操作?")))
						{
							return;	
						}
			        	
			        	doSave();
			        }
				});
				// Without this flag every later page would attach another listener, and one click
				// would run the confirmation and save once per page built.
				saveListenerAdded = true;
				}

				// Each page puts the same static button into its own row.
				buttonRow.KC_Add(Button_Save, "-1");

				//空隙
				buttonRow.KC_Add(new KCDiv(),"60");
			}
		}
		
		// Runs after all rows exist and reloads kbus.xml each time a page is built, replacing
		// unsaved edits in the shared controls.
		InitGlobalParam();
	}
	
	/**
	 * 读取全局参数并初始化界面
	 */
	private static void InitGlobalParam()
	{
		// If the install directory is missing or not a directory nothing is read and the controls
		// keep their earlier contents; any exception is only logged.
		try
		{
			//获取全局参数
			String installDir = _Global.getInstallDir();
			String windowTitle = "";
			
			if (KFileTools.isExist(installDir) && KFileTools.isDir(installDir))
			{
				String fileName = installDir + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml";
				fileName = KStringTools.parsePath(fileName);

				String xmlElementDir = "/KASS/GlobalParameters";
				
				//系统名字
				String systemName = KXmlTools.getFileElement(fileName, xmlElementDir + "/SystemName");

				//系统语言
				String systemLanguage = KXmlTools.getFileElement(fileName, xmlElementDir + "/SystemLanguage");
				
				//系统LOGO的链接网址
				String systemLogo = KXmlTools.getFileElement(fileName, xmlElementDir + "/MainLogoImgURL");
				
				//系统主页文字
				String systemMain = KXmlTools.getFileElement(fileName, xmlElementDir + "/MainPageText");
				
				//系统登录页链接网址
				String systemLink = KXmlTools.getFileElement(fileName, xmlElementDir + "/LoginURL");
				
				//系统风格
				String systemColor = KXmlTools.getFileElement(fileName, xmlElementDir + "/SystemColor");
				// A missing or empty SystemColor becomes "default", which is then passed to the
				// style selection below.
				if (systemColor == null || systemColor.length() == 0)
				{
					systemColor = "default";
				}
				
				Text_Title.KC_SetText(systemName);
				Text_MainImageUrl.KC_SetText(systemLogo);
				Text_MainPageText.KC_SetText(systemMain);
				Text_LoginUrl.KC_SetText(systemLink);

				//界面语言选项
				{
					// Clearing first keeps repeated calls from appending the same languages again.
					Select_Language.KC_RemoveAllOptions();

					int checkedLanguageCount = 0;
					for (int i = 0; i < KnownLanguageList.length; i++) 
					{
						// A language is offered only if its text file exists under _LANGUAGE; e.g.
						// with just en.txt and ja.txt present, the list shows English then
						// Japanese, in table order.
						String fileName2 = installDir + "/tomcat6.0/webapps/kass/_LANGUAGE/" + KnownLanguageList[i][0] + ".txt";
						if (KFileTools.isFile(fileName2)) 
						{
							Select_Language.KC_NewOption(KnownLanguageList[i][0], KnownLanguageList[i][1]);
							checkedLanguageCount ++;
						}
					}
					
					// With no language files found, simplified Chinese is added as the single
					// option, so the list is never empty.
					if (checkedLanguageCount <= 0) 
					{
						Select_Language.KC_NewOption("zh-cn", "简体中文");
					}

					//选中当前语言
					Select_Language.KC_SetSelectedOption(systemLanguage);
				}

				//界面风格选项
				{
					String common_css_dir = installDir + "/tomcat6.0/webapps/kass/common_css";
					common_css_dir = KStringTools.parsePath(common_css_dir);

					String[] subDirList = KFileTools.getDirList(common_css_dir, true, false);
					
					Select_Color.KC_RemoveAllOptions();
					// A null directory list leaves the style list empty after the clear above.
					if (subDirList != null)
					{
						for (int i = 0; i < subDirList.length; i++) 
						{
							String fileName2 = common_css_dir + "/" + subDirList[i] + "/csscfg.xml";
							// A subdirectory counts as a style only if it holds csscfg.xml;
							// /css/type becomes the option value and /css/lang_name, passed
							// through _Global.getLang, the shown text.
							if (KFileTools.isFile(fileName2)) 
							{
								//CSS风格的英文名
								String temp1 = KXmlTools.getFileElement(fileName2, "/css/type");
								
								//CSS风格的显示名字
								String temp2 = _Global.getLang(KXmlTools.getFileElement(fileName2, "/css/lang_name"));
								Select_Color.KC_NewOption(temp1, temp2);
							}
						}
					}
					
					//选中当前的风格
					Select_Color.KC_SetSelectedOption(systemColor);
				}
			}
		}
		catch (Exception ex)
		{
			KLog.error(ex);
		}
	}
	
	/**
	 * 执行保存配置文件的操作
	 */
	private static void doSave()
	{
		try
		{
			// Values are taken from the shared static controls, so the save reflects edits made on
			// any page instance.
			String systemName = Text_Title.KC_GetText();
			String logoURL = Text_MainImageUrl.KC_GetText();
			String systemURL = Text_LoginUrl.KC_GetText();
			String mainPageText = Text_MainPageText.KC_GetText();
			String systemLanguage = Select_Language.KC_GetSelectedOption();
			// An empty language selection is saved as "zh-cn", the same code InitGlobalParam adds
			// when no language file exists.
			if (systemLanguage.length() == 0)
			{
				systemLanguage = "zh-cn";
			}
			
			// The selected style value is written as returned, with no fallback like the one for
			// the language.
			String systemColor = Select_Color.KC_GetSelectedOption();

			//读取配置文件
			String installDir = _Global.getInstallDir();
			String configFile = installDir + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml";
			configFile = KStringTools.parsePath(configFile);

			String xmlElementDir = "/KASS/GlobalParameters";
			
			//写出参数
			KXmlTools.setFileElement(configFile, xmlElementDir + "/SystemName", systemName);
			KXmlTools.setFileElement(configFile, xmlElementDir + "/MainLogoImgURL", logoURL);
			KXmlTools.setFileElement(configFile, xmlElementDir + "/MainPageText", mainPageText);
			KXmlTools.setFileElement(configFile, xmlElementDir + "/SystemLanguage", systemLanguage);
			KXmlTools.setFileElement(configFile, xmlElementDir + "/SystemColor", systemColor);

			//OEM版本不进行登录页的操作
			if (!(_Global.OEM_IsOEMProduct()))
			{
				KXmlTools.setFileElement(configFile, xmlElementDir + "/LoginURL", systemURL);
			}

			// This method reloads nothing; the message tells the user the changes take effect only
			// after the server restarts.
			JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
		}
		catch (Exception ex)
		{
			// Any exception is logged and its message shown in a dialog instead of the success
			// message.
			KLog.error(ex);
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}
}
