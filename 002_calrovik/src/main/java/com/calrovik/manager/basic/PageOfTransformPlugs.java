/*
 * Builds a 450×300 window that lists the entries of the transform service's _PLUGIN folder under
 * the install directory and lets the user open one with the local system. The constructor lays out
 * the grid and buttons, shows the frame and only then calls init to fill rows. Each row pairs a
 * radio from the shared radiogroup, whose id is the entry name, with a label carrying an icon for
 * its file extension. Clicking a radio enables Open, which joins the selected id onto FoldPath and
 * opens that path; Close disposes the frame.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 页面 - 文件转换插件
 * 
 */
public class PageOfTransformPlugs implements ActionListener
{
	private KCButton Btn_Close = new KCButton("关闭");
	private KCButton Btn_Open = new KCButton("打开");
	
	private KCFrame frame = null;
	private KCDatagrid datagrid = null;
	/**
	 * Holds the radio of every row; its selected id is the bare entry name, which Open appends to
	 * FoldPath.
	 */
	KCRadioGroup radiogroup = new KCRadioGroup();
	
	/**
	 * Computed once per page from the install directory, so every row and the Open action resolve
	 * against the same folder.
	 */
	private final String FoldPath = KStringTools.parsePath( _Global.getInstallDir() + "/service/transform-service/lib/_PLUGIN" );
	
	/*
	 构造函数
	 */
	public PageOfTransformPlugs()
	{
		//初始化
		frame = new KCFrame("插件列表",450,300);
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetMargin(10,10,10,10);
		div.KC_SetGap(10);
		div.KC_SetLayout_Top();
		{
			//文件列表
			KCDiv div4 = new KCDiv();
			div4.KC_SetLayout_Left();
			div4.KC_SetGap(5);
			div.KC_Add(div4,"200");
			
			// Two columns: a narrow one for the radio and a wide one for the name label, sized by
			// percentage.
			this.datagrid = new KCDatagrid(new String[][]{{" ","10%"},{"插件名称","90%"}});
			this.datagrid.KC_EnableMouseEvent(1);
			this.datagrid.KC_SetResizingAllowed(true);
			div4.KC_Add(this.datagrid,"-2");
		}
		{
			//按钮
			KCDiv div9 = new KCDiv();
			div9.KC_SetLayout_Right();
			div9.KC_SetGap(5);
			div.KC_Add(div9,"-1");
			Btn_Open.KC_OnClick(this);
			div9.KC_Add(Btn_Open,"-1");
			// Open stays disabled until some radio is clicked, so it cannot fire before a row is
			// chosen.
			Btn_Open.KC_SetEnabled(false);
			
			Btn_Close.KC_OnClick(this);
			div9.KC_Add(Btn_Close,"-1");
		}
		frame.KC_Show();
		
		// Rows are filled after the frame is shown, so the window still appears, empty, when the
		// folder is missing or unreadable.
		init();
	}
	
	/* ------------------------------ 事件处理 ---------------------------------- */
	/*
	 按钮点击事件
	 */
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		try{
			if( ae.getSource() == Btn_Close ){
				frame.KC_Dispose();
				return;
			}
			if( ae.getSource() == Btn_Open ){
				String path = radiogroup.KC_GetSelectedRadioId();
				// Nothing is opened when no radio is selected.
				if( path == null || path.length() <= 0 ){ return; }
				
				KLocalTools.openLocalFile(FoldPath + "/" + path);
				return;
			}
			
		}
		catch(Exception e2)
		{
			KLog.error(e2);
		}
	}
	
	
	/* ------------------------------ 自定义函数 ---------------------------------- */
	private void init()
	{
		try{
			this.datagrid.KC_RemoveAllRows();
			
			// A missing path or a plain file leaves the grid empty without logging anything.
			if( !KFileTools.isExist(FoldPath) ){ return; }
			if( !KFileTools.isDir(FoldPath) ){ return; }
			
			String[] pathArr = KFileTools.getDirList(FoldPath, false, true);
			if( pathArr == null || pathArr.length <= 0 ){ return; }
			
			for(int i=0; i<pathArr.length; i++)
			{
				final KCRadio radio = radiogroup.KC_NewRadio( pathArr[i] );
				KCLabel label = new KCLabel( pathArr[i] );
				label.KC_SetIcon( KLocalTools.getLocalFileIcon(KStringTools.getFileExt(pathArr[i])) );
				
				// Once any radio is clicked, Open stays enabled for the life of the window.
				radio.KC_OnClick(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						Btn_Open.KC_SetEnabled(true);
					}});
				
				this.datagrid.KC_AddRow(new Object[]{ radio, label });
			}
		}
		catch(Exception e2)
		{
			KLog.error(e2);
		}
	}
	
}
