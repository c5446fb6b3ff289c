package com.calrovik.service.index;

/**
 * 索引服务的运行参数, 由 Server_Init 从 conf/server.xml 读入
 */
public class _Constants
{
	public static String AppPath = "";                      // 索引服务目录 (service/index-service)
	public static int Port = 0;                             // 服务端口
	public static String Index_RootDir = "";                // 索引库根目录
	public static String[] Index_StoreList = new String[0]; // 根目录下的各索引库
	public static String Index_CurrentStore = "";           // 写入用的索引库
	public static long Index_StoreMaxSize = 0;              // 写入库超过该字节数时新建一个库 (0: 不限)
	public static int Index_WriteIndexCount = 0;            // 写入计数, 每1000次优化一次
	public static int IndexFieldMaxToKenNumber = 0;         // 全文字段最多索引的词数
	public static String HighLight_HTML_Begin = "";         // 高亮关键字前后的标签
	public static String HighLight_HTML_End = "";
	public static int HighLight_ContentLength = 0;          // 高亮摘要长度
	public static long TokenHighlighterLimitByte = 0;       // 高亮时分块的字节数
}
