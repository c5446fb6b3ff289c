/*
 * This dialog edits the watcher service's weekly auto-restart settings in its server.xml: whether
 * restart is on, the weekday and the hour. The constructor builds three dropdowns, preloads them
 * from the Restart elements and shows the dialog. The save button writes the three selected option
 * values back to the same elements and closes the dialog.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DialogOfWatchAutoRestart implements ActionListener
{
	private KCDialog dialog = null;
	private KCButton button_ok = new KCButton("保存");
	private KCSelect select_allow = new KCSelect(new String[][] { { "true", "是" }, { "false", "否" } });
	/**
	 * Values 1 to 7 are Monday to Sunday, as labelled, and 8 means every day.
	 */
	private KCSelect select_week = new KCSelect(new String[][] { { "1", "星期一" }, { "2", "星期二" }, { "3", "星期三" }, { "4", "星期四" }, { "5", "星期五" }, { "6", "星期六" }, { "7", "星期日" }, { "8", "每天" } });
	/**
	 * Each value is an hour from 0 to 23, shown as HH:00.
	 */
	private KCSelect select_time = new KCSelect(new String[][] { { "0", "00:00" }, { "1", "01:00" }, { "2", "02:00" }, { "3", "03:00" }, { "4", "04:00" }, { "5", "05:00" }, { "6", "06:00" }, { "7", "07:00" }, { "8", "08:00" }, { "9", "09:00" }, { "10", "10:00" }, { "11", "11:00" }, { "12", "12:00" }, { "13", "13:00" }, { "14", "14:00" }, { "15", "15:00" }, { "16", "16:00" }, { "17", "17:00" }, { "18", "18:00" }, { "19", "19:00" }, { "20", "20:00" }, { "21", "21:00" }, { "22", "22:00" }, { "23", "23:00" } });

	public DialogOfWatchAutoRestart()
	{
		dialog = new KCDialog("配置自动重启策略", 450, 220);
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		// 是否启用自动重启功能
		KCDiv div4 = new KCDiv();
		div4.KC_Add(new KCLabel("是否启用每周自动重启服务功能:"), "200");
		div4.KC_Add(select_allow, "-2");
		div.KC_Add(div4, "-1");

		// 执行自动重启的日期
		KCDiv div8 = new KCDiv();
		div8.KC_Add(new KCLabel("选择执行自动重启的日期:"), "200");
		div8.KC_Add(select_week, "-2");
		div.KC_Add(div8, "-1");

		// 执行自动重启的时间点
		KCDiv div12 = new KCDiv();
		div12.KC_Add(new KCLabel("选择执行自动重启的时间点:"), "200");
		div12.KC_Add(select_time, "-2");
		div.KC_Add(div12, "-1");

		// 按纽面板
		KCDiv div16 = new KCDiv();
		div16.KC_SetLayout_Right();
		button_ok.KC_OnClick(this);
		div16.KC_Add(button_ok, "-1");
		div.KC_Add(div16, "-1");

		// 初始化默认值
		try
		{
			// This path and these element names must match those in actionPerformed. Any read
			// error is swallowed, so the dropdowns keep their initial selection and the dialog
			// still opens.
			String configFile = _Global.getInstallDir() + "/service/watcher-service/conf/server.xml";
			String restar = KXmlTools.getFileElement(configFile, "/Server/Restart/AutoRestar");
			if (restar != null && restar.length() > 0)
			{
				// Only "true", in any case, selects yes. For example, "TRUE" selects "true", while
				// "yes" selects "false".
				select_allow.KC_SetSelectedOption(String.valueOf(restar.equalsIgnoreCase("true")));
			}
			else
			{
				select_allow.KC_SetSelectedOption("false");
			}

			// The stored week and hour strings are passed as they are, so they must equal option
			// values such as "3" or "14".
			String atWeek = KXmlTools.getFileElement(configFile, "/Server/Restart/AtWeek");
			if (atWeek != null && atWeek.length() > 0)
			{
				select_week.KC_SetSelectedOption(atWeek);
			}
			else
			{
				select_week.KC_SetSelectedOption("0");
			}

			String atTime = KXmlTools.getFileElement(configFile, "/Server/Restart/AtTime");
			if (atTime != null && atTime.length() > 0)
			{
				select_time.KC_SetSelectedOption(atTime);
			}
			else
			{
				select_time.KC_SetSelectedOption("0");
			}
		}
		catch (Exception e)
		{
		}

		// 显示窗口
		dialog.KC_Show();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			String allow = select_allow.KC_GetSelectedOption();

			// 保存到配置文件中
			String configFile = _Global.getInstallDir() + "/service/watcher-service/conf/server.xml";
			// Option values are written, for example "true", "8" and "23". As the success message
			// says, they take effect only after the watcher service restarts.
			KXmlTools.setFileElement(configFile, "/Server/Restart/AutoRestar", allow);
			KXmlTools.setFileElement(configFile, "/Server/Restart/AtWeek", select_week.KC_GetSelectedOption());
			KXmlTools.setFileElement(configFile, "/Server/Restart/AtTime", select_time.KC_GetSelectedOption());

			// 提示成功
			JOptionPane.showMessageDialog(null, "操作成功. 重启监控服务后生效");
			// The dialog closes only after all three writes succeed; on any error it stays open
			// and shows the error.
			dialog.KC_Dispose();
		}
		catch (Exception e1)
		{
			KDialogTools.Error(e1);
		}
	}
}
