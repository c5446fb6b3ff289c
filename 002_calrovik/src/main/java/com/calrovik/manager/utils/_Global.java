/*
 * Finds the product install folder once and caches it in a static string. It walks up from the
 * working directory to the first folder that holds tomcat6.0/webapps, and if none is found it asks
 * the user with a Swing folder chooser. OEM_IsOEMProduct reads its flag from package.xml under
 * that folder, getLang always asks for zh-cn text, and isInvalidModel passes straight to
 * PublicFuns. If setInstallDir is called first with a non-empty path, getInstallDir returns that
 * path without searching or prompting.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.register.PublicFuns;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class _Global
{	
    
	private static String m_InstallDir = "";
    public static String getInstallDir()
    {
        
    	// An empty cache means the folder is not resolved yet. If the chooser is cancelled the
    	// cache stays empty, so the next call searches and prompts again.
    	if(0==m_InstallDir.length())
    	{	
	    	String strInstallDir = KStringTools.parsePath(new File("").getAbsolutePath());
	    	// Walk up from the working directory until a folder containing tomcat6.0/webapps is found
	    	while(strInstallDir.length()>0 && !(new File(KStringTools.parsePath(strInstallDir + "/tomcat6.0/webapps")).isDirectory()))
	    	{
	    		strInstallDir = KStringTools.getParentPath(strInstallDir);
	    	}
	    	if(strInstallDir.length()>0)
	    	{
	    		m_InstallDir = strInstallDir;
	    	}	
	    	else
	    	{
	    		JFileChooser chooser = new JFileChooser(".");
				chooser.setDialogTitle("请选择系统的安装文件夹");				
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				JFrame frame = new JFrame();
				int returnVal;
				try {
					returnVal = chooser.showOpenDialog(frame);
				} finally {
					// The frame is disposed in finally so the hidden owner frame is released even
					// if the dialog throws.
					frame.dispose();
				}
				chooser.setVisible(true);
		    
				if(returnVal == JFileChooser.APPROVE_OPTION)
				{
					File file = chooser.getSelectedFile();
					if(null!=file)
					{
						m_InstallDir = KStringTools.parsePath(file.getAbsolutePath());
					}
				}
	    	}
    	}
    	return m_InstallDir;
    }    

	/** the web application knows its install folder (KFSModel) */
	public static void setInstallDir(String dir)
	{
		m_InstallDir = dir;
	}
    
	public static boolean isInvalidModel(String model)
	{
		return PublicFuns.isIllegalModel(model);
	}
	
	
	public static String getLang(String Key)
	{
		return LanguageManager.getLanguage(Key, "zh-cn");
	}
	

	public static boolean OEM_IsOEMProduct()
	{
		try {
			// Because the path goes through getInstallDir, this check can open the folder chooser
			// when no folder is cached yet.
			String xmlPath = getInstallDir() + "/tomcat6.0/webapps/kass/_PACKAGE/package.xml";				
			String isOEM = KXmlTools.getFileElement(KStringTools.parsePath(xmlPath),"/KASS/OEM/IsOEM");

			// Any text other than true in any case, null included, gives false, and so does a
			// thrown exception.
			if( "true".equalsIgnoreCase(isOEM))
				return true;
			else 
				return false;
			
		} catch (Exception e) {
			KLog.error(e);
			return false;
		}
	}
}
