/*
 * Converts between streams and UTF-8 strings, copies and chains streams, and moves stream data
 * over HTTP with Apache HttpClient. Upload wraps a stream as one part of a multipart POST.
 * Download sends a POST and returns the response body wrapped in a KDownloadInputStream together
 * with the request, so the caller must close what it gets back. The overloads without a client
 * take one from KHttpClientConnectionManager and delegate to the overloads that take a client.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

public class KStreamTools {
	
	
	/**
	 * Reads in 100-byte chunks until read returns zero or less, then decodes all the bytes as
	 * UTF-8; a 250-byte stream is read as 100, 100, then 50. The input stream is not closed here.
	 */
	public static String Stream2String(InputStream aInputStream) throws Exception {
		try {
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			byte [] arrayOfByte = new byte[100];
			
			int i = 0;
			while ((i = aInputStream.read(arrayOfByte, 0, 100)) > 0) { 
				localByteArrayOutputStream.write(arrayOfByte, 0, i); 
			}
			arrayOfByte = localByteArrayOutputStream.toByteArray(); 
			String str = new String(arrayOfByte, "UTF-8");
			return str; 
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Encodes the whole string up front, so the returned stream holds a fixed byte copy; a null
	 * string fails on getBytes.
	 */
	public static InputStream String2Stream(String aString) throws Exception {
		try {
			InputStream is = new ByteArrayInputStream(aString.getBytes("UTF-8"));
			return is;
		}catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Any IOException from the copy is held until both streams have been closed and is then
	 * rethrown; failures while closing are ignored. It returns true even when CopyStream returned
	 * false because an argument was null.
	 */
	public static boolean CopyStreamAndClose(InputStream aIn , OutputStream aOut) throws IOException  {
		IOException ex = null;
		try {
			KStreamTools.CopyStream(aIn, aOut);
		} catch (IOException ioex) {
			ex = ioex;
		} finally {
			if (aIn != null) {
				try {
					aIn.close();
				} catch (Exception exx) {
				// do-nothing
				}
			}
			if (aOut != null) {
				try {
					aOut.close();
				} catch (Exception exx) {
				// do-nothing
				}
			}
		}
		if (ex != null) {
			throw ex;
		}
		return true;
	}
	
	/**
	 * Copies through a 1024-byte buffer until end of stream and neither flushes nor closes either
	 * stream. If either argument is null it copies nothing and returns false.
	 */
	public static boolean CopyStream(InputStream aIn , OutputStream aOut) throws IOException {
		if (aIn == null) {
			return false;
		}
		if (aOut == null) {
			return false;
		}
		byte[] arrayOfByte = new byte[1024];
		int i = 0;
		while ((i = aIn.read(arrayOfByte)) != -1) {
			aOut.write(arrayOfByte, 0, i);
		}
		return true;
	}
	
	/**
	 * Keeps the non-null entries in order, so {a, null, b} reads as a then b. A null array gives
	 * null, and an empty or all-null array gives a stream that is already at its end.
	 */
	public static InputStream SequenceInputStream(InputStream[] aInputStreamArray)
	{
	    if (aInputStreamArray == null) {
	    	return null;
	    }
	    
	    List<InputStream> li = new ArrayList<InputStream>();
	    
	    int len = aInputStreamArray.length;
	    int x = 0;
	    for (int i = 0; i < len; i++)
	    {
	      if (aInputStreamArray[i] != null) {
	        li.add(x++, aInputStreamArray[i]);
	      }
	    }
	    // The list is complete before the enumeration wraps it, so the sequence walks exactly the
	    // streams collected above.
	    final Iterator<InputStream> iterator = li.iterator();

	    Enumeration<InputStream> enumeration = new Enumeration<InputStream>() {
			@Override
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			@Override
			public InputStream nextElement() {
				return iterator.next();
			}
	    };
	    return new SequenceInputStream(enumeration);
	}
	
	/**
	 * A null stream or a null or empty URI returns without closing the stream.
	 */
	public static void DoUploadStream(InputStream aInputStream , String aURI) throws Exception {
		
		if (aInputStream == null) {
			return ;
		}
		
		if (aURI == null) {
			return ;
		}
		
		if (aURI.length() == 0) {
			return  ;
		}
		
		KStreamTools.DoUploadStream(aInputStream, aURI, KHttpClientConnectionManager.getHttpClient());
	}
	
	public static void DoUploadStream(InputStream aInputStream , String aURI , HttpClient aHttpClient) throws Exception {
		if (aInputStream == null) {
			return ;
		}
		
		if (aURI == null) {
			return ;
		}
		
		if (aURI.length() == 0) {
			return ;
		}
		
		if (aHttpClient == null) {
			return  ;
		}
		
		
		Exception ex = null;
		HttpPost post = null;
		
		// The same millisecond timestamp serves as both the part name and the part's file name.
		String partName = String.valueOf(System.currentTimeMillis()); //InputStreamBody 的name 会用来 生成 Content Disposition 中的name值,不能是相同的。
		try {
			post = new HttpPost(aURI);
			MultipartEntity multipartEntity =  new MultipartEntity(); 
			multipartEntity.addPart(partName, new InputStreamBody(aInputStream,partName));
			post.setEntity(multipartEntity);
			
			aHttpClient.execute(post); // InputStream 是存储在 Entity的 ContentStream中。 
		}catch (Exception exx){
			ex = exx;
		}finally {
			// Once the request has been built, it is always aborted and the caller's stream closed
			// before any captured exception is rethrown. Past the argument checks, this method
			// owns the stream.
			if (post != null) {
				post.abort();
			}
			aInputStream.close();
		}
		if (ex != null) {
			throw ex;
		}
	}
	
	public static InputStream DoDownloadStream(String aURI) throws Exception  {
		if (aURI == null) {
			return null;
		}
		if (aURI.length() == 0 ){
			return null;
		}
		return KStreamTools.DoDownloadStream(aURI, KHttpClientConnectionManager.getHttpClient());
	}
	
	public static InputStream DoDownloadStream(String aURI, HttpClient aHttpClient) throws Exception  { 
			// this method , we should close post , but I can not know when read end. 
			// so , we use inputstream to close post ,and you must close inputstream youself. 
			InputStream is = null;
			HttpPost post   = null;
			if (aURI == null) {
				return null;
			}
			if (aURI.length() == 0 ){
				return null;
			}
			if (aHttpClient == null) {
				return null;
			}
			try {
				post = new HttpPost(aURI);
				HttpResponse response = aHttpClient.execute(post);
				// Any status outside 200–299, for example 404, aborts the request and raises an
				// IOException instead of returning the error body.
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode < 200 || statusCode >= 300) {
					post.abort();
					throw new IOException("Download failed with HTTP status " + statusCode);
				}
				// The body stream is wrapped together with its request so that the wrapper has a
				// reference to the post.
				HttpEntity entity = response.getEntity();
				is = new KDownloadInputStream(entity.getContent(), post);
				return is;
			}catch (Exception ex) {
				throw ex;
			}
	}
		
	/**
	 * Unlike the URI overload, this one does no status check and returns the body whatever the
	 * status code. The caller supplies a prepared request.
	 */
	public static InputStream DoDownloadStream(HttpPost aHttpPost , HttpClient aHttpClient) throws Exception  { 
			// this method , we should close post , but I can not know when read end. 
			// so , we use inputstream to close post ,and you must close inputstream youself. 
			InputStream is = null;
			if (aHttpPost == null) {
				return null;
			}
			
			if (aHttpClient == null) {
				return null;
			}
			try {
				HttpResponse response = aHttpClient.execute(aHttpPost);
				HttpEntity entity = response.getEntity();
				is = new KDownloadInputStream(entity.getContent(), aHttpPost);
				return is;
			}catch (Exception ex) {
				throw ex;
			}
	}
}
