/*
 * Reads form templates and folder-template permission rules from the k_filetemplate_* tables and
 * reorders rules by swapping their priorities. Rule lookups key on template name plus a normalized
 * path; lookups by missing names return "" for text and null for permission types.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.ExceptionOfBusModel;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;

/**
 * 文件模板模型: 表单模板 (名称, 描述, 模板文件在系统文件中的路径) 在 k_filetemplate_form;
 * 文件夹模板的目录树在系统文件 /FileTemplateModel/FoldTemplate/<模板>/<路径>, 其各节点的权限规则
 * (用户范围, 权限类型之和, 优先级) 在 k_filetemplate_rule, 权限模板的规则也在此 (路径为 "/").
 */
public class FileTemplateModel {

	public String[] getAllFormTemplate() throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_TemplateName from k_filetemplate_form order by Tx_TemplateName"));
	}

	public String getFormTemplateDesc(String name) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_Description from k_filetemplate_form where Tx_TemplateName = ?", name);
		return rs == null ? "" : rs[0][0];
	}

	public String getFormTemplatePath(String name) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_Path from k_filetemplate_form where Tx_TemplateName = ?", name);
		return rs == null ? "" : rs[0][0];
	}

	// 模板节点的规则, 按优先级
	public String[] getFoldTemplateRuleList(String templateName, String path) throws Exception {
		// The leading "/" plus parsePath lets callers pass "a/b" or "/a/b" and reach the same
		// stored key.
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_RuleId from k_filetemplate_rule where Tx_TemplateName = ? and Tx_Path = ? order by I_Priority",
				templateName, KStringTools.parsePath("/" + path)));
	}

	public String getFoldTemplatePermissionUserScope(String ruleId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Pk_UserIds from k_filetemplate_rule where Pk_RuleId = ?", ruleId);
		return rs == null ? "" : rs[0][0];
	}

	// 权限类型 (1 可见 ... 512 完全控制)
	public int[] getFoldTemplatePermissionType(String ruleId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select I_PermissionType from k_filetemplate_rule where Pk_RuleId = ?", ruleId);
		// Returns null when the rule does not exist; otherwise the stored sum is expanded by
		// int2binaries.
		return rs == null ? null : KStringTools.int2binaries(KStringTools.toInt(rs[0][0]));
	}

	public void moveupPermissionTemplateRule(String ruleId) throws Exception {
		moveRule(ruleId, true);
	}

	public void movedownPermissionTemplateRule(String ruleId) throws Exception {
		moveRule(ruleId, false);
	}

	// 与同一模板节点上相邻的规则交换优先级
	private void moveRule(String ruleId, boolean up) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_TemplateName, Tx_Path, I_Priority from k_filetemplate_rule where Pk_RuleId = ?", ruleId);
		// An unknown rule fails here; at the top or bottom of its node no neighbour is found below
		// and nothing changes.
		if (rs == null) throw new ExceptionOfBusModel("Rule not found: " + ruleId);
		// Up looks for the nearest smaller priority, down for the nearest larger, within the same
		// template and path. Example: priorities 10, 20, 30; moving 20 up finds 10, then the moved
		// rule gets 10 and the other gets 20. Rules with equal priority are never treated as
		// neighbours.
		String[][] other = TransactionManager.executeQuery("select Pk_RuleId, I_Priority from k_filetemplate_rule where Tx_TemplateName = ? and Tx_Path = ? and I_Priority "
				+ (up ? "< ? order by I_Priority desc" : "> ? order by I_Priority") + " limit 1", rs[0][0], rs[0][1], KStringTools.toInt(rs[0][2]));
		if (other == null) return;
		// The two updates are separate statements; they form one change only inside a transaction
		// the caller began.
		TransactionManager.execute("update k_filetemplate_rule set I_Priority = ? where Pk_RuleId = ?", KStringTools.toInt(other[0][1]), ruleId);
		TransactionManager.execute("update k_filetemplate_rule set I_Priority = ? where Pk_RuleId = ?", KStringTools.toInt(rs[0][2]), other[0][0]);
	}
}
