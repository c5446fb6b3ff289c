/*
 * Packs files and directories into a new zip archive and extracts an archive into an existing
 * directory, using java.util.zip. doZip checks all inputs, then hands each source to pri_ZipDir,
 * which recurses through directories, or to pri_ZipFile, which streams one file. Both name entries
 * relative to the source's parent path. doUnzip walks the entries and writes each one below the
 * destination, rejecting any entry whose canonical path falls outside it. On failure, each public
 * method closes what it opened and rethrows the caught exception.
 */
package com.calrovik.commons.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class KZipTools {

	/**
	 * 
	 * @param sSourcePath
	 * @param sDestinationPath 完整的路径，不能包含参数
	 * @throws Exception
	 */
	public static void doZip(String[] sSourcePath, String sDestinationPath) throws Exception {
		// 验证数据
		if(sSourcePath==null) return;
		// All checks run before the archive is opened: the destination's parent must be a
		// directory, the destination must not exist, and every source must exist. A bad source
		// therefore leaves nothing written.
		if(sDestinationPath==null || sDestinationPath.length()==0) return;
		// 验证路径存在
		if( !KFileTools.isDir( KStringTools.getParentPath( sDestinationPath) ) ) throw new Exception("Dir not exist: " + KStringTools.getParentPath( sDestinationPath) );
		// 目标文件存在，不允许覆盖
		if( KFileTools.isExist(sDestinationPath) ) throw new Exception("Path exist: " +  sDestinationPath );
		// 源文件存在
		for(int i=0;i<sSourcePath.length;i++) if( !KFileTools.isExist(sSourcePath[i]) ) throw new Exception("Path not exist: " + sSourcePath[i]);
		// 打开文件准备写内容
		ZipOutputStream out=null;
		Exception edo = null;
		try {
			// 打开文件
			out = new ZipOutputStream(new FileOutputStream(sDestinationPath));
			// 压缩
			for(int i=0;i<sSourcePath.length;i++) {
				String spath = KStringTools.parsePath(sSourcePath[i]);
				// Entry names are the path with the base and one separator character cut off. For
				// example, with base "/data", the directory "/data/logs" gives "logs/" and
				// "logs/a.txt".
				if( KFileTools.isDir(spath) ) pri_ZipDir(out, spath, KStringTools.getParentPath(spath));  // 条目名以父目录为基准
					else if( KFileTools.isFile(spath) ) pri_ZipFile(out, spath, KStringTools.getParentPath(spath)); // 条目名以父目录为基准
			}
		} catch (Exception e) {
			edo = e;
			// out is nulled after closing so that finally does not close it again, and the partial
			// archive is deleted before the error is rethrown.
			if( out!=null ) try{ out.close(); } catch(Exception ee) {} finally { out = null; }
			if( KFileTools.isFile(sDestinationPath) ) try{ KFileTools.deleteFile(sDestinationPath); } catch(Exception ee) {}
		} finally {
			 if (out != null) {
				 out.close();			        
		     }
		}
		if(edo!=null) throw edo;
		
	}
	

	/**
	 * 调用该方法进行压缩目录
	 * 
	 * @param zout
	 *            用来输出zip文件的流
	 * @param sSourceZipDir
	 *            代表要压缩的目录
	 * @param basesSourceZipDir
	 *            条目名的基准目录
	 */
	private static void pri_ZipDir(ZipOutputStream zout, String sSourceZipDir ,  String basesSourceZipDir) throws Exception {
		// Writes an empty entry ending in "/" to record the directory itself, which doUnzip turns
		// back into a directory even when it has no files. It then recurses with the same base so
		// that every entry stays relative to it.
		if(zout==null) return;
		if(sSourceZipDir==null || sSourceZipDir.length()==0 || !KFileTools.isDir(sSourceZipDir) ) return;
		if(basesSourceZipDir==null || basesSourceZipDir.length()==0 ) return;
		// 设置Entry信息
		String entry = sSourceZipDir.substring(basesSourceZipDir.length()+1) + "/" ;
        ZipEntry zipentry = new ZipEntry( entry ); //构建压缩实体对像
        zout.putNextEntry(zipentry);
        zout.closeEntry();
        // 
        String[] dirs = KFileTools.getDirList(sSourceZipDir, true, true);
        if(dirs!=null) for (int j = 0; j < dirs.length; j++) {
        	// 如果该目录还是目录，递归调用
			if(KFileTools.isDir(sSourceZipDir +"/"+ dirs[j] )) pri_ZipDir(zout , sSourceZipDir +"/"+ dirs[j] , basesSourceZipDir);
            // 不是目录压缩
            else pri_ZipFile(zout,  sSourceZipDir +"/"+ dirs[j] , basesSourceZipDir) ;	
        }
        

	
	}
	
	//压缩单独的文件名
	private static void pri_ZipFile(ZipOutputStream zout , String sSourceZipFile , String basesSourceZipFile) throws Exception {
		// sSourceZipFile must start with the base plus one separator, since that many leading
		// characters are cut off to form the entry name.
		if(zout==null) return;
		if(sSourceZipFile==null || sSourceZipFile.length()==0 || !KFileTools.isFile(sSourceZipFile)) return;
		if(basesSourceZipFile==null || basesSourceZipFile.length()==0 ) return;
		// 获得 entry
        String entry = sSourceZipFile.substring(basesSourceZipFile.length()+1) ;
		//
		Exception edo = null;
		InputStream inputStream = null;
        try {
             byte[] buffer = new byte[1024]; // 建立 1k 缓存区
             inputStream = KFileTools.getFileInputStream(sSourceZipFile);
             ZipEntry zipentry = new ZipEntry( entry );
             zout.putNextEntry(zipentry);
             int len = 0;
             while ((len = inputStream.read(buffer)) > 0) {
            	 zout.write(buffer, 0, len);
             }
             zout.closeEntry();
        }catch(Exception e) {
        	edo = e;
        }finally{
        	// 关闭 文件输入流
        	if(inputStream!=null) inputStream.close();
        }
        
        // Errors are held until the input stream is closed, then rethrown to doZip, which deletes
        // the partial archive.
        if(edo!=null) throw edo;
	}
	 /**
     * 
     * @param sSourceZipPath
     *            源压缩文件
     * @param sDestinationUnZipPath
     *            解压路径，完整的路径，不能包含参数
     * @throws Exception
     *             void
     */
    @SuppressWarnings("rawtypes")
	public static void doUnzip(String sSourceZipPath, String sDestinationUnZipPath)
            throws Exception {
    	// 参数大小控制
    	if(sSourceZipPath==null || sSourceZipPath.length()==0) return;
    	if(sDestinationUnZipPath==null || sDestinationUnZipPath.length()==0) return;
        // 判断源文件是否存在
        if (!KFileTools.isFile(sSourceZipPath)) throw new Exception("File not exist: " + sSourceZipPath);
        // 判断主路径是否存在
        if (!KFileTools.isDir(sDestinationUnZipPath)) throw new Exception("Dir not exist: " + sDestinationUnZipPath);
        // Canonical forms resolve "..", "." and symbolic links. destPrefix ends with a separator
        // so that a sibling such as "/out2" is not mistaken for a path inside "/out".
        String destRoot = new File(sDestinationUnZipPath).getCanonicalPath();
        String destPrefix = destRoot.endsWith(File.separator) ? destRoot : destRoot + File.separator;
        Exception edo = null;
        ZipFile zipFile = null;
        try{
        	zipFile = new ZipFile(sSourceZipPath);
            // 开始解压
        	Enumeration enumDir = zipFile.entries();
        	ZipEntry entry = null;
        	
            OutputStream outStream = null;
            InputStream inputStream = null;
            byte[] buffer = new byte[1024]; // 建立 1k 缓存区
            // 解压目录
            while (enumDir.hasMoreElements()) {
                entry = (ZipEntry) enumDir.nextElement(); // 读取zip中的每一个源文件或目录                
                String filename = KStringTools.parsePath( sDestinationUnZipPath + "/" + entry.getName() );  // 构建每个文件真实路径+文件名
                String canonicalName = new File(filename).getCanonicalPath();
                // For example, an entry "../x.txt" resolves outside destRoot and aborts
                // extraction, while files already written by earlier entries stay.
                if (!canonicalName.equals(destRoot) && !canonicalName.startsWith(destPrefix)) throw new Exception("Entry outside destination dir: " + entry.getName());
                // -------------
                if ( entry.isDirectory()) { // 是目录
                	KFileTools.createDirs(filename);
                    continue;
                }else { // 是文件，写出内容
                    // Parent directories are created first, since a file entry may come before its
                    // directory entry or have none. FileOutputStream overwrites any existing file.
                    new File(filename).getParentFile().mkdirs();
                    outStream = new BufferedOutputStream( new FileOutputStream(filename) );// 打开流
                    inputStream = null;
                    try {
                        inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                        int sindex = 0;
                        while ((sindex = inputStream.read(buffer, 0, 1024)) != -1) {
                            outStream.write(buffer, 0, sindex);
                        }
                    } finally {
                        if(inputStream!=null) inputStream.close();
                        outStream.close();
                    }
                    continue;
                }
            }
            
            zipFile.close();
        }catch(Exception e) {
        	edo = e;
        }finally{
        	// zipFile may already be closed after success, and closing again has no effect. Errors
        	// here are ignored so that any earlier error is the one rethrown.
        	if(zipFile!=null) try{ zipFile.close(); } catch(Exception ee) {}
        }
        //
        if(edo!=null) throw edo;
    }
    
   
}
