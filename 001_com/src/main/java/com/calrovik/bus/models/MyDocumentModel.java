package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

/**
 * 我的文档模型: 文件操作日志 (k_filelog_list) 与共享规则 (k_share_list, 归路径所在的我的文档的用户)
 */
public class MyDocumentModel {

	// 用户的日志, 时间在 [start, end) 内 ("" 为不限), type 为操作类型 (0 为全部)
	private static final String LogWhere = " from k_filelog_list where Pk_UserId = ? and (? = '' or Tx_Time >= ?) and (? = '' or Tx_Time < ?) and (? = 0 or I_Type = ?)";

	public int getFileLogCount(String userId, String start, String end, int type) throws Exception {
		return KStringTools.toInt(TransactionManager.executeQuery("select count(*)" + LogWhere, userId, start, start, end, end, type, type)[0][0]);
	}

	// 每行: 用户, 路径, 操作类型, 时间, 描述; 新的在前
	public String[][] getFileLog(String userId, String start, String end, int type, int offset, int limit) throws Exception {
		return TransactionManager.executeQuery("select Pk_UserId, Tx_Path, I_Type, Tx_Time, Tx_Desc" + LogWhere + " order by Tx_Time desc limit ?, ?",
				userId, start, start, end, end, type, type, offset, limit);
	}

	// 当前用户的我的文档中该路径的共享规则
	public String[] getShareRules(String path) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_RuleId from k_share_list where Pk_UserId = ? and Tx_Path = ? order by I_Order", KBus.getThreadUserId(), path));
	}

	// 规则号, 路径, 用户范围, 功能, 截止日期, 是否开放 (1/0), 描述; 规则不存在时为 null
	public String[] getShareDetail(String ruleId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Pk_RuleId, Tx_Path, Tx_UserScope, I_FuncScope, Tx_EndDate, I_IsOpened, Tx_Description from k_share_list where Pk_RuleId = ?", ruleId);
		return rs == null ? null : rs[0];
	}
}
