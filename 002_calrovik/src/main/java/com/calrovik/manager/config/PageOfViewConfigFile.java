/*
 * Lists the files ending in "xml" under the install directory's tomcat6.0/webapps/kass/_CONFIG
 * folder, shows the selected one as UTF-8 text and writes edited text back to it. The constructor
 * lays out the components, registers itself as listener on both buttons and fills the combo box
 * once; actionPerformed then routes each click to doView or doSave. The combo box, text area and
 * buttons are static, so every instance and both static methods work on the same shared
 * components. Both doView and doSave rebuild the file path from the install directory plus the
 * selected name, so the list and the read/write target always refer to the same folder.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._Global;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 查看文件类 
 *
 */
public class PageOfViewConfigFile extends JPanel implements ActionListener {
	public static JButton Button_View  = new JButton("查看");
	public static JButton Button_Save  = new JButton("保存");	 
    
	public static JComboBox ConfinName  = new JComboBox();
	public static JTextArea bodys = new JTextArea();
	
	//创建查看文件面板
	public PageOfViewConfigFile() {
		// With a null layout nothing is sized automatically, so every component added below needs
		// its own setBounds call or it stays zero-sized and invisible.
		setLayout(null);
		JLabel label_Main_Kass = new JLabel("选择配置文件:  ");
		label_Main_Kass.setBounds(10, 10, 100, 20);
		add(label_Main_Kass);
		
		ConfinName.setBounds(105, 10, 300, 20);
		add(ConfinName);
		
		Button_View.setBounds(420, 10, 60, 20);
		Button_View.addActionListener(this);
		add(Button_View);
		
		bodys.setFont(new Font("", 0, 14));
		JScrollPane scroll = new JScrollPane(bodys);
		scroll.setBounds(10, 40, 735, 280);
		add(scroll);
		
		Button_Save.setBounds(680, 330, 60, 25);
		Button_Save.addActionListener(this);
		add(Button_Save);
		
		//初始化配置文件列表		
		initConfigFileParam();
	}
	
	/**
	 * 初始化配置文件列表
	 */
	private static void initConfigFileParam() {
		try {
			String installDir = _Global.getInstallDir(); //获取安装目录
			String confingBodys = "";
			// A missing or non-directory install folder leaves the combo box empty, and then
			// doView and doSave both return early because the selected item is null.
			if (!KFileTools.isExist(installDir) || !KFileTools.isDir(installDir)) {
				return;
			}
			String[] list = KFileTools.getDirList(KStringTools.parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/"), false , true);
			for (int i=0; i<list.length; i++) {
				// The test is only on the last letters, so a name like "backupxml" is listed too,
				// not just names with a ".xml" extension.
				if (list[i].endsWith("xml")) ConfinName.addItem(list[i]);
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}		
	}
	
	
	public void actionPerformed(ActionEvent e) {
		try {
			JButton btn = (JButton) e.getSource();
			// The source is matched against the shared static buttons, and any exception from
			// either action is only logged here.
			if (btn.equals(Button_Save)) {
				doSave();
			} else if (btn.equals(Button_View)) {
				doView();
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}
	
	public static void doView() {
		try {
			String fileName = (String) ConfinName.getSelectedItem();
			if (fileName == null || fileName.length() == 0) return;
			
			//读取文件			
			InputStream inputstream = KFileTools.getFileInputStream(KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/" + fileName));
			// The bytes are always decoded as UTF-8, whatever encoding the file itself declares.
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream, "utf-8");
			StringBuffer sb = new StringBuffer();
			if (inputstreamreader != null) {
				BufferedReader reader = new BufferedReader(inputstreamreader);
				String line = "";
				while (null != (line = reader.readLine())) {
					sb.append(line);
					// Every line gets "\r\n" appended, so a file "a\nb" shows as "a\r\nb\r\n";
					// after a save the file has CRLF endings and a trailing line break.
					sb.append("\r\n");
				}
				reader.close();
				inputstreamreader.close();
				String content = sb.toString();
				bodys.setText(content);
			}
		} catch(Exception ex) {
			KLog.error(ex);
		}
	}
	
	/** 保存文件 */
	private void doSave() {		
		int result = JOptionPane.showConfirmDialog(this, "您确定您将当前修改的内容保存到您选中的文件中，是否执行该操作？", "确定", JOptionPane.YES_NO_OPTION); 
		// Only YES_OPTION (0) continues; No or closing the dialog (-1) leaves the file untouched.
		if (result != 0) return;
		try {
			String fileName = (String) ConfinName.getSelectedItem();
			if (fileName == null || fileName.length() == 0) return;
			String path = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/" + fileName);
			OutputStreamWriter writer = new OutputStreamWriter(KFileTools.getFileOutputStream(path), "utf-8");
			// The whole text area, including the line breaks added by doView, is written as UTF-8.
			writer.write(bodys.getText());
			writer.close();
			JOptionPane.showMessageDialog(null, "操作成功");			
		} catch (Exception ex) {
			// Any failure in opening, writing or closing is both shown to the user and logged.
			JOptionPane.showMessageDialog(null, "保存出错：" + ex.toString());
			KLog.error(ex);
		}
	}
}
