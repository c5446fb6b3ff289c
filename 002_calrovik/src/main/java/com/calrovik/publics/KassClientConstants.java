/*
 * Holds the command names and the length limit for the client's JavaScript command channel. Every
 * command value starts with "CMD_" and sits alongside a separate flag string. All fields are
 * public static and not final, so any code can reassign them at runtime, and every later reader
 * then sees the new value.
 */
package com.calrovik.publics;

public class KassClientConstants
{
    /* KASS客户端JS控制命令定义 */
    public static String KWIN_JSCMD_Flag = "KWINJSCMD";                             //KASS客户端js命令前缀字符串
    /**
     * Because these fields are not final, they are not compile-time constants: they cannot be used
     * as case labels in a switch, and string comparisons against them should use equals.
     */
    public static String KWIN_JSCMD_NullCmd = "CMD_NULL";                           //没有任何命令
    public static String KWIN_JSCMD_OpenPage = "CMD_OpenPage";                      //打开路径
    public static String KWIN_JSCMD_SetTitle = "CMD_SetTitle";                      //修改标题
    public static String KWIN_JSCMD_ReloadParent = "CMD_ReloadParent";              //刷新上级页面
    public static String KWIN_JSCMD_OpenDir = "CMD_OpenDir";                        //打开文件夹
    public static String KWIN_JSCMD_OVERFLOW = "CMD_OverFlow";                      //是否溢出
    /**
     * The only int in the class; changing it at runtime affects every reader at once, since the
     * field is shared and mutable.
     */
    public static int KWIN_JSCMD_MAXLENGTH = 255;                                   //最大长度
    public static String KWIN_JSCMD_PublicFile_Download = "CMD_PublicFile_Download";              //公共资料，下载
    public static String KWIN_JSCMD_PublicFile_DownloadAndOpen = "CMD_PublicFile_DownloadAndOpen";//公共资料，打开文件
    public static String KWIN_JSCMD_PublicFile_Modify = "CMD_PublicFile_Modify";                  //公共资料，修改文件
    public static String KWIN_JSCMD_PublicFile_CheckoutAndModify = "CMD_PublicFile_CheckoutModify";//公共资料，签出与修改
    public static String KWIN_JSCMD_PublicFile_UploadAndCheckin = "CMD_PublicFile_UploadAndCheckin";//公共资料，上传与更新
    public static String KWIN_JSCMD_PublicFile_OfficeModifyOnline = "CMD_PublicFile_OfficeModifyOnline";//公共资料，在线编辑，调用本地Office开启
    public static String KWIN_JSCMD_PublicFile_OfficeModifyWeb = "CMD_PublicFile_OfficeModifyWeb";//公共资料，在线编辑，在线编辑器编辑
    public static String KWIN_JSCMD_PublicFile_MultiUpload = "CMD_PublicFile_MultiUpload";//公共资料，多文件上传
    public static String KWIN_JSCMD_PublicFile_WordDiff = "CMD_PublicFile_WordDiff";//公共资料，Word文件版本比较
    /**
     * Personal-file values use their own "CMD_PersonalFile_" stem, distinct from the public and
     * system stems, so a handler can tell the three groups apart by value alone.
     */
    public static String KWIN_JSCMD_PersonalFile_Download = "CMD_PersonalFile_Download";              //个人资料，下载
    public static String KWIN_JSCMD_PersonalFile_DownloadAndOpen = "CMD_PersonalFile_DownloadAndOpen";//个人资料，打开文件
    public static String KWIN_JSCMD_PersonalFile_Modify = "CMD_PersonalFile_Modify";                  //个人资料，修改文件
    public static String KWIN_JSCMD_PersonalFile_OpenDir = "CMD_PersonalFile_OpenDir";  //个人资料，打开本地文件夹
    public static String KWIN_JSCMD_PersonalFile_ModifyUpdata = "CMD_PersonalFile_ModifyUpdata";  //个人资料，修改并上传
    public static String KWIN_JSCMD_PersonalFile_OfficeModifyOnline = "CMD_PersonalFile_OfficeModifyOnline";  //个人资料，在线编辑，调用本地Office开启
    public static String KWIN_JSCMD_PersonalFile_MultiUpload = "CMD_PersonalFile_MultiUpload";  //个人资料，多文件上传
    public static String KWIN_JSCMD_SystemFile_Download = "CMD_SystemFile_Download";              //系统资料，下载
    public static String KWIN_JSCMD_SystemFile_DownloadAndOpen = "CMD_SystemFile_DownloadAndOpen";//系统资料，打开文件
    public static String KWIN_JSCMD_SystemFile_Modify = "CMD_SystemFile_Modify";                  //系统资料，修改文件
    /**
     * Referenced by this exact field name, even though its value is spelled "Preview".
     */
    public static String KWIN_JSCMD_PreivewFile_OfficeControl = "CMD_PreviewFile_OfficeControl";  //预览Office
    public static String KWIN_JSCMD_PrintFile_OfficeControl = "CMD_PrintFile_OfficeControl";      //打印Office
    public static String KWIN_JSCMD_PreviewFile_FullScreen = "CMD_PreviewFile_FullScreen";        //全屏预览
}
