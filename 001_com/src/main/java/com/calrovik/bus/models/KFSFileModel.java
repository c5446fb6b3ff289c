/*
 * Implements file storage shared by the subclasses, which differ only in the space prefix returned
 * by getSpace. Public methods take a path relative to that space and turn it into a global path
 * with toGlobal; the static helpers map a global path to the content file, the old-version folder
 * or the XML info file through KFSModel.getPhysicalPath. Uploads take two steps:
 * acquireUploadToken ties a token to the global path, and submitUploadToken commits the token's
 * temp file through commitFile, which moves files and updates version numbers and times in the
 * info file. Downloads resolve a version to its data file before a token is issued.
 */
package com.calrovik.bus.models;

import java.io.File;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.imexport._KfsConstants;

/**
 * 公共文件、个人文档、系统文件共用的文件操作. 路径相对于各自的空间(getSpace), 在存储中为:
 * contents/<路径> 当前版本, contents.versions/<路径>/<n> 旧版本, contents.info/<路径>.ks_xml 信息
 * (/Info/File/*, /Info/Versions/V_n/*, 时间为 yyyy-MM-dd HH:mm:ss).
 */
public abstract class KFSFileModel {

	/** 空间在全局路径中的位置, 如 /publicfile */
	protected abstract String getSpace();

	protected String toGlobal(String path) throws Exception {
		// Wrapping the path in slashes and turning backslashes into slashes catches a ".." segment
		// anywhere, e.g. "a/../b", "..\x" or "..", and rejects it before the space prefix is
		// added.
		if (("/" + path + "/").replace('\\', '/').contains("/../")) throw new Exception("Invalid path: " + path);
		String space = getSpace();
		File root = new File(KFSModel.getPhysicalPath(_KfsConstants.Fold_Content, space));
		// The content root of the space is created on first use, so a fresh space starts with an
		// existing root folder.
		if (!root.isDirectory()) root.mkdirs();
		return KStringTools.parsePath(space + "/" + path);
	}

	/** 删除文件或整个文件夹 */
	static void delete(String physicalPath) throws Exception {
		KFileTools.deleteFile(physicalPath);
		KFileTools.deleteDirAll(physicalPath);
	}

	// --- 存储位置 ---

	static File getContent(String globalPath) throws Exception {
		return new File(KFSModel.getPhysicalPath(_KfsConstants.Fold_Content, globalPath));
	}

	static String getInfoFile(String globalPath) throws Exception {
		return KFSModel.getPhysicalPath(_KfsConstants.Fold_InfoFile, globalPath) + _KfsConstants.Ext_FileInfo;
	}

	static String getInfo(String globalPath, String key) throws Exception {
		return KXmlTools.getFileElement(getInfoFile(globalPath), key);
	}

	static String getCurrentVersion(String globalPath) throws Exception {
		// A folder or missing path has no version and gives ""; a file whose info lacks a version
		// counts as VERSION_MIN.
		if (!getContent(globalPath).isFile()) return "";
		String version = getInfo(globalPath, _KfsConstants.Key_Version);
		return version.length() == 0 ? _KfsConstants.VERSION_MIN : version;
	}

	/** 版本的数据文件: 当前版本在 contents, 旧版本在 contents.versions/<路径>/<n> */
	static File getVersionFile(String globalPath, String version) throws Exception {
		// Null, empty or the current version all map to the live content file; any other string
		// names a file under contents.versions, which may not exist.
		if (version == null || version.length() == 0 || version.equals(getCurrentVersion(globalPath))) return getContent(globalPath);
		return new File(KFSModel.getPhysicalPath(_KfsConstants.Fold_Versions, globalPath) + "/" + version);
	}

	static Long toLong(String time) {
		// An empty stored time becomes 0 instead of being parsed.
		return Long.valueOf(time.length() == 0 ? 0 : KTimeTools.String2Long(time));
	}

	/** 写入信息文件: keys 与 values 一一对应 */
	static void setInfo(String infoFile, String[] keys, String[] values) throws Exception {
		String xml = KXmlTools.readXmlFile(infoFile);
		// Keys and values are paired by index, so values must be at least as long as keys.
		for (int i = 0; i < keys.length; i++) xml = KXmlTools.setXML(xml, keys[i], null, values[i]);
		// Parent folders of the info file are created just before writing, since a new nested path
		// may have none yet.
		new File(infoFile).getParentFile().mkdirs();
		KXmlTools.writeXmlFile(infoFile, xml);
	}

	/** 提交上传的数据: 新文件为版本1, createVersion 时当前版本移入 contents.versions, 否则覆盖当前版本 */
	static void commitFile(String globalPath, File temp, boolean createFile, boolean createVersion) throws Exception {
		File content = getContent(globalPath);
		String user = KBus.getThreadUserId();
		String now = KTimeTools.Long2String(KTimeTools.getTimeLong());
		String version;
		File backup = null;
		String[] keys = { _KfsConstants.Key_ModifyTime, _KfsConstants.Key_ModifyUser };
		String[] values = { now, user };
		// Three cases: a new file starts at VERSION_MIN and also gets create time and user;
		// createVersion moves the current file to contents.versions/<path>/<n> and the upload
		// becomes n + 1; otherwise the upload replaces the current version and keeps its number.
		if (!content.exists()) {
			if (!createFile) throw new Exception("File not exist: " + globalPath);
			// The parent folder must already exist; folders are not created here.
			if (!content.getParentFile().isDirectory()) throw new Exception("Directory not exist: " + KStringTools.getParentPath(globalPath));
			version = _KfsConstants.VERSION_MIN;
			keys = KStringTools.stringsAdd(keys, new String[] { _KfsConstants.Key_CreateTime, _KfsConstants.Key_CreateUser });
			values = KStringTools.stringsAdd(values, new String[] { now, user });
		} else if (!content.isFile()) {
			throw new Exception("Not a file: " + globalPath);
		} else if (createVersion) {
			version = getCurrentVersion(globalPath);
			File old = new File(KFSModel.getPhysicalPath(_KfsConstants.Fold_Versions, globalPath) + "/" + version);
			old.getParentFile().mkdirs();
			// Example: current version "3" is renamed to contents.versions/<path>/3 and the new
			// content becomes version 4. If this rename fails, nothing has been changed yet.
			if (!content.renameTo(old)) throw new Exception("Cannot keep version " + version + ": " + globalPath);
			version = String.valueOf(KStringTools.toInt(version) + 1);
		} else {
			version = getCurrentVersion(globalPath);
			// The current file is parked under its own version number so it can be put back if the
			// upload cannot be moved in.
			backup = new File(KFSModel.getPhysicalPath(_KfsConstants.Fold_Versions, globalPath) + "/" + version);
			backup.getParentFile().mkdirs();
			if (!content.renameTo(backup)) throw new Exception("Cannot write file: " + globalPath);
		}
		// On failure the parked file is renamed back; on success it is deleted just below.
		if (!temp.renameTo(content)) {
			if (backup != null) backup.renameTo(content);
			throw new Exception("Cannot write file: " + globalPath);
		}
		if (backup != null) backup.delete();
		// Modify time and user are written both for the file and for the resulting version.
		keys = KStringTools.stringsAdd(keys, new String[] { _KfsConstants.Key_Version, _KfsConstants.Key_Version_ModifyTime(version), _KfsConstants.Key_Version_ModifyUser(version) });
		values = KStringTools.stringsAdd(values, new String[] { version, now, user });
		// A version's creation time is written when it has none yet or when a new version was just
		// made, so an overwrite keeps the version's original creation time.
		if (getInfo(globalPath, _KfsConstants.Key_Version_CreateTime(version)).length() == 0 || createVersion) {
			keys = KStringTools.stringsAdd(keys, new String[] { _KfsConstants.Key_Version_CreateTime(version), _KfsConstants.Key_Version_CreateUser(version) });
			values = KStringTools.stringsAdd(values, new String[] { now, user });
		}
		setInfo(getInfoFile(globalPath), keys, values);
	}

	// --- 模型方法 ---

	public Boolean isDir(String path) throws Exception {
		return getContent(toGlobal(path)).isDirectory();
	}

	public Boolean isFile(String path) throws Exception {
		return getContent(toGlobal(path)).isFile();
	}

	public Boolean isExist(String path) throws Exception {
		return getContent(toGlobal(path)).exists();
	}

	/** 子项名称, 不含存储的保留目录 */
	public String[] getDirList(String path) throws Exception {
		String[] list = getContent(toGlobal(path)).list();
		return KStringTools.stringsMinus(list, _KfsConstants.ReservedFoldNames);
	}

	public Boolean createDir(String path) throws Exception {
		String g = toGlobal(path);
		File dir = getContent(g);
		// Only a newly made folder gets info written, and its parent must exist. The result is
		// whether a folder is there afterwards, so an existing folder returns true and an existing
		// file with that name returns false.
		if (!dir.exists() && dir.getParentFile().isDirectory() && dir.mkdir()) {
			String now = KTimeTools.Long2String(KTimeTools.getTimeLong());
			String user = KBus.getThreadUserId();
			setInfo(getInfoFile(g), new String[] { _KfsConstants.Key_CreateTime, _KfsConstants.Key_CreateUser, _KfsConstants.Key_ModifyTime, _KfsConstants.Key_ModifyUser },
					new String[] { now, user, now, user });
		}
		return dir.isDirectory();
	}

	public String getVersion(String path) throws Exception {
		return getCurrentVersion(toGlobal(path));
	}

	public Boolean isVersion(String path, String version) throws Exception {
		// An empty version returns false here instead of falling through to the current file as
		// getVersionFile would.
		return version.length() > 0 && getVersionFile(toGlobal(path), version).isFile();
	}

	public String getVersionDesc(String path, String version) throws Exception {
		return getInfo(toGlobal(path), _KfsConstants.Key_VersionDesc(version));
	}

	public String getVersionMD5(String path, String version) throws Exception {
		// Hashes whichever file getVersionFile picks, so an empty or null version gives the MD5 of
		// the current content.
		return KFileTools.getFileMD5(getVersionFile(toGlobal(path), version).getPath());
	}

	public Long getVersionCreateTime(String path, String version) throws Exception {
		return toLong(getInfo(toGlobal(path), _KfsConstants.Key_Version_CreateTime(version)));
	}

	public String getVersionCreateUser(String path, String version) throws Exception {
		return getInfo(toGlobal(path), _KfsConstants.Key_Version_CreateUser(version));
	}

	public String getMeta(String path, String name) throws Exception {
		return getInfo(toGlobal(path), _KfsConstants.Key_Meta + "/" + name);
	}

	public Long getCreateTime(String path) throws Exception {
		return toLong(getInfo(toGlobal(path), _KfsConstants.Key_CreateTime));
	}

	public Long getModifyTime(String path) throws Exception {
		return toLong(getInfo(toGlobal(path), _KfsConstants.Key_ModifyTime));
	}

	public String getCreateUser(String path) throws Exception {
		return getInfo(toGlobal(path), _KfsConstants.Key_CreateUser);
	}

	public String getModifyUser(String path) throws Exception {
		return getInfo(toGlobal(path), _KfsConstants.Key_ModifyUser);
	}

	/** 文件的字节数, 文件夹为 0 */
	public Long getFileSize(String path) throws Exception {
		File file = getContent(toGlobal(path));
		// A missing path also gives 0, since isFile is false for it.
		return file.isFile() ? file.length() : 0L;
	}

	// --- token ---

	public String acquireUploadToken(String path, Boolean createFile, Boolean createVersion) throws Exception {
		String g = toGlobal(path);
		// Uploads never target a folder, and without createFile the file must already exist.
		if (getContent(g).isDirectory() || (!createFile && !getContent(g).isFile())) throw new Exception("Cannot upload to: " + path);
		return KFSModel.acquireToken(g, "", true);
	}

	public void submitUploadToken(String token, String path, Boolean createFile, Boolean createVersion) throws Exception {
		KFSModel.KFSToken t = KFSModel.getToken(token);
		String g = toGlobal(path);
		// The token must carry a temp file and must have been issued for this same global path.
		if (t.Tx_TempFile == null || !t.Tx_Path.equals(g)) throw new Exception("Token is not for: " + path);
		commitFile(g, new File(t.Tx_TempFile), createFile, createVersion);
		// The token is released only after commitFile succeeds; if commitFile throws, it is not
		// released here and the caller must call releaseToken.
		KFSModel.releaseToken(token);
	}

	public void releaseToken(String token) {
		KFSModel.releaseToken(token);
	}

	public String acquireDownloadToken(String path, String version) throws Exception {
		String g = toGlobal(path);
		// An empty or null version means the current content.
		if (!getVersionFile(g, version).isFile()) throw new Exception("Version not exist: " + path + " " + version);
		return KFSModel.acquireToken(g, version, false);
	}
}
