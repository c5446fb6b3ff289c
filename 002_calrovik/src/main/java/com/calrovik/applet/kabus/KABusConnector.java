/*
 * Carries one user session to the server: open builds a remote proxy for the kcbus.jsp endpoint,
 * and invoke sends model method calls through it. InputStream arguments and stream-id results
 * travel over separate upload and download POSTs. Each POST uses a client from getHttpClient,
 * which shares one static connection pool and sends the session id as a JSESSIONID cookie. getLang
 * and hasModel cache server answers per connector, and open must run before invoke, getLang or
 * hasModel can reach the server.
 */
package com.calrovik.applet.kabus;

import com.calrovik.commons.utils.KStreamTools;

import java.io.InputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

class KABusConnector {

	/**
	 * Path of the JSESSIONID cookie, so the cookie is sent only for URLs under /kass.
	 */
	private final String m_cookiepath = "/kass";

	private String m_userid;

	public String getUserId() {
		return m_userid;
	}

	private String m_servername;
	private String m_baseurl;
	private String m_sessionid;

	public String getBaseUrl() {
		return m_baseurl;
	}

	private KAHessianProxyFactory m_proxyfactory = null;
	private KABusInterface m_bus = null;

	// 得到语言表时，Client端也建立一个语言表，
	private ConcurrentHashMap m_LocalLanguageMap = null;
	// 判断Model是否存在时，Client端也建立一个存在结果表
	private ConcurrentHashMap m_LocalModelMap = null;

	public KABusConnector(String userid, String sessionid, String servername,
			String baseurl) {
		m_userid = userid;
		m_servername = servername;
		m_baseurl = baseurl;
		m_sessionid = sessionid;
	}

	/**
	 * Always returns true; failures creating the proxy surface as exceptions. The proxy factory
	 * receives the server name and session id.
	 */
	public boolean open() throws Exception {
		m_proxyfactory = new KAHessianProxyFactory(m_servername, m_sessionid);

		String _url = m_baseurl;
		_url = _url + "/kass/basic/main/kcbus/kcbus.jsp";
		m_bus = (KABusInterface) m_proxyfactory.create(KABusInterface.class,
				_url);

		return true;
	}

	/**
	 * Static, so every connector and thread shares one pool. volatile lets the unsynchronized null
	 * check in getHttpClient see the fully built manager.
	 */
	private static volatile ClientConnectionManager clientConnectionManager = null;

	private static final int MaxConnection = 100;// 允许最多连接数量

	/**
	 * Synchronized and re-checking null, so concurrent first calls build the pool only once. Ports
	 * 8080 and 8443 are the defaults for URLs that name no port. init(null, null, null) uses the
	 * JVM's default key managers, trust managers and random source.
	 */
	private static synchronized void initClientConnManager() throws Exception {

		if (clientConnectionManager != null) {
			return;
		}

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager();
		cm.setMaxTotal(MaxConnection);

		// HTTP
		cm
				.getSchemeRegistry()
				.register(
						new Scheme("http", 8080, PlainSocketFactory
								.getSocketFactory()));

		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, null, null);
			SSLSocketFactory sslsf = new SSLSocketFactory(ctx,
					SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			// HTTPS
			cm.getSchemeRegistry().register(
					new Scheme("https", 8443, sslsf));
		} catch (Exception ex) {
			throw ex;
		}
		clientConnectionManager = cm;
	}

	public HttpClient getHttpClient() {

		if (clientConnectionManager == null) {
			try {
				initClientConnManager();
			} catch (Exception ex) {
				KALog.error(ex);
			}
		}

		// Creates a new client on each call, but all clients share the pool. The route planner
		// applies the JVM default ProxySelector, so system proxy settings are honoured.
		DefaultHttpClient _hc = new DefaultHttpClient(clientConnectionManager);
		_hc.setRoutePlanner(new ProxySelectorRoutePlanner(
				clientConnectionManager.getSchemeRegistry(), ProxySelector
						.getDefault()));

		// 加入session cookie
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID",
				m_sessionid);
		cookie.setDomain(m_servername);
		cookie.setPath(m_cookiepath);
		_hc.getCookieStore().addCookie(cookie);

		return _hc; 
	}

	public String doRequest(String url, String[][] params) throws Exception {

		String ResponseText = "";

		Exception exception = null;

		HttpPost httppost = null;
		try {
			httppost = new HttpPost(url);

			// Each params row holds the key at [0] and the value at [1], sent form-encoded as
			// UTF-8. With null params, the POST has no body.
			if (params != null) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				for (int i = 0; i < params.length; i++) {

					String key = params[i][0];
					String v = params[i][1];

					formparams.add(new BasicNameValuePair(key, v));
				}

				UrlEncodedFormEntity _entity = new UrlEncodedFormEntity(
						formparams, HTTP.UTF_8);

				httppost.setEntity(_entity);
			}

			HttpResponse _response = getHttpClient().execute(httppost);

			ResponseText = KStreamTools.Stream2String(_response
					.getEntity().getContent());
		} catch (Exception ex) {
			exception = ex;
		} finally {
			if (httppost != null) {
				// abort runs after the body has been read into ResponseText, releasing the
				// connection on both success and failure. The held exception is rethrown after it.
				httppost.abort();
			}
		}

		if (exception != null) {
			throw exception;
		}

		return ResponseText;
	}

	public Object invoke(String objectName, String methodName, Object[] params)
			throws Exception {
		if (m_bus == null) {
			throw new Exception("KCBus is not initialized");
		}

		// Each InputStream argument is replaced, in the caller's own array, by a new stream id
		// whose upload runs on a background thread. The server therefore receives the id while the
		// bytes may still be in transit.
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				if (params[i] != null && params[i] instanceof InputStream) {
					String InputStreamId = KABusClientStreamManager
							.createStreamId();

					sendInputStream(InputStreamId, (InputStream) params[i]);

					params[i] = InputStreamId;
				}
			}
		}

		Object _returnValue = m_bus.invoke(objectName, methodName, params);
		// A stream-id result is swapped for a stream read from the download endpoint, so callers
		// get an InputStream instead of the id.
		if (KABusClientStreamManager.isStreamId(_returnValue)) {
			_returnValue = receiveKCInputStream((String) _returnValue);
		}

		return _returnValue;
	}

	/**
	 * 在后台线程中上传输入流
	 * 
	 * @param InputStreamId
	 * @param instream
	 */
	private void sendInputStream(final String InputStreamId,
			final InputStream instream) {

		KALog.info("[KCBus Stream]上传文件流", InputStreamId);

		// The upload is not awaited and its failures are only logged, so invoke cannot report
		// them. The multipart part is named by the stream id.
		new Thread(new Runnable() {
			public void run() {

				Exception exception = null;

				HttpPost httppost = null;
				try {
					String url = m_baseurl;
					url = url
							+ "/kass/basic/main/kcbus/action_upload_inputstream.jsp";

					httppost = new HttpPost(url);

					MultipartEntity mpEntity = new MultipartEntity();

					ContentBody cbFile = new InputStreamBody(instream,
							InputStreamId);
					mpEntity.addPart(InputStreamId, cbFile);
					httppost.setEntity(mpEntity);
					getHttpClient().execute(httppost);
				} catch (Exception ex) {
					exception = ex;
				} finally {
					httppost.abort();
				}

				if (exception != null) {
					KALog.error(exception);
				}
			}
		}).start();
	}

	private InputStream receiveKCInputStream(String InputStreamId)
			throws Exception {

		KALog.info("[KCBus Stream]下载文件流", InputStreamId);

		KABusClientInputStream _kcis = null;
		HttpPost httppost = null;
		InputStream response_instream = null;

		Exception exception = null;
		try {
			String url = m_baseurl;
			url = url
					+ "/kass/basic/main/kcbus/action_download_inputstream.jsp";

			httppost = new HttpPost(url);

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair(
					"Pk_InputStreamId", InputStreamId));

			UrlEncodedFormEntity _entity = new UrlEncodedFormEntity(formparams,
					HTTP.UTF_8);

			httppost.setEntity(_entity);

			HttpResponse _response = getHttpClient().execute(httppost);

			response_instream = _response.getEntity()
					.getContent();

			// Unlike doRequest, the request is not aborted here; the open response stream and the
			// request are handed to KABusClientInputStream.
			_kcis = new KABusClientInputStream(response_instream, httppost);

		} catch (Exception ex) {
			exception = ex;
		}

		if (exception != null) {
			throw exception;
		} else {
			return _kcis;
		}
	}

	public String getLang(String LanguageId) {
		try {
			// A cache hit skips the server. With no proxy, the id itself is returned. Errors also
			// return the id without caching it, so the next call asks the server again.
			if (m_LocalLanguageMap != null
					&& m_LocalLanguageMap.containsKey(LanguageId)) {
				return (String) m_LocalLanguageMap.get(LanguageId);
			}

			if (m_bus == null) {
				return LanguageId;
			}

			String _lang = (String) m_bus.invoke("ClientFunctionsModel",
					"KCF_GetLang", new Object[] { LanguageId });

			if (m_LocalLanguageMap == null) {
				m_LocalLanguageMap = new ConcurrentHashMap();
			}
			m_LocalLanguageMap.put(LanguageId, _lang);

			return _lang;
		} catch (Exception e) {
			KALog.error(e);
			return LanguageId;
		}

	}

	public boolean hasModel(String ModelName) {
		try {
			if (m_LocalModelMap != null
					&& m_LocalModelMap.containsKey(ModelName)) {
				return (Boolean) m_LocalModelMap.get(ModelName);
			}

			if (m_bus == null) {
				return false;
			}

			// Only successful answers are cached; any failure returns false, and the next call
			// queries the server again.
			boolean _hasModel = (boolean) (Boolean) m_bus.invoke(
					"ClientFunctionsModel", "KCF_HasModel",
					new Object[] { ModelName });

			if (m_LocalModelMap == null) {
				m_LocalModelMap = new ConcurrentHashMap();
			}
			m_LocalModelMap.put(ModelName, _hasModel);

			return _hasModel;
		} catch (Exception e) {
			KALog.error(e);
			return false;
		}

	}

}
