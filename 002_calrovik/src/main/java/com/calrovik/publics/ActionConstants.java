/*
 * Collects the string identifiers used by file event rules. These are the event types, the
 * condition types and their parameter keys, the action types, the parameter keys that actions
 * carry, and the delimiters and names for placeholder and macro text. The stored or passed
 * strings, not the field names, are what must match. Several values are the same strings as ones
 * in CategoryConstants and FoldStrategyConstants.
 */
package com.calrovik.publics;

public class ActionConstants {
	//定义事件类型
	public static final String EventType_OnAfterCreateFile = "EventType_OnAfterCreateFile";
	/**
	 * Each event, condition and action type string is the same text as its field name, so
	 * EventType_OnAfterModifyFile has the value "EventType_OnAfterModifyFile".
	 */
	public static final String EventType_OnAfterModifyFile = "EventType_OnAfterModifyFile";//在文件修改后触发事件
	public static final String EventType_OnAfterModifyProp = "EventType_OnAfterModifyProp";//在文件属性修改后触发事件
	public static final String EventType_OnAfterRenameOrMoveFile = "EventType_OnAfterRenameOrMoveFile";
	public static final String EventType_OnAfterDeleteFile = "EventType_OnAfterDeleteFile";//在文件删除后触发事件
	
	//条件类型选项
	public static final String ConditionType_DirScope = "ConditionType_DirScope";//限定作用目录
	/**
	 * Every condition type except CreatorOnly has a ConditionParam field with the same suffix
	 * below, such as ConditionType_DirScope and ConditionParam_DirScope.
	 */
	public static final String ConditionType_UserScope = "ConditionType_UserScope";//限定文件所属用户
	public static final String ConditionType_CreatorOnly = "ConditionType_CreatorOnly";//限定为本人文件
	public static final String ConditionType_FileName = "ConditionType_FileName";//限定文件名称
	public static final String ConditionType_FileType = "ConditionType_FileType";//限定文件类型
	public static final String ConditionType_FileCategoty = "ConditionType_FileCategoty";//限定文件分类
	
	//定义条件参数名称
	public static final String ConditionParam_ConditinType = "Tx_ConditionType";
	/**
	 * Two keys differ from their field names: ConditionParam_ConditinType is "Tx_ConditionType"
	 * and ConditionParam_FileCategoty is "Tx_Category". Tx_FileName is the same string as
	 * ActionParam_FileName, so a single map that holds both condition and action parameters shares
	 * that entry.
	 */
	public static final String ConditionParam_DirScope = "Tx_DirScope";
	public static final String ConditionParam_UserScope = "Tx_UserScope";
	public static final String ConditionParam_FileName = "Tx_FileName";
	public static final String ConditionParam_FileType = "Tx_FileType";
	public static final String ConditionParam_FileCategoty = "Tx_Category";
	
	//操作类型
	public static final String ActionType_CreateDir = "ActionType_CreateDir";//创建文件夹
	public static final String ActionType_CopyFile = "ActionType_CopyFile";//复制文件
	public static final String ActionType_MoveFile = "ActionType_MoveFile";//移动文件
	public static final String ActionType_DeleteFile = "ActionType_DeleteFile";//删除文件
	public static final String ActionType_RenameFile = "ActionType_RenameFile";//重命名文件
	public static final String ActionType_SetFileStatus = "ActionType_SetFileStatus";//更新文件状态
	public static final String ActionType_AddFileCategory = "ActionType_AddFileCategory";//添加文件分类
	public static final String ActionType_SetFileMeta = "ActionType_SetFileMeta";//更新文件信息
	public static final String ActionType_SetFileProperty = "ActionType_SetFileProperty";//设置文件属性
	public static final String ActionType_AddPermissionRule = "ActionType_AddPermissionRule";//添加权限规则
	public static final String ActionType_CheckoutFile = "ActionType_CheckoutFile";//借阅文件
	public static final String ActionType_CheckinFile = "ActionType_CheckinFile";//归还文件
	public static final String ActionType_SendMessage = "ActionType_SendMessage";//发送消息
	public static final String ActionType_ReleaseFile = "ActionType_ReleaseFile";//发布文件
	public static final String ActionType_RecommendFile = "ActionType_RecommendFile"; //推送文件
	public static final String ActionType_AttachmentToNewFile = "ActionType_AttachmentToNewFile";//转换附件为文件
	public static final String ActionType_AttachmentToNewVersion = "ActionType_AttachmentToNewVersion";//替换文件版本
	public static final String ActionType_AttachmentListToDir = "ActionType_AttachmentListToDir";//转换所有附件到指定文件夹
	public static final String ActionType_LinkProcessAndFile = "ActionType_LinkProcessAndFile";//创建流程和文件的关联关系
	public static final String ActionType_DeleteAttachment = "ActionType_DeleteAttachment";//删除流程附件
	public static final String ActionType_DeleteAttachmentList = "ActionType_DeleteAttachmentList";//删除所有流程附件
	public static final String ActionType_LaunchProcess = "ActionType_LaunchProcess";//发起流程
	public static final String ActionType_FileLink = "ActionType_FileLink"; //文件关联
	public static final String ActionType_AttachmentToFileAttachment = "ActionType_AttachmentToFileAttachment";//附件共享
	public static final String ActionType_AttachmentListToFileAttachment = "ActionType_AttachmentListToFileAttachment";//多附件共享
	public static final String ActionType_AutoSignature = "ActionType_AutoSignature";//自动签名
	public static final String ActionType_CopyToSignatureAttachment = "ActionType_CopyToSignatureAttachment";//拷贝为签名附件
	public static final String ActionType_SignatureAttachmentSaveAs = "ActionType_SignatureAttachmentSaveAs";//另存为
	
	
	//固有参数名称（可作为动作参数的公共参数）
	public static final String ActionParam_ActionType = "Tx_ActionType";
	/**
	 * Unlike the type values above, these keys do not repeat their field names; each one is a
	 * short prefix plus a name, as in "Tx_ActionName".
	 */
	public static final String ActionParam_ActionName = "Tx_ActionName";
	public static final String ActionParam_ActionExecutor = "Tx_ActionExecutor";

	public static final String ActionParam_Path = "Tx_Path";
	public static final String ActionParam_SrcPath = "Tx_SrcPath";
	public static final String ActionParam_DestPath = "Tx_DestPath";
	public static final String ActionParam_DirPath = "Tx_DirPath";
	public static final String ActionParam_FileName = "Tx_FileName";
	public static final String ActionParam_FileStatus = "Tx_FileStatus";
	public static final String ActionParam_CategoryName = "Tx_CategoryName";
	public static final String ActionParam_PropertyName = "Tx_PropertyName";
	public static final String ActionParam_PropertyValue = "Tx_PropertyValue";
	public static final String ActionParam_MetaName = "Tx_MetaName";
	public static final String ActionParam_MetaValue = "Tx_MetaValue";
	/**
	 * The user keys start with Pk_ rather than Tx_, so a look-up written as Tx_UserId misses.
	 * ActionParam_UserList is the same string as FoldStrategyConstants.ParameterKey_UserList.
	 */
	public static final String ActionParam_UserId = "Pk_UserId";
	public static final String ActionParam_UserList = "Pk_UserList";
	
	public static final String ActionParam_PermissionValue = "Tx_PermissionValue";
	/**
	 * Prefixes vary within this group, with B_ for the rule-on-top key and Dt_ for the expire-date
	 * key, so always match the whole string.
	 */
	public static final String ActionParam_PermissionRuleOnTop = "B_PermissionRuleOnTop";
	public static final String ActionParam_PermissionExpireDate = "Dt_PermissionExpireDate";
	public static final String ActionParam_MessageTitle = "Tx_MessageTitle";
	public static final String ActionParam_MessageContent = "Tx_MessageContent";
	/**
	 * Tx_Attachment and Tx_AttachmentList are separate keys, and Tx_AttachmentDesc further down is
	 * a third.
	 */
	public static final String ActionParam_Attachment = "Tx_Attachment";
	public static final String ActionParam_AttachmentList = "Tx_AttachmentList";
	public static final String ActionParam_ProcessId = "Tx_ProcessId";
	public static final String ActionParam_ProcessTemplate = "Tx_ProcessTemplate";
	
	/**
	 * ProcessLauncher, ProcessLaunchFile and ParentProcessId use the Pk_ prefix, while
	 * LinkProcessAndFile and IsLinkParentProcess use B_.
	 */
	public static final String ActionParam_ProcessLauncher  ="Pk_ProcessLauncher";
	public static final String ActionParam_ProcessLaunchDesc = "Tx_ProcessLaunchDesc";
	public static final String ActionParam_ProcessLaunchFile = "Pk_ProcessLaunchFile";
	public static final String ActionParam_LinkProcessAndFile = "B_LinkProcessAndFile";
	public static final String ActionParam_ParentProcessId = "Pk_ParentProcessId";
	public static final String ActionParam_IsLinkParentProcess = "B_IsLinkParentProcess";
	/**
	 * The value here is "Tx_ProcessDataNames", not a form of the field name, so search for that
	 * string when tracing where this key is read or written.
	 */
	public static final String ActionParam_InheritParentProcessDatas = "Tx_ProcessDataNames";
	public static final String ActionParam_Desc = "Tx_Desc";
	public static final String ActionParam_ReleaseNeedSign = "B_ReleaseNeedSign";
	/**
	 * This is the only key in the class with the I_ prefix.
	 */
	public static final String ActionParam_ReleaseExpiredDay = "I_ReleaseExpiredDay";
	/**
	 * The value is "B_IsReverseLink", which drops the word File that appears in the field name.
	 */
	public static final String ActionParam_ReverseFileLink = "B_IsReverseLink";
	public static final String ActionParam_FileAttachmentDesc = "Tx_AttachmentDesc";
	/**
	 * There are four distinct direction keys, H and V for User and for Public. The field names add
	 * Signature, but the values do not.
	 */
	public static final String ActionParam_User_SignatureHDirection = "Tx_UserHDirection";
	public static final String ActionParam_User_SignatureVDirection = "Tx_UserVDirection";
	public static final String ActionParam_Public_SignatureHDirection = "Tx_PublicHDirection";
	public static final String ActionParam_Public_SignatureVDirection = "Tx_PublicVDirection";
	public static final String ActionParam_SignaturePublicSeal = "Tx_PublicSeal";
	public static final String ActionParam_DataName = "Tx_DataName";
	
	//参数占位字符
	public static final String Param_StartChar = "{";
	/**
	 * Joining the pair around a placeholder name builds its marker text, so Param_StartChar +
	 * Param_User + Param_StopChar gives "{USER}". These braces are the same strings as
	 * CategoryConstants.SNPara_StartChar and SNPara_StopChar.
	 */
	public static final String Param_StopChar = "}";
	
	/**
	 * Function arguments use round brackets instead, so Func_GetParentPath + Func_StartChar gives
	 * "GETPARENTPATH(" and Func_StopChar closes it.
	 */
	public static final String Func_StartChar = "(";
	public static final String Func_StopChar = ")";
	
	public static final String Param_User = "USER";
	public static final String Param_Path = "PATH";
	public static final String Param_FullName = "FULLNAME";
	public static final String Param_NameOnly = "NAMEONLY";
	public static final String Param_ExtOnly = "EXTONLY";
	/**
	 * YY, MM and DD are the same strings as CategoryConstants.SNPara_YearDate, SNPara_MonthDate
	 * and SNPara_DayDate.
	 */
	public static final String Param_Year = "YY";
	public static final String Param_Month = "MM";
	public static final String Param_Day = "DD";
	
	//定义宏函数
	public static final String Func_GetFullName = "GETFULLNAME";
	/**
	 * Three function names are GET plus a placeholder name above: "GET" + Param_FullName is
	 * "GETFULLNAME", and the same holds for NAMEONLY and EXTONLY. GETPARENTPATH has no PARENTPATH
	 * placeholder to match.
	 */
	public static final String Func_GetNameOnly = "GETNAMEONLY";
	public static final String Func_GetExtOnly = "GETEXTONLY";
	public static final String Func_GetParentPath = "GETPARENTPATH";
}
