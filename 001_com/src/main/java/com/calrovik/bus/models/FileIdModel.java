/*
 * Looks up the file id stored for an exact path and version in k_fileid_list.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;

/**
 * 文件编号: k_fileid_list 中某路径某版本的编号 (manager 的 PageOfFileInfo 生成编号).
 */
public class FileIdModel {

	public String getFileId(String path, String version) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Pk_FileId from k_fileid_list where Tx_Path= ? and Tx_Version= ?", path, version);
		// Both no row and a NULL id become an empty string; the path is compared as given, not
		// normalized with parsePath.
		return rs == null || rs[0][0] == null ? "" : rs[0][0];
	}
}
