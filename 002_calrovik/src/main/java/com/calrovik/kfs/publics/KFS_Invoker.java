package com.calrovik.kfs.publics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

import com.calrovik.commons.utils.KCodeTools;

/**
 * 调用KFS服务器的接口: POST http://ip:port/kfs/invoke/<method>, 参数为表单字段, BASIC认证
 * (与PageOfFileStorageConfig的连接测试相同). 返回值按类型解析; 500表示服务器抛出异常.
 */
public class KFS_Invoker
{
	public static Object invoke(String ip, int port, String method, Map params, String retType, String user, String password, int timeout) throws Exception
	{
		HttpPost httppost = new HttpPost("http://" + ip + ":" + port + "/kfs/invoke/" + method);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null)
		{
			Iterator<Map.Entry> iter = params.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = iter.next();
				if (entry.getValue() != null) list.add(new BasicNameValuePair((String) entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		httppost.addHeader("Authorization", "BASIC " + KCodeTools.encodeBASE64(user + ":" + password));
		HttpClient client = KFS_HttpClientConnectionManager.getHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
		HttpResponse response = client.execute(httppost);
		String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) throw new Exception("KFS " + method + ": " + response.getStatusLine().getStatusCode() + " " + text);
		if (KFSType.ReturnType_Boolean.equals(retType)) return Boolean.valueOf(text.trim());
		if (KFSType.ReturnType_Long.equals(retType)) return Long.valueOf(text.trim());
		if (KFSType.ReturnType_String.equals(retType)) return text;
		if (KFSType.ReturnType_StringArray.equals(retType))
		{
			JSONArray array = (JSONArray) JSONValue.parse(text);
			if (array == null) return null;
			String[] ret = new String[array.size()];
			for (int i = 0; i < ret.length; i++) ret[i] = String.valueOf(array.get(i));
			return ret;
		}
		return null;
	}
}
