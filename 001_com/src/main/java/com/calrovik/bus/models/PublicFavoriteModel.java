/*
 * Reads the public favorite category tree and the files filed under it, and decides whether a user
 * can see a category from the user's group membership.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

/**
 * 公共收藏模型: 收藏分类 (k_publicfavorite_category, 名称唯一, 上级 "" 为顶层) 与其中的文件 (k_publicfavorite_file)
 */
public class PublicFavoriteModel {

	public String[] getSubFavoriteCategory(String category) throws Exception {
		// Passing an empty category lists the top-level ones.
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_Category from k_publicfavorite_category where Tx_ParentCategory = ? order by I_Order, Tx_Category", category));
	}

	// 上级分类, 顶层或分类不存在时为 ""
	public String getFavoriteParentCategory(String category) throws Exception {
		String parent = TransactionManager.executeQueryValue("select Tx_ParentCategory from k_publicfavorite_category where Tx_Category = ?", category);
		return parent == null ? "" : parent;
	}

	public String[] getSubFavoriteFile(String category) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_Path from k_publicfavorite_file where Tx_Category = ? order by Tx_Path", category));
	}

	// 可见范围为空时所有人可见, 否则须本人或其所在的组 (逐级向上) 列在范围 (以 , 分隔) 中
	public boolean canViewCategory(String category, String userId) throws Exception {
		String scope = TransactionManager.executeQueryValue("select Pk_UserIds from k_publicfavorite_category where Tx_Category = ?", category);
		if (scope == null || scope.trim().length() == 0) return true;
		String[] ids = new String[] { userId };
		// ids grows inside the loop and the bound is reread on each pass, so newly found parent
		// groups are expanded as well; subtracting ids already present stops cycles from
		// repeating.
		for (int n = 0; n < ids.length; n++) { // 逐级向上的各组
			String[] groups = KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_ParentGroupId from k_user_group_tree where Pk_UserId = ?", ids[n]));
			ids = KStringTools.stringsAdd(ids, KStringTools.stringsMinus(groups, ids));
		}
		for (int i = 0; i < ids.length; i++) {
			// Spaces are removed from the scope, so u1, g2 still matches g2 as a whole entry.
			if (("," + scope.replace(" ", "") + ",").contains("," + ids[i] + ",")) return true;
		}
		return false;
	}
}
