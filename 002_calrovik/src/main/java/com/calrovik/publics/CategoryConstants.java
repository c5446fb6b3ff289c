/*
 * Defines constants for categories and their properties: property type names, serial number
 * template tokens, permission bits, binding kinds and sub-scopes, rule status and navigation
 * names, and map keys.
 */
package com.calrovik.publics;

public class CategoryConstants
{
	/**
	 * Property type names are lower case, so a value written as Date does not equal Prop_Date
	 * under equals.
	 */
	public static final String Prop_Number = "number";
	public static final String Prop_String = "string";
	public static final String Prop_Date   = "date";
	public static final String Prop_Datetime = "datetime";
	public static final String Prop_Radio  = "radio";
	public static final String Prop_Select = "select";
	public static final String Prop_Checkbox	= "checkbox";
	public static final String Prop_Tag = "tag";
	public static final String Prop_AutoIncrement = "autoincrement";
	
	
	public static final String SNPara_YearDate = "YY";
	public static final String SNPara_MonthDate = "MM";
	public static final String SNPara_DayDate = "DD";
	public static final String SNPara_AutoInc = "AUTOINC";
	public static final String SNPara_Select = "SELECT";
	public static final String SNPara_Property = "PROPERTY";
	
	/**
	 * These are the same braces as ActionConstants.Param_StartChar and Param_StopChar, so
	 * SNPara_StartChar + SNPara_AutoInc + SNPara_StopChar gives "{AUTOINC}".
	 */
	public static final String SNPara_StartChar = "{";
	public static final String SNPara_StopChar = "}";
	
	public static final int Property_Required = 1;
	public static final int Property_NotRequired = 0;
	
	/**
	 * The permission types are distinct powers of two, so they combine by bitwise OR and test by
	 * AND. For example, Browes | ManageSubCategory is 9, and 9 & AddFileToCategory is 0.
	 */
	public static final int PermissionType_Browes = 1;
	public static final int PermissionType_AddFileToCategory = 2;
	public static final int PermissionType_RemoveFileFromCategory = 4;
	public static final int PermissionType_ManageSubCategory = 8;
	
	public static final String NavName_Category = "CATEGORY";
	public static final String NavName_Tag = "TAG";
	
	public static final int CateRuleStatus_Open = 1;
	public static final int CateRuleStatus_Close = 0;
	
	//作用对象
	public static final int PropertyBind_Cate = 2;
	public static final int PropertyBind_File = 1;
	
	//绑定范围
	public static final String BindType_Null = "null";
	public static final String BindType_Fixed = "Fixed";
	public static final String BindType_Scope = "Scope";
	public static final String BindType_Any = "Any";
	
	//绑定范围子项
	public static final int PropertyBindSubScope_all = 0;
	public static final int PropertyBindSubScope_one = 1;
	public static final int PropertyBindSubScope_two = 2;
	public static final int PropertyBindSubScope_three = 3;
	public static final int PropertyBindSubScope_four = 4;
	public static final int PropertyBindSubScope_fiv = 5;
	
	public static final String XmlMapKey_Category = "Tx_Category";
	public static final String XmlMapKey_ExtPropList = "Tx_ExtPropList";	
}
