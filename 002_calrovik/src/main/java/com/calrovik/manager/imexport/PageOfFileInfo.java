/*
 * Builds a panel that walks a folder tree under a logical path. For each entry it fills in missing
 * info-file fields, sends basic or full-text fields to an index server, or stores file numbers in
 * a database table. A button click reloads the server settings, checks the path, asks for
 * confirmation, then starts a worker thread. That thread disables the action buttons, runs one
 * recursive walk, prints one numbered line per entry to the shared console, and re-enables the
 * buttons. All widgets, the counter and the volatile stop flag are static, so every instance
 * shares them. Stop only clears the flag, which each walk checks before every entry.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Serves as the click listener for every button it adds. makeBasicInfo reads the per-instance
 * default creator, so the walks are instance methods, while the console, counter and stop flag
 * they use are static.
 */
public class PageOfFileInfo extends KCDiv implements ActionListener {
	/**
	 * Holds the logical folder path typed by the user, starting as "/". It is trimmed before use
	 * and mapped to a physical folder through PathManager.getContent.
	 */
	private static KCText		m_path		= new KCText("/");
	/**
	 * Receives both the plain messages from println and the numbered per-entry lines from
	 * printinfo; the worker threads write to it directly.
	 */
	private static KCTextarea	m_console	= new KCTextarea();
	private static final int	ConsoleMaxLine				= 500;	// 控制控制台最大显示行数
	
	/**
	 * When ticked, the basic-index, full-text and file-number runs get overwrite = false and skip
	 * entries that already have the data. The file-info run does not read it.
	 */
	private static KCCheckbox	m_checkbox = new KCCheckbox("如果文件的索引或编号信息已存在, 则在导入信息时跳过该文件");
	
	private static KCButton 	btnInfo 	= new KCButton("建立文件信息");
	private static KCButton 	btnBasicIndex 	= new KCButton("建立基本索引");
	private static KCButton		btnFullIndex	= new KCButton("建立全文索引");
	private static KCButton		btnFileNumber	= new KCButton("建立文件编号");
	/**
	 * Starts disabled; setStopEnabledStatus enables it only while a worker thread runs.
	 */
	private static KCButton		btnStop		= new KCButton("停止");

	/**
	 * Volatile because the event thread writes it on a Stop click while a worker thread reads it.
	 * Each recursive walk returns at entry when it is false, and each child loop ends as soon as
	 * it turns false.
	 */
	private static volatile boolean m_isContinue			= true;		// true继续执行 false不再继续执行
	
	private static boolean m_isChecked		= false;
	
	/**
	 * Running entry count shown as [n] by printinfo; clearCount and clearConsole reset it to zero
	 * at the start of a run.
	 */
	private static int CurrentNumber = 0;
	
	/**
	 * Result codes returned by the make* methods and mapped to console labels by the walks.
	 * makeFileNumber can also return -1, which matches none of them, so such an entry prints no
	 * line.
	 */
	private final static int ResultType_Success = 1;							// 执行结果类型：成功
	private final static int ResultType_Skip = 2;							// 执行结果类型：跳过
	private final static int ResultType_None = 3;							// 执行结果类型：无信息
	private final static int ResultType_Failed = 0;							// 执行结果类型：失败
	
	/**
	 * InitParams fills these from the install directory's config files. If the install directory
	 * is missing, they keep their last values, starting with empty hosts and these default ports.
	 */
	private static String IndexServerIp = "";								// 索引服务器IP地址
	private static int IndexServerPort = 30001;								// 索引服务器端口
	private static String ExtractorServerIp = "";							// 全文抽取服务器IP地址
	private static int ExtractorServerPort = 30005;							// 全文抽取服务器端口
	/**
	 * Default creator written into missing CreateUser fields by makeBasicInfo. It is set only when
	 * the input dialog returns non-empty text, so a blank or cancelled entry keeps the previous
	 * value, which starts empty.
	 */
	private String m_CreatUser = "";
	
	/**
	 * Re-reads the index and extractor server settings from two XML files under the install
	 * directory. actionPerformed calls it on every click, so edits to those files take effect on
	 * the next run. An exception is logged and leaves the fields as far as they got: a failure in
	 * the full-text file still keeps the freshly read index settings.
	 */
	private static void InitParams(){
		try{
			// 初始化KFS参数
			KFSUtils.initKFSParameter();
			
			String m_InstallDir = _Global.getInstallDir();
			String FilePath = "";
			String ErrorMessage = "";
			// Returning here leaves every server field unchanged, including the initial empty
			// hosts.
			if(!KFileTools.isExist(m_InstallDir) || !KFileTools.isDir(m_InstallDir)){
				return ;
			}
			
			{
				// 读取索引配置参数
				FilePath = m_InstallDir + "/tomcat6.0/webapps/kass/_CONFIG/model-index.xml";
				FilePath = KStringTools.parsePath(FilePath);
				IndexServerIp = KXmlTools.getFileElement(FilePath, "/Index/ServerIp");
				// The port is whatever toInt returns for the element text, and that value replaces
				// the default even when the element is absent.
				IndexServerPort = KStringTools.toInt(KXmlTools.getFileElement(FilePath, "/Index/ServerPort"));
			}
			
			{
				// 读取全文抽取配置参数
				FilePath = m_InstallDir + "/tomcat6.0/webapps/kass/_CONFIG/model-fullsearch.xml";
				FilePath = KStringTools.parsePath(FilePath);
				ExtractorServerIp = KXmlTools.getFileElement(FilePath, "/FullSearch/ExtractorServer/Ip");
				ExtractorServerPort = KStringTools.toInt(KXmlTools.getFileElement(FilePath, "/FullSearch/ExtractorServer/Port"));
			}
		} 
		catch (Exception e) {
			KLog.error(e);
		}
	}

	
	/**
	 * Lays out the path row, a spacer, the console, the checkbox and a right-aligned button row.
	 * It registers this panel as the click listener of each button it adds. The components
	 * themselves are static, created once when the class loads.
	 */
	public PageOfFileInfo() {
		
		this.KC_SetLayout_Top();
		this.KC_SetMargin(10, 10, 10, 10);
		
		KCDiv divPath = new KCDiv();
		this.KC_Add(divPath, "-1");
		{
			divPath.KC_SetLayout_Left();
			divPath.KC_SetGap(10);
			divPath.KC_Add(new KCLabel("输入公共文件夹的位置:"), "-1");
			divPath.KC_Add(m_path, "-2");
		}
		
		this.KC_Add(new KCDiv(), "5");
		
		this.KC_Add(m_console, "-2");
		{
			m_console.KC_SetMaxLineCount(ConsoleMaxLine);	// 设置控制台最大显示行数
		}

		this.KC_Add(m_checkbox, "-1");
		
		KCDiv divOperation = new KCDiv();
		this.KC_Add(divOperation, "-1");
		divOperation.KC_SetLayout_Right();
		divOperation.KC_SetGap(5);
		{
			// 建立文件信息
			btnInfo.KC_OnClick(this);
			divOperation.KC_Add(btnInfo, "-1");
			
			// 建立基本索引
			btnBasicIndex.KC_OnClick(this);
			divOperation.KC_Add(btnBasicIndex, "-1");
			
			// 相应模块开启的情况下，才会具备这些功能
			
			// 建立全文索引
			if(!_Global.isInvalidModel("FullSearchModel")){
				btnFullIndex.KC_OnClick(this);
				divOperation.KC_Add(btnFullIndex, "-1");
			}
			
			// 建立文件编号
			if(!_Global.isInvalidModel("FileIdModel")){
				btnFileNumber.KC_OnClick(this);
				divOperation.KC_Add(btnFileNumber, "-1");
			}

			
			// 停止
			btnStop.KC_OnClick(this);
			// Disabled until a worker thread starts, so Stop cannot be clicked before a run.
			btnStop.KC_SetEnabled(false);
			divOperation.KC_Add(btnStop, "-1");
		}
	}
	
	/**
	 * Dispatches on the clicked button: it reloads settings, handles Stop, checks the path, then
	 * confirms the chosen action and starts one background thread. That thread runs the walk,
	 * prints the elapsed time via computeTimeSpan and toggles the buttons. The event thread
	 * returns at once, so Stop stays clickable during a run.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs before the Stop check, so every click, Stop included, rereads the config files and
		// each run uses their current content.
		InitParams();
		
		// A Stop click sets the flag to false and returns at once. Every other click resets the
		// flag to true.
		if(e.getSource()==btnStop){
			m_isContinue = false;
			return;
		}
		// Resetting here lets a new run start after an earlier Stop; otherwise every walk would
		// return at its first flag check.
		m_isContinue = true;
		// Final so the anonymous thread classes below can capture it.
		final String Tx_Path = m_path.KC_GetText().trim();
		
		// The path is checked for every button except Stop before any branch runs.
		if(!checkExist(Tx_Path))
		{
			JOptionPane.showMessageDialog(null,"该文件夹不存在: " + Tx_Path);
			return;
		}
		
		try{
			
			// -----------------------------------------------------------------------------------------------------------
			
			if (e.getSource()==btnInfo) { 			// 产生文件信息
				// Only this action asks for a default creator. Answering No returns before any
				// thread starts, while cancelling the input dialog still proceeds with the old
				// creator value.
				if(JOptionPane.showConfirmDialog(this, 
						"系统即将为该目录下的文件建立创建者、创建时间、修改者、修改时间、版本号、自定义属性等信息. 是否执行该操作?", 
						"确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					String Tx_CreateUser = JOptionPane.showInputDialog(this, "请输入默认创建者");
					if(Tx_CreateUser != null && Tx_CreateUser.length() > 0){
						m_CreatUser = Tx_CreateUser;
					}
				}
				else{
					return;
				}
				// Runs the walk off the event thread. The walk methods catch their own exceptions,
				// so the timing line and the button reset normally follow.
				new Thread(){
					public void run(){
						try{
							// Disables the four action buttons and enables Stop for the length of
							// the run.
							setStopEnabledStatus(true);

							// clearConsole also zeroes CurrentNumber, so numbering restarts at
							// [1].
							clearConsole();
							
							println("系统即将为该目录下的文件建立基本信息: " + Tx_Path);
							long TimeOfBegin = KTimeTools.getTimeLong();
							
							// 建立基本信息
							doExecuteOfBasicInfo(Tx_Path);

							long TimeOfEnd = KTimeTools.getTimeLong();
							// Both times are milliseconds from KTimeTools; computeTimeSpan turns
							// the difference into hours, minutes and seconds.
							println("操作完成. 本次操作总计耗时: " + computeTimeSpan(TimeOfBegin, TimeOfEnd));
							setStopEnabledStatus(false);
						}
						catch(Exception e){
							KLog.error(e);
						}
					}				
				}.start();
			
			// -----------------------------------------------------------------------------------------------------------
			
			} else if (e.getSource()==btnBasicIndex) {		// 产生基本索引
				if(JOptionPane.showConfirmDialog(this, 
						"系统即将为该目录下的文件建立创建者、创建时间、修改者、修改时间、版本号等基本索引信息. 是否执行该操作?", 
						"确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					// continue
				}
				else{
					return;
				}
				new Thread(){ 
					public void run(){
						try{
							setStopEnabledStatus(true);
							clearConsole();
							
							clearCount();
							println("系统即将为该目录下的文件建立基本索引信息: " + Tx_Path);
							long TimeOfBegin = KTimeTools.getTimeLong();
							// overwrite is the inverse of the checkbox, so a ticked box means
							// entries that already have index data are skipped.
							doExecuteOfBasicIndex(Tx_Path, !m_checkbox.KC_IsSelected());
							long TimeOfEnd = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: " + computeTimeSpan(TimeOfBegin, TimeOfEnd));
							setStopEnabledStatus(false);
						}
						catch(Exception e){
							KLog.error(e);
						}
					}
				}.start();
				
			// -----------------------------------------------------------------------------------------------------------
			
			} else if (e.getSource()==btnFullIndex) {		// 执行全文索引
				if(JOptionPane.showConfirmDialog(this, 
						"系统即将为该目录下的文件建立全文索引信息. 您是否需要执行该操作?", 
						"确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					// continue
				}
				else{
					return;
				}
				new Thread(){
					public void run(){
						try{
							setStopEnabledStatus(true);
							clearConsole();
							
							clearCount();
							println("系统即将为该目录下的文件建立全文索引信息: " + Tx_Path);
							long TimeOfBegin = KTimeTools.getTimeLong();
							
							// 全文索引操作
							doExecuteIndexOfFullText(Tx_Path, !m_checkbox.KC_IsSelected());
							
							long TimeOfEnd = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: " + computeTimeSpan(TimeOfBegin, TimeOfEnd));
							setStopEnabledStatus(false);
						}
						catch(Exception e){
							KLog.error(e);
						}
					}
				}.start();

			// -----------------------------------------------------------------------------------------------------------
			
			} else if (e.getSource()==btnFileNumber) {		// 建立文件编号

				if(JOptionPane.showConfirmDialog(this, 
						"系统即将为该目录下的文件建立文件编号. 您是否需要执行该操作?", 
						"确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					// continue
				}
				else{
					return;
				}
				
				new Thread(){
					public void run(){
						try{
							setStopEnabledStatus(true);
							clearConsole();
							
							println("系统即将为该目录下的文件建立文件编号: " + Tx_Path);
							long TimeOfBegin = KTimeTools.getTimeLong();

							// 建立文件编号
							doExecuteOfFileNumber(Tx_Path, !m_checkbox.KC_IsSelected());
							
							long TimeOfEnd = KTimeTools.getTimeLong();
							println("操作完成. 本次操作总计耗时: " + computeTimeSpan(TimeOfBegin, TimeOfEnd));
							setStopEnabledStatus(false);
						}
						catch(Exception e){
							KLog.error(e);
						}
					}
				}.start();

			// -----------------------------------------------------------------------------------------------------------

			} else if (e.getSource()==btnStop) {
				
				m_isContinue = false;
			}
		}catch(Exception ex){
			KLog.error(ex);
		}
	}

	/**
	 * Keeps the action buttons and Stop mutually exclusive: true disables all four action buttons
	 * and enables Stop, and false does the reverse. The worker threads call it at the start and
	 * end of each run.
	 */
	private void setStopEnabledStatus(boolean enabled){
		btnInfo.KC_SetEnabled(!enabled);
		btnBasicIndex.KC_SetEnabled(!enabled);
		btnFullIndex.KC_SetEnabled(!enabled);
		btnFileNumber.KC_SetEnabled(!enabled);
		
		btnStop.KC_SetEnabled(enabled);
	}

	 
	/**
	 * Resets only the entry counter and leaves the console text in place.
	 */
	public static void clearCount(){
		CurrentNumber = 0;
	}
	
	
	/**
	 * Empties the console and restarts numbering together, so a run's first printed entry is [1].
	 */
	public static void clearConsole(){
		CurrentNumber = 0;
		m_console.KC_SetText("");
	}
	
	/**
	 * Maps the logical path to a physical folder and accepts it only if that is a directory. Empty
	 * or null input returns false without calling PathManager, and any exception is logged and
	 * treated as false.
	 */
	private static boolean checkExist(String Tx_Path) {
		if(Tx_Path == null || Tx_Path.length() == 0){
			return false;
		}
		
		try{
			String pathStr = PathManager.getContent(Tx_Path);
			return KFileTools.isDir(pathStr);
		}
		catch(Exception ex){
			KLog.error(ex);
			return false;
		}
	}
	
	/**
	 * Appends one CRLF-terminated line and scrolls to the end. Exceptions from the console are
	 * swallowed, so printing never interrupts a walk.
	 */
	public static void println(String Tx_Content){
		try{

			m_console.KC_Append(Tx_Content + "\r\n");
			m_console.KC_ScrollBottom();
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Increments the shared counter before formatting, so the first entry after a reset prints as
	 * "[1] [label] path".
	 */
	public static void printinfo(String Tx_Path, String operName){
		try{
			CurrentNumber ++;
			String Tx_Content = "[" + CurrentNumber + "] " + "[" + operName + "] " + Tx_Path + "\r\n";
			m_console.KC_Append(Tx_Content);
			m_console.KC_ScrollBottom();
		}
		catch(Exception e){
			
		}
	}

	/**
	 * 
	 * @param beginTime 开始时间(毫秒整数)
	 * @param endTime   结束时间(毫秒整数)
	 * @return 返回一个时间差的结果, 包含小时、分钟和秒数.
	 */
	public static String computeTimeSpan(long beginTime, long endTime){
		// Example: for times 3,725,000 ms apart, diff = 3725000, hours = 1, minutes = 62 - 60 = 2
		// and sec = 3725 - 3600 - 120 = 5, giving " 1 小时 2 分 5 秒".
		String TimeSpan = "";
		try{
			// Non-positive spans return early with hours and minutes only, with no seconds and no
			// leading space.
			if((endTime - beginTime) <= 0){
				return "0 小时 0 分";
			}
			
			// Both times go through Long2String and back through this pattern, so the span has the
			// precision of that text. If the text does not fit the pattern, the catch returns the
			// raw millisecond values joined by " - ".
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String Tx_Time1 = KTimeTools.Long2String(endTime);
			String Tx_Time2 = KTimeTools.Long2String(beginTime);
			Date date1 = myFormatter.parse(Tx_Time1);
			Date date2 = myFormatter.parse(Tx_Time2);

            long hours=0,minutes=0,sec=0;
            long diff;
            
            //获得两个时间的毫秒时间差异
            diff = date1.getTime() - date2.getTime();

            //计算差多少小时
            hours = diff / 3600000L;
            //计算差多少分钟
            minutes = diff / 60000L - hours * 60;
            //计算差多少秒
            sec = diff / 1000L - hours * 60 * 60 - minutes * 60;
            
            TimeSpan = " " + hours + " 小时 " + minutes + " 分 " + sec + " 秒";
		}
		catch(ParseException pe){
			TimeSpan = beginTime + " - " + endTime;
		}
		return TimeSpan;
	}
	
	
	/**
	 * 建立文件或文件夹的基本信息
	 * @param Sys_Path
	 */
	private void doExecuteOfBasicInfo(String Sys_Path){
		// Pre-order walk: the folder itself goes to makeBasicInfo with IsDir = true before its
		// children; subfolders recurse and plain files are handled inline. Sys_Path is the logical
		// path passed on and printed, while _Path is the physical folder used for listing and
		// directory tests. Both are extended with the same child name. Returning on a cleared flag
		// skips the whole subtree.
		if(!m_isContinue){
			return ;
		}

		try{
			// 物理路径
			String _Path = PathManager.getContent(Sys_Path);

			// A missing physical folder goes to the catch below, where it is printed and logged
			// and the subtree is skipped.
			if(!KFileTools.isDir(_Path)){
				throw new Exception("文件夹不存在：" + _Path);
			}
			
			{
				// 建立基本信息，并显示结果到控制台上
				int Tx_ResultType;
				Tx_ResultType = makeBasicInfo(Sys_Path, true);
				// makeBasicInfo never returns ResultType_None, so no label is needed for it here.
				if(Tx_ResultType == ResultType_Success){
					printinfo(Sys_Path, "操作成功");
				}
				else if(Tx_ResultType == ResultType_Skip){
					printinfo(Sys_Path, "已跳过");
				}
				else if(Tx_ResultType == ResultType_Failed){
					printinfo(Sys_Path, "操作失败");
				}
			}
			
			// 对所有文件夹进行递归操作
			String[] ListFileName = KFileTools.getDirList(_Path, true, true);
			// Names in _KfsConstants.ReservedFoldNames are removed from the listing, so those
			// entries are never visited or printed.
			ListFileName = KStringTools.stringsMinus(ListFileName, _KfsConstants.ReservedFoldNames);
			if(ListFileName != null && ListFileName.length > 0){
				// The flag is rechecked for each child, so Stop takes effect between single
				// entries, not only between folders.
				for(int i = 0 ; i < ListFileName.length && m_isContinue; i++){

					String CurrentName = ListFileName[i];
					String CurrentPath = KStringTools.parsePath(_Path + "/" + CurrentName);
					String Tx_Path = KStringTools.parsePath(Sys_Path + "/" + CurrentName);
					
					if(KFileTools.isDir(CurrentPath)){
						doExecuteOfBasicInfo(Tx_Path);
					}
					else{
						int Tx_ResultType;
						Tx_ResultType = makeBasicInfo(Tx_Path, false);
						if(Tx_ResultType == ResultType_Success){
							printinfo(Tx_Path, "操作成功");
						}
						else if(Tx_ResultType == ResultType_Skip){
							printinfo(Tx_Path, "已跳过");
						}
						else if(Tx_ResultType == ResultType_Failed){
							printinfo(Tx_Path, "操作失败");
						}
					}
				}
			}
		}
		catch(Exception e){
			// An exception ends the rest of this folder's children. The parent's loop still moves
			// on to the next sibling, because each folder call has its own catch.
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			KLog.error(e);
		}
		
	}


	/**为文件或文件夹产生创建者、创建时间、修改者、修改时间、版本号等基本信息<br>
	 * 对缺失的基本信息进行补充<br>
	 * 基本信息的默认值规则为: 创建者-输入的默认创建者, 修改者-空, 创建时间和修改时间-当前时间<br>
	 * @param Tx_Path 要产生信息的文件或目录的相对路径(相对于.../_STORE/CONTENT根目录的相对路径, 必须以/开头)
	 * @param IsDir 表示要产生信息的对象是否是目录.
	 * @return int 执行结果类型: 1成功, 2跳过, 0失败
	 */
	private int makeBasicInfo(String Tx_Path, boolean IsDir){
		
		// Starts as Success; it becomes Skip when no key is missing and Failed on any exception.
		int Tx_ResultType = ResultType_Success;
		
		try{
			// 物理信息文件
			String infoFile = PathManager.getInfoFile(Tx_Path);
			
			// 读取文件
			String xmlContent = null;
			// Each field read below counts as missing when getXML returns null or an empty string.
			xmlContent = KXmlTools.readXmlFile(infoFile);
			
			// 检查必须字段的信息，如果有未填充的，则对其进行赋值，并写入文件
			String CreateTime = KXmlTools.getXML(xmlContent, "/Info/File/CreateTime", null);
			String CreateUser = KXmlTools.getXML(xmlContent, "/Info/File/CreateUser", null);
			String ModifyTime = KXmlTools.getXML(xmlContent, "/Info/File/ModifyTime", null);
			String ModifyUser = KXmlTools.getXML(xmlContent, "/Info/File/ModifyUser", null);
			String VersionNumber = KXmlTools.getXML(xmlContent, "/Info/File/Version", null);
		
			// 待设置的Key及Value
			String[] Keys = null;
			// Keys and Values are parallel arrays grown together through stringsAdd, so index i of
			// each belongs to the same field. Both stay null when nothing is missing.
			String[] Values = null;
			
			String Key;
			String Value;
			
			if(CreateTime == null || CreateTime.length() == 0){
				Key = "/Info/File/CreateTime";
				// Missing create and modify times each get the current time, formatted by
				// Long2String.
				Value = KTimeTools.Long2String(KTimeTools.getTimeLong());
				
				Keys = KStringTools.stringsAdd(Keys, new String[]{Key});
				Values = KStringTools.stringsAdd(Values, new String[]{Value});
			}
			
			if(CreateUser == null || CreateUser.length() == 0){
				Key = "/Info/File/CreateUser";
				Value = m_CreatUser;
				
				Keys = KStringTools.stringsAdd(Keys, new String[]{Key});
				Values = KStringTools.stringsAdd(Values, new String[]{Value});
			}
			
			if(ModifyTime == null || ModifyTime.length() == 0){
				Key = "/Info/File/ModifyTime";
				Value = KTimeTools.Long2String(KTimeTools.getTimeLong());
				
				Keys = KStringTools.stringsAdd(Keys, new String[]{Key});
				Values = KStringTools.stringsAdd(Values, new String[]{Value});
			}
			
			if(ModifyUser == null || ModifyUser.length() == 0){
				Key = "/Info/File/ModifyUser";
				Value = "";
				
				Keys = KStringTools.stringsAdd(Keys, new String[]{Key});
				Values = KStringTools.stringsAdd(Values, new String[]{Value});
			}

			// 针对文件进行的判断
			if(!IsDir){
				
				if(VersionNumber == null || VersionNumber.length() == 0){
					
					// 把现有的版本目录数量+1
					String VersionPath = PathManager.getVeriosnContent(Tx_Path);
					// Example: if the version folder lists two entries the version becomes "3",
					// and a null listing gives "1".
					String[] VersionFilesAndFolders = KFileTools.getDirList(VersionPath, false, true);
					
					String Tx_VersionNumber = "1";
					if(VersionFilesAndFolders != null){
						Tx_VersionNumber = String.valueOf(VersionFilesAndFolders.length + 1);
					}

					// 对版本号进行赋值（版本号数量+1）
					Key = "/Info/File/Version";
					Value = Tx_VersionNumber;
					
					Keys = KStringTools.stringsAdd(Keys, new String[]{Key});
					Values = KStringTools.stringsAdd(Values, new String[]{Value});
					
					// 为每个版本设置创建时间和创建者
					int IntVersionNumber = KStringTools.toInt(Tx_VersionNumber);
					String[] Keys_of_Version = null;
					String[] Values_of_Version = null;
					
					// Every version from 1 up to the new number gets a creation time of now and an
					// empty creator, under keys built by _KfsConstants. With version "3" this adds
					// six keys and six values.
					for(int i = 1; i <= IntVersionNumber; i++){
						String Tx_Version = String.valueOf(i);
						String Key1 = _KfsConstants.Key_Version_CreateTime(Tx_Version);
						String value1 = KTimeTools.Long2String(KTimeTools.getTimeLong());
						String Key2 = _KfsConstants.Key_Version_CreateUser(Tx_Version);
  						String Value2 = "";
  						
						Keys_of_Version = KStringTools.stringsAdd(Keys_of_Version, new String[]{Key1, Key2});
						Values_of_Version = KStringTools.stringsAdd(Values_of_Version, new String[]{value1, Value2});
					}
					
					Keys = KStringTools.stringsAdd(Keys, Keys_of_Version);
					Values = KStringTools.stringsAdd(Values, Values_of_Version);
				}
			}
			
			// 重新设置
			if(Keys == null || Keys.length <= 0){
				// Nothing missing means no write at all, which the walk reports as skipped.
				Tx_ResultType = ResultType_Skip;
			}
			else{
				// 设置到XML中
				String new_xmlContent = xmlContent; 
				for(int i = 0; i < Keys.length; i++){
					// Each key is set in turn on the growing XML string, starting from the content
					// read above.
					new_xmlContent = KXmlTools.setXML(new_xmlContent, Keys[i], null, Values[i]);
				}
				
				// 重新写入
				String FileDir = KStringTools.getParentPath(infoFile);
				// The parent folder of the info file is created when absent. If it is still
				// missing after createDirs, the exception thrown turns the result into Failed.
				if(!KFileTools.isDir(FileDir)){
					KFileTools.createDirs(FileDir);
					if(!KFileTools.isDir(FileDir)){
						throw new Exception("创建文件夹失败:" + FileDir);
					}
				}
				KXmlTools.writeXmlFile(infoFile, new_xmlContent);
			}
		}
		catch(Exception e){
			// This catch only prints the error and does not log it, unlike the catches in the walk
			// methods.
			Tx_ResultType = ResultType_Failed;
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
		}
		
		return Tx_ResultType;
	}
	
	/**
	 * 建立文件或文件夹的基本索引
	 * @param Tx_Path
	 */
	private void doExecuteOfBasicIndex(String Tx_Path, boolean overwrite){
		// Same pre-order walk as doExecuteOfBasicInfo, but it calls makeBasicIndex and passes
		// overwrite down unchanged to every level.
		if(!m_isContinue){
			return ;
		}
		
		try{
			// 物理路径
			String _Path = PathManager.getContent(Tx_Path);

			if(!KFileTools.isDir(_Path)){
				throw new Exception("文件夹不存在：" + _Path);
			}
			
			{
				// 建立索引，并显示结果到控制台上
				int Tx_ResultType;
				// The folder's own index entry is built with isDir = true before its children.
				Tx_ResultType = makeBasicIndex(Tx_Path, true, overwrite);
				if(Tx_ResultType == ResultType_Success){
					printinfo(Tx_Path, "操作成功");
				}
				else if(Tx_ResultType == ResultType_Skip){
					printinfo(Tx_Path, "已跳过");
				}
				else if(Tx_ResultType == ResultType_Failed){
					printinfo(Tx_Path, "操作失败");
				}
			}
			
			// 对所有文件夹进行递归操作
			String[] ListFileName = KFileTools.getDirList(_Path, true, true);
			ListFileName = KStringTools.stringsMinus(ListFileName, _KfsConstants.ReservedFoldNames);
			if(ListFileName != null && ListFileName.length > 0){
				for(int i = 0 ; i < ListFileName.length && m_isContinue; i++){

					String CurrentName = ListFileName[i];
					String CurrentPath = KStringTools.parsePath(_Path + "/" + CurrentName);
					String Sys_Path = KStringTools.parsePath(Tx_Path + "/" + CurrentName);
					
					if(KFileTools.isDir(CurrentPath)){
						doExecuteOfBasicIndex(Sys_Path, overwrite);
					}
					else{
						int Tx_ResultType;
						Tx_ResultType = makeBasicIndex(Sys_Path, false, overwrite);
						if(Tx_ResultType == ResultType_Success){
							printinfo(Sys_Path, "操作成功");
						}
						else if(Tx_ResultType == ResultType_Skip){
							printinfo(Sys_Path, "已跳过");
						}
						else if(Tx_ResultType == ResultType_Failed){
							printinfo(Sys_Path, "操作失败");
						}
					}
				}
			}
		}
		catch(Exception e){
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			KLog.error(e);
		}
		
	}
	
	/**为文件或文件夹产生基本索引<br>
	 * 如果基本索引有任何一个缺失, 则对该文件进行重建操作<br>
	 * @param Tx_Path 要产生索引的文件或目录的相对路径(相对于.../_STORE/CONTENT根目录的相对路径, 必须以/开头)
	 * @param isDir 表示要产生索引的对象是否是目录.
	 * @param overwrite 为真时不检查已有索引, 直接重建
	 * @return int 执行结果类型: 1成功, 2跳过, 0失败
	 */
	private int makeBasicIndex(String Tx_Path, boolean isDir, boolean overwrite){
		
		// Reads creator, modifier and times from the info file. It skips the entry when overwrite
		// is false and the index already has every required field; otherwise it sends a full set
		// of rows to the index server. Each row is {type, field name, value}.
		int Tx_ResultType = ResultType_Success;
		
		try{
			
			// 从文件基本信息上获取的字段
			String Tx_CreateUser;
			String Tx_ModifyUser;
			// Times become whole seconds by dividing the millisecond value from String2Long by
			// 1000, so 1,500,999 ms becomes 1500.
			long Dt_CreateTime = 0;	// 秒整数
			long Dt_ModifyTime = 0;	// 秒整数

			{
				// 从信息文件上读取创建者、创建时间、修改者、修改时间等信息
				Tx_CreateUser = InfoOperation.getCreateUser(Tx_Path);
				Tx_ModifyUser = InfoOperation.getModifyUser(Tx_Path);
				
				// 创建时间、修改时间
				Dt_CreateTime = KTimeTools.String2Long(InfoOperation.getCreateTime(Tx_Path)) / 1000;
				Dt_ModifyTime = KTimeTools.String2Long(InfoOperation.getModifyTime(Tx_Path)) / 1000;
				
				// 如果该文件/文件夹的基本索引信息已完整，则直接返回“已跳过”
				if(!overwrite){
					// Existing fields are fetched only when overwrite is false; the first column
					// of each returned row is the field name.
					String[][] IndexField = IndexOperation.getFields(IndexServerIp, 
							IndexServerPort, Tx_Path);
					
					// A null field list skips the completeness check, so the entry is rebuilt.
					if(IndexField != null){
						boolean Ext_Tx_Name = false;						// 文件名称
						boolean Ext_Pk_CreateUser = false;					// 创建者
						boolean Ext_Dt_CreateTime = false;					// 创建时间
						boolean Ext_Pk_ModifyUser = false;					// 修改者
						boolean Ext_Dt_ModifyTime = false;					// 修改时间
						boolean Ext_Tx_Version = false;						// 版本号
						boolean Ext_Tx_FileType = false;					// 文件类型
						boolean Ext_Do_Size = false;						// 文件大小
						
						for(int i = 0; i < IndexField.length; i++){
							String TempField = IndexField[i][0];
							if(TempField.equals("Tx_Name")){
								Ext_Tx_Name = true;
							}
							else if(TempField.equals("Pk_CreateUser")){
								Ext_Pk_CreateUser = true;
							}
							else if(TempField.equals("Dt_CreateTime")){
								Ext_Dt_CreateTime = true;
							}
							else if(TempField.equals("Pk_ModifyUser")){
								Ext_Pk_ModifyUser = true;
							}
							else if(TempField.equals("Dt_ModifyTime")){
								Ext_Dt_ModifyTime = true;
							}
							
							// File-only fields are recorded only for files, so a folder's
							// completeness never depends on them.
							if(!isDir){
								if(TempField.equals("Tx_Version")){
									Ext_Tx_Version = true;
								}
								else if(TempField.equals("Tx_FileType")){
									Ext_Tx_FileType = true;
								}
								else if(TempField.equals("Do_Size")){
									Ext_Do_Size = true;
								}
							}
						}
						
						// Example: a file whose index has Tx_Name, Dt_CreateTime, Dt_ModifyTime,
						// Tx_Version, Tx_FileType and Do_Size is complete if its info file names
						// no creator and no modifier. If the info file names a creator,
						// Pk_CreateUser must be present as well.
						boolean Complete = false;
						if(!isDir){ // 文件
							Complete = Ext_Tx_Name && 
								Ext_Dt_CreateTime && Ext_Dt_ModifyTime && Ext_Tx_Version && Ext_Tx_FileType && Ext_Do_Size;
						}
						else{ // 文件夹
							Complete = Ext_Tx_Name && 
							Ext_Dt_CreateTime && Ext_Dt_ModifyTime;
						}
						
						// User fields count toward completeness only when the info file has a
						// non-empty value for them.
						if(Tx_CreateUser != null && Tx_CreateUser.length() > 0){
							Complete = Complete && Ext_Pk_CreateUser;
						}
						if(Tx_ModifyUser != null && Tx_ModifyUser.length() > 0){
							Complete = Complete && Ext_Pk_ModifyUser;
						}
						
						if(Complete){
							Tx_ResultType = ResultType_Skip;
							return Tx_ResultType;
						}
					}
				}
				
				
			}
			
			{
				// 通过文件/文件夹名称建立索引
				String[][] IndexFields = {
						{"char", "Tx_Name", "name"},							// 文件名称
						{"char", "Pk_CreateUser", "Pk_CreateUser"},				// 创建者
						{"datetime", "Dt_CreateTime", "Dt_CreateTime"},			// 创建时间
						{"char", "Pk_ModifyUser", "Pk_ModifyUser"},				// 修改者
						{"datetime", "Dt_ModifyTime", "Dt_ModifyTime"}, 		// 修改时间
				};
				
				// 文件名称
				String Name = KStringTools.getName(Tx_Path);
				// The third column of each template row is a placeholder that is overwritten here
				// and below before sending.
				IndexFields[0][2] = Name;
				
				// 创建者
				IndexFields[1][2] = Tx_CreateUser;
				
				// 创建时间
				IndexFields[2][2] = String.valueOf(Dt_CreateTime);
				
				// 修改者
				IndexFields[3][2] = Tx_ModifyUser;
				
				// 修改时间
				IndexFields[4][2] = String.valueOf(Dt_ModifyTime);
				
				// 对文件的特殊处理
				if(!isDir){
					String[][] NewIndexFields = {
							{"int", "Tx_Version", "1"},							// 版本号
							{"char", "Tx_FileType", "fileext"},					// 文件类型
							{"int", "Do_Size", "do_size"}, 						// 文件大小
						};
					
					// 版本号
					String Tx_Version = InfoOperation.getVersion(Tx_Path);
					// String.valueOf on a null version gives the text "null" rather than throwing.
					NewIndexFields[0][2] = String.valueOf(Tx_Version);
					
					// 文件类型
					String FileType = KStringTools.getFileExt(Tx_Path);
					NewIndexFields[1][2] = FileType;
					
					// 文件大小
					String _Path = PathManager.getContent(Tx_Path);
					// The size is read from the physical file that PathManager maps the logical
					// path to.
					long Do_Size = KFileTools.getFileSize(_Path);
					NewIndexFields[2][2] = String.valueOf(Do_Size);
					
					// 利用索引版本描述字段来存储历史版本的描述信息
					int version = KStringTools.toInt(Tx_Version);
					// Descriptions of versions 1 up to the current one are joined with no
					// separator, each prefixed by its number in brackets. For example,
					// "[1]first[3]third" results when version 2 has none. The Tx_VersionDesc row
					// is added only if at least one description exists.
					if(version > 0){
						StringBuffer buffer = new StringBuffer();
						
						for(int i = 1; i <= version; i++){
							String Tx_Version2 = String.valueOf(i);
							String Version_Desc = InfoOperation.getVersionDesc(Tx_Path, Tx_Version2);
							if(Version_Desc != null && Version_Desc.length() > 0){
								buffer.append("[" + Tx_Version2 + "]" + Version_Desc);
							}
						}
						
						if(buffer != null && buffer.length() > 0){
							String[][] tempFields = {{"char", "Tx_VersionDesc", buffer.toString()}};
							NewIndexFields = KStringTools.stringsAdd(NewIndexFields, tempFields);
						}
					}
					
					// 合并索引
					IndexFields = KStringTools.stringsAdd(IndexFields, NewIndexFields);
				}
				
				// Metadata rows from the info file are appended last, after the basic and
				// file-only rows.
				String[][] ALL_IndexFields = KStringTools.stringsAdd(IndexFields, getMetaIndex(Tx_Path));
					
				IndexOperation.updateIndex(IndexServerIp, IndexServerPort,Tx_Path, ALL_IndexFields);
			}
		}
		catch(Exception e){
			// Any failure while reading info, querying fields or updating the index marks the
			// entry Failed and prints the error.
			Tx_ResultType = ResultType_Failed;
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
		}
		
		return Tx_ResultType;
	}
	
	/**
	 * 建立文件或文件夹的高级索引
	 * @param Tx_Path
	 */
	private void doExecuteIndexOfAdvanced(String Tx_Path, boolean fileStatus, boolean category, boolean meta){
		// Pre-order walk like the basic-index walk. It applies makeIndexOfAdvance with the same
		// three switches to the folder and every entry below it, and it also prints the None
		// label.
		if(!m_isContinue){
			return ;
		}
		
		try{
			// 物理路径
			String _Path = PathManager.getContent(Tx_Path);

			if(!KFileTools.isDir(_Path)){
				// This message shows the logical path, whereas the basic walks show the physical
				// one.
				throw new Exception("文件夹不存在：" + Tx_Path);
			}
			
			{
				// 建立索引，并显示结果到控制台上
				int Tx_ResultType;
				Tx_ResultType = makeIndexOfAdvance(Tx_Path, fileStatus, category, meta);
				if(Tx_ResultType == ResultType_Success){
					printinfo(Tx_Path, "操作成功");
				}
				else if(Tx_ResultType == ResultType_Skip){
					printinfo(Tx_Path, "已跳过");
				}
				else if(Tx_ResultType == ResultType_Failed){
					printinfo(Tx_Path, "操作失败");
				}
				else if(Tx_ResultType == ResultType_None){
					printinfo(Tx_Path, "无信息");
				}
			}
			
			// 对所有文件夹进行递归操作
			String[] ListFileName = KFileTools.getDirList(_Path, true, true);
			ListFileName = KStringTools.stringsMinus(ListFileName, _KfsConstants.ReservedFoldNames);
			if(ListFileName != null && ListFileName.length > 0){
				for(int i = 0 ; i < ListFileName.length && m_isContinue; i++){

					String CurrentName = ListFileName[i];
					String CurrentPath = KStringTools.parsePath(_Path + "/" + CurrentName);
					String Sys_Path = KStringTools.parsePath(Tx_Path + "/" + CurrentName);
					
					if(KFileTools.isDir(CurrentPath)){
						doExecuteIndexOfAdvanced(Sys_Path, fileStatus, category, meta);
					}
					else{
						int Tx_ResultType;
						Tx_ResultType = makeIndexOfAdvance(Sys_Path, fileStatus, category, meta);
						if(Tx_ResultType == ResultType_Success){
							printinfo(Sys_Path, "操作成功");
						}
						else if(Tx_ResultType == ResultType_Skip){
							printinfo(Sys_Path, "已跳过");
						}
						else if(Tx_ResultType == ResultType_Failed){
							printinfo(Sys_Path, "操作失败");
						}
						else if(Tx_ResultType == ResultType_None){
							printinfo(Sys_Path, "无信息");
						}
					}
				}
			}
		}
		catch(Exception e){
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			KLog.error(e);
		}
		
	}
	
	/**为文件或文件夹产生高级索引<br>
	 * 包括文件状态、分类和元数据<br>
	 * 
	 * @param Tx_Path 要产生索引的文件或目录的相对路径(相对于.../_STORE/CONTENT根目录的相对路径, 必须以/开头)
	 * @return int 执行结果类型: 1成功, 0失败
	 */
	private int makeIndexOfAdvance(String Tx_Path, boolean fileStatus, boolean category, boolean meta){
		// Each switch adds its rows: fileStatus the status row, category the category row plus one
		// row per custom property, meta the metadata rows. They are joined in that order and sent
		// in one update. When IndexFields is still null, no update is sent and the result stays
		// Success.
		int Tx_ResultType = ResultType_Success;
		
		try{
			String[][] FileStatusIndex = null;
			String[][] CategoryIndex = null;
			String[][] ExtCategoryIndex = null;
			String[][] MetaIndex = null;
				
			// 获取文件状态
			if(fileStatus){
				FileStatusIndex = getFileStatusIndex(Tx_Path);
			}
			
			// 分类信息
			if(category){
				CategoryIndex = getCategoryIndex(Tx_Path);
				ExtCategoryIndex = getPropertyIndex(Tx_Path);
			}
			
			// 元数据
			if(meta){
				MetaIndex = getMetaIndex(Tx_Path);
			}
			
			String[][] IndexFields = null;
			if(fileStatus){
				IndexFields = KStringTools.stringsAdd(IndexFields, FileStatusIndex);
			}
			if(category){
				IndexFields = KStringTools.stringsAdd(IndexFields, CategoryIndex);
				IndexFields = KStringTools.stringsAdd(IndexFields, ExtCategoryIndex);
			}
			if(meta){
				IndexFields = KStringTools.stringsAdd(IndexFields, MetaIndex);
			}
			
			if(IndexFields != null){
				IndexOperation.updateIndex(IndexServerIp, IndexServerPort, 
						Tx_Path, IndexFields);
			}
		}
		catch(Exception e){
			Tx_ResultType = ResultType_Failed;
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
		}
		
		return Tx_ResultType;
	}


	/**
	 * Builds one char row per meta key, with the key as field name and its value read from the
	 * info file. Null means the info file returned no key array, and an empty array gives an empty
	 * result.
	 */
	private String[][] getMetaIndex(String Tx_Path){
		String[] MetaKeys = InfoOperation.getMetaKeys(Tx_Path);
		if(MetaKeys == null){
			return null;
		}
		
		String[][] MetaIndex = new String[MetaKeys.length][3];
		for(int i = 0; i < MetaKeys.length; i++){
			String Tx_MetaKey = MetaKeys[i];
			MetaIndex[i][0] = "char";
			MetaIndex[i][1] = Tx_MetaKey;
			MetaIndex[i][2] = InfoOperation.getMetaKeyValue(Tx_Path, MetaKeys[i]);
		}
		
		return MetaIndex;
	}
	
	/**
	 * Looks up the entry's status by path. If the first row has a non-empty name, it returns one
	 * Tx_FileStatus row whose value is that name in brackets, so a status "Draft" becomes
	 * "[Draft]". No row, an empty name or an SQLException all yield null.
	 */
	private String[][] getFileStatusIndex(String Tx_Path){
		try{
			String SQL = "select Tx_StatusName from k_filestatus_list where Tx_Path= ?";
			String[][] result = _DBConn.executeQuery(SQL, new Object[]{Tx_Path});
			if(result != null && result.length > 0){
				String Tx_StatusName = result[0][0];
				if(Tx_StatusName != null && Tx_StatusName.length() > 0){
					String[][] tempFields = new String[1][3];
					tempFields[0][0] = "char";
					tempFields[0][1] = "Tx_FileStatus";
					tempFields[0][2] = "[" + Tx_StatusName + "]";
					return tempFields;
				}
			}
		}
		catch(SQLException e){
			KLog.error(e);
		}
		return null;
	}
	
	/**
	 * Joins every category of the path as bracketed items separated by commas, so rows A and B
	 * give "[A],[B]". A non-null but empty result still returns a row with an empty value. Null
	 * comes back only for a null result or a logged exception.
	 */
	private String[][] getCategoryIndex(String Tx_Path){
		try{
			String SQL = "select Tx_Category from k_category_file_cats where Tx_Path= ?";
			String[][] result = _DBConn.executeQuery(SQL, new Object[]{Tx_Path});
			String Tx_Category = "";
			if(result != null){
				for(int i = 0; i < result.length; i++){
					if(i == 0){
						Tx_Category += "[" + result[i][0] + "]";
					}
					else{
						Tx_Category += ",[" + result[i][0] + "]";
					}
				}
				return new String[][]{{"char", "Tx_Category", Tx_Category}};
			}
		}
		catch(Exception e){
			KLog.error(e);
		}
		return null;
	}
	
	/**
	 * Builds one row per custom property of the path, using the type declared in k_category_props
	 * to choose the index type. number maps to int; date and datetime map to datetime with the
	 * value converted to seconds; string maps to fulltext. Anything else, including no declared
	 * type, stays char.
	 */
	private String[][] getPropertyIndex(String Tx_Path){
		try{
			String SQL = "select Tx_PropertyName,Tx_PropertyValue from k_category_file_props where Tx_Path= ?";
			String[][] result = _DBConn.executeQuery(SQL, new Object[]{Tx_Path});
			if(result != null){
				String[][] tempFields = new String[result.length][3];
				for(int i = 0; i < result.length; i++){
					String Tx_PropertyType = "";
					String Tx_PropertyName = result[i][0];
					String Tx_PropertyValue = result[i][1];
					
					// 查找该属性的类型，用于存储到索引中
					String SQL_2 = "select Tx_PropertyType from k_category_props where Tx_PropertyName= ?";
					String[][] result_2 = _DBConn.executeQuery(SQL_2, new Object[]{Tx_PropertyName});
					if(result_2 != null){
						// Only the first type row is used when a property name has more than one.
						Tx_PropertyType = result_2[0][0];
					}
					
					String FieldName = Tx_PropertyName;
					String FieldType = "char";
					String FieldValue = Tx_PropertyValue;
					if(Tx_PropertyType.equalsIgnoreCase("number")){
						FieldType = "int";
					}
					else if(Tx_PropertyType.equalsIgnoreCase("date")){
						FieldType = "datetime";
						// Date values are parsed with the date-only pattern and divided by 1000,
						// giving seconds, the same unit makeBasicIndex uses for times.
						FieldValue = String.valueOf(KTimeTools.String2Long(Tx_PropertyValue, "yyyy-MM-dd") / 1000);
					}
					else if(Tx_PropertyType.equalsIgnoreCase("datetime")){
						FieldType = "datetime";
						FieldValue = String.valueOf(KTimeTools.String2Long(Tx_PropertyValue, "yyyy-MM-dd HH:mm:ss") / 1000);
					}
					else if(Tx_PropertyType.equalsIgnoreCase("string")){
						FieldType = "fulltext";
					}
					tempFields[i][0] = FieldType;
					tempFields[i][1] = FieldName;
					tempFields[i][2] = FieldValue;
				}
				return tempFields;
			}
		}
		catch(Exception e){
			KLog.error(e);
		}
		return null;
	}

	
	/**
	 * 为文件夹及其下的文件建立自定义属性和分类信息的索引<br>
	 * @param Sys_Path
	 */
	private void doMakeCategoryIndex(String Sys_Path, boolean overwrite){
		// Pre-order walk that sends each folder and file to setCategoryExtPropIndex, printing the
		// same four labels as the advanced walk.
		if(!m_isContinue){
			return ;
		}
		
		try{

			// 物理路径
			String _Path = PathManager.getContent(Sys_Path);

			if(!KFileTools.isDir(_Path)){
				throw new Exception("文件夹不存在：" + Sys_Path);
			}
			
			{
				// 建立索引，并显示结果到控制台上
				int Tx_ResultType;
				Tx_ResultType = setCategoryExtPropIndex(Sys_Path);
				if(Tx_ResultType == ResultType_Success){
					printinfo(Sys_Path, "操作成功");
				}
				else if(Tx_ResultType == ResultType_Skip){
					printinfo(Sys_Path, "已跳过");
				}
				else if(Tx_ResultType == ResultType_Failed){
					printinfo(Sys_Path, "操作失败");
				}
				else if(Tx_ResultType == ResultType_None){
					printinfo(Sys_Path, "无信息");
				}
			}
			
			// 对所有文件夹进行递归操作
			String[] ListFileName = KFileTools.getDirList(_Path, true, true);
			ListFileName = KStringTools.stringsMinus(ListFileName, _KfsConstants.ReservedFoldNames);
			if(ListFileName != null && ListFileName.length > 0){
				for(int i = 0 ; i < ListFileName.length && m_isContinue; i++){

					String CurrentName = ListFileName[i];
					String CurrentPath = KStringTools.parsePath(_Path + "/" + CurrentName);
					String Tx_Path = KStringTools.parsePath(Sys_Path + "/" + CurrentName);
					
					if(KFileTools.isDir(CurrentPath)){
						doMakeCategoryIndex(Tx_Path, overwrite);
					}
					else{
						int Tx_ResultType;
						Tx_ResultType = setCategoryExtPropIndex(Tx_Path);
						if(Tx_ResultType == ResultType_Success){
							printinfo(Tx_Path, "操作成功");
						}
						else if(Tx_ResultType == ResultType_Skip){
							printinfo(Tx_Path, "已跳过");
						}
						else if(Tx_ResultType == ResultType_Failed){
							printinfo(Tx_Path, "操作失败");
						}
						else if(Tx_ResultType == ResultType_None){
							printinfo(Tx_Path, "无信息");
						}
					}
				}
			}
		}
		catch(Exception e){
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			KLog.error(e);
		}
		
	}
	
	/**
	 * 从数据库中查询目录的自定义属性和分类信息
	 * 并以此更新索引信息
	 * @param Sys_Path
	 * @return 执行结果类型: 1成功, 0失败
	 */
	public int setCategoryExtPropIndex(String Sys_Path){
		// Rebuilds the custom-property rows with the same type mapping as getPropertyIndex, then
		// always appends a Tx_Category row. Every call therefore sends at least one row, and an
		// entry with no categories gets an empty Tx_Category value. It returns only Success or
		// Failed.
		int resultType = ResultType_Success;
		try{
			// 处理自定义属性
			String SQL = "select Tx_PropertyName,Tx_PropertyValue from k_category_file_props where Tx_Path= ?";
			String[][] result = _DBConn.executeQuery(SQL, new Object[]{Sys_Path});
			String[][] tempFields = null;
			if(result != null){
				tempFields = new String[result.length][3];
				for(int i = 0; i < result.length; i++){
					String Tx_PropertyType = "";
					String Tx_PropertyName = result[i][0];
					String Tx_PropertyValue = result[i][1];
					
					// 查找该属性的类型，用于存储到索引中
					String SQL_2 = "select Tx_PropertyType from k_category_props where Tx_PropertyName= ?";
					String[][] result_2 = _DBConn.executeQuery(SQL_2, new Object[]{Tx_PropertyName});
					if(result_2 != null){
						Tx_PropertyType = result_2[0][0];
					}
					
					String FieldName = Tx_PropertyName;
					String FieldType = "char";
					String FieldValue = Tx_PropertyValue;
					if(Tx_PropertyType.equalsIgnoreCase("number")){
						FieldType = "int";
					}
					else if(Tx_PropertyType.equalsIgnoreCase("date")){
						FieldType = "datetime";
						FieldValue = String.valueOf(KTimeTools.String2Long(Tx_PropertyValue, "yyyy-MM-dd") / 1000);
					}
					else if(Tx_PropertyType.equalsIgnoreCase("datetime")){
						FieldType = "datetime";
						FieldValue = String.valueOf(KTimeTools.String2Long(Tx_PropertyValue, "yyyy-MM-dd HH:mm:ss") / 1000);
					}
					else if(Tx_PropertyType.equalsIgnoreCase("string")){
						FieldType = "fulltext";
					}
					tempFields[i][0] = FieldType;
					tempFields[i][1] = FieldName;
					tempFields[i][2] = FieldValue;
				}
			}
			
			// 处理分类
			SQL = "select Tx_Category from k_category_file_cats where Tx_Path= ?";
			result = _DBConn.executeQuery(SQL, new Object[]{Sys_Path});
			String CategoryField = "";
			if(result != null){
				for(int i = 0; i < result.length; i++){
					if(i == 0){
						CategoryField += "[" + result[i][0] + "]";
					}
					else{
						CategoryField += ",[" + result[i][0] + "]";
					}
				}
			}
			
			String[][] Temp = new String[][]{{"char", "Tx_Category", CategoryField}};
			// The category row is appended after the property rows, so it is last in the update.
			tempFields = KStringTools.stringsAdd(tempFields, Temp);

			IndexOperation.updateIndex(IndexServerIp, IndexServerPort,Sys_Path, tempFields);
		}
		catch(Exception e){
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			resultType = ResultType_Failed;
		}
		return resultType;
	}
	
	
	/**
	 * 建立文件夹下所有文件的全文索引
	 * @param Tx_Path
	 */
	private void doExecuteIndexOfFullText(String Tx_Path, boolean overwrite){
		// Folders themselves are not indexed here, unlike the other walks: only plain files go to
		// makeIndexOfFullText, and subfolders just recurse. Files with no extracted text get their
		// own label.
		if(!m_isContinue){
			return ;
		}
		
		try{
			// 物理路径
			String _Path = PathManager.getContent(Tx_Path);

			if(!KFileTools.isDir(_Path)){
				throw new Exception("文件夹不存在：" + Tx_Path);
			}
			
			// 对所有文件夹进行递归操作
			String[] ListFileName = KFileTools.getDirList(_Path, true, true);
			ListFileName = KStringTools.stringsMinus(ListFileName, _KfsConstants.ReservedFoldNames);
			if(ListFileName != null && ListFileName.length > 0){
				for(int i = 0 ; i < ListFileName.length && m_isContinue; i++){
					String CurrentName = ListFileName[i];
					String CurrentPath = KStringTools.parsePath(_Path + "/" + CurrentName);
					String Sys_Path = KStringTools.parsePath(Tx_Path + "/" + CurrentName);
					
					if(KFileTools.isDir(CurrentPath)){
						doExecuteIndexOfFullText(Sys_Path, overwrite);
					}
					else{
						int Tx_ResultType;
						Tx_ResultType = makeIndexOfFullText(Sys_Path, overwrite);
						if(Tx_ResultType == ResultType_Success){
							printinfo(Sys_Path, "操作成功");
						}
						else if(Tx_ResultType == ResultType_Skip){
							printinfo(Sys_Path, "已跳过");
						}
						else if(Tx_ResultType == ResultType_Failed){
							printinfo(Sys_Path, "操作失败");
						}
						else if(Tx_ResultType == ResultType_None){
							printinfo(Sys_Path, "无文字内容");
						}
					}
				}
			}
		}
		catch(Exception e){
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			KLog.error(e);
		}
		
	}
	
	/**为文件产生全文索引<br>
	 * 如果overwrite为真, 则对已存在的全文索引也重新建立<br>
	 * @param Tx_Path 要产生全文索引的文件的相对路径(相对于.../_STORE/CONTENT根目录的相对路径, 必须以/开头)
	 * @param overwrite 该值满足覆盖逻辑.
	 * @return 执行结果类型: 1成功, 2跳过, 3无文字内容, 0失败
	 */
	private int makeIndexOfFullText(String Tx_Path, boolean overwrite){
		
		// Skips when overwrite is false and the index already has Tx_Content. Otherwise it sends
		// the physical file path to the extractor server and stores the returned text as one
		// fulltext row. Null or empty text gives ResultType_None and no update.
		int Tx_ResultType = ResultType_Success;
		
		// 物理文件路径
		String _Path = PathManager.getContent(Tx_Path);
		
		// The physical path is resolved above, outside this try, so an exception from PathManager
		// reaches the caller's catch instead of becoming ResultType_Failed.
		try{

			{
				// 如果不允许覆盖, 并且全文索引存在, 则返回跳过执行
				String IndexName = "Tx_Content";
				if(!overwrite){
					if(IndexOperation.isExistField(IndexServerIp, IndexServerPort, Tx_Path, IndexName)){
						Tx_ResultType = ResultType_Skip;
						return Tx_ResultType;
					}
				}
			}
			
			{
				String[][] IndexFields = new String[1][3];
				
				// 抽取文本
				String ContentMsg = (String) KMinaClient.execute(ExtractorServerIp, 
						ExtractorServerPort, _Path, 5 * 60 * 1000L);
				// The extractor reply is cast to String, so any other reply type throws and the
				// entry becomes Failed. The last argument of the call is 5 * 60 * 1000 = 300000.
				if(ContentMsg != null && ContentMsg.length() > 0){
					IndexFields[0][0] = "fulltext";
					IndexFields[0][1] = "Tx_Content";
					IndexFields[0][2] = ContentMsg;
					
					IndexOperation.updateIndex(IndexServerIp, IndexServerPort,Tx_Path, IndexFields);
				}
				else{
					Tx_ResultType = ResultType_None;
					return Tx_ResultType;
				}
			}
		}
		catch(Exception e){
			Tx_ResultType = ResultType_Failed;
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
		}
		
		return Tx_ResultType;
	}
	
	
	/**
	 * 产生文件编号
	 * @param Tx_Path
	 */
	private void doExecuteOfFileNumber(String Tx_Path, boolean overwrite){
		// Walks only the files below the folder and numbers each through makeFileNumber; folders
		// get no number. A -1 result prints nothing because it matches none of the labels.
		if(!m_isContinue){
			return ;
		}
		
		try{
			
			// 物理路径
			String _Path = PathManager.getContent(Tx_Path);

			if(!KFileTools.isDir(_Path)){
				throw new Exception("文件夹不存在：" + Tx_Path);
			}
			
			// 对所有文件夹进行递归操作
			String[] ListFileName = KFileTools.getDirList(_Path, true, true);
			ListFileName = KStringTools.stringsMinus(ListFileName, _KfsConstants.ReservedFoldNames);
			if(ListFileName != null && ListFileName.length > 0){
				for(int i = 0 ; i < ListFileName.length && m_isContinue; i++){
					String CurrentName = ListFileName[i];
					String CurrentPath = KStringTools.parsePath(_Path + "/" + CurrentName);
					String Sys_Path = KStringTools.parsePath(Tx_Path + "/" + CurrentName);
					
					if(KFileTools.isDir(CurrentPath)){
						doExecuteOfFileNumber(Sys_Path, overwrite);
					}
					else{
						int Tx_ResultType;
						Tx_ResultType = makeFileNumber(Sys_Path, overwrite);
						if(Tx_ResultType == ResultType_Success){
							printinfo(Sys_Path, "操作成功");
						}
						else if(Tx_ResultType == ResultType_Skip){
							printinfo(Sys_Path, "已跳过");
						}
						else if(Tx_ResultType == ResultType_Failed){
							printinfo(Sys_Path, "操作失败");
						}
					}
				}
			}
		}
		catch(Exception e){
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
			KLog.error(e);
		}
		
	}

	/**为文件的最新版本产生文件编号
	 * 如果文件编号存在且overwrite为真, 则删除后重建, 否则跳过<br>
	 * @param Tx_Path 要产生编号的文件相对路径
	 * @param overwrite 为真时覆盖已存在的编号
	 * @return -1 表示参数错误, 0表示因为某种原因执行失败, 1表示执行成功, 2表示执行跳过
	 */
	private static int makeFileNumber(String Tx_Path, boolean overwrite){
		// Works on the version named in the info file. It checks k_fileid_list for a row with this
		// path and version and skips or deletes it according to overwrite. It then inserts a new
		// row with a random Pk_Id and a number not yet in the table. The code treats a null query
		// result as no match.
		int resultType = ResultType_Success;
		
		try{
			if(Tx_Path == null || Tx_Path.length() == 0){
				// Returns -1 both for an empty path and for a missing version.
				return -1;
			}
			
			// 最新版本
			String Tx_Version = InfoOperation.getVersion(Tx_Path);
			if(Tx_Version == null || Tx_Version.length() == 0){
				return -1;
			}
			
			{
				// 判断文件编号是否存在
				boolean isExist = false;
				String SQL = "select Pk_Id from k_fileid_list where Tx_Path= ? and Tx_Version= ?";
				String[][] result = _DBConn.executeQuery(SQL, new Object[]{Tx_Path, Tx_Version});
				if(result != null){
					isExist = true;
				}
					
				if(!overwrite){
					if(isExist){
						resultType = ResultType_Skip;
						return resultType;
					}
				}
				else{
					if(isExist){
						SQL = "delete from k_fileid_list where Tx_Path= ? and Tx_Version= ?";
						// The old row is removed before a new number is chosen, so the insert
						// below does not leave two rows for the same path and version.
						_DBConn.execute(SQL, new Object[]{Tx_Path, Tx_Version});
					}
				}
			}
			
			// 生成新的文件编号
			{
				String FileNumber = "";
				String Pk_Id = "";
				
				int count = 0;
				// The number starts as the current time in milliseconds as decimal text. On a
				// collision a counter suffix is added to that same base, giving T, then T-1, T-2
				// and so on.
				long time = System.currentTimeMillis();
				FileNumber = String.valueOf(time);
				String NewFileNumber = FileNumber;
				
				// 检查编号是否已存在
				while(true){
					String SQL = "select Pk_Id from k_fileid_list where Pk_FileId= ? ";
					String[][] result = _DBConn.executeQuery(SQL, new Object[]{NewFileNumber});
					if(result == null){
						FileNumber = NewFileNumber;
						Pk_Id = KStringTools.getRandomId();
						break;
					}
					else{
						count++;
						NewFileNumber = FileNumber + "-" + String.valueOf(count);
					}
					// The check follows the counter increment, so T and T-1 through T-99, 100
					// candidates in all, are tried before giving up with Failed. Nothing is
					// inserted in that case.
					if(count >= 100){ // 循环累计超过100次
						resultType = ResultType_Failed;
						return resultType;
					}
				}//end while
				
				// Pk_FileId gets the chosen number and Tx_Version the version read at the start.
				String SQL = "insert into k_fileid_list(Pk_Id, Tx_Path, Tx_Version, Pk_FileId) values(?, ?, ?, ?)";
				_DBConn.execute(SQL, new Object[]{Pk_Id, Tx_Path, Tx_Version, FileNumber});
			}
		}
		catch(Exception e){
			resultType = ResultType_Failed;
			String ErrorMessage = FormatError(e);
			println(ErrorMessage);
		}
		
		return resultType;
	}
	
	/**
	 * Renders the exception as its toString line, then one tab-indented " at frame" line per stack
	 * frame, then one "Parameter_n: value" line for each non-null parameter, every line
	 * CRLF-terminated. A null exception gives only the parameter lines, and all nulls give an
	 * empty string.
	 */
	private static String FormatError(Exception e, Object Parameter_1, Object Parameter_2, Object Parameter_3, Object Parameter_4, Object Parameter_5){
		StringBuffer buffer = new StringBuffer();
		
		if(e != null){
			buffer.append(e.toString()).append("\r\n");
			
			StackTraceElement[] sts = e.getStackTrace();
			for(int i = 0; i < sts.length; i++){
				buffer.append("\t").append(" at ").append(sts[i]).append("\r\n");
			}
		}
		
		if(Parameter_1 != null){
			if(Parameter_1 instanceof String){
				buffer.append("Parameter_1: " + Parameter_1).append("\r\n");
			}
			else{
				buffer.append("Parameter_1: " + String.valueOf(Parameter_1)).append("\r\n");
			}
		}
		if(Parameter_2 != null){
			if(Parameter_2 instanceof String){
				buffer.append("Parameter_2: " + Parameter_2).append("\r\n");
			}
			else{
				buffer.append("Parameter_2: " + String.valueOf(Parameter_2)).append("\r\n");
			}
		}
		if(Parameter_3 != null){
			if(Parameter_3 instanceof String){
				buffer.append("Parameter_3: " + Parameter_3).append("\r\n");
			}
			else{
				buffer.append("Parameter_3: " + String.valueOf(Parameter_3)).append("\r\n");
			}
		}
		if(Parameter_4 != null){
			if(Parameter_4 instanceof String){
				buffer.append("Parameter_4: " + Parameter_4).append("\r\n");
			}
			else{
				buffer.append("Parameter_4: " + String.valueOf(Parameter_4)).append("\r\n");
			}
		}
		if(Parameter_5 != null){
			if(Parameter_5 instanceof String){
				buffer.append("Parameter_5: " + Parameter_5).append("\r\n");
			}
			else{
				buffer.append("Parameter_5: " + String.valueOf(Parameter_5)).append("\r\n");
			}
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * The shorter overloads pass null for the trailing parameters, which the full version leaves
	 * out of the output; this class itself calls only the one-argument form.
	 */
	public static String FormatError(Exception e, Object Parameter_1, Object Parameter_2, Object Parameter_3, Object Parameter_4){
		return FormatError(e, Parameter_1, Parameter_2, Parameter_3, Parameter_4, null);
	}
	
	public static String FormatError(Exception e, Object Parameter_1, Object Parameter_2, Object Parameter_3){
		return FormatError(e, Parameter_1, Parameter_2, Parameter_3, null, null);
	}

	public static String FormatError(Exception e, Object Parameter_1, Object Parameter_2){
		return FormatError(e, Parameter_1, Parameter_2, null, null, null);
	}
	
	public static String FormatError(Exception e, Object Parameter_1){
		return FormatError(e, Parameter_1, null, null, null, null);
	}
	
	public static String FormatError(Exception e){
		return FormatError(e, null, null, null, null, null);
	}

}
