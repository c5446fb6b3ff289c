/*
 * Opens a dialog that, on a confirmed click, pages through the local index service's documents by
 * file path. It checks whether each stored path maps to a file that still exists, logs the missing
 * ones, and then removes their entries in one deleteDocuments request. The work runs on its own
 * thread, and the start button stays disabled until it ends.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.imexport.IndexOperation;
import com.calrovik.manager.imexport.KFSUtils;
import com.calrovik.manager.imexport.PathManager;
import com.calrovik.publics.IndexConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 清理索引: 删除文件存储中已不存在的文件的索引记录
 */
public class DialogOfIndexClear implements ActionListener
{
	private KCDialog dialog = null;
	private KCButton button_clear = new KCButton("开始清理");
	private KCTextarea textarea_infos = new KCTextarea();

	public DialogOfIndexClear()
	{
		dialog = new KCDialog("清理索引", 600, 400);
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		div.KC_Add(new KCLabel("删除文件存储中已不存在的文件的索引记录."), "-1");
		div.KC_Add(textarea_infos, "-2");
		textarea_infos.KC_SetEditable(false);

		// 按纽面板
		KCDiv div16 = new KCDiv();
		div16.KC_SetLayout_Right();
		button_clear.KC_OnClick(this);
		div16.KC_Add(button_clear, "-1");
		div.KC_Add(div16, "-1");

		dialog.KC_Show();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (!KDialogTools.Confirm("确定清理索引吗?")) return;
		// clearIndex catches its own exceptions, so the button is re-enabled after a failure too.
		button_clear.KC_SetEnabled(false);
		new Thread()
		{
			public void run()
			{
				clearIndex();
				button_clear.KC_SetEnabled(true);
			}
		}.start();
	}

	private void clearIndex()
	{
		try
		{
			// Runs before PathManager.getContent maps stored paths to local files.
			KFSUtils.initKFSParameter();
			int port = PageOfIndexService.getServerPort();
			int total = (Integer) IndexOperation.execute("127.0.0.1", port, "getDocumentNumber", new Object[0]);
			textarea_infos.KC_SetText("索引文档数: " + total + "\n");
			// 每次读取1000条记录的文件路径, 文件不存在的收集起来一起删除
			String[] removes = null;
			// For a total of 2500, the requests cover 0-1000, 1000-2000 and 2000-3000, so the last
			// one asks past the end.
			for (int i = 0; i < total; i += 1000)
			{
				String[][] rows = (String[][]) IndexOperation.execute("127.0.0.1", port, "getDocumentFieldValues", new Object[] { IndexConstants.Field_FilePath, i, i + 1000 });
				for (int j = 0; rows != null && j < rows.length; j++)
				{
					// Column 1 is the stored path that is both checked here and passed to
					// deleteDocuments; an empty mapped path is skipped rather than counted as
					// missing.
					String file = PathManager.getContent(rows[j][1]);
					if (file.length() > 0 && !KFileTools.isExist(file))
					{
						removes = KStringTools.stringsAppend(removes, rows[j][1]);
						textarea_infos.KC_Append("文件不存在: " + rows[j][1] + "\n");
					}
				}
			}
			// No delete request is sent when nothing was collected.
			if (removes != null) IndexOperation.execute("127.0.0.1", port, "deleteDocuments", new Object[] { IndexConstants.Field_FilePath, removes });
			textarea_infos.KC_Append("清理完毕, 删除索引记录: " + (removes == null ? 0 : removes.length));
			textarea_infos.KC_ScrollBottom();
		}
		catch (Exception ex)
		{
			KLog.error(ex);
			textarea_infos.KC_Append("清理失败: " + ex.toString());
		}
	}
}
