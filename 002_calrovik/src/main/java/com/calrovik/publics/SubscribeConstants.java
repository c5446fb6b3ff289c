/*
 * Lists the string codes of file-subscription event types and the placeholder tokens a
 * subscription message template can hold. Each token is its name in capitals inside braces, such
 * as {PATH}. A template like "{PATH} changed at {TIME}" gets its values by having each token
 * replaced with that event's path and time. The event codes all carry the Tx_ prefix, and the
 * tokens are matched literally, braces included.
 */
package com.calrovik.publics;

/**
 * 文件订阅常量
 * 
 */
public class SubscribeConstants
{	
	/*-----------------订阅类型列表-----------------*/
	
	public static final String Type_AfterCreateFile  = "Tx_AfterCreateFile";//当被订阅的文件或文件夹下新建了文件
	public static final String Type_AfterModifyFile  = "Tx_AfterModifyFile";//当被订阅的文件或文件夹下文件被修改
	public static final String Type_AfterModifyCategoryProp  = "Tx_AfterModifyCategoryProp";//当被订阅的文件或文件夹下文件的分类属性被改变
	public static final String Type_AfterRenameFile  = "Tx_AfterRenameFile";//当被订阅的文件或文件夹下文件被重命名
	public static final String Type_AfterDeleteFile  = "Tx_AfterDeleteFile";//当被订阅的文件或文件夹下文件被删除
	public static final String Type_FixedTimeAlert  = "Tx_FixedTimeAlert";//固定时点提醒
	public static final String Type_FoldModify  = "Tx_FoldModify";//文件夹变更
	
	
	/*-----------------订阅消息参数-----------------*/
	
	//{USER}参数替换封装的标准格式,具体值为该消息接收用户ID
	public static final String Message_Param_USER="{USER}";
	//{TIME}参数替换封装的标准格式,具体值为该消息内容事件发生时间
	public static final String Message_Param_TIME="{TIME}";
	//{PATH}参数替换封装的标准格式,具体值为该消息内容操作发生文件路径
	public static final String Message_Param_PATH="{PATH}";
	//{TYPE}参数替换封装的标准格式,具体值为该消息内容操作类型
	public static final String Message_Param_TYPE="{TYPE}";
	//{DETAIL}参数替换封装的标准格式,具体值为该消息内容操作发生细节（如修改内容描述，经办人等）
	public static final String Message_Param_DETAIL="{DETAIL}";
	
}
