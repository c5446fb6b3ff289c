/*
 * Manages the public file space and its recycle bin. Deleting a path moves its content, version
 * history and info from the live folds into the matching recycled folds, drops any checkout lock,
 * and stamps the delete user and time on the recycled info. The recycle bin methods then read
 * those moved files back, resolve versions and delete info, and purge entries.
 */
package com.calrovik.bus.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.imexport._KfsConstants;

/**
 * 公共文件 (/publicfile). 删除的文件及其版本、信息移入 contents.recycled, 信息中记下删除者和删除时间.
 */
public class PublicFileModel extends KFSFileModel {

	public static final String Key_DeleteUser = "/Info/File/DeleteUser";
	public static final String Key_DeleteTime = "/Info/File/DeleteTime";

	protected String getSpace() {
		return _KfsConstants.PublicFileSpace;
	}

	/** 数据、版本、信息(文件与文件夹)在 from 与 to 两组目录间移动, 目标已有的先删除 */
	private static void move(String globalPath, String[] from, String[] to) throws Exception {
		for (int i = 0; i < from.length; i++) {
			// The four arrays are index-aligned: content, versions, file info with its extension,
			// and folder info as a directory.
			File src = new File(KFSModel.getPhysicalPath(from[i], globalPath) + Exts[i]);
			File dest = new File(KFSModel.getPhysicalPath(to[i], globalPath) + Exts[i]);
			// The target is cleared first, so an earlier recycled copy of the same path is
			// replaced; a missing source, such as a file with no versions, is skipped.
			delete(dest.getPath());
			if (!src.exists()) continue;
			dest.getParentFile().mkdirs();
			if (!src.renameTo(dest)) throw new Exception("Cannot move " + src + " to " + dest);
		}
	}

	private static final String[] Folds = { _KfsConstants.Fold_Content, _KfsConstants.Fold_Versions, _KfsConstants.Fold_InfoFile, _KfsConstants.Fold_InfoFile };
	private static final String[] RecycledFolds = { _KfsConstants.RecycledFold_Content, _KfsConstants.RecycledFold_Versions, _KfsConstants.RecycledFold_InfoFile, _KfsConstants.RecycledFold_InfoFile };
	/** 各目录中的扩展名: 文件的信息为 <路径>.ks_xml, 文件夹的信息为目录 */
	private static final String[] Exts = { "", "", _KfsConstants.Ext_FileInfo, "" };

	/** 移入回收站 */
	public Boolean deleteFile(String path) throws Exception {
		String g = toGlobal(path);
		// The space root itself and paths with no content are refused with false.
		if (g.equals(getSpace()) || !getContent(g).exists()) return false;
		move(g, Folds, RecycledFolds);
		// Both the lock file and its info file are removed, so the path no longer shows as checked
		// out.
		delete(LockModel.getLockFile(path));
		delete(LockModel.getLockFile(path) + _KfsConstants.Ext_FileInfo);
		setInfo(KFSModel.getPhysicalPath(_KfsConstants.RecycledFold_InfoFile, g) + _KfsConstants.Ext_FileInfo, new String[] { Key_DeleteUser, Key_DeleteTime },
				new String[] { KBus.getThreadUserId(), KTimeTools.Long2String(KTimeTools.getTimeLong()) });
		// True only if the content is really gone from the live fold.
		return !getContent(g).exists();
	}

	// --- 回收站 ---

	private File getRecycled(String path) throws Exception {
		return new File(KFSModel.getPhysicalPath(_KfsConstants.RecycledFold_Content, toGlobal(path)));
	}

	private String getRecycledInfo(String path, String key) throws Exception {
		return KXmlTools.getFileElement(KFSModel.getPhysicalPath(_KfsConstants.RecycledFold_InfoFile, toGlobal(path)) + _KfsConstants.Ext_FileInfo, key);
	}

	/** 回收站中某版本的数据文件 */
	private File getRecycledVersion(String path, String version) throws Exception {
		// The current version is the recycled content file itself; older versions sit under the
		// recycled versions fold as <path>/<version>.
		if (version.equals(getRecycledFile_Version(path))) return getRecycled(path);
		return new File(KFSModel.getPhysicalPath(_KfsConstants.RecycledFold_Versions, toGlobal(path)) + "/" + version);
	}

	/** "" 为回收站之外, 没有子项 */
	public String[] getRecycledDirList(String path) throws Exception {
		// An empty path returns null, and reserved fold names are left out of listings.
		if (path.length() == 0) return null;
		return KStringTools.stringsMinus(getRecycled(path).list(), _KfsConstants.ReservedFoldNames);
	}

	public Boolean isRecycledDir(String path) throws Exception {
		return path.length() > 0 && getRecycled(path).isDirectory();
	}

	public Boolean isRecycledFile(String path) throws Exception {
		return path.length() > 0 && getRecycled(path).isFile();
	}

	public String getRecycledFile_Version(String path) throws Exception {
		String version = getRecycledInfo(path, _KfsConstants.Key_Version);
		// A recycled file with no recorded version is treated as VERSION_MIN.
		return version.length() == 0 && getRecycled(path).isFile() ? _KfsConstants.VERSION_MIN : version;
	}

	public Boolean isRecycledVersion(String path, String version) throws Exception {
		return version.length() > 0 && getRecycledVersion(path, version).isFile();
	}

	public InputStream readRecycledVersion(String path, String version) throws Exception {
		return new FileInputStream(getRecycledVersion(path, version));
	}

	/** 删除时记在被删除的那一项上, 其下的子项取上级的记录 */
	private String getRecycledDeleteInfo(String path, String key) throws Exception {
		// Walks up the ancestors until the path is empty: after folder /a is deleted, asking about
		// /a/b.doc finds no record on the child and returns the one stored on /a.
		for (String p = path; p.length() > 0; p = KStringTools.getParentPath(p)) {
			String value = getRecycledInfo(p, key);
			if (value.length() > 0) return value;
		}
		return "";
	}

	public String getRecycledFile_DeleteUser(String path) throws Exception {
		return getRecycledDeleteInfo(path, Key_DeleteUser);
	}

	public Long getRecycledFile_DeleteTime(String path) throws Exception {
		return toLong(getRecycledDeleteInfo(path, Key_DeleteTime));
	}

	private Boolean deleteRecycled(String path) throws Exception {
		String g = toGlobal(path);
		// Removes the entry from every recycled fold, using the same extensions as move.
		for (int i = 0; i < RecycledFolds.length; i++) delete(KFSModel.getPhysicalPath(RecycledFolds[i], g) + Exts[i]);
		return !getRecycled(path).exists();
	}

	public Boolean deleteRecycledFile(String path) throws Exception {
		return isRecycledFile(path) && deleteRecycled(path);
	}

	// 还原后删除回收站中的文件夹; 仍有未还原的内容 (如还原被取消) 时文件夹留在回收站
	public Boolean deleteRecycledDir(String path) throws Exception {
		// The folder is purged only when the listing of its remaining children is null.
		return isRecycledDir(path) && (getRecycledDirList(path) != null || deleteRecycled(path));
	}
}
