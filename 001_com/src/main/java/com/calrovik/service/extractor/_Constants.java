package com.calrovik.service.extractor;

/**
 * 提取文字服务的运行参数, 由 Server_Init 从 conf/server.xml 读取
 */
public class _Constants
{
	public static String AppPath = "";
	public static int Port = 30005;
	/**
	 * 是否对PDF中的图片进行OCR识别(/Server/ExtractingPdfImagesOcr, 由管理工具的PageOfOther设置)
	 */
	public static boolean ExtractingPdfImagesOcr = false;
}
