package com.calrovik.service.extractor;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.io.ObjectInputFilter;
import java.net.InetSocketAddress;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * 提取文字服务: 收到文件路径(String), 返回文件中的文字(String)
 */
public class MainServer
{
	public static void main(String[] args)
	{
		try
		{
			Server_Init.doInit();
			String startupInfo = _Constants.AppPath + "/conf/startup-info.xml";
			NioSocketAcceptor acceptor = new NioSocketAcceptor();
			ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
			codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
			// Requests are file paths (String): the decoder keeps its default size limit and accepts only String.
			ObjectInputFilter.Config.setSerialFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
			// Extraction runs off the I/O threads, so a long PDF doesn't hold up other requests.
			acceptor.getFilterChain().addLast("executor", new ExecutorFilter());
			acceptor.setHandler(new ServerHandler());
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress(_Constants.Port));
			KXmlTools.setFileElement(startupInfo, "/KASS/Startup/ProcessId", "" + ProcessHandle.current().pid());
			KLog.info("服务已启动: 提取文字服务, 端口: " + _Constants.Port);
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			System.exit(1);
		}
	}
}
