/*
 * Form that edits the four KFS storage directory locations kept under /KFS/RemoteKFS/Dirs in
 * model-kfs.xml inside the install directory's _CONFIG folder. The constructor builds the frame,
 * pre-fills the four text fields from the file and shows it. Saving requires every field to be
 * non-empty, normalizes each value with parsePath and writes it back to the matching element, one
 * call per element. Cancel disposes the frame without touching the file.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Each instance opens its own frame; all state lives in the four text fields and the frame.
 */
class Page_EditKFS_ConfigDirs {
	//控件
	private KCText Text_PublicFiles = new KCText();
	private KCText Text_PersonalFiles = new KCText();
	private KCText Text_SystemFiles = new KCText();
	private KCText Text_RecycledFiles = new KCText();
	
	private KCFrame frame = new KCFrame("配置KFS文件夹位置", 400, 200); 
	public Page_EditKFS_ConfigDirs() {
		KCTable table = new KCTable(new String[]{"50%", "50%"});
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(10, 10, 5, 5);
		div.KC_Add(table, "-1");
		KCTr tr;
		tr = table.KC_NewTr("22");
		tr.KC_NewTd().KC_Put(new KCLabel("公共文件存储位置:"));
		tr.KC_NewTd().KC_Put(Text_PublicFiles);
		table.KC_NewTr("5");
		
		tr = table.KC_NewTr("22");
		tr.KC_NewTd().KC_Put(new KCLabel("个人文件存储位置:"));
		tr.KC_NewTd().KC_Put(Text_PersonalFiles);
		table.KC_NewTr("5");
		
		tr = table.KC_NewTr("22");
		tr.KC_NewTd().KC_Put(new KCLabel("系统内文件存储位置:"));
		tr.KC_NewTd().KC_Put(Text_SystemFiles);
		table.KC_NewTr("5");
		
		tr = table.KC_NewTr("22");
		tr.KC_NewTd().KC_Put(new KCLabel("回收站文件存储位置:"));
		tr.KC_NewTd().KC_Put(Text_RecycledFiles);
		table.KC_NewTr("5");
		
		KCDiv bardiv = new KCDiv();
		bardiv.KC_SetLayout_Right();
		bardiv.KC_SetGap(5);
		div.KC_Add(bardiv, "-1");
		KCButton btn = null;
		btn = new KCButton("保存");
		btn.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent data) {
				doSave();
			}});
		bardiv.KC_Add(btn, "-1");
		//取消
		btn = new KCButton("取消");
		btn.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent data) {
				frame.KC_Dispose();
			}});
		bardiv.KC_Add(btn, "-1");
		
		//读取配置文件
		String configFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
		try {
			// All four values are read before any field is set, so an exception on any read leaves
			// all four fields empty while the frame is still shown below.
			String e1 = KXmlTools.getFileElement(configFile, "/KFS/RemoteKFS/Dirs/PublicFiles");
			String e2 = KXmlTools.getFileElement(configFile, "/KFS/RemoteKFS/Dirs/PersonalFiles");
			String e3 = KXmlTools.getFileElement(configFile, "/KFS/RemoteKFS/Dirs/SystemFiles");
			String e4 = KXmlTools.getFileElement(configFile, "/KFS/RemoteKFS/Dirs/RecycledFiles");
			Text_PublicFiles.KC_SetText(e1);
			Text_PersonalFiles.KC_SetText(e2);
			Text_SystemFiles.KC_SetText(e3);
			Text_RecycledFiles.KC_SetText(e4);
		} catch (Exception e) {
			KLog.error(e);
		}
		frame.KC_Show();
	}
	private void doSave() {
		// A single blank field makes the whole save return silently, with no message and the frame
		// left open.
		if (Text_PublicFiles.KC_GetText().trim().length() == 0) return ;
		if (Text_PersonalFiles.KC_GetText().trim().length() == 0) return ;
		if (Text_SystemFiles.KC_GetText().trim().length() == 0) return ;
		if (Text_RecycledFiles.KC_GetText().trim().length() == 0) return ;
		
		String configFile = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml");
		try {
			// The trimmed text goes through parsePath before writing, so the stored value can
			// differ from what was typed.
			KXmlTools.setFileElement(configFile, "/KFS/RemoteKFS/Dirs/PublicFiles", KStringTools.parsePath(Text_PublicFiles.KC_GetText().trim()));
			// The writes are separate calls, so an exception in a later one does not undo elements
			// already passed to setFileElement.
			KXmlTools.setFileElement(configFile, "/KFS/RemoteKFS/Dirs/PersonalFiles", KStringTools.parsePath(Text_PersonalFiles.KC_GetText().trim()));
			KXmlTools.setFileElement(configFile, "/KFS/RemoteKFS/Dirs/SystemFiles", KStringTools.parsePath(Text_SystemFiles.KC_GetText().trim()));
			KXmlTools.setFileElement(configFile, "/KFS/RemoteKFS/Dirs/RecycledFiles", KStringTools.parsePath(Text_RecycledFiles.KC_GetText().trim()));
		} catch (Exception e) {
			KLog.error(e);
			// getMessage can be null, in which case the dialog shows the text "null" after the
			// prefix.
			JOptionPane.showMessageDialog(null, "保存失败: " + e.getMessage());
			return ;
		}
		
		// The window closes only after all four writes succeeded; on failure the error is shown and it stays open.
		frame.KC_Dispose();
	}
}
