/*
 * Holds index constants: field type names, the two ways failed index data can be saved, database
 * or file, update and remove operation codes, and the wait before an index update.
 */
package com.calrovik.manager.imexport;

public class _IndexConstants
{
	public static final String	Type_Char		= "char";									// 字符型
	public static final String	Type_DateTime	= "datetime";								// 日期时间型
	public static final String	Type_Int			= "int";									// 整型
	public static final String	Type_Fulltext	= "fulltext";								// 全文检索
    //// 失败数据的保存方式
	public static final int		SAVEMODEL_DATABASE			      = 1;		// 保存在数据库
	public static final int		SAVEMODEL_FILE			          = 2;		// 保存在文件
    //// 失败数据的保存相关
    public static String	FAILDATA_FILEROOTPATH	     = "";										// 保存在文件的根路径
    public static final String	RECOVER_INDEX_DATA	         = "RECOVER_INDEX_DATA";					// 恢复索引数据
    //// 索引操作
	public static final int			INDEXOPERATION_UPDATE	      = 1;		// 索引更新
	/**
	 * Code 2 removes an entry from the index, next to code 1 for an update.
	 */
	public static final int INDEXOPERATION_REMOVE = 2;
    //// 等待更新索引的时间
    public static final long	IndexWaitTime	=	300000;						// 等待更新索引的时间,默认为五分钟(5*60*1000)
}
