/*
 * Asks for a mount point and its physical folder, checks them, normalizes both with parsePath and
 * hands them on through doOk. The two-argument constructor builds the layout without showing it,
 * so a subclass can fill the fields first; the public constructor shows the dialog at once. Both
 * buttons call actionPerformed, and Cancel only disposes the dialog. doOk is the step a subclass
 * replaces to send the result somewhere else.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KStringTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 添加本地文件系统分区: 挂载点及其物理存储位置, 确定后交给父页面的 Local_doAdd_After
 */
class DialogOfAddKfs implements ActionListener
{
	/**
	 * Package-private so that the editing subclass can fill these fields and call the parent page.
	 */
	PageOfFileStorageConfig m_ParentPage = null;
	KCDialog dialog = null;
	KCText Text_MountPoint = new KCText();
	KCText Text_PhysicalLocation = new KCText();
	private KCButton button_ok = new KCButton("确定");
	private KCButton button_cancel = new KCButton("取消");

	public DialogOfAddKfs(PageOfFileStorageConfig parentPage)
	{
		this(parentPage, "添加分区");
		dialog.KC_Show();
	}

	/**
	 * Does not show the dialog; the caller must call KC_Show once the fields are ready.
	 */
	DialogOfAddKfs(PageOfFileStorageConfig parentPage, String title)
	{
		m_ParentPage = parentPage;
		dialog = new KCDialog(title, 450, 170);
		KCDiv div = dialog.KC_GetRootDiv();
		div.KC_SetMargin(10, 10, 10, 10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();

		KCDiv row = new KCDiv();
		row.KC_SetLayout_Left();
		row.KC_Add(new KCLabel("文件夹逻辑位置(挂载点):"), "160");
		row.KC_Add(Text_MountPoint, "-2");
		div.KC_Add(row, "-1");

		row = new KCDiv();
		row.KC_SetLayout_Left();
		row.KC_Add(new KCLabel("文件夹物理存储位置:"), "160");
		row.KC_Add(Text_PhysicalLocation, "-2");
		div.KC_Add(row, "-1");

		KCDiv bar = new KCDiv();
		bar.KC_SetLayout_Right();
		bar.KC_SetGap(5);
		button_ok.KC_OnClick(this);
		bar.KC_Add(button_ok, "-1");
		button_cancel.KC_OnClick(this);
		bar.KC_Add(button_cancel, "-1");
		div.KC_Add(bar, "-1");
	}

	public void actionPerformed(ActionEvent e)
	{
		// Any other source, which here is only Cancel, goes straight to dispose.
		if (e.getSource() == button_ok)
		{
			String MountPoint = Text_MountPoint.KC_GetText().trim();
			String PhysicalLocation = Text_PhysicalLocation.KC_GetText().trim();
			// 挂载点必须以 / 开头 (如 /publicfile/研发部), 物理位置不能为空
			if (!MountPoint.startsWith("/") || PhysicalLocation.length() == 0)
			{
				JOptionPane.showMessageDialog(null, "请输入以 / 开头的挂载点和物理存储位置");
				// Returning keeps the dialog open so the entry can be corrected.
				return;
			}
			// The check above runs on the trimmed text; parsePath is applied only to the values
			// that are handed on.
			doOk(KStringTools.parsePath(MountPoint), KStringTools.parsePath(PhysicalLocation));
		}
		// Reached after a valid OK and after Cancel.
		dialog.KC_Dispose();
	}

	void doOk(String MountPoint, String PhysicalLocation)
	{
		m_ParentPage.Local_doAdd_After(MountPoint, PhysicalLocation);
	}
}
