package com.calrovik.service.extractor;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * 处理提取文字请求: 按扩展名在 conf/server.xml 的 /Server/Extractors 中找到提取类
 */
public class ServerHandler extends IoHandlerAdapter
{
	public void messageReceived(IoSession session, Object message) throws Exception
	{
		session.write(getContent((String)message));
	}

	public void exceptionCaught(IoSession session, Throwable cause) throws Exception
	{
		KLog.error(cause);
		session.close(true);
	}

	/**
	 * Gives "" for a missing file, an extension that /Server/Extractors doesn't list, or a failed
	 * extractor. The table is read on every request, so an edit applies without a restart.
	 */
	private static String getContent(String path)
	{
		try
		{
			if(KFileTools.isFile(path) == false)
			{
				KLog.info("文件不存在: " + path);
				return "";
			}
			String ext = KStringTools.getFileExt(path).toLowerCase();
			String className = "";
			if(ext.length() > 0) className = KXmlTools.getFileElement(_Constants.AppPath + "/conf/server.xml", "/Server/Extractors/" + ext);
			if(className.length() == 0)
			{
				KLog.info("不支持的文件类型: " + path);
				return "";
			}
			KLog.info("提取文字: " + path);
			ExtractorInterface extractor = (ExtractorInterface)Class.forName(className).getDeclaredConstructor().newInstance();
			return extractor.getContent(path);
		}
		catch(Exception ex)
		{
			KLog.error(ex, path);
			return "";
		}
	}
}
