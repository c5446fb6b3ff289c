/*
 * Static helpers that let the rest of the program work with the host operating system. They check
 * the os.name property and then run the matching platform tools. Files can be made read-only,
 * writable or hidden; files, folders and URLs can be opened in desktop programs; and scripts or
 * cmd commands can be run with their output read to the end. Windows services are started, stopped
 * and queried through sc and net. Two pieces of shared state are kept across calls: a cached
 * file-name case-sensitivity flag and a cache of system file-type icons.
 */
package com.calrovik.commons.utils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class KLocalTools {

    /**************************************************************************
     *  检测当前的操作系统类型
     **************************************************************************/

    public static boolean isWindowsOS()
    {
        // Matches by substring on the lower-cased os.name, so any name containing "windows"
        // counts. The other OS checks below work the same way and are called before every
        // platform-specific branch in this class.
        return System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;
    }
    public static boolean isLinuxOS()
    {
        return System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0;
    }
    public static boolean isMacOS()
    {
        return System.getProperty("os.name").toLowerCase().indexOf("mac os") >= 0;
    }

    public static boolean isSolarisOS()
    {
        return System.getProperty("os.name").toLowerCase().indexOf("solaris") >= 0;
    }

    public static boolean isWindows7()
    {
        // Only Windows names are examined further, so a non-Windows system returns false without
        // reading the version text.
        if( isWindowsOS() == false ) return false;

        String sName = System.getProperty("os.name");

        if( sName == null || sName.length() == 0 )
        {
            return false;
        }
        else
        {
            sName = sName.toLowerCase();

            // Both spellings are accepted, so "Windows 7" and a name written without the space
            // both match after lower-casing.
            return ( sName.indexOf("windows7") >= 0 || sName.indexOf("windows 7") >= 0 );
        }
    }

    public static boolean isWindows2008()
    {
        if( isWindowsOS() == false ) return false;

        String sName = System.getProperty("os.name");

        if( sName == null || sName.length() == 0 )
        {
            return false;
        }
        else
        {
            sName = sName.toLowerCase();

            // Accepts three spellings, including the "windows server 2008" form, each compared in
            // lower case.
            return ( sName.indexOf("windows2008") >= 0 || sName.indexOf("windows 2008") >= 0 || sName.indexOf("windows server 2008") >= 0 );
        }
    }

    /**************************************************************************
     *  判断当前运行的操作系统是否区分大小写文件名
     **************************************************************************/
    private static int m_NameCaseSensitive=0;
    /**
     * Result is computed once and cached in m_NameCaseSensitive as 0 unknown, -1 case-insensitive,
     * 1 case-sensitive; later calls only read the cache.
     */
    public static boolean isFileNameCaseSensitive()
    {
        if( m_NameCaseSensitive == 0 )
        {
            try
            {
                //测试方法：自动生成一个随机文件名（小写），将其转成大写，看看文件是否会被创建（在锁类系统的方法）
                String sFileName = KStringTools.getRandomId().toLowerCase();

                // The probe file is created with a relative name, so it lands in the process's
                // current working directory and needs write access there.
                new File(sFileName).createNewFile();

                // If the upper-cased name resolves to the same file just created in lower case,
                // the file system folds case. For example, creating "ab12" and then finding "AB12"
                // as a file gives -1.
                if( new File(sFileName.toUpperCase()).isFile() )//如果可以，则表明文件不区分大小写
                    m_NameCaseSensitive = -1;
                else//表明文件名区分大小写
                    m_NameCaseSensitive = 1;

                // The probe file is removed in both outcomes, but only when no exception was
                // thrown earlier.
                new File(sFileName).delete();

            }
            catch (Exception ex)
            {
                //出异常的一般是windows系统，如果是异常，则看看是否是windows
                if( System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 )
                    m_NameCaseSensitive = -1;
                else
                    m_NameCaseSensitive = 1;
            }

            // Any positive cache value means case-sensitive; -1 means not.
            if( m_NameCaseSensitive > 0 )
                return true;
            else
                return false;
        }
        else
        {
            if( m_NameCaseSensitive > 0 )
                return true;
            else
                return false;
        }
    }



    /**************************************************************************
     *  获取 Windows 系统下的驱动器盘符
     **************************************************************************/

    public static String[] getWindowsDriverLetters()
    {
        // Only C: to Z: are probed; A: and B: are never part of the result.
        String driverStr[] =
                new String[]{"C:", "D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:", "L:", "M:", "N:", "O:", "P:", "Q:", "R:", "S:", "T:", "U:", "V:", "W:", "X:", "Y:", "Z:"};

        for(int i=0; i<driverStr.length; i++)
        {
            // Letters that are not existing directories are blanked here, and the blanked array is
            // then handed to KStringTools.stringsClear to build the result.
            if( KFileTools.isDir(driverStr[i]) == false ) driverStr[ i ] = "";
        }

        return KStringTools.stringsClear(driverStr);
    }


    /**************************************************************************
     *  设置文件只读
     * @param file
     **************************************************************************/
    public static void setReadonly(String file)
    {
        // Null or empty paths are ignored silently, as in the other file-attribute helpers.
        if( file == null || file.length() == 0 ) return;

        file = KStringTools.parsePath( file );

        try
        {

            if( isWindowsOS() )
            {
                // Forward slashes become backslashes. The replacement "\\\\" is a regex
                // replacement that yields one literal backslash, so "C:/a/b.txt" becomes
                // C:\a\b.txt, and it is quoted for attrib.
                String cmd = "attrib +R \"" + file.replaceAll("/", "\\\\") + "\"";
                // The process is started but not waited for, so the attribute may not be applied
                // yet when this method returns.
                Runtime.getRuntime().exec( cmd );
				/*
				只读(Read - only)
				+R 把文件设置为只读属性 -R 移除只读属性
				存档(Archive)
				+A 把文件设置为存档属性 -A 移除存档属性
				系统(System)
				+S 把文件设置为系统属性 -S 移除系统属性 注意：系统属性也无法直接查看该文件
				隐藏(Hidden)
				+H 把文件设置为隐藏属性 -H 移除隐藏属性 注意：隐藏属性文件无法直接查看该文件
				索引(Not content indexed file)
				+I 把文件设置为索引属性 -I 移除索引属性
				*/
            }
            else if( isLinuxOS() || isSolarisOS() || isMacOS() )//linux、solaris或者mac os 系统
            {
                // Mode 444 gives read-only access to owner, group and others, replacing any
                // existing bits. On any OS not matched above, nothing is run.
                Runtime.getRuntime().exec(new String[]{ "chmod", "444", file } );
				/*
				root权限： 4（R）+2（W）+1（X） = 7
				普通权限： 4（R）+0（W）+1（X） = 5
				无权限    0（R）+0（W）+0（X） = 0
				777、755、744 777: 每个身份都有全部的权限 755: 拥有者可以rwx,group、others可以rx 744: 拥有者可以rwx,group、others可以r

				r:read 缩写为 r ，权限数字用 4 表示 ；
				w:write 缩写为 w ，权限数字用 2 表示 ；
				x:execute(执行) 缩写为 x，权限数字用 1 表示 。
				*/
            }
        }
        catch (Exception ex)
        {
            // Failures to launch the tool are only logged; callers get no signal of failure.
            KLog.error( ex );
        }

    }


    /**************************************************************************
     *  设置文件可读写
     * @param file
     **************************************************************************/
    public static void setWritable( String file )
    {
        if( file == null || file.length() == 0 ) return;

        file = KStringTools.parsePath( file );

        try
        {
            if( isWindowsOS() )
            {
                // Clears only the read-only attribute; other attributes set by attrib stay as they
                // were.
                Runtime.getRuntime().exec( "attrib -R \"" + file.replaceAll("/", "\\\\") + "\"" );
            }
            else if( isLinuxOS() || isSolarisOS() || isMacOS() )//linux、solaris或者mac os 系统
            {
                // u+w adds write permission for the owner only, so group and others keep the
                // read-only rights that chmod 444 set.
                Runtime.getRuntime().exec(new String[]{ "chmod", "u+w", file } );
            }
        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }
    }


    /**************************************************************************
     *  设置文件隐藏
     * @param file
     **************************************************************************/
    public static void setHidden(String file)
    {
        if( file == null || file.length() == 0 ) return;

        file = KStringTools.parsePath( file );

        try
        {
            if( isWindowsOS() )
            {
                // Hiding is applied only on Windows; on other systems this method does nothing.
                Runtime.getRuntime().exec( "attrib +H \"" + file.replaceAll("/", "\\\\") + "\"" );
            }
        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }

    }


    /**************************************************************************
     *  打开本地一个文件，交给系统默认的应用程序去处理，就像双击它一样
     * @param file
     **************************************************************************/

    public static void openLocalFile(String file)
    {
        if( file == null || file.length() == 0 ) return;

        try
        {
            if( isWindowsOS() )
            {
                //cmd /c start rundll32 url.dll,FileProtocolHandler "D:\\1.jpg"
                Runtime.getRuntime().exec( new String[]{ "cmd", "/c", "start", "rundll32 url.dll,FileProtocolHandler", ( "\"" + file.replaceAll("/", "\\\\") + "\"" ) } );
            }
            else if( isMacOS() )
            {
                Runtime.getRuntime().exec( new String[]{ "open", file } );
            }
            else if( isLinuxOS() || isSolarisOS() )
            {
                // The sun.desktop property picks the launcher: "gnome" uses gnome-open, and any
                // other value, including null, falls through to kfmclient.
                if( "gnome".equals(System.getProperty("sun.desktop")) )
                {
                    Runtime.getRuntime().exec( new String[]{ "gnome-open", file } );
                }
                else
                {
                    //如果是 kde 变量就是 kde
                    Runtime.getRuntime().exec( new String[]{ "kfmclient", "exec", file } );
                }
            }

        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }
    }


    /**************************************************************************
     *  打开一个文件地址或者一个文件所在的文件夹
     * @param path
     **************************************************************************/

    public static void openExplorer(String path)
    {
        //如果是文件
        //Windows开启文件夹 /select,相对目录
        //Mac开启文件夹 直接开启文件夹 不需要/select等参数
        //Linux开启文件夹 文件可以开启 但不能选中文件

        if( new File(path).exists() == false ) return;

        // On macOS and Linux a file path is replaced by its parent folder, because those branches
        // open folders rather than select files.
        String open_path = path;
        if( new File( path ).isFile() ) open_path = KStringTools.getParentPath( path );

        try
        {
            if( isWindowsOS() )
            {
                if( new File( path ).isDirectory() )
                {
                    // For a directory, explorer opens it in folder view; the quoted,
                    // backslash-converted path is joined onto the switch.
                    String cmd = "explorer /e,\"" + path.replaceAll("/", "\\\\") + "\"";
                    Runtime.getRuntime().exec( cmd.split(" ") );
                }
                else
                {
                    // For a file, /select opens the containing folder with that file highlighted.
                    String cmd = "explorer /select,\"" + path.replaceAll("/", "\\\\") + "\"";
                    Runtime.getRuntime().exec( cmd.split(" ") );
                }
            }
            else if( isMacOS() )
            {
                Runtime.getRuntime().exec( new String[]{ "open", open_path } );
            }
            else if( isLinuxOS() || isSolarisOS() )//貌似在这个系统下，不认识 文件 路径
            {
                if( "gnome".equals(System.getProperty("sun.desktop")) )
                {
                    Runtime.getRuntime().exec( new String[]{ "gnome-open", open_path } );
                }
                else
                {
                    //如果是 kde 变量就是 kde
                    Runtime.getRuntime().exec( new String[]{ "kfmclient", "exec", open_path } );
                }
            }
        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }
    }


    /**************************************************************************
     *  使用默认的浏览器打开URL
     * @param url the URL to be opened in a browser
     **************************************************************************/

    public static void openUrlWithBrowser(String url)
    {
        if( url == null ||  url.length() == 0 ) return;

        try
        {
            if( isWindowsOS() )
            {
                //rundll32 直接运行, 不经过 cmd (cmd 会在 '&' 处截断URL)
                Runtime.getRuntime().exec( new String[]{ "rundll32", "url.dll,FileProtocolHandler", url } );
            }
            else if( isMacOS() )
            {
                Runtime.getRuntime().exec( new String[]{ "open", url } );
            }
            else if( isLinuxOS() || isSolarisOS() )
            {
                boolean found = false;
                // Browsers are tried in list order, and the first one that "which" finds wins. For
                // example, if firefox is missing and opera is present, "which opera" returns 0, so
                // opera is launched and the rest are skipped.
                for(String browser : linuxbrowsers)
                {
                    if( found == false )
                    {
                        // waitFor blocks until "which" exits, and exit status 0 means the program
                        // is on the PATH.
                        found = (Runtime.getRuntime().exec(new String[]{"which", browser}).waitFor() == 0 );

                        if (found)
                            Runtime.getRuntime().exec(new String[]{browser, url});
                    }
                }
                // This exception is raised only so the catch below logs that no browser was found;
                // it never reaches the caller.
                if( found == false )
                    throw new Exception("Can't find any browser!");
            }

        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }
    }

    /**
     * Order of this array is the order of preference used by openUrlWithBrowser.
     */
    private static final String[] linuxbrowsers;
    static
    {
        linuxbrowsers = new String[]{"firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon", "kazehakase", "mozilla", "netscape"};
    }


    /**
     * Runs a command through cmd.exe and returns its standard output as text. An empty string is
     * returned when anything fails.
     */
    public static String Windows_RunCMD(String cmd)
    {
        String retStr = ""; //返回的结果字符串集合

        try
        {
            // The whole command line is split on whitespace into separate arguments. Standard
            // error is discarded so only stdout is collected.
            Process p = new ProcessBuilder( ("cmd.exe /C " + cmd).split("\\s+") ).redirectError( ProcessBuilder.Redirect.DISCARD ).start();
            InputStream ins = p.getInputStream();

            int ret;
            byte[] b1 = new byte[100];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Output is drained before waitFor so the child cannot stall on a full pipe. The loop
            // ends when read returns 0 or -1.
            while( ( ret = ins.read(b1, 0, 100) ) > 0 )
            {
                bos.write(b1, 0, ret);
            }

            byte[] b2 = bos.toByteArray();
            //windows系统不是utf-8编码的
            String charsetName = System.getProperty("file.encoding");

            // Bytes are decoded with the JVM's file.encoding rather than UTF-8, matching the
            // console code page noted above.
            retStr = new String(b2, charsetName);

            ins.close();

            p.waitFor();
        } catch (Exception ex)
        {
            KLog.error( ex );
        }

        return retStr;
    }

    //执行window at 启动的bat脚本，防止窗口不退出，也不报错
    public static void Windows_RunBAT(String bat_file)
    {
        // The script's parent folder becomes the working directory, so relative paths inside the
        // .bat resolve against it.
        String bat_dir = KStringTools.getParentPath(KStringTools.parsePath(bat_file));
        String cmd = KStringTools.parsePath(bat_file).replaceAll("/","\\\\");

        try
        {
            //指定bat文件目录作为工作目录
            Process p = new ProcessBuilder( ("cmd.exe /C "+ cmd).split("\\s+") ).directory( new File(bat_dir) ).redirectErrorStream( true ).start();

            InputStream ins = p.getInputStream();

            //读完输出，防止进程阻塞
            int ret;
            // Each byte is read and thrown away; reading to end of stream keeps the script from
            // blocking on output before waitFor.
            while( ( ret = ins.read() ) != -1)
            {
            }

            ins.close();

            p.waitFor();
        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }
    }


    //执行Linux的脚本，防止窗口不退出，也不报错
    public static void Linux_RunSH(String sh_cmd)
    {
        try
        {
            // The whole command goes to the shell as one -c argument, so pipes, quoting and
            // redirection in sh_cmd are handled by /bin/sh.
            String[] cmd_args = {"/bin/sh", "-c", sh_cmd};

            Process p = new ProcessBuilder( cmd_args ).redirectErrorStream( true ).start();

            InputStream ins = p.getInputStream();

            //读完输出，防止进程阻塞
            int ret;
            // Output is discarded but fully consumed, for the same reason as in Windows_RunBAT.
            while( ( ret = ins.read() ) != -1)
            {
            }

            ins.close();

            p.waitFor();
        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }
    }


    /**************************************************************************
     *  将各种路径转成本地操作系统支持的路径
     **************************************************************************/
    public static String parse2LocalPath(String path)
    {
        // The path is first normalized by KStringTools.parsePath; only on Windows are slashes then
        // turned into backslashes.
        path = KStringTools.parsePath(path);

        if( isWindowsOS() )
            return path.replaceAll("/", "\\\\");
        else
            return path;
    }


    /**************************************************************************
     * 获取某种扩展名文件的系统图标
     * @param extension
     * @return
     **************************************************************************/
    //getIcon属于重操作，可以缓存起来
    private static ConcurrentHashMap map_fileicons = new ConcurrentHashMap();
    /**
     * Results are cached under "FILETYPE_" plus the extension, so a null extension shares the
     * entry of the empty extension.
     */
    public static ImageIcon getLocalFileIcon( String extension )
    {
        if( extension == null ) extension = "";

        try
        {
            String key = "FILETYPE_" + extension;

            if( map_fileicons.containsKey( key ) )
            {
                return (ImageIcon)map_fileicons.get( key );
            }
            else
            {
                // A temporary file with the wanted extension lets the platform look up the icon it
                // shows for that file type. The file is deleted right after.
                File iconfile = File.createTempFile("icon", "." + extension);
                ImageIcon icon = toImageIcon( FileSystemView.getFileSystemView().getSystemIcon( iconfile ) );
                iconfile.delete();

                // Falls back to the look-and-feel's generic file icon when no system icon can be
                // turned into an ImageIcon.
                if( icon == null )
                    icon = toImageIcon( UIManager.getIcon("FileView.fileIcon") );

                // ConcurrentHashMap rejects null values, so if both lookups gave null the put
                // throws, the catch logs it and the method returns null.
                map_fileicons.put( key, icon );

                return icon;
            }
        }
        catch( Exception e )
        {
            KLog.error( e );

            return null;
        }
    }

    /**
     * Returns ImageIcon inputs unchanged and null for null or zero-sized icons. Any other icon is
     * painted into a new ARGB image of the same size.
     */
    private static ImageIcon toImageIcon( Icon ic )
    {
        if( ic == null || ic instanceof ImageIcon ) return (ImageIcon) ic;
        if( ic.getIconWidth() <= 0 || ic.getIconHeight() <= 0 ) return null;

        BufferedImage img = new BufferedImage(ic.getIconWidth(), ic.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        // A throwaway JLabel is passed as the component that paintIcon requires.
        ic.paintIcon( new JLabel(), g, 0, 0 );
        g.dispose();

        return new ImageIcon( img );
    }

    /**************************************************************************
     *  数组的所有图标合并成一张图片
     **************************************************************************/
    public static ImageIcon combineMultiIcons(ArrayList arrIcons)
    {
        if( arrIcons == null || arrIcons.size() == 0 ) return null;
        // A single icon is returned as is, without copying or redrawing.
        if( arrIcons.size() == 1 ) return (ImageIcon)arrIcons.get(0);

        try
        {
            //计算出所有体图片的宽度和高度

            int total_width = 0, total_height = 0;
            // The width is the sum of all non-null icon widths and the height is the largest one.
            // Icons of 16x16 and 32x24 give a 48x24 canvas.
            for(int i=0;i<arrIcons.size();i++)
            {
                if( arrIcons.get(i) != null )
                {
                    total_width += ( (ImageIcon)arrIcons.get(i)).getIconWidth();

                    if (total_height < ( (ImageIcon)arrIcons.get(i)).getIconHeight() )
                    {
                        total_height = ( (ImageIcon)arrIcons.get(i)).getIconHeight();
                    }
                }
            }

            if( total_width <= 0 ) return null;

            //新建一张图片，并将所有的图片绘制进去
            BufferedImage newImage = new BufferedImage(total_width, total_height, BufferedImage.TYPE_INT_ARGB);

            Graphics gs = newImage.getGraphics();

            int xd=0, yd=0;

            // Icons are drawn left to right at y 0, each at its own size; in the example above the
            // second starts at x 16. Null entries take no space.
            for(int i=0; i<arrIcons.size();i++)
            {
                if( arrIcons.get(i) != null )
                {
                    gs.drawImage(((ImageIcon)arrIcons.get(i)).getImage(), xd, yd, ((ImageIcon)arrIcons.get(i)).getIconWidth(), ((ImageIcon)arrIcons.get(i)).getIconHeight(), null);
                    xd += ((ImageIcon)arrIcons.get(i)).getIconWidth();
                }
            }

            return new ImageIcon(newImage);
        }
        catch (Exception e)
        {
            KLog.error( e );
            // On failure the first entry is returned, which may itself be null.
            return (ImageIcon)arrIcons.get(0);
        }

    }

    /**************************************************************************
     *  通过强制位以及取后2位的方法，去掉负数和超出范围的值
     **************************************************************************/
    private static String hexByte(byte b)
    {
        // Integer.toHexString sign-extends a negative byte, so -1 gives "ffffffff"; padding and
        // keeping the last two characters yields "ff". A byte of 10 gives "0000000a", which
        // becomes "0a".
        String s = "000000" + Integer.toHexString(b);
        return s.substring(s.length() - 2);
    }


    /**************************************************************************
     *  java获取本地机的MAC地址
     **************************************************************************/
    public static String[] getLocalMacAddress()
    {
        // Stays null when no interface qualifies, so callers must handle a null array rather than
        // an empty one.
        String[] arrAddress = null;

        try
        {
            Enumeration<NetworkInterface> el = NetworkInterface.getNetworkInterfaces();
            while( el.hasMoreElements() )
            {
                NetworkInterface net = el.nextElement();

                // Loopback, point-to-point and virtual interfaces are skipped, leaving physical
                // adapters.
                if( net.isLoopback() == false //过滤本地地址(127.0.0.1)
                        && !net.isPointToPoint()
                        && !net.isVirtual() )
                {
                    byte[] address = net.getHardwareAddress();

                    if( address != null && address.length > 0 )
                    {
                        // The first six hardware-address bytes are joined with colons and then
                        // upper-cased, giving the form "0A:1B:...".
                        String item = hexByte(address[0]) + ":" + hexByte(address[1]) + ":" +
                                hexByte(address[2]) + ":" + hexByte(address[3]) + ":" +
                                hexByte(address[4]) + ":" + hexByte(address[5]);

                        item = item.toUpperCase();

                        // Each qualifying interface adds one entry through stringsAppend, in the
                        // order getNetworkInterfaces returns them.
                        arrAddress = KStringTools.stringsAppend(arrAddress, item);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            KLog.error( ex );
        }

        return arrAddress;
    }


    /**************************************************************************
     *  获取当前程序的PID
     **************************************************************************/
    public static int GetCurrentProcessId()
    {
        // Returns -1 on every non-Windows system without reading the runtime name.
        if( isWindowsOS() == false) return -1;

        //名称格式为 pid@hostname
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int cur_pid = -1;

        try{
            // Takes the text before '@'. A name without '@' makes substring throw, which is turned
            // into -1.
            cur_pid = Integer.parseInt(name.substring(0, name.indexOf('@')));
        }
        catch (Exception e)
        {
            return -1;
        }

        return cur_pid;
    }




    /**************************************************************************
     *  启动一个windows服务
     **************************************************************************/

    //net start Kass-Watcher-Service //启动
    //net stop Kass-Watcher-Service //停止服务

    //net start | find /i "kass" //如果服务在运行，则能找到，否则不能找到
    public static boolean StartWindowsService(String sName)
    {
        if( isWindowsOS() == false ) return false;
        if( sName == null || sName.length() == 0 ) return false;

        // The output of net start is ignored; success is judged only by the sc query check that
        // follows.
        KLocalTools.Windows_RunCMD( "net start " + sName );

        return IsRunWindowsService( sName );
    }


    public static boolean StopWindowService(String sName)
    {
        if( isWindowsOS() == false ) return false;
        if( sName == null || sName.length() == 0 ) return false;

        KLocalTools.Windows_RunCMD( "net stop " + sName );

        // Success means the service no longer shows RUNNING after net stop.
        return !IsRunWindowsService( sName );
    }

    public static boolean IsSetupWindowService(String sName)
    {
        if( isWindowsOS() == false ) return false;

        String sResult = KLocalTools.Windows_RunCMD( "sc query " + sName );

        // Returns false when the sc query output contains the OpenService error marker, and true
        // otherwise. This includes empty output from a failed command.
        if( sResult.indexOf("EnumQueryServicesStatus:OpenService") > 0 )
            return false;
        else
            return true;
    }


    public static boolean IsRunWindowsService(String sName)
    {
        if( isWindowsOS() == false ) return false;

        String sResult = KLocalTools.Windows_RunCMD( "sc query " + sName );

        // True when "RUNNING" appears in the sc query output. Empty output from a failed command
        // gives false.
        if( sResult.indexOf("RUNNING") > 0 )
            return true;
        else
            return false;
    }

    /**************************************************************************
               test
    **************************************************************************/
    public static void main(String[] args)
    {
        // Prints whether the named service is currently running, using the sc query check above.
        System.out.println(IsRunWindowsService("Kass-Watcher-Service"));
    }


}
