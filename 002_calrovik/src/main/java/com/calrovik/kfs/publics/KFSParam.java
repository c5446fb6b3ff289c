/*
 * Request parameter keys shared by KFS callers and handlers, each a string equal to the constant's
 * own name. Because constant names are unique within the class, so are these keys, unlike the
 * values in KFSConstant. The prefix is part of the key string, so a key such as "B_Flag" must be
 * sent and looked up with exactly that spelling.
 */
package com.calrovik.kfs.publics;

/**
 * KFS系统所用到的动态请求参数名 
 * 
 *
 */
public class KFSParam
{
	//系统通用参数key
	public  static final String Tx_AttributeName = "Tx_AttributeName";
	public  static final String Tx_AttributeValue= "Tx_AttributeValue";
	
	/**
	 * Tx_Path is a separate key from Tx_FilePath and Tx_DirPath, so a handler reading one gets
	 * nothing from a request that set another.
	 */
	public  static final String Tx_Path          = "Tx_Path";
	
	public  static final String Tx_FilePath      = "Tx_FilePath";
	public  static final String Tx_DirPath       = "Tx_DirPath";
	public  static final String Tx_FileVersion   = "Tx_FileVersion";

	public  static final String Tx_Rename        = "Tx_Rename";
	
	/**
	 * Source and destination each have their own path, version and token key, so a request that
	 * names two files carries both sets without collision.
	 */
	public  static final String Tx_SrcFilePath   = "Tx_SrcFilePath";
	public  static final String Tx_SrcFileVersion= "Tx_SrcFileVersion";
	public  static final String Tx_DestFilePath   = "Tx_DestFilePath";
	public  static final String Tx_DestFileVersion= "Tx_DestFileVersion";
	
	/**
	 * The B_ prefix belongs to the key string itself, so lookups must include it.
	 */
	public  static final String B_DeleteSrcFile     = "B_DeleteSrcFile";
	public  static final String B_CreateDestFile    = "B_CreateDestFile";
	public  static final String B_CreateDestVersion = "B_CreateDestVersion";
	
	public  static final String B_CreateFile     = "B_CreateFile";
	public  static final String B_CreateVersion  = "B_CreateVersion";
	public  static final String B_ListSubDirs      = "B_ListSubDirs";
	public  static final String B_ListSubFiles     = "B_ListSubFiles";
	public  static final String Tx_PreferredServer = "Tx_PreferredServer";
	public  static final String Tx_TokenId         = "Tx_TokenId";
	public  static final String Tx_SrcTokenId      = "Tx_SrcTokenId";
	public  static final String Tx_DestTokenId     = "Tx_DestTokenId";
	public  static final String Tx_OverwriteFileRecycled    = "Tx_OverwriteFileRecycled";
	
	public  static final String Tx_PreviewMode     = "Tx_PreviewMode";
	public  static final String B_PreviewPrintable = "B_PreviewPrintable";
	public  static final String Tx_FileMd5         = "Tx_FileMd5";
	
	public  static final String Tx_QueryDirScope   = "Tx_QueryDirScope";
	public  static final String Tx_QueryTerms      = "Tx_QueryTerms";
	public  static final String Tx_QueryId         = "Tx_QueryId";
	/**
	 * L_QueryOffset and L_QueryLimit are keys of their own, separate from Tx_QueryId, and each has
	 * to be set on its own.
	 */
	public  static final String L_QueryOffset      = "L_QueryOffset";
	public  static final String L_QueryLimit       = "L_QueryLimit";
	public  static final String Tx_QueryHighlighterKeywords="Tx_QueryHighlighterKeywords";
	
	public  static final String Json_PathArray     = "Json_PathArray";
	public  static final String Json_InformationFieldArray="Json_InformationFieldArray";
	
	/**
	 * Keys are compared as exact strings, so "Http_Uri" would not match Http_URI.
	 */
	public  static final String Http_URI           = "Http_URI";
	public  static final String Http_Request       = "Http_Request";
	public  static final String Http_Response      = "Http_Response";
	
	
	public  static final String Tx_DataroomId      = "Tx_DataroomId";
	public  static final String Tx_Databox         = "Tx_Databox";
	public  static final String Tx_Datafile        = "Tx_Datafile";
	public  static final String Tx_SourceDatafile  = "Tx_SourceDatafile";
	public  static final String Tx_LocalDataboxList= "Tx_LocalDataboxList";
	public  static final String Tx_DatafileList    = "Tx_DatafileList";
	public  static final String L_FileSize         = "L_FileSize";
	public  static final String Tx_FileType        = "Tx_FileType";
	public  static final String Tx_Fulltext        = "Tx_Fulltext";
	
	public  static final String Tx_ModelId         = "Tx_ModelId";
	public  static final String Tx_MethodId        = "Tx_MethodId";
	
	public  static final String Tx_ServerName      = "Tx_ServerName";
	public  static final String Tx_NameServer      = "Tx_NameServer";
	public  static final String Tx_DataServer      = "Tx_DataServer";
	public  static final String Tx_ConfigServer    = "Tx_ConfigServer";
	public  static final String Tx_CallbackServer  = "Tx_CallbackServer";
	
	public  static final String Tx_ServerList      = "Tx_ServerList";
	
	/**
	 * The client, server-invoke and event user and ip keys are three distinct pairs, so one
	 * parameter set can hold all three without one overwriting another.
	 */
	public  static final String Tx_ClientUsername  = "Tx_ClientUsername";
	public  static final String Tx_ClientPassword  = "Tx_ClientPassword";
	public  static final String Tx_ClientIp        = "Tx_ClientIp";
	
	public  static final String Tx_ServerInvokeClientUser = "Tx_ServerInvokeClientUser";
	public  static final String Tx_ServerInvokeClientIp   = "Tx_ServerInvokeClientIp";
	
	public  static final String Tx_ConfigKey       = "Tx_ConfigKey";
	public  static final String Tx_ConfigValue     = "Tx_ConfigValue";
	public  static final String Tx_GlobalPropName   ="Tx_GlobalPropName";
	public  static final String Tx_GlobalPropValue  ="Tx_GlobalPropValue";
	
	/**
	 * These keys spell Partion as KFSID and KFSPROP do; the spelling is part of the key and must
	 * match exactly.
	 */
	public  static final String Tx_PartionId        = "Tx_PartionId";
	public  static final String Tx_PartionNodeId    = "Tx_PartionNodeId";
	public  static final String Tx_PartionNodePath  = "Tx_PartionNodePath";
	public  static final String Tx_PartionMountpoint= "Tx_PartionMountpoint";
	public  static final String Tx_PartionWriteNum  = "Tx_PartionWriteNum";

	/**
	 * Tx_TransferId and Tx_TokenType name parameters only; the ids KFSID builds and the type
	 * strings in KFSConstant are the values that go under them.
	 */
	public  static final String Tx_TransferId       = "Tx_TransferId";
	public  static final String Tx_TransferStatus   = "Tx_TransferStatus";
	public  static final String Tx_TokenType        = "Tx_TokenType";
	public  static final String L_TokenIdleSecond   = "L_TokenIdleSecond";
	public  static final String L_TokenTargetSize   = "L_TokenTargetSize";
	
	public  static final String Tx_CallbackUrl      = "Tx_CallbackUrl";
	public  static final String Tx_StartTime        = "Tx_StartTime";
	public  static final String Tx_StopTime         = "Tx_StopTime";
	public  static final String L_OperationTime     = "L_OperationTime";
	public  static final String Tx_ExportVersion    = "Tx_ExportVersion";
	
	public  static final String Tx_EventType        = "Tx_EventType";
	public  static final String Tx_EventClientUser  = "Tx_EventClientUser";
	public  static final String Tx_EventClientIp    = "Tx_EventClientIp";
	
	public  static final String Tx_EventListnerId   = "Tx_EventListnerId";
	public  static final String Tx_EventListnerUrl  = "Tx_EventListnerUrl";
	public  static final String Tx_EventListnerDir  = "Tx_EventListnerDir";
	public  static final String Tx_EventListnerTypes= "Tx_EventListnerTypes";

	public  static final String B_Flag            = "B_Flag";
	
	public  static final String Tx_Url            = "Tx_Url";
	public  static final String Tx_XmlString      = "Tx_XmlString";
	public  static final String Tx_StringArray    = "Tx_StringArray";
	
	/**
	 * Tx_OldValue and Tx_NewValue are distinct keys, so one request can carry both.
	 */
	public  static final String Tx_Id             = "Tx_Id";
	public  static final String Tx_Type           = "Tx_Type";
	public  static final String Tx_OldValue       = "Tx_OldValue";
	public  static final String Tx_NewValue       = "Tx_NewValue";
}
