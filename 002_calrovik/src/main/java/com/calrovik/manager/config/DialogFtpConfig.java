/*
 * Shows the current FTP settings from an XML file in a yes/no select and a port field, and writes
 * both back when Save is clicked. The constructor lays out the two rows and the button bar, reads
 * both values, then shows the dialog. actionPerformed checks the port and only then writes the two
 * elements. getConfigFile rebuilds the file path under the install folder on every call.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * FTP服务相关配置 (_CONFIG/model-ftp.xml), 重启Tomcat服务后生效
 */
class DialogFtpConfig implements ActionListener
{
	private KCDialog dialog = null;
	private KCButton button_ok = new KCButton("保存");
	private KCSelect select_use = new KCSelect(new String[][] { { "true", "是" }, { "false", "否" } });
	private KCText text_port = new KCText();

	public DialogFtpConfig()
	{
		dialog = new KCDialog("FTP服务相关配置", 400, 160);
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		KCDiv row = new KCDiv();
		row.KC_SetLayout_Left();
		row.KC_Add(new KCLabel("是否启用FTP服务:"), "150");
		row.KC_Add(select_use, "-2");
		div.KC_Add(row, "-1");

		row = new KCDiv();
		row.KC_SetLayout_Left();
		row.KC_Add(new KCLabel("FTP服务端口号:"), "150");
		row.KC_Add(text_port, "-2");
		div.KC_Add(row, "-1");

		KCDiv bar = new KCDiv();
		bar.KC_SetLayout_Right();
		button_ok.KC_OnClick(this);
		bar.KC_Add(button_ok, "-1");
		div.KC_Add(bar, "-1");

		// If either read throws, any read after it is skipped and the dialog still opens with
		// whatever the controls already held.
		try
		{
			// The stored text is compared to "true" ignoring case, so "TRUE" selects "true" and
			// any other text selects "false"; the boolean is turned back into the option key.
			select_use.KC_SetSelectedOption(String.valueOf("true".equalsIgnoreCase(KXmlTools.getFileElement(getConfigFile(), "/FTP/IsUseFtp"))));
			text_port.KC_SetText(KXmlTools.getFileElement(getConfigFile(), "/FTP/Port"));
		}
		catch (Exception e)
		{
		}

		dialog.KC_Show();
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			String port = text_port.KC_GetText().trim();
			// An empty or non-numeric entry stops here before anything is written, and the dialog
			// stays open.
			if (!KStringTools.isInt(port))
			{
				JOptionPane.showMessageDialog(null, "请输入有效的端口号");
				return;
			}
			// The option key ("true" or "false") is stored, not the label shown to the user.
			KXmlTools.setFileElement(getConfigFile(), "/FTP/IsUseFtp", select_use.KC_GetSelectedOption());
			KXmlTools.setFileElement(getConfigFile(), "/FTP/Port", port);
			JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
			// The dialog closes only after both writes succeed; an exception goes to the error
			// dialog and leaves this one open.
			dialog.KC_Dispose();
		}
		catch (Exception e1)
		{
			KDialogTools.Error(e1);
		}
	}

	private static String getConfigFile()
	{
		return _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-ftp.xml";
	}
}
