/*
 * Names the seal types for electronic signatures and the string keys of a watermark parameter set.
 * The keys form a date group with an on switch, a position and a format, a personal-seal group
 * with an on switch and a location, and a set of alignment words.
 */
package com.calrovik.publics;

/**
 * 电子签章常量
 */
public class SignatureConstants
{	
	//印章类型
	public static final String SealType_Personal = "personal";//私人印章
	public static final String SealType_Public = "public";//公有印章
	
	/**
	 * 水印参数Key
	 */
	//日期
	public static final String Parameter_DateKey = "date";
	public static final String Parameter_IsOpen = "IsOpen";//是否开启平台显示时间，true/false
	public static final String Parameter_DateLocation = "location";//平台显示时间的位置（0,.:左上、1右上、2左下、3右下）
	public static final String Parameter_DateArgs = "args";//平台显示时间的日期格式

	//印章
	public static final String Parameter_PersonalKey = "personal";//私章
	/**
	 * Parameter_PersonalKey and SealType_Personal hold the same string, personal, so a value alone
	 * can't tell which of the two it came from.
	 */
	public static final String Parameter_IsPersonalOpen = "ispersonalseal";//是否启用私章
	public static final String Parameter_SealLocation = "seallocation";

	//印章与印章位置的水平，垂直关系
	public static final String ALIGN_MIDDLE = "middle";
	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_lEFT = "left";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_BOTTOM = "bottom";
	public static final String ALIGN_TOP = "top";
}
