/*
 * Builds a settings page for PDF export and watermarks, loading its widgets from an XML config
 * file under the install directory and writing them back when the user saves. The constructor lays
 * out one labelled row per setting inside a scroll area, registers itself as the save button's
 * listener and then calls initParam to fill every widget from the file. A confirmed click runs
 * doSave, which writes each widget's value to the same element path it was read from. All setting
 * widgets are static, so every instance of the page shares them and each new instance reloads them
 * from the file.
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

public class PageOfPdfDocument extends KCDiv implements ActionListener {

	/**
	 * Static like the other setting widgets: one shared instance holds the text that initParam
	 * reads from SupprotFileTypes and doSave writes back there.
	 */
	private static KCText TransfromPdfTypes = new KCText();
	/**
	 * The first string of each pair ("true"/"false") is what is selected from and written to the
	 * file; the second is only the visible label.
	 */
	private static KCSelect OpenExportPdf = new KCSelect(new String[][] {
			new String[] { "true", "是" }, new String[] { "false", "否" } });

	private static KCSelect ExportPdf_WaterMark = new KCSelect(new String[][] {
			new String[] { "true", "是" }, new String[] { "false", "否" } });

	private static KCSelect Preview_WaterMark = new KCSelect(new String[][] {
			new String[] { "true", "是" }, new String[] { "false", "否" } });

	private static KCSelect Print_WaterMark = new KCSelect(new String[][] {
			new String[] { "true", "是" }, new String[] { "false", "否" } });

	private static KCText WaterMarkText = new KCText();
	private static KCSelect ExportPdfOperationWaterMark = new KCSelect(
			new String[][] { new String[] { "true", "是" },
					new String[] { "false", "否" } });
	private static KCSelect PreviewOperationWaterMark = new KCSelect(
			new String[][] { new String[] { "true", "是" },
					new String[] { "false", "否" } });
	private static KCSelect PrintOperationWaterMark = new KCSelect(
			new String[][] { new String[] { "true", "是" },
					new String[] { "false", "否" } });

	private KCButton Button_Save = new KCButton("保存");

	/**
	 * Public and static, so code outside this page can reach the same select; its option values 1
	 * to 5 are what get stored under TransformServer/TimeOut.
	 */
	public static KCSelect TransfromPdfMaxWaitTime = new KCSelect(
			new String[][] { new String[] { "1", "1分钟" },
					new String[] { "2", "2分钟" }, new String[] { "3", "3分钟" },
					new String[] { "4", "4分钟" }, new String[] { "5", "5分钟" } });

	/**
	 * Rows are added to the scroll area's inner div in display order; the save row goes on this
	 * page itself, and the widgets are filled from the file only at the end.
	 */
	public PageOfPdfDocument() {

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

		d.KC_Add(new KCLabel("允许保存PDF文档的文件类型:"), "380");
		d.KC_Add(TransfromPdfTypes, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("是否开启文件导出为PDF功能:"), "380");
		d.KC_Add(OpenExportPdf, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("每次导出PDF时都添加水印:"), "380");
		d.KC_Add(ExportPdf_WaterMark, "325");

		// The preview watermark row is shown only when that model is valid, but initParam and
		// doSave still read and write Preview_WaterMark, so a hidden select writes back whatever
		// value it loaded.
		if (!_Global.isInvalidModel("PreviewModel")) {
			d = new KCDiv();
			d.KC_SetLayout_Left();
			d.KC_SetGap(5);
			div.KC_Add(d, "-1");

			d.KC_Add(new KCLabel("每次预览文件时都添加水印:"), "380");
			d.KC_Add(Preview_WaterMark, "325");
		}

		// Same rule as the preview row: hidden when the print model is invalid, yet still loaded
		// and saved.
		if (!_Global.isInvalidModel("PrintModel")) {
			d = new KCDiv();
			d.KC_SetLayout_Left();
			d.KC_SetGap(5);
			div.KC_Add(d, "-1");

			d.KC_Add(new KCLabel("每次打印文件时都添加水印:"), "380");
			d.KC_Add(Print_WaterMark, "325");
		}

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("固定水印文字内容:"), "380");
		d.KC_Add(WaterMarkText, "325");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("导出PDF时加入操作人及操作时间水印:"), "380");
		d.KC_Add(ExportPdfOperationWaterMark, "325");

		if (!_Global.isInvalidModel("PreviewModel")) {
			d = new KCDiv();
			d.KC_SetLayout_Left();
			d.KC_SetGap(5);
			div.KC_Add(d, "-1");

			d.KC_Add(new KCLabel("预览文件时加入操作人及操作时间水印:"), "380");
			d.KC_Add(PreviewOperationWaterMark, "325");
		}

		if (!_Global.isInvalidModel("PrintModel")) {
			d = new KCDiv();
			d.KC_SetLayout_Left();
			d.KC_SetGap(5);
			div.KC_Add(d, "-1");

			d.KC_Add(new KCLabel("打印文件时加入操作人及操作时间水印:"), "380");
			d.KC_Add(PrintOperationWaterMark, "325");
		}

		div.KC_Add(new KCSeparator(), "-1");

		d = new KCDiv();
		d.KC_SetLayout_Left();
		d.KC_SetGap(5);
		div.KC_Add(d, "-1");

		d.KC_Add(new KCLabel("服务器端转换为PDF最长等待时间为:"), "380");

		d.KC_Add(TransfromPdfMaxWaitTime, "325");

		// This row is added to the page rather than the scroll div, so the hint and save button
		// stay outside the scrolled area.
		d = new KCDiv();
		d.KC_SetLayout_Left();
		this.KC_Add(d, "-1");

		d.KC_Add(
				new KCLabel(
						"提示: 使用水印功能, 建议在线预览/在线打印配置为转换为PDF操作."),
				"-2");
		d.KC_Add(Button_Save, "-1");

		// The page itself handles the click, and actionPerformed asks for confirmation before
		// saving.
		Button_Save.KC_OnClick(this);

		initParam();

	}

	/**
	 * Reads each setting from the XML file by its element path and pushes it into the matching
	 * widget; an exception stops the remaining reads, is only logged, and leaves the later widgets
	 * with their previous values.
	 */
	private static void initParam() {

		try {
			String file = KStringTools.parsePath(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-pdfdocument.xml");

			TransfromPdfTypes.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/Pdf/SupprotFileTypes"));

			OpenExportPdf.KC_SetSelectedOption(KXmlTools.getFileElement(file,
					"/KASS/Pdf/OpenExportPdf"));

			WaterMarkText.KC_SetText(KXmlTools.getFileElement(file,
					"/KASS/Pdf/WaterMark/Text"));

			Preview_WaterMark.KC_SetSelectedOption(KXmlTools.getFileElement(
					file, "/KASS/Pdf/WaterMark/Preview"));

			ExportPdf_WaterMark.KC_SetSelectedOption(KXmlTools.getFileElement(
					file, "/KASS/Pdf/WaterMark/ExportPdf"));

			Print_WaterMark.KC_SetSelectedOption(KXmlTools.getFileElement(file,
					"/KASS/Pdf/WaterMark/Print"));

			ExportPdfOperationWaterMark.KC_SetSelectedOption(KXmlTools
					.getFileElement(file, "/KASS/Pdf/WaterMark/ExportPdfOperation"));

			PreviewOperationWaterMark.KC_SetSelectedOption(KXmlTools
					.getFileElement(file, "/KASS/Pdf/WaterMark/PreviewOperation"));

			PrintOperationWaterMark.KC_SetSelectedOption(KXmlTools
					.getFileElement(file, "/KASS/Pdf/WaterMark/PrintOperation"));

			// The stored timeout is passed to the select as it stands, without the 1..5 clamp the
			// print page applies.
			TransfromPdfMaxWaitTime.KC_SetSelectedOption(KXmlTools
					.getFileElement(file, "/KASS/TransformServer/TimeOut"));

		} catch (Exception e) {
			KLog.error(e);
		}

	}

	/**
	 * Mirrors initParam on the same file and element paths; each value is written by its own call,
	 * so a failure part-way skips the remaining writes after the earlier calls have already run.
	 */
	private static void doSave() {
		try {

			String file = KStringTools.parsePath(_Global.getInstallDir()
					+ "/tomcat6.0/webapps/kass/_CONFIG/model-pdfdocument.xml");

			KXmlTools.setFileElement(file, "/KASS/Pdf/SupprotFileTypes",
					TransfromPdfTypes.KC_GetText());

			KXmlTools.setFileElement(file, "/KASS/Pdf/OpenExportPdf",
					OpenExportPdf.KC_GetSelectedOption());

			KXmlTools.setFileElement(file, "/KASS/Pdf/WaterMark/Text",
					WaterMarkText.KC_GetText());

			KXmlTools.setFileElement(file, "/KASS/Pdf/WaterMark/ExportPdf",
					ExportPdf_WaterMark.KC_GetSelectedOption());

			KXmlTools.setFileElement(file, "/KASS/Pdf/WaterMark/Preview",
					Preview_WaterMark.KC_GetSelectedOption());

			KXmlTools.setFileElement(file, "/KASS/Pdf/WaterMark/Print",
					Print_WaterMark.KC_GetSelectedOption());

			KXmlTools.setFileElement(file,
					"/KASS/Pdf/WaterMark/ExportPdfOperation",
					ExportPdfOperationWaterMark.KC_GetSelectedOption());

			KXmlTools.setFileElement(file,
					"/KASS/Pdf/WaterMark/PreviewOperation",
					PreviewOperationWaterMark.KC_GetSelectedOption());

			KXmlTools.setFileElement(file,
					"/KASS/Pdf/WaterMark/PrintOperation",
					PrintOperationWaterMark.KC_GetSelectedOption());

			KXmlTools.setFileElement(file, "/KASS/TransformServer/TimeOut",
					TransfromPdfMaxWaitTime.KC_GetSelectedOption());

			// Reached only when every write returned; the message says the change takes effect
			// after the conversion service and the web server are restarted.
			JOptionPane.showMessageDialog(null, "操作成功. 重启文件转换服务及Tomcat服务后生效");
		} catch (Exception e) {
			// On failure the exception message is shown to the user and also logged.
			JOptionPane.showMessageDialog(null, e.getMessage());
			KLog.error(e);
		}
	}

	/**
	 * Handles clicks from the save button, the only component this listener is registered on;
	 * doSave runs only when the user picks yes in the confirmation dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			// A source that is not a JButton makes this cast throw, and the catch below only logs
			// it.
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
