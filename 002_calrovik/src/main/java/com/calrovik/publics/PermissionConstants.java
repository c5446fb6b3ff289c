/*
 * Holds the shared codes for file permissions: single-bit permission types, numbered scope kinds,
 * the keys of advanced rule parameters and the names of the permission match modes. The class has
 * only static final fields and no methods or state, so other code reads the values straight from
 * the class.
 */
package com.calrovik.publics;

/**
 * 权限常量
 */

public class PermissionConstants
{
	/*-----------------权限类别-----------------*/
	
	public static final int Type_Visible = 0x1;//可见
	/**
	 * Each type is its own bit, so several combine into one int with OR and are tested with AND:
	 * Visible|CreateFile|DownloadFile = 0x1|0x4|0x20 = 0x25, and 0x25 & 0x4 is non-zero.
	 */
	public static final int Type_CreateDir = 0x2;//创建目录
	public static final int Type_CreateFile = 0x4;//创建文件
	public static final int Type_PreviewFile = 0x8;//预览文件
	public static final int Type_PrintFile = 0x10;//打印文件
	public static final int Type_DownloadFile = 0x20;//下載文件
	public static final int Type_ModifyFile = 0x40;//编辑功能
	public static final int Type_DeleteFile = 0x80;//删除文件
	
	public static final int Type_FullControl = 0x200;//完全控制
	
	
	/*-----------------范围类型-----------------*/
	
	public static final int Scope_SelfFile = 0;//自身文件
	/**
	 * Scopes are consecutive plain ints from 0 to 7, not bits: OR-ing SelfFold (1) with All (2)
	 * gives 3, which is SelfFoldAndChildFold, so scopes can't be merged the way types are.
	 */
	public static final int Scope_SelfFold = 1;//自身目录
	public static final int Scope_All = 2;//所有文件/文件夹
	public static final int Scope_SelfFoldAndChildFold = 3;//自身文件夹和所有子类文件夹
	public static final int Scope_SelfFoldAndChildFile = 4;//自身文件夹和所有子类文件
	public static final int Scope_ChildAll = 5;//所有子类文件夹，文件
	public static final int Scope_ChildFold = 6;//所有子类文件夹
	public static final int Scope_ChildFile = 7;//所有子类文件
	
	
	/*-----------------权限高级配置属性-----------------*/
	
	//属性key
	public static final String AdvanceRuleParaKey_FileName="Tx_FileName";//操作文件名
	/**
	 * The file-type, category and category-property keys use the same strings as the matching
	 * column keys in ViewConstants: Tx_FileType, Tx_Category and Tx_CategoryProperty.
	 */
	public static final String AdvanceRuleParaKey_FileType="Tx_FileType";//操作文件类型
	public static final String AdvanceRuleParaKey_UserIsCreator="B_UserIsCreator";//是否是创建者
	public static final String AdvanceRuleParaKey_NotInUsers="Tx_NotInUsers";//不在任务用户显示文件夹
	public static final String AdvanceRuleParaKey_FileCategory="Tx_Category";//分类
	public static final String AdvanceRuleParaKey_ExpirationDate="Dt_ExpirationDate";//到期时间
	public static final String AdvanceRuleParaKey_CategoryProperty="Tx_CategoryProperty";//分类属性
	public static final String AdvanceRuleParaKey_UserScope="Pk_UserIds";//用户范围
	
	
	/*-----------------匹配权限-----------------*/
	
	public static final String MatchPermissionModel_Priority = "priority";//按优先级匹配
	public static final String MatchPermissionModel_Or = "or";//按或规则匹配
	public static final String MatchPermissionModel_And = "and";//按与规则匹配
}
