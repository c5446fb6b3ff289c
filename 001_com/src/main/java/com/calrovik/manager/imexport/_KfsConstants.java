/*
 * Defines the names the file store uses on disk and in its index. These are the admin account and
 * the public space; the contents, versions and info folders with their temp and recycled
 * counterparts; and the extension and charset of file-info files. They also cover the slash-path
 * keys read inside those files and the index field names. The Key_Version_* methods build
 * per-version keys by putting the version after a V_ prefix.
 */
package com.calrovik.manager.imexport;

/**
 * 文件相关的常量
 */
public class _KfsConstants {
	// 系统管理员账号
	public static String AdminUserId = "admin";
	//// 系统目录空间
	public static String PublicFileSpace = "/publicfile";
	// 列表
	public static String MountList[][] = null;
	//// 内部使用
	// 版本参数
	public static final String VERSION_MIN = "1";
	// 目录和文件名的定义
	public static final String Fold_Content = "contents";
	/**
	 * The versions and info names both start with the contents name; the temp and recycled sets
	 * below nest the same three names under their own parent folder.
	 */
	public static final String Fold_Versions = "contents.versions";
	public static final String Fold_InfoFile = "contents.info";
	// Temp文件夹
	public static final String TempFold_Content = "contents.temp/contents";
	public static final String TempFold_Versions = "contents.temp/contents.versions";
	public static final String TempFold_InfoFile = "contents.temp/contents.info";
	// Recycled文件夹(垃圾箱用)
	public static final String RecycledFold_Content = "contents.recycled/contents";
	public static final String RecycledFold_Versions = "contents.recycled/contents.versions";
	public static final String RecycledFold_InfoFile = "contents.recycled/contents.info";
	// 文件信息文件的扩展名
	public static final String Ext_FileInfo = ".ks_xml";
	// 文件信息文件的默认编码
	public static final String DefaultCharset = "utf-8";
	// 文件信息的键值相关定义
	// ----路径属性
	public static final String Key_Version = "/Info/File/Version";
	/**
	 * Single-file keys are slash paths whose first segment is the root element name, the form the
	 * _CommonUtils path helpers split into a root and the rest.
	 */
	public static final String Key_CreateTime = "/Info/File/CreateTime";
	public static final String Key_ModifyTime = "/Info/File/ModifyTime";
	public static final String Key_CreateUser = "/Info/File/CreateUser";
	public static final String Key_ModifyUser = "/Info/File/ModifyUser";
	public static final String Key_Meta = "/Info/File/Meta";
	/**
	 * For version "3" this returns /Info/Versions/V_3/CreateTime; the other per-version builders
	 * differ only in the last segment.
	 */
	public static String Key_Version_CreateTime(String version) {
		return "/Info/Versions/V_" + version + "/CreateTime";
	}
	public static String Key_Version_CreateUser(String version) {
		return "/Info/Versions/V_" + version + "/CreateUser";
	}
	public static String Key_Version_ModifyTime(String version) {
		return "/Info/Versions/V_" + version + "/ModifyTime";
	}
	public static String Key_Version_ModifyUser(String version) {
		return "/Info/Versions/V_" + version + "/ModifyUser";
	}
	public static String Key_Version_Meta(String version) {
		return "/Info/Versions/V_" + version + "/Meta";
	}
	// 索引字段
	public static final String Index_Tx_Path = "Tx_Path";
	public static final String Index_Tx_Name = "Tx_Name";
	public static final String Index_Pk_CreateUser = "Pk_CreateUser";
	public static final String Index_Dt_CreateTime = "Dt_CreateTime";
	public static final String Index_Pk_ModifyUser = "Pk_ModifyUser";
	public static final String Index_Dt_ModifyTime = "Dt_ModifyTime";
	public static final String Index_Tx_Version = "Tx_Version";
	public static final String Index_Tx_FileType = "Tx_FileType";
	public static final String Index_Do_Size = "Do_Size";
	public static final String Index_Tx_Category = "Tx_Category";
	public static final String Index_Tx_Content = "Tx_Content";
}
