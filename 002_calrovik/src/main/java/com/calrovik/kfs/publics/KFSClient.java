package com.calrovik.kfs.publics;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

/**
 * KFS客户端: 按路径(或令牌中的命名服务器)找到服务器后经KFS_Invoker调用接口; 数据经令牌的传输地址以HTTP传送.
 */
public class KFSClient
{
	public static Object Invoke(String method, Map params, String retType, String user, String password, int timeout) throws Exception
	{
		String server = "";
		if (params != null && params.get(KFSParam.Tx_Path) != null) server = KFS_ClusterMonitor.pickNameServerOfPath((String) params.get(KFSParam.Tx_Path));
		else if (params != null && params.get(KFSParam.Tx_TokenId) != null) server = KFSID.Token_ParseNameServer((String) params.get(KFSParam.Tx_TokenId));
		return Invoke(server, method, params == null ? null : new HashMap(params), retType, user, password, timeout);
	}

	public static Object Invoke(String server, String method, HashMap params, String retType, String user, String password, int timeout) throws Exception
	{
		String addr = KFS_ClusterMonitor.getServerAddr(server);
		if (addr == null || addr.indexOf(':') < 0) throw new Exception("KFS server not found: " + server);
		int i = addr.lastIndexOf(':');
		return KFS_Invoker.invoke(addr.substring(0, i), Integer.parseInt(addr.substring(i + 1)), method, params, retType, user, password, timeout);
	}

	public static void DoUploadStream(InputStream ins, String url) throws Exception
	{
		HttpPost httppost = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("binary", new InputStreamBody(ins, "binary"));
		httppost.setEntity(entity);
		HttpResponse response = KFS_HttpClientConnectionManager.getHttpClient().execute(httppost);
		int code = response.getStatusLine().getStatusCode();
		if (response.getEntity() != null) response.getEntity().consumeContent();
		if (code != 200) throw new Exception("upload failed: " + code);
	}

	public static InputStream DoDownloadStream(String url) throws Exception
	{
		return DoDownloadStream(url, 0);
	}

	public static InputStream DoDownloadStream(String url, long offset) throws Exception
	{
		HttpPost httppost = new HttpPost(url);
		if (offset > 0) httppost.addHeader("Range", "bytes=" + offset + "-");
		HttpResponse response = KFS_HttpClientConnectionManager.getHttpClient().execute(httppost);
		int code = response.getStatusLine().getStatusCode();
		if (code != 200 && code != 206) throw new Exception("download failed: " + code);
		return response.getEntity().getContent();
	}
}
