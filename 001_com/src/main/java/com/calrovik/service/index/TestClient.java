/*
 * Command-line client that sends one serialized request over MINA to localhost port 30003. It
 * waits synchronously for the reply, prints it as a Boolean or "null", and then prints the elapsed
 * milliseconds.
 */
package com.calrovik.service.index;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TestClient {

	public static void main(String argv[]){
		long start = System.currentTimeMillis();
		NioSocketConnector connector = null;
		IoSession session=null;
		try {
			String method = "isExist";
			Object[] obj = new Object[]{ "Tx_Path","/xxx" };
			// The message is a two-element array: the method name, then that method's argument
			// array.
			Object[] args = new Object[]{method,obj};	
			connector = new NioSocketConnector();
			

			ObjectSerializationCodecFactory oscf = new ObjectSerializationCodecFactory();
			// Both size limits are raised to the maximum so large serialized objects are not
			// rejected by the codec.
			oscf.setEncoderMaxObjectSize(Integer.MAX_VALUE);
			oscf.setDecoderMaxObjectSize(Integer.MAX_VALUE);
			connector.getFilterChain().addLast("serialization",new ProtocolCodecFilter(oscf));
			// session.read below only works when read operations are enabled on the session
			// config.
			connector.getSessionConfig().setUseReadOperation(true);
			ConnectFuture cf = connector.connect(new InetSocketAddress("localhost",30003));
			cf.awaitUninterruptibly();
			if(cf.isConnected()){
				session=cf.getSession();
				session.write(args);	
				ReadFuture readFuture = session.read();
				readFuture.awaitUninterruptibly();
				Object result = readFuture.getMessage();
				if(result!=null){
					// The reply is assumed to be a Boolean; any other type throws
					// ClassCastException, which is caught and printed.
					boolean rv=(Boolean)result;  
					System.out.println(rv);
				}else {
					System.out.println("null");
				}
				
				
			}else{
				System.out.println("connect failed");
			}
			
			long end = System.currentTimeMillis();
			System.out.println("total="+(end-start));
		} catch (Exception e) {
			e.printStackTrace();
		}finally{	
			// The connector is disposed on every path, including failed connects and exceptions.
			if(connector!=null)connector.dispose();
		}
		
		
	}
}
