/*
 * Records checkouts of public files as small XML info files in each partition's lock fold, one per
 * checked-out path. checkout writes the user and time, and the query methods read them back.
 * getCheckoutList scans every partition's lock fold to rebuild the list of public paths.
 */
package com.calrovik.bus.models;

import java.io.File;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.imexport._KfsConstants;

/**
 * 公共文件的签出: 每个签出的文件在分区的 contents.lock/<路径>.ks_xml 中记下签出者和时间.
 */
public class LockModel {

	public static final String Fold_Lock = "contents.lock";
	public static final String Key_CheckoutUser = "/Info/Checkout/User";
	public static final String Key_CheckoutTime = "/Info/Checkout/Time";

	/** 签出记录的位置(不含扩展名) */
	static String getLockFile(String path) throws Exception {
		return KFSModel.getPhysicalPath(Fold_Lock, new PublicFileModel().toGlobal(path));
	}

	public Boolean checkout(String path) throws Exception {
		String user = KBus.getThreadUserId();
		if (!new PublicFileModel().isFile(path)) throw new Exception("File not exist: " + path);
		// Checking out again as the same user only refreshes the time; a checkout held by another
		// user makes this throw.
		if (isCheckedout(path) && !user.equals(getCheckoutUser(path))) throw new Exception("File is checked out by " + getCheckoutUser(path) + ": " + path);
		KFSFileModel.setInfo(getLockFile(path) + _KfsConstants.Ext_FileInfo, new String[] { Key_CheckoutUser, Key_CheckoutTime },
				new String[] { user, KTimeTools.Long2String(KTimeTools.getTimeLong()) });
		return true;
	}

	public Boolean isCheckedout(String path) throws Exception {
		// A path counts as checked out exactly when its lock info file exists.
		return new File(getLockFile(path) + _KfsConstants.Ext_FileInfo).isFile();
	}

	public String getCheckoutUser(String path) throws Exception {
		return KXmlTools.getFileElement(getLockFile(path) + _KfsConstants.Ext_FileInfo, Key_CheckoutUser);
	}

	public String getCheckoutTime(String path) throws Exception {
		return KXmlTools.getFileElement(getLockFile(path) + _KfsConstants.Ext_FileInfo, Key_CheckoutTime);
	}

	/** 全部签出的公共文件路径 */
	public String[] getCheckoutList() throws Exception {
		String[] all = KFSModel.getAllFiles(Fold_Lock);
		// Stays null when nothing is checked out.
		String[] list = null;
		for (int i = 0; i < all.length; i++) {
			// Only lock files under the public space are kept, and the space prefix and info
			// extension are stripped, so <space>/a/b.doc plus the extension becomes /a/b.doc.
			if (all[i].startsWith(_KfsConstants.PublicFileSpace + "/") && all[i].endsWith(_KfsConstants.Ext_FileInfo)) {
				list = KStringTools.stringsAppend(list, all[i].substring(_KfsConstants.PublicFileSpace.length(), all[i].length() - _KfsConstants.Ext_FileInfo.length()));
			}
		}
		return KStringTools.sortName(list);
	}
}
