/*
 * Runs a single-field search against the local index service and fills a table with path, name and
 * content for up to 100 hits. Each query makes three calls in turn: total document count, match
 * count for the condition, and then the result rows.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.manager.imexport.IndexOperation;
import com.calrovik.publics.IndexConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 查询索引库: 按一个字段查询索引服务 (文件内容按全文, 其他字段按包含所输入文字, 可用通配符 *), 列出匹配的文件, 内容中的关键字高亮
 */
public class DialogOfIndexQuery implements ActionListener
{
	private KCDialog dialog = null;
	/**
	 * Each option pairs an index field constant with its label; the selected constant is compared
	 * against Field_FileContent to choose the query type.
	 */
	private KCSelect select_field = new KCSelect(new String[][] { { IndexConstants.Field_FileName, "文件名称" }, { IndexConstants.Field_FileContent, "文件内容" }, { IndexConstants.Field_FilePath, "文件路径" }, { IndexConstants.Field_FileType, "文件类型" }, { IndexConstants.Field_CreateUser, "创建者" }, { IndexConstants.Field_ModifyUser, "修改者" }, { IndexConstants.Field_FileVersion, "版本号" } });
	private KCText text_value = new KCText("");
	private KCButton button_query = new KCButton("查询");
	private KCLabel tag_count = new KCLabel();
	private KCDatagrid table_result = new KCDatagrid(new String[][] { { "文件路径", "40%" }, { "文件名称", "20%" }, { "文件内容", "40%" } });

	public DialogOfIndexQuery()
	{
		dialog = new KCDialog("查询索引库", 700, 450);
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		// 查询条件
		KCDiv div4 = new KCDiv();
		div4.KC_SetLayout_Left();
		div4.KC_SetGap(5);
		div.KC_Add(div4, "25");
		div4.KC_Add(select_field, "120");
		div4.KC_Add(text_value, "-2");
		div4.KC_Add(button_query, "-1");
		button_query.KC_OnClick(this);

		div.KC_Add(tag_count, "-1");
		div.KC_Add(table_result, "-2");

		dialog.KC_Show();
	}

	public void actionPerformed(ActionEvent e)
	{
		String value = text_value.KC_GetText();
		// Blank input is rejected before any call to the service.
		if (value == null || value.trim().length() == 0)
		{
			KDialogTools.Message("请输入查询内容");
			return;
		}
		try
		{
			// 文件内容按全文查询, 其他字段按转义后的原值包含查询
			String field = select_field.KC_GetSelectedOption();
			String type = field.equals(IndexConstants.Field_FileContent) ? IndexConstants.Type_Fulltext : IndexConstants.Type_Char;
			// A condition is an array of {type, field, value} triples; here there is one, and only
			// the Char type passes the trimmed value through getWildcardQuery.
			String[][] condition = new String[][] { { type, field, type.equals(IndexConstants.Type_Char) ? IndexConstants.getWildcardQuery(value.trim()) : value.trim() } };
			int port = PageOfIndexService.getServerPort();
			Object total = IndexOperation.execute("127.0.0.1", port, "getDocumentNumber", new Object[0]);
			Object count = IndexOperation.execute("127.0.0.1", port, "getSearchCount", new Object[] { condition });
			// The requested field list fixes each row's columns as 0 path, 1 name and 2 content,
			// and the final 100 matches the limit the count label refers to.
			String[][] rows = (String[][]) IndexOperation.execute("127.0.0.1", port, "getSearch", new Object[] { condition,
					new String[] { IndexConstants.Field_FilePath, IndexConstants.Field_FileName, IndexConstants.Field_FileContent },
					IndexConstants.Field_FileContent, IndexConstants.Sort_FileName, false, 0, 100 });
			// When 100 or more rows come back, the label notes that only the first 100 are shown,
			// while count still reports every match.
			tag_count.KC_SetText("索引文档数: " + total + ", 匹配: " + count + (rows != null && rows.length >= 100 ? " (显示前100条)" : ""));
			// Old rows are cleared first, so each query replaces the previous result.
			table_result.KC_RemoveAllRows();
			for (int i = 0; rows != null && i < rows.length; i++)
			{
				// The "<html>" prefix lets a Swing renderer show markup in the returned content as
				// formatted text.
				table_result.KC_AddRow(new Object[] { rows[i][0], rows[i][1], "<html>" + rows[i][2] });
			}
		}
		catch (Exception ex)
		{
			KLog.error(ex);
			KDialogTools.Message("查询失败: " + ex.toString());
		}
	}
}
