/*
 * Synchronous helpers over Apache MINA: each call builds its own NIO connector with an
 * object-serialization codec, connects, and disposes the connector before returning. execute hands
 * the request and read limit to a KIOFutureListener attached to the connect future, then returns
 * that listener's response or throws its exception; canConnect only tests the connection. A result
 * string starting with ResultSaveFile carries a file path after the marker.
 */
package com.calrovik.commons.utils;

import java.net.InetSocketAddress;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * mina客户端
 */
public class KMinaClient {
  public final static String  ResultSaveFile = "[RESULTSAVEFILE]";
  
  
  /**
  * 执行服务请求
  * @param host       服务地址
  * @param port       服务端口
  * @param request    请求对象
  * @param readMaxLen 接收字节大小
  * @return           服务返回的对象
  * @throws Exception
  */
  public static Object   execute(String host, int port, Object request,long readMaxLen) throws Exception {
    KIOFutureListener future = null;
    NioSocketConnector connector = null;
    Exception   cerror = null;
    try {
      connector = new NioSocketConnector();
      
      ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
      /**调为可处理大数据模式*/
      codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
      codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
      connector.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
      // Enables session.read() so replies can be read synchronously rather than only through
      // handler callbacks.
      connector.getSessionConfig().setUseReadOperation(true);
      ConnectFuture connFuture = connector.connect(new InetSocketAddress(host, port));
      connFuture.awaitUninterruptibly();
      future = new KIOFutureListener(host,port,request,readMaxLen);
      // The connect future has already completed when the listener is added.
      connFuture.addListener(future);
    } catch (Exception e2){
      cerror = e2;
    }finally{
      // Disposed on every path, before the listener's result is read.
      if(connector!=null){
        connector.dispose();
      }
    }
    // A setup or connect error takes precedence over the listener's own error.
    if(cerror == null){
      if(future!=null)
      cerror = future.getException();
    }
    if( cerror != null){
      throw cerror;
    }
    return future.getResponse();
  }
 
  public static boolean  IsNetException(Exception e) {
    if(e==null){
      return false;
    }
    // True only for RuntimeIoException and its subclasses; null gives false.
    if(e instanceof RuntimeIoException){
      return true;
    }
    return false;
  }
  /**
   * 返回值是否是保存到文件
   */
  public static boolean resultIsSaveFile(String result){
    if(result==null || result.length()==0){
      return false;
    }
    return result.startsWith(ResultSaveFile);
  }
  /**
   * 获取返回文件
   */
  public static String getResultFile(String result){
    if( !resultIsSaveFile(result) ){
      return "";
    }
    // e.g. "[RESULTSAVEFILE]/tmp/r.dat" gives "/tmp/r.dat"; an unmarked string gives "".
    return result.substring(ResultSaveFile.length());
  }
  public static boolean  canConnect(String host,int port){
    boolean result = false;
    NioSocketConnector connector = null;
    Object response = null;
    Exception   cerror = null;
    try {

      connector = new NioSocketConnector();
      
      ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
      /**调为可处理大数据模式*/
      codecFactory.setEncoderMaxObjectSize(Integer.MAX_VALUE);
      codecFactory.setDecoderMaxObjectSize(Integer.MAX_VALUE);
      connector.getFilterChain().addLast("serialization", new ProtocolCodecFilter(codecFactory));
      connector.getSessionConfig().setUseReadOperation(true);
      ConnectFuture connFuture = connector.connect(new InetSocketAddress(host, port));
      connFuture.awaitUninterruptibly();
      // A refused connection, bad host or any other failure ends as false; nothing is sent.
      if (!connFuture.isConnected()) {
        throw new Exception("connection service fails: "+host+":"+port);
      }
      result = true;
    } catch (Exception e2){
      cerror = e2;
    }finally{
      if(connector!=null){
        connector.dispose();
      }
    }
    if(cerror != null){
      result = false;
    }
    return result;
  }
}
