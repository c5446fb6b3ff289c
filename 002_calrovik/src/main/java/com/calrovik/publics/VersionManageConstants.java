/*
 * Numbers the upload rules for a file's new version and the rules that apply when the version
 * count overflows; the overflow rules start at 0 for no limit.
 */
package com.calrovik.publics;

/**
 * 版本管理常量
 */
public class VersionManageConstants
{
	/*-----------------版本上传策略-----------------*/
	
	public static final int Rule_Overwrite=1;//完全覆盖规则
	public static final int Rule_CreateVersion= 2;//直接生成新版本
	public static final int Rule_UserSelect= 3;//用户自己选择
	
	
	/*-----------------版本溢出规则-----------------*/
	
	public static final int Rule_Overflow_AutoClear=1;//自动清理老版本号
	public static final int Rule_Overflow_ForbidUpdate=2;//禁止修改
	public static final int Rule_Overflow_Nolimit=0;//无限制
}
