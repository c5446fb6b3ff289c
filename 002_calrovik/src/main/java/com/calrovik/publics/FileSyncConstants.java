/*
 * Holds the text labels for file sync log entries. Each value is its field name without the
 * LogType_ prefix, so LogType_DeleteLocal is "DeleteLocal".
 */
package com.calrovik.publics;

public class FileSyncConstants {	
	//新建文件
	public static final String LogType_CreateFile    = "CreateFile";
	//新建文件版本
	public static final String LogType_CreateVersion = "CreateVersion";
	//写入文件内容
	public static final String LogType_WriteFile     = "WriteFile";
	//下载文件
	public static final String LogType_DownloadFile   = "DownloadFile";
	//删除本地文件
	public static final String LogType_DeleteLocal   = "DeleteLocal";
	//删除KASS服务器文件
	public static final String LogType_DeleteKass    = "DeleteKass";
}
