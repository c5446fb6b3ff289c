/*
 * Opens a dialog that fills a text field from the port attribute at /Server/Service/Connector in
 * server.xml under the install directory. On save it checks the typed value and writes it back to
 * the same file. The dialog closes only after a successful write.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 修改Tomcat服务的端口号 (tomcat6.0/conf/server.xml 中 Connector 的 port), 重启Tomcat服务后生效
 */
public class DialogOfEditPort implements ActionListener
{
	private KCDialog dialog = null;
	private KCButton button_ok = new KCButton("保存");
	private KCText text_port = new KCText();

	public DialogOfEditPort()
	{
		dialog = new KCDialog("修改端口号", 350, 130);
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		KCDiv row = new KCDiv();
		row.KC_SetLayout_Left();
		row.KC_Add(new KCLabel("Tomcat服务端口号:"), "120");
		row.KC_Add(text_port, "-2");
		div.KC_Add(row, "-1");

		KCDiv bar = new KCDiv();
		bar.KC_SetLayout_Right();
		button_ok.KC_OnClick(this);
		bar.KC_Add(button_ok, "-1");
		div.KC_Add(bar, "-1");

		try
		{
			// A failed read is swallowed, so the field stays empty and the dialog still opens.
			text_port.KC_SetText(_CommonUtils.getElementAttribute(getServerXml(), "/Server/Service/Connector", "port"));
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
			// isInt is checked first so that toInt never falls back to its default of 0; the range
			// check then rejects values such as "0" and "70000".
			if (!KStringTools.isInt(port) || KStringTools.toInt(port) <= 0 || KStringTools.toInt(port) > 65535)
			{
				JOptionPane.showMessageDialog(null, "请输入有效的端口号(1-65535)");
				return;
			}
			// A false result keeps the dialog open so the user can retry.
			if (_CommonUtils.setElementAttribute(getServerXml(), "/Server/Service/Connector", "port", port))
			{
				JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
				dialog.KC_Dispose();
			}
			else
			{
				JOptionPane.showMessageDialog(null, "操作失败");
			}
		}
		catch (Exception e1)
		{
			KDialogTools.Error(e1);
		}
	}

	private static String getServerXml()
	{
		// The initial read and the save both use this path.
		return _Global.getInstallDir() + "/tomcat6.0/conf/server.xml";
	}
}
