/*
 * Fills the shared mount table and contents-folder flag in _KfsConstants from model-kfs.xml under
 * the install folder; PathManager reads both, so this must run before any path lookup. An error is
 * logged and stops reading at that point, leaving whatever was already set.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

public class KFSUtils {
	public static void initKFSParameter(){
		try{
			String root = _Global.getInstallDir();
			// Without an existing install directory nothing is read, so MountList stays as it was,
			// null by default.
			if(!KFileTools.isExist(root) || !KFileTools.isDir(root))return;
			String modelKfsConfigFile = KStringTools.parsePath(root+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
						
			String [] children = KXmlTools.getFileElementChildren(modelKfsConfigFile, "/KFS/PartionTable");
			if(children!=null){
				_KfsConstants.MountList = new String[children.length][2];
				for(int i=0;i<children.length;i++){
					_KfsConstants.MountList[i][0] = KXmlTools.getFileElement(modelKfsConfigFile, children[i] + "/MountPoint");
					_KfsConstants.MountList[i][1] = KXmlTools.getFileElement(modelKfsConfigFile, children[i] + "/PhysicalLocation");
					// a relative physical location is taken from the install folder, as the web application takes it
					if(!new java.io.File(_KfsConstants.MountList[i][1]).isAbsolute())_KfsConstants.MountList[i][1] = KStringTools.parsePath(root+"/"+_KfsConstants.MountList[i][1]);
				}
			}
			
			String hasContentsFolder = KXmlTools.getFileElement(modelKfsConfigFile, "/KFS/HasContentsFolder");
			// A missing or empty tag counts as "true"; any other text besides "true" in any case,
			// such as "yes", turns the flag off.
			if(hasContentsFolder==null || hasContentsFolder.length()==0)hasContentsFolder="true";
			_KfsConstants.HasContentsFolder = "true".equalsIgnoreCase(hasContentsFolder);
			
		}catch(Exception ex){
			KLog.error(ex);
		}
	}
}
