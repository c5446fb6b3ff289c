/*
 * Lazily builds one shared thread-safe connection manager, allowing up to 1000 connections in
 * total, with http and https schemes. Each call to getHttpClient wraps a new DefaultHttpClient
 * around that manager. The client routes through the JVM's default ProxySelector and uses a
 * 5-second connect timeout.
 */
package com.calrovik.kfs.publics;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;

class KFS_HttpClientConnectionManager 
{        
    private static final int MaxConnection = 1000; //最大连接数
    private static volatile ClientConnectionManager clientConnectionManager = null;
    /**
     * Synchronized, with a recheck, so that concurrent first calls build only one manager.
     */
    private static synchronized void initClientConnManager() throws Exception
    {
        if(clientConnectionManager != null) return;
        
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager();
        cm.setMaxTotal(MaxConnection);        
        // 8080 and 8443 are the ports used for URLs of these schemes that give no explicit port.
        cm.getSchemeRegistry().register(
               new Scheme("http", 8080, PlainSocketFactory.getSocketFactory()));
        
        try{
            //SSL=https的支持  使用系统默认的证书校验与主机名校验
            SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();    
            cm.getSchemeRegistry().register(new Scheme("https", 8443 , ssf));            
        }catch(Exception ex) { throw ex; }
        // Published last, so the volatile field is never seen before both schemes are registered.
        clientConnectionManager = cm;
    }
    
    /**
     * 获取http连接对象.
     */
    public static HttpClient getHttpClient() throws Exception
    {
        // An unsynchronized fast path; the volatile read avoids the lock once the manager exists.
        if(clientConnectionManager == null) initClientConnManager();
            
        //获取上层的HttpClient对象
        HttpClient Client = new DefaultHttpClient(clientConnectionManager);
        //HttpClient对象使用默认的HTTP的PROXY机制
        ((DefaultHttpClient)Client).setRoutePlanner(new ProxySelectorRoutePlanner(
            clientConnectionManager.getSchemeRegistry() , ProxySelector.getDefault()));    
        // Sets only the connect timeout; no socket read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(Client.getParams(), 5*1000);
       
        return Client;
    }
}
