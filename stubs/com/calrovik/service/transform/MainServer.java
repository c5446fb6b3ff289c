/*
 * Stand-in for the transform service (document conversion), which this code does not hold: a MINA server on the
 * port of conf/server.xml that takes Object[]{in, outDir, outName, type, ""} as the manager's DialogOfTransformTest
 * sends it and answers a Boolean. Pdf, Html and Image are handed on to LibreOffice (soffice) where it is installed;
 * another type, no soffice or no output answers false. Runs in service/transform-service (Start-Transform-Service.bat)
 * and writes its process id to conf/startup-info.xml, as the index and extractor services do.
 */
package com.calrovik.service.transform;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;

import java.io.File;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MainServer extends IoHandlerAdapter
{
	public static void main(String[] args) throws Exception
	{
		String AppPath = System.getProperty("user.dir");
		KLog.Config_SetLogFile(AppPath + "/logs/transform.info", AppPath + "/logs/transform.error");
		int port = Integer.parseInt(KXmlTools.getFileElement(AppPath + "/conf/server.xml", "/Server/Port").trim());
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
		codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
		codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
		acceptor.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
		acceptor.setHandler(new MainServer());
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		KXmlTools.setFileElement(AppPath + "/conf/startup-info.xml", "/KASS/Startup/ProcessId", String.valueOf(ProcessHandle.current().pid()));
		KLog.info("文件转换服务已启动, 端口: " + port);
	}

	public void messageReceived(IoSession session, Object message)
	{
		Object[] args = (Object[])message;
		session.write(Boolean.valueOf(transform((String)args[0], (String)args[1], (String)args[2], (String)args[3])));
	}

	public void exceptionCaught(IoSession session, Throwable cause)
	{
		KLog.error(cause);
		session.close(true);
	}

	/**
	 * soffice 写出 <输入文件名>.<ext>, 再改名为 outName (图片方式不给 outName)
	 */
	private static synchronized boolean transform(String in, String outDir, String outName, String type)
	{
		String ext = type.equalsIgnoreCase("pdf") ? "pdf" : type.equalsIgnoreCase("html") ? "html" : type.equalsIgnoreCase("image") ? "png" : null;
		if(ext == null)
		{
			KLog.info("不支持的转换方式: " + type + " " + in);
			return false;
		}
		try
		{
			String profile = new File(System.getProperty("user.dir"), "temp/soffice").toURI().toString();
			Process p = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile, "--headless", "--convert-to", ext, "--outdir", outDir, in).redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			String name = new File(in).getName();
			File out = new File(outDir, (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + "." + ext);
			if(out.isFile() == false)
			{
				KLog.info("转换失败: " + in + " -> " + ext + " " + output.trim());
				return false;
			}
			if(outName != null && outName.length() > 0) out.renameTo(new File(outDir, outName));
			KLog.info("转换完毕: " + in + " -> " + ext);
			return true;
		}
		catch(Exception ex)
		{
			KLog.error(ex, in);
			return false;
		}
	}
}
