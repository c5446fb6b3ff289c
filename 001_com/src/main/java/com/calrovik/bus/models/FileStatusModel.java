/*
 * Reads the status row of a path from k_filestatus_list and returns one of its three columns, with
 * "" for no row or a NULL value.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;

/**
 * 文件的标记状态: k_filestatus_list 中的状态名称、标记者和标记时间, 没有时为 "".
 */
public class FileStatusModel {

	private String getStatusField(String path, int col) throws Exception {
		// Each getter runs this same query and keeps only column col of the first row, so reading
		// all three costs three queries.
		String[][] rs = TransactionManager.executeQuery("select Tx_StatusName, Pk_UserId, Tx_Time from k_filestatus_list where Tx_Path= ?", path);
		return rs == null || rs[0][col] == null ? "" : rs[0][col];
	}

	public String getFileStatus(String path) throws Exception {
		return getStatusField(path, 0);
	}

	public String getStatusUser(String path) throws Exception {
		return getStatusField(path, 1);
	}

	public String getStatusTime(String path) throws Exception {
		return getStatusField(path, 2);
	}
}
