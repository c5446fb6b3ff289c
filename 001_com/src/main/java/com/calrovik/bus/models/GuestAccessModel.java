package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

/**
 * 外链模型: 用户建立的外部访问链接 (k_guestaccess_list)
 */
public class GuestAccessModel {

	// 用户建立的某类链接, 新的在前; 没有时为 null
	public String[] getMyGuestList(String userId, int type) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_GuestId from k_guestaccess_list where Pk_UserId = ? and I_Type = ? order by Tx_CreateTime desc", userId, type));
	}

	// 一行: 路径, 类型, 建立人, 建立时间, 过期日期, 状态, 访问方式, 标识1, 标识2
	public String[][] getGuestLinkDetail(String guestId) throws Exception {
		return TransactionManager.executeQuery("select Tx_Path, I_Type, Pk_UserId, Tx_CreateTime, Tx_ExpiryDate, I_Status, I_ViewType, Tx_Identification1, Tx_Identification2"
				+ " from k_guestaccess_list where Pk_GuestId = ?", guestId);
	}
}
