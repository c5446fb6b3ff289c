/*
 * Reads a legacy binary PowerPoint file with Apache POI's PowerPointExtractor and returns its
 * text. A null or empty path, or any read failure, gives "", and a failure is logged.
 */
package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KLog;
import com.calrovik.service.extractor.ExtractorInterface;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.poi.hslf.extractor.PowerPointExtractor;

public class ExtractorOfPpt implements ExtractorInterface {
	public String getContent(String formatUrl)
	{
		if(formatUrl==null || formatUrl.length()==0)
		{
			return "";
		}
		InputStream is = null;
		String str = "";
		try{
			is = new FileInputStream(formatUrl);
			PowerPointExtractor ppe = new PowerPointExtractor(is);
			str = ppe.getText();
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
