/*
 * Numbers the states and repeat types of scheduled tasks and the weekdays they run on. The
 * weekdays run from 1 for Sunday to 7 for Saturday, the same values as java.util.Calendar's SUNDAY
 * to SATURDAY fields.
 */
package com.calrovik.publics;

/**
 * 定时任务常量
 * 
 */
public class TaskScheduleConstants
{	
	//定时任务状态
	public static final int Status_Normal = 1;//正常
	public static final int Status_Suspend = 2;//挂起
	
	//定时任务类型
	public static final int Type_Day = 1;//天
	public static final int Type_Week = 2;//周
	public static final int Type_MonthStart = 3;//月第一天
	public static final int Type_MonthEnd = 4;//月最后一天
	public static final int Type_TimeInterval = 5;//时间间隔
	
	
	//定时任务周枚举
	public static final int Week_Sun = 1;
	public static final int Week_Mon = 2;
	public static final int Week_Tue = 3;
	public static final int Week_Wed = 4;
	public static final int Week_Thu = 5;
	public static final int Week_Fri = 6;
	public static final int Week_Sat = 7;
}
