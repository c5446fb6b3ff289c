/*
 * Modal-style form built with the KC component library that asks for a KFS server IP and port and
 * hands them to the parent PageOfFileStorageConfig through RKFS_doAddServer_After. The constructor
 * builds and shows the frame at once; OK runs doSave, Cancel only disposes the frame without
 * calling the parent.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KStringTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 添加KFS服务器配置 
 *
 */
class Page_EditKFS_AddServer{
	PageOfFileStorageConfig m_ParentPage = null;
//	控件
	private KCText Text_Ip = new KCText();
	private KCText Text_Port = new KCText();
	private KCFrame frame = new KCFrame("添加KFS系统配置服务器", 350, 150);
	
	public Page_EditKFS_AddServer(PageOfFileStorageConfig parentPage) {
		m_ParentPage = parentPage;
		// Two equal columns: labels on the left, text fields on the right.
		KCTable table = new KCTable(new String[]{"50%", "50%"});
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(10, 10, 5, 5);
		div.KC_Add(table, "-1");
		KCTr tr;
		tr = table.KC_NewTr("22");
		tr.KC_NewTd().KC_Put(new KCLabel("KFS服务器IP:"));
		tr.KC_NewTd().KC_Put(Text_Ip);
		// Rows with height "5" and no cells serve as spacing between the input rows.
		table.KC_NewTr("5");
		
		tr = table.KC_NewTr("22");
		tr.KC_NewTd().KC_Put(new KCLabel("KFS服务器端口:"));
		tr.KC_NewTd().KC_Put(Text_Port);
		table.KC_NewTr("5");
		
		KCDiv bardiv = new KCDiv();
		bardiv.KC_SetLayout_Right();
		bardiv.KC_SetGap(5);
		div.KC_Add(bardiv, "-1");
		KCButton btn = null;
		btn = new KCButton("确定");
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
		
		// Shown only after all rows and buttons are in place, so nothing is added to a visible
		// frame.
		frame.KC_Show();
	}
	
	private void doSave() {
		// Empty IP, empty port or a non-integer port such as "80a" returns silently with no
		// message, and the frame stays open for correction.
		if (Text_Ip.KC_GetText().trim().length() == 0) return ;
		if (Text_Port.KC_GetText().trim().length() == 0) return ;
		if (!KStringTools.isInt(Text_Port.KC_GetText().trim())) return ;
		
		String ip = Text_Ip.KC_GetText().trim();
		int port =  KStringTools.toInt(Text_Port.KC_GetText().trim());
		
		// The parent is called before the frame is disposed, so it receives trimmed values and the
		// port already converted to int.
		m_ParentPage.RKFS_doAddServer_After(ip, port);
		
		frame.KC_Dispose();
	}
}
