/*
 * Reads category definitions, rules and file-to-category data from the k_category_* tables and
 * writes a new file's properties and categories, all through the calling thread's
 * TransactionManager connection. Path arguments for the file tables are normalized with
 * KStringTools.parsePath, so reads and writes agree on the stored key. A lookup that finds nothing
 * returns null or an empty string depending on the method, and writes replace rows by deleting and
 * then inserting.
 */
package com.calrovik.bus.models;

import com.calrovik.bus.core.TransactionManager;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.publics.CategoryConstants;

/**
 * 分类模型: 扩展属性的定义在 k_category_props (类型, 默认值, 参数, 作用对象 CategoryConstants.PropertyBind_*),
 * 分类的属性在 k_category_cat_props, 分类的访问规则在 k_category_rules, 流水号在 k_category_serialnumber,
 * 文件的分类在 k_category_file_cats, 文件的属性值在 k_category_file_props (分类属性带分类名, 文件属性的分类为 ""),
 * 文件夹下新建文件/文件夹时是否绑定属性在 k_category_fold_bind (CategoryConstants.BindType_*).
 */
public class CategoryModel {

	private String getPropertyField(String field, String name) throws Exception {
		// The column name is spliced into the SQL text while the property name is bound; no
		// matching property gives null.
		return TransactionManager.executeQueryValue("select " + field + " from k_category_props where Tx_PropertyName = ?", name);
	}

	public String[] getPropertyList() throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_PropertyName from k_category_props order by Tx_PropertyName"));
	}

	public String getPropertyType(String name) throws Exception {
		return getPropertyField("Tx_PropertyType", name);
	}

	public String getPropertyDefaultValue(String name) throws Exception {
		return getPropertyField("Tx_DefaultValue", name);
	}

	public String getPropertyParamter(String name) throws Exception {
		return getPropertyField("Tx_Parameter", name);
	}

	public int getPropertyBindType(String name) throws Exception {
		// A missing property gives a null field, and PropertyBind_File is the fallback passed to
		// toInt.
		return KStringTools.toInt(getPropertyField("I_BindType", name), CategoryConstants.PropertyBind_File);
	}

	// 分类的属性, 按顺序
	public String[] getCategoryProperties(String category) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_PropertyName from k_category_cat_props where Tx_Category = ? order by I_Order", category));
	}

	// 分类的访问规则, 按优先级
	public String[] getCategoryRules(String category) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Pk_RuleId from k_category_rules where Tx_Category = ? order by I_Priority", category));
	}

	public String getCategoryRuleUserIds(String ruleId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Pk_UserIds from k_category_rules where Pk_RuleId = ?", ruleId);
		// No rule gives an empty string, while a rule whose column is NULL gives null.
		return rs == null ? "" : rs[0][0];
	}

	// 规则的权限类型 (CategoryConstants.PermissionType_*)
	public int[] getCategoryRulePermissionTypes(String ruleId) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select I_PermissionType from k_category_rules where Pk_RuleId = ?", ruleId);
		// Returns null when the rule does not exist; otherwise the stored permission integer is
		// expanded by int2binaries.
		return rs == null ? null : KStringTools.int2binaries(KStringTools.toInt(rs[0][0]));
	}

	// 流水号: 每行 {名称, 当前值}
	public String[][] getAllSerialNumber() throws Exception {
		return TransactionManager.executeQuery("select Tx_SerialName, I_Value from k_category_serialnumber order by Tx_SerialName");
	}

	public String[] getFileCategories(String path) throws Exception {
		return KStringTools.getFirstCol(TransactionManager.executeQuery("select Tx_Category from k_category_file_cats where Tx_Path = ? order by Tx_Category", KStringTools.parsePath(path)));
	}

	/**
	 * File-level properties are stored with category "", so they never collide with a category
	 * property of the same name.
	 */
	public String getFileProperty(String path, String name) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select Tx_PropertyValue from k_category_file_props where Tx_Path = ? and Tx_Category = '' and Tx_PropertyName = ?",
				KStringTools.parsePath(path), name);
		return rs == null ? "" : rs[0][0];
	}

	// 分类属性的值; 分类为 "" 时取任一分类中该属性的值
	public String getFileCategoryProperty(String path, String category, String name) throws Exception {
		// The category is bound twice, once for the (? = '') test and once for equality. Example:
		// category "" makes the first test true, so any row for that path and name matches; with
		// no order by, which value comes first is up to the database.
		String[][] rs = TransactionManager.executeQuery("select Tx_PropertyValue from k_category_file_props where Tx_Path = ? and (? = '' or Tx_Category = ?) and Tx_PropertyName = ?",
				KStringTools.parsePath(path), category, category, name);
		return rs == null ? "" : rs[0][0];
	}

	public boolean isNeedBindPropsOnCreateSubDir(String parentPath) throws Exception {
		return isNeedBindProps("Tx_DirBindType", parentPath);
	}

	public boolean isNeedBindPropsOnCreateSubFile(String parentPath) throws Exception {
		return isNeedBindProps("Tx_FileBindType", parentPath);
	}

	private boolean isNeedBindProps(String field, String parentPath) throws Exception {
		String[][] rs = TransactionManager.executeQuery("select " + field + " from k_category_fold_bind where Tx_Path = ?", KStringTools.parsePath(parentPath));
		// True only when a row exists, the chosen column is not NULL and it differs from
		// BindType_Null; a folder with no row needs no binding.
		return rs != null && rs[0][0] != null && !rs[0][0].equals(CategoryConstants.BindType_Null);
	}

	// 新建文件后绑定: 文件属性 {名称, 值}, 分类, 分类属性 {分类, 名称, 值}; 各项可为 null
	public void batchBindPropsAfterCreateFile(String path, String[][] fileProps, String[] categories, String[][] categoryProps) throws Exception {
		// Normalized once here, so setFileProperty and the category rows store the same path.
		path = KStringTools.parsePath(path);
		// File properties, then categories, then category properties; nothing here commits by
		// itself, so whether the batch is atomic depends on the caller having begun a transaction
		// on this thread.
		for (int i = 0; fileProps != null && i < fileProps.length; i++) {
			setFileProperty(path, "", fileProps[i][0], fileProps[i][1]);
		}
		for (int i = 0; categories != null && i < categories.length; i++) {
			// Deleting first makes repeats harmless: binding the same category twice leaves one
			// row with a fresh random Pk_Id.
			TransactionManager.execute("delete from k_category_file_cats where Tx_Path = ? and Tx_Category = ?", path, categories[i]);
			TransactionManager.execute("insert into k_category_file_cats(Pk_Id, Tx_Path, Tx_Category) values(?, ?, ?)", KStringTools.getRandomId(), path, categories[i]);
		}
		for (int i = 0; categoryProps != null && i < categoryProps.length; i++) {
			setFileProperty(path, categoryProps[i][0], categoryProps[i][1], categoryProps[i][2]);
		}
	}

	private void setFileProperty(String path, String category, String name, String value) throws Exception {
		// Delete then insert replaces any earlier value for the same path, category and name
		// instead of adding a duplicate row.
		TransactionManager.execute("delete from k_category_file_props where Tx_Path = ? and Tx_Category = ? and Tx_PropertyName = ?", path, category, name);
		TransactionManager.execute("insert into k_category_file_props(Pk_Id, Tx_Path, Tx_Category, Tx_PropertyName, Tx_PropertyValue) values(?, ?, ?, ?, ?)",
				KStringTools.getRandomId(), path, category, name, value);
	}
}
