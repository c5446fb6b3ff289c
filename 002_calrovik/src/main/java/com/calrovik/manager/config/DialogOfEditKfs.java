package com.calrovik.manager.config;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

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
		try
		{
			// 已保存的分区从 model-kfs.xml 读出物理位置
			String FileKFSXml = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
			String[] ls = KXmlTools.getFileElementChildren(FileKFSXml, "/KFS/PartionTable");
			for (int k = 0; ls != null && k < ls.length; k++)
			{
				if (MountPoint.equals(KXmlTools.getFileElement(FileKFSXml, ls[k] + "/MountPoint")))
				{
					Text_PhysicalLocation.KC_SetText(KXmlTools.getFileElement(FileKFSXml, ls[k] + "/PhysicalLocation"));
				}
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
		dialog.KC_Show();
	}

	void doOk(String MountPoint, String PhysicalLocation)
	{
		m_ParentPage.Local_doEdit_After(MountPoint, PhysicalLocation);
	}
}
