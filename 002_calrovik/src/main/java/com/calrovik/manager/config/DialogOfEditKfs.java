/*
 * Reuses the add dialog for editing: the mount point is fixed and read-only, the location is
 * filled from the parent's grid, and the result goes to the edit callback.
 */
package com.calrovik.manager.config;

/**
 * 修改本地文件系统分区的物理存储位置 (挂载点不变), 确定后交给父页面的 Local_doEdit_After
 */
class DialogOfEditKfs extends DialogOfAddKfs
{
	public DialogOfEditKfs(PageOfFileStorageConfig parentPage, String MountPoint)
	{
		super(parentPage, "修改分区");
		Text_MountPoint.KC_SetText(MountPoint);
		Text_MountPoint.KC_SetEditable(false);
		// 物理位置取自父页面表格中该分区的当前值 (包括尚未保存的分区)
		for (int k = 0; k < parentPage.Local_datagrid.KC_GetRowCount(); k++)
		{
			// With no matching row the field stays empty; with several, the last match wins.
			if (MountPoint.equals(parentPage.Local_datagrid.KC_GetValueAt(k, 2))) Text_PhysicalLocation.KC_SetText((String) parentPage.Local_datagrid.KC_GetValueAt(k, 3));
		}
		dialog.KC_Show();
	}

	void doOk(String MountPoint, String PhysicalLocation)
	{
		m_ParentPage.Local_doEdit_After(MountPoint, PhysicalLocation);
	}
}
