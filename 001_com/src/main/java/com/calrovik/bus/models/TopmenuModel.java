/*
 * Reads the top-menu configuration rows and turns built-in menu ids into display names in the
 * current language.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.publics.TopMenuConstants;

/**
 * 顶部菜单配置: k_topmenu_config 每行为一个配置 (用户范围, 允许访问的菜单id列表, 允许访问的控制面板功能id列表), 按 I_Order 排列.
 */
public class TopmenuModel {

	/**
	 * Pairs each built-in menu id with its language key; getMenuName scans these pairs in order.
	 */
	private static final String[][] MenuNames = {
		{ TopMenuConstants.TopMenuId_desktop, "v.mydesktop" },
		{ TopMenuConstants.TopMenuId_MyDocument, "v.mydocument" },
		{ TopMenuConstants.TopMenuId_PublicFile, "v.publicfile" },
		{ TopMenuConstants.TopMenuId_Category, "v.category" },
		{ TopMenuConstants.TopMenuId_Workflow, "v.workflow" } };

	// 每行 {id, 用户范围, "菜单id,...", "控制面板功能id,..."}; 没有配置时为 null
	public String[][] getAllMenuConfig() throws Exception {
		return TransactionManager.executeQuery("select Pk_Id, Tx_UserScope, Tx_MenuIds, Tx_ControlIds from k_topmenu_config order by I_Order");
	}

	// 菜单的显示名称, 未知的菜单id原样返回
	public String getMenuName(String menuId) {
		for (int i = 0; i < MenuNames.length; i++) {
			if (MenuNames[i][0].equals(menuId)) return KBus.getLang(MenuNames[i][1]);
		}
		// An id that is not in MenuNames falls through to here, so it is shown as its own text.
		return menuId;
	}
}
