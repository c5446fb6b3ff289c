/*
 * Holds the shared settings and names for the file store. These are mutable statics that KFSUtils
 * fills at start-up, folder names placed under each partition's physical location, and element
 * paths into a file's .ks_xml info file that InfoOperation reads and writes. The per-version key
 * builders put the version string into an element name as V_<version>, so "3" yields
 * /Info/Versions/V_3/...
 */
package com.calrovik.manager.imexport;

public class _KfsConstants {
	public static String AdminUserId = "admin";
	public static String PublicFileSpace = "/publicfile";
	/**
	 * PathManager inserts the contents folder into content paths only when this is true; KFSUtils
	 * sets it from the config and defaults it to true when the tag is absent.
	 */
	public static boolean HasContentsFolder = false;
	/**
	 * Each row is {mount point, physical location}; it stays null until KFSUtils.initKFSParameter
	 * reads the partition table, and PathManager lookups fail before that.
	 */
	public static String[][] MountList = null;
	
	public static final String VERSION_MIN = "1";

	public static final String Fold_Content = "contents";
	public static final String Fold_Versions = "contents.versions";
	public static final String Fold_InfoFile = "contents.info";
	
	/**
	 * The temp and recycled folders repeat the same three folder names one level down, for example
	 * contents.temp/contents.info.
	 */
	public static final String TempFold_Content = "contents.temp"+"/"+"contents";
	public static final String TempFold_Versions = "contents.temp"+"/"+"contents.versions";
	public static final String TempFold_InfoFile = "contents.temp"+"/"+"contents.info";
	
	public static final String RecycledFold_Content = "contents.recycled"+"/"+"contents";
	public static final String RecycledFold_Versions = "contents.recycled"+"/"+"contents.versions";
	public static final String RecycledFold_InfoFile = "contents.recycled"+"/"+"contents.info";
	
	public static final String[] ReservedFoldNames = {"contents","contents.versions","contents.info","contents.lock","contents.temp","contents.recycled","contents.upload"};
	
	public static final String Ext_FileInfo = ".ks_xml";
	public static final String DefaultCharset = "utf-8";
	
	/**
	 * Each key is a slash-separated element path, so Key_Version is /Info/File/Version.
	 */
	public static final String Key_Version = "/"+"Info"+"/"+"File"+"/"+"Version";
	public static final String Key_CreateTime = "/"+"Info"+"/"+"File"+"/"+"CreateTime";
	public static final String Key_ModifyTime = "/"+"Info"+"/"+"File"+"/"+"ModifyTime";
	public static final String Key_CreateUser = "/"+"Info"+"/"+"File"+"/"+"CreateUser";
	public static final String Key_ModifyUser = "/"+"Info"+"/"+"File"+"/"+"ModifyUser";
	public static final String Key_Meta = "/"+"Info"+"/"+"File"+"/"+"Meta";
	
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
	public static final String Index_Tx_FileStatus = "Tx_FileStatus";
	public static final String Index_Tx_VersionDesc = "Tx_VersionDesc";
	
	public static String Key_Version_CreateTime(String version){
		return "/"+"Info"+"/"+"Versions"+"/"+"V_"+version+"/"+"CreateTime";
	}
	public static String Key_Version_CreateUser(String version){
		return "/"+"Info"+"/"+"Versions"+"/"+"V_"+version+"/"+"CreateUser";
	}
	public static String Key_Version_ModifyTime(String version){
		return "/"+"Info"+"/"+"Versions"+"/"+"V_"+version+"/"+"ModifyTime";
	}
	public static String Key_Version_ModifyUser(String version){
		return "/"+"Info"+"/"+"Versions"+"/"+"V_"+version+"/"+"ModifyUser";
	}
	public static String Key_Version_Meta(String version){
		return "/"+"Info"+"/"+"Versions"+"/"+"V_"+version+"/"+"Meta";
	}
	
	/**
	 * For version "3" this gives /Info/Versions/V_3/Meta/MetaKey_VersionDescription.
	 */
	public static String Key_VersionDesc(String version){
		return _KfsConstants.Key_Version_Meta(version)+"/"+"MetaKey_VersionDescription";
	}
	
}
