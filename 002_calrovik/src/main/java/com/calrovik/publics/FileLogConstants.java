/*
 * Assigns integer codes to kinds of logged file operation. The codes run 0 to 17, then 19 to 23,
 * 26 to 31, 41 and 50 to 52. So 18, 24, 25, 32 to 40 and 42 to 49 are unused here, and a new code
 * must not reuse any existing value.
 */
package com.calrovik.publics;

public class FileLogConstants 
{	
	public static final int Other = 0;
	
	public static final int CreateFile = 1;
	
	public static final int CreateDir = 2;
	
	public static final int DeleteFile = 3;

	public static final int DeleteDir = 4;

	public static final int ModifyFile = 5;

	public static final int DownFile = 6;
	
	public static final int MoveFile = 7;
	
	public static final int RenameFile = 8;
	
	public static final int RenameDir = 9;
	
	public static final int DownFileVersion = 10;
	
	public static final int ModifyVersion = 11;
	
	public static final int RollbackVersion = 12;
	
	public static final int AddPermission = 13;

	public static final int UpdatePermission = 14;

	public static final int DeletePermission = 15;
	
	public static final int FileCheckOut = 16;

	public static final int FileCheckIn = 17;
	
	/**
	 * Code 18 is skipped, so FileRelease follows FileCheckIn at 19.
	 */
	public static final int FileRelease = 19;

	public static final int FileSignIn = 20;
	
	public static final int UpdateFileMeta = 21;
	
	public static final int SetVersionDesc = 22;
	
	public static final int FileStatus = 23;
	
	/**
	 * Codes 24 and 25 are unused before PreviewFile.
	 */
	public static final int PreviewFile = 26;
	
	public static final int PrintFile = 27;

	public static final int CategoryProperty = 28;
	
	public static final int FileLinkFlagRead = 29;
	
	public static final int Attachment = 30;
	
	public static final int DeleteVersion = 31;
	
	/**
	 * The codes jump to 41 here, and the recommend codes start at 50.
	 */
	public static final int ExportPdf = 41;
	
	//推送文件 新建推送
	public static final int FileRecommend = 50;
	
	//推送文件 撤销推送
	public static final int FileRecommend_Cancel = 51;
	
	//推送文件 删除消息
	public static final int FileRecommend_DeleteToMe = 52;
}
