/*
 * Builds a settings page that lists which file types are printed through each viewer route, plus
 * the server-side conversion timeout, backed by an XML config file under the install directory.
 * The constructor lays out one labelled text field per route and a timeout select, places the save
 * button outside the scroll area, registers itself as the listener and calls initParam. initParam
 * fills the widgets from the file, clamping the timeout into range; a confirmed save click runs
 * doSave, which writes each widget back to the element it came from. The widgets are static and
 * shared by every instance of the page.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCScroll;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageOfPrint extends KCDiv implements ActionListener {

	/**
	 * Each text field holds the file types for one print route; the field's text is stored
	 * verbatim in the element of the same route.
	 */
	private static KCText Print_TransfromPdf = new KCText();
	private static KCText Print_KassOfficeControl = new KCText();
	private static KCText Print_FreeDWGViewer = new KCText();
	private static KCText Print_BravaReader = new KCText();
	private static KCText Print_eDrawingsViewer = new KCText();
	private static KCText Print_AutoVue = new KCText();

	private KCButton Button_Save = new KCButton("保存");

	/**
	 * Public and static; its option values 1 to 5 are both what initParam selects and what doSave
	 * writes to TransformServer/TimeOut.
	 */
	public static KCSelect Seletc_time = new KCSelect(new String[][] {
			new String[] { "1", "1分钟" }, new String[] { "2", "2分钟" },
			new String[] { "3", "3分钟" }, new String[] { "4", "4分钟" },
			new String[] { "5", "5分钟" } });

	public PageOfPrint() {

		this.KC_SetLayout_Top();
		this.KC_SetGap(10);
		this.KC_SetMargin(10, 10, 10, 10);

		KCScroll scroll = new KCScroll();
		this.KC_Add(scroll, "-2");

		KCDiv div = scroll.KC_GetScrollDiv();
		div.KC_SetLayout_Top();
		div.KC_SetGap(5);
		div.KC_SetMargin(5, 5, 5, 5);

		KCDiv d;

		d = new KCDiv();

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("通过KASS桌面助手打印OFFICE的文件类型:"), "380");
		d.KC_Add(Print_KassOfficeControl, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("通过浏览器内嵌 Brava! Reader  打印的类型:"), "380");
		d.KC_Add(Print_BravaReader, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("通过浏览器内嵌 Free DWG Viewer 打印的类型:"), "380");
		d.KC_Add(Print_FreeDWGViewer, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("通过浏览器内嵌 Solidworks eDrawings 打印的类型:"), "380");
		d.KC_Add(Print_eDrawingsViewer, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("通过浏览器内嵌 AutoVue 打印的类型:"), "380");
		d.KC_Add(Print_AutoVue, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("通过转换服务将文件转换为PDF后使用AdobeRader打印的类型:"), "380");
		d.KC_Add(Print_TransfromPdf, "325");

		div.KC_Add(new KCSeparator(),"-1");
		
		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("服务器端转换文件最长等待时间为:"), "380");
		d.KC_Add(Seletc_time, "325");

		// Right-aligned button row added to the page itself, not the scroll div, so it stays
		// visible while the settings scroll.
		d = new KCDiv();
		d.KC_SetLayout_Right();
		this.KC_Add(d, "-1");
		
		d.KC_Add(Button_Save, "-1");

		Button_Save.KC_OnClick(this);

		initParam();

	}

	/**
	 * Reads every element from the print config file into its widget; any exception is logged and
	 * leaves the widgets it had not reached yet unchanged.
	 */
	private static void initParam() {

		try {
			String file = KStringTools.parsePath(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-print.xml");

			Print_TransfromPdf.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/TransformServer/TransfromPdf"));

			Print_KassOfficeControl.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/ClientViewer/KassOfficeControl"));
			Print_FreeDWGViewer.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/ClientViewer/FreeDWGViewer"));
			Print_BravaReader.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/ClientViewer/BravaReader"));
			Print_eDrawingsViewer.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/ClientViewer/eDrawingsViewer"));
			Print_AutoVue.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/ClientViewer/AutoVue"));

			// clamp the stored timeout to the 1..5 minute range offered by the select
			int i = KStringTools.toInt(KXmlTools.getFileElement(file,
					"/KASS/TransformServer/TimeOut"));
			// Examples: a stored 7 selects 5, a stored -2 or 0 selects 1, and a stored 3 stays 3,
			// so the select always gets one of its own option values.
			if (i <= 0)
				i = 1;
			if (i >= 5)
				i = 5;

			Seletc_time.KC_SetSelectedOption(String.valueOf(i));

		} catch (Exception e) {
			KLog.error(e);
		}

	}

	/**
	 * Writes the widgets back to the element paths initParam reads, one call each; an exception
	 * stops the remaining writes and is shown to the user and logged.
	 */
	private static void doSave() {
		try {

			String file = KStringTools.parsePath(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-print.xml");

			KXmlTools.setFileElement(file,
					"/KASS/TransformServer/TransfromPdf",
					Print_TransfromPdf.KC_GetText());

			KXmlTools.setFileElement(file,
					"/KASS/ClientViewer/KassOfficeControl",
					Print_KassOfficeControl.KC_GetText());
			KXmlTools.setFileElement(file, "/KASS/ClientViewer/FreeDWGViewer",
					Print_FreeDWGViewer.KC_GetText());
			KXmlTools.setFileElement(file, "/KASS/ClientViewer/BravaReader",
					Print_BravaReader.KC_GetText());
			KXmlTools.setFileElement(file, "/KASS/ClientViewer/eDrawingsViewer",
					Print_eDrawingsViewer.KC_GetText());
			KXmlTools.setFileElement(file, "/KASS/ClientViewer/AutoVue",
					Print_AutoVue.KC_GetText());

			// Because the value comes from the select, the file only ever gets 1 through 5 from
			// this page.
			KXmlTools.setFileElement(file, "/KASS/TransformServer/TimeOut",
					Seletc_time.KC_GetSelectedOption());
			
			JOptionPane.showMessageDialog(null, "操作成功. 重启文件转换服务及Tomcat服务后生效");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
			KLog.error(e);
		}
	}

	/**
	 * Saves only after the user confirms; any exception, including a click source that is not a
	 * JButton, is only logged.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			JButton b = (JButton) e.getSource();
			if (b.equals(Button_Save)) {
				if (JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					doSave();
			}

		} catch (Exception e1) {
			KLog.error(e1);
		}

	}

}
