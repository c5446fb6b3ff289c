package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * 测试提取文字: 把选择的文件交给提取文字服务, 显示返回的文字
 */
public class DialogOfExtractorTest implements ActionListener
{
	private KCFrame frame = null;
	private KCText Tx_inPath = new KCText("");
	private KCButton Button_Select_inFile = new KCButton("选择");
	private KCButton Button_Extract = new KCButton("提取文字");
	private KCTextarea textarea_content = new KCTextarea();

	public DialogOfExtractorTest()
	{
		frame = new KCFrame("测试提取文字", 500, 400);
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		// 提取文件
		KCDiv div4 = new KCDiv();
		div4.KC_SetLayout_Left();
		div4.KC_SetGap(5);
		div.KC_Add(div4, "25");
		div4.KC_Add(new KCLabel("提取文件:"), "15%");
		div4.KC_Add(Tx_inPath, "-2");
		div4.KC_Add(Button_Select_inFile, "-1");
		Button_Select_inFile.KC_OnClick(this);
		// The path can change only through the select button, so it is either empty or a path the
		// user chose.
		Tx_inPath.KC_SetEditable(false);

		// 提取的文字
		textarea_content.KC_SetEditable(false);
		div.KC_Add(textarea_content, "-2");

		// 按纽面板
		KCDiv div29 = new KCDiv();
		div29.KC_SetLayout_Right();
		div.KC_Add(div29, "25");
		div29.KC_Add(Button_Extract, "-1");
		Button_Extract.KC_OnClick(this);

		frame.KC_Show();
	}

	public void actionPerformed(ActionEvent e)
	{
		JButton b = (JButton) e.getSource();
		if (b == Button_Select_inFile)
		{
			String filePath = KDialogTools.SelectLocalFile(null);
			// A cancelled selection returns null or empty and leaves the previous path in place.
			if (filePath == null || filePath.length() == 0)
			{
				return;
			}
			Tx_inPath.KC_SetText(filePath);
		}
		else if (b == Button_Extract)
		{
			String into = Tx_inPath.KC_GetText();
			if (into == null || into.length() <= 0)
			{
				KDialogTools.Message("请选择需要提取文字的文件");
				return;
			}
			if (!KFileTools.isFile(into))
			{
				KDialogTools.Message("文件不存在");
				return;
			}
			// Probing the port first gives a plain message instead of an exception when the
			// service is not running.
			if (!KMinaClient.canConnect("127.0.0.1", PageOfExtractorService.getServerPort()))
			{
				KDialogTools.Message("服务未启动");
				return;
			}
			// The call allows 5 * 60 * 1000 = 300000 ms, five minutes, for the reply.
			try
			{
				// The service answers "" for a type it has no extractor for.
				String content = (String) KMinaClient.execute("127.0.0.1", PageOfExtractorService.getServerPort(), into, 5 * 60 * 1000L);
				// A null reply is shown as an empty text area and reported the same way as an
				// empty string.
				textarea_content.KC_SetText(content == null ? "" : content);
				if (content == null || content.length() == 0)
				{
					KDialogTools.Message("没有提取到文字");
				}
			}
			catch (Exception e1)
			{
				KLog.error(e1);
				KDialogTools.Message("提取文字出错");
			}
		}
	}
}
