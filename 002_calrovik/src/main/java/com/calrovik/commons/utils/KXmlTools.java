/*
 * Reads and edits XML configuration, held either in files or in strings, by addressing nodes with
 * XPath through dom4j. File methods parse with getDocumentFromFile, change the tree and save it
 * through writeXmlFile. writeXmlFile writes UTF-8 via dowrite and, if that fails, tries to restore
 * the earlier content it read with doread. String methods parse with getDocumentFromString, fill
 * "?" placeholders through fillXPathParameter and return the re-serialized document. Missing
 * elements are built by createElement, which splits a path with getParentXPath and getXPathName,
 * while the attribute methods walk child names with getE.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * XML 配置 存，取
 * 
 * 
 */
public class KXmlTools {

	/*
	 * 读取Xpath格式化的XML配置文件
	 * 文件配置格式：
	 *	 <Setting>
	 *		<WEB_CONFIG_FILE>/webapps/WEB-INF/web.xml</WEB_CONFIG_FILE>
	 *              <_SQL_>
	 *                      <SELECT>
	 *                              <totalCount>select count(*) num from (?)</totalCount>
	 *                      </SELECT>
	 *              </_SQL_>	
	 *              <a>
	 *                      <b>
	 *                              <c>aac</c>
	 *                      </b>
	 *              </a>	
	 *   </Setting>
	 *  XPath : /Setting/_SQL_/SELECT/totalCount
	 */
	
	public static String getFileElement( String sFile , String sXPath ) throws Exception {
		// 0.检查文件是否存在
		if( !new File(sFile).isFile() ) return "";
	    // 01.XPath空白
	    if( sXPath==null || sXPath.length() == 0 ) return "";
	    // 1.获得文档
		try {
			Document document = getDocumentFromFile(sFile);
			// 2.查询XPath
			Node node = document.selectSingleNode( sXPath );
			// A missing node and an empty node both come back as "", so callers cannot tell them
			// apart, and text is trimmed of surrounding whitespace.
			if( node==null ) return "";
			return node.getText().trim();
		} catch (Exception e) {
			// Parse and XPath failures are logged with the file and path and turned into "", so
			// they do not reach the caller.
			KLog.error(e, sFile, sXPath);
			return "";
		}
	}
	
	/**
	 * A missing file starts from an empty document, so the first call creates the file, provided
	 * its parent directory exists, otherwise writeXmlFile throws.
	 */
	public static void setFileElement(String xmlpathfilename , String xpath , String value) throws Exception {
        if(xpath==null || xpath.length()==0) return;
		// 00.特殊字符处理
		if( value==null )  value = "";
		// 0.声明
		Document document = null;
		try {
			if(new File(xmlpathfilename).isFile() ) document = getDocumentFromFile(xmlpathfilename);
			// 允许空文件作为XML
			if( document==null ) document = DocumentHelper.createDocument();
			// 1.查询XPath,不存在就建立相关的位置
			Object o = document.selectSingleNode( xpath );
			// 判断是否获得XPath所在
			if( o== null  ) {
				// With bAppendLast false, createElement builds missing ancestors and appends the
				// final element. For example, "/Setting/a/b/c" on an empty document creates
				// Setting, then a, then b, and finally c.
				o = createElement( document , xpath , false);
				if( o== null  ) throw new Exception("Canot create element: " + xpath + ", " + xmlpathfilename);
			}
			((Node)o).setText( value.trim() );
			
			// 保存文件
			writeXmlFile(xmlpathfilename, document.asXML());
			
		} catch (Exception e) {
			// Errors from parsing, element creation or writing propagate unchanged to the caller.
			throw e;
		}
	}
	
	/**
	 * Returns the XPath of each direct child element, e.g. "/Setting/_SQL_" gives
	 * {"/Setting/_SQL_/SELECT"}. Children that share a name yield identical entries, because no
	 * position index is added.
	 */
	public static String[] getFileElementChildren( String sFileString , String sXPath ) throws Exception {
		if( !new File(sFileString).isFile() ) return null;
	    // 获得XML文件源码
		Document document = getDocumentFromFile(sFileString);
	    Object o = document.selectSingleNode(sXPath);
	    // Here and below, null means no match: no file, no node, a node that is not an element, or
	    // an element with no child elements.
	    if (o == null) return null;
	    if (o instanceof Element) {
	        Element elem = (Element) o;
	        List<String> list = new ArrayList <String>();
	        Iterator<Element> iter = elem.elementIterator();
	        while (iter.hasNext()) {
	            Element el = iter.next();
	            list.add(sXPath + "/" + el.getName());
	        }
	        if(list.size()>0) return list.toArray(new String[list.size()]);
	        return null;
	    }
	    return null;
	}
	
	/**
	 * Reads the file as re-serialized XML, drops the first node matching xpath through removeXML
	 * and writes the whole document back. Since no params are passed, any "?" in xpath stays
	 * literal.
	 */
	public static void removeFileElement(String xmlpathfilename , String xpath) throws Exception{
		String xmlFileString = "";
		if(!new File(xmlpathfilename).isFile()) return;
		xmlFileString = readXmlFile(xmlpathfilename);
		// 删除
		String xml = removeXML(xmlFileString,xpath,null);
		// If the node is absent, the file is still rewritten in its parsed-and-serialized form.
		writeXmlFile(xmlpathfilename, xml);
	}
	
	/**
	 * Returns the content as dom4j serializes the parsed document, not the raw bytes, so layout
	 * may differ from what is on disk.
	 */
	public static String readXmlFile(String xmlpathfilename) throws Exception {
	    // 1.检查文件是否存在
		if( !new File(xmlpathfilename).isFile() ) return "";
		// 0.读取 Document
		Document document = getDocumentFromFile(xmlpathfilename);
		if(document==null ) return "";
		//2.返回XML
		return document.asXML();
	}

	/**
	 * 
	 * @param xmlpathfilename
	 * @param xmlFileString
	 * @return
	 * @throws Exception
	 * 
	 * 00.备份原XML用于错误修复 01.写XML 02.验证写入结果一致 03.错误修复
	 */
	public static boolean writeXmlFile(String xmlpathfilename, String xmlFileString) throws Exception {
		// 检查父目录是否存在
		if( !new File( KStringTools.getParentPath(xmlpathfilename) ).isDirectory() ) throw new Exception("Directory not exist: " + KStringTools.getParentPath(xmlpathfilename) );
		// 备份源
		boolean fileexist = new File(xmlpathfilename).isFile(); String oldstring = ""; try{ if(fileexist) {oldstring = doread(xmlpathfilename); if(oldstring==null) oldstring = "";} } catch(Exception e){} 
		// The old content was captured above. If dowrite throws, the loop below rewrites that
		// content, or deletes the file when it was absent or empty, until a read-back matches it.
		// It tries at most 100 times, pausing 100 ms from the second pass on, and reads that fail
		// count as "".
		try{
			// 写记录
			dowrite(xmlpathfilename,xmlFileString);
			// OK
			return true;
		}catch(Exception e){
			// 迭代修复处理
			for(int i=0;i<100;i++){
				// 读取结果
				boolean wfileexist = new File(xmlpathfilename).isFile(); String woldstring = ""; try{ if(wfileexist) {woldstring = doread(xmlpathfilename); if(woldstring==null) woldstring = "";} } catch(Exception x){} 
				// 写无一致？
				if(oldstring.equals(woldstring)) break;
				// 延时等待处理
				if(i>0) Thread.sleep(100);
				// 修复处理 --- 迭代修复处理
				if(oldstring.length()>0) try{ dowrite(xmlpathfilename,oldstring);} catch(Exception x){} 
						else try{  (new File(xmlpathfilename)).delete(); } catch(Exception x){}
			}
			// The write error always reaches the caller, even when the restore succeeded.
			throw e;
		}
	}
	/**
	 * 内部写
	 * @param pathfile
	 * @param xmlFileString
	 * @return
	 * @throws Exception
	 */
	private static boolean dowrite(String pathfile,String xmlFileString)throws Exception {
		// 0.父级目录必须存在
		if( !new File( KStringTools.getParentPath(pathfile) ).isDirectory() ) throw new Exception("Directory not exist: " + KStringTools.getParentPath(pathfile) );
		// 1.读取
		ByteArrayInputStream in = new ByteArrayInputStream(xmlFileString.getBytes("utf-8"));
		// 2.写入
		OutputStream out = null;
		// Content is encoded as UTF-8 and copied one byte at a time. On failure both streams are
		// closed before the exception is rethrown.
		try
		{
			// Opening FileOutputStream truncates an existing file, so a failure mid-copy leaves a
			// partial file, which writeXmlFile's loop then compares against and overwrites.
			out = new FileOutputStream(pathfile);
			// 将该输入流的数据写入文件输出流
			for (int ch=-1; (ch = in.read()) != -1; ) out.write(ch); out.close(); in.close(); return true;
		}
		catch (Exception e)
		{ if( out!=null ) try { out.close(); }catch(Exception ee){} if(in!=null) in.close();
			throw e;
		}
	}
	
	private static String doread(String pathfile) throws Exception {
	    // 1.检查文件是否存在
		if( !new File(pathfile).isFile() ) throw new Exception("File not exist: " + pathfile);
		// 声明缓存
		StringBuffer sb = new StringBuffer();
		//声明
		InputStream file = null;
		UnicodeInputStream unicodeInput = null;
		Exception error = null;
		try{
			// 2.1 读取文件内容
			 file = new FileInputStream(pathfile);
			 // 处理文件BOM
	        unicodeInput = new UnicodeInputStream(file,"UTF-8");
	        // The charset comes from UnicodeInputStream, which was constructed with "UTF-8". When
	        // getEncoding reports null, the reader falls back to the platform default charset.
	        String encoding = unicodeInput.getEncoding();
	        
	        InputStreamReader reader = null;
	        
	        if (encoding == null){
	        	 reader = new InputStreamReader(unicodeInput); // 默认编码
	        }else{
	        	reader = new InputStreamReader(unicodeInput, encoding);
	        }
	        
	        for (int ch=-1; (ch = reader.read()) != -1; ) sb.append( (char)ch );
		}catch(Exception e){
			// The error is held until the streams are closed in finally, then rethrown.
			error = e;
		}finally{
			if(unicodeInput!=null) unicodeInput.close();
			if(file!=null) file.close();
		}
		if(error!=null) throw error;
		return sb.toString();
	}
	
	/**
	 * XML记录值设置
	 * @param xmlFileString
	 * @param xpath
	 * @param params
	 * @param value
	 * @return
	 * @throws Exception
	 */
	public static String setXML( String xmlFileString , String xpath , String[] params , String value ) 
	throws Exception {
		// 00.特殊字符处理
		if( xmlFileString==null )  xmlFileString = "";
		if( value==null )  value = "";
		// 1.验证XPath有效性
		if(xpath==null || xpath.length()==0) return xmlFileString;
		// 2.XPath参数格式化
		try {
			// An empty or null xmlFileString starts from an empty document, so the result can be
			// new XML built from the path alone.
			Document document = getDocumentFromString(xmlFileString);
			// Placeholders are filled after parsing, e.g. "/a/?/c" with {"b"} becomes "/a/b/c"
			// before the lookup.
			xpath = fillXPathParameter( xpath , params );
			// 2.查询XPath
			Object o = document.selectSingleNode( xpath );
			// 判断是否获得XPath所在
			if( o== null  ) {
				o = createElement( document , xpath , false);
				if( o== null  ) throw new Exception("Canot create element: " + xpath + ", " + xmlFileString);
			}
			((Node)o).setText( value.trim() );
			// 3.整理返回数据
			return document.asXML();
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 删除XML指定记录
	 * @param xmlFileString
	 * @param xpath
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static String removeXML(String xmlFileString , String xpath , String[] params) throws Exception {
		// 1.验证XML文档
		if( xmlFileString==null || xmlFileString.length()==0 ) return "";
		// 2.验证XPath有效性
		if(xpath==null || xpath.length()==0) return xmlFileString;
		// 删除结点
		try {
			Document document = getDocumentFromString(xmlFileString);
			Element node = ((Element)document.selectSingleNode( fillXPathParameter( xpath , params ) ));
			// Only the first match is removed. A path with no match returns the document unchanged
			// apart from re-serialization.
			if( node!=null ) node.getParent().remove(node);
			return document.asXML();
		} catch (Exception e) {
			throw e;
		}
		
	}
	/**
	 * 从XML中获得指定XPath的内容
	 * @param xmlFileString
	 * @param xpath
	 * @param params
	 * @return
	 */
	public static String getXML( String xmlFileString  , String xpath , String[] params) {
		// 1.验证XML文档
		if( xmlFileString==null || xmlFileString.length()==0 ) return "";
		// 2.验证XPath有效性
		if(xpath==null || xpath.length()==0) return "";
		try {
			Document document = getDocumentFromString(xmlFileString);
			Node node = document.selectSingleNode( fillXPathParameter( xpath , params ) );
			if(node==null) return "";
			// Follows the same rules as getFileElement, but on a string: a missing node or any
			// error gives "", and errors are logged.
			return node.getText().trim();
		} catch (Exception e) {
			KLog.error(e, xmlFileString, xpath);
			return "";
		}
	}
	/**
	 * 下列方法针对 XML 格式。
	 * <xml_Setting>
	 *    <Socket>
	 *        <Host>
	 *            <HOST>192.168.0.10</HOST>
	 *            <PORT>3306</PORT>
	 *        </Host>
	 *        <Host>
	 *            <HOST>192.168.0.101</HOST>
	 *            <PORT>3306</PORT>
	 *        </Host>
	 *        <Host>
     *            <HOST>localhost</HOST>
     *            <PORT>80</PORT>
     *        </Host>
	 *    </Socket>
	 * </xml_Setting>
	 * xpath = "/xml_Setting/Socket/Host/"
	 * params[] = ["HOST"][]
	 * @throws Exception 
	 */
	public static String addXMLArray( String xmlFileString , String xpath , String[] params , String value ) 
	throws Exception {
		// 00.特殊字符处理
		if( xmlFileString==null )  xmlFileString = "";
		if( value==null )  value = "";
		// 1.验证XPath有效性
		if(xpath==null || xpath.length()==0) return xmlFileString;
		// 2.XPath参数格式化
		try {
			Document document = getDocumentFromString(xmlFileString);
			String fullxpath = fillXPathParameter( xpath , params );
			// 2.创建或获得父结点，再加入最后结点
			Element node = createElement(document,getParentXPath(fullxpath), true);
			if( node == null ) throw new Exception("Canot create parent-element: " + xpath + ", " + xmlFileString);
			node.addElement( getXPathName(fullxpath) ).setText(value.trim());
			// 3.整理返回数据
			return document.asXML();
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 删除一个指定节点
	 * @throws Exception 
	 */
	public static String removeXMLArray( String xmlFileString , String xpath , String[] params , String value ) 
	throws Exception {
		
		// 1.验证XML文档
		if( xmlFileString==null || xmlFileString.length()==0 ) return "";
		// 2.验证XPath有效性
		if(xpath==null || xpath.length()==0) return xmlFileString;
		try {
			Document document = getDocumentFromString(xmlFileString);
			xpath = fillXPathParameter( xpath , params );
			// 2.查询XPath, 删除结点
			String xpathparent = getParentXPath(xpath);
			String xpathnode = getXPathName(xpath);
			// Picks the first record whose child text equals value. For
			// "/xml_Setting/Socket/Host/HOST" and "localhost", the query is
			// /xml_Setting/Socket/Host[HOST="localhost"], and that whole Host element is removed.
			Element node = (Element)document.selectSingleNode( xpathparent + "[" + xpathnode + "=" + toXPathLiteral(String.valueOf(value)) + "]" );
			if(node!=null) node.getParent().remove(node);
			return document.asXML();
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 获得一个节点数组元素值
	 */
	public static String[] getXMLArray(String xmlFileString , String xpath , String[] params) {
		// 1.验证XML文档
		if( xmlFileString==null || xmlFileString.length()==0 ) return null;
		// 2.验证XPath有效性
		if(xpath==null || xpath.length()==0) return null;
		try {
			Document document = getDocumentFromString(xmlFileString);
			List<?> nodes = document.selectNodes( fillXPathParameter( xpath , params ) );
			// 获得数组
			if(nodes.size() == 0) return null;
			ArrayList<String> list = new ArrayList<String>();
			for(int i = 0; i < nodes.size(); i++) list.add( ((Element)nodes.get(i)).getText() );
			String[] values = new String[list.size()];
			list.toArray(values);
			return values;
		} catch (Exception e) {
			KLog.error(e, xmlFileString, xpath);
			return null;
		}
	}
	
	/**
	 * 获得 某个节点的 属性值
	 */
	public static String getFileElementAttribute(String xmlPathFile , String sXPath ,String attribute) throws Exception{
		// 处理XPath
		if(sXPath==null || sXPath.length()==0) return "";
		// 获取xml文档
		Document xmlDoc = getDocumentFromFile(xmlPathFile);
		if(xmlDoc==null ) return "";
		//
		String keyRootProperty = "";
		String subKeysProperty = "";
		//
		String xpath = sXPath.substring(1); // 去掉开始的 "/"
		if(xpath.indexOf("/")>0) {
			keyRootProperty = xpath.substring(0, xpath.indexOf("/") );
			subKeysProperty = xpath.substring( xpath.indexOf("/")+1 );
		}else {
			keyRootProperty = xpath;
		}
		// 获得根节点
		Element rootE = xmlDoc.getRootElement();
		// 2.判断根节点名称是否一致
		if( !rootE.getName().equals(keyRootProperty) ) return "";
		
		// 查找目标节点
		Element element = getE(rootE , subKeysProperty);
		if(element!=null) {
			// 获得节点属性值
			return element.attributeValue(attribute);
		}else {
			return "";
		}
		
	}
	//
	public static boolean setFileElementAttribute(String xmlPathFile , String sXPath ,String attribute,String value ) 
	throws Exception {
		// 处理XPath
		if(sXPath==null || sXPath.length()==0) return false;
		// 获取xml文档
		org.dom4j.Document xmlDoc = null;
		
		try {
			SAXReader reader=new SAXReader();  
			disableExternalEntities(reader);
			reader.setEncoding("utf-8");
			// Parses directly instead of through getDocumentFromFile, so a missing file makes the
			// reader throw instead of returning false.
			xmlDoc = reader.read(new File(xmlPathFile));  
		} catch (Exception e) {
			throw e;
		}
		if(xmlDoc==null) return false;
		//
		String keyRootProperty = "";
		String subKeysProperty = "";
		//
		String xpath = sXPath.substring(1); // 去掉开始的 "/"
		if(xpath.indexOf("/")>0) {
			keyRootProperty = xpath.substring(0, xpath.indexOf("/") );
			subKeysProperty = xpath.substring( xpath.indexOf("/")+1 );
		}else {
			keyRootProperty = xpath;
		}
		// 获得根节点
		Element rootE = xmlDoc.getRootElement();
		// 2.判断根节点名称是否一致
		if( !rootE.getName().equals(keyRootProperty) ) return false;
		
		// 添加属性设置： 
		Element element = getE(rootE , subKeysProperty);
		if(element!=null) {
			// addAttribute replaces an existing attribute of that name, and the whole document is
			// then saved through writeXmlFile.
			element.addAttribute(attribute, value);
			try {
				writeXmlFile(xmlPathFile, xmlDoc.asXML());
				return true;
			} catch (Exception e) {
				throw e;
			}
		}else {
			return false;
		}
	}
	
	/*
	 * 获得节点 在父节点内
	 */
	@SuppressWarnings("unchecked")
	private static Element getE(Element element, String custom) {
		if(element==null) return null;
		// An empty path means the starting element itself, which is how a root-only sXPath such as
		// "/Setting" targets the root.
		if(custom == null || custom.length()==0) return element;
		// 当前节点对象
		Element e = null;
		// 查找的节点属性名称
		String property = "";
		// 递归父节点
		if(custom.indexOf("/")>0) {
			// Resolves "a/b/c" by first resolving "a/b" recursively, then scanning that element's
			// children for the first one named "c". Each step takes the first child with the name,
			// so later siblings of that name are never reached.
			e = getE(element , (custom.substring(0,custom.lastIndexOf("/"))));
			// 处理参数
			property = custom.length()>custom.lastIndexOf("/")  ? custom.substring(custom.lastIndexOf("/")+1) : "";
		}else {
			e = element;
			property = custom;
		}
		// 查找子节点
		if(e == null) return null;
		// 判断参数
		if(property == null || property.length()==0) return null;
		
		Iterator<Element> iterator = e.elementIterator();
		while( iterator.hasNext()){
			Element pa = iterator.next();
			if( pa.getName().equals(property) ) return pa;
		}
		// 没有
		return null;
	}
	/**
	 * Returns null for an empty path or a non-file and throws on parse errors. Parsing runs with
	 * external entities and external DTD loading turned off and the encoding set to UTF-8.
	 */
	private static Document getDocumentFromFile(String xmlPathFile) throws Exception {
		// XML 文档数据
		if( xmlPathFile==null || xmlPathFile.length()==0) return null;
		// 文件不存在，则不执行解析代码
		if( !new File(xmlPathFile).isFile() ) return null;
		Exception error = null; 
		try {
			SAXReader reader=new SAXReader();  
			disableExternalEntities(reader);
			reader.setEncoding("UTF-8");
			org.dom4j.Document document = reader.read(new File(xmlPathFile));  
			return document;
		}catch(Exception e) {
			error = e;
		}
		if(error!=null) throw error;
		return null;
	}
	/**
	 * 禁止解析外部实体和外部 DTD
	 */
	private static void disableExternalEntities(SAXReader reader) throws Exception {
		// Both reader creation sites call this before reading, so external general entities,
		// external parameter entities and external DTD loading stay off for those parses.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	private static Document getDocumentFromString(String xmlFileString) throws Exception {
		// XML 文档数据
		if( xmlFileString==null || xmlFileString.length()==0) return DocumentHelper.createDocument();
        // Empty input becomes an empty Document, which lets the set and add methods build XML from
        // nothing, while parseText throws on malformed text.
        return DocumentHelper.parseText(xmlFileString);
	}
	/**
	 * 把字符串 xpath 中的参数补充完整,返回新的 xpath
	 * @param xpath
	 * @param params 只能填充一次
	 * @return
	 * @throws Exception 
	 */
	private static String fillXPathParameter( String xpath , String[] params ) 
	throws Exception {
		if( xpath==null || xpath.length()==0 ) return "";
		// Without params the xpath is returned as is, "?" included.
		if( params==null || params.length==0 ) return xpath;
		// 获得总数
		if( xpath.indexOf("?")<0 ) return xpath;
		// The limit -1 keeps trailing empty parts, so "/a/?" splits into {"/a/", ""} and its final
		// placeholder is counted.
		String[] parts = xpath.split("\\?", -1);
		// Each "?" needs one param, and extras are ignored. For example, "/a/?/b/?" with
		// {"x","y","z"} gives "/a/x/b/y", while {"x"} throws.
		if( (params.length+1) < parts.length) throw new Exception("XPath parameters missing: " + xpath + " , " + params.length);
		// 确认开始
		String s = parts[0];
		// 添加参数 
		for(int i=1;i<parts.length;i++) s += params[i-1] + parts[i];
		// 返回数据
		return s;
	}
	/**
	 * 把任意字符串转换为 XPath 字符串字面量
	 */
	private static String toXPathLiteral(String value) {
		// XPath 1.0 string literals cannot escape quotes, so the value is wrapped in whichever
		// quote it lacks. With both present, it is split at each double quote into a concat, e.g.
		// a"b'c becomes concat("a", '"', "b'c").
		if(value.indexOf('"')<0) return "\"" + value + "\"";
		if(value.indexOf('\'')<0) return "'" + value + "'";
		return "concat(\"" + value.replace("\"", "\", '\"', \"") + "\")";
	}
	/**
	 * 自动建立 XPath 规定的节点内容
	 * @param doc
	 * @param xpath
	 * @param bAppendLast
	 * @throws Exception 
	 */
	private static Element createElement(Document doc, String xpath , boolean bAppendLast) 
	throws Exception {
		
		if(doc==null) return null;
		// check params
		if(xpath==null || xpath.length()==0) return null;
		// 检查是否需要处理,如果存在完整的结点地址，则不处理
		if(!bAppendLast) if(doc.selectSingleNode( xpath )!=null) throw new Exception("Canot create element. The node already exist: " + xpath + ", " + doc.asXML());
		//
		String xpathparent = getParentXPath(xpath);
		String xpathnode = getXPathName(xpath);
		// 获得根节点
		if( doc.selectSingleNode( xpathparent ) == null  ) {
			// 例如 /setting/action/okay 所指的节点不存在，且需要自动创建，就用初步的方法处理了
			String xpathStrings[] = xpath.split("/");
			// 声明当前
			Element currentE = doc.getRootElement();
			if(currentE==null ) {
				currentE = doc.addElement( xpathStrings[1] );
			}else {
				// 判断根节点是否相同
				if(!currentE.getName().equals( xpathStrings[1] )) throw new Exception("Canot create element: " + xpath + ", " + doc.asXML());
			}
			// 定位每一层
			String worker = "/"+xpathStrings[1];
			for(int i=2;i<xpathStrings.length-1;i++) {
				// 往前迈
				worker += "/"+xpathStrings[i];
				// 存在则进入该节点，否则创建
				Element nextE = (Element)doc.selectSingleNode( worker );
				if( nextE != null ) currentE = nextE;
				else if(xpathStrings[i].indexOf("[")<0&&xpathStrings[i].indexOf("]")<0) currentE = currentE.addElement( xpathStrings[i] ); else   throw new Exception("Canot create element: " + xpath + ", " + doc.asXML());
			}
		}
		// 第二次判断重要节点是否存在
		if( doc.selectSingleNode( xpathparent ) == null  ) {
			// The parent must resolve now, whether it existed before or was built above, otherwise
			// the call fails.
			throw new Exception("Canot create parent-element: " + xpath + ", " + doc.asXML());
		}
		// 加入最后的结点
		return ((Element)doc.selectSingleNode(xpathparent)).addElement( xpathnode );
	}
	/**
	 * 获得 上层节点的 xpath
	 */
	private static String getParentXPath(String xpath) {
		// For example, "/a/b/c" gives parent "/a/b" and name "c", while a path without "/" has
		// parent "" and is its own name.
		if(xpath.lastIndexOf("/")<0) return "";
		return xpath.substring( 0 , xpath.lastIndexOf("/") );
	}
	private static String getXPathName(String xpath) {
		if(xpath.lastIndexOf("/")<0) return xpath;
		return xpath.substring( xpath.lastIndexOf("/")+1 );
	}
	
}
