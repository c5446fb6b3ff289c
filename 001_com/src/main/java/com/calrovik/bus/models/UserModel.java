package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

/**
 * 用户模型: 用户、组、角色在 k_user_list / k_user_prop / k_user_group_tree / k_user_role_tree
 * (manager 的 PageOfUser 按此导入), 组根为 Groups, 角色根为 Roles; 个人参数在 k_user_param.
 */
public class UserModel {

	private static final String RootGroup = "Groups";
	private static final String RootRole = "Roles";

	public String getRootGroup() {
		return RootGroup;
	}

	public String getRootRole() {
		return RootRole;
	}

	// 昵称, 没有时为 ""
	public String getUserNickName(String userId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_NickName from k_user_prop where Pk_UserId= ?", userId);
		return rs == null || rs[0][0] == null ? "" : rs[0][0];
	}

	// 上级组, 不属于任何组时为 null
	public String[] getParentGroupsOfUser(String userId) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_ParentGroupId from k_user_group_tree where Pk_UserId= ? order by Pk_ParentGroupId", userId));
	}

	// 个人参数 (如 MyCssType), 没有时为 ""
	public String getPersonalParameter(String userId, String name) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_Value from k_user_param where Pk_UserId= ? and Tx_Name= ?", userId, name);
		return rs == null || rs[0][0] == null ? "" : rs[0][0];
	}
}
