package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KLog;
import com.calrovik.service.extractor.ExtractorInterface;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

public class ExtractorOfRtf implements ExtractorInterface {
	public String getContent(String formatUrl)
	{
		if(formatUrl==null || formatUrl.length()==0)
		{
			return "";
		}
		InputStream is = null;
		String str="";
		try{
			is = new FileInputStream(formatUrl);
			RTFEditorKit rtfEditorKit = new RTFEditorKit();
			Document doc = rtfEditorKit.createDefaultDocument();
			rtfEditorKit.read(is, doc, 0);
			// Under a font without a charset the reader leaves each \'xx byte as one character; those
			// are turned back into ISO8859_1 bytes and decoded with the platform default charset. Text
			// the reader already decoded (a font with \fcharset134, Unicode escapes) stays as it is.
			str = doc.getText(0, doc.getLength());
			if(str.chars().allMatch(c -> c < 256)) str = new String(str.getBytes("ISO8859_1"));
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
