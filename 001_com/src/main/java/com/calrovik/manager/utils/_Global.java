/*
 * Gives the manager tools their install folder, language text and OEM flag; getInstallDir finds
 * the folder and caches it, and the other lookups build config paths from it.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.register.PublicFuns;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class _Global {
	private static String m_InstallDir = "";

	public static String getInstallDir() {
		// Runs only while the cache is empty: from the working directory it climbs one parent at a
		// time until a folder holds tomcat6.0/webapps, and if none does it asks the user with a
		// Swing folder chooser.
		if (m_InstallDir.length() == 0) {
			String oneLevelPath = KStringTools.parsePath((new File("")).getAbsolutePath());
			while (oneLevelPath.length() > 0 && !(new File(KStringTools.parsePath(oneLevelPath+"/tomcat6.0/webapps"))).isDirectory()) {
				oneLevelPath = KStringTools.getParentPath(oneLevelPath);
			}
			if (oneLevelPath.length() > 0) {
				m_InstallDir = oneLevelPath;
			} else {
				JFileChooser chooser = new JFileChooser(".");
				// 设置打开的文件选择框的标题
				chooser.setDialogTitle("请选择系统的安装文件夹");
				// 设置选择的规则,这里设置的是只能打开文件夹
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// 确定按钮返回 APPROVE_OPTION,其他返回值表示未选择
				JFrame frame = new JFrame();
				int option;
				try {
					option = chooser.showOpenDialog(frame);
				} finally {
					frame.dispose();
				}
				chooser.setVisible(true);
				// A cancelled dialog leaves the cache empty, so the next call searches and asks
				// again.
				if (option == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					if (file != null) {
						m_InstallDir = KStringTools.parsePath(file.getAbsolutePath());
					}
				}
			}
		}
		return m_InstallDir;
	}

	public static boolean isInvalidModel(String modelName) {
		return PublicFuns.isIllegalModel(modelName);
	}

	public static String getLang(String key) {
		// Text is always looked up in zh-cn.
		return LanguageManager.getLanguage(key, "zh-cn");
	}

	public static boolean OEM_IsOEMProduct() {
		try {
			return "true".equalsIgnoreCase(KXmlTools.getFileElement(KStringTools.parsePath(_Global.getInstallDir()
							+ "/tomcat6.0/webapps/kass/_CONFIG/package.xml"), "/KASS/OEM/IsOEM"));
		} catch (Exception ex) {
			KLog.error(ex);
			return false;
		}
	}
}
