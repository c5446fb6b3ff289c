/*
 * Builds a Swing settings page that shows which file extensions each preview method handles, lets
 * the user switch most methods on or off, and writes the result back to model-preview.xml under
 * the install directory. Every widget and enabled flag is static, so all instances of the page
 * share them and they keep their values between constructions. The constructor first loads the
 * disabled list through initDisableReader so that each toggle button can be labelled from the
 * file. It then lays out one row per method, and finally initParam fills the text fields and the
 * timeout choice. Toggle clicks only change the in-memory flags; nothing reaches the file until
 * the save button's confirmation leads to doSave, which writes the fields, the comma-joined list
 * from getDisableReaders and the timeout.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCScroll;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * 模型预览设置界面
 */
public class PageOfPreview extends KCDiv implements ActionListener{
	
	//保存按钮
	private static KCButton Button_Save = new KCButton("保存");
	
	//各种预览方式支持的文件类型
	private static KCText Text_BrowserView = new KCText();
	/**
	 * Each field holds a comma-separated extension list, read by initParam from one XML element
	 * and written back to the same element by doSave; Text_BrowserView above is the one field
	 * built from several elements and never saved.
	 */
	private static KCText Text_TextReader = new KCText();
	private static KCText Text_WindowsMediaPlayer = new KCText();
	private static KCText Text_RealPlayer = new KCText();
	private static KCText Text_FreeDWGViewer = new KCText();
	private static KCText Text_FreeBravaReader = new KCText();
	private static KCText Text_eDrawingsViewer = new KCText();
	private static KCText Text_ProductView = new KCText();
	private static KCText Text_KassOfficeControl = new KCText();
	private static KCText Text_CAXAExbViewer = new KCText();
	private static KCText Text_AutoVue = new KCText();
	private static KCText Text_TransformView_Pdf = new KCText();
	private static KCText Text_TransformView_Jpg = new KCText();
	private static KCText Text_TransformView_3DXML = new KCText();
	private static KCText Text_TransformView_JT = new KCText();
	private static KCText Text_TransformView_PreviewByHtmlConvertor = new KCText();
	
	
	//各种预览方式的启用禁用控制
	private static boolean IsEnabledMediaPlay = true;
	/**
	 * Each flag pairs with the button declared after it: true means the method is enabled, and the
	 * button then offers to disable it. These true defaults only hold until initDisableReader
	 * overwrites them from the stored disabled list, which the constructor does before building
	 * any row.
	 */
	private static KCButton Button_MediaPlay = new KCButton();	
	private static boolean IsEnabledRealPlay = true;
	private static KCButton Button_RealPlay = new KCButton();
	private static boolean IsEnabledKassOfficeControl = true;
	private static KCButton Button_KassOfficeControl = new KCButton();
	private static boolean IsEnabledBravaReader = true;
	private static KCButton Button_BravaReader = new KCButton();
	private static boolean IsEnabledFreeDWGViewer = true;
	private static KCButton Button_FreeDWGViewer = new KCButton();
	private static boolean IsEnabledDrawingsViewer = true;
	private static KCButton Button_eDrawingsViewer = new KCButton();
	private static boolean IsEnabledProductView = true;
	private static KCButton Button_ProductView = new KCButton();
	private static boolean IsEnabledCAXAExbViewer = true;
	private static KCButton Button_CAXAExbViewer = new KCButton();
	private static boolean IsEnabledAutoVue = true;
	private static KCButton Button_AutoVue = new KCButton();
	private static boolean IsEnabledTransformView_Pdf = true;
	private static KCButton Button_TransformView_Pdf = new KCButton();
	private static boolean IsEnabledTransformView_Jpg = true;
	private static KCButton Button_TransformView_Jpg = new KCButton();
	private static boolean IsEnabledBrowserHtml = true;
	private static KCButton Button_BrowserHtml = new KCButton();
	private static boolean IsEnabled3DXML = true;
	private static KCButton Button_3DXML = new KCButton();
	private static boolean IsEnabledJT = true;
	private static KCButton Button_JT = new KCButton();
	
	//预览器标识, 以存放在模型预览设置的禁用预览器参数中
	public static final String PreviewModel_BrowserText = "BrowserText";
	/**
	 * These identifiers are the entries of the stored disabled list, so the exact spellings,
	 * including "Transfrom", must match what is already in the file; matching ignores case. No row
	 * on this page toggles BrowserText, BrowserImage, BrowserHtml or FlashPlayer, so
	 * getDisableReaders never emits them.
	 */
	public static final String PreviewModel_BrowserImage = "BrowserImage";
	public static final String PreviewModel_BrowserHtml = "BrowserHtml";
	public static final String PreviewModel_WindowsMediaPlayer = "WindowsMediaPlayer";
	public static final String PreviewModel_RealPlayer = "RealPlayer";
	public static final String PreviewModel_FlashPlayer = "FlashPlayer";
	public static final String PreviewModel_KassOfficeControl = "KassOfficeControl";
	public static final String PreviewModel_BravaReader = "BravaReader";
	public static final String PreviewModel_FreeDWGViewer = "FreeDWGViewer";
	public static final String PreviewModel_eDrawingsViewer = "eDrawingsViewer";
	public static final String PreviewModel_ProductView = "ProductView";
	public static final String PreviewModel_CAXAExbViewer = "CAXAExbViewer";
	public static final String PreviewModel_AutoVue = "AutoVue";
	public static final String PreviewModel_TransfromPdf = "TransfromPdf";
	public static final String PreviewModel_TransfromHtml = "TransfromHtml";
	public static final String PreviewModel_TransfromImage = "TransfromImage";
	public static final String PreviewModel_TransfromJt = "TransfromJt";
	public static final String PreviewModel_TransfromThreeDXML = "TransfromThreeDXML";
	
	/**
	 * 转换服务超时设置
	 */
	public static KCSelect Seletc_time = new KCSelect(new String[][]{
			{"1", "1分钟"}, {"2", "2分钟"}, {"3", "3分钟"}, {"4", "4分钟"}, {"5", "5分钟"}
	});
	
	
	/**
	 * 构造方法
	 */
	public PageOfPreview(){
		// Div_1 is the scrollable column that holds every row, and Div_2 is reassigned to a fresh
		// horizontal row for each section before that row is added to Div_1.
		KCScroll Scroll = null;
		KCDiv Div_1 = null;
		KCDiv Div_2 = null;
		
		//设置布局
		this.KC_SetLayout_Top();
		this.KC_SetGap(10);
		this.KC_SetMargin(10, 10, 10, 10);
		
		//创建主容器
		Scroll = new KCScroll();
		this.KC_Add(Scroll, "-2");
		Div_1 = Scroll.KC_GetScrollDiv();			
		Div_1.KC_SetLayout_Top();
		Div_1.KC_SetGap(5);
		Div_1.KC_SetMargin(5, 5, 5, 5);		
		
		//初始化各种禁用的浏览器    创建此界面时需要初始化一下防止操作按钮与上面状态不一致
		initDisableReader();
		
		//-----------------------------------------------------------------------------------
		//直接在浏览器预览的文件类型
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		// The label gets 380 and the field 325. Rows that also carry two buttons give their field
		// 195, and 195 + 5 + 60 + 5 + 60 = 325 with the row gap of 5, so every row's right edge
		// lines up.
		Div_2.KC_Add(new KCLabel("通过浏览器直接预览的文件类型:"), "380");
		Div_2.KC_Add(Text_BrowserView, "325");
		// Read-only because initParam assembles this text from a fixed list plus two other
		// elements, and doSave never writes it back, so edits here would be lost.
		Text_BrowserView.KC_SetEditable(false);
		
		
		//-----------------------------------------------------------------------------------
		//直接在浏览器预览的文本文件类型
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		// This row has no info button and no toggle, so its field is never locked and stays
		// editable; doSave still writes it to the BrowserText element.
		Div_2.KC_Add(new KCLabel("通过浏览器进行预览的文本文件类型(不需要客户端插件):"), "380");
		Div_2.KC_Add(Text_TextReader, "325");		
		
		//-----------------------------------------------------------------------------------
		//Windows多媒体播放器
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 Windows Media Player 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_WindowsMediaPlayer, "195");
		
		//说明按钮
		KCButton button = new KCButton("说明");
		// The local variable button is reused for every info button; each anonymous listener is
		// attached when its button is created, so reassigning the variable for the next row leaves
		// earlier buttons unaffected.
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The description is fixed text shown in a plain message dialog; it has no effect
				// on any stored setting.
				String strMessage = "";
				strMessage += "程序名称: Windows Media Player \r\n";
				strMessage += "程序说明: Windows操作系统附带的一款多媒体播放软件 \r\n";
				strMessage += "支持格式: 常见的多媒体格式 \r\n";				
				// A null parent makes JOptionPane use its default frame as the owner instead of
				// this page.
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// Sets the button label and the field's editability from the flag loaded by
		// initDisableReader before the button is placed, so the row opens matching the file.
		setReaderButtonText(Button_MediaPlay, Text_WindowsMediaPlayer, IsEnabledMediaPlay);
		Div_2.KC_Add(Button_MediaPlay, "60");
		Button_MediaPlay.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Flipping only changes the shared static flag and the row's display; two clicks
				// return to the loaded state, and the file is untouched until the user saves.
				IsEnabledMediaPlay = !IsEnabledMediaPlay;
				setReaderButtonText(Button_MediaPlay, Text_WindowsMediaPlayer, IsEnabledMediaPlay);
			}
		});
		
		
		//-----------------------------------------------------------------------------------
		//RealPlayer
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 Real Player 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_RealPlayer, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: Real Player \r\n";
				strMessage += "程序说明: 专业的影音播放软件 \r\n";
				strMessage += "支持格式: 常见的多媒体格式, 包括rm,rmvb等 \r\n";
				strMessage += "官方网站: http://www.real.com  \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		setReaderButtonText(Button_RealPlay, Text_RealPlayer, IsEnabledRealPlay);
		Div_2.KC_Add(Button_RealPlay, "60");
		Button_RealPlay.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledRealPlay = !IsEnabledRealPlay;
				setReaderButtonText(Button_RealPlay, Text_RealPlayer, IsEnabledRealPlay);
			}
		});
		
		
		//-----------------------------------------------------------------------------------
		//Office 阅读器
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过KASS桌面助手预览OFFICE的文件类型:"), "380");
		Div_2.KC_Add(Text_KassOfficeControl, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: Office 阅读器\r\n";
				strMessage += "程序说明: 浏览器内嵌 Office 程序\r\n";
				strMessage += "支持格式: MS-Office 文件(doc,docx,xls,xlsx,ppt,pptx)  \r\n";				
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// Same pattern as the rows above: the flag decides the label and editability now, and the
		// click listener flips it later.
		setReaderButtonText(Button_KassOfficeControl, Text_KassOfficeControl, IsEnabledKassOfficeControl);
		Div_2.KC_Add(Button_KassOfficeControl, "60");
		Button_KassOfficeControl.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledKassOfficeControl = !IsEnabledKassOfficeControl;
				setReaderButtonText(Button_KassOfficeControl, Text_KassOfficeControl, IsEnabledKassOfficeControl);
			}
		});
		
		
		//-----------------------------------------------------------------------------------
		//eDrawings Viewer
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 Solidworks eDrawings 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_eDrawingsViewer, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: Solidworks eDrawings \r\n";
				strMessage += "程序说明: Solidworks发布的一款免费的2D/3D文件浏览工具 \r\n";
				strMessage += "支持格式: AutoCAD 文件 (dxf、dwg), SolidWorks 文件(sldprt、sldasm、slddrw), Pro/ENGINEER 文件(prt、asm等)  \r\n";
				strMessage += "官方网站: http://www.solidworks.com  \r\n";					
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// The flag for this row is IsEnabledDrawingsViewer, which initDisableReader and
		// getDisableReaders pair with PreviewModel_eDrawingsViewer.
		setReaderButtonText(Button_eDrawingsViewer, Text_eDrawingsViewer, IsEnabledDrawingsViewer);
		Div_2.KC_Add(Button_eDrawingsViewer, "60");
		Button_eDrawingsViewer.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledDrawingsViewer = !IsEnabledDrawingsViewer;
				setReaderButtonText(Button_eDrawingsViewer, Text_eDrawingsViewer, IsEnabledDrawingsViewer);
			}
		});
		  

		//-----------------------------------------------------------------------------------
		//Free DWG Viewer
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 Free DWG Viewer 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_FreeDWGViewer, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: Free DWG Viewer \r\n";
				strMessage += "程序说明: Brava发布的一款免费的AutoCAD制图文件浏览工具 \r\n";
				strMessage += "支持格式: dwg,dxf,dwf  \r\n";
				strMessage += "官方网站: http://www.bravaviewer.com  \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		setReaderButtonText(Button_FreeDWGViewer, Text_FreeDWGViewer, IsEnabledFreeDWGViewer);
		Div_2.KC_Add(Button_FreeDWGViewer, "60");
		Button_FreeDWGViewer.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledFreeDWGViewer = !IsEnabledFreeDWGViewer;
				setReaderButtonText(Button_FreeDWGViewer, Text_FreeDWGViewer, IsEnabledFreeDWGViewer);
			}
		});
		
		
		//-----------------------------------------------------------------------------------
		//Brava Reader
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 Brava! Reader 预览的文件类型:"), "380");
		// Text_FreeBravaReader is read from and saved to the BravaReader element, and its toggle
		// maps to PreviewModel_BravaReader.
		Div_2.KC_Add(Text_FreeBravaReader, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: Brava! Reader \r\n";
				strMessage += "程序说明: Brava发布的一款免费的 PDF/TIFF 文件浏览工具 \r\n";
				strMessage += "支持格式: PDF,TIFF,TIF,CSF,XPS \r\n";
				strMessage += "官方网站: http://www.bravaviewer.com  \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// As in every toggle row, the field is locked while the method is disabled, but its
		// current text is still written by doSave.
		setReaderButtonText(Button_BravaReader, Text_FreeBravaReader, IsEnabledBravaReader);
		Div_2.KC_Add(Button_BravaReader, "60");
		Button_BravaReader.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledBravaReader = !IsEnabledBravaReader;
				setReaderButtonText(Button_BravaReader, Text_FreeBravaReader, IsEnabledBravaReader);
			}
		});
		
		
		//-----------------------------------------------------------------------------------
		//ProductView
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 ProductView 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_ProductView, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: ProductView \r\n";
				strMessage += "程序说明: PTC发布的一款免费的 PRT 文件浏览工具 \r\n";				
				strMessage += "支持格式: Pro/ENGINEER 文件(prt)  \r\n";
				strMessage += "官方网站: http://www.ptc.com  \r\n";				
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		setReaderButtonText(Button_ProductView, Text_ProductView, IsEnabledProductView);
		Div_2.KC_Add(Button_ProductView, "60");
		Button_ProductView.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledProductView = !IsEnabledProductView;
				setReaderButtonText(Button_ProductView, Text_ProductView, IsEnabledProductView);
			}
		});
		
		
		//-----------------------------------------------------------------------------------
		//AutoVue
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 AutoVue 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_AutoVue, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: AutoVue \r\n";
				strMessage += "程序说明: Oracle发布的一款可视化软件(付费软件) \r\n";
				strMessage += "支持格式: 支持超过 400 种以上的2D/3D文件格式. 常见的文件格式基本都可以支持  \r\n";
				strMessage += "官方网站: http://www.oracle.com \r\n";
				strMessage += "版本说明: 需使用 AutoVue Desktop Edition 版本  \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		setReaderButtonText(Button_AutoVue, Text_AutoVue, IsEnabledAutoVue);
		Div_2.KC_Add(Button_AutoVue, "60");
		Button_AutoVue.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledAutoVue = !IsEnabledAutoVue;
				setReaderButtonText(Button_AutoVue, Text_AutoVue, IsEnabledAutoVue);
			}
		});
		
		//-----------------------------------------------------------------------------------
		//CAXA Exb Viewer
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过浏览器内嵌 CAXA Exb Viewer 预览的文件类型:"), "380");
		Div_2.KC_Add(Text_CAXAExbViewer, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "程序名称: CAXA Exb Viewer \r\n";
				strMessage += "程序说明: CAXA官网提供的一款 EXB 文件浏览工具 \r\n";
				strMessage += "支持格式: exb  \r\n";				
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		setReaderButtonText(Button_CAXAExbViewer, Text_CAXAExbViewer, IsEnabledCAXAExbViewer);
		Div_2.KC_Add(Button_CAXAExbViewer, "60");
		Button_CAXAExbViewer.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledCAXAExbViewer = !IsEnabledCAXAExbViewer;
				setReaderButtonText(Button_CAXAExbViewer, Text_CAXAExbViewer, IsEnabledCAXAExbViewer);
			}
		});
		
		
		// The separator divides the client-side viewer rows above from the conversion-service rows
		// below.
		Div_1.KC_Add(new KCSeparator(), "-1");
		
		//------------------------------------------------------------------------------------
		//Jpg
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过转换服务将文件转换为JPG预览的类型:"), "380");
		Div_2.KC_Add(Text_TransformView_Jpg, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "转换说明: 通过文档转换服务调用相关软件将文件转换为JPG格式 \r\n";
				strMessage += "环境说明: OFFCIE类文件则需要服务器端安装MS office 2007, 并在转换服务中安装相关插件\r\n";
				strMessage += "支持格式: 支持常见的格式. 包括图片类,文本类,OFFICE类,PDF文件  \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// This row's flag maps to PreviewModel_TransfromImage in the disabled list, and its field
		// is stored in the TransformViewer/Image element.
		setReaderButtonText(Button_TransformView_Jpg, Text_TransformView_Jpg, IsEnabledTransformView_Jpg);
		Div_2.KC_Add(Button_TransformView_Jpg, "60");
		Button_TransformView_Jpg.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledTransformView_Jpg = !IsEnabledTransformView_Jpg;
				setReaderButtonText(Button_TransformView_Jpg, Text_TransformView_Jpg, IsEnabledTransformView_Jpg);
			}
		});
		
		
		//------------------------------------------------------------------------------------
		//转换HTML预览
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过转换服务将文件转换为HTML预览的类型:"), "380");
		Div_2.KC_Add(Text_TransformView_PreviewByHtmlConvertor, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "转换说明: 通过文档转换服务调用相关软件将文件转换为HTML格式 \r\n";
				strMessage += "环境说明: 需要服务器端安装MS office 2007 \r\n";
				strMessage += "支持格式: doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps\r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// Button_BrowserHtml toggles the HTML-conversion row; its flag IsEnabledBrowserHtml maps
		// to PreviewModel_TransfromHtml in the disabled list, not to PreviewModel_BrowserHtml.
		setReaderButtonText(Button_BrowserHtml, Text_TransformView_PreviewByHtmlConvertor, IsEnabledBrowserHtml);
		Div_2.KC_Add(Button_BrowserHtml, "60");
		Button_BrowserHtml.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledBrowserHtml = !IsEnabledBrowserHtml;
				setReaderButtonText(Button_BrowserHtml, Text_TransformView_PreviewByHtmlConvertor, IsEnabledBrowserHtml);
			}
		});
		
		
		//------------------------------------------------------------------------------------
		//转换PDF后使用AdobeRader预览
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过转换服务将文件转换为PDF后使用AdobeRader预览的类型:"), "380");
		Div_2.KC_Add(Text_TransformView_Pdf, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "转换说明: 通过文档转换服务调用相关软件将文件转换为PDF格式\r\n";
				strMessage += "环境说明: OFFCIE类文件则需要服务器端安装MS office 2007, 并在转换服务中安装相关插件\r\n";
				strMessage += "支持格式: 支持常见的格式. 包括图片类,文本类,OFFICE类,PDF文件.  \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// The PDF-conversion flag maps to PreviewModel_TransfromPdf and its field to the
		// TransformViewer/Pdf element.
		setReaderButtonText(Button_TransformView_Pdf, Text_TransformView_Pdf, IsEnabledTransformView_Pdf);
		Div_2.KC_Add(Button_TransformView_Pdf, "60");
		Button_TransformView_Pdf.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledTransformView_Pdf = !IsEnabledTransformView_Pdf;
				setReaderButtonText(Button_TransformView_Pdf, Text_TransformView_Pdf, IsEnabledTransformView_Pdf);
			}
		});
		
		//------------------------------------------------------------------------------------
		//转换3DXML后使用3DXML PLAYER预览
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过转换服务将文件转换为3DXML后用3DXML PLAYER预览的类型:"), "380");
		Div_2.KC_Add(Text_TransformView_3DXML, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "转换说明: 通过文档转换服务调用CATIA软件将文件转换为3dxml格式 \r\n";
				strMessage += "环境说明: 需要服务器安装CATIA软件. 需要客户端安装免费的3DXML PLayer播放器 \r\n";
				strMessage += "支持格式: CATProduct、CATPart   \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// The flag maps to PreviewModel_TransfromThreeDXML and the field to the
		// TransformViewer/ThreeDXML element.
		setReaderButtonText(Button_3DXML, Text_TransformView_3DXML, IsEnabled3DXML);
		Div_2.KC_Add(Button_3DXML, "60");
		Button_3DXML.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabled3DXML = !IsEnabled3DXML;
				setReaderButtonText(Button_3DXML, Text_TransformView_3DXML, IsEnabled3DXML);
			}
		});
		
		
		//------------------------------------------------------------------------------------
		//转换JT格式后使用JT2GO预览
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("通过转换服务将文件转换为JT后使用JT2GO预览的类型:"), "380");
		Div_2.KC_Add(Text_TransformView_JT, "195");
		
		//说明按钮
		button = new KCButton("说明");
		Div_2.KC_Add(button, "60");
		button.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String strMessage = "";
				strMessage += "转换说明: 通过文档转换服务调用UG NX软件将文件转换为JT格式 \r\n";
				strMessage += "环境说明: 需要服务器安装UG NX软件, 需要客户端安装免费的JT2GO查看器\r\n";
				strMessage += "支持格式: prt   \r\n";
				JOptionPane.showMessageDialog(null , strMessage);
			}
		});
		
		// The flag maps to PreviewModel_TransfromJt and the field to the TransformViewer/Jt
		// element.
		setReaderButtonText(Button_JT, Text_TransformView_JT, IsEnabledJT);
		Div_2.KC_Add(Button_JT, "60");
		Button_JT.KC_OnClick(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				IsEnabledJT = !IsEnabledJT;
				setReaderButtonText(Button_JT, Text_TransformView_JT, IsEnabledJT);
			}
		});
		
		//----------------------------------------------------------------------
		Div_1.KC_Add(new KCSeparator(), "-1");	
		
		// A single row for the conversion timeout, placed after a second separator, with the
		// select taking the full 325 of a plain field.
		Div_2 = new KCDiv();		
		Div_2.KC_SetLayout_Left();
		Div_2.KC_SetGap(5);
		Div_1.KC_Add(Div_2, "-1");
		
		Div_2.KC_Add(new KCLabel("客户端等待服务器端转换文件最长时间为:"), "380");
		// Seletc_time's option keys are the strings "1" to "5"; initParam selects one by key and
		// doSave stores the selected key.
		Div_2.KC_Add(Seletc_time, "325");

		
		//----------------------------------------------------------------------
		//最下层 保存按钮
		Div_2 = new KCDiv();
		// The save row is added to the page itself rather than to Div_1, so the button stays
		// visible below the scroll area.
		Div_2.KC_SetLayout_Right();
		this.KC_Add(Div_2, "-1");
		Div_2.KC_Add(Button_Save, "-1");
		// The page is the listener, and actionPerformed checks the event source before acting.
		Button_Save.KC_OnClick(this);
		
		
		//读取各种参数值
		initParam();
	}
	
	
	/**
	 * 读取各种参数值
	 */
	private static void initParam(){
		// All reads share one try block, so an exception from any read is logged and leaves that
		// field, the later fields and the timeout at their previous values, which are the static
		// values from an earlier construction if there was one.
		try{
			// The same relative path appears in initDisableReader and doSave; all three must name
			// the same file or reads and writes will diverge.
			String strConfigFile = "/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml";
			strConfigFile = KStringTools.parsePath(_Global.getInstallDir() + strConfigFile);
			
			// The browser field is a fixed list of HTML extensions followed by the BrowserImage
			// and FlashPlayer elements; for example, "jpg,png" and "swf" give
			// "htm,html,mht,mhtml,jpg,png,swf".
			String strFileType = "htm,html,mht,mhtml";
			strFileType += "," + KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/BrowserImage");
			strFileType += "," + KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/FlashPlayer");
			Text_BrowserView.KC_SetText(strFileType);
			
			Text_TextReader.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/BrowserText"));
			Text_WindowsMediaPlayer.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/WindowsMediaPlayer"));
			Text_RealPlayer.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/RealPlayer"));
			Text_KassOfficeControl.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/KassOfficeControl"));
			Text_FreeBravaReader.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/BravaReader"));
			Text_FreeDWGViewer.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/FreeDWGViewer"));
			Text_eDrawingsViewer.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/eDrawingsViewer"));
			Text_ProductView.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/ProductView"));
			Text_AutoVue.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/AutoVue"));
			Text_CAXAExbViewer.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/ClientViewer/CAXAExbViewer"));
			
			Text_TransformView_Pdf.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/TransformViewer/Pdf"));
			Text_TransformView_Jpg.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/TransformViewer/Image"));
			Text_TransformView_3DXML.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/TransformViewer/ThreeDXML"));
			Text_TransformView_JT.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/TransformViewer/Jt"));
			Text_TransformView_PreviewByHtmlConvertor.KC_SetText(KXmlTools.getFileElement(strConfigFile, "/KASS/TransformViewer/Html"));
			
			//超时时间
			int nTime = KStringTools.toInt(KXmlTools.getFileElement(strConfigFile, "/KASS/TransformServer/TimeOut"));
			// Clamps into the 1 to 5 range of Seletc_time's keys. A stored 0 or negative value
			// becomes 1, 8 becomes 5 and 3 stays 3, so the select always receives a key that
			// exists.
			if(nTime <= 0){
				nTime = 1;
			}
			if(nTime >= 5){
				nTime = 5;
			}
			// The option is chosen by its key string, so the clamped number is turned back into
			// text such as "3".
			Seletc_time.KC_SetSelectedOption(String.valueOf(nTime));
		}catch(Exception ex){			
			KLog.error(ex);
		}
	}
	
	/**
	 * 初始化各种禁用的浏览器
	 */
	private  void initDisableReader (){
		// Resolves the same configuration file that initParam and doSave use.
		String strConfigFile = "/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml";
		strConfigFile = KStringTools.parsePath(_Global.getInstallDir() + strConfigFile);
		// Starts as an empty string so that a failed read still leaves something to split.
		// "".split(",") gives one empty entry, which matches no identifier, so every flag comes
		// out true.
		String ss = "";
		try {
			ss =  KXmlTools.getFileElement(strConfigFile, "/KASS/DisableReader");
		} catch (Exception e) {			
			e.printStackTrace();
		}
		// A stored "RealPlayer,TransfromJt" splits into two entries, so IsEnabledRealPlay and
		// IsEnabledJT become false and the rest true. Entries are compared whole, so a space after
		// a comma would stop that entry from matching.
		String[] readerss = ss.split(",");
		// Each flag receives the result of isIncludeDisableReader, which is true when the
		// identifier is absent from the list, so absence means enabled.
		IsEnabledMediaPlay = isIncludeDisableReader(PreviewModel_WindowsMediaPlayer, readerss);
		IsEnabledRealPlay = isIncludeDisableReader(PreviewModel_RealPlayer, readerss);
		IsEnabledKassOfficeControl = isIncludeDisableReader(PreviewModel_KassOfficeControl, readerss);
		IsEnabledBravaReader = isIncludeDisableReader(PreviewModel_BravaReader, readerss);
		IsEnabledFreeDWGViewer = isIncludeDisableReader(PreviewModel_FreeDWGViewer, readerss);
		IsEnabledDrawingsViewer = isIncludeDisableReader(PreviewModel_eDrawingsViewer, readerss);
		IsEnabledProductView = isIncludeDisableReader(PreviewModel_ProductView, readerss);
		IsEnabledCAXAExbViewer = isIncludeDisableReader(PreviewModel_CAXAExbViewer, readerss);
		IsEnabledAutoVue = isIncludeDisableReader(PreviewModel_AutoVue, readerss);
		IsEnabledTransformView_Pdf = isIncludeDisableReader(PreviewModel_TransfromPdf, readerss);
		IsEnabledTransformView_Jpg = isIncludeDisableReader(PreviewModel_TransfromImage, readerss);
		IsEnabledBrowserHtml = isIncludeDisableReader(PreviewModel_TransfromHtml, readerss);
		IsEnabled3DXML = isIncludeDisableReader(PreviewModel_TransfromThreeDXML, readerss);
		IsEnabledJT = isIncludeDisableReader(PreviewModel_TransfromJt, readerss);
	}
	
	/**
	 * 判断参数是否存在禁用浏览器集合里
	 * @param reader 预览器标识
	 * @param iDisableReader 禁用的预览器集合
	 * @return 在禁用集合中返回false, 否则返回true
	 */
	private boolean isIncludeDisableReader(String reader,String[] iDisableReader){
		// Starts at true, so a null or empty list, or a null or empty identifier, leaves the
		// reader counted as enabled.
		boolean flag = true;
		if(iDisableReader != null && iDisableReader.length > 0){
			if(reader != null && reader.length() > 0){
				for (int i = 0; i < iDisableReader.length; i++) {
					// Matching ignores case, so "realplayer" in the file disables the RealPlayer
					// row; the loop stops at the first match, so duplicates in the list change
					// nothing.
					if(reader.equalsIgnoreCase(iDisableReader[i])){
						flag = false;
						break;
					}
				}
			}
		}
		return flag;
		
	}


	
	
	/**
	 * 得到禁用预览器列表
	 */	
	private String getDisableReaders(){
		// Builds the list in a fixed order regardless of click order, appending each disabled
		// identifier followed by a comma.
		String strDisable = "";
		if(! IsEnabledMediaPlay){
			strDisable += PreviewModel_WindowsMediaPlayer + ",";
		}
		if(! IsEnabledRealPlay){
			strDisable += PreviewModel_RealPlayer + ",";
		}
		if(! IsEnabledKassOfficeControl){
			strDisable += PreviewModel_KassOfficeControl + ",";
		}
		if(! IsEnabledBravaReader){
			strDisable += PreviewModel_BravaReader + ",";
		}
		if(! IsEnabledFreeDWGViewer){
			strDisable += PreviewModel_FreeDWGViewer + ",";
		}
		if(! IsEnabledDrawingsViewer){
			strDisable += PreviewModel_eDrawingsViewer + ",";
		}
		if(! IsEnabledProductView){
			strDisable += PreviewModel_ProductView + ",";
		}
		if(! IsEnabledCAXAExbViewer){
			strDisable += PreviewModel_CAXAExbViewer + ",";
		}
		if(! IsEnabledAutoVue){
			strDisable += PreviewModel_AutoVue + ",";
		}
		if(! IsEnabledTransformView_Pdf){
			strDisable += PreviewModel_TransfromPdf + ",";
		}
		if(! IsEnabledTransformView_Jpg){
			strDisable += PreviewModel_TransfromImage + ",";
		}
		if(! IsEnabledBrowserHtml){
			strDisable += PreviewModel_TransfromHtml + ",";
		}
		if(! IsEnabled3DXML){
			strDisable += PreviewModel_TransfromThreeDXML + ",";
		}
		if(! IsEnabledJT){
			strDisable += PreviewModel_TransfromJt + ",";
		}
		
		// Drops the trailing comma, so "WindowsMediaPlayer,TransfromJt," becomes
		// "WindowsMediaPlayer,TransfromJt". When all are enabled the result stays empty, and
		// initDisableReader later reads that as nothing disabled.
		if(strDisable != null && strDisable.length() > 0){
			strDisable = strDisable.substring(0, strDisable.length() - 1);			
		}
		
		return strDisable;
	}
	
	
	/**
	 * 设置预览按钮相关文本
	 */
	private void setReaderButtonText(KCButton button, KCText text, Boolean IsEnabled){		
		// The button label names the action a click performs, the opposite of the current state:
		// "禁用" (disable) while enabled, "启用" (enable) while disabled. The field can only be edited
		// while its method is enabled.
		if(IsEnabled){
			button.KC_SetText("禁用");
			text.KC_SetEditable(true);
		}else{
			button.KC_SetText("启用");
			text.KC_SetEditable(false);
		}
		// Both components are repainted so the new label and editability show at once after a
		// click.
		button.repaint();
		text.repaint();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			// Only Button_Save registers this page as its listener; a source that is not a JButton
			// would throw here and be caught and logged below.
			JButton button = (JButton)e.getSource();			
			if(button.equals(Button_Save)){
				// Only a YES answer saves; choosing NO or closing the dialog returns without
				// touching the file.
				if(JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){					
					doSave();
				}
			}
		}catch(Exception ex){
			KLog.error(ex);
		}
		
	}
	
	
	/**
	 * 执行保存操作
	 */
	private void doSave(){
		try{
			// The target file must be the one initParam and initDisableReader read from, or saved
			// values would not show on the next load.
			String strConfigFile = "/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml";
			strConfigFile = KStringTools.parsePath(_Global.getInstallDir() + strConfigFile);
			
			// Each field is written to the element it was loaded from. Text_BrowserView is not
			// written because its content is derived from other elements.
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/BrowserText", Text_TextReader.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/WindowsMediaPlayer", Text_WindowsMediaPlayer.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/RealPlayer", Text_RealPlayer.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/FreeDWGViewer", Text_FreeDWGViewer.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/BravaReader", Text_FreeBravaReader.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/eDrawingsViewer", Text_eDrawingsViewer.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/ProductView", Text_ProductView.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/KassOfficeControl", Text_KassOfficeControl.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/CAXAExbViewer", Text_CAXAExbViewer.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/ClientViewer/AutoVue", Text_AutoVue.KC_GetText());
			
			KXmlTools.setFileElement(strConfigFile, "/KASS/TransformViewer/Pdf", Text_TransformView_Pdf.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/TransformViewer/Image", Text_TransformView_Jpg.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/TransformViewer/ThreeDXML", Text_TransformView_3DXML.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/TransformViewer/Jt", Text_TransformView_JT.KC_GetText());
			KXmlTools.setFileElement(strConfigFile, "/KASS/TransformViewer/Html", Text_TransformView_PreviewByHtmlConvertor.KC_GetText());
			
			// The disabled list replaces the whole DisableReader element, so reader identifiers
			// that this page cannot toggle would not survive a save.
			KXmlTools.setFileElement(strConfigFile, "/KASS/DisableReader", getDisableReaders());
			
			// Writes the selected key, for example "3", which initParam reads back and clamps on
			// the next load.
			KXmlTools.setFileElement(strConfigFile, "/KASS/TransformServer/TimeOut", Seletc_time.KC_GetSelectedOption());
			
			
			// The message tells the user that the conversion service and the web server must be
			// restarted before the new values take effect.
			JOptionPane.showMessageDialog(null, "操作成功. 重启文件转换服务及Tomcat服务后生效");			
		}catch(Exception ex){
			// Writes are issued one by one, so an exception stops the remaining ones; the user
			// sees the exception message and the error is also logged.
			JOptionPane.showMessageDialog(null, ex.getMessage());
			KLog.error(ex);
		}
	}
}
