/*
 * Provides a Swing settings panel for choosing where uploaded files are stored: local disk
 * partitions or a remote KFS server cluster. The choice and its settings are written to
 * model-kfs.xml under the install directory. The constructor builds both sub-panels, but only one
 * at a time sits in Content_Div. Local_doRefersh and RKFS_doRefersh swap the visible panel and
 * reload it from the XML file. save() dispatches on the selected mode to Local_Save or RKFS_Save,
 * and each writes its own elements plus /KFS/IsUseRemoteKFS. Grid edits made through the add/edit
 * callbacks reach the file only when saved.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

import java.util.Base64;

/**
 * Acts as the ActionListener for the four local partition buttons and Save; actionPerformed tells
 * them apart by event source, while the remote-panel buttons use their own anonymous listeners.
 */
public class PageOfFileStorageConfig extends KCDiv implements ActionListener 
{
	/**
	 * The radio ids "LocalFileSystem" and "KassFileSystem" are the keys that save() and
	 * doRefersh() compare against, so renaming one means changing those comparisons too.
	 */
	private KCRadioGroup globals_radiogroup = new KCRadioGroup();
	private KCDiv Content_Div = new KCDiv();

	// -----------[本地文件系统存储]-----------
	private KCDiv Local_Div = new KCDiv();
	private KCButton Local_Button_Add = new KCButton("添加分区");
	private KCButton Local_Button_Edit = new KCButton("修改分区");
	private KCButton Local_Button_Del = new KCButton("删除分区");
	private KCButton Local_Button_Help = new KCButton("帮助");
	/**
	 * Assigned in the constructor. Its columns are radio, type label, mount point and physical
	 * location; the callbacks and Local_Save read column 2 as the mount point and column 3 as the
	 * physical location.
	 */
	KCDatagrid Local_datagrid = null;
	/**
	 * Replaced on every Local_doRefersh. Each radio's id is the row's mount point, so the selected
	 * id handed to the edit dialog is that mount point string.
	 */
	private KCRadioGroup Local_RadioGroup = new KCRadioGroup();

	// -----------[KC_BEGIN 分布式文件系统存储]-----------
	private KCDiv KFS_Div = new KCDiv();
	private KCText KFS_Text_UserName = new KCText();
	private KCPassword KFS_Text_PassWord = new KCPassword();
	/**
	 * Column 0 holds a KCCheckbox, and columns 1 and 2 hold IP and port as Strings; RKFS_Save and
	 * RKFS_doTestConnect cast columns 1 and 2 to String, so rows must never carry other types
	 * there.
	 */
	private KCDatagrid KFS_datagrid = new KCDatagrid(new String[][] { 
			{"选择","10%"}, 
			{"服务器IP","40%"},
			{"服务器端口号","40%"} });
	// -----------[KC_END 分布式文件系统存储]-----------

	// ------------------------[变量]------------------------
	public static KCButton Button_Save = new KCButton("保存");

	/**
	 * HTTP status codes that RKFS_doTestConnect compares against when classifying a test response.
	 */
	private static final int SC_OK = 200;
	private static final int SC_INTERNAL_SERVER_ERROR = 500;
	private static final int SC_UNAUTHORIZED = 401;

	// ------------------------[方法]------------------------

	public PageOfFileStorageConfig() 
	{
		this.KC_SetLayout_Top();
		this.KC_SetGap(5);
		this.KC_SetMargin(20, 20, 10, 20);

		// <KC_BEGIN 模式选择>
		KCRadio radio1 = globals_radiogroup.KC_NewRadio("LocalFileSystem","本地文件系统存储");
		KCRadio radio2 = globals_radiogroup.KC_NewRadio("KassFileSystem", "KFS分布式文件系统存储");
		// Local mode is only the initial default; doRefersh at the end of the constructor
		// reselects the mode from the file.
		radio1.KC_SetSelected(true);

		// -----------[KC_BEGIN 系统是否支持KFS]-----------
		boolean _IsSupportKFS = true;
		// Reads the IsSupportKFS flag from package.xml. Only the literal "false", in any case,
		// turns KFS support off; a missing value or a read error leaves it on, and the error is
		// only logged.
		try 
		{
			String FilePackage = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/package.xml");
			String ls_IsSupportKFS = KXmlTools.getFileElement(FilePackage, "/KASS/CustomParam/IsSupportKFS");
			if (ls_IsSupportKFS != null && ls_IsSupportKFS.equalsIgnoreCase("false")) 
			{
				_IsSupportKFS = false;
			}
		} catch (Exception e) { KLog.error(e); }
		// -----------[KC_END 系统是否支持KFS]-----------

		if (_IsSupportKFS) 
		{
			// When KFS is unsupported this mode row is never added, so the user cannot switch
			// modes, although both radios still exist in globals_radiogroup.
			KCDiv toolDiv = new KCDiv();
			this.KC_Add(toolDiv, "20");
			toolDiv.KC_SetLayout_Left();
			toolDiv.KC_Add(new KCLabel("选择文件存储模式: "), "-1");
			toolDiv.KC_Add(radio1, "-1");
			// Clicking a mode radio only swaps the visible panel and reloads it from the file;
			// nothing is persisted until Save is pressed.
			radio1.KC_OnClick(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					PageOfFileStorageConfig.this.Local_doRefersh();
				}
			});
			toolDiv.KC_Add(radio2, "-1");
			radio2.KC_OnClick(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					PageOfFileStorageConfig.this.RKFS_doRefersh();
				}
			});
		}
		// <KC_END 模式选择>

		Content_Div.KC_SetLayout_Top();
		// Content_Div is the slot whose single child is swapped between Local_Div and KFS_Div by
		// the two refresh methods.
		this.KC_Add(Content_Div, "-2");

		// <KC_BEGIN 本地文件系统存储>
		Local_Div.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("本地文件系统存储"));
		Local_Div.KC_SetLayout_Top();
		Local_Div.KC_SetMargin(10, 10, 3, 5);
		Local_Div.KC_Add(new KCLabel("用户上传文件及其物理存储位置的映射分区表:"), "-1");
		Local_datagrid = new KCDatagrid(new String[][] { 
				{"选择","7%"}, 
				{"分区类型","13%"},
				{"文件夹逻辑位置(挂载点)","35%"},
				{"文件夹物理存储位置","45%"} });
		Local_Div.KC_Add(Local_datagrid, "-2");
		Local_Div.KC_Add(new KCDiv(),"3");

		KCDiv tempdiv3 = new KCDiv();
		tempdiv3.KC_SetLayout_Left();
		Local_Div.KC_Add(tempdiv3, "30");
		tempdiv3.KC_Add(Local_Button_Help, "-1");

		KCDiv tempdiv2 = new KCDiv();
		tempdiv2.KC_SetLayout_Right();
		tempdiv2.KC_SetGap(5);
		tempdiv3.KC_Add(tempdiv2, "-2");
		tempdiv2.KC_Add(Local_Button_Add, "-1");
		tempdiv2.KC_Add(Local_Button_Edit, "-1");
		tempdiv2.KC_Add(Local_Button_Del, "-1");

		// All four local buttons route through this page's actionPerformed.
		Local_Button_Help.KC_OnClick(this);
		Local_Button_Add.KC_OnClick(this);
		Local_Button_Edit.KC_OnClick(this);
		Local_Button_Del.KC_OnClick(this);
		// <KC_END 本地文件系统存储>

		// <KC_BEGIN 远程KFS存储>
		KFS_Div.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("KFS分布式文件系统存储"));
		KFS_Div.KC_SetLayout_Left();
		KFS_Div.KC_SetLayout_Top();
		KFS_Div.KC_SetMargin(10, 10, 0, 5);

		// A two-column table with labels in the first 25% and values in the remaining 75%.
		KCTable KCT_KFS_Panel = new KCTable(new String[] { "25%", "75%" });
		KFS_Div.KC_Add(KCT_KFS_Panel, "-1");

		KCTr TR = KCT_KFS_Panel.KC_NewTr("20");
		TR.KC_NewTd().KC_Put(new KCLabel("KFS分布式文件系统描述:"));
		TR.KC_NewTd().KC_Put(new KCLabel("KFS是基于JAVA的分布式文件系统, 为企业的各种信息系统提供底层文件存储及访问服务."));
		TR = KCT_KFS_Panel.KC_NewTr("5");
		TR = KCT_KFS_Panel.KC_NewTr("90");
		TR.KC_NewTd().KC_Put(new KCDiv().KC_SetLayout_Top().KC_Add(new KCLabel("KFS系统配置服务器列表:"), "-1"));
		TR.KC_NewTd().KC_Put(KFS_datagrid);

		TR = KCT_KFS_Panel.KC_NewTr("5");
		TR = KCT_KFS_Panel.KC_NewTr("22");
		// The empty first cell keeps the button row in the value column, aligned with the grid
		// above it.
		TR.KC_NewTd();
		KCDiv C_tempDiv = new KCDiv();
		C_tempDiv.KC_SetLayout_Right();
		C_tempDiv.KC_SetGap(5);
		KCButton C_B = new KCButton("添加");
		C_B.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RKFS_doAddServer();
			}
		});
		C_tempDiv.KC_Add(C_B, "-1");
		
		C_B = new KCButton("移除");
		C_B.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Walks from the last row down so removing row k never shifts rows not yet
				// checked; e.g. with rows 0 to 2 and rows 0 and 2 checked, row 2 is removed first,
				// then row 0.
				for (int k = KFS_datagrid.KC_GetRowCount() - 1; k >= 0; k--)
				{
					if (((KCCheckbox) KFS_datagrid.KC_GetValueAt(k, 0)).KC_IsSelected())
					{
						KFS_datagrid.KC_RemoveRow(k);
					}
				}
			}
		});
		C_tempDiv.KC_Add(C_B, "-1");
		TR.KC_NewTd().KC_Put(C_tempDiv);
		
		TR = KCT_KFS_Panel.KC_NewTr("10");
		TR = KCT_KFS_Panel.KC_NewTr("22");
		TR.KC_NewTd().KC_Put(new KCLabel("KFS访问账号名称:"));
		TR.KC_NewTd().KC_Put(KFS_Text_UserName);
		TR = KCT_KFS_Panel.KC_NewTr("5");
		TR = KCT_KFS_Panel.KC_NewTr("22");
		TR.KC_NewTd().KC_Put(new KCLabel("KFS访问账号密码:"));
		TR.KC_NewTd().KC_Put(KFS_Text_PassWord);
		TR = KCT_KFS_Panel.KC_NewTr("5");

		TR = KCT_KFS_Panel.KC_NewTr("22");
		C_tempDiv = new KCDiv();
		C_tempDiv.KC_SetLayout_Left();
		TR.KC_NewTd().KC_Put(new KCLabel("KFS文件夹位置:"));
		TR.KC_NewTd().KC_Put(C_tempDiv);
		// Opens the KFS folder configuration dialog; nothing it does touches this page's grid or
		// fields.
		C_B = new KCButton("配置");
		C_B.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RKFS_doConfigDirs();
			}
		});
		C_tempDiv.KC_Add(C_B, "-1");
		
		TR = KCT_KFS_Panel.KC_NewTr("5");
		TR = KCT_KFS_Panel.KC_NewTr("22");
		TR.KC_NewTd();
		C_tempDiv = new KCDiv();
		TR.KC_NewTd().KC_Put(C_tempDiv);
		C_tempDiv.KC_SetLayout_Right();
		C_B = new KCButton("测试连接KFS");
		C_B.KC_OnClick(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RKFS_doTestConnect();
			}
		});
		C_tempDiv.KC_Add(C_B, "-1");
		// <KC_END 远程KFS存储>

		KCDiv tempdiv = new KCDiv();
		tempdiv.KC_SetLayout_Right();
		this.KC_Add(tempdiv, "30");
		tempdiv.KC_Add(Button_Save, "-1");
		// Save is wired here, after both panels exist, so save() can read either panel.
		Button_Save.KC_OnClick(this);

		// Loads the stored mode and settings, selects the matching radio and shows its panel.
		doRefersh();
	}

	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == Local_Button_Add) 
		{
			Local_doAdd();
		} 
		else if (e.getSource() == Local_Button_Edit) 
		{
			Local_doEdit();
		} 
		else if (e.getSource() == Local_Button_Del) 
		{
			Local_doDel();
		} 
		else if (e.getSource() == Local_Button_Help) 
		{
			// Builds the help text describing how mount points map to physical folders, shown in a
			// modal dialog with no parent component.
			String TX = "";
			TX = TX + "文件夹逻辑位置的说明:\r\n";
			TX = TX + "    /publicfile -- '公共文件' 根节点\r\n";
			TX = TX + "    /personalfile -- '个人文档' 根节点\r\n";
			TX = TX + "    /systemfile -- '其他文件' 根节点(如附件,预览转换文件,工作流文件等)\r\n";
			TX = TX + "\r\n";
			TX = TX + "假设分区表设置如下:\r\n";
			TX = TX + "    / --> D:\\XXX\\datas\\files \t\r\n";
			TX = TX + "    /publicfile --> E:\\公共文件 \t\r\n";
			TX = TX + "    /publicfile/研发部 --> E:\\研发文档 \t\r\n";
			TX = TX + "该分区设置将产生以下效果:\r\n";
			TX = TX + "    公共文件下某文件 '/研发部/产品A/产品说明.doc' 将存储于 'E:\\研发文档' 文件夹下 \r\n";
			TX = TX + "    公共文件下某文件 '/销售部/销售业绩.doc' 将存储于 'E:\\公共文件' 文件夹下 \r\n";
			TX = TX + "    除此以外的其他文件将存储于 'D:\\XXX\\datas\\files' 文件夹下 \r\n";
			JOptionPane.showMessageDialog(null, TX);
		} 
		else if (e.getSource() == Button_Save) 
		{
			save();
		}
	}

	/**
	 * 刷新界面
	 */
	public void doRefersh() 
	{
		try 
		{
			// Only "true" (any case) selects remote KFS; any other value falls back to local. If
			// reading fails before either refresh call, the error is only logged and Content_Div
			// keeps whatever it held.
			String FileXML = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
			String IsUseRemoteKFS = KXmlTools.getFileElement(FileXML, "/KFS/IsUseRemoteKFS");
			if (IsUseRemoteKFS.equalsIgnoreCase("true")) 
			{
				RKFS_doRefersh();
				globals_radiogroup.KC_SetSelectedRadio("KassFileSystem");
			} 
			else {
				Local_doRefersh();
				globals_radiogroup.KC_SetSelectedRadio("LocalFileSystem");
			}
		} catch (Exception ex) 
		{
			KLog.error(ex);
		}
	}

	/**
	 * 保存
	 */
	public void save() {
		// Any id other than the two known ones makes Save do nothing.
		String id = globals_radiogroup.KC_GetSelectedRadioId();
		if (id.equalsIgnoreCase("LocalFileSystem")) 
		{
			Local_Save();
		} else if (id.equalsIgnoreCase("KassFileSystem")) 
		{
			RKFS_Save();
		}
	}

	/**
	 * 保存远程KFS配置
	 */
	public void RKFS_Save() 
	{
		try 
		{
			String FileKFSXml = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");			
			String valueUsername = KFS_Text_UserName.KC_GetText();
			String valuePassword = KFS_Text_PassWord.KC_GetPassword();

			int rowCount = KFS_datagrid.KC_GetRowCount();
			String  valueServerlist = "";

			if (rowCount > 0) 
			{
				for (int k = 0; k < rowCount; k++) 
				{
					String Server_IP = (String) KFS_datagrid.KC_GetValueAt(k, 1);
					String Server_Port = (String) KFS_datagrid.KC_GetValueAt(k, 2);
					valueServerlist = valueServerlist + Server_IP + ":" + Server_Port + ",";
				}
			}

			if (valueServerlist.length() > 0)
			{
				valueServerlist = valueServerlist.substring(0,valueServerlist.length() - 1);
			}

			// Non-empty passwords are stored Base64-encoded via KCodeTools, which RKFS_doRefersh
			// reverses; an empty password is stored as is.
			if (valuePassword != null && valuePassword.length() > 0)
			{
				valuePassword = KCodeTools.encodeBASE64(valuePassword);
			}
			
			// The four elements are written one call at a time, so if a later write throws, the
			// earlier ones stay in the file.
			KXmlTools.setFileElement(FileKFSXml, "/KFS/RemoteKFS/ConfigServers", valueServerlist);
			KXmlTools.setFileElement(FileKFSXml, "/KFS/RemoteKFS/Username", valueUsername);
			KXmlTools.setFileElement(FileKFSXml, "/KFS/RemoteKFS/Password", valuePassword);
			KXmlTools.setFileElement(FileKFSXml, "/KFS/IsUseRemoteKFS", "true");
		} catch (Exception ex) 
		{
			KDialogTools.Error(ex);
			return;
		}

		// Reached only when every write succeeded; the message tells the user the change applies
		// after a Tomcat restart.
		KDialogTools.Message("操作成功,重启Tomcat服务后生效!");
	}

	/**
	 * 刷新远程KFS配置
	 */
	public void RKFS_doRefersh() 
	{
		// The panel is swapped first, then the grid is cleared so reloading does not append
		// duplicate rows.
		Content_Div.KC_RemoveAll();
		Content_Div.KC_Add(KFS_Div, "-2");
		Content_Div.KC_Refresh();
		KFS_datagrid.KC_RemoveAllRows();

		try 
		{
			String FileKFSXml = KStringTools.parsePath(_Global.getInstallDir()+ "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");			
			String Username = KXmlTools.getFileElement(FileKFSXml, "/KFS/RemoteKFS/Username");
			String Password = KXmlTools.getFileElement(FileKFSXml, "/KFS/RemoteKFS/Password");
			String Serverlist = KXmlTools.getFileElement(FileKFSXml, "/KFS/RemoteKFS/ConfigServers");

			if (Serverlist != null && Serverlist.length() > 0) 
			{
				// Each comma-separated entry is split on ':' into IP and port. An entry without
				// ':' throws ArrayIndexOutOfBoundsException, which the catch shows as an error
				// dialog, keeping the rows already added.
				String[] ls = Serverlist.split(",");
				if (ls != null) 
				{
					for (int k = 0; k < ls.length; k++) 
					{
						String[] serverinfos = ls[k].split(":");
						KFS_datagrid.KC_AddRow(new Object[] { 
								new KCCheckbox(), 
								serverinfos[0],
								serverinfos[1] });
					}
				}
			}

			// Reverses the KCodeTools Base64 encoding applied in RKFS_Save.
			if (Password != null && Password.length() > 0)
			{
				Password = KCodeTools.decodeBASE64(Password);
			}
			
			KFS_Text_UserName.KC_SetText(Username);
			KFS_Text_PassWord.KC_SetPassword(Password);
		} catch (Exception ex) 
		{
			KDialogTools.Error(ex);
		}
	}

	private void RKFS_doAddServer() 
	{
		// The page is passed to the add-server dialog.
		new Page_EditKFS_AddServer(this);
	}

	/**
	 * Stores the port as a String so it matches rows parsed from the file, which other methods
	 * cast to String. Unlike Local_doAdd_After, it does not check for duplicates.
	 */
	public void RKFS_doAddServer_After(String KC_IP, int KC_PORT) 
	{
		KFS_datagrid.KC_AddRow(new Object[] { 
				new KCCheckbox(), 
				KC_IP,
				String.valueOf(KC_PORT) });
	}

	/**
	 * Validates the inputs, then probes each server in grid order, stopping at the first failure.
	 * "连接成功" appears only if every server answered 200 or 500.
	 */
	private void RKFS_doTestConnect() 
	{
		if (KFS_Text_UserName.KC_GetText().trim().length() == 0)
		{
			KDialogTools.Message("KFS访问账号名称为空");
			return;
		}

		if (KFS_datagrid.KC_GetRowCount() == 0)
		{
			KDialogTools.Message("KFS服务器为空");
			return;
		}

		// Account and password are re-read for every server; a new HTTP client is created per
		// server and shut down in finally.
		for (int k = 0; k < KFS_datagrid.KC_GetRowCount(); k++) 
		{
			// -----------[KC_BEGIN]-----------
			String ip = (String) KFS_datagrid.KC_GetValueAt(k, 1);
			String port = (String) KFS_datagrid.KC_GetValueAt(k, 2);
			String account = KFS_Text_UserName.KC_GetText().trim();
			String password = KFS_Text_PassWord.KC_GetPassword();

			// The probe posts the IsDir action with form parameter Tx_DirPath="/".
			String action = "IsDir";
			HashMap Param = new HashMap();
			Param.put("Tx_DirPath", "/");

			boolean _Ok = false;
			boolean _isAuthError = false;
			boolean _isOtherError = false;
			String method = action;
			String Url = "http://" + ip + ":" + port + "/kfs/invoke/" + method;
			HttpPost httppost = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// Routes through the JVM default ProxySelector, so system proxy settings apply to the
			// probe.
			httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(),ProxySelector.getDefault()));
			// Only the connect timeout (2000 ms) is set here; no read timeout is configured in
			// this method.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 2000);

			try 
			{
				httppost = new HttpPost(Url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				if (Param != null && Param.size() > 0) 
				{
					// Copies the map into form pairs, skipping null values; UrlEncodedFormEntity
					// encodes them as UTF-8.
					Iterator<Map.Entry> iter = Param.entrySet().iterator();
					while (iter.hasNext()) 
					{
						Map.Entry entry = iter.next();
						String key = (String) entry.getKey();
						Object val = entry.getValue();
						if (val == null)
						{
							continue;
						}
						String value = String.valueOf(val);
						params.add(new BasicNameValuePair(key, value));
					}
				}
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Sends Basic credentials built from the typed, unencoded password, not the stored
				// Base64 form.
				httppost.addHeader("Authorization","BASIC " + getKfsHttpAuthString(account, password));

				HttpResponse response = httpclient.execute(httppost);

				// A 500 still proves the server is reachable and answered, so it counts as
				// success. Any status other than 200, 500 or 401 leaves all flags false and gives
				// the generic unreachable message.
				if (response.getStatusLine().getStatusCode() == SC_OK)
				{
					_Ok = true;
				} 
				else if (response.getStatusLine().getStatusCode() == SC_INTERNAL_SERVER_ERROR)
				{
					// 500,kfs服务器抛异常,等于连接也是OK的
					_Ok = true;
				} 
				else if (response.getStatusLine().getStatusCode() == SC_UNAUTHORIZED)
				{
					_Ok = false;
					_isAuthError = true;
				}
			}
			catch (ConnectTimeoutException e) 
			{
				// A connect timeout leaves _isOtherError false, so it reaches the generic
				// "无法访问服务器" message; other exceptions set _isOtherError and get the "连接超时"
				// message.
				_Ok = false;
				_isAuthError = false;
			}
			catch (Exception e) 
			{
				_Ok = false;
				_isAuthError = false;
				_isOtherError = true;
			}
			finally {
				// Shutting down the connection manager releases this server's connections before
				// the next iteration creates a fresh client.
				httpclient.getConnectionManager().shutdown();
			}
			// -----------[KC_END]-----------

			if (_Ok == false) 
			{
				// Auth errors are checked first, then other errors, and the generic message is the
				// fallback. Each branch returns, so later servers are not tried.
				if (_isAuthError) 
				{
					KDialogTools.Message("无法访问服务器. 无效账号: " + ip + ":" + port +" [" + account + "," + password + "]");
					return;
				}

				if (_isOtherError) 
				{
					KDialogTools.Message("无法访问服务器. 连接超时: " + ip + ":" + port);
					return;
				}

				KDialogTools.Message("无法访问服务器: " + ip + ":" + port);
				return;
			}
		}

		KDialogTools.Message("连接成功");
	}

	// KFS登录认证需要用
	private static String getKfsHttpAuthString(String Username, String Password) throws Exception
	{
		// Joins the values as "user:password" and Base64-encodes the bytes in the platform default
		// charset; e.g. "admin" and "123" give "admin:123", encoded as "YWRtaW46MTIz".
		String xx = Username + ":" + Password;
		return Base64.getEncoder().encodeToString(xx.getBytes());
	}

	/**
	 * KFS自定义分区分区
	 */
	private void RKFS_doConfigDirs() 
	{
		// Opens the KFS folder dialog without a reference to this page.
		new Page_EditKFS_ConfigDirs();
	}

	/**
	 * 刷新本地配置
	 */
	public void Local_doRefersh() 
	{
		Content_Div.KC_RemoveAll();
		Content_Div.KC_Add(Local_Div, "-2");
		Content_Div.KC_Refresh();

		try 
		{
			// A new radio group is created so radios from the previous load do not stay in the
			// selection group.
			Local_datagrid.KC_RemoveAllRows();
			Local_RadioGroup = new KCRadioGroup();
			String FileKFSXml = KStringTools.parsePath(_Global.getInstallDir()+ "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
			// Each child path of /KFS/PartionTable is a partition element whose MountPoint and
			// PhysicalLocation are read below.
			String[] ls = KXmlTools.getFileElementChildren(FileKFSXml,"/KFS/PartionTable");

			if (ls != null) 
			{
				for (int k = 0; k < ls.length; k++) 
				{
					String partionPath = ls[k];
					String MPoint = KXmlTools.getFileElement(FileKFSXml,partionPath + "/MountPoint");
					String PhysicalLocation = KXmlTools.getFileElement(FileKFSXml,partionPath + "/PhysicalLocation");

					String type = "";
					String oriPath = "";

					// The type label comes from the mount point: exactly "/" is root, and
					// otherwise a case-insensitive prefix test picks the folder type; e.g.
					// "/PublicFile/x" is labelled 公共文件 and "/other" 未知.
					if (MPoint.equals("/")) 
					{
						type = "根分区";
						oriPath = "/";
					} 
					else if (MPoint.toLowerCase().startsWith("/publicfile")) 
					{
						type = "公共文件";
						oriPath = "/";

						if (MPoint.equalsIgnoreCase("/publicfile")) 
						{
							oriPath = "/";
						} 
						else 
						{
							oriPath = MPoint.substring("/publicfile".length());
						}
					} 
					else if (MPoint.toLowerCase().startsWith("/personalfile")) 
					{
						type = "个人文档";
						oriPath = "/";

						if (MPoint.equalsIgnoreCase("/personalfile")) 
						{
							oriPath = "/";
						} 
						else 
						{
							oriPath = MPoint.substring("/personalfile".length());
						}
					} 
					else if (MPoint.toLowerCase().startsWith("/systemfile")) 
					{
						type = "其他文件";
						oriPath = "/";

						if (MPoint.equalsIgnoreCase("/systemfile")) 
						{
							oriPath = "/";
						} 
						else 
						{
							oriPath = MPoint.substring("/systemfile".length());
						}
					} 
					else
					{
						type = "未知";
						oriPath = MPoint;
					}

					// The radio id is the mount point, which is the value Local_doEdit later
					// passes to the edit dialog.
					Local_datagrid.KC_AddRow(new Object[] { 
							Local_RadioGroup.KC_NewRadio(MPoint), 
							type,MPoint,
							PhysicalLocation });					
				}
			}
		} 
		catch (Exception ex) { KDialogTools.Error(ex); }
	}

	/**
	 * 保存本地配置
	 */
	public void Local_Save() 
	{
		// The backup path sits next to the config file, so a failed save can be rolled back by
		// copying it back.
		String FileKFSXml = KStringTools.parsePath(_Global.getInstallDir()+ "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
		String Fileback = KStringTools.parsePath(_Global.getInstallDir()+ "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml.client.bak");

		try 
		{
			// Any old backup is removed before copying, then the whole partition table is removed
			// so it can be rebuilt from the grid. Failing here aborts before anything is rebuilt.
			if (KFileTools.isFile(Fileback)) { KFileTools.deleteFile(Fileback); }
			KFileTools.copyFile(FileKFSXml, Fileback);
			KXmlTools.removeFileElement(FileKFSXml, "/KFS/PartionTable");
		} 
		catch (Exception ex) 
		{
			KDialogTools.Error(ex);
			return;
		}

		// 检查根文件夹是否选择
		String rootPhysical = "";
		int rowCount = Local_datagrid.KC_GetRowCount();
		if (rowCount > 0) 
		{
			for (int k = 0; k < rowCount; k++) 
			{
				String path2Test = (String) Local_datagrid.KC_GetValueAt(k, 2);
				if (path2Test.equals("/")) 
				{
					rootPhysical = (String) Local_datagrid.KC_GetValueAt(k, 3);
					break;
				}
			}
		}

		if (rootPhysical == null || rootPhysical.length() == 0) 
		{
			KDialogTools.Message("找不到根分区配置.");
			try 
			{
				KFileTools.copyFile(Fileback, FileKFSXml);
				KFileTools.deleteFile(Fileback);
			} 
			catch (Exception e) { KDialogTools.Error(e); }
			return;
		}

		Exception ex = null;

		try 
		{
			// Root is always written as Partion1 whatever its grid position, and the other rows
			// follow as Partion2 onward in grid order; e.g. grid [/publicfile, /, /systemfile]
			// gives Partion1 "/", Partion2 /publicfile, Partion3 /systemfile.
			int _tempIndex = 1;
			KXmlTools.setFileElement(FileKFSXml,"/KFS/PartionTable/Partion" + _tempIndex + "/MountPoint",  "/");
			KXmlTools.setFileElement(FileKFSXml,"/KFS/PartionTable/Partion" + _tempIndex + "/PhysicalLocation",rootPhysical);

			if (rowCount > 0) 
			{
				for (int k = 0; k < rowCount; k++) 
				{
					String L = (String) Local_datagrid.KC_GetValueAt(k, 2);
					if (L.equals("/"))
					{
						continue;
					}
					String P = (String) Local_datagrid.KC_GetValueAt(k, 3);
					_tempIndex++;
					KXmlTools.setFileElement(FileKFSXml,"/KFS/PartionTable/Partion" + _tempIndex + "/MountPoint",  L);
					KXmlTools.setFileElement(FileKFSXml,"/KFS/PartionTable/Partion" + _tempIndex + "/PhysicalLocation",P);
				}
			}

			// The mode flag is written last, so a failure partway leaves it unchanged until the
			// rollback below.
			KXmlTools.setFileElement(FileKFSXml, "/KFS/IsUseRemoteKFS","false");
			KDialogTools.Message("操作成功,重启Tomcat服务后生效!");
		} 
		catch (Exception e) 
		{
			ex = e;
		} 
		finally 
		{
			// On any failure the backup is copied back; the backup is deleted either way, and
			// errors during this cleanup are ignored.
			try 
			{
				if (ex != null) 
				{
					KFileTools.copyFile(Fileback, FileKFSXml);
				}
				KFileTools.deleteFile(Fileback);
			} 
			catch (Exception e) { };
		}

		if (ex != null)
		{
			KDialogTools.Error(ex);
		}
	}

	/**
	 * 添加
	 */
	private void Local_doAdd() 
	{
		try 
		{
			// Opens the add dialog with this page; the public callback for adding a row is
			// Local_doAdd_After.
			new DialogOfAddKfs(this);
		} 
		catch (Exception ex) 
		{
			KLog.error(ex);
		}
	}

	/**
	 * 添加-回调
	 * @param MountPoint
	 * @param PhysicalLocation
	 */
	public void Local_doAdd_After(String MountPoint, String PhysicalLocation) 
	{
		try 
		{
			// 取出类型
			String type = "";
			// Same type classification as Local_doRefersh.
			if (MountPoint.equals("/")) 
			{
				type = "根分区";
			} 
			else if (MountPoint.toLowerCase().startsWith("/publicfile")) 
			{
				type = "公共文件";
			} 
			else if (MountPoint.toLowerCase().startsWith("/personalfile")) 
			{
				type = "个人文档";
			} 
			else if (MountPoint.toLowerCase().startsWith("/systemfile")) 
			{
				type = "其他文件";
			} 
			else 
			{
				type = "未知";
			}

			int rowCount = Local_datagrid.KC_GetRowCount();
			if (rowCount > 0) 
			{
				for (int k = 0; k < rowCount; k++) 
				{
					String MPoint = (String) Local_datagrid.KC_GetValueAt(k, 2);
					// Duplicates are found by comparing both mount points after
					// KStringTools.parsePath and ignoring case, so "/PublicFile" is rejected when
					// "/publicfile" exists.
					if (KStringTools.parsePath(MPoint).equalsIgnoreCase(KStringTools.parsePath(MountPoint)))
					{
						KDialogTools.Message("该分区已存在.");
						return;
					}
				}
			}

			// New rows join Local_RadioGroup with the mount point as id, like rows loaded from the
			// file.
			Local_datagrid.KC_AddRow(new Object[] {
					Local_RadioGroup.KC_NewRadio(MountPoint), 
					type, 
					MountPoint,
					PhysicalLocation });
		} 
		catch (Exception ex) 
		{
			KLog.error(ex);
		}
	}

	/**
	 * 编辑
	 */
	private void Local_doEdit() 
	{
		try 
		{
			if (Local_RadioGroup == null)
			{
				return;
			}
			// The selected id is the row's mount point; with no selection the user is prompted and
			// no dialog opens.
			String id = Local_RadioGroup.KC_GetSelectedRadioId();
			if (id == null || id.length() == 0) 
			{
				JOptionPane.showMessageDialog(null, "请选择待编辑的分区");
				return;
			}
			new DialogOfEditKfs(this, id);
		} 
		catch (Exception ex) 
		{
			KLog.error(ex);
		}
	}

	/**
	 * 编辑-回调
	 * @param MountPoint
	 * @param PhysicalLocation
	 */
	public void Local_doEdit_After(String MountPoint, String PhysicalLocation) 
	{
		// Finds the row by normalized, case-insensitive mount point and changes only its physical
		// location. Mount point and type stay as they are, and if no row matches nothing happens.
		int rowCount = Local_datagrid.KC_GetRowCount();
		if (rowCount > 0) 
		{
			for (int k = 0; k < rowCount; k++) 
			{
				String MPoint = (String) Local_datagrid.KC_GetValueAt(k, 2);
				if (KStringTools.parsePath(MPoint).equalsIgnoreCase(KStringTools.parsePath(MountPoint))) 
				{
					Local_datagrid.KC_SetValueAt(k, 3, PhysicalLocation);
					return;
				}
			}
		}
	}

	/**
	 * 删除
	 */
	private void Local_doDel() 
	{
		try 
		{
			if (Local_RadioGroup == null)
			{
				return;
			}

			int rowCount = Local_datagrid.KC_GetRowCount();
			if (rowCount > 0) 
			{
				for (int k = 0; k < rowCount; k++) 
				{
					// Removes only the first selected row; the root partition is refused. The loop
					// breaks right after removal because the row indices shift.
					KCRadio radio = (KCRadio) Local_datagrid.KC_GetValueAt(k, 0);
					if (radio.KC_IsSelected()) 
					{
						String MountPoint = (String) Local_datagrid.KC_GetValueAt(k, 2);
						if (MountPoint.equals("/")) 
						{
							JOptionPane.showMessageDialog(null, "系统不允许删除根分区");
							return;
						}

						Local_datagrid.KC_RemoveRow(k);
						break;
					}
				}
			}
		} 
		catch (Exception ex) 
		{
			KDialogTools.Error(ex);
		}
	}
}
