/*
 * Shows a tab control with three import/export pages, built on a thread the constructor starts, so
 * the pages may appear after it returns.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCTabControl;

public class MainPage extends KCDiv {

	public MainPage(){
		final KCTabControl tabcontrol = new KCTabControl();
		this.KC_Add(tabcontrol, "-2");
		
		new Thread(){
			@Override
			public void run(){
				// Each KC_GetPage(i++) fetches the page just added, so indexes 0, 1 and 2 line up
				// only while the control starts with no pages.
				int i = 0;
				tabcontrol.KC_NewPage("文件信息导入");
				tabcontrol.KC_GetPage(i++).KC_Add(new PageOfFileInfo(), "-2");
				
				tabcontrol.KC_NewPage("用户导入/导出");
				tabcontrol.KC_GetPage(i++).KC_Add(new PageOfUser(), "-2");
				
				tabcontrol.KC_NewPage("权限导入/导出");
				tabcontrol.KC_GetPage(i++).KC_Add(new PageOfPermission(), "-2");
			}
		}.start();
	}
	
}
