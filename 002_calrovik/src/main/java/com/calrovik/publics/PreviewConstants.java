package com.calrovik.publics;

/**
 * 预览常量
 */

public class PreviewConstants
{
	//在线编辑OCX
	public static final String  PreviewModel_KassOfficeControl="KassOfficeControl";  
	//BravaReader_OCX
	public static final String  PreviewModel_BravaReader="BravaReader";  
	//FreeDWGViewer_OCX
	public static final String  PreviewModel_FreeDWGViewer="FreeDWGViewer";  
	//eDrawingsViewer_OCX
	public static final String  PreviewModel_eDrawingsViewer="eDrawingsViewer";  
	//ProductView_OCX
	public static final String  PreviewModel_ProductView="ProductView";
	//CAXAExbViewer_OCX
	public static final String  PreviewModel_CAXAExbViewer="CAXAExbViewer";
	//AutoVue_OCX
	public static final String  PreviewModel_AutoVue="AutoVue";    
	//翻译至pdf
	public static final String  PreviewModel_Transform_PDF="TransfromPdf";  
	//翻译至html
	public static final String  PreviewModel_Transform_Html="TransfromHtml";  
	//翻译至图片
	public static final String  PreviewModel_Transform_Image="TransfromImage";  
	//翻译至jt
	public static final String  PreviewModel_Transform_Jt="TransfromJt"; 
	//翻译至3dxml
	public static final String  PreviewModel_Transform_ThreeDXML="TransfromThreeDXML"; 
	//txt浏览器预览
	public static final String  PreviewModel_BrowserText="BrowserText";   
	//jpg浏览器预览
	public static final String  PreviewModel_BrowserImage="BrowserImage";   
	//js文档预览
	public static final String  PreviewModel_BrowserHtml="BrowserHtml";   
	//JT2Go_OCX
	public static final String  PreviewModel_JT2GO="JT2GO";  
	//3DXML_OCX
	public static final String  PreviewModel_ThreeDXMLPlayer="ThreeDXMLPlayer";  
	//WindowsMediaPlayer_OCX
	public static final String  PreviewModel_WindowsMediaPlayer="WindowsMediaPlayer";
	//RealPlayer_OCX
	public static final String  PreviewModel_RealPlayer="RealPlayer";  
	//FlashPlayer_OCX
	public static final String  PreviewModel_FlashPlayer="FlashPlayer";      
}
