/*
 * Lists the files of one log folder with the newest first and shows the end of the selected file.
 * The constructor normalizes the folder path once, builds the select, the read-only text area and
 * two buttons, shows the frame and then calls init. init empties and refills both controls; a new
 * selection or Refresh leads back to showLog, which reads from FoldPath.
 */
package com.calrovik.manager.others;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._CommonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;

/**
 * 页面 - 查看日志: 列出日志文件夹中的文件, 显示所选文件的最后部分
 */
public class PageOfLogs implements ActionListener, ItemListener
{
	private KCButton Btn_Refresh = new KCButton("刷新");
	private KCButton Btn_Close = new KCButton("关闭");
	private KCSelect select_file = new KCSelect();
	private KCTextarea textarea_log = new KCTextarea();

	private KCFrame frame = null;
	private String FoldPath = null;

	public PageOfLogs(String title, String dir)
	{
		// Set once here; both the listing and the file reads are built from it.
		FoldPath = KStringTools.parsePath(dir);

		frame = new KCFrame(title + " - 日志", 750, 500);
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		KCDiv row = new KCDiv();
		row.KC_SetLayout_Left();
		row.KC_SetGap(5);
		div.KC_Add(row, "-1");
		row.KC_Add(new KCLabel("日志文件:"), "70");
		select_file.KC_OnChange(this);
		row.KC_Add(select_file, "-2");

		textarea_log.KC_SetEditable(false);
		div.KC_Add(textarea_log, "-2");

		KCDiv bar = new KCDiv();
		bar.KC_SetLayout_Right();
		bar.KC_SetGap(5);
		div.KC_Add(bar, "-1");
		Btn_Refresh.KC_OnClick(this);
		bar.KC_Add(Btn_Refresh, "-1");
		Btn_Close.KC_OnClick(this);
		bar.KC_Add(Btn_Close, "-1");

		frame.KC_Show();

		// Loads the list and the tail of the first file into the frame that is now showing.
		init();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other source, which here is only Refresh, rebuilds the list.
		if (e.getSource() == Btn_Close)
		{
			frame.KC_Dispose();
			return;
		}
		init();
	}

	public void itemStateChanged(ItemEvent e)
	{
		// A change also fires DESELECTED for the old item; filtering it out reads the file only
		// once per change.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			showLog();
		}
	}

	// 列出日志文件, 最近修改的排在最前
	private void init()
	{
		try
		{
			select_file.KC_RemoveAllOptions();
			textarea_log.KC_SetText("");
			// A missing folder leaves the select empty and puts the message in the text area.
			if (!KFileTools.isDir(FoldPath))
			{
				textarea_log.KC_SetText("找不到日志文件夹: " + FoldPath);
				return;
			}
			String[] names = KFileTools.getDirList(FoldPath, false, true);
			if (names == null || names.length == 0)
			{
				textarea_log.KC_SetText("没有日志文件: " + FoldPath);
				return;
			}
			// The comparator takes b before a, so later times sort first: with times 200 and 100,
			// compare gives -1 and the 200 file leads; a file whose time can't be read reports 0
			// and goes last.
			Arrays.sort(names, (a, b) -> Long.compare(new File(FoldPath, b).lastModified(), new File(FoldPath, a).lastModified()));
			for (int i = 0; i < names.length; i++)
			{
				select_file.KC_NewOption(names[i], names[i]);
			}
			// Shows whatever option the refilled select now holds as selected, without waiting for
			// a change event.
			showLog();
		}
		catch (Exception e)
		{
			// Errors are only logged; the controls keep what was set before the failure.
			KLog.error(e);
		}
	}

	// 显示所选日志文件的最后100K
	private void showLog()
	{
		String name = select_file.KC_GetSelectedOption();
		// An empty list has no selection, so nothing is read.
		if (name == null || name.length() == 0)
		{
			return;
		}
		textarea_log.KC_SetText(_CommonUtils.readFileOnEnd(FoldPath + "/" + name, 100 * 1024));
		// Scrolls to the bottom so the newest lines of the tail are in view.
		textarea_log.KC_ScrollBottom();
	}
}
