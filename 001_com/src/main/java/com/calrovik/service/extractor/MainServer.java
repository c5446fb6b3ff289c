package com.calrovik.service.extractor;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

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
	/**
	 * With the argument "stop" it ends the running service, whose process id conf/startup-info.xml
	 * holds; otherwise it starts the service on /Server/Port.
	 */
	public static void main(String[] args)
	{
		try
		{
			Server_Init.doInit();
			String startupInfo = _Constants.AppPath + "/conf/startup-info.xml";
			if(args.length > 0 && "stop".equalsIgnoreCase(args[0]))
			{
				// Only a service that still answers on its port is ended, so a stale id is left alone.
				if(KMinaClient.canConnect("127.0.0.1", _Constants.Port) == false) return;
				long pid = KStringTools.toLong(KXmlTools.getFileElement(startupInfo, "/KASS/Startup/ProcessId"));
				ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
				KLog.info("服务已停止: 提取文字服务");
				return;
			}
			NioSocketAcceptor acceptor = new NioSocketAcceptor();
			ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
			codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
			codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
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
