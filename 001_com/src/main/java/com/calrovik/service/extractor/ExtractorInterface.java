package com.calrovik.service.extractor;

/**
 * 提取文字接口: 每种文件类型一个实现, 由服务按扩展名选用(conf/server.xml /Server/Extractors)
 */
public interface ExtractorInterface
{
	/**
	 * @param formatUrl 文件路径
	 * @return 文件中的文字
	 */
	public String getContent(String formatUrl);
}
