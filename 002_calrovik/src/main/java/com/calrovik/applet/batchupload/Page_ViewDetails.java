/*
 * Shows a window listing the per-file results of a batch upload, lets the user filter them by
 * operation result, and exports the shown rows to a CSV file. The constructor builds the grid and
 * controls, shows the frame, then starts a loader thread. Each filter change interrupts the
 * previous loader before starting another. LoadDatas is synchronized and checks the interrupt flag
 * before clearing the grid and before each row, so only the newest loader finishes filling the
 * grid.
 */
package com.calrovik.applet.batchupload;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class Page_ViewDetails {
	
	private KCFrame frame = null;
	private KCDatagrid datagrid = null;
	private KCButton btn_close = null;
	
	/**
	 * LoadDatas filters nothing when FilterType is empty, which is why the all label has an empty
	 * value.
	 */
	private KCSelect select = new KCSelect(new String[][]{
		{"",KABus.getLang("v.all")},
		{Constants.Operation_Sucess,KABus.getLang("v.success")},
		{Constants.Operation_Faild,KABus.getLang("v.fail")},
		{Constants.Operation_Skip,KABus.getLang("v.skip")}
	});
	
	private String FilterType = "";
	private String data_details[][] = null;
	/**
	 * Kept only so that the next filter change can interrupt the loader it replaces.
	 */
	private Thread thread = null;
	private KCButton btn_exprot = null;
	
	public Page_ViewDetails(final String[][] datas) {
		
		data_details = datas;
		
		frame = new KCFrame(KABus.getLang("v.viewdetail"), 600, 350);
		
		KCDiv Div_Content = frame.KC_GetRootDiv();
		Div_Content.KC_SetLayout_Top();
		Div_Content.KC_SetMargin(10, 10, 10, 10);
		
		Div_Content.KC_Add(new KCLabel(KABus.getLang("m.000622")+":"), "-1");
		Div_Content.KC_Add(new KCDiv(), "5");
		
		datagrid = new KCDatagrid(new String[][]{
			{KABus.getLang("v.server+v.file"),"40%"},
			{KABus.getLang("v.local+v.file"),"40%"},
			{KABus.getLang("v.operation+v.result"),"20%"}
		});
		datagrid.KC_SetResizingAllowed(true);
		Div_Content.KC_Add(datagrid, "-2");
		
		Div_Content.KC_Add(new KCDiv(), "5");
		
		
		KCDiv Div_Left = new KCDiv();
		Div_Left.KC_SetLayout_Left();
		Div_Content.KC_Add(Div_Left, "-1");
		
		KCDiv Div_Filter = new KCDiv();
		Div_Filter.KC_SetGap(5);
		Div_Filter.KC_SetLayout_Left();
		
		Div_Filter.KC_Add(new KCLabel(KABus.getLang("v.filter")+":"), "-1");
		Div_Filter.KC_Add(select, "-1");
		
		btn_exprot = new KCButton(KABus.getLang("v.export+v.log"));
		btn_exprot.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doExport();
			}
		});
		Div_Filter.KC_Add(btn_exprot, "-1");

		
		select.KC_OnChange(new ItemListener(){
			public void itemStateChanged(ItemEvent evt) {
				if(evt.getStateChange()==ItemEvent.SELECTED)
				{
					FilterType = select.KC_GetSelectedOption();
					// The interrupt flag stays set while the old loader waits for the LoadDatas
					// lock, so it returns as soon as it enters.
					if(thread!=null)thread.interrupt();
					thread = new Thread(new Runnable() {
						public void run() {
							// Reloads from the full array rather than from the grid, so a wider
							// filter restores rows that were hidden.
							LoadDatas(data_details);
						}
					});
					thread.start();
				}
			}
		});
		
		
		Div_Left.KC_Add(Div_Filter, "-2");
		
		
		
		KCDiv Div_Right = new KCDiv();
		Div_Right.KC_SetLayout_Right();
		
		btn_close = new KCButton(KABus.getLang("v.close"));
		Div_Right.KC_Add(btn_close, "-1");
		btn_close.KC_OnClick(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.KC_Dispose();
			}
		});
		Div_Left.KC_Add(Div_Right, "-2");
		
		
		frame.KC_Show();
		
		thread = new Thread(new Runnable() {
			public void run() {
				LoadDatas(datas);
			}
		});
		thread.start();
		
	}
	
	private void doExport()
	{
		int count = datagrid.KC_GetRowCount();
		// Nothing is exported, and no dialog opens, when the grid has no rows.
		if(count<=0)return ;
		try{
			
			String selectPath = KDialogTools.SelectLocalFolder("");
			if(selectPath==null||selectPath.length()<=0)return;
			
			// The CSV uses comma separators and CRLF line ends. Header labels are not quoted,
			// while data cells go through csvCell.
			StringBuffer sb = new StringBuffer();
			sb.append(KABus.getLang("v.server+v.file"));
			sb.append(",");
			sb.append(KABus.getLang("v.local+v.file"));
			sb.append(",");
			sb.append(KABus.getLang("v.operation+v.result")).append("\r\n");
			for(int i=0;i<count;i++)
			{
				String c0 = (String)datagrid.KC_GetValueAt(i, 0);
				String c1 = (String)datagrid.KC_GetValueAt(i, 1);
				String c2 = (String)datagrid.KC_GetValueAt(i, 2);
				sb.append(csvCell(c0)).append(",").append(csvCell(c1)).append(",").append(csvCell(c2)).append("\r\n");
			}
			
			// The millisecond timestamp in the name keeps separate exports into one folder from
			// overwriting each other.
			String logFile = selectPath+"/"+System.currentTimeMillis()+".csv";
			logFile = KStringTools.parsePath(logFile);
			KFileTools.writeFileUTF8(logFile, sb.toString());
			
			KDialogTools.Message(KABus.getLang("v.export+v.location")+":"+logFile);
			
		}catch(Exception ex){
			KDialogTools.Error(ex);
		}
	}
	
	
	/**
	 * Wraps a value in quotes only if it holds a comma, quote, CR or LF, and doubles any inner
	 * quotes, so say "hi" becomes "say ""hi""". A null becomes the text null.
	 */
	private static String csvCell(String v) {
		String s = String.valueOf(v);
		if(s.indexOf(',')<0&&s.indexOf('"')<0&&s.indexOf('\r')<0&&s.indexOf('\n')<0)return s;
		return "\""+s.replace("\"","\"\"")+"\"";
	}
	
	private synchronized void LoadDatas(String[][] datas) {
		
		if(datas==null||datas.length==0)return ;
		
		// A loader replaced by a newer one stops here.
		if(Thread.currentThread().isInterrupted())return;
		
		// Because the clear comes after the interrupt check, it never runs in a superseded loader
		// and so cannot wipe rows a newer loader has added.
		datagrid.KC_RemoveAllRows();
		datagrid.KC_Refresh();
		
		for(int i=0;i<datas.length;i++){
			
			// This check for each row lets an interrupted loader stop partway through the loop,
			// and the next loader clears whatever it added.
			if(Thread.currentThread().isInterrupted())return;
			
			// Rows without a server or local file name are never listed.
			if(datas[i][0]==null||datas[i][0].length()==0
			 ||datas[i][1]==null||datas[i][1].length()==0
			 )continue;

			// Column 3 is read only while a filter is set. An empty status passes any filter, and
			// matching ignores case, so SKIP matches skip.
			if(FilterType!=null &&FilterType.length()>0){
				String _type = datas[i][3];
				if(_type!=null && _type.length()>0){
					if(!_type.equalsIgnoreCase(FilterType))continue;
				}
			}
					
			datagrid.KC_AddRow(new Object[]{
				datas[i][0], datas[i][1], datas[i][2]
			});
							
		}
		
	}
	
}
