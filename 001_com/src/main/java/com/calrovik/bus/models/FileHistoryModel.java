package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;

/**
 * 文件历史模型: 文件的历次发布 (FileReleaseModel 的数据) 及其操作记录
 */
public class FileHistoryModel {

	// 一行: 原文档, 文件编号, 版本, 发布者, 接收范围 (接收人以 , 分隔), 发布时间, 描述, 发布类型, 权限, 有效天数; 发布不存在时为 null
	public String[][] getRelease(String releaseId) throws Exception {
		return TransactionManager.executeQuery("select l.Tx_Path, l.Pk_FileId, l.Tx_Version, l.Pk_UserId,"
				+ " ifnull((select group_concat(r.Pk_UserId order by r.Pk_UserId) from k_filerelease_receiver r where r.Pk_ReleaseId = l.Pk_ReleaseId), ''),"
				+ " l.Tx_Time, l.Tx_Content, l.I_ReleaseType, l.I_PermissionType, l.I_ExpiredDay from k_filerelease_list l where l.Pk_ReleaseId = ?", releaseId);
	}

	// 每行: 操作人, 时间, 类型 (0 签收, 1 删除发布)
	public String[][] getReleaseLogs(String releaseId) throws Exception {
		return TransactionManager.executeQuery("select Pk_UserId, Tx_Time, I_Type from k_filerelease_log where Pk_ReleaseId = ? order by Tx_Time", releaseId);
	}
}
