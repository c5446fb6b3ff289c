/*
 * Detects the host system from the os.name property by lowercase substring match, and uses that to
 * pick platform commands started through Runtime.exec. Those commands set file attributes, open
 * files, folders and web pages, and run Windows cmd and batch files. Most of these methods start
 * the process without waiting for it and only log failures through KLog, so callers get no error
 * back. Case sensitivity of file names is probed once and kept in a static field. File-type icons
 * are cached per extension in a concurrent map, and several icons can be laid side by side into
 * one image.
 */
package com.calrovik.commons.utils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * This class included help functions to work in local folder.
 *
 */
public class KLocalTools {
  
  /**
   * Test is the Operate System is Windows
   * @return
   */
  public static boolean isWindowsOS() {
    // Case-insensitive substring test, so any os.name containing "windows" (for example "Windows
    // 10") matches; the Linux, Mac and Solaris checks below work the same way with their own
    // words.
    return (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0);
  }

  /**
   * Test is the Operate System is Linux
   * @return
   */
  public static boolean isLinuxOS() {
    return (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0);
  }

  /**
   * Test is the Operate System is Mac
   * @return
   */
  public static boolean isMacOS() {
    return (System.getProperty("os.name").toLowerCase().indexOf("mac os") >= 0);
  }

  /**
   * Test is the Operate System is Solaris
   * @return
   */
  public static boolean isSolarisOS() {
    return (System.getProperty("os.name").toLowerCase().indexOf("solaris") >= 0);
  }

  /**
   * To cache the result of isFileNameCaseSensitive
   */
  private static int m_NameCaseSensitive = 0;

  /**
   * Test if local file system is case sensitive.
   * @return
   */
  public static boolean isFileNameCaseSensitive() {
    // The cached value is 0 when not yet probed, 1 when sensitive and -1 when insensitive; once it
    // is set, later calls skip the probe and only read it.
    if (m_NameCaseSensitive == 0) {
      try {
        // Creates a lowercase, randomly named file in the working directory and looks for it under
        // the uppercase name: if "abcd" is found as "ABCD", the file system folds case and the
        // cache becomes -1.
        String filename = KStringTools.getRandomId().toLowerCase();
        (new File(filename)).createNewFile();
        if ((new File(filename.toUpperCase())).isFile()) {
          m_NameCaseSensitive = -1;
        }
        else
          m_NameCaseSensitive = 1;
        (new File(filename)).delete();
      }
      catch (Exception ex) {
        // If the probe throws, for example because the working directory is not writable, the OS
        // name decides instead: Windows counts as insensitive, every other system as sensitive.
        String systemname = System.getProperty("os.name").toLowerCase();
        if (systemname.indexOf("windows") >= 0) {
          m_NameCaseSensitive = -1;
        }
        else
          m_NameCaseSensitive = 1;
      }
      if (m_NameCaseSensitive > 0)
        return true;
      return false;
    }
    else {
      if (m_NameCaseSensitive > 0) {
        return true;
      }
      return false;
    }
  }
  /**
   * 
   * Return the driver letters that exist in Windows.
   */
  public static String[] getWindowsDriverLetters() {
    // Each of C: to Z: is kept only if KFileTools.isDir reports it as a directory; the others are
    // set to an empty string before the array goes through stringsClear to form the result.
    String[] ss = new String[] {
                    "C:", "D:", "E:", "F:", "G:", "H:", "I:", "J:",
                    "K:", "L:", "M:", "N:", "O:", "P:", "Q:", "R:",
                    "S:", "T:", "U:", "V:", "W:", "X:", "Y:", "Z:"
                    };
    for (int j = 0; j < ss.length; j++) {
      if (!KFileTools.isDir(ss[j])) {
        ss[j] = "";
      }
    }
    
    String[] result = KStringTools.stringsClear(ss);
    return result;
  }
  
  /**
   * Set some file to Read Only
   * @param sPath
   */
  public static void setReadonly(String sPath) {
    if (sPath == null || sPath.length() == 0)
      return;
    // parsePath normalises the path first; on Windows the slashes are then turned into backslashes
    // and the path is quoted, so attrib receives it as one argument.
    String updatepath = KStringTools.parsePath(sPath);
    try {
      if (isWindowsOS()) {
        String cmd = "attrib +R \"" + updatepath.replaceAll("/", "\\\\") + "\"";
        Runtime.getRuntime().exec(cmd);
      }
      else if (isLinuxOS() || isSolarisOS() || isMacOS()) {
        // Mode 444 gives read-only access to owner, group and others; a system matched by none of
        // the OS checks gets no change.
        Runtime.getRuntime().exec(new String[] { "chmod", "444", updatepath });
      }
    }
    catch (Exception ex) {
      // exec only starts the command and does not wait for it, so only a failure to launch ends up
      // here; a failing attrib or chmod goes unnoticed.
      KLog.error(ex);
    }
  }

  /**
   * Set some file to writable.
   * @param sPath
   */
  public static void setWritable(String sPath) {
    if (sPath == null || sPath.length() == 0)
      return;
    String updatepath = KStringTools.parsePath(sPath);
    try {
      if (isWindowsOS()) {
        String cmd = "attrib -R \"" + updatepath.replaceAll("/", "\\\\") + "\"";
        Runtime.getRuntime().exec(cmd);
      }
      else if (isLinuxOS() || isSolarisOS() || isMacOS()) {
        // u+w lets the owner write it again; group and others keep what they had.
        Runtime.getRuntime().exec(new String[] { "chmod", "u+w", updatepath });
      }
    }
    catch (Exception ex) {
      KLog.error(ex);
    }
  }


  /**
   * Set some file to hidden
   * @param sPath
   */
  public static void setHidden(String sPath) {
    if (sPath == null || sPath.length() == 0)
      return;
    String updatepath = KStringTools.parsePath(sPath);
    try {
      // The hidden attribute is set only on Windows; on every other system this method does
      // nothing.
      if (isWindowsOS()) {
        String cmd = "attrib +H \"" + updatepath.replaceAll("/", "\\\\") + "\"";
        Runtime.getRuntime().exec(cmd);
      }
    }
    catch (Exception ex) {
      KLog.error(ex);
    }
  }

  
  /**
   * Open a file with default app
   * @param sPath
   */
  public static void openLocalFile(String sPath) {
    if (sPath == null || sPath.length() == 0)
      return;
    try {
      if (isWindowsOS()) {
        // On Windows, url.dll's FileProtocolHandler opens the file with the application registered
        // for its type.
        String sAppFullPath = "rundll32 url.dll,FileProtocolHandler";
        String sfilePath = sPath;
        String[] cmds = new String[]{"cmd",
                                    "/c",
                                    "start",
                                    sAppFullPath,
                                    sfilePath.replaceAll("/", "\\\\")
                                    };
        Runtime.getRuntime().exec(cmds);
      }
      else if (isMacOS()) {
          Runtime.getRuntime().exec(new String[] { "open", sPath });
      }
      else if (isLinuxOS() || isSolarisOS()) {
        // The sun.desktop property picks the opener: "gnome" uses gnome-open, and any other value,
        // or none, falls through to kfmclient.
        if ("gnome".equals(System.getProperty("sun.desktop"))) {
          Runtime.getRuntime().exec(new String[] { "gnome-open", sPath});
        } else {  // Destop is KDE
          Runtime.getRuntime().exec(new String[] { "kfmclient", "exec", sPath});
        }
      }
    }
    catch (Exception ex) {
      KLog.error(ex);
    }
  }  

  /**
   * Open explorer to get below the file. In windows will locate the file. In other system, it will open its folder.
   * @param sPath
   */
  public static void openExplorer(String sPath) {
    if (new File(sPath).exists() == false) {
      return;
    }
    String folder = sPath;
    // For a file, folder becomes its parent, which the Mac and Linux branches open; the Windows
    // branch uses sPath itself instead.
    if (new File(sPath).isFile()) {
      folder = KStringTools.getParentPath(sPath);
    }
    try {
      if (isWindowsOS()) {
        if (new File(sPath).isDirectory()) {
          String cmd = "explorer /e,\"" + sPath.replaceAll("/", "\\\\") + "\"";
          Runtime.getRuntime().exec(cmd.split(" "));
        }
        else {
          // The /select switch opens the parent folder with the file highlighted, while /e above
          // opens the folder itself.
          String cmd = "explorer /select,\"" + sPath.replaceAll("/", "\\\\") + "\"";
          Runtime.getRuntime().exec(cmd.split(" "));
        }
      }
      else if (isMacOS()) {
          Runtime.getRuntime().exec(new String[] { "open", folder});
      }
      else if (isLinuxOS() || isSolarisOS()) {
        if ("gnome".equals(System.getProperty("sun.desktop"))) {
          Runtime.getRuntime().exec(new String[] { "gnome-open", folder});
        } else {  // Destop is KDE
          Runtime.getRuntime().exec(new String[] { "kfmclient", "exec", folder});
        }
      }
    }
    catch (Exception ex) {
      KLog.error(ex);
    }
  }


  /**
   * Open URL with default web browser
   * @param url
   */
  public static void openUrlWithBrowser(String url){
    if (url == null || url.length() == 0)
      return;
    try {
      if (isWindowsOS()) {
        // rundll32 straight, not under cmd, which would split the URL at each '&'.
        String sfilePath = url;
        String[] cmds = new String[]{"rundll32",
                                    "url.dll,FileProtocolHandler",
                                    sfilePath
                                    };
        Runtime.getRuntime().exec(cmds);
      }
      else if (isMacOS()) {
          Runtime.getRuntime().exec(new String[] { "open", url });
      }
      else if (isLinuxOS() || isSolarisOS())  {
        // Tries each entry of linuxbrowsers in order, running which for it and waiting for its
        // exit code; the first one found (exit 0) is launched with the URL, and the success flag
        // stops all later checks.
        boolean success = false;
        for (String browser : linuxbrowsers)
          if (!success) {
            success = Runtime.getRuntime().exec(new String[] { "which", browser }).waitFor() == 0;
            if (success) Runtime.getRuntime().exec(new String[] {browser, url});
          }
        // If no listed browser is installed, the exception thrown here is only logged by the catch
        // below.
        if (!success)
          throw new Exception("Can't find any browser!");
      }
    }
    catch (Exception ex) {
      KLog.error(ex);
    }
  }
  /**
   * Order matters: openUrlWithBrowser launches the first of these that which can find.
   */
  private static final String[] linuxbrowsers = {
    "firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon", "kazehakase", "mozilla", "netscape"
  };

  /**
   * On windows, run the command under cmd and return the command output result.
   * @param cmd
   * @return
   */
  public static String Windows_RunCMD(String cmd) {
    String result = "";
    try {
      // Runs the text through cmd.exe /C, so the command may use shell built-ins such as dir.
      Process proc = Runtime.getRuntime().exec("cmd.exe /C " + cmd);
      InputStream processOutStream = proc.getInputStream();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte b[] = new byte[100];
      int readCount;
      // Reads standard output in 100-byte chunks until end of stream, then decodes it all at once
      // with the platform file.encoding, so a multi-byte character split across two chunks stays
      // intact.
      while ( (readCount = processOutStream.read(b, 0, 100)) > 0) {
          baos.write(b, 0, readCount);
      }
      byte[] bytes = baos.toByteArray();
      String encoding = System.getProperty("file.encoding");
      result = new String(bytes, encoding);
      processOutStream.close();
      // Waits for the process to exit only after its output has been read; on any failure the
      // result stays the empty string.
      proc.waitFor();
    }    
    catch (Exception ex) {
      KLog.error(ex);
    }
    return result;
  }

  /**
   * On windows, run some bat file
   * @param filename
   */
  public static void Windows_RunBAT(String filename) {
    String dir = KStringTools.getParentPath(KStringTools.parsePath(filename));
    String cmd = KStringTools.parsePath(filename).replaceAll("/", "\\\\");
    try {
      // The working directory is the batch file's own folder, so relative paths inside the script
      // resolve against it.
      Process proc = Runtime.getRuntime().exec("cmd.exe /C " + cmd, null, new File(dir));
      InputStream processOutStream = proc.getInputStream();
      // Drains the output byte by byte until end of stream, so this call blocks until the script
      // closes its output.
      while (processOutStream.read() != -1) {
      }
      processOutStream.close();
      proc.waitFor();
    }    
    catch (Exception ex) {
      KLog.error(ex);
    }
  }

  /**
   * Parse the path so it can be used to access local file system
   * @param path
   * @return
   */
  public static String parse2LocalPath(String path) {
    String updatepath = KStringTools.parsePath(path);
    // Only Windows gets backslashes; other systems keep the forward slashes produced by parsePath.
    if (isWindowsOS())
      return (updatepath.replaceAll("/", "\\\\"));
    else
      return updatepath;
  }

  
  /**
   * Icons keyed by "FILETYPE_" plus the extension; the map is shared by all threads and never
   * cleared.
   */
  private static ConcurrentHashMap map_fileicons = new ConcurrentHashMap();

  /**
   * Get the default icon of certain kind of file
   * @param sfiletype
   * @return
   */
  public static ImageIcon getLocalFileIcon(String sfiletype) {
    // A null type is treated as empty, so it shares the cache key "FILETYPE_".
    if (sfiletype == null)
      sfiletype = "";
    
    try {  
      String key = "FILETYPE_" + sfiletype;
      if (map_fileicons.containsKey(key)) {
        return (ImageIcon)(map_fileicons.get(key));
      }
      
      // The system view looks icons up by file type, so a temporary file with the requested
      // extension, e.g. "icon123.pdf" for "pdf", is created only to ask for its icon and is
      // deleted right after.
      File tempFile = File.createTempFile(
              "icon", "." + sfiletype);  
      ImageIcon img1 = (ImageIcon) FileSystemView.getFileSystemView()
                      .getSystemIcon(tempFile);
      tempFile.delete();
      // Without a system icon, the look-and-feel's generic file icon is used; any exception is
      // logged and null is returned.
      if (img1 == null) {
        img1 = (ImageIcon)UIManager.getIcon("FileView.fileIcon");        
      }
      map_fileicons.put(key, img1);
      return img1;
    } catch (Exception e) {  
      KLog.error(e);
      return null;
    }
  }

  /**
   * Lays the icons side by side, left to right and top aligned: the width is the sum of the widths
   * and the height is the tallest icon, so a 16x16 and a 24x20 icon give a 40x20 image with the
   * second drawn at x=16. Null entries are skipped, a single icon comes back as it is, and on an
   * exception the first element is returned.
   */
  public static ImageIcon combineMultiIcons(java.util.ArrayList icons) {
    if (icons == null || icons.size() == 0)
      return null;
    if (icons.size() == 1) {
      return (ImageIcon)icons.get(0);
    }
    try {
      int w = 0;
      int h = 0;
      for (int i = 0; i < icons.size(); i++) {
         if (icons.get(i) != null) {
           w = w + ((ImageIcon)(icons.get(i))).getIconWidth();
           if (h < ((ImageIcon)(icons.get(i))).getIconHeight())
             h = ((ImageIcon)(icons.get(i))).getIconHeight();
         }
      }
      // If every entry is null or has no width, there is nothing to draw and null is returned.
      if (w <= 0)
        return null;
      BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics g = bi.getGraphics();
      int x = 0;
      int y = 0;
      for (int i = 0; i < icons.size(); i++) {
        if (icons.get(i) != null) {
          g.drawImage(((ImageIcon)(icons.get(i))).getImage(), 
                       x, y,
                       ((ImageIcon)(icons.get(i))).getIconWidth(),
                       ((ImageIcon)(icons.get(i))).getIconHeight(), null);
          x = x + ((ImageIcon)(icons.get(i))).getIconWidth();
        }
      }
      ImageIcon newicon = new ImageIcon(bi);
      return newicon;
    }
    catch (Exception ex) {
      KLog.error(ex);
      return (ImageIcon)icons.get(0);
    }
  }

}
