/*
 * Names the conversion targets and the PDF safe modes, plus three parameter key names.
 */
package com.calrovik.publics;

public class FileConvertConstants
{
	public static final String TransformWay_PDF = "pdf";
	public static final String TransformWay_HTML = "html";
	public static final String TransformWay_JT = "jt";
	public static final String TransformWay_IMAGE = "image";
	/**
	 * This is the only mixed-case target value, so exact-case comparisons must use ThreeDXML as
	 * written.
	 */
	public static final String TransformWay_ThreeDXML = "ThreeDXML";
	public static final String TransformWay_WaterMark = "watermark";
	public static final String TransformWay_Tiff = "tiff";
	public static final String TransformWay_Txt = "txt";
	
	public static final String PDFSafeModel_Preview = "preview";
	public static final String PDFSafeModel_Print = "print";
	public static final String PDFSafeModel_All = "";
	/**
	 * Each parameter key has the same text as its field name after ParameterKey_, as in
	 * "SavePdfModel".
	 */
	public static final String ParameterKey_SavePdfModel = "SavePdfModel";
	public static final String ParameterKey_PdfWaterText = "PdfWaterText";
	public static final String ParameterKey_ToImageDPI = "ToImageDPI";
}
