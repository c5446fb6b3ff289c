/*
 * Shared string constants for the KFS system, grouped by the comment above each group: transfer
 * states, query term kinds, file information keys, event types, token types, permission types, log
 * types and preview modes. Callers compare against or send these strings, so the string values,
 * not the constant names, are what must stay stable. Values repeat across groups: "CreateDir" is
 * an event, permission and log type, and "size", "version", "ctime", "mtime" and "attr" are both
 * query terms and information fields. So which group a value belongs to is known only from where
 * it is used.
 */
package com.calrovik.kfs.publics;

/**
 * KFS系统常量
 * 
 *
 */
public class KFSConstant
{
	//传输ID状态值
	public  static final String TransferStatus_Idle="idle";
	/**
	 * Transfer states are lowercase and String.equals is case-sensitive, so "Success" does not
	 * match TransferStatus_Success.
	 */
	public  static final String TransferStatus_Transfer="transfer";
	public  static final String TransferStatus_Success="success";
	public  static final String TransferStatus_Failure="failure";
	public  static final String TransferStatus_Expired="expired";
	//查询条件类型
	public  static final String QueryTerm_FileName        = "name";
	public  static final String QueryTerm_FileContent     = "content";
	public  static final String QueryTerm_FileNameOrContent="namecontent";
	public  static final String QueryTerm_FileType        = "type";
	public  static final String QueryTerm_FileSize        = "size";
	public  static final String QueryTerm_FileVersion     = "version";
	public  static final String QueryTerm_CreationTime    = "ctime";
	public  static final String QueryTerm_ModificationTime= "mtime";
	public  static final String QueryTerm_AttributeValue  = "attr";
	//信息字段
	public  static final String InformationField_Path        = "path";
	/**
	 * These nine strings must equal the JSON keys read by the KFSClientFileInformation
	 * constructor; toInformationJson looks fields up by these constants, so changing one value
	 * drops that field from its output.
	 */
	public  static final String InformationField_IsDir        = "isdir";
	public  static final String InformationField_IsFile      = "isfile";
	public  static final String InformationField_CreationTime= "ctime";
	public  static final String InformationField_ModificationTime = "mtime";
	public  static final String InformationField_FileSize    = "size";
	public  static final String InformationField_FileVersion = "version";
	public  static final String InformationField_FileMD5     = "md5";
	public  static final String InformationField_Attributes  = "attr";
	//事件类型 
	public  static final String EventType_CreateDir = "CreateDir";
	public  static final String EventType_DeleteDir = "DeleteDir";
	public  static final String EventType_RenameDir = "RenameDir";
	
	/**
	 * Event types are capitalized like the permission and log types; SubmitUploadToken, MoveFile,
	 * MoveVersion and RemoveVersion have no permission constant here.
	 */
	public  static final String EventType_SubmitUploadToken = "SubmitUploadToken";
	public  static final String EventType_DeleteFile         = "DeleteFile";
	public  static final String EventType_RenameFile         = "RenameFile";
	public  static final String EventType_MoveFile           = "MoveFile";
	
	public  static final String EventType_MoveVersion        = "MoveVersion";
	public  static final String EventType_RemoveVersion      = "RemoveVersion";
	
	public  static final String EventType_SetAttribute       = "SetAttribute";
	//令牌类型
	public  static final String TokenType_CreateFile          = "createfile";
	/**
	 * Token types are all lowercase, unlike the capitalized event, permission and log types, so
	 * "createfile" never equals LogType_CreateFile.
	 */
	public  static final String TokenType_CreateVersion       = "createversion";
	public  static final String TokenType_ModifyVersion       = "modifyversion";
	public  static final String TokenType_ReadFile            = "readfile";
	//权限类型
	public  static final String PermissionType_CreateDir      = "CreateDir";
	public  static final String PermissionType_DeleteDir      = "DeleteDir";
	public  static final String PermissionType_RenameDir      = "RenameDir";
	/**
	 * ListDir appears only as a permission; no event or log type carries it.
	 */
	public  static final String PermissionType_ListDir        = "ListDir";
	public  static final String PermissionType_CreateFile     = "CreateFile";
	public  static final String PermissionType_RenameFile     = "RenameFile";
	public  static final String PermissionType_DeleteFile     = "DeleteFile";
	public  static final String PermissionType_ModifyFile     = "ModifyFile";
	public  static final String PermissionType_DownloadFile   = "DownloadFile";
	public  static final String PermissionType_SetAttribute   = "SetAttribute";
	//日志类型 
	public  static final String LogType_CreateDir   = "CreateDir";
	public  static final String LogType_DeleteDir   = "DeleteDir";
	public  static final String LogType_RenameDir   = "RenameDir";
	
	/**
	 * The log types CreateFile, CreateVersion, ModifyVersion and DownloadFile have no matching
	 * event type, while the event list has SubmitUploadToken, which no log type carries.
	 */
	public  static final String LogType_CreateFile  = "CreateFile";
	public  static final String LogType_DeleteFile  = "DeleteFile";
	public  static final String LogType_RenameFile  = "RenameFile";
	
	public  static final String LogType_MoveFile    = "MoveFile";
	public  static final String LogType_MoveVersion = "MoveVersion";
	public  static final String LogType_CreateVersion = "CreateVersion";
	public  static final String LogType_ModifyVersion = "ModifyVersion";
	public  static final String LogType_RemoveVersion = "RemoveVersion";
	
	public  static final String LogType_DownloadFile = "DownloadFile";
	
	public  static final String LogType_SetAttribute = "SetAttribute";
	//文件预览处理模式
	public  static final String PreviewMode_SimpleHtml= "SimpleHtml";
	public  static final String PreviewMode_SimpleText= "SimpleText";
	public  static final String PreviewMode_SimpleImage= "SimpleImage";
	
	public  static final String PreviewMode_ConvertToHtml= "ConvertToHtml";
	public  static final String PreviewMode_ConvertToImage= "ConvertToImage";
	
	/**
	 * These two constants have values that differ from their names:
	 * PreviewMode_ConvertEmbedAdobeReader is "EmbedAdobeReader" and the printable one is
	 * "EmbedPrintAdobeReader", so match on the value, not on text built from the constant name.
	 */
	public  static final String PreviewMode_ConvertEmbedAdobeReader = "EmbedAdobeReader";
	public  static final String PreviewMode_ConvertEmbedAdobeReaderPrintable = "EmbedPrintAdobeReader";
	public  static final String PreviewMode_EmbedWindowsMediaPlayer  = "EmbedWindowsMediaPlayer";
	public  static final String PreviewMode_EmbedRealPlayer          = "EmbedRealPlayer";
	public  static final String PreviewMode_EmbedEdrawingsViewer     = "EmbedEdrawingsViewer";
	
	public  static final String PreviewMode_EmbedFreeDwgViewer      = "EmbedFreeDwgViewer";
	public  static final String PreviewMode_EmbedProductView        = "EmbedProductView";
	public  static final String PreviewMode_EmbedJT2GOView          = "EmbedJT2GOView";
	/**
	 * The JT2GO and ThreeDXML conversion values keep the Convert prefix, unlike the Adobe Reader
	 * pair above.
	 */
	public  static final String PreviewMode_ConvertEmbedJT2GOView  = "ConvertEmbedJT2GOView";
	public  static final String PreviewMode_EmbedThreeDXMLPlayer   = "EmbedThreeDXMLPlayer";
	public  static final String PreviewMode_ConvertEmbedThreeDXMLPlayer = "ConvertEmbedThreeDXMLPlayer"; 
}
