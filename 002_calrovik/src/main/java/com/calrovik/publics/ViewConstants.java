/*
 * Names the view modules, the column keys a file view can show, the sort modes and the two
 * file-list layouts. Each column key puts a short prefix (Tx_, Pk_, Dt_, Do_ or I_) before a field
 * name. Three of them, Tx_FileType, Tx_Category and Tx_CategoryProperty, are the same strings as
 * advanced-rule keys in PermissionConstants.
 */
package com.calrovik.publics;

/**
 * 视图常量
 * 
 */
public class ViewConstants
{	
	
	/*-----------------视图模块和类型-----------------*/
	
	public static final String ViewModel_File="File";//文件管理
	public static final String ViewModel_Category="Category";//分类管理
	public static final String ViewModel_Search="Search";//搜索管理
	
	public static final String  Type_Name="Tx_Name";//名称
	public static final String  Type_FileType="Tx_FileType";//类型
	public static final String  Type_Location="Tx_Location";//位置
	public static final String  Type_FileId="Pk_FileId";//id
	public static final String  Type_CreateTime="Dt_CreateTime";//创建时间
	public static final String  Type_CreateUser="Pk_CreateUser";//创建者
	public static final String  Type_ModifyTime="Dt_ModifyTime";//最近修改时间
	public static final String  Type_ModifyUser="Pk_ModifyUser";//最近修改者
	public static final String  Type_Size="Do_Size";//大小
	public static final String  Type_Version="Tx_Version";//版本
	public static final String  Type_CurrentversionDesc="Tx_CurrentversionDesc";//说明
	public static final String  Type_Permission="Tx_Permission";//权限
	public static final String  Type_FileStatus="I_FileStatus";//文件状态
	public static final String  Type_CheckoutStatus="I_CheckoutStatus";//签出状态
	public static final String  Type_FileCategory="Tx_Category";//文件分类
	public static final String  Type_FileProperty="Tx_Property";//文件自定义属性
	public static final String  Type_FileMeta="Tx_Meta";//文件元数据
	public static final String  Type_CategoryProperty="Tx_CategoryProperty";//文件分类属性
	
	
	/*-----------------排序类型-----------------*/
	
	public static final String  SortType_Name="SortByName";//按照名称排序
	/**
	 * There are five sort modes, each SortBy followed by a column word; no mode sorts by modify
	 * user, version or location.
	 */
	public static final String  SortType_Type="SortByType";//按照类型排序
	public static final String  SortType_Size="SortBySize";//按照大小排序
	public static final String  SortType_CreateUser="SortByCreateUser";//按照创建者排序
	public static final String  SortType_ModifyTime="SortByModifyTime";//按照修改时间排序
	
	
	/*-----------------文件列表模式-----------------*/
	
	public static final String  FileListModel_Icon="Icon";//图标模式
	/**
	 * The list mode's value is lower-case "list" while the icon mode's is capitalized "Icon", so
	 * String.equals matches each only in its exact case.
	 */
	public static final String  FileListModel_List="list";//列表模式
}
