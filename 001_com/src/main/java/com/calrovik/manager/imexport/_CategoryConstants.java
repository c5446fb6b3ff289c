/*
 * Names the property types a data category can have, as fixed string identifiers for number,
 * string, date, datetime, radio, select, checkbox, tag and auto-increment fields.
 */
package com.calrovik.manager.imexport;

/**
 * @description 数据类别的常量类，记录数据类别属性类型的名称
 * 
 */
public class _CategoryConstants {
	//////////////// 基础信息
	//// 数据类别属性类型信息
    public static final String	Prop_Number			= "number";							// 数字类型
    public static final String	Prop_String			= "string";							// 字符串类型
    public static final String	Prop_Date			= "date";							// 日期类型
    public static final String	Prop_Datetime		= "datetime";						// 日期时间类型
    public static final String	Prop_Radio			= "radio";							// 单选型
    public static final String	Prop_Select			= "select";							// 下拉型
    public static final String	Prop_Checkbox		= "checkbox";						// 复选型
    public static final String	Prop_Tag			= "tag";							// 标签型
	/**
	 * The auto-increment identifier is all lower case, like the other property type names.
	 */
	public static final String Prop_AutoIncrement = "autoincrement"; // 自增型
}
