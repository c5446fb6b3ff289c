/*
 * Sends a GET through the shared client and returns the body decoded as UTF-8, or an empty string
 * when the response has no entity.
 */
package com.calrovik.commons.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 执行 URL , 返回页面内容
 */
public class KHttpTools {

	public static String executeURL(String sURL) throws Exception {
		return executeURL(sURL, null);
	}

	/*
	 * sHeadParams: 请求头 "名称=值" , 多个用 "&" 分开 , 例 "Command=STOP_SERVICE"
	 * 连接不上时抛出异常
	 */
	public static String executeURL(String sURL, String sHeadParams) throws Exception {
		HttpGet get = new HttpGet(sURL);
		String[] params = KStringTools.stringsClear(sHeadParams==null ? null : sHeadParams.split("&"));
		if( params!=null ) for( String param : params ) {
			// Only the first '=' splits a pair, so "a=b=c" gives header a with value "b=c"; a pair
			// with no name before '=' is skipped.
			int i = param.indexOf('=');
			if( i>0 ) get.addHeader(param.substring(0, i), param.substring(i+1));
		}
		try {
			HttpResponse response = KHttpClientConnectionManager.getHttpClient().execute(get);
			return response.getEntity()==null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Aborting in finally releases the request's connection from the shared manager even
			// when reading the body throws.
			get.abort();
		}
	}
}
