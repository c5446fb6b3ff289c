/*
 * Builds a Swing panel that imports and exports groups, roles and users as UTF-8 CSV text through
 * _DBConn, and can wipe all three back to the admin account. Each import or export button starts a
 * new thread that clears the shared Console, disables the six import/export buttons, runs one do*
 * method and then re-enables them. Imports skip the header line, check k_user_list for names
 * already taken and insert rows into k_user_list, k_user_prop, k_auth_user and the two tree
 * tables. Exports read the same tables into a static StringBuffer and write it to a file that must
 * not yet exist. Widgets, buffers and Console are static, so every instance of the panel shares
 * them.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * One listener serves all eight buttons; actionPerformed tells them apart by comparing the event
 * source with the static button fields.
 */
public class PageOfUser extends KCDiv implements ActionListener {

	public PageOfUser() {

		KC_SetLayout_Top();
		KC_SetMargin(10, 10, 10, 10);
		KC_SetGap(5);

		// getPathDriverLetters climbs to the topmost parent of the install directory, so the three
		// default CSV paths point at that root rather than at the install directory itself.
		String PathDrive = getPathDriverLetters(_Global.getInstallDir());
		Text_GroupFilePath.KC_SetText(KStringTools.parsePath(PathDrive + "/Group.csv"));
		Text_RoleFilePath.KC_SetText(KStringTools.parsePath(PathDrive + "/Role.csv"));
		Text_UserFilePath.KC_SetText(KStringTools.parsePath(PathDrive + "/User.csv"));

		KCDiv DIV_GroupL2 = new KCDiv();
		this.KC_Add(DIV_GroupL2, "-1");
		DIV_GroupL2.KC_SetLayout_Left();
		DIV_GroupL2.KC_SetGap(5);
		KCLabel Label_GroupPath = new KCLabel("组结构文件位置:");
		DIV_GroupL2.KC_Add(Label_GroupPath, "120");
		DIV_GroupL2.KC_Add(Text_GroupFilePath, "-2");
		DIV_GroupL2.KC_Add(Button_GroupImport, "100");
		DIV_GroupL2.KC_Add(Button_GroupExport, "100");

		// Both buttons report to actionPerformed below, which must have a branch for each
		// registered button or its click does nothing.
		Button_GroupImport.KC_OnClick(this);
		Button_GroupExport.KC_OnClick(this);

		KCDiv DIV_RoleL2 = new KCDiv();
		this.KC_Add(DIV_RoleL2, "-1");
		DIV_RoleL2.KC_SetLayout_Left();
		DIV_RoleL2.KC_SetGap(5);
		KCLabel Label_RolePath = new KCLabel("角色结构文件位置:");
		DIV_RoleL2.KC_Add(Label_RolePath, "120");
		DIV_RoleL2.KC_Add(Text_RoleFilePath, "-2");
		DIV_RoleL2.KC_Add(Button_RoleImport, "100");
		DIV_RoleL2.KC_Add(Button_RoleExport, "100");

		Button_RoleImport.KC_OnClick(this);
		Button_RoleExport.KC_OnClick(this);

		KCDiv DIV_UserL2 = new KCDiv();
		this.KC_Add(DIV_UserL2, "-1");
		DIV_UserL2.KC_SetLayout_Left();
		DIV_UserL2.KC_SetGap(5);
		KCLabel Label_UserPath = new KCLabel("用户结构文件位置:");
		DIV_UserL2.KC_Add(Label_UserPath, "120");
		DIV_UserL2.KC_Add(Text_UserFilePath, "-2");
		DIV_UserL2.KC_Add(Button_UserImport, "100");
		DIV_UserL2.KC_Add(Button_UserExport, "100");
		Button_UserImport.KC_OnClick(this);
		Button_UserExport.KC_OnClick(this);

		// The log area sits between the three path rows and the bottom bar, and println and
		// clearConsole write into it.
		this.KC_Add(Console, "-2");
		
		KCDiv DIV_L2 = new KCDiv();
		this.KC_Add(DIV_L2, "-1");
		DIV_L2.KC_SetLayout_Left();
		DIV_L2.KC_Add(Button_Help, "-1");
		Button_Help.KC_OnClick(this);

		// DIV_R2 is nested inside DIV_L2 with a right layout, so Clear All sits at the far right
		// of the bar that holds Help on the left.
		KCDiv DIV_R2 = new KCDiv();
		DIV_R2.KC_SetLayout_Right();
		DIV_L2.KC_Add(DIV_R2, "-2");
		DIV_R2.KC_Add(Button_ClearAll, "-1");
		Button_ClearAll.KC_OnClick(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			Object source = e.getSource();

			if (source.equals(Button_UserImport)) {
				// Work runs on a fresh thread so that the listener returns at once while the
				// database calls and the confirm dialog proceed.
				new Thread() {
					public void run() {
						try {
							setButtonStatus(false);
							clearConsole();
							doUserImport(Text_UserFilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();

			} else if (source.equals(Button_UserExport)) {

				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doUserExport(Text_UserFilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();

			} else if (source.equals(Button_GroupImport)) {
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doGroupImport(Text_GroupFilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();

			} else if (source.equals(Button_GroupExport)) {

				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doGroupExport(Text_GroupFilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();

			} else if (source.equals(Button_RoleImport)) {
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doRoleImport(Text_RoleFilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();

			} else if (source.equals(Button_RoleExport)) {
				new Thread() {
					public void run() {
						try {
							clearConsole();
							setButtonStatus(false);
							doRoleExport(Text_RoleFilePath.KC_GetText().trim());
							setButtonStatus(true);
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();

			} else if (source.equals(Button_Help)) {
				// Help gets its own thread but touches neither the buttons nor the Console.
				new Thread() {
					public void run() {
						try {
							doShowHelp();
						} catch (Exception e) {
							KLog.error(e);
						}
					}
				}.start();
			} else if (source.equals(Button_ClearAll)) {
				// Clear All runs directly on the event thread, so its password, confirm and result
				// dialogs block the panel until it finishes.
				doClearAll();
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}

	}

	/**
	 * Static so that the static recursive export builders can log; each message gets a CRLF ending
	 * and the view scrolls to the newest line.
	 */
	private static void println(String s) {
		Console.KC_Append(s + "\r\n");
		Console.KC_ScrollBottom();
	}

	private static void clearConsole() {
		Console.KC_SetText("");
	}

	/**
	 * Help and Clear All are left out, so they stay clickable while an import or export thread is
	 * running.
	 */
	private static void setButtonStatus(boolean f) {
		Button_UserImport.KC_SetEnabled(f);
		Button_UserExport.KC_SetEnabled(f);

		Button_GroupImport.KC_SetEnabled(f);
		Button_GroupExport.KC_SetEnabled(f);

		Button_RoleImport.KC_SetEnabled(f);
		Button_RoleExport.KC_SetEnabled(f);
	}

	// 用户导入
	private void doUserImport(String filePath) {
		// Rejects any path that is not an existing regular file before the extension check or the
		// confirm dialog are reached.
		if (new File(filePath).isFile() == false || filePath == null || filePath.length() == 0) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置");
			return;
		}

		// The extension is compared without regard to case, so "users.CSV" passes while
		// "users.txt" is refused.
		if (KStringTools.getFileExt(filePath).toLowerCase().equalsIgnoreCase("csv") == false) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}
		// YES_OPTION and OK_OPTION share the same value in JOptionPane, so only a Yes answer
		// continues; No or closing the dialog aborts.
		if (JOptionPane.showConfirmDialog(this, "是否确定将该文件中的用户数据导入至系统?", "确认",
				JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		String content = "";
		// A read failure is only logged; content stays empty, and the method then ends without
		// writing anything to the Console.
		try {
			content = KFileTools.readFileUTF8(filePath);
		} catch (Exception e) {
			KLog.error(e);
		}

		if (content != null && content.length() > 0) {
			// Only CRLF separates lines; a file with bare LF endings becomes a single element,
			// which the loop below treats as the header, so no rows are imported.
			String[] lines = content.split("\r\n");
			if (lines != null) {
				int startIndex = 0;
				if (lines[0].length() > 6) {
					startIndex = 1;
				}

				// 首行为表头, 从第二行开始读取
				for (int i = 1; i < lines.length; i++) {
					try {
						if (lines[i] != null && lines[i].length() != 0) {

							// The -1 limit keeps trailing empty fields: "User3,User3,,,," splits
							// into six fields, whereas a plain split would drop the empties and
							// theTmp[2] would throw. Rows with fewer than five fields throw here
							// and are reported by the catch at the bottom of the loop.
							String[] theTmp = lines[i].split(",", -1);

							// 要创建用户的用户名 (或者描述性)
							String UserName = theTmp[0].trim();
							String NichName = theTmp[1].trim();
							String Email = theTmp[2].trim();
							String Phone = theTmp[3].trim();
							// 要创建用户的所属组列表
							String ParentGroupList = theTmp[4].trim();
							// 要创建用户的所属角色列表
							String ParentRoleList = "";
							// 未指定密码时使用默认密码(空密码)
							String PassWord = DefaultUserPassword;

							// Column six (roles) and column seven (password) are optional; a given
							// password is passed through MD5.EncoderByMd5, the same encoder that
							// produced DefaultUserPassword.
							if (theTmp.length > 5) {
								ParentRoleList = theTmp[5].trim();
							}
							if (theTmp.length > 6) {
								PassWord = MD5.EncoderByMd5(theTmp[6].trim());
							}

							String PkId = "";

							// 判断用户是否存在
							String[][] theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
									new Object[] { UserName });
							// k_user_list holds users, groups and roles under one id column, so a
							// user name that matches an existing group or role is also refused.
							if (theRs != null && theRs.length > 0) {
								println("[用户已存在] " + UserName);
								continue;
							}

							// 判断上级组是否存在
							if (ParentGroupList != null && ParentGroupList.length() > 0) {
								String[] theParentGroup = ParentGroupList.split(";");
								for (int j = 0; j < theParentGroup.length; j++) {
									// Unlike group and role import, a missing parent only prints a
									// warning here; the user is still created and linked to that
									// parent below.
									theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
											new Object[] { theParentGroup[j] });
									if (theRs == null || theRs.length == 0) {
										println("[上级组不存在] " + theParentGroup[j]);
									}
								}
							}
							// 判断上级角色是否存在
							if (ParentRoleList != null && ParentRoleList.length() > 0) {
								String[] theParentRole = ParentRoleList.split(";");
								for (int j = 0; j < theParentRole.length; j++) {
									// Parent roles are looked up in k_user_list with no check of
									// their I_Type, so any existing id passes.
									theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
											new Object[] { theParentRole[j] });
									if (theRs == null || theRs.length == 0) {
										println("[上级角色不存在] " + theParentRole[j]);
									}
								}
							}

							println("[创建用户] " + UserName);

							// An empty display name falls back to the user name.
							if (NichName == null || NichName.length() == 0)
								NichName = UserName;

							// **********************
							// 执行数据库逻辑
							// **********************

							// 创建用户
							PkId = KStringTools.getRandomId();
							// I_Type 1 marks a user; group import writes 2 and role import writes
							// 3, the values that isUser, isGroup and isRole test.
							_DBConn.execute("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)",
									new Object[] { PkId, UserName, 1 });

							// 添加用户属性
							PkId = KStringTools.getRandomId();
							_DBConn.execute(
									"insert into k_user_prop(Pk_Id, Pk_UserId, Tx_NickName, Tx_Email, Tx_Phone) values(?,?,?,?,?)",
									new Object[] { PkId, UserName, NichName, Email, Phone });

							// 注意: 这里把用户属性和密码表都弄完了, 以后注意维护两张表关系
							_DBConn.execute(
									"insert into k_auth_user(Pk_UserId, Tx_Password,I_Active,I_ModifyPasswd) values(?,?,?,?)",
									new Object[] { UserName, PassWord, 1, 1 });

							// 添加用户到上级组
							if (ParentGroupList != null && ParentGroupList.length() > 0) {
								String[] theParentGroup = ParentGroupList.split(";");
								for (int j = 0; j < theParentGroup.length; j++) {
									theParentGroup[j] = theParentGroup[j].trim();

									// The new link goes after the parent's current last child:
									// existing orders 3 and 7 give 7 and then 8. If the order
									// query throws, -1 comes back and the new child gets 0.
									int max = getGroupMaxOrder(theParentGroup[j]);
									max++;
									PkId = KStringTools.getRandomId();
									println("[添加到上级组] " + UserName + " --> " + theParentGroup[j]);
									_DBConn.execute(
											"insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) values(?,?,?,?)",
											new Object[] { PkId, UserName, theParentGroup[j], max });
								}
							}

							// 添加用户到上级角色
							if (ParentRoleList != null && ParentRoleList.length() > 0) {
								String[] theParentRole = ParentRoleList.split(";");
								for (int j = 0; j < theParentRole.length; j++) {
									theParentRole[j] = theParentRole[j].trim();
									int max = getRoleMaxOrder(theParentRole[j]);
									max++;
									PkId = KStringTools.getRandomId();
									println("[添加到上级角色] " + UserName + " --> " + theParentRole[j]);
									_DBConn.execute(
											"insert into k_user_role_tree(Pk_Id, Pk_UserId, Pk_ParentRoleId,I_Order) values(?,?,?,?)",
											new Object[] { PkId, UserName, theParentRole[j], max });
								}
							}
						}
					} catch (Exception e) {
						// A failing row is printed and the loop moves on; inserts already made for
						// that row are not undone here.
						println(e.toString());
					}
				}

				println("操作完毕.");
			}
		}
	}

	// 用户导出
	private void doUserExport(String filePath) {

		// An empty path returns quietly, without a message.
		if (filePath == null || filePath.length() == 0) {
			return;
		}

		// Export never overwrites: an existing file stops it with a message.
		if (new File(filePath).isFile() == true) {
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}

		try {
			// The shared buffer is replaced on every export so that an earlier run's lines are not
			// written again.
			ExportUserStructure = new StringBuffer();

			String head = "用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表";
			println(head);
			ExportUserStructure.append(head + "\r\n");

			String[] theAllUser = getAllUsers();
			if (theAllUser != null) {
				for (int i = 0; i < theAllUser.length; i++) {
					String theUserName = "";
					String theNickName = "";
					String theEmail = "";
					String thePhone = "";
					String theParentGroupList = "";
					String theParentRoleList = "";
					String theFullPath = "";

					// Empty ids from the user query are skipped rather than exported as blank
					// rows.
					if (theAllUser[i] == null || theAllUser[i].length() == 0) {
						continue;
					}
					theUserName = theAllUser[i];

					// A user with no k_user_prop row is exported with empty name, email and phone
					// fields.
					String[][] theRS = _DBConn.executeQuery("select Tx_NickName , Tx_Email , Tx_Phone from k_user_prop where Pk_UserId = ?",
							new Object[] { theUserName });
					if (theRS != null && theRS.length > 0) {
						theNickName = theRS[0][0];
						theEmail = theRS[0][1];
						thePhone = theRS[0][2];
					}

					// Parent ids are joined with ';', the separator doUserImport splits on, e.g.
					// rows SubGroup1 and SubGroup2 become "SubGroup1;SubGroup2".
					theRS = _DBConn.executeQuery("select Pk_ParentGroupId from k_user_group_tree where Pk_UserId = ?",
							new Object[] { theUserName });
					StringBuffer theParentGroupsBuffer = new StringBuffer();
					if (theRS != null && theRS.length > 0) {
						for (int j = 0; j < theRS.length; j++) {
							if (j == 0) {
								theParentGroupsBuffer.append(theRS[j][0]);
							} else {
								theParentGroupsBuffer.append(";" + theRS[j][0]);
							}
						}
						theParentGroupList = theParentGroupsBuffer.toString();
					}

					theRS = _DBConn.executeQuery("select Pk_ParentRoleId from k_user_role_tree where Pk_UserId = ?",
							new Object[] { theUserName });
					StringBuffer theParentRolesBuffer = new StringBuffer();
					if (theRS != null && theRS.length > 0) {
						for (int j = 0; j < theRS.length; j++) {
							if (j == 0) {
								theParentRolesBuffer.append(theRS[j][0]);
							} else {
								theParentRolesBuffer.append(";" + theRS[j][0]);
							}
						}
						theParentRoleList = theParentRolesBuffer.toString();
					}

					// Columns follow doUserImport's order minus the password, so re-importing an
					// exported file gives every user DefaultUserPassword, since six fields never
					// reach the theTmp.length > 6 branch.
					String line = theUserName + "," + theNickName + "," + theEmail + "," + thePhone + ","
							+ theParentGroupList + "," + theParentRoleList;
					println(line);
					ExportUserStructure.append(line + "\r\n");
				}
				// The file is written only when getAllUsers returned an array; a null result
				// writes nothing and prints no completion line.
				KFileTools.writeFileUTF8(filePath, ExportUserStructure.toString());

				println("操作完毕.");
			}
		} catch (Exception e) {
			println(e.toString());
			KLog.error(e);
		}

	}

	// 组导入
	private void doGroupImport(String filePath) {
		if (new File(filePath).isFile() == false || filePath == null || filePath.length() == 0) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置");
			return;
		}

		if (KStringTools.getFileExt(filePath).toLowerCase().equalsIgnoreCase("csv") == false) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "是否确定将该文件中的组结构数据导入至系统? ", "确认",
				JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		String content = "";
		try {
			content = KFileTools.readFileUTF8(filePath);
		} catch (Exception e) {
			KLog.error(e);
		}

		if (content != null && content.length() > 0) {
			String[] lines = content.split("\r\n");
			if (lines != null) {

				// 过滤表头文字
				for (int i = 1; i < lines.length; i++) {
					try {
						if (lines[i] == null || lines[i].length() == 0) {
							continue;
						}

						// Without -1, trailing empties are dropped: the exported root row
						// "Groups," splits into one field, so ParentGroup stays empty.
						String[] theTmp = lines[i].split(",");
						// 要创建的组名称
						String GroupName = theTmp[0].trim();
						// 要创建组的上级组
						String ParentGroup = "";
						if (theTmp.length > 1) {
							ParentGroup = theTmp[1].trim();
						}

						String PkId = "";

						// 判断组是否存在
						String[][] theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
								new Object[] { GroupName });
						// Any existing id blocks the row; re-importing an exported file therefore
						// reports the root "Groups" as already present.
						if (theRs != null && theRs.length > 0) {
							println("[组已存在] " + GroupName);
							continue;
						}

						// 判断上级组是否存在
						if (ParentGroup != null && ParentGroup.length() > 0) {
							// A missing parent skips the row, so parents must exist already or sit
							// on an earlier line; the depth-first export writes parents before
							// their children, which satisfies this.
							theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
									new Object[] { ParentGroup });
							if (theRs == null || theRs.length == 0) {
								println("[上级组不存在] " + ParentGroup);
								continue;
							}
						}

						println("[创建组] " + GroupName);

						// **********************
						// 数据库操作
						// **********************
						// 建立组
						PkId = KStringTools.getRandomId();
						_DBConn.execute("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)",
								new Object[] { PkId, GroupName, 2 });

						// Order numbering works as in doUserImport: the next slot after the
						// parent's highest I_Order.
						int max = getGroupMaxOrder(ParentGroup);
						max++;
						PkId = KStringTools.getRandomId();
						println("[添加到上级组]" + GroupName + " --> " + ParentGroup);
						_DBConn.execute(
								"insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) values(?,?,?,?)",
								new Object[] { PkId, GroupName, ParentGroup, max });

					} catch (Exception e) {
						println(e.toString());
					}
				}

				println("操作完毕.");
			}
		}
	}

	// 组导出
	private void doGroupExport(String filePath) {

		if (filePath == null || filePath.length() == 0) {
			return;
		}

		if (new File(filePath).isFile() == true) {
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}

		// The buffer is reset before buildGroupStructure appends to it, since the recursion only
		// appends.
		ExportGroupStructure = new StringBuffer();
		try {

			String head = "组名称,上级组名称";
			println(head);
			ExportGroupStructure.append(head + "\r\n");

			// The root is written with an empty parent column, then its subtree is added by
			// recursion.
			String theRoot = "Groups";
			String line = theRoot + ",";
			ExportGroupStructure.append(line + "\r\n");
			println(line);

			buildGroupStructure(theRoot);
			KFileTools.writeFileUTF8(filePath, ExportGroupStructure.toString());

			println("操作完毕.");
		} catch (Exception e) {
			println(e.toString());
			KLog.error(e);
		}
	}

	// 角色导入
	private void doRoleImport(String filePath) {
		if (new File(filePath).isFile() == false || filePath == null || filePath.length() == 0) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置");
			return;
		}

		if (KStringTools.getFileExt(filePath).toLowerCase().equalsIgnoreCase("csv") == false) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "是否确定将该文件的角色结构数据导入至系统? ", "确认",
				JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		String content = "";
		try {
			content = KFileTools.readFileUTF8(filePath);
		} catch (Exception e) {
			KLog.error(e);
		}

		if (content != null && content.length() > 0) {
			String[] lines = content.split("\r\n");
			if (lines != null) {

				// 过滤表头文字
				for (int i = 1; i < lines.length; i++) {
					try {
						if (lines[i] == null || lines[i].length() == 0) {
							continue;
						}
						// As in doGroupImport, a plain split drops trailing empties, so "Roles,"
						// yields an empty parent.
						String[] theTmp = lines[i].split(",");
						// 要创建的角色名称
						String RoleName = theTmp[0].trim();
						// 要创建角色的上级角色
						String ParentRole = "";
						if (theTmp.length > 1) {
							ParentRole = theTmp[1].trim();
						}

						String PkId = "";

						// 判断角色是否存在
						String[][] theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
								new Object[] { RoleName });
						if (theRs != null && theRs.length > 0) {
							println("[角色已存在] " + RoleName);
							continue;
						}

						// 判断上级角色是否存在
						if (ParentRole != null && ParentRole.length() > 0) {
							// A missing parent role skips the row, so parent roles must come first
							// in the file or already exist.
							theRs = _DBConn.executeQuery("select * from k_user_list where Pk_UserId= ? ",
									new Object[] { ParentRole });
							if (theRs == null || theRs.length == 0) {
								println("[上级角色不存在] " + ParentRole);
								continue;
							}
						}

						println("[创建角色] " + RoleName);

						// **********************
						// 数据库操作
						// **********************
						// 创建角色
						PkId = KStringTools.getRandomId();
						_DBConn.execute("insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)",
								new Object[] { PkId, RoleName, 3 });

						int max = getRoleMaxOrder(ParentRole);
						max++;
						PkId = KStringTools.getRandomId();
						println("[添加到上级角色]" + RoleName + " --> " + ParentRole);
						_DBConn.execute(
								"insert into k_user_role_tree(Pk_Id, Pk_UserId, Pk_ParentRoleId, I_Order) values(?,?,?,?)",
								new Object[] { PkId, RoleName, ParentRole, max });
					} catch (Exception e) {
						// The row's failure goes both to standard error and to the Console, and
						// the next row is tried.
						e.printStackTrace();
						println(e.toString());
					}
				}

				println("操作完毕.");
			}
		}
	}

	// 角色导出
	private void doRoleExport(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		if (new File(filePath).isFile() == true) {
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}

		try {
			ExportRoleStructure = new StringBuffer();

			String head = "角色名称,上级角色名称";
			println(head);
			ExportRoleStructure.append(head + "\r\n");

			String theRoot = "Roles";

			String line = theRoot + ",";
			println(line);
			ExportRoleStructure.append(line + "\r\n");

			// Child roles come out ordered by id, not by I_Order as groups are, because
			// buildRoleStructure sorts on Pk_UserId.
			buildRoleStructure(theRoot);
			KFileTools.writeFileUTF8(filePath, ExportRoleStructure.toString());

			println("角色导出完毕.");
		} catch (Exception e) {
			println(e.toString());
			KLog.error(e);
		}
	}

	// 清空并重置用户组织角色
	private static void doClearAll() {
		String thePwdOfAdmin = "";

		String theRealPwdOfAdmin;
		try {
			// If the admin row is absent, indexing [0][0] throws, the error dialog shows and
			// nothing is deleted.
			theRealPwdOfAdmin = _DBConn.executeQuery(
					"select Tx_Password from k_auth_user where Pk_UserId=?", new Object[] { "admin" })[0][0];
		} catch (Exception e) {
			KDialogTools.Error(e);
			return;
		}

		// The typed password goes through the same encoder as stored passwords, so the two encoded
		// strings can be compared directly.
		thePwdOfAdmin = MD5.EncoderByMd5(KDialogTools.InputPassword("输入密码", "请输入管理员账号密码:"));
		if (!thePwdOfAdmin.equals(theRealPwdOfAdmin)) {
			KDialogTools.Message("密码错误");
			return;
		}

		if (!KDialogTools.Confirm("该操作将清空所有用户组织角色信息, 还原至初始状态. 您确认执行该操作?"))
			return;

		String sql = "";
		try {
			// Deletion keeps the admin account, the admin's profile and password, the root group
			// and role ids, and only the admin's links to those two roots; every other user,
			// group, role and link is removed.
			sql = "delete from k_user_list where Pk_UserId!=? and Pk_UserId!=? and Pk_UserId!=?";
			_DBConn.execute(sql, new Object[] { "admin", RootGroup, RootRole });

			sql = "delete from k_user_prop where Pk_UserId!=?";
			_DBConn.execute(sql, new Object[] { "admin" });

			sql = "delete from k_user_group_tree where not (Pk_UserId=? and Pk_ParentGroupId=?)";
			_DBConn.execute(sql, new Object[] { "admin", RootGroup });

			sql = "delete from k_user_role_tree where not (Pk_UserId=? and Pk_ParentRoleId=?)";
			_DBConn.execute(sql, new Object[] { "admin", RootRole });

			sql = "delete from k_auth_user where Pk_UserId != ?";
			_DBConn.execute(sql, new Object[] { "admin" });

		} catch (Exception e) {
			KDialogTools.Error(e);
		}

		KDialogTools.Message("操作成功");
	}

	/**
	 * These buffers are filled by the export methods and the recursive builders, which only
	 * append, so each export must reset its buffer first.
	 */
	private static StringBuffer ExportGroupStructure = new StringBuffer();
	private static StringBuffer ExportRoleStructure = new StringBuffer();
	private static StringBuffer ExportUserStructure = new StringBuffer();

	// 递归导出
	private static void buildGroupStructure(String groupName) {
		String sql = null;
		try {
			sql = "select Pk_UserId from k_user_group_tree where Pk_ParentGroupId = ? order by I_Order";
			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { groupName });
			if (theRs == null) {
				return;
			}
			String[] theUser = KStringTools.getFirstCol(theRs);

			if (theUser == null || theUser.length <= 0) {
				return;
			}

			for (int i = 0; i < theUser.length; i++) {
				// Members that are not groups, such as users placed in a group, are left out; they
				// appear in the user export instead.
				if (isGroup(theUser[i])) {
					String line = theUser[i] + "," + groupName;
					println(line);
					ExportGroupStructure.append(line + "\r\n");

					buildGroupStructure(theUser[i]);
				}
			}
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * Same walk as buildGroupStructure over k_user_role_tree, keeping only ids whose I_Type is 3.
	 */
	private static void buildRoleStructure(String roleName) {
		String sql = null;
		try {
			sql = "select Pk_UserId from k_user_role_tree where Pk_ParentRoleId = ? order by Pk_UserId";
			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { roleName });
			if (theRs == null) {
				return;
			}
			String[] theUser = KStringTools.getFirstCol(theRs);

			if (theUser == null || theUser.length <= 0) {
				return;
			}

			for (int i = 0; i < theUser.length; i++) {
				if (isRole(theUser[i])) {
					String line = theUser[i] + "," + roleName;
					println(line);
					ExportRoleStructure.append(line + "\r\n");

					buildRoleStructure(theUser[i]);
				}
			}
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * Returns the ids of all rows with I_Type 1, or null if the query returns null or throws.
	 */
	private static String[] getAllUsers() {
		String sql = null;
		try {
			sql = "select Pk_UserId from k_user_list where I_Type = 1";
			String[][] theRs = _DBConn.executeQuery(sql, new Object[] {});
			if (theRs == null) {
				return null;
			}
			String[] theUser = KStringTools.getFirstCol(theRs);
			return theUser;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True only when the id's first k_user_list row has I_Type 1; a null result or any exception,
	 * such as indexing an empty result, gives false.
	 */
	private static boolean isUser(String UserName) {
		boolean theFlag = false;
		String sql = null;

		try {
			sql = "select I_Type from k_user_list where Pk_UserId=?";

			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { UserName });
			if (theRs == null) {
				return false;
			}

			if (KStringTools.toInt(theRs[0][0]) == 1) {
				theFlag = true;
			}
			return theFlag;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same lookup as isUser, testing for 2, the type group import writes.
	 */
	private static boolean isGroup(String GroupName) {
		boolean theFlag = false;
		String sql = null;

		try {
			sql = "select I_Type from k_user_list where Pk_UserId=?";

			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { GroupName });
			if (theRs == null) {
				return false;
			}

			if (KStringTools.toInt(theRs[0][0]) == 2) {
				theFlag = true;
			}
			return theFlag;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same lookup as isUser, testing for 3, the type role import writes.
	 */
	private static boolean isRole(String RoleName) {
		boolean theFlag = false;
		String sql = null;

		try {
			sql = "select I_Type from k_user_list where Pk_UserId=?";

			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { RoleName });
			if (theRs == null) {
				return false;
			}

			if (KStringTools.toInt(theRs[0][0]) == 3) {
				theFlag = true;
			}
			return theFlag;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Rows come back sorted by I_Order descending, so the first row holds the maximum. A null
	 * result gives 0; an exception, including indexing an empty result, gives -1, so the caller's
	 * increment yields 1 or 0.
	 */
	private static int getGroupMaxOrder(String ParentGroup) {
		String sql = null;
		try {
			sql = "select I_Order from k_user_group_tree where Pk_ParentGroupId = ? order by I_Order desc";
			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { ParentGroup });
			if (theRs == null) {
				return 0;
			}
			int iOrder = KStringTools.toInt(theRs[0][0]);
			return iOrder;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Same as getGroupMaxOrder, over k_user_role_tree.
	 */
	private static int getRoleMaxOrder(String ParentRole) {
		String sql = null;
		try {
			sql = "select I_Order from k_user_role_tree where Pk_ParentRoleId = ? order by I_Order desc";
			String[][] theRs = _DBConn.executeQuery(sql, new Object[] { ParentRole });
			if (theRs == null) {
				return 0;
			}
			int iOrder = KStringTools.toInt(theRs[0][0]);
			return iOrder;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Static widgets are shared by every instance and reached from the static helpers and the
	 * worker threads.
	 */
	private static KCText Text_GroupFilePath = new KCText();
	private static KCText Text_RoleFilePath = new KCText();
	private static KCText Text_UserFilePath = new KCText();
	private static KCButton Button_UserImport = new KCButton("导入用户");
	private static KCButton Button_UserExport = new KCButton("导出用户");

	private static KCButton Button_GroupImport = new KCButton("导入组");
	private static KCButton Button_GroupExport = new KCButton("导出组");

	private static KCButton Button_RoleImport = new KCButton("导入角色");
	private static KCButton Button_RoleExport = new KCButton("导出角色");

	private static KCButton Button_ClearAll = new KCButton("清空重置");

	private static KCButton Button_Help = new KCButton("帮助");

	/**
	 * Public so other code can read or write the same log area.
	 */
	public static KCTextarea Console = new KCTextarea();

	/**
	 * Stored for imported users whose row has no seventh column, so they log in with an empty
	 * password.
	 */
	private static final String DefaultUserPassword = MD5.EncoderByMd5("");
	/**
	 * The two root ids are where both exports start and what doClearAll keeps.
	 */
	private static final String RootGroup = "Groups";
	private static final String RootRole = "Roles";

	/**
	 * The samples match the parsers: group and role rows have two columns, user rows six, with ';'
	 * between multiple parents. The seventh password column that doUserImport also accepts is not
	 * described.
	 */
	private void doShowHelp() {
		String theHelp = "";
		theHelp += "用户导入/导出说明：\r\n";
		theHelp += "导入信息时, 一般先导入组及角色的相关信息, 然后再导入用户的相关信息. \r\n";
		theHelp += "各种导入导出结构文件的一般后缀为.csv(各列数据之间以逗号隔开), 编码格式为UTF-8格式.\r\n";
		theHelp += "可采用记事本打开导出的csv文件.\r\n";
		theHelp += "如果需要使用excel编辑,请先用记事本打开文件,再另存为'ANSI'编码, 编辑完成之后需要转换为utf-8格式后导入到系统.\r\n";
		theHelp += "\r\n";

		theHelp += "组结构文件样例：\r\n";
		theHelp += "        组名称,上级组名称\r\n";
		theHelp += "        SubGroup1,Groups\r\n";
		theHelp += "        SubGroup2,Groups\r\n";
		theHelp += "导入该组结构样例文件内容后将建立组: SubGroup1, SubGroup2 \r\n";
		theHelp += "\r\n";

		theHelp += "角色结构文件样例：\r\n";
		theHelp += "        角色名称,上级角色名称\r\n";
		theHelp += "        SubRole1,Roles\r\n";
		theHelp += "        SubRole2,Roles\r\n";
		theHelp += "导入该角色结构样例文件内容后将建立角色: SubRole1, SubRole2 \r\n";
		theHelp += "\r\n";

		theHelp += "用户结构文件样例：\r\n";
		theHelp += "        用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表\r\n";
		theHelp += "        User1,User1,User1@Demo.com,88888888,Groups,Roles\r\n";
		theHelp += "        User2,User2,User2@Demo.com,88888888,SubGroup1;SubGroup2,SubRole1;SubRole2\r\n";
		theHelp += "        User3,User3,,,,\r\n";
		theHelp += "        User4,User4,,,,\r\n";
		theHelp += "导入该用户结构样例文件内容后将建立用户: User1, User2, User3, User4 \r\n";
		theHelp += "User1隶属于组Groups以及角色Roles. \r\n";
		theHelp += "User2隶属于组SubGroup1、SubGroup2以及角色SubRole1、SubRole2. \r\n";
		theHelp += "User3和user4未添加到任何组或角色中. \r\n";

		JOptionPane.showMessageDialog(null, theHelp);
	}

	/**
	 * Recurses while getParentPath returns something non-empty and shorter than the current path,
	 * and returns the last path that had no such parent. Null or empty input gives an empty
	 * string, so the default paths become "/Group.csv" and so on before parsePath.
	 */
	private String getPathDriverLetters(String path) {
		if (path != null && path.length() > 0) {
			path = KStringTools.parsePath(path);
			String thePathUp = KStringTools.getParentPath(path);
			if (thePathUp.length() > 0 && thePathUp.length() < path.length()) {
				path = getPathDriverLetters(thePathUp);
			}
			return path;
		}
		return "";
	}
}
