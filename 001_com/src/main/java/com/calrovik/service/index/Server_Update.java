/*
 * Keeps a local file-format version in conf/version.xml and runs upgrade methods from a version
 * history table, found by reflection. checkUpdate reads the stored version. If none is stored it
 * records the latest version. Otherwise it picks a starting row in the history table and invokes
 * that row's method and each later row's method in turn. After each step it saves the next
 * version, so a failure stops the run with the file at the last completed step.
 */
package com.calrovik.service.index;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
服务器端本地文件版本及程序升级
*/
class Server_Update{

	/**
	 * Version written when no version is recorded, and after the last history row has run.
	 */
	private static final String m_LatestVersion = "4.0.0"; 
	
	/**
	版本升级历史,二维数组,格式：版本号,升级程序方法名称;版本号,升级程序方法名称;版本号,升级程序方法名称;
	*/
	private static final String[][] m_HistoryVersions = new String[][]{
	};
	
	/**
	取本地文件格式版本信息
	*/
	private static String getCurrentVersion(){
		try{
			String sVersion = KXmlTools.getFileElement(_Constants.AppPath +"/conf/version.xml","/Server/Version");
			// A missing element reads as empty, which checkUpdate treats as a fresh install and
			// stamps with the latest version.
			if(sVersion==null) sVersion = "";
			return sVersion;
		}catch(Exception ex){
			KLog.error(ex);
			// An empty result means the file is absent; null means an existing file could not be
			// read, and checkUpdate then leaves it untouched.
			if(!new java.io.File(_Constants.AppPath +"/conf/version.xml").exists()) return "";
			return null;
		}
	}
	
	/**
	设置本地文件格式版本信息
	*/
	private static void setCurrentVersion(String sVersion){
		try{
			KXmlTools.setFileElement(_Constants.AppPath +"/conf/version.xml","/Server/Version",sVersion);
		}catch(Exception ex){
			KLog.error(ex);
		}
	}
	
	/**
	检出需要执行的版本升级程序
	*/
	public static void checkUpdate(){
		String sCurVersion = getCurrentVersion();
		
		// Null means the version file exists but could not be read, so nothing is run or written.
		if(sCurVersion==null) return;
		if(sCurVersion.length()==0){
			setCurrentVersion(m_LatestVersion);
			return;
		}
		
		if(sCurVersion.equalsIgnoreCase(m_LatestVersion))return;
		if(m_HistoryVersions==null || m_HistoryVersions.length<=0){
			return;
		}
		
		int iUpdateStart = -1;
		//最理想的情况
		for(int i=0;i<m_HistoryVersions.length;i++){
			if(m_HistoryVersions[i][0].equals(sCurVersion)){
				iUpdateStart = i;
				break;
			}
		}

		//历史版本里没有与当前对应上的版本号,向后推荐
		if(iUpdateStart<0){
			for(int i=0;i+1<m_HistoryVersions.length;i++){
				// Starts at the last row below the current version when no row matches exactly,
				// e.g. rows 1.0, 2.0, 3.0 with current 2.5 start at the 2.0 row.
				if(compareVersion(m_HistoryVersions[i][0],sCurVersion)<0 && compareVersion(m_HistoryVersions[i+1][0],sCurVersion)>0){
					iUpdateStart=i;
					break;
				}
			}
		}
		
		try{
			// The version is saved after every successful step, so a later exception leaves the
			// recorded version at the next version after the last completed row.
			for(int i=iUpdateStart;i<m_HistoryVersions.length;i++){
				invokeUpdateMethod(m_HistoryVersions[i][1]);
				
				String sNextVersion= "";
				if(i+1<m_HistoryVersions.length)sNextVersion = m_HistoryVersions[i+1][0];
				else sNextVersion = m_LatestVersion;
				setCurrentVersion(sNextVersion);
			}
			return;
		}catch(Exception e){
			KLog.error(e);
		}
	}
	

	/** 
	比较版本号,左边大返回1,相等返回0,左边小返回-1
	*/
	private static int compareVersion(String sVersion1,String sVersion2){
		if(sVersion1==null)sVersion1="";
		if(sVersion2==null)sVersion2="";
		sVersion1=sVersion1.trim().toLowerCase();
		sVersion2=sVersion2.trim().toLowerCase();
		if(sVersion1.equals(sVersion2))return 0;
		// An empty version sorts below any non-empty one.
		if(sVersion1.length()==0)return -1;
		if(sVersion2.length()==0)return 1;
		
		String[] sVersion1Items = sVersion1.split("\\.");
		String[] sVersion2Items = sVersion2.split("\\.");
		
		int iLimit = sVersion1Items.length;
		if(iLimit>sVersion2Items.length)iLimit=sVersion2Items.length;
		for(int i=0;i<iLimit;i++){
			if(sVersion1Items[i].equals(sVersion2Items[i]))continue;
			// Segments are compared numerically, so "4.0.10" vs "4.0.9" gives 1; a non-numeric
			// segment throws NumberFormatException.
			if(Integer.parseInt(sVersion1Items[i]) < Integer.parseInt(sVersion2Items[i]))return -1;
			else return 1;
		}
		// With a shared prefix the longer version is greater, e.g. "4.0" vs "4.0.1" gives -1.
		if(sVersion1Items.length>sVersion2Items.length)return 1;
		return -1; 
	}

	/**
	运行指定升级方式(私有)
	*/
	private static void invokeUpdateMethod(String sMethodName) throws Exception{
		try{
			Server_Update xTarget = new Server_Update();
			// getDeclaredMethod also finds private methods, which is why accessibility is forced
			// before invoking.
			Method mMethod = Server_Update.class.getDeclaredMethod(sMethodName,null);
			if(mMethod!=null){
				if(!mMethod.isAccessible()) mMethod.setAccessible(true);
				mMethod.invoke(xTarget,null);
			}
		}catch (InvocationTargetException e) {
			// Exceptions from the upgrade method are unwrapped and rethrown so checkUpdate stops,
			// while Errors are only logged and the run continues.
			if (e.getTargetException()!=null) {
				Throwable t = e.getTargetException();
				if (t instanceof Exception) {
					throw (Exception)t;
				}
				KLog.error(t);
			} else {
				throw e;
			}
		}
	}

}
