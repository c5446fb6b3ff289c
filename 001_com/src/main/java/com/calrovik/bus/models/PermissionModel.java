/*
 * Decides whether a user may act on a path by walking an ordered rule list. getPermissionRules
 * gathers the node's own rules by priority and, while inheritance is on, appends its ancestors'
 * rules recursively up to the root. hasPermission expands the user to every group and role above
 * it, then takes the first rule whose user list and path scope both match. That rule alone
 * decides, whether or not it grants the requested bit.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.KBus;
import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.publics.PermissionConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 权限模型: 规则在 k_permission_list, 各节点的规则顺序在 k_permission_priority, 继承设置在 k_permission_inherit
 * (manager 的 PageOfPermission 按此导入). 一个节点的规则 = 本节点按优先级排列的规则, 继承上级时再接上级的规则;
 * 按优先级匹配: 第一条用户与范围都相符的规则决定用户的权限. admin 拥有所有权限.
 */
public class PermissionModel {

	/**
	 * A bit flag, tested with & against a rule's permission type.
	 */
	private static final int Type_ModifyPermission = 256;

	// 节点上生效的规则 (本地及继承的), 按优先级排列; 没有时为 null
	public String[] getPermissionRules(String path) throws Exception {
		path = KStringTools.parsePath(path);
		// The join drops priority entries whose rule no longer exists in k_permission_list.
		String[] rules = KStringTools.getFirstCol(TransactionManager.executeQuery("select p.Pk_RuleId from k_permission_priority p, k_permission_list l"
				+ " where p.Pk_RuleId = l.Pk_RuleId and p.Tx_Path = ? order by p.I_Priority", path));
		String parent = KStringTools.getParentPath(path);
		// Local rules stay in front of inherited ones, so they take priority. Recursion stops
		// where the parent path is empty or inheritance is switched off.
		if (parent.length() > 0 && isInheritFromParent(path)) {
			rules = KStringTools.stringsClear(KStringTools.stringsAdd(rules, getPermissionRules(parent)), true);
		}
		return rules;
	}

	// 规则所在的节点
	public String getPermissionRule_Path(String ruleId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_Path from k_permission_list where Pk_RuleId = ?", ruleId);
		return rs == null ? "" : rs[0][0];
	}

	// 是否继承上级文件夹的权限规则 (0 继承, 1 不继承, 如管理器的导入说明; 没有设置时继承)
	public boolean isInheritFromParent(String path) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select I_InheritType from k_permission_inherit where Tx_Path = ?", KStringTools.parsePath(path));
		return rs == null || KStringTools.toInt(rs[0][0]) == 0;
	}

	// 能否修改继承规则在本地的优先级 (0 允许, 1 不允许; 没有设置时能)
	public boolean canModifyInheritRulePrior(String path) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select I_CanModifyInheritRulePrior from k_permission_inherit where Tx_Path = ?", KStringTools.parsePath(path));
		return rs == null || KStringTools.toInt(rs[0][0]) == 0;
	}

	public boolean hasPermission(String userId, String path, int type) throws Exception {
		// The admin check comes before the empty-id check, so it is decided first even for a null
		// id.
		if (com.calrovik.manager.imexport._KfsConstants.AdminUserId.equals(userId)) return true;
		if (userId == null || userId.length() == 0) return false;
		path = KStringTools.parsePath(path);
		Set<String> ids = getUserScopeIds(userId);
		String[] rules = getPermissionRules(path);
		for (int i = 0; rules != null && i < rules.length; i++) {
			String[][] rs = TransactionManager.executeQuery("select Tx_Path, Pk_UserIds, I_Scope, I_PermissionType from k_permission_list where Pk_RuleId = ?", rules[i]);
			if (!isUserInScope(ids, rs[0][1]) || !isPathInScope(rs[0][0], KStringTools.toInt(rs[0][2]), path)) continue;
			int permission = KStringTools.toInt(rs[0][3]);
			// The first matching rule ends the search even if it denies: with permission 3 and
			// type 256 the result is false unless the full control bit is set.
			return (permission & type) != 0 || (permission & PermissionConstants.Type_FullControl) != 0;
		}
		return false;
	}

	public boolean canModefyPermission(String userId, String path) throws Exception {
		return hasPermission(userId, path, Type_ModifyPermission);
	}

	// 用户本身及其所在的组、角色 (逐级向上)
	private Set<String> getUserScopeIds(String userId) throws Exception {
		Set<String> ids = new HashSet<String>();
		ids.add(userId);
		List<String> todo = new ArrayList<String>();
		todo.add(userId);
		while (todo.size() > 0) {
			// Breadth-first over parent groups and roles; ids.add returns false for an id already
			// seen, so cycles in the trees do not loop forever.
			String id = todo.remove(0);
			String[][] rs = TransactionManager.executeQuery("select Pk_ParentGroupId from k_user_group_tree where Pk_UserId = ?"
					+ " union select Pk_ParentRoleId from k_user_role_tree where Pk_UserId = ?", id, id);
			for (int i = 0; rs != null && i < rs.length; i++) {
				if (ids.add(rs[i][0])) todo.add(rs[i][0]);
			}
		}
		return ids;
	}

	private boolean isUserInScope(Set<String> ids, String userIds) {
		// Entries are trimmed, so a list like u1, g2 matches g2; a null list matches no one.
		String[] list = userIds == null ? new String[0] : userIds.split(",");
		for (int i = 0; i < list.length; i++) {
			if (ids.contains(list[i].trim())) return true;
		}
		return false;
	}

	// 规则的应用范围 (PermissionConstants.Scope_*) 是否包括该节点
	private boolean isPathInScope(String rulePath, int scope, String path) throws Exception {
		rulePath = KStringTools.parsePath(rulePath);
		boolean self = path.equals(rulePath);
		// The child test needs the rule path plus a slash, so /a covers /a/b but not /ab; for the
		// root rule path the prefix is just /.
		boolean child = !self && path.startsWith(rulePath.equals("/") ? "/" : rulePath + "/");
		switch (scope) {
		case PermissionConstants.Scope_SelfFile:
		case PermissionConstants.Scope_SelfFold:
			return self;
		case PermissionConstants.Scope_All:
			return self || child;
		case PermissionConstants.Scope_SelfFoldAndChildFold:
			return self || child && isDir(path);
		case PermissionConstants.Scope_SelfFoldAndChildFile:
			return self || child && !isDir(path);
		case PermissionConstants.Scope_ChildAll:
			return child;
		case PermissionConstants.Scope_ChildFold:
			return child && isDir(path);
		case PermissionConstants.Scope_ChildFile:
			return child && !isDir(path);
		}
		// An unknown scope value covers nothing.
		return false;
	}

	private boolean isDir(String path) throws Exception {
		// Looked up through the bus by model name, so scopes that tell files from folders cost an
		// extra call for each matching rule.
		return (Boolean) KBus.invoke("PublicFileModel", "isDir", new Object[] { path });
	}
}
