/*
 * Extracts text from an .xlsx package. The file is copied to a randomly named temp file, the copy
 * is opened as a ZIP, and two kinds of entries are parsed with DOM: the shared-strings table,
 * whose t elements hold the workbook's strings, and each XML file under xl/worksheets, whose v
 * elements hold cell values. Every value is appended, followed by a tab, in ZIP entry order.
 * Strings and cell values therefore come out in separate runs rather than cell by cell. The temp
 * file is removed in the finally block.
 */
package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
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

public class ExtractorOfXlsx implements ExtractorInterface {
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
		String excelPath = "xl/sharedStrings.xml";
		String excelPath1 = "xl/worksheets";
		String tmpDir = "";
		Document doc_2007 =null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		try{
			is = new FileInputStream(formatUrl);
			String newTmpDir = System.getProperty("java.io.tmpdir");
			// tmpDir holds the path of a single file despite its name.
			tmpDir = newTmpDir+ "/" + KStringTools.getRandomId();
			File tmpFile = new File(tmpDir);
			//依次读取每个excel下的xml，然后进行筛选提取数据
			tmpFile.createNewFile();
			os = new FileOutputStream(tmpDir);
			byte[] buffer1 = new byte[1024];
			for(int s2=is.read(buffer1); s2!=-1; s2=is.read(buffer1))
			{
				os.write(buffer1,0,s2);				
			}
			os.close();	
			zipFile = new ZipFile(tmpDir);
			dbf = DocumentBuilderFactory.newInstance();
			// DOCTYPE declarations are rejected. A parse failure reaches the outer catch, which
			// empties the whole result.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			db=dbf.newDocumentBuilder();
			//读出压缩包中的文件
			enu=zipFile.entries();
			while (enu.hasMoreElements()) { //循环读出文件名称
				entry = (ZipEntry) enu.nextElement();
				entryName = entry.getName();
				// Only this one exact entry name matches. Other XML files directly under xl/ are
				// ignored.
				if(entryName.equals(excelPath))//共享字符串表
				{
					doc_2007 = db.parse(zipFile.getInputStream(entry)); 
					NodeList nl = doc_2007.getElementsByTagName("t");
					int amount = nl.getLength();
					for(int i=0; i<amount; i++)	//每个文本节点
					{
						Node n = nl.item(i);
						str += n.getTextContent() + "\t";
					}
				}
				// For example, "xl/worksheets/sheet1.xml" matches, while
				// "xl/worksheets/_rels/sheet1.xml.rels" ends in "rels" and is skipped.
				if(entryName.startsWith(excelPath1) && entryName.substring(entryName.lastIndexOf(".") + 1).equals("xml"))//工作表中的单元格值
				{
					doc_2007 = db.parse(zipFile.getInputStream(entry)); 
					NodeList nl = doc_2007.getElementsByTagName("v");
					int amount = nl.getLength();
					for(int i=0; i<amount; i++)	//每个值节点
					{
						Node n = nl.item(i);
						// A sheet whose cells hold 5 and 7 gives "5\t7\t". A string cell's v holds
						// its index into the shared table rather than the text.
						str += n.getTextContent() + "\t";
					}
				}
				try{
					tmpFile.delete();
				}catch(Exception e){
					KLog.error(e);
				}
			}
		}catch(Exception e){
			KLog.error(e);
			// Unlike the PPTX extractor, any failure here, including a parse error partway
			// through, discards all collected text.
			str = "";
		}finally{
			if(is!=null){
				try{
					is.close();
				}catch(Exception e){}
			}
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
			// This delete runs after zipFile has been closed above, so the ZIP no longer holds the
			// file open.
			if(tmpDir.length()>0){
				try{
					new File(tmpDir).delete();
				}catch(Exception e){
					KLog.error(e);
				}
			}
		}
		return str;
	}
}
