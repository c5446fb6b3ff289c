package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;

/**
 * 界面选项: k_ui_option 中的选项值 (如 Web_DownAndOpen, WebCM_PreviewFile), 没有时为 "" (页面按 true 处理).
 */
public class UIModel {

	public String getOptionValue(String key) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_Value from k_ui_option where Tx_Key= ?", key);
		return rs == null || rs[0][0] == null ? "" : rs[0][0];
	}
}
