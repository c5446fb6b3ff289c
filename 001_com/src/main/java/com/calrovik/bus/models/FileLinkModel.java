/*
 * Reads rows of k_filelink_list keyed by the source path exactly as given.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

/**
 * 文件关联: k_filelink_list 中与某文件关联的文件, 以及关联是否已确认.
 */
public class FileLinkModel {

	public String[] getLinkFiles(String path) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_LinkPath from k_filelink_list where Tx_Path= ?", path));
	}

	public Boolean isConfirmStatus(String path, String linkPath) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select I_Confirm from k_filelink_list where Tx_Path= ? and Tx_LinkPath= ?", path, linkPath);
		// True only when the row exists and I_Confirm reads exactly "1"; a missing link counts as
		// unconfirmed.
		return rs != null && "1".equals(rs[0][0]);
	}
}
