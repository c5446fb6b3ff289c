/*
 * Wraps java.io.File for existence checks, directory creation, recursive deletion, listing and
 * counting. It reads, writes, copies and hashes files through KStreamTools. The is* checks return
 * false for a null path.
 */
package com.calrovik.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件, 目录 工具
 */
public class KFileTools {

	public static boolean isExist(String sPath) {
		return sPath!=null && new File(sPath).exists();
	}

	public static boolean isFile(String sPath) {
		return sPath!=null && new File(sPath).isFile();
	}

	public static boolean isDir(String sPath) {
		return sPath!=null && new File(sPath).isDirectory();
	}

	public static boolean isHidden(String sPath) {
		return sPath!=null && new File(sPath).isHidden();
	}

	public static long getFileSize(String sPath) {
		// A missing file gives 0, as File.length does.
		return new File(sPath).length();
	}

	/*
	 * 建立目录(含各上级目录)
	 */
	public static void createDirs(String sPath) throws Exception {
		File f = new File(sPath);
		// An existing directory is accepted; a path that is a file, or one mkdirs cannot create,
		// throws.
		if( !f.isDirectory() && !f.mkdirs() ) throw new Exception("Cannot create dir: " + sPath);
	}

	public static void deleteFile(String sPath) throws Exception {
		File f = new File(sPath);
		// A missing path or a directory is passed over without error.
		if( f.isFile() && !f.delete() ) throw new Exception("Cannot delete file: " + sPath);
	}

	/*
	 * 删除目录和其下的全部内容
	 */
	public static void deleteDirAll(String sPath) throws Exception {
		File f = new File(sPath);
		if( !f.isDirectory() ) return;
		File[] subs = f.listFiles();
		if( subs!=null ) for( File sub : subs ) {
			// Depth first; the first failure stops the walk, and whatever was already deleted
			// stays gone.
			if( sub.isDirectory() ) deleteDirAll(sub.getPath());
			else if( !sub.delete() ) throw new Exception("Cannot delete file: " + sub.getPath());
		}
		if( !f.delete() ) throw new Exception("Cannot delete dir: " + sPath);
	}

	/*
	 * 目录下的名称(不含路径), bDir 含目录, bFile 含文件 ; 不是目录时返回 null
	 */
	public static String[] getDirList(String sPath, boolean bDir, boolean bFile) {
		File[] subs = sPath==null ? null : new File(sPath).listFiles();
		// listFiles gives null for a non-directory or a read error, so both return null.
		if( subs==null ) return null;
		List<String> li = new ArrayList<String>();
		for( File sub : subs ) {
			// Directories are kept when bDir is set, everything else when bFile is; the order is
			// whatever listFiles gives.
			if( sub.isDirectory() ? bDir : bFile ) li.add(sub.getName());
		}
		return li.toArray(new String[li.size()]);
	}

	/*
	 * 目录下(含各级子目录)的文件个数
	 */
	public static int getSubFileCount(String sPath) {
		int count = 0;
		File[] subs = new File(sPath).listFiles();
		if( subs!=null ) for( File sub : subs ) {
			// Directories add their own files but do not count themselves, so a tree of empty
			// directories counts 0.
			count += sub.isDirectory() ? getSubFileCount(sub.getPath()) : 1;
		}
		return count;
	}

	public static void copyFile(String sFrom, String sTo) throws Exception {
		InputStream in = getFileInputStream(sFrom);
		OutputStream out;
		try {
			out = getFileOutputStream(sTo);
		} catch( Exception e ) {
			// The copy never got the input stream, so it is closed here before the error goes on.
			in.close();
			throw e;
		}
		KStreamTools.CopyStreamAndClose(in, out);
	}

	public static InputStream getFileInputStream(String sPath) throws Exception {
		return new FileInputStream(sPath);
	}

	/*
	 * 写文件的流, 上级目录不存在时先建立
	 */
	public static OutputStream getFileOutputStream(String sPath) throws Exception {
		String parent = KStringTools.getParentPath(sPath);
		// An empty parent, as for a bare file name, skips directory creation.
		if( parent.length()>0 ) createDirs(parent);
		return new FileOutputStream(sPath);
	}

	public static String readFileUTF8(String sPath) throws Exception {
		InputStream in = getFileInputStream(sPath);
		try {
			return KStreamTools.Stream2String(in);
		} finally {
			in.close();
		}
	}

	public static void writeFileUTF8(String sPath, String sContent) throws Exception {
		KStreamTools.CopyStreamAndClose(KStreamTools.String2Stream(sContent), getFileOutputStream(sPath));
	}

	/*
	 * 文件内容的 MD5 (32 位小写 16 进制)
	 */
	public static String getFileMD5(String sPath) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = getFileInputStream(sPath);
		try {
			byte[] b = new byte[8192];
			// Reads 8 KB at a time until read returns -1.
			for( int i; (i = in.read(b))>0; ) md.update(b, 0, i);
		} finally {
			in.close();
		}
		// The 16-byte digest gives 32 hex digits.
		return KCodeTools.bytes2hexs(md.digest());
	}
}
