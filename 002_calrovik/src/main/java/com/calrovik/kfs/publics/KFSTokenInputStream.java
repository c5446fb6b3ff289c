/*
 * Wraps a download stream so that closing it also tells the server that the one-time download
 * token is no longer needed. The m_isClosed flag lets only the first call to close, whether made
 * directly or from finalize, close the stream and send the release request. Any failure of the
 * release call is ignored.
 */
package com.calrovik.kfs.publics;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 一次性下载令牌  输入流
 */
class KFSTokenInputStream extends FilterInputStream
{
    private String m_tokenid = "";
    private String m_username = "";
    private String m_password = "";
    private boolean m_isClosed = false;
    private int m_connectiontimeout = 2000;

    /**
     * 默认的构造函数
     * @param in 输入流
     * @param tokenid 下载令牌编码
     * @param username 访问者的用户标识
     * @param password 访问者的口令
     * @param connectiontimeout 连接超时时间 单位毫秒
     * @throws IOException
     */
    public KFSTokenInputStream(InputStream in, String tokenid , 
        String username ,  String password , int connectiontimeout) throws IOException
    {
        super(in);
        m_tokenid = tokenid;
        m_username = username;
        m_password = password;
        m_connectiontimeout = connectiontimeout;
    }

    @Override
    public void close() throws IOException 
    {
        if(!m_isClosed)
        {
            // The flag is set before in.close, so if in.close throws, a later close call does
            // nothing and the release request is not sent.
            m_isClosed = true;
            in.close();
            //关闭时通知服务器此下载令牌无用了  
            //服务器可以删除这个令牌相关的资源，释放资源
            try{
                HashMap _params = new HashMap();
                _params.put("Tx_TokenId" , m_tokenid);
                KFSClient.Invoke("File_ReleaseDownloadToken" , _params , KFSType.ReturnType_Null 
                        , m_username , m_password , m_connectiontimeout);    
            }catch(Exception ex){}
        }
    }

    @Override
    protected void finalize() throws Throwable 
    {
        // Routes garbage collection through the same guarded close, so a stream already closed
        // does not send a second release.
        close();
        super.finalize();
    }
    
}
