/*
 * Defines the ids of the top-level directory-tree menus and the table of back-office control-panel
 * entries. Each row of ControlPanelList is a five-string array read by position: key, name, icon
 * path, page path and owning module. The name cell holds dotted codes, sometimes joined by '+',
 * such as v.file+v.report. The module cell names one model, several comma-separated models, or is
 * empty, as in the Control_UserCenter row. Several rows share a module: FileCenterModel owns five
 * of them, from Control_FileReport to Control_LockManage.
 */
package com.calrovik.publics;

/**
 * The class has only static fields, so callers use it without creating an instance.
 * ControlPanelList holds 29 rows, in blank-line-separated groups of 9, 4, 4, 9 and 3, so index 0
 * is Control_UserCenter and index 28 is Control_Schedule. Each inner array has exactly five cells,
 * so indexes 0 to 4 are valid for every row. For example, row 1 (Control_UserLog) has the name
 * v.user+v.log, the page /kass/basic/system/logs/userlog/page_main.jsp and the module cell
 * "UserLogModel,AuthLogModel", which names two models. Every icon is a .gif except the
 * Control_Signature row, which uses .png.
 */
public class TopMenuConstants
{
	//目录树列表id
	public static final String TopMenuId_desktop="Menu_Desktop";
	/**
	 * All menu ids share the Menu_ prefix; only the desktop field name starts in lower case, so it
	 * must be referred to as TopMenuId_desktop.
	 */
	public static final String TopMenuId_MyDocument="Menu_MyDocument";
	public static final String TopMenuId_PublicFile="Menu_PublicFile";
	public static final String TopMenuId_Category="Menu_Category";
	public static final String TopMenuId_Workflow="Menu_Workflow";
	

	//后台配置项列表
	public static final String[][] ControlPanelList=
	{
	//key/名称/图标/链接/所属模块
	{"Control_UserCenter","v.usercenter","/kass/basic/system/image/usercenter.gif","/kass/basic/system/user/page_user_main.jsp",""},
	{"Control_UserLog","v.user+v.log","/kass/basic/system/image/userlog.gif","/kass/basic/system/logs/userlog/page_main.jsp","UserLogModel,AuthLogModel"},
	{"Control_FileReport","v.file+v.report","/kass/basic/system/image/filelog.gif","/kass/basic/system/logs/filereport/page_main.jsp","FileCenterModel"},
	{"Control_UI","m.000552+v.manage","/kass/basic/system/ui/images/ui_config.gif","/kass/basic/system/ui/page_manage.jsp","UIModel"},
	{"Control_ViewConfig","v.fileviewmanage","/kass/basic/system/view/image/viewmanager.gif","/kass/basic/system/view/page_manage.jsp","ViewModel"},
	{"Control_PermissionManage","v.file+v.permission+v.manage","/kass/basic/system/image/permission_clear.gif","/kass/basic/system/permission/page_main.jsp","FileCenterModel"},
	{"Control_FileRecycled","m.000138","/kass/basic/system/image/restoration.gif","/kass/basic/system/filerestoration/page_restoration.jsp","FileCenterModel"},
	{"Control_VersionManage","v.file+v.version+v.manage","/kass/basic/system/image/versionmanage.gif","/kass/basic/system/version/page_manage.jsp","FileCenterModel"},
	{"Control_LockManage","m.000144","/kass/basic/system/image/lock.gif","/kass/basic/system/filelock/page_filelock.jsp","FileCenterModel"},
	
	{"Control_FileSubscribe","v.filesubscribe+v.manage","/kass/units/filesubscribe/image/subscribe_large.gif","/kass/units/filesubscribe/system/page_manage.jsp","FileSubscribeModel"},
	{"Control_FileRelease","v.file+v.release+v.manage","/kass/units/filerelease/image/releasedocument.gif","/kass/units/filerelease/system/page_release_system.jsp","FileReleaseModel"},
	{"Control_FileStatus","v.filestatus+v.manage","/kass/units/filestatus/image/filestatus_large.gif","/kass/units/filestatus/system/page_manage.jsp","FileStatusModel"},
	{"Control_FileTemplate","v.file+v.template+v.manage","/kass/units/filetemplate/image/template_large.gif","/kass/units/filetemplate/system/page_template_manage.jsp","FileTemplateModel"},
	
	{"Control_FoldStrategy","v.foldstrategy","/kass/units/foldstrategy/image/foldstrategy.gif","/kass/units/foldstrategy/system/page_manage.jsp","FoldStrategyModel"},
	{"Control_EmailAttachment","m.01358","/kass/basic/system/advanceop/image/emailattachment.gif","/kass/basic/system/advanceop/system/page_manage.jsp","EmailAttachmentModel"},
	{"Control_Category","v.categorymanage","/kass/units/category/image/categorymanage.gif","/kass/units/category/system/page_manage.jsp","CategoryModel"},
	{"Control_Action","v.actionmanage","/kass/units/action/image/actionmanage.gif","/kass/units/action/system/page_manage.jsp","ActionModel"},
	
	{"Control_PublicFavorite","v.publicfavorite","/kass/units/publicfavorite/image/publicfavorite_big.gif","/kass/units/publicfavorite/system/page_manage.jsp","PublicFavoriteModel"},
	{"Control_GuestAccess","v.file+v.outer+v.href","/kass/units/guestaccess/image/guestaccessmanage.gif","/kass/units/guestaccess/system/page_manage.jsp","GuestAccessModel"},
	{"Control_InfoPublish","v.infopublish+v.manage","/kass/units/infopublish/system/image/infopublish.gif","/kass/units/infopublish/system/page_infopublish.jsp","InfoPublishModel"},
	{"Control_Workflow","v.workflowmanage","/kass/units/workflow/image/workflowmanage.gif","/kass/units/workflow/system/page_manage.jsp","WorkflowModel"},
	{"Control_Message","v.messagemanage","/kass/units/message/image/messagemanage.gif","/kass/units/message/system/page_manage.jsp","MessageModel"},
	{"Control_MyDocument","v.mydocument+v.manage","/kass/units/mydocument/image/mydocumentlimit.gif","/kass/units/mydocument/system/page_mydocument_manage.jsp","MyDocumentModel"},
	{"Control_LoginSecurity","v.loginsecuritymanage","/kass/units/loginsecurity/image/ipmacmanage.gif","/kass/units/loginsecurity/system/page_manage.jsp","LoginSecurityModel"},
	{"Control_SecretFile","v.secretfile+v.manage","/kass/units/secretfile/image/secretfile.gif","/kass/units/secretfile/system/page_manage.jsp","SecretFileModel"},
	{"Control_KFSDataServer","KFS+v.dataserver+v.manage","/kass/basic/system/dataserver/image/dataserver.gif","/kass/basic/system/dataserver/page_main.jsp","DataServerModel"},
	
	{"Control_Offline","v.offlinefile+v.config","/kass/units/offlinefile/image/offlineconfig.gif","/kass/units/offlinefile/system/page_main.jsp","OfflineModel"},
	{"Control_Signature","v.esealsignature","/kass/units/signature/image/signature.png","/kass/units/signature/system/page_main.jsp","SignatureModel"},
	{"Control_Schedule","v.auto+v.task+v.schedule","/kass/basic/system/schedule/image/schedule.gif","/kass/basic/system/schedule/system/page_main.jsp","TaskScheduleModel"}
	};
}
