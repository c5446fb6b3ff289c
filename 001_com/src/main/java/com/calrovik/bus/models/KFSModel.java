/*
 * Maps global KFS paths onto physical partition directories and hands out in-memory transfer
 * tokens. The partition table is loaded once on first use and cached. getPartion picks the mount
 * with the longest matching prefix, and getPhysicalPath builds on it to place a path inside one of
 * a partition's fold directories. Tokens live in a shared map guarded by its own lock:
 * acquireToken registers one, the model methods look it up to stream data in or out, and
 * releaseToken removes it and deletes any upload temp file.
 */
package com.calrovik.bus.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.imexport.KFSUtils;
import com.calrovik.manager.imexport._KfsConstants;
import com.calrovik.manager.utils._Global;

/**
 * 本地文件存储: 分区表来自 _CONFIG/model-kfs.xml (/KFS/PartionTable/PartionN/{MountPoint,PhysicalLocation}),
 * 与 manager.imexport.PathManager 读取的目录结构一致. 相对的物理位置从安装目录(tomcat6.0 的上级)算起.
 * token 保存在内存中, 上传数据先写入分区的 contents.upload 目录, 提交时才进入 contents.
 */
public class KFSModel {

	/**
	 * Callers append the token id; KFS_GetTokenTransferUrl checks that the token exists before
	 * building the URL.
	 */
	public static final String TokenTransferUrl = "/kass/basic/main/kfs/action_token_transfer.jsp?Pk_TokenId=";

	/**
	 * Rows are {mount point, physical location}; the field stays null until getMountList first
	 * loads them.
	 */
	private static String[][] KC_MountList = null;
	/**
	 * Only meaningful after getMountList has run; getPhysicalPath calls getPartion, which loads
	 * the table, before it reads this flag.
	 */
	private static boolean KC_HasContentsFolder = true;
	/**
	 * Tokens exist only in this map, so they do not survive a restart; every access is
	 * synchronized on the map.
	 */
	private static final HashMap<String, KFSToken> KC_Tokens = new HashMap<String, KFSToken>();

	/** token: 全局路径, 版本(下载), 临时文件(上传) */
	static class KFSToken {
		String Tx_Path;
		String Tx_Version;
		String Tx_TempFile;
	}

	// --- 分区 ---

	private static synchronized String[][] getMountList() throws Exception {
		if (KC_MountList != null) return KC_MountList;
		// 与管理工具同样读取 model-kfs.xml (KFSUtils), 安装目录即本应用所在 (tomcat6.0 的上级)
		_Global.setInstallDir(KStringTools.parsePath(new File(KBus.getAppPath() + "/../../..").getCanonicalPath()));
		// Cleared so that a null after initKFSParameter means no partition was read, rather than a
		// stale table from an earlier load.
		_KfsConstants.MountList = null;
		KFSUtils.initKFSParameter();
		if (_KfsConstants.MountList == null) throw new Exception("No partition in model-kfs.xml");
		KC_HasContentsFolder = _KfsConstants.HasContentsFolder;
		KC_MountList = _KfsConstants.MountList;
		return KC_MountList;
	}

	/** 最长前缀匹配的分区: {物理位置, 相对路径} */
	private static String[] getPartion(String globalPath) throws Exception {
		String[][] list = getMountList();
		int partion = -1;
		for (int i = 0; i < list.length; i++) {
			if (!globalPath.startsWith(list[i][0])) continue;
			// A mount must end at a path boundary: with mount /pub, the path /pub/x.doc matches,
			// but /public/x does not, because the next character is l rather than /.
			if (!list[i][0].endsWith("/") && globalPath.length() > list[i][0].length() && globalPath.charAt(list[i][0].length()) != '/') continue;
			// The longest prefix wins: with mounts / and /pub, the path /pub/x.doc goes to /pub
			// with relative path /x.doc.
			if (partion < 0 || list[partion][0].length() < list[i][0].length()) partion = i;
		}
		if (partion < 0) throw new Exception("No partition for " + globalPath);
		String rel = "";
		// For the root mount the whole path is relative, since substring(1) would drop its leading
		// slash; a path equal to its mount point gets an empty relative path.
		if (list[partion][0].equals("/")) rel = globalPath;
		else if (!globalPath.equals(list[partion][0])) rel = globalPath.substring(list[partion][0].length());
		return new String[] { list[partion][1], rel };
	}

	/**
	 * 物理路径. fold 为 _KfsConstants 的目录名(contents, contents.versions, contents.info,
	 * contents.recycled/..., contents.lock).
	 */
	static String getPhysicalPath(String fold, String globalPath) throws Exception {
		String[] p = getPartion(KStringTools.parsePath(globalPath));
		// A partition without a contents folder keeps data directly under its physical location,
		// e.g. /data/p1 plus /x.doc; other folds give /data/p1/contents.versions/x.doc.
		if (fold.equals(_KfsConstants.Fold_Content) && !KC_HasContentsFolder) return KStringTools.parsePath(p[0] + p[1]);
		return KStringTools.parsePath(p[0] + "/" + fold + p[1]);
	}

	/** 某一目录名下, 各分区内的全部文件, 返回全局路径 */
	static String[] getAllFiles(String fold) throws Exception {
		String[][] list = getMountList();
		java.util.ArrayList<String> result = new java.util.ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			// The root mount contributes an empty base, so its results start with a single slash.
			String base = list[i][0].equals("/") ? "" : list[i][0];
			listFiles(new File(list[i][1] + "/" + fold), base, result);
		}
		return result.toArray(new String[result.size()]);
	}

	private static void listFiles(File dir, String path, java.util.ArrayList<String> result) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing or unreadable directory, which simply adds nothing.
		if (files == null) return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) listFiles(files[i], path + "/" + files[i].getName(), result);
			else result.add(path + "/" + files[i].getName());
		}
	}

	// --- token ---

	static String acquireToken(String globalPath, String version, boolean upload) throws Exception {
		KFSToken token = new KFSToken();
		token.Tx_Path = globalPath;
		token.Tx_Version = version;
		String id = KStringTools.getRandomId();
		if (upload) {
			String[] p = getPartion(globalPath);
			// The temp file is created empty, named by the token id, in the partition that owns
			// the target path.
			File temp = new File(p[0] + "/contents.upload/" + id);
			temp.getParentFile().mkdirs();
			temp.createNewFile();
			token.Tx_TempFile = temp.getPath();
		}
		synchronized (KC_Tokens) {
			KC_Tokens.put(id, token);
		}
		return id;
	}

	static KFSToken getToken(String id) throws Exception {
		synchronized (KC_Tokens) {
			KFSToken token = KC_Tokens.get(id);
			if (token == null) throw new Exception("Token not exist: " + id);
			return token;
		}
	}

	static void releaseToken(String id) {
		KFSToken token;
		synchronized (KC_Tokens) {
			token = KC_Tokens.remove(id);
		}
		// An unknown id is ignored; only upload tokens carry a temp file to delete.
		if (token != null && token.Tx_TempFile != null) new File(token.Tx_TempFile).delete();
	}

	/** 下载 token 所指版本的数据流 */
	public static InputStream getTokenInputStream(String id) throws Exception {
		KFSToken token = getToken(id);
		// Download tokens are those without a temp file.
		if (token.Tx_TempFile != null) throw new Exception("Not a download token: " + id);
		return new FileInputStream(KFSFileModel.getVersionFile(token.Tx_Path, token.Tx_Version));
	}

	// --- 模型方法 ---

	public String KFS_GetTokenTransferUrl(String token) throws Exception {
		getToken(token);
		return TokenTransferUrl + token;
	}

	public void KFS_UploadTokenData(String token, InputStream in) throws Exception {
		KFSToken t = getToken(token);
		// Each call rewrites the temp file from the start.
		if (t.Tx_TempFile == null) throw new Exception("Not an upload token: " + token);
		KStreamTools.CopyStreamAndClose(in, new FileOutputStream(t.Tx_TempFile));
	}

	public void KFS_CopyTokenData(String downloadToken, String uploadToken) throws Exception {
		InputStream in = getTokenInputStream(downloadToken);
		try {
			KFS_UploadTokenData(uploadToken, in);
		} finally {
			in.close();
		}
	}
}
