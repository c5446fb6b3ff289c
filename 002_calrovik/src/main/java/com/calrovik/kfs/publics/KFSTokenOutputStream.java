/*
 * Turns a one-time upload token into an ordinary OutputStream. Bytes written here go into a
 * PipedOutputStream. A background task on a shared daemon pool reads the connected
 * PipedInputStream and streams it to the token URL, then submits the token to the server. If
 * anything in that task fails, it asks the name server parsed from the token id to discard the
 * token and stores the exception. close shuts the write end and then blocks until the task
 * finishes, so getError must be read after close.
 */
package com.calrovik.kfs.publics;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * 一次性上传令牌  输出流
 */
class KFSTokenOutputStream extends OutputStream 
{
    private String m_tokenid = "";
    private String m_tokenurl = "";
    private String m_username = "";
    private String m_password = "";
    private int m_connectiontimeout = 2000;
    private PipedOutputStream outstream = null;
    private PipedInputStream instream = null;
    /**
     * Written by the background upload thread and read by the thread polling in close; volatile
     * makes the change visible across the two threads.
     */
    private volatile boolean m_isfinished = false;
    
    /**
     * 默认的构造函数
     * @param tokenid 上传令牌编码
     * @param tokenurl 上传令牌URL
     * @param username 访问者的用户标识
     * @param password 访问者的口令
     * @param connectiontimeout 连接超时时间 单位毫秒
     */
    public KFSTokenOutputStream(String tokenid , String tokenurl, 
        String username ,  String password , int connectiontimeout) throws Exception
    {
        m_tokenid = tokenid;
        m_tokenurl = tokenurl;
        m_username = username;
        m_password = password;
        m_connectiontimeout = connectiontimeout;
        // Both pipe ends are created and connected before the task starts, so the reader always
        // has a source. Writes block while the pipe buffer is full, until the upload thread reads
        // from it.
        outstream = new PipedOutputStream();
        try{
            instream = new PipedInputStream(outstream);    
        }catch(IOException ex) {
            throw ex;
        }
        
        //启动后台任务  将通过本类写入的数据  按照令牌的URL发送到服务器
        doExecute(new Runnable() {
            public void run() {
                try{
                    //使用HTTP标准协议上传文件流
                    KFSClient.DoUploadStream(instream , m_tokenurl);

                    //提交上传  使用令牌上传文件
                    HashMap _params = new HashMap();
                    _params.put("Tx_TokenId" , m_tokenid);
                    KFSClient.Invoke("File_SubmitUploadToken" , _params , KFSType.ReturnType_String 
                        , m_username , m_password , m_connectiontimeout);
                    
                    //现在成功的上传了
                }catch(Exception ex) {
                    //上传过程出错了  通知服务器废弃文件写入操作
                    try{
                        // The discard request goes to the name server taken from the token id, not
                        // through the plain Invoke overload used for submit.
                        String nameserver = KFSID.Token_ParseNameServer(m_tokenid);
                        HashMap _params = new HashMap();
                        _params.put("Tx_TokenId" , m_tokenid);
                        KFSClient.Invoke(nameserver ,"File_DiscardUploadToken" , _params , KFSType.ReturnType_String 
                            , m_username , m_password , m_connectiontimeout);
                    }catch(Exception ex1){}
                    // The error is stored before m_isfinished is set, so once close returns,
                    // getError already holds the failure.
                    KFSTokenOutputStream.this.error = ex;
                }
                // Reached on both success and failure, so close never waits forever on a task that
                // has ended.
                m_isfinished = true;         
            }
        });
    }

    /**
     * Shared by every instance: up to 100 uploads run at once and further tasks wait in the
     * executor's queue. Daemon threads do not keep the JVM alive.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(100, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }});
    private static void doExecute(Runnable command)
    {
        scheduler.execute(command);
    }

    public void write(int b) throws IOException {
        outstream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        outstream.write(b);
    }

    public void write(byte[] b, int offset, int length) throws IOException {
        outstream.write(b, offset, length);
    }

    @Override
    public void flush() throws IOException {
        outstream.flush();
    }

    @Override
    public void close() throws IOException 
    {
        // Closing the write end lets the reading side reach end of stream, which allows the upload
        // to complete.
        outstream.close();
        //阻塞等待数据发送完毕
        // Polls every 50 ms until the upload thread reports completion, so getError reflects
        // the final result when close returns.
        while(!m_isfinished)
        {
            try{Thread.sleep(50);}catch(Exception ex){}
        }
    }
    
    /**
     * Stays null on success; holds the exception from the upload or the submit otherwise.
     */
    private volatile Exception error = null;
    public Exception getError() {return error;}
}
