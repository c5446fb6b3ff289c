/*
 * Connect-completion callback for a MINA client. Once the connection attempt finishes, it writes
 * one request, waits up to the read timeout for one reply, closes the session, and keeps either
 * the reply or the failure. The getters are meaningful only after operationComplete has run, and
 * getException should be checked before getResponse is trusted.
 */
package com.calrovik.commons.utils;

import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;

/**
 * mina客户端: 连接完成后发出请求, 等待服务返回的对象
 */
public class KIOFutureListener implements IoFutureListener<ConnectFuture> {

	private String m_Host;
	private int m_Port;
	private Object m_Request;
	/** 等待返回的最长时间(毫秒) */
	private long m_ReadTimeout;
	private Object m_Response = null;
	private Exception m_Exception = null;

	public KIOFutureListener(String host, int port, Object request, long readTimeout) {
		m_Host = host;
		m_Port = port;
		m_Request = request;
		m_ReadTimeout = readTimeout;
	}

	public void operationComplete(ConnectFuture future) {
		IoSession session = null;
		try {
			if( !future.isConnected() ) throw new Exception("connection service fails: " + m_Host + ":" + m_Port);
			session = future.getSession();
			session.write(m_Request).awaitUninterruptibly();
			ReadFuture read = session.read();
			if( !read.await(m_ReadTimeout, TimeUnit.MILLISECONDS) ) throw new Exception("service timeout: " + m_Host + ":" + m_Port);
			if( read.getException()!=null ) throw new Exception(read.getException());
			m_Response = read.getMessage();
		} catch (Exception e) {
			m_Exception = e;
		} finally {
			// The session is closed on success and on failure, so each listener instance serves a
			// single request.
			if( session!=null ) session.close(true);
		}
	}

	public Exception getException() {
		return m_Exception;
	}

	public Object getResponse() {
		return m_Response;
	}
}
