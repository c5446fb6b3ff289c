/*
 * Answers questions about one release by reading single columns of k_filerelease_list, its
 * receivers and its sign log, each getter running its own query. getReleaseStatus combines several
 * of them: it checks expiry first, then whether signing is required and every receiver has signed.
 * A release id with no row makes the String column getters return null.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;

/**
 * 文件发布模型: 发布 (k_filerelease_list), 接收人 (k_filerelease_receiver), 签收记录 (k_filerelease_log, 类型 0)
 */
public class FileReleaseModel {

	private String getColumn(String releaseId, String column) throws Exception {
		// The column name is spliced into the SQL and the id is bound; every caller passes a fixed
		// column name.
		return TransactionManager.executeQueryValue("select " + column + " from k_filerelease_list where Pk_ReleaseId = ?", releaseId);
	}

	public String[] getReleaseList(String path) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_ReleaseId from k_filerelease_list where Tx_Path = ? order by Tx_Time", path));
	}

	public String[] getAllReleaseList() throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_ReleaseId from k_filerelease_list order by Tx_Time"));
	}

	public boolean isReleaseExist(String releaseId) throws Exception {
		// Selecting the key column itself makes the result non-null exactly when the row exists.
		return getColumn(releaseId, "Pk_ReleaseId") != null;
	}

	public String getReleaseFile(String releaseId) throws Exception {
		return getColumn(releaseId, "Tx_Path");
	}

	public String getReleaseFileId(String releaseId) throws Exception {
		return getColumn(releaseId, "Pk_FileId");
	}

	public String getReleaseFileVersion(String releaseId) throws Exception {
		return getColumn(releaseId, "Tx_Version");
	}

	public String getReleaser(String releaseId) throws Exception {
		return getColumn(releaseId, "Pk_UserId");
	}

	public String getReleaseContent(String releaseId) throws Exception {
		return getColumn(releaseId, "Tx_Content");
	}

	public String getReleaseTime(String releaseId) throws Exception {
		return getColumn(releaseId, "Tx_Time");
	}

	public String[] getReleaseReceivers(String releaseId) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_UserId from k_filerelease_receiver where Pk_ReleaseId = ? order by Pk_UserId", releaseId));
	}

	public int getReleaseExpiredDay(String releaseId) throws Exception {
		return KStringTools.toInt(getColumn(releaseId, "I_ExpiredDay"));
	}

	// 0 已过期 (发布时间加有效天数已过), 1 需签收且尚有接收人未签收, 2 已发布
	public int getReleaseStatus(String releaseId) throws Exception {
		int days = getReleaseExpiredDay(releaseId);
		String time = getReleaseTime(releaseId);
		// days <= 0 means the release never expires. 24L forces long arithmetic: 30 days is
		// 2,592,000,000 ms, which would overflow an int. Expiry is tested before signing, so an
		// expired release reports 0 even with unsigned receivers.
		if (days > 0 && time != null && KTimeTools.String2Long(time) + days * 24L * 3600 * 1000 < KTimeTools.getTimeLong()) return 0;
		// With no receivers, or when signing is not required, the status falls through to 2.
		if (isReleaseNeedSign(releaseId)) {
			String[] receivers = getReleaseReceivers(releaseId);
			for (int i = 0; receivers != null && i < receivers.length; i++) {
				if (!isSigned(releaseId, receivers[i])) return 1;
			}
		}
		return 2;
	}

	public int[] getReleasePermissionType(String releaseId) throws Exception {
		return KStringTools.int2binaries(KStringTools.toInt(getColumn(releaseId, "I_PermissionType")));
	}

	public boolean isReleaseNeedSign(String releaseId) throws Exception {
		return KStringTools.toInt(getColumn(releaseId, "I_NeedSign")) == 1;
	}

	public boolean isOneReceiver(String releaseId, String userId) throws Exception {
		// Any matching row makes the user a receiver.
		return TransactionManager.executeQueryValue("select Pk_Id from k_filerelease_receiver where Pk_ReleaseId = ? and Pk_UserId = ?", releaseId, userId) != null;
	}

	public boolean isSigned(String releaseId, String userId) throws Exception {
		return getSignTime(releaseId, userId) != null;
	}

	public String getSignTime(String releaseId, String userId) throws Exception {
		// min() always returns one row, NULL when the user has no sign record, so isSigned can
		// test for null; with several records the earliest time wins.
		return TransactionManager.executeQueryValue("select min(Tx_Time) from k_filerelease_log where Pk_ReleaseId = ? and Pk_UserId = ? and I_Type = 0", releaseId, userId);
	}
}
