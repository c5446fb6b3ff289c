/*
 * Reads a text file with the charset that CharsetDetect reports for its path and returns its
 * lines. Each line ends in \r\n, and failures are logged and give "".
 */
package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KLog;
import com.calrovik.service.extractor.CharsetDetect;
import com.calrovik.service.extractor.ExtractorInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ExtractorOfText implements ExtractorInterface
{
	public String getContent(String formatUrl)
	{
		if(formatUrl==null || formatUrl.length()==0)
		{
			return "";
		}
		InputStream is = null;
		String str = "",tmpStr="";
		try{
			is = new FileInputStream(formatUrl);
			StringBuffer resultContent = new StringBuffer();
			//检测文件编码
			String charset = new CharsetDetect().detectEncoding(formatUrl);
			InputStreamReader isr = new InputStreamReader(is, charset);
			if(isr==null)
			{
				try{
					is.close();
				}catch(Exception e){}
				return "";
			}
			BufferedReader br = new BufferedReader(isr);
			while(null != (tmpStr = br.readLine())){
				resultContent.append(tmpStr);
				//追加换行符
				resultContent.append("\r\n");
			}
			br.close();
			isr.close();
			str = resultContent.toString();
		}catch(Exception e){
			KLog.error(e);
		}finally{
			if(is!=null){
				try{
					is.close();
				}catch(Exception e){}
			}
		}
		return str;
	}
}
