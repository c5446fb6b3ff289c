/*
 * Extracts slide text from a PPTX package. The file is copied to a temp file, the copy is opened
 * as a ZIP, and each XML entry under ppt/slides is parsed with DOM. The text of every a:t element
 * is appended, followed by a tab, in the ZIP's entry order.
 */
package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KLog;
import com.calrovik.service.extractor.ExtractorInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtractorOfPptx implements ExtractorInterface {
	public String getContent(String formatUrl)
	{
		if(formatUrl==null || formatUrl.length()==0)
		{
			return "";
		}
		InputStream is = null;
		OutputStream os = null;
		ZipFile   zipFile = null;
		Enumeration enu=null;
		String str = "";
		ZipEntry entry = null;
		String entryName = null;
		String[] excelPath = new String[2];
		excelPath[0] = "ppt/slides";
		excelPath[1] = "xml";
		String tmpDir = "";
		Document doc_2007 =null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		try{
			is = new FileInputStream(formatUrl);
			String newTmpDir = System.getProperty("java.io.tmpdir");
			File tmpFile = File.createTempFile("pptx", null, new File(newTmpDir));
			// tmpDir holds the path of this temp file; it is not a directory.
			tmpDir = tmpFile.getPath();
			//将pptx复制到临时文件，依次读取每页幻灯片的xml并提取文本
			try{
				tmpFile.createNewFile();
				os = new FileOutputStream(tmpDir);
				byte[] buffer1 = new byte[1024];
				for(int s2=is.read(buffer1); s2!=-1; s2=is.read(buffer1))
				{
					os.write(buffer1,0,s2);				
				}
				os.close();	
				zipFile = new ZipFile(tmpFile);
				dbf = DocumentBuilderFactory.newInstance();
				// DOCTYPE declarations are rejected. An entry that contains one makes parse throw,
				// and the inner catch logs the error and returns whatever text was collected
				// before it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				db=dbf.newDocumentBuilder();
				//读出压缩包中的文件
				enu=zipFile.entries();
				while (enu.hasMoreElements()) { //循环读出文件名称
					entry = (ZipEntry) enu.nextElement();
					entryName = entry.getName();
					// For example, "ppt/slides/slide1.xml" matches, while
					// "ppt/slides/_rels/slide1.xml.rels" ends in "rels" and is skipped.
					if(entryName.startsWith(excelPath[0]) && entryName.substring(entryName.lastIndexOf(".") + 1).equals(excelPath[1]))//只获取ppt/slides下的xml文件
					{
						doc_2007 = db.parse(zipFile.getInputStream(entry)); 
						NodeList nl = doc_2007.getElementsByTagName("a:t");
						int amount = nl.getLength();
						for(int i=0; i<amount; i++)	//每个文本节点
						{
							Node n = nl.item(i);
							// Two text runs "Hello" and "World" give "Hello\tWorld\t".
							str += n.getTextContent() + "\t";
						}
					}
				}
			}catch(Exception e){
				KLog.error(e);
			}finally{
				if(os!=null){
					try{
						os.close();
					}catch(Exception e){}
				}
				if(zipFile!=null){
					try{
						zipFile.close();
					}catch(Exception e){}
				}
			}
			try{
				// The temp file is deleted only after the inner finally has closed zipFile.
				tmpFile.delete();
			}catch(Exception e){}
		}catch(Exception e){
			KLog.error(e);
			// Only failures outside the inner block, such as opening the input or creating the
			// temp file, reset the result to "".
			str = "";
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
