/*
 * Runs the index service. main loads the configuration and prepares the index stores before
 * binding the port. Each received Object[]{name, args} is dispatched by reflection to a public
 * method of IndexManage that has that name and argument count.
 */
package com.calrovik.service.index;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.io.ObjectInputFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * 索引服务: 在 conf/server.xml 的端口上接收 Object[]{方法名, Object[]参数}, 调用 IndexManage 的同名方法并返回结果.
 * 结果为 null (或方法无返回值) 时关闭连接, 客户端读到 null; 出错时返回异常对象.
 */
public class MainServer extends IoHandlerAdapter
{
	public static void main(String[] args)
	{
		try
		{
			Server_Init.doInit();
			// This makes sure every store holds an index before the first request can arrive.
			FSOperation.initIndexDir();

			NioSocketAcceptor acceptor = new NioSocketAcceptor();
			ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
			codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
			// Both directions are unlimited here, unlike the extractor service, which keeps the
			// decoder's default.
			codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
			// Requests hold a method name and its arguments: strings, numbers and arrays of them.
			ObjectInputFilter.Config.setSerialFilter(ObjectInputFilter.Config.createFilter("java.lang.*;!*"));
			acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
			acceptor.setHandler(new MainServer());
			// Connections that the service closes stay in TIME_WAIT for a while, so a restart reuses the port.
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress(_Constants.Port));

			// 进程ID供管理工具显示
			KXmlTools.setFileElement(_Constants.AppPath + "/conf/startup-info.xml", "/KASS/Startup/ProcessId", String.valueOf(ProcessHandle.current().pid()));
			KLog.info("索引服务已启动, 端口: " + _Constants.Port);
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			System.exit(1);
		}
	}

	public void messageReceived(IoSession session, Object message) throws Exception
	{
		Object result = null;
		try
		{
			Object[] request = (Object[]) message;
			String sMethod = (String) request[0];
			Object[] params = (Object[]) request[1];
			for(Method m : IndexManage.class.getMethods())
			{
				// invoke is called with a null target, so the matched methods must be static; a
				// wrong name or argument count leaves result null.
				if(m.getName().equals(sMethod) && m.getParameterTypes().length == params.length) result = m.invoke(null, params);
			}
		}
		catch(InvocationTargetException ex)
		{
			KLog.error(ex.getTargetException());
			// The method's own exception, not the reflection wrapper, is logged and sent back to
			// the client.
			result = ex.getTargetException();
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			result = ex;
		}
		// For example, a void method or an unknown method name writes nothing; the connection is
		// closed once pending writes are done.
		if(result == null) session.close(false);
		else session.write(result);
	}

	public void exceptionCaught(IoSession session, Throwable cause)
	{
		KLog.error(cause);
		session.close(true);
	}
}
