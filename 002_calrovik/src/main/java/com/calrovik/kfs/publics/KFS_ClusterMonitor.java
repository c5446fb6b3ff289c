/*
 * Keeps a process-wide cache of the cluster layout, which it fetches from config servers: each
 * server's address and roles, whether it is working, and each partition's mount point and server
 * list. init must run first. It loads server information, working status and partitions once, in
 * that order, then schedules periodic refreshes on a daemon pool. Every refresh first picks a
 * reachable config server, trying the last one that worked before the others. Lookups only read
 * the caches, except isServerWorking, which queries a config server when its cache misses.
 * pickNameServerOfPath combines these lookups: it walks the path up to a mount point and returns a
 * random working server of that partition.
 */
package com.calrovik.kfs.publics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

class KFS_ClusterMonitor 
{
    /**
     * Set only at the end of init, after the first load and scheduling succeed. If the first load
     * throws, it stays false and a later init call starts over.
     */
    private static boolean m_isinited = false;
    public static boolean isinited() {return m_isinited;}
    
    private static String[] m_ConfigServerAddrs = null;
    public static String[] getConfigServerAddrs() 
    {
        // Returns a clone so callers cannot change the stored list.
        if(m_ConfigServerAddrs == null) return null;
        else return (String[])m_ConfigServerAddrs.clone();
    }
    
    /**
     * 统一设置连接超时时间（单位毫秒）。
     */
    private static final int m_ConnectionTimeout = 2000;
    
    /**
     * 初始化配置服务器列表，必须先初始化后访问系统集群.
     */
    public static synchronized void init(String[] configServerAddrs) throws Exception
    {
        // A repeated init succeeds silently only when the new list has the same length and holds
        // every old address, in any order. For example, {"a:1","b:2"} then {"b:2","a:1"} returns
        // without reloading. A different list throws.
        if(m_isinited)
        {
            //判断输入参数是否与上次一致  如果不一致将无法处理
            boolean isEquals = true;
            // A null list and an empty list both count as length 0.
            int oldlen = m_ConfigServerAddrs == null ? 0 : m_ConfigServerAddrs.length;
            int newlen = configServerAddrs == null ? 0 : configServerAddrs.length;
            if(oldlen != newlen) isEquals = false;
            else
            {
                if(oldlen > 0)
                {
                    for(int i = 0; i < m_ConfigServerAddrs.length; i++)
                    {
                        String item = m_ConfigServerAddrs[i];
                        boolean isFound = false;
                        for(int j = 0; j < configServerAddrs.length; j++)
                        {
                            if(item.equals(configServerAddrs[j]))
                            {
                                isFound = true;
                                break;
                            }                            
                        }
                        if(!isFound) 
                        {
                            isEquals = false;
                            break;
                        }
                    }               
                }
            }
            if(!isEquals) throw new Exception("KFSClient无法重复执行初始化操作");

            //不抛出异常的情况表示：输入参数与上次一致  下面就是立即返回了
            return;
        }
        
        // Only null is rejected here. An empty array passes, but then no config server can be
        // picked and the first refresh throws.
        if(configServerAddrs == null)
            throw new Exception("缺少参数: 配置服务器列表");
        m_ConfigServerAddrs = configServerAddrs.clone();        
        
        //首次加载   加载本地集群信息
        try {
            // Server information must be loaded first, because the working-status refresh evicts
            // any server missing from m_Server_ServerAddr. On this first run, that refresh has no
            // known servers yet and changes nothing.
            doRefreshServerInfos();                 
            doRefreshServerWorkingStatus();
            doRefreshPartionInfos();
        }catch(Exception ex) { throw ex; }
        
        //安排定时任务
        //每1小时刷新一次服务器信息
        scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    doRefreshServerInfos();
                }catch(Exception ex) {}
            }},3600*1000 , 3600*1000);

        scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    doRefreshServerWorkingStatus();
                }catch(Exception ex) {}
            }},1*1000 , 5*1000); //5秒钟获取一次服务器工作状态

        scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    doRefreshPartionInfos();
                }catch(Exception ex) {}
            }},30*60*1000 , 30*60*1000); //半个小时刷新一次分区信息
               
        m_isinited = true;
    }

    /**
     * 检测指定节点是否工作正常的节点，正常返回true，否则返回false.
     */
    private static boolean testServerWorking(String serverip , int port)
    {
        try {
            String serverName = (String)KFS_Invoker.invoke(serverip, port,
                "Server_GetLocalName" ,null, 
                KFSType.ReturnType_String,"" ,"" 
                ,m_ConnectionTimeout); 
            if(serverName == null || serverName.length() == 0) 
                return false;
            
            Map params = new HashMap();
            params.put("Tx_ServerName" , serverName);
            boolean isWorking = (Boolean)KFS_Invoker.invoke(serverip, port,
                "Server_IsServerWorking" ,params, 
                KFSType.ReturnType_Boolean,"" ,"" 
                ,m_ConnectionTimeout); 
            return isWorking;
        }catch(Exception ex) {ex.printStackTrace();}
        return false;        
    }
    
    /**
     * 从列表中找到一个可用的配置服务器.
     */
    private static String m_LastPickedConfigServer = "";
    private static String pickWorkingConfigServer()
    {
        String pickedConfigServer = "";
        
        //先测试上次的节点  以减少开销
        if(m_LastPickedConfigServer.length() > 0)
        {
            String addr = m_LastPickedConfigServer;
            String serverip = addr.substring(0 , addr.indexOf(":")).trim();
            int port = Integer.parseInt(addr.substring(addr.indexOf(":") + 1).trim());
            boolean isWorking = testServerWorking(serverip , port);
            if(isWorking)
            {
                pickedConfigServer = m_LastPickedConfigServer;
                return pickedConfigServer;
            }
        }        
        
        for(int i = 0 ; i < m_ConfigServerAddrs.length; i++)
        {
            String addr = m_ConfigServerAddrs[i];
            String serverip = addr.substring(0 , addr.indexOf(":")).trim();
            int port = Integer.parseInt(addr.substring(addr.indexOf(":") + 1).trim());
            boolean isWorking = testServerWorking(serverip , port);
            if(isWorking)
            {
                pickedConfigServer = addr;
                break;
            }
        }
        // When no server works, the empty string is stored, so the next call skips the fast path.
        m_LastPickedConfigServer = pickedConfigServer;
        return pickedConfigServer;
    }
    
    /**
     * 刷新服务器信息.
     */
    private static final HashMap m_Server_ServerAddr = new HashMap();
    private static final HashMap m_Server_IsConfigServer = new HashMap();
    private static final HashMap m_Server_IsNameServer = new HashMap();
    private static final HashMap m_Server_IsDataServer = new HashMap();
    private static void doRefreshServerInfos() throws Exception
    {
        //找到一个可用的配置服务器
        String pickedConfigServer = pickWorkingConfigServer();
        // Throwing here leaves all caches as they were.
        if(pickedConfigServer.length() == 0)
            throw new Exception("找不到可用的配置服务器");

        //向这个可用的配置服务器获取服务器信息        
        String configServerIp = pickedConfigServer.substring(0 , pickedConfigServer.indexOf(":")).trim();
        int configServerPort = Integer.parseInt(pickedConfigServer.substring(pickedConfigServer.indexOf(":") + 1).trim());

        //获取所有的服务器名列表
        String[] serverNames;
        serverNames = (String[])KFS_Invoker.invoke(configServerIp, configServerPort,
            "Server_GetAllServers" ,null ,
            KFSType.ReturnType_StringArray,"" ,"" ,m_ConnectionTimeout);
        // A null list skips loading. The removal pass below then finds no match for any cached
        // server and removes them all.
        if(serverNames != null)
        {
            //加载每个服务器的信息
            for(int i = 0; i < serverNames.length; i++)
            {
                String myServerName = serverNames[i];
                Map params = new HashMap();
                params.put("Tx_ServerName" , myServerName);

                //加载服务器地址
                String myServerAddr = (String)KFS_Invoker.invoke(configServerIp, configServerPort,
                    "Server_GetServerAddr" ,params, 
                    KFSType.ReturnType_String,"" ,"" ,m_ConnectionTimeout);     
                
                //加载服务器分类信息
                boolean isConfigServer = (Boolean)KFS_Invoker.invoke(configServerIp, configServerPort,
                    "Server_IsConfigServer" ,params, 
                    KFSType.ReturnType_Boolean,"" ,"" ,m_ConnectionTimeout);     
                boolean isNameServer = (Boolean)KFS_Invoker.invoke(configServerIp, configServerPort,
                    "Server_IsNameServer" ,params, 
                    KFSType.ReturnType_Boolean,"" ,"" ,m_ConnectionTimeout);     
                boolean isDataServer = (Boolean)KFS_Invoker.invoke(configServerIp, configServerPort,
                    "Server_IsDataServer" ,params, 
                    KFSType.ReturnType_Boolean,"" ,"" ,m_ConnectionTimeout);     

                //记录到本地缓存
                synchronized(m_Server_ServerAddr) { m_Server_ServerAddr.put(myServerName , myServerAddr); }
                m_Server_IsConfigServer.put(myServerName , String.valueOf(isConfigServer));
                m_Server_IsNameServer.put(myServerName , String.valueOf(isNameServer));
                m_Server_IsDataServer.put(myServerName , String.valueOf(isDataServer));                
            }
        }
        
        //移除已经不再列表中的服务器  以避免随着配置的变动、其缓存中存在垃圾信息
        for(Object item : new ArrayList(m_Server_ServerAddr.keySet()))
        {
            // Null or empty keys are skipped and so are never removed.
            if(item == null || ((String)item).length() == 0) continue;
            String myServerName = (String)item;
            //判断此服务器是否存在于服务器信息列表中
            boolean isFound = false;
            if(serverNames != null)
            {
                for(int i = 0; i < serverNames.length; i++)
                {
                    if(myServerName.equals(serverNames[i]))
                    {
                        isFound = true;
                        break;
                    }
                }               
            }
            if(!isFound)
            {
                synchronized(m_Server_ServerAddr) { m_Server_ServerAddr.remove(myServerName); }
                m_Server_IsConfigServer.remove(myServerName);
                m_Server_IsNameServer.remove(myServerName);
                m_Server_IsDataServer.remove(myServerName);
            }
        }
    }
    
    /**
     * 刷新服务器当前的工作状态.
     */
    private static final HashMap m_Server_IsServerWorking = new HashMap();
    private static void doRefreshServerWorkingStatus() throws Exception
    {
        //找到一个可用的配置服务器
        String pickedConfigServer = pickWorkingConfigServer();
        if(pickedConfigServer.length() == 0)
            throw new Exception("找不到可用的配置服务器");

        //向这个可用的配置服务器获取服务器信息        
        String configServerIp = pickedConfigServer.substring(0 , pickedConfigServer.indexOf(":")).trim();
        int configServerPort = Integer.parseInt(pickedConfigServer.substring(pickedConfigServer.indexOf(":") + 1).trim());

        //刷新已知服务器的工作状态
        ArrayList knownServers;
        // Takes a snapshot under the lock, so the slow network calls below run without holding it.
        synchronized(m_Server_IsServerWorking) { knownServers = new ArrayList(m_Server_IsServerWorking.keySet()); }
        for(Object item : knownServers)
        {
            if(item == null || ((String)item).length() == 0) continue;
            String myServerName = (String)item;
            //如果这个服务器不在服务器列表内  就不用检测了，直接从缓存中移除
            if(!m_Server_ServerAddr.containsKey(myServerName))   
            {
                synchronized(m_Server_IsServerWorking) { m_Server_IsServerWorking.remove(myServerName); }
                continue;
            }
            Map params = new HashMap();
            params.put("Tx_ServerName" , myServerName);
            // An exception for one server ends the loop; the servers not yet reached keep their
            // previous status.
            boolean isServerWorking = (Boolean)KFS_Invoker.invoke(configServerIp, configServerPort,
                "Server_IsServerWorking" ,params, 
                KFSType.ReturnType_Boolean,"" ,"" ,m_ConnectionTimeout);
            synchronized(m_Server_IsServerWorking) { m_Server_IsServerWorking.put(myServerName , String.valueOf(isServerWorking)); }
        }
    }
    
    /**
     * 刷新分区信息.
     */
    private static final HashMap m_Partion_Mountpoint = new HashMap();
    private static final HashMap m_Partion_ServerList = new HashMap();
    private static void doRefreshPartionInfos() throws Exception 
    {
        //找到一个可用的配置服务器
        String pickedConfigServer = pickWorkingConfigServer();
        if(pickedConfigServer.length() == 0)
            throw new Exception("找不到可用的配置服务器");

        //向这个可用的配置服务器获取服务器信息        
        String configServerIp = pickedConfigServer.substring(0 , pickedConfigServer.indexOf(":")).trim();
        int configServerPort = Integer.parseInt(pickedConfigServer.substring(pickedConfigServer.indexOf(":") + 1).trim());

        //获取所有的分区列表
        String[] partions;
        partions = (String[])KFS_Invoker.invoke(configServerIp, configServerPort,
            "Server_GetAllPartions" ,null ,
            KFSType.ReturnType_StringArray,"" ,"" ,m_ConnectionTimeout);
        if(partions != null)
        {
            //加载每个分区的信息
            for(int i = 0; i < partions.length; i++)
            {
                String myPartion = partions[i];
                Map params = new HashMap();
                params.put("Tx_PartionId" , myPartion);

                //加载分区信息
                String mountpoint = (String)KFS_Invoker.invoke(configServerIp, configServerPort,
                    "Server_GetPartionMountpoint" ,params, 
                    KFSType.ReturnType_String,"" ,"" ,m_ConnectionTimeout);
                String[] serverList = (String[])KFS_Invoker.invoke(configServerIp, configServerPort,
                    "Server_GetPartionServerList" ,params, 
                    KFSType.ReturnType_StringArray,"" ,"" ,m_ConnectionTimeout);
                // Joins the list, e.g. {"s1","s2"} becomes "s1,s2"; a null or empty list becomes
                // "".
                String myServerList = "";
                if(serverList != null && serverList.length > 0)
                {
                    for(int j = 0; j < serverList.length; j++)
                    {
                        if(myServerList.length() > 0)
                            myServerList += ",";
                        myServerList += serverList[j];                        
                    }                
                }
                
                //记录到本地缓存
                synchronized(m_Partion_Mountpoint)
                {
                    m_Partion_Mountpoint.put(myPartion , mountpoint);
                    m_Partion_ServerList.put(myPartion , myServerList);
                }
            }
        }
        
        //移除已经不再列表中的分区  以避免随着配置的变动、其缓存中存在垃圾信息
        ArrayList knownPartions;
        // The same pruning as for servers: when partions is null, every cached partition is
        // removed.
        synchronized(m_Partion_Mountpoint) { knownPartions = new ArrayList(m_Partion_Mountpoint.keySet()); }
        for(Object item : knownPartions)
        {
            if(item == null || ((String)item).length() == 0) continue;
            String myPartion = (String)item;
            //判断此分区是否存在于分区列表中
            boolean isFound = false;
            if(partions != null)
            {
                for(int i = 0; i < partions.length; i++)
                {
                    if(myPartion.equals(partions[i]))
                    {
                        isFound = true;
                        break;
                    }
                }               
            }
            if(!isFound)
            {
                synchronized(m_Partion_Mountpoint)
                {
                    m_Partion_Mountpoint.remove(myPartion);
                    m_Partion_ServerList.remove(myPartion);
                }
            }
        }        
    }
    
    /**
     * 获取此系统集群的所有服务器名列表.
     */
    public static String[] getAllServers()
    {
        // Returns null, not an empty array, when the cache is empty.
        if(m_Server_ServerAddr.size() == 0) return null;
        
        ArrayList<String> serverNames = new ArrayList<String>();
        Object[] keys;
        synchronized(m_Server_ServerAddr) { keys = m_Server_ServerAddr.keySet().toArray(); }
        for(Object item : keys)
        {
            if(item == null || ((String)item).length() == 0) continue;
            String myServerName = (String)item;
            serverNames.add(myServerName);
        }
        String[] ary = new String[serverNames.size()];
        serverNames.toArray(ary);
        return ary;
    }
    
    /**
     * 获取服务器的地址.
     */
    public static String getServerAddr(String serverName)
    {
        // Returns null for a server name that is not cached.
        return (String)m_Server_ServerAddr.get(serverName);          
    }
    
    /**
     * 判断某台服务器是否是配置服务器    
     * 如果此台服务器不存在将返回false，同时无法判断其是否是配置服务器.
     */
    public static boolean isConfigServer(String serverName)
    {
        // An unknown server yields null, which does not equal "true", so the result is false.
        return "true".equals(m_Server_IsConfigServer.get(serverName));    
    }
    
    /**
     * 判断某台服务器是否是命名服务器    
     * 如果此台服务器不存在将返回false，同时无法判断其是否是命名服务器.
     */
    public static boolean isNameServer(String serverName)
    {
        return "true".equals(m_Server_IsNameServer.get(serverName));    
    }

    /**
     * 判断某台服务器是否是数据服务器    
     * 如果此台服务器不存在将返回false，同时无法判断其是否是数据服务器.
     */
    public static boolean isDataServer(String serverName)
    {
        return "true".equals(m_Server_IsDataServer.get(serverName));    
    }
    
    /**
     * 判断某台服务器是否可用.
     */
    public static boolean isServerWorking(String serverName)
    {
        //如果缓存中存在此服务器信息  直接从缓存中取出返回
        synchronized(m_Server_IsServerWorking)
        {
            // A cache hit answers without any network call.
            if(m_Server_IsServerWorking.containsKey(serverName))
                return "true".equals(m_Server_IsServerWorking.get(serverName));
        }
        
        //找到一个可用的配置服务器
        String pickedConfigServer = pickWorkingConfigServer();
        // When no config server works, the result is false and nothing is cached.
        if(pickedConfigServer.length() == 0)
            return false;

        //向这个可用的配置服务器获取服务器信息        
        String configServerIp = pickedConfigServer.substring(0 , pickedConfigServer.indexOf(":")).trim();
        int configServerPort = Integer.parseInt(pickedConfigServer.substring(pickedConfigServer.indexOf(":") + 1).trim());
        
        //向配置服务器请求测试此服务器的状态
        boolean isServerWorking = false;
        try {
            Map params = new HashMap();
            params.put("Tx_ServerName" , serverName);
            isServerWorking = (Boolean)KFS_Invoker.invoke(configServerIp, configServerPort,
                "Server_IsServerWorking" ,params, 
                KFSType.ReturnType_Boolean,"" ,"" ,m_ConnectionTimeout);
        }catch(Exception ex) {
        }
        synchronized(m_Server_IsServerWorking) { m_Server_IsServerWorking.put(serverName , String.valueOf(isServerWorking)); }
        return isServerWorking;               
    }

    /**
     * 获取某分区的服务器列表.
     */
    public static String[] getPartionServers(String partionId)
    {
        String strServerNames;
        // A null or empty list means the partition is unknown or has no servers, and null is
        // returned.
        synchronized(m_Partion_Mountpoint) { strServerNames = (String)m_Partion_ServerList.get(partionId); }
        if(strServerNames == null || strServerNames.length() == 0)
            return null;
        return strServerNames.split(",");
    }
    
    /**
     * 找到一个路径下的分区ID，如果没有找到或输入为空返回空串. 
     */
    public static String pickPartionOfPath(String _Path)
    {
        // Strips one path segment at a time until a mount point matches. For example, with
        // {"p1":"/data"}, "/data/a/b" becomes "/data/a", then "/data", which matches, so the
        // result is "p1". "/x" with no mount point goes "/x", then "/", then "", so the result is
        // "". A path with no slash goes straight to "".
        String Path = _Path;
        //不断从深层向上层找  直到找到某个挂载点
        while(Path != null && Path.length() != 0)
        {
            if(m_Partion_Mountpoint.containsValue(Path))
            {
                //这个路径是挂载点  即是所在分区
                synchronized(m_Partion_Mountpoint)
                {
                    for(Object item : m_Partion_Mountpoint.entrySet())
                    {
                        Map.Entry entry = (Map.Entry)item;
                        String partionId = (String)entry.getKey();
                        String mountpoint = (String)entry.getValue();
                        if(Path.equals(mountpoint))
                            return partionId;
                    }
                }
            }
            else
            {
                //判断是否是根路径  是根路径以后就停止退出
                if(Path.equals("/")) Path = "";
                else
                {
                    //不是根路径  需要从深层向上层不断退
                    int index = Path.lastIndexOf("/");
                    // A trailing slash is removed first, e.g. "/data/" becomes "/data".
                    if(index > 0)
                    {
                        Path = Path.substring(0 , index);
                    }
                    else if(index == 0)
                        Path = "/";  
                    else
                        Path = "";
                }            
            }            
        }
        return "";
    }

    /**
     * 为指定路径挂到上找到一个可以使用的命名服务器，如果没有找到返回为空串.
     */
    public static String pickNameServerOfPath(String path)
    {
        // An empty result from any step, whether no path, no partition or no servers, is reported
        // as "".
        if(path == null || path.length() == 0) return "";
        
        String partionId = pickPartionOfPath(path);
        if((partionId == null) || (partionId.length() == 0)) return "";
        
        String[] serverList = getPartionServers(partionId);
        if(serverList == null) return "";

        //所有可用的服务器
        ArrayList<String> workingServers = new ArrayList<String>();
        for(int i = 0; i < serverList.length; i++)
        {
            // Uncached servers make isServerWorking contact a config server, so this loop can
            // block on the network.
            if(isServerWorking(serverList[i]))
                workingServers.add(serverList[i]);
        }
        if(workingServers.size() == 0)
            return "";
        
        //随机挑选一个服务器
        int index = (int)(Math.random() * workingServers.size());
        return workingServers.get(index);
    }
    
    /**
     * 内部定义  调度器
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }});
    /**
     * Fixed delay in milliseconds: each run starts delay after the previous run finishes, so runs
     * of one task never overlap.
     */
    private static ScheduledFuture scheduleWithFixedDelay(Runnable proc, long initialDelay,long delay)
    {
        return scheduler.scheduleWithFixedDelay(proc, initialDelay, delay , TimeUnit.MILLISECONDS);        
    }    
}
