/*
 * Builds a panel that moves folder permission settings between CSV files and the database in two
 * pairs: rule rows from k_permission_priority and k_permission_list, and inheritance flags from
 * k_permission_inherit. Each import or export button starts a worker thread that clears the shared
 * console, disables the four transfer buttons, runs the matching do method and then enables them
 * again. Export methods create a static buffer, let a build method append one CSV line per
 * database row, and write the buffer as UTF-8. Import methods read a CRLF-separated file, skip the
 * header, check each field and insert rows not already present.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 *权限导入 导出
 */
public class PageOfPermission extends KCDiv implements ActionListener {
	/**
	 * Shows how String.split treats a row whose trailing columns are empty: trailing empty strings
	 * are dropped, so this eight-field line prints "=3". This is why the import code checks the
	 * array length before reading each column.
	 */
	public static void main(String[] args) {
        String perlineStr = "DefaultRuleId_Admin,/,1,,,,,";
        String[] lines = perlineStr.split(",");
        System.out.println("="+lines.length);        
        String RuleId = lines[0];
        String path = lines.length>1?lines[1]:"";
	}
	// 文件存放位置 输入框
	private static KCText Text_FilePath = new KCText();
	/**
	 * Holds the path of the inheritance CSV, just as Text_FilePath holds the path of the rule CSV.
	 * Both fields are static, so every instance of the page shares them and each constructor call
	 * resets their text.
	 */
	private static KCText Text_FilePathInherit = new KCText();
	// 权限导入按钮
	private static KCButton Button_PermissionImport = new KCButton("导入");
	// 权限导出按钮
	private static KCButton Button_PermissionExport = new KCButton("导出");
	/**
	 * These are the import and export buttons for the inheritance file. actionPerformed tells them
	 * apart from the rule buttons by object identity.
	 */
	private static KCButton Button_PermissionImportInherit = new KCButton("导入");
	private static KCButton Button_PermissionExportInherit = new KCButton("导出");
	// 帮助按钮
	private static KCButton Button_Help = new KCButton("帮助");
	// 控制台
	public static KCTextarea Console = new KCTextarea();

	/**
	 * Created fresh by doPermissionExport, and only then filled by buildPermissionRet, which
	 * appends to it without a null check. The build method must therefore run only after the
	 * buffer exists. ExportInherit below follows the same rule with its own pair of methods.
	 */
	private static StringBuffer Export = null;
	private static StringBuffer ExportInherit = null;
	
	/**
	 * Each permission is a distinct power of two, so any combination is a sum of flags. All ten
	 * together give 1023, which is why the import rejects type values of 1024 and above.
	 */
	public static final  int Type_Visible               = 1;//可见 
	public static final  int Type_CreateDir             = 2;//创建文件夹 
	public static final  int Type_CreateFile            = 4;//创建文件 
	public static final  int Type_PreviewFile           = 8;//预览文件 
	public static final  int Type_PrintFile             = 16;//打印文件 
	public static final  int Type_DownloadFile          = 32;//下载文件
	public static final  int Type_ModifyFile            = 64;//修改文件
	public static final  int Type_DeleteFile            = 128;//删除文件
	public static final  int Type_ModifyPermission      = 256;//更改权限
	public static final  int Type_FullControl           = 512;//完全控制
	
	public PageOfPermission() {
		KC_SetLayout_Top();
		KC_SetMargin(10, 10, 10, 10);
		KC_SetGap(5);

		// 文件存放位置
		String installDir = _Global.getInstallDir();
		// Climbs the install directory's parents until no shorter parent is left. Both default CSV
		// files are therefore placed in the topmost directory of that path.
		String driverLetters = getPathDriverLetters(installDir); // 盘符
		// 驱动所在盘符 配置文件路径（导出文件路径）
		Text_FilePath.KC_SetText(KStringTools.parsePath(driverLetters + "/"+"KassPermissionBasic.csv"));
		Text_FilePathInherit.KC_SetText(KStringTools.parsePath(driverLetters + "/"+"KassPermissionInherit.csv"));
		KCDiv div = new KCDiv();
		KC_Add(div, "-1");
		div.KC_SetLayout_Left();
		div.KC_SetGap(5);
		div.KC_Add(new KCLabel("权限设置文件位置:"), "120");
		div.KC_Add(Text_FilePath, "-2");
		div.KC_Add(Button_PermissionImport, "100");
		div.KC_Add(Button_PermissionExport, "100");

		// The page itself is the single listener; actionPerformed picks the action by comparing
		// the event source with each button.
		Button_PermissionImport.KC_OnClick(this); // 绑定权限导入按钮
		Button_PermissionExport.KC_OnClick(this); // 绑定权限导出按钮
		
		KCDiv divInherit = new KCDiv();
		KC_Add(divInherit, "-1");
		divInherit.KC_SetLayout_Left();
		divInherit.KC_SetGap(5);
		divInherit.KC_Add(new KCLabel("继承权限设置文件位置:"), "120");
		divInherit.KC_Add(Text_FilePathInherit, "-2");
		divInherit.KC_Add(Button_PermissionImportInherit, "100");
		divInherit.KC_Add(Button_PermissionExportInherit, "100");

		Button_PermissionImportInherit.KC_OnClick(this); // 绑定继承权限导入按钮
		Button_PermissionExportInherit.KC_OnClick(this); // 绑定继承权限导出按钮

		KC_Add(Console, "-2");

		KCDiv div2 = new KCDiv();
		KC_Add(div2, "-1");
		div2.KC_SetLayout_Left();
		div2.KC_Add(Button_Help, "-1");
		Button_Help.KC_OnClick(this);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The work runs on a new thread, so the file and database calls do not hold the event
			// thread. Buttons are disabled while it runs, so a second transfer cannot start
			// meanwhile.
			if (e.getSource() == Button_PermissionExport) { // 权限导出 按钮事件
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doPermissionExport(Text_FilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (e.getSource() == Button_PermissionImport) { // 权限导入 按钮事件
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doPermissionImport(Text_FilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			}else if (e.getSource() == Button_PermissionExportInherit) { // 继承权限导出 按钮事件
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doPermissionExportInherit(Text_FilePathInherit.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (e.getSource() == Button_PermissionImportInherit) { //继承权限配置信息导入 按钮事件
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doPermissionImportInherit(Text_FilePathInherit.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			}else if (e.getSource() == Button_Help) {
				// Help runs on its own thread too, but it leaves the transfer buttons untouched
				// and keeps the console as it is.
				new Thread() {
					public void run() {
						try {
							doShowHelp();
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			}

		} catch (Exception e1) {
			KLog.error(e1);
		}
	}

	// 设置按钮状态
	private static void setButtonStatus(boolean enabled) {
		Button_PermissionImport.KC_SetEnabled(enabled);
		Button_PermissionExport.KC_SetEnabled(enabled);
		Button_PermissionImportInherit.KC_SetEnabled(enabled);
		Button_PermissionExportInherit.KC_SetEnabled(enabled);
	}

	/**
	 * Recursive: it normalises the path and asks for its parent. It stops when the parent is empty
	 * or no shorter than the input, and returns that last path as the root. Null or empty input
	 * gives "", which makes the default file sit at "/<name>.csv".
	 */
	private String getPathDriverLetters(String input) {
		if (input == null || input.length() <= 0)
			return "";

		input = KStringTools.parsePath(input);
		String parentPath = KStringTools.getParentPath(input);

		if (parentPath.length() <= 0 || parentPath.length() >= input.length())
			return input;
		else
			return getPathDriverLetters(parentPath);
	}

	/**
	 * Every console line ends in CRLF, and the view scrolls so the newest message stays visible.
	 */
	private static void println(String msg) {
		Console.KC_Append(msg + "\r\n");
		Console.KC_ScrollBottom();
	}

	private static void clearConsole() {
		Console.KC_SetText("");
	}

	/**
	 * The text describes the seven rule columns and the three inheritance columns in the order the
	 * export headers use. The colon-for-comma rule it states matches the replaceAll calls in the
	 * export and import code.
	 */
	private void doShowHelp() {
		String strhelp = "";
		strhelp +="权限导入/导出说明：\r\n";
		strhelp += "规则ID说明：表示权限设置的已有编号,新的规则不填写\r\n";
		strhelp += "路径说明：表示权限设置所在的节点, 路径中的逗号写作:号\r\n";
		strhelp += "权限优先级说明：表示权限规则生效的顺序\r\n";
		strhelp += "用户范围说明：多用户之间用：号隔开\r\n";
		strhelp += "权限范围说明：\r\n";
		strhelp += "　　0表示只有该文件\r\n";
		strhelp += "　　1表示只有该文件夹\r\n";
		strhelp += "　　2表示该文件夹及子文件夹及子文件\r\n";
		strhelp += "　　3表示该文件夹及子文件夹\r\n";
		strhelp += "　　4表示该文件夹及子文件\r\n";
		strhelp += "　　5表示只有子文件夹及文件\r\n";
		strhelp += "　　6表示只有子文件夹\r\n";
		strhelp += "　　7表示只有子文件\r\n";
		strhelp += "权限类型说明：多种权限请相加对应的权限数字，比如可见+预览的权限类型为9(1+8)\r\n";
		strhelp += "　　1--可见\r\n";
		strhelp += "　　2--创建子文件夹\r\n";
		strhelp += "　　4--创建文件\r\n";
		strhelp += "　　8--预览文件\r\n";
		strhelp += "　　16--打印文件\r\n";
		strhelp += "　　32--下载文件\r\n";
		strhelp += "　　64--修改文件\r\n";
		strhelp += "　　128--删除文件\r\n";
		strhelp += "　　256--更改权限\r\n";
		strhelp += "　　512--完全控制\r\n";
		strhelp += " \r\n";
		strhelp +="权限继承导入/导出说明：\r\n";
		strhelp += "不需要调整继承规则的节点无需导入信息\r\n";
		strhelp += "路径说明：表示权限设置所在的节点, 路径中的逗号写作:号\r\n";
		strhelp += "权限优先级说明：表示权限规则生效的顺序\r\n";
		strhelp += "是否继承上级文件夹的权限规则：取值范围：0(继承)、1（不继承）\r\n";
		strhelp += "是否能够修改继承规则在本地的优先级：取值范围：0(允许)、1（不允许）\r\n";
		
		JOptionPane.showMessageDialog(null, strhelp);
	}

	// 权限导出
	private void doPermissionExport(String path) {
		if (path == null || path.length() == 0) { // 导出地址为空 直接返回
			return;
		}
		if (new File(path).isFile()) { // 文件已经存在
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}

		try {
			// Resetting the buffer here keeps lines from a previous export out of the new file.
			// The header has seven columns, matching the fields the import reads.
			Export = new StringBuffer();
			Export.append("规则ID,路径,权限优先级,用户范围,权限范围,权限类型,高级条件\r\n");
			println("开始权限导出.");

			buildPermissionRet();
			KFileTools.writeFileUTF8(path, Export.toString());
			println("权限导出完毕.");
		} catch (Exception ex) {
			println(ex.toString());
			KLog.error(ex);
		}
	}
	/**
	 * Walks every priority row in path and priority order and loads the list row for its rule id,
	 * using only the first result. If a query throws, the loop stops and the caller still writes
	 * whatever was appended so far.
	 */
	private static void buildPermissionRet(){
		try{
			String[][] records = _DBConn.executeQuery("select Pk_RuleId ,I_Priority ,Tx_Path from k_permission_priority  order by Tx_Path,I_Priority");
			if (records == null || records.length <= 0)
			{
				println("未找到权限数据。");
				return;
			}
			for (int i = 0; i < records.length; i++)
			{
				if (records[i] == null || records[i].length < 3)
					continue;

				String Pk_RuleId = records[i][0];  
				String I_Priority = records[i][1];
				String Tx_Path = records[i][2];

				String[][] perms = _DBConn.executeQuery("select Tx_Path,Pk_UserIds, I_Scope, I_PermissionType,Tx_AdvanceTerm  from k_permission_list where Pk_RuleId = ?", Pk_RuleId);
				// Rules with no list data, or with fewer than five columns, are left out of the
				// file.
				if (perms == null || perms[0].length < 5)	
					continue;
				String path = perms[0][0];
				// When the rule's own path differs from the priority row's path, only the rule id,
				// the rule's path and this priority are written. The four remaining columns stay
				// empty.
				if(!Tx_Path.equals(path)){
					// For example, rule R1 at /a with priority 2 gives "R1,/a,2,,,,". On import,
					// split drops the empty tail, so the user range becomes "", and scope and type
					// become 0.
					String data = Pk_RuleId+","+path.replaceAll(",", ":")+","+I_Priority+","+","+","+","+"";
					Export.append(data + "\r\n");
					println("导出调整继承的规则：" + data);
				}else{
					String Pk_UserIds = "";
					if (perms[0][1] != null && perms[0][1].length() > 0)
						Pk_UserIds = perms[0][1].replaceAll(",", ":");
					String I_Scope = perms[0][2];
					String I_PermissionType = perms[0][3];
					String Tx_AdvanceTerm = "";
					if (perms[0][4] != null && perms[0][4].length() > 0)
						Tx_AdvanceTerm = perms[0][4].replaceAll(",", ":");
	
					
					// Commas in path, user ids and advanced condition become colons, so each value
					// stays in one CSV column; the import turns them back.
					String data = Pk_RuleId+","+path.replaceAll(",", ":")+","+I_Priority+","+Pk_UserIds+","+I_Scope+","+I_PermissionType+","+Tx_AdvanceTerm;
					Export.append(data + "\r\n");
					println("导出本地规则： " + data);
				}
			}
		}catch(Exception ce){
			println(ce.toString());
		}
	}

	// 权限导入
	private void doPermissionImport(String path) {
		if (!(new File(path).isFile())) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置");
			return;
		}

		if (path == null || path.length() == 0)
			return;
		else if (!KStringTools.getFileExt(path).toLowerCase()
				.equalsIgnoreCase("csv")) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}

		int confirm = JOptionPane.showConfirmDialog(this,
				"是否确定将该文件的权限数据导入至系统? ", "确认", JOptionPane.YES_NO_OPTION);
		if (confirm != JOptionPane.YES_OPTION) {
			return;
		}
		println("权限导入开始.");
		String all = "";
		try {
			all = KFileTools.readFileUTF8(path);
		} catch (Exception e) {
			KLog.error(e);
		}
		if (all == null || all.length() <= 0)
			return;
		// Lines are split on CRLF, the break the export writes. Index 0 is the header, so the loop
		// starts at 1, and messages report that index, so the first data row shows as row 1.
		String[] lines = all.split("\r\n");
		if (lines == null)
			return;
		int windex = lines.length;
		for (int li = 1; li < windex; li++) {
			try {
				if (lines[li] == null || lines[li].length() == 0) {
					println("[异常：数据异常] 第" + (li) + "行数据格式异常");
					continue;
				}
				// Each column below is optional. A missing or blank column keeps its default: ""
				// for text, 0 for numbers, and numeric text goes through toInt with 0 as the
				// fallback.
				String[] perlines = lines[li].split(",");
				if (perlines == null)
					continue;
				
				String RuleId = ""; //规则ID
	            if (perlines.length > 0)
	            {
	                if (perlines[0] != null && perlines[0].length() > 0)
	                    RuleId = perlines[0].trim();
	            }
				
				String I_Path = ""; //路径
	            if (perlines.length > 1)
	            {
	                if (perlines[1] != null && perlines[1].length() > 0)
	                    I_Path = perlines[1].trim().replaceAll(":", ",");
	            }
				
				
				 int I_Priority = 0;
				 if (perlines.length > 2)
				 {
					 if (perlines[2] != null && perlines[2].length() > 0)
						 I_Priority = KStringTools.toInt(perlines[2].trim(), 0);
				 }
				
				String I_UserIds = "";            // 用户范围
	            if (perlines.length > 3)
	            {
	                if (perlines[3] != null && perlines[3].length() > 0)
	                    I_UserIds = perlines[3].trim().replaceAll(":", ",");
	            }
				
				int I_Scope = 0;   //范围
	            if (perlines.length > 4)
	            {
	                if (perlines[4] != null && perlines[4].length() > 0)
	                    I_Scope = KStringTools.toInt(perlines[4].trim(), 0);
	            }
	            
				int I_PermissionType = 0;  // 权限
                if (perlines.length > 5)
                {
                    if (perlines[5] != null && perlines[5].length() > 0)
                        I_PermissionType = KStringTools.toInt(perlines[5].trim(), 0);
                 }
				
				String Tx_AdvanceTerm = "";  // 高级
	            if (perlines.length > 6)
	            {
	                if (perlines[6] != null && perlines[6].length() > 0)
	                    Tx_AdvanceTerm = perlines[6].trim().replaceAll(":", ",");
	            }
				
	          //检查必填项
	          //权限优先级
	            if(I_Priority<=0){
	            	println("[异常：优先级异常] 第" + (li) + "行权限优先级小于0");
                    continue;
	            }
	          //检查判断已存在部分
	            String[][] permpris = _DBConn.executeQuery("select I_Priority ,Tx_Path from k_permission_priority  where Tx_Path=? and I_Priority=?", I_Path,I_Priority);
	            if (permpris != null)
	            {
	                println("[跳过] 第" + (li) + "行数据的文件权限优先级已存在");
	                continue;
	            }
	          //检查id             
	            boolean isHasRuleId = true;
	            // With a blank rule id, the code reuses the id of a list rule that matches path,
	            // users, scope, advanced condition and type. Only when none matches does it create
	            // a random id and mark the rule as new.
	            if (RuleId == null || RuleId.length() <= 0)
	            {
	            	//如果权限设置表中存在值相同的数据，则不插入，仅插入权限优先级表  规则ID为已存在的规则ID
	            	String[][] permissions = _DBConn.executeQuery("select Pk_RuleId from k_permission_list where Tx_Path = ? and Pk_UserIds = ?"
	            			+ "and I_Scope = ? and Tx_AdvanceTerm = ?"
	            			+ "and I_PermissionType = ?", I_Path, I_UserIds, I_Scope, Tx_AdvanceTerm,I_PermissionType);
	            	if(permissions!= null){
	            		RuleId = permissions[0][0];
	            	}else {
	            		RuleId = KStringTools.getRandomId();
	            		isHasRuleId = false;
					}
				}
	            
	            
	            //插入数据
	            //插入权限优先级
	            _DBConn.execute("insert into k_permission_priority(Pk_Id, Tx_Path, Pk_RuleId,I_Priority) values(?,?,?,?)", 
                        KStringTools.getRandomId(), I_Path, RuleId, I_Priority);
	            // Negative scope or type keeps the priority row just inserted but adds no list
	            // row.
	            if(I_Scope<0||I_PermissionType<0){
	            	continue;
	            }
	         // 已有规则ID时先检查权限设置表中是否已存在，新生成的规则ID直接插入权限设置表
	            if(isHasRuleId){
	            	// 检查ruleid是否存在
		            permpris = _DBConn.executeQuery("select Pk_RuleId from k_permission_list where Pk_RuleId = ?", RuleId);
		            if (permpris != null)
		            {
		                println("[跳过] 第" + (li) + "行数据的文件权限设置已存在");
		                continue;
		            }
	            }
	            // Type is checked against 0–1023 and scope against 0–7, the ranges listed in the
	            // help text.
	            if (I_PermissionType < 0 || I_PermissionType >= 1024)
	            {
	                println("[异常：权限类型异常] 第" + (li) + "行权限过小或过大(1-1023)");
	                continue;
	            }
	            if (I_Scope < 0 || I_Scope > 7) {
	                println("[异常：权限应用范围异常] 第" + (li) + "行权限应用范围过小或过大(1-7)");
	                continue;
	            }
	            // Adds the permissions that the given type implies before the list row is stored.
	            I_PermissionType = PermissionTypeReplace(I_PermissionType);
	            //插入权限设置表
                _DBConn.execute("insert into k_permission_list(Pk_RuleId, Tx_Path, Pk_UserIds, I_Scope, Tx_AdvanceTerm, I_PermissionType)" +
                                " values(?, ?, ?, ?, ?, ?)", 
                                RuleId, I_Path, I_UserIds, I_Scope, Tx_AdvanceTerm, I_PermissionType);
	            println("[导入权限规则成功] " + I_Path);
			} catch (Exception ex) {
				ex.printStackTrace();
				println(ex.toString());
			}
		}

		println("操作完毕.");
	}
	/**
	 * 权限转换
	 * @param I_PermissionType 导入的权限类型
	 * @return 补全依赖权限后的权限类型
	 */
	private int PermissionTypeReplace(int I_PermissionType){
		// A bit added by one rule triggers the next: 64 (modify) gains 1, 32, 16 and 8, giving
		// 121; 40 (8+32) gains 1 for visible and 16 for print, giving 57.
		int retInt = I_PermissionType;
		int[] I_Permission = IntToArray(I_PermissionType);
		//首先判断有没有完全控制权限
		if(ArrayContainInt(I_Permission, PageOfPermission.Type_FullControl)){
			retInt = PageOfPermission.Type_Visible
					+ PageOfPermission.Type_CreateDir
					+ PageOfPermission.Type_CreateFile
					+ PageOfPermission.Type_PreviewFile
					+ PageOfPermission.Type_PrintFile
					+ PageOfPermission.Type_DownloadFile
					+ PageOfPermission.Type_ModifyFile
					+ PageOfPermission.Type_DeleteFile
					+ PageOfPermission.Type_ModifyPermission
					+ PageOfPermission.Type_FullControl;
			return retInt;
		}
		
		//没完全控制，其他权限至少要有可见
		//将可见权限添加至值上
		if(I_PermissionType>1&&!ArrayContainInt(I_Permission, PageOfPermission.Type_Visible)){
			retInt++;
		}
		
		//修改权限包括下载,打印，预览，可见
		if (ArrayContainInt(I_Permission, PageOfPermission.Type_ModifyFile) 
				&&!ArrayContainInt(I_Permission, PageOfPermission.Type_DownloadFile)) {
			retInt = retInt + PageOfPermission.Type_DownloadFile;
		}
		//下载权限包括打印，预览，可见
		I_Permission = IntToArray(retInt);
		if (ArrayContainInt(I_Permission, PageOfPermission.Type_DownloadFile) 
				&&!ArrayContainInt(I_Permission, PageOfPermission.Type_PrintFile)) {
			retInt = retInt + PageOfPermission.Type_PrintFile;
		}
		//打印权限包括预览，可见
		I_Permission = IntToArray(retInt);
		if (ArrayContainInt(I_Permission, PageOfPermission.Type_PrintFile) 
				&&!ArrayContainInt(I_Permission, PageOfPermission.Type_PreviewFile)) {
			retInt = retInt + PageOfPermission.Type_PreviewFile;
		}
		
		return retInt;
	}
	/**
	 * 判断数组是否包含某一元素
	 * @param array 要判断的数组
	 * @param element 元素
	 * @return 是否包含
	 */
	public static boolean ArrayContainInt(int[] array,int element) {
		// A null array, which IntToArray returns for zero or negative values, contains nothing.
		if(array == null)
			return false;
		// An element of 0 counts as present in any non-null array. The callers in this page pass
		// only non-zero flags.
		if(element==0)//如果权限为0，表示无权限（及所有权限为false），此时为包含
			return true;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == element) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 将整数按二进制位拆分为数组
	 * @param retInt 权限值
	 * @return 各个置位对应的值，小于等于0时返回null
	 */
	public static int[] IntToArray(int retInt){
		// Zero or negative values have no set bits and give null rather than an empty array.
		if(retInt<=0){
			return null;
		}
		
		List<Integer> I_PermissionType = new ArrayList<Integer>();
		int div = 1;// 当前检查的位
		
		// Tests each power of two from 1 upward while it is not larger than the value. For
		// example, 41 yields [1, 8, 32] in ascending order.
		while(retInt>=div){
			if(  (retInt&div)==div ){
				I_PermissionType.add(div);
			}
			div = div*2;
		}
		int[] retArray = new int[I_PermissionType.size()];
		for (int i = 0; i < retArray.length; i++) {
			retArray[i] = I_PermissionType.get(i);
		}
		return retArray;
	}
	
	
	//继承权限相关
	//导出继承权限
	private void doPermissionExportInherit(String path) {
		// Uses the same guards as the rule export: an empty path does nothing, and an existing
		// file is never overwritten.
		if (path == null || path.length() == 0) { // 导出地址为空 直接返回
			return;
		}
		if (new File(path).isFile()) { // 文件已经存在
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}

		try {
			ExportInherit = new StringBuffer();
			// The header names the three columns the inheritance import reads: path, inherit flag
			// and flag for changing local priority.
			ExportInherit.append("路径,是否继承上级文件夹的权限规则,是否能够修改继承规则在本地的优先级\r\n");
			println("开始权限继承信息导出.");

			buildPermissionInheritRet();
			KFileTools.writeFileUTF8(path, ExportInherit.toString());
			println("权限继承信息导出完毕.");
		} catch (Exception ex) {
			println(ex.toString());
			KLog.error(ex);
		}
	}
	/**
	 * Writes one line per inheritance row, ordered by path, with commas in the path turned into
	 * colons. Unlike the rule export, an empty table and query errors put no message in the
	 * console; errors go only to the log.
	 */
	private static void buildPermissionInheritRet(){
		try{
			String[][] records = _DBConn.executeQuery("select Tx_Path ,I_InheritType, I_CanModifyInheritRulePrior from k_permission_inherit  order by Tx_Path");
			if (records == null || records.length <= 0)
			{
				return;
			}
			for (int i = 0; i < records.length; i++)
			{
				if (records[i] == null || records[i].length < 3)
					continue;
				String path = records[i][0];  
				String  inheritType = records[i][1];
				String prior = records[i][2];
				String data = path.replaceAll(",", ":")+","+inheritType+","+prior;
				println(data);
				ExportInherit.append(data+"\r\n");
			}
		}catch(Exception ce){
			KLog.error(ce);
		}
	}
	
	
	
	// 继承权限导入
	private void doPermissionImportInherit(String path) {
		// Same order of checks as the rule import: the file must exist, be a csv file and be
		// confirmed by the user.
		if (!(new File(path).isFile())) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置");
			return;
		}

		if (path == null || path.length() == 0)
			return;
		else if (!KStringTools.getFileExt(path).toLowerCase()
				.equalsIgnoreCase("csv")) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}

		int confirm = JOptionPane.showConfirmDialog(this,
				"是否确定将该文件的权限继承信息数据导入至系统? ", "确认", JOptionPane.YES_NO_OPTION);
		if (confirm != JOptionPane.YES_OPTION) {
			return;
		}
		println("开始执行导入操作.");
		String all = "";
		try {
			all = KFileTools.readFileUTF8(path);
		} catch (Exception e) {
			KLog.error(e);
		}
		if (all == null || all.length() <= 0)
			return;
		String[] lines = all.split("\r\n");
		if (lines == null)
			return;
		int windex = lines.length;
		for (int li = 1; li < windex; li++) {
			try {
				if (lines[li] == null || lines[li].length() == 0)
					continue;
				String[] perlines = lines[li].split(",");
				// Rows with fewer than three fields after splitting are skipped silently. Because
				// split drops trailing empties, "/a,1," is skipped, while "/a,1,0" is read.
				if (perlines == null || perlines.length < 3)
					continue;
				
				String I_Path = ""; //路径
	            if (perlines.length > 0)
	            {
	                if (perlines[0] != null && perlines[0].length() > 0)
	                	I_Path = perlines[0].trim().replaceAll(":", ",");
	            }
				
	            int I_InheritType = 0;   //是否继承上级文件夹的权限规则
	            if (perlines.length > 1)
	            {
	                if (perlines[1] != null && perlines[1].length() > 0)
	                	I_InheritType = KStringTools.toInt(perlines[1].trim(), 0);
	            }
	            
	            int I_CanModifyInheritRulePrior = 0;   //是否能够修改继承规则在本地的优先级
	            if (perlines.length > 2)
	            {
	                if (perlines[2] != null && perlines[2].length() > 0)
	                	I_CanModifyInheritRulePrior = KStringTools.toInt(perlines[2].trim(), 0);
	            }
	            
	            //处理不合法的数据值
	            if(I_InheritType<0||I_InheritType>1){
	            	I_InheritType = 0;
	            }
	            
	            if(I_CanModifyInheritRulePrior<0||I_CanModifyInheritRulePrior>1){
	            	I_CanModifyInheritRulePrior = 0;
	            }
	            
	          //判断是否存在
	            //检查判断已存在部分
	            String[][] permpris = _DBConn.executeQuery("select Pk_RuleId from k_permission_inherit where Tx_Path = ?", I_Path);
	            if (permpris != null)
	            {
	                println("[异常 数据已存在] 第" + (li) + "行数据的文件继承设置已存在");
	                continue;
	            }
	          //若不存在
	            String Pk_Id = KStringTools.getRandomId();
	            _DBConn.execute("insert into k_permission_inherit(Pk_Id, Tx_Path, I_InheritType,I_CanModifyInheritRulePrior) values(?,?,?,?)", 
	            		Pk_Id,I_Path,I_InheritType,I_CanModifyInheritRulePrior);
	            println("[导入规则成功：] " + I_Path);
	            
			} catch (Exception ex) {
				ex.printStackTrace();
				println(ex.toString());
			}
		}

		// Printed after the loop, even when rows were skipped or failed; those rows have their own
		// messages above.
		println("操作完毕.");
	}
}
