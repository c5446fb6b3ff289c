/*
 * Collects the string keys and int codes of the user-interface settings. These cover desktop panel
 * kinds with their show or hide state and system or custom type, system-wide login and preview
 * switches, web and desktop-client context-menu items with their double-click settings,
 * double-click operation names and client login options. Value groups sit beside the setting keys:
 * the Dbclick_Operation_ strings and the Client_LoginPageIpPort_ strings. The class has no
 * methods, so nothing here checks that a stored value belongs to any group.
 */
package com.calrovik.publics;

/**
 * 界面配置常量
 *
 */
public class UIConstants
{
	//桌面面板类别
	public static final String  DesktopPanel_Favorite="dp_favorite";//我的收藏
	/**
	 * The panel ids use mixed prefixes: Favorite and RecentOperationFile start with dp_, while
	 * every other panel id starts with db_. A prefix test therefore can't pick out all panels;
	 * compare the whole string.
	 */
	public static final String  DesktopPanel_PublicFavorite="db_publicfavorite";//公共收藏
	public static final String  DesktopPanel_RecentOperationFile="dp_recentoptfile";//最近访问
	public static final String  DesktopPanel_MyCheckout="db_mycheckout";//我的签出文件
	public static final String  DesktopPanel_RecommendToMe="db_recommedntome";//推荐给我的文件
	public static final String  DesktopPanel_ReleaseToMe="db_realeasetome";//共享给我的文件
	public static final String  DesktopPanel_SystemBoard="db_sysboard";//系统公告
	public static final String  DesktopPanel_MyReceiveMsg="db_myreceivemsg";//我的消息
	public static final String  DesktopPanel_MyLauncheProcess="db_mylaunchprocess";//我发起的流程
	public static final String  DesktopPanel_WaitMeHandleProcess="db_waitmehandleprocss";//待我处理的流程
	
	//面板状态
	public static final int  DesktopPanel_ShowStatus=1;//显示状态
	/**
	 * Show is 1 and hide is 0, so the panel state reads like a boolean stored as an int.
	 */
	public static final int  DesktopPanel_HideStatus=0;//隐藏状态
	
	//展示类型
	public static final int  DesktopPanel_SystemType=1;//系统面板
	/**
	 * The panel types start at 1, so 0 is not a valid type, unlike the status codes above where 0
	 * means hidden.
	 */
	public static final int  DesktopPanel_CustomerType=2;//自定义面板
	
	
	/*-----------------系统配置-----------------*/
	
	public static final String  System_ForbidWebLogin="System_ForbidWebLogin";//禁止web登陆
	/**
	 * From here through the Client_ settings keys, each key's string equals its field name; for
	 * example, System_ForbidWebLogin holds "System_ForbidWebLogin". This is unlike the panel ids
	 * above and the value words below.
	 */
	public static final String  System_ForbidClientProgramLogin="System_ForbidClientProgramLogin";//禁止程序登陆
	public static final String  System_PreviewConfigWay="System_PreviewConfigWay";//文件预览打开方式
	public static final String  System_OfficeOnlineEditForceDownload="System_OfficeOnlineEditForceDownload";//office在线编辑强制下载
	public static final String  System_OfficeOnlineEditSupportCopy="System_OfficeOnlineEditSupportCopy";//支持Copy操作
	public static final String  System_OfficeOnlineEditAutoCheckout="System_OfficeOnlineEditAutoCheckout";//在线编辑文件自动签出
	
	
	/*-----------------Web控制台-----------------*/

	public static final String  Web_BatchTransfer="Web_BatchTransfer";//批量传输
	public static final String  Web_OfficeOnlineModify="Web_OfficeOnlineModify";//Office在线编辑
	public static final String  Web_DownAndOpen="Web_DownAndOpen";//下载&下载并打开
	public static final String  Web_CheckoutAndModify="Web_CheckoutAndModify";//签出&签出并编辑
	/**
	 * The web console and the desktop client each have their own disable-when-no-permission key
	 * (Web_ and Client_ prefixes), so one can be set without the other.
	 */
	public static final String  Web_ContextMenuNoPermissionIsForbid="Web_ContextMenuNoPermissionIsForbid";//无权则禁用
	
	/**
	 * Web context-menu keys pair with the ClientCM_ keys further down, but the sets differ. For
	 * example, only the client has FileSyn, TextFileDifference and CopyToClipboard, and only the
	 * web has MenuEnabled.
	 */
	public static final String  WebCM_DownloadAndOpen="WebCM_DownloadAndOpen";//web下载并打开
	public static final String  WebCM_PreviewFile="WebCM_PreviewFile";//web文件预览
	public static final String  WebCM_PrintFile="WebCM_PrintFile";//web文件打印
	public static final String  WebCM_CheckoutModify="WebCM_CheckoutModify";//web签出编辑
	public static final String  WebCM_OfficeRemoteModify="WebCM_OfficeRemoteModify";//web-office远程编辑
	public static final String  WebCM_OfficeOnlineModify="WebCM_OfficeOnlineModify";//web-office在线编辑
	public static final String  WebCM_TxtOnlineModify="WebCM_TxtOnlineModify";//web-txt在线编辑
	public static final String  WebCM_FlagFileStatus="WebCM_FlagFileStatus";//web文件标识
	public static final String  WebCM_RecommendFile="WebCM_RecommendFile";//web文件推荐
	public static final String  WebCM_ReleaseFile="WebCM_ReleaseFile";//web文件共享
	public static final String  WebCM_LauncherWorkflow="WebCM_LauncherWorkflow";//web文件发起流程
	public static final String  WebCM_SubscribeFile="WebCM_SubscribeFile";//web文件订阅
	public static final String  WebCM_GuestAccessFile="WebCM_GuestAccessFile";//web文件外链
	public static final String  WebCM_FavoriteFile="WebCM_FavoriteFile";//web文件收藏
	public static final String  WebCM_OfficeSaveAsPDF="WebCM_OfficeSaveAsPDF";//web-office另存为PDF
	public static final String  WebCM_MenuEnabled="WebCM_MenuEnabled";//web菜单是否可用
	
	/**
	 * These are separate keys from WebCM_DownloadAndOpen and WebCM_CheckoutModify above, with
	 * separate strings.
	 */
	public static final String  WebCM_Download="WebCM_Download";//web下载
	public static final String  WebCM_Checkout="WebCM_Checkout";//web签出
	
	/**
	 * Each console has four double-click keys: preview, download, edit and Office edit. The
	 * Dbclick_Operation_ strings below name operations such as Preview and Download.
	 */
	public static final String  WebCM_PreviewDbclickOperation="WebCM_PreviewDbclickOperation";//web预览时双击操作
	public static final String  WebCM_DownloadDbclickOperation="WebCM_DownloadDbclickOperation";//web下载时双击操作
	public static final String  WebCM_ModifyDbclickOperation="WebCM_ModifyDbclickOperation";//web编辑时双击操作
	/**
	 * The _0ffice suffix is written with a zero, both in the field name and in its string, so it
	 * must be typed exactly that way to match.
	 */
	public static final String  WebCM_ModifyDbclickOperation_0ffice="WebCM_ModifyDbclickOperation_0ffice";//web-office时编辑双击操作
	
	
	/*-----------------客户端控制台-----------------*/
	
	public static final String  ClientCM_FileSyn="ClientCM_FileSyn";//客户端文件同步
	public static final String  ClientCM_PreviewFile="ClientCM_PreviewFile";//客户端文件预览
	public static final String  ClientCM_PrintFile="ClientCM_PrintFile";//客户端文件打印
	public static final String  ClientCM_OpenParentFolderForNewWindow="ClientCM_OpenParentFolderForNewWindow";//客户端新窗口打开父级目录
	public static final String  ClientCM_OpenOwnFolder="ClientCM_OpenOwnFolder";//客户端打开本地工作区目录
	public static final String  ClientCM_OfficeRemoteModify="ClientCM_OfficeRemoteModify";//客户端-office远程编辑
	public static final String  ClientCM_OfficeOnlineEdit="ClientCM_OfficeOnlineEdit";//客户端-office在线编辑
	public static final String  ClientCM_TxtOnlineEdit="ClientCM_TxtOnlineEdit";//客户端-txt在线编辑
	public static final String  ClientCM_FlagFileStatus="ClientCM_FlagFileStatus";//客户端文件标识
	public static final String  ClientCM_RecommendFile="ClientCM_RecommendFile";//客户端文件推荐
	public static final String  ClientCM_ReleaseFile="ClientCM_ReleaseFile";//客户端文件共享
	public static final String  ClientCM_LauncherWorkflow="ClientCM_LauncherWorkflow";//客户端文件发起流程
	public static final String  ClientCM_SubscribeFile="ClientCM_SubscribeFile";//客户端文件订阅
	public static final String  ClientCM_GuestAccessFile="ClientCM_GuestAccessFile";//客户端文件外链
	public static final String  ClientCM_FavoriteFile="ClientCM_FavoriteFile";//客户端文件收藏
	public static final String  ClientCM_TextFileDifference="ClientCM_TextFileDifference";//客户端文件差异比较
	public static final String  ClientCM_CopyToClipboard="ClientCM_CopyToClipboard";//客户端复制路径到剪贴板
	public static final String  ClientCM_OfficeFileSaveAsPDF="ClientCM_OfficeFileSaveAsPDF";//客户端-office另存为PDF
	public static final String  ClientCM_SendMailAttachment="ClientCM_SendMailAttachment";//客户端发送附件
	public static final String  ClientCM_OpenFile="ClientCM_OpenFile";//客户端打开文件
	/**
	 * ClientCM_CheckOutFile ("ClientCM_CheckOutFile") and ClientCM_Checkout ("ClientCM_Checkout")
	 * below are two different keys, and their strings differ in case and length.
	 */
	public static final String  ClientCM_CheckOutFile="ClientCM_CheckOutFile";//客户端签出
	
	public static final String  ClientCM_Download="ClientCM_Download";//客户端下载
	public static final String  ClientCM_Checkout="ClientCM_Checkout";//客户端签出文档
	
	public static final String  ClientCM_PreviewDbclickOperation="ClientCM_PreviewDbclickOperation";//客户端预览时双击操作
	public static final String  ClientCM_DownloadDbclickOperation="ClientCM_DownloadDbclickOperation";//客户端下载时双击操作
	public static final String  ClientCM_ModifyDbclickOperation="ClientCM_ModifyDbclickOperation";//客户端编辑时双击操作
	public static final String  ClientCM_ModifyDbclickOperation_0ffice="ClientCM_ModifyDbclickOperation_0ffice";//Office客户端编辑时双击操作
	
	
	/*-----------------双击操作-----------------*/
	
	public static final String  Dbclick_Operation_Detail="Detail";//详情
	/**
	 * The double-click values are plain capitalized words with no prefix. The two Office ones drop
	 * the word Office from their values, giving RemoteModify and OnlineModify.
	 */
	public static final String  Dbclick_Operation_Preview="Preview";//预览
	public static final String  Dbclick_Operation_Download="Download";//下载
	public static final String  Dbclick_Operation_DownloadOpen="DownloadOpen";//下载并打开
	public static final String  Dbclick_Operation_CheckOutModify="CheckOutModify";//签出并编辑
	public static final String  Dbclick_Operation_OfficeRemoteModify="RemoteModify";//远程编辑
	public static final String  Dbclick_Operation_OfficeOnlineModify="OnlineModify";//在线编辑
	
	
	/*-----------------系统客户端-----------------*/
	
	public static final String  Client_ContextMenuNoPermissionIsForbid="Client_ContextMenuNoPermissionIsForbid";//无权则禁用
	/**
	 * The desktop-client keys cover fixed server address and port, remembered credentials, the
	 * login page's address display, the local workspace and local file creation.
	 */
	public static final String  Client_FixedIp="Client_FixedIp";//固定ip
	public static final String  Client_FixedPort="Client_FixedPort";//固定端口
	public static final String  Client_RecodeUserName="Client_RecodeUserName";//记录用户名
	public static final String  Client_RecodePassword="Client_RecodePassword";//记录用户密码
	public static final String  Client_LoginPageShowIpPort="Client_LoginPageShowIpPort";//登录页面显示ip端口
	public static final String  Client_LocalWorkSpace="Client_LocalWorkSpace";//本地工作区
	public static final String  Client_CreatLocalFile="Client_CreatLocalFile";//创建本地文件

	/**
	 * The three login-page display values are lower-case words (hidden, show, errorshow), unlike
	 * the capitalized setting keys, so a case-sensitive compare must use them as written.
	 */
	public static final String  Client_LoginPageIpPort_Hidden="hidden";//隐藏
	public static final String  Client_LoginPageIpPort_Show="show";//显示
	public static final String  Client_LoginPageIpPort_ErrorShow="errorshow";//错误时显示
}
