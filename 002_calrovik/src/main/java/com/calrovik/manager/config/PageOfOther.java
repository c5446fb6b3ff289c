/*
 * Builds the "other" page of the advanced system settings and moves its values between Swing
 * widgets and several XML configuration files under the install directory. The constructor lays
 * out one row per setting inside a scroll area and shows some rows only when `_Global` reports the
 * matching model as valid or the product as non-OEM. It then calls `init`, which fills the widgets
 * from the files. `actionPerformed` handles every button: it writes the widgets back on Save,
 * clears the admin password in the database, opens the FTP dialog, or opens folders in the file
 * explorer. The widgets are static fields, so every instance and the static `init` share one set
 * of controls.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCScroll;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Swing panel that registers itself as the click listener of its own buttons.
 */
public class PageOfOther extends KCDiv implements ActionListener {

	// 系统高级参数 -- 其余的
	private static KCButton Button_SetAdminPassword = new KCButton("重置管理员密码");
	/**
	 * Opens a `DialogFtpConfig` when clicked; the button is added to the page only when the FTP
	 * model is valid.
	 */
	private static KCButton Button_FtpConfig = new KCButton("配置");
	private static KCText Text_SessionTimeOut = new KCText();
	private static KCText Text_NetAccessAddress = new KCText();
	private static KCPassword Text_FileSyncConfigPassword = new KCPassword();
	/**
	 * Options are the display strings "是" and "否"; `init` and Save map them to and from the
	 * "true"/"false" text stored in the XML files.
	 */
	private static KCSelect Select_ConvertHiddenDosWindow = new KCSelect(new String[] { "是", "否" });
	private static KCSelect Select_ExtractingPdfOcr = new KCSelect(new String[] { "是", "否" });
	private static KCText Text_ImageOcrFileType = new KCText();
	private static KCSelect Select_WebdavActive = new KCSelect(new String[] { "是", "否" });
	/**
	 * Each option pairs a stored value with a display label, and the code selects and reads it by
	 * the value ("true" or "false") rather than by the label.
	 */
	private static KCSelect Select_WebdavAutoCreateVersion = new KCSelect(new String[][] {
			{ "true", "创建新版本" }, { "false", "覆盖当前版本" } });
	private static KCSelect Select_WebdavOfficeModifyCheckout = new KCSelect(new String[] { "是", "否" });

	/**
	 * Shows a fixed folder path set in the constructor and is read-only; its button opens that
	 * folder rather than saving anything.
	 */
	private static KCText Text_FileIcon = new KCText();
	private static KCButton Button_FileIcon = new KCButton("查看");
	private static KCText Text_Language = new KCText();
	private static KCButton Button_Language = new KCButton("查看");
	private static KCButton Save = new KCButton("保存");

	/**
	 * Order matters: the rows are built first so the static widgets exist in the layout, and then
	 * `init()` loads their values.
	 */
	public PageOfOther() {
		KC_SetLayout_Top();
		KC_SetGap(5);
		KC_SetMargin(10, 10, 10, 10);

		// All setting rows go into this scrolling area; the Save bar is added to `this`
		// afterwards, so it stays outside the scroll.
		KCScroll scroll = new KCScroll();
		{
			scroll.KC_SetVerticalScroll(true); // 显示纵向滚动条
			scroll.KC_SetHorizontalScroll(false); // 不显示横向滚动条
			this.KC_Add(scroll, "-2");

			KCDiv _ScrollDiv = scroll.KC_GetScrollDiv();
			_ScrollDiv.KC_SetLayout_Top();
			_ScrollDiv.KC_SetGap(5);
			_ScrollDiv.KC_SetMargin(5, 5, 5, 5);
			{
				KCDiv div = new KCDiv();
				div.KC_SetLayout_Left();
				_ScrollDiv.KC_Add(div, "-1");
				{
					div.KC_Add(new KCLabel("将系统管理员账号(admin)的密码设置为空:"), "300");
					div.KC_Add(Button_SetAdminPassword, "-1");
					Button_SetAdminPassword.KC_OnClick(this);
				}

				div = new KCDiv();
				div.KC_SetLayout_Left();
				_ScrollDiv.KC_Add(div, "-1");
				{
					div.KC_Add(new KCLabel("设置用户的登陆会话超时时间(分钟):"), "300");
					div.KC_Add(Text_SessionTimeOut, "-2");
				}

				div = new KCDiv();
				div.KC_SetLayout_Left();
				_ScrollDiv.KC_Add(div, "-1");
				{
					div.KC_Add(new KCLabel("设置系统外网访问的IP地址及端口号:"), "300");
					div.KC_Add(Text_NetAccessAddress, "-2");
				}

				// Rows for optional models are added only when the model is valid; Save repeats
				// these checks so it never writes settings for a hidden row, except the DOS window
				// setting, which is always written.
				if (!_Global.isInvalidModel("FileSyncModel")) {
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("设置客户端同步服务配置锁定密码:"), "300");
						div.KC_Add(Text_FileSyncConfigPassword, "-2");
					}
				}

				if (!_Global.isInvalidModel("WebdavModel")) {
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("是否允许WEBDAV方式浏览文件夹:"), "300");
						div.KC_Add(Select_WebdavActive, "-2");
					}
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("使用Office文件远程修改功能时的文件更新方式:"), "300");
						div.KC_Add(Select_WebdavAutoCreateVersion, "-2");
					}
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("使用Office文件远程修改功能时自动签出文件:"), "300");
						div.KC_Add(Select_WebdavOfficeModifyCheckout, "-2");
					}
				}

				if (!_Global.isInvalidModel("FTPModel")) {
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("FTP服务相关配置:"), "300");
						div.KC_Add(Button_FtpConfig, "-1");
						Button_FtpConfig.KC_OnClick(this);
					}
				}
				
				if (!_Global.isInvalidModel("OcrModel")) {
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("对PDF文件提取文字时是否使用OCR:"), "300");
						div.KC_Add(Select_ExtractingPdfOcr, "-2");
					}
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("需要进行OCR建立全文索引的图片格式:"), "300");
						div.KC_Add(Text_ImageOcrFileType, "-2");
					}
				}

				div = new KCDiv();
				div.KC_SetLayout_Left();
				_ScrollDiv.KC_Add(div, "-1");
				{
					div.KC_Add(new KCLabel("转换服务转换文件时是否隐藏转换DOS窗口:"), "300");
					div.KC_Add(Select_ConvertHiddenDosWindow, "-2");
				}

				// The icon and language rows show only for non-OEM products, and each shows a
				// read-only path plus a button that opens the folder.
				if (!_Global.OEM_IsOEMProduct()) {
					div = new KCDiv();
					div.KC_SetLayout_Left();
					_ScrollDiv.KC_Add(div, "-1");
					{
						div.KC_Add(new KCLabel("自定义文件类型的显示图标(大图标及小图标):"), "300");
						div.KC_Add(Text_FileIcon, "-2");
						// The path uses forward slashes here; the button handler converts them to
						// backslashes before passing them to the explorer.
						Text_FileIcon.KC_SetText(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_FILE_ICON");
						Text_FileIcon.KC_SetEditable(false);
						div.KC_Add(new KCDiv(), "5");
						div.KC_Add(Button_FileIcon, "-1");
						Button_FileIcon.KC_OnClick(this);

						div = new KCDiv();
						div.KC_SetLayout_Left();
						_ScrollDiv.KC_Add(div, "-1");
						div.KC_Add(new KCLabel("自定义系统中的语言包文字:"), "300");
						div.KC_Add(Text_Language, "-2");
						Text_Language.KC_SetText(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LANGUAGE");
						Text_Language.KC_SetEditable(false);
						div.KC_Add(new KCDiv(), "5");
						div.KC_Add(Button_Language, "-1");
						Button_Language.KC_OnClick(this);
					}
				}
			}
		}

		// Bottom bar, laid out to the right, that holds only the Save button.
		KCDiv div = new KCDiv();
		this.KC_Add(div, "-1");
		{
			div.KC_SetLayout_Right();
			div.KC_Add(Save, "-1");
			Save.KC_OnClick(this);
		}

		// init
		init();
	}

	/**
	 * Static so other code can reload the shared widgets from the files without building a new
	 * page; it reads each setting, substitutes a default when the value is missing or empty, and
	 * sets the widget.
	 */
	public static void init() {
		try {
			// 设置登陆会话超时时间
			String VALUE = _CommonUtils.getElement(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml",
					"/KASS/GlobalParameters/SessionTimeout");
			// A missing or empty timeout shows as 30 minutes; a stored value such as "45" is shown
			// unchanged.
			if (VALUE == null || VALUE.length() == 0) VALUE = "30";
			Text_SessionTimeOut.KC_SetText(VALUE);

			// 设置外网访问地址
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml",
					"/KASS/GlobalParameters/NetAccessAddress");
			// No default is applied, so whatever the read returns is passed straight to the text
			// field.
			Text_NetAccessAddress.KC_SetText(VALUE);

			// 设置客户端同步服务配置锁定密码
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-filesync.xml",
					"/KASS/ClientLockConfigPassword");
			// The lock password is stored DES-encrypted and is decrypted only when non-empty; an
			// empty or missing value is handed to the field without decryption.
			if (VALUE != null && VALUE.length() > 0) VALUE = KCodeTools.decryptDES(VALUE);
			Text_FileSyncConfigPassword.KC_SetPassword(VALUE);

			// 是否使用OCR提取PDF文字
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/service/extractor-service/conf/server.xml",
					"/Server/ExtractingPdfImagesOcr");
			// Any value other than a case-insensitive "true" selects "否", so "TRUE" selects "是"
			// but "yes" selects "否"; the missing default here is off.
			if (VALUE == null || VALUE.length() == 0) VALUE = "false";
			if (VALUE.equalsIgnoreCase("true")) {
				Select_ExtractingPdfOcr.KC_SetSelectedOption("是");
			} else {
				Select_ExtractingPdfOcr.KC_SetSelectedOption("否");
			}

			// 需要OCR的图片类型
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-ocr.xml",
					"/OCR/UsingOCRFileType");
			if (VALUE == null || VALUE.length() == 0) VALUE = "";
			Text_ImageOcrFileType.KC_SetText(VALUE);

			// 是否允许WEBDAV方式浏览文件夹
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml",
					"/Webdav/IsUseWebdav");
			// Unlike the OCR and DOS window settings, the WebDAV settings default to on when the
			// element is missing or empty.
			if (VALUE == null || VALUE.length() == 0) VALUE = "true";
			if (VALUE.equalsIgnoreCase("true")) {
				Select_WebdavActive.KC_SetSelectedOption("是");
			} else {
				Select_WebdavActive.KC_SetSelectedOption("否");
			}

			// 使用Office文件远程修改功能时的文件更新方式
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml",
					"/Webdav/IsAutoCreateVersion");
			if (VALUE == null || VALUE.length() == 0) VALUE = "true";
			if (VALUE.equalsIgnoreCase("true")) {
				// This select is keyed by stored value, so it is set with "true"/"false" instead
				// of a display label.
				Select_WebdavAutoCreateVersion.KC_SetSelectedOption("true");
			} else {
				Select_WebdavAutoCreateVersion.KC_SetSelectedOption("false");
			}

			// 使用Office文件远程修改功能时自动签出文件
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml",
					"/Webdav/IsOfficeModifyCheckout");
			if (VALUE == null || VALUE.length() == 0) VALUE = "true";
			if (VALUE.equalsIgnoreCase("true")) {
				Select_WebdavOfficeModifyCheckout.KC_SetSelectedOption("是");
			} else {
				Select_WebdavOfficeModifyCheckout.KC_SetSelectedOption("否");
			}

			// 是否隐藏转换DOS窗口
			VALUE = KXmlTools.getFileElement(_Global.getInstallDir()
					+ "/service/transform-service/conf/server.xml",
					"/Server/ConvertHiddenDosWindow");
			// A missing or empty value defaults to not hiding the conversion window.
			if (VALUE == null || VALUE.length() == 0) VALUE = "false";
			if (VALUE.equalsIgnoreCase("true")) {
				Select_ConvertHiddenDosWindow.KC_SetSelectedOption("是");
			} else {
				Select_ConvertHiddenDosWindow.KC_SetSelectedOption("否");
			}

		} catch (Exception e) {
			// One exception stops the remaining reads; fields loaded before the failure keep their
			// new values and the rest keep their old ones.
			KLog.error(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Each listener registered in the constructor is a `KCButton`, and the cast relies on
			// `KCButton` being a `JButton` subclass.
			JButton b = (JButton) e.getSource();
			if (b.equals(Button_SetAdminPassword)) {
				int value = JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定",
						JOptionPane.YES_NO_OPTION);
				// Clearing the admin password runs only after the user confirms with Yes; No or
				// closing the dialog does nothing.
				if (value == JOptionPane.YES_OPTION) {
					doSetAdminPassword();
				}
			} else if (b.equals(Button_FtpConfig)) {
				new DialogFtpConfig();
			} else if (b.equals(Save)) {
				// 设置登陆会话超时时间
				String VALUE = Text_SessionTimeOut.KC_GetText();
				// The session timeout is written only when it differs from the stored text, so an
				// unchanged value leaves the file untouched.
				if (!KXmlTools.getFileElement(_Global.getInstallDir()
						+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml",
						"/KASS/GlobalParameters/SessionTimeout").equals(VALUE)) {
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml",
							"/KASS/GlobalParameters/SessionTimeout", VALUE);
				}

				// 设置外网访问地址
				String oldValue = KXmlTools.getFileElement(
						_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml",
						"/KASS/GlobalParameters/NetAccessAddress");
				String newValue = Text_NetAccessAddress.KC_GetText();
				// The address compare ignores case, so changing only the letter case (e.g.
				// "Host:8080" to "host:8080") is not saved.
				if (!newValue.equalsIgnoreCase(oldValue)) {
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/kbus.xml",
							"/KASS/GlobalParameters/NetAccessAddress", newValue);
				}

				// 设置客户端同步服务配置锁定密码
				if (!_Global.isInvalidModel("FileSyncModel")) {
					oldValue = KXmlTools.getFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/model-filesync.xml",
							"/KASS/ClientLockConfigPassword");
					// The stored value is decrypted before comparing, so the compare is done on
					// plain text and only a changed password is encrypted and written.
					if (oldValue != null && oldValue.length() > 0)
						oldValue = KCodeTools.decryptDES(oldValue);

					newValue = Text_FileSyncConfigPassword.KC_GetPassword();
					if (!newValue.equals(oldValue)) {
						KXmlTools.setFileElement(_Global.getInstallDir()
								+ "/tomcat6.0/webapps/kass/_CONFIG/model-filesync.xml",
								"/KASS/ClientLockConfigPassword",
								KCodeTools.encryptDES(newValue));
					}
				}

				// 是否使用OCR
				if (!_Global.isInvalidModel("OcrModel")) {
					// The OCR settings are written every time Save runs, without comparing them
					// with the file.
					VALUE = "false";
					if (Select_ExtractingPdfOcr.KC_GetSelectedOption().equalsIgnoreCase("是")) VALUE = "true";
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/service/extractor-service/conf/server.xml",
							"/Server/ExtractingPdfImagesOcr", VALUE);

					// 需要OCR的图片类型
					VALUE = Text_ImageOcrFileType.KC_GetText();
					// An empty image type list is written as an empty element rather than being
					// skipped.
					if (VALUE == null || VALUE.length() == 0) VALUE = "";
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/model-ocr.xml",
							"/OCR/UsingOCRFileType", VALUE);
				}

				// 是否启动WEBDAV
				if (!_Global.isInvalidModel("WebdavModel")) {
					// Only an explicit "否" writes "false"; any other selection writes "true",
					// which matches the default used by `init`.
					VALUE = "true";
					if (Select_WebdavActive.KC_GetSelectedOption().equalsIgnoreCase("否")) VALUE = "false";
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml",
							"/Webdav/IsUseWebdav", VALUE);

					VALUE = "true";
					// This select returns its stored value, so the check is against "false" rather
					// than a display label.
					if (Select_WebdavAutoCreateVersion.KC_GetSelectedOption().equalsIgnoreCase("false")) VALUE = "false";
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml",
							"/Webdav/IsAutoCreateVersion", VALUE);

					VALUE = "true";
					if (Select_WebdavOfficeModifyCheckout.KC_GetSelectedOption().equalsIgnoreCase("否")) VALUE = "false";
					KXmlTools.setFileElement(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/model-webdav.xml",
							"/Webdav/IsOfficeModifyCheckout", VALUE);
				}

				// 是否隐藏转换DOS窗口
				VALUE = "false";
				// Only "是" writes "true"; this setting is outside any model check, so it is saved
				// on every Save.
				if (Select_ConvertHiddenDosWindow.KC_GetSelectedOption().equalsIgnoreCase("是")) VALUE = "true";
				KXmlTools.setFileElement(_Global.getInstallDir()
						+ "/service/transform-service/conf/server.xml",
						"/Server/ConvertHiddenDosWindow", VALUE);

				// The message says the changes take effect only after the related services
				// restart, since they are just written to files.
				JOptionPane.showMessageDialog(null, "操作成功. 重启相关服务后生效"); 
			} else if (b.equals(Button_FileIcon)) {
				// The explorer is opened on a separate thread so the Swing event thread is not
				// blocked; the replacement string yields one literal backslash per slash, e.g.
				// "C:/app/x" becomes "C:\app\x".
				new Thread() {
					@Override
					public void run() {
						KLocalTools.openExplorer(
							(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_FILE_ICON").replaceAll("/", "\\\\"));
					}
				}.start();
			} else if (b.equals(Button_Language)) {
				new Thread() {
					@Override
					public void run() {
						KLocalTools.openExplorer(
								(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LANGUAGE").replaceAll("/", "\\\\"));
					}
				}.start();				
			}
		} catch (Exception e1) {
			// Any exception from a button action is printed, logged and reported to the user with
			// a generic failure dialog.
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, "操作失败"); 
			KLog.error(e1);
		}
	}

	/**
	 * Sets the stored password of user "admin" to the MD5 encoding of the empty string, which
	 * leaves that account with an empty password.
	 */
	private void doSetAdminPassword() {
		try {
			boolean value = _DBConn.execute("update k_auth_user set Tx_Password = ? where Pk_UserId = ?",
					new Object[] { MD5.EncoderByMd5(""), "admin" });
			// The dialogs follow the boolean that `_DBConn.execute` returns, and the success text
			// says the change takes effect after Tomcat restarts.
			if (value) {
				JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效"); 
			} else {
				JOptionPane.showMessageDialog(null, "操作失败"); 
			}
		} catch (Exception e) {
			KLog.error(e);
			// Database exceptions are logged and their text is shown to the user, so they do not
			// reach `actionPerformed`'s catch.
			JOptionPane.showMessageDialog(null, e.toString());
		}
	}
}
