/*
 * Defines the numeric and string codes for shared documents: permission bit flags, operation log
 * codes, sign and receipt states, and message minor types.
 */
package com.calrovik.publics;

public class MyDocumentConstants
{
    /**
     * Each permission is a single bit, so a set is combined with bitwise OR and tested with AND;
     * preview plus download is 0x0003.
     */
    public static final int SharePermission_PreviewFile = 0x0001;
    public static final int SharePermission_DownloadFile = 0x0002;
    public static final int SharePermission_ModifyFile = 0x0004;
    public static final int SharePermission_CreateFile = 0x0008;
    public static final int SharePermission_CreateDir = 0x0010;
    
    /**
     * Full control is a separate bit rather than the union of the five bits above (0x001F), so it
     * has to be tested on its own.
     */
    public static final int SharePermission_FullControl = 0x0100;
    
    /**
     * Log codes run from 1 to 14, then 21 to 24 for sharing, then 31; values in the gaps have no
     * constant here.
     */
    public static final int LogType_CreateFile = 1;//1,创建文件;
    public static final int LogType_ReadFile = 2;//2,读取文件;
    public static final int LogType_ReadVersion = 3;//3,读取文件版本;
    public static final int LogType_RenameFile = 4;//4,重命名文件;
    public static final int LogType_WriteFile = 5;//5,保存文件;
    public static final int LogType_CreateVersion = 6;//6,创建文件版本;
    public static final int LogType_DeleteFile = 7;//7,删除文件;
    public static final int LogType_CreateDir = 8;//8,创建文件夹;
    public static final int LogType_RenameDir = 9;//9,重命名文件夹;
    public static final int LogType_DeleteDir = 10;//10,删除文件夹;
    public static final int LogType_RollbackVersion = 11;//11,版本回滚;
    public static final int LogType_PreviewFile = 12;//12,预览文件;
    public static final int LogType_PrintFile = 13;//13,打印文件;
    public static final int LogType_DeleteVersion = 14;//14,删除版本;
    public static final int LogType_ShareAdd = 21;//21,添加共享;
    public static final int LogType_ShareDelete = 22;//22,删除共享;
    public static final int LogType_ShareSign = 23;//23,修改共享阅读签收;
    public static final int LogType_ShareReceipt = 24;//24,修改共享回执;
    public static final int LogType_CancelShareMe = 31;//31，取消我的共享;
    
    public static final int SignType_Yes = 1;            //已签收
    public static final int SignType_No = 0;             //未签收
    
    public static final int ReceiptType_Yes = 1;        //已提交回执
    public static final int ReceiptType_No = 0;         //未提交回执
    
    /**
     * These minor types are strings, not ints, so compare them with equals.
     */
    public static final String Msg_MinorType_Share = "1";
    public static final String Msg_MinorType_Sign = "2";
    public static final String Msg_MinorType_Receipt = "3";
}
