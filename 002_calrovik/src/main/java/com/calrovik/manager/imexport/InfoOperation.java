/*
 * Reads and writes single values in a file's XML info file. Each method turns the public path into
 * the info file path through PathManager.getInfoFile, then passes one element path from
 * _KfsConstants to KXmlTools. Setters pass any failure on to the caller and otherwise return true.
 * Getters log the exception through KLog and return an empty string (null for getMetaKeys), so a
 * caller cannot tell a failed read from an empty value. Every call resolves the path again and
 * touches the file once, so updating several fields means several separate writes, and
 * _KfsConstants.MountList must already be filled by KFSUtils.initKFSParameter.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

public class InfoOperation {
	/**
	 * Writes the file-level version under /Info/File/Version, while the per-version setters below
	 * keep their fields under /Info/Versions/V_<version>.
	 */
	public static boolean setVersion(String filePath,String version)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_Version, version);
		return true;
	}
	public static boolean setCreateTime(String filePath,String createTime)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_CreateTime, createTime);
		return true;
	}
	public static boolean setCreateUser(String filePath,String createUser)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_CreateUser, createUser);
		return true;
	}
	public static boolean setModifyTime(String filePath,String modifyTime)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_ModifyTime, modifyTime);
		return true;
	}
	public static boolean setModifyUser(String filePath,String modifyUser)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_ModifyUser, modifyUser);
		return true;
	}
	
	/**
	 * For version "3" the element written is /Info/Versions/V_3/CreateTime; the version string
	 * goes into the element name unchecked, so reads must pass exactly the same string to find it.
	 */
	public static boolean setVersionCreateTime(String filePath,String version,String createTime)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_Version_CreateTime(version), createTime);
		return true;
	}
	public static boolean setVersionCreateUser(String filePath,String version,String createUser)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_Version_CreateUser(version), createUser);
		return true;
	}
	public static boolean setVersionModifyTime(String filePath,String version,String modifyTime)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_Version_ModifyTime(version), modifyTime);
		return true;
	}
	public static boolean setVersionModifyUser(String filePath,String version,String modifyUser)throws Exception{
		String xmlfile = PathManager.getInfoFile(filePath);
		KXmlTools.setFileElement(xmlfile,_KfsConstants.Key_Version_ModifyUser(version), modifyUser);
		return true;
	}
	
	/**
	 * If MountList is still null, or on any XML error, the exception is caught here and the caller
	 * gets an empty string.
	 */
	public static String getVersion(String filePath){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile,_KfsConstants.Key_Version);
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	/**
	 * Reads the description kept under the version's own Meta node,
	 * /Info/Versions/V_<version>/Meta/MetaKey_VersionDescription, not under the file-level Meta
	 * that getMetaKeys lists.
	 */
	public static String getVersionDesc(String filePath,String version){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_VersionDesc(version));
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getCreateTime(String filePath){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_CreateTime);
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getCreateUser(String filePath){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_CreateUser);
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getModifyTime(String filePath){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_ModifyTime);
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getModifyUser(String filePath){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_ModifyUser);
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	
	public static String getVersionCreateTime(String filePath,String version){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_Version_CreateTime(version));
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getVersionCreateUser(String filePath,String version){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_Version_CreateUser(version));
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getVersionModifyTime(String filePath,String version){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_Version_ModifyTime(version));
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	public static String getVersionModifyUser(String filePath,String version){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_Version_ModifyUser(version));
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
	
	/**
	 * Lists the children of the file-level /Info/File/Meta element; null means either KXmlTools
	 * returned no array or the read failed.
	 */
	public static String[] getMetaKeys(String filePath){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			String[] metaKeys = KXmlTools.getFileElementChildren(xmlfile, _KfsConstants.Key_Meta);
			if(metaKeys == null)return null;
			
			// Each entry is overwritten in place with KStringTools.getName's result, so the array
			// returned is the same one KXmlTools handed back.
			for(int i = 0;i < metaKeys.length;i++){
				metaKeys[i] = KStringTools.getName(metaKeys[i]);
			}
			return metaKeys;
		}catch(Exception ex){
			KLog.error(ex);
			return null;
		}
	}
	public static String getMetaKeyValue(String filePath,String key){
		try{
			String xmlfile = PathManager.getInfoFile(filePath);
			// The element path is Key_Meta, a slash and the key, so a key that itself contains
			// slashes reaches deeper elements.
			return KXmlTools.getFileElement(xmlfile, _KfsConstants.Key_Meta + "/" + key);
		}catch(Exception ex){
			KLog.error(ex);
			return "";
		}
	}
}
