/*
 * Reads and writes single values in small XML files addressed by slash paths, and reads the tail
 * of a file. Each XML method parses the file with dom4j with external entities turned off. It then
 * splits the path into a root name and the rest, checks the root element name and walks down with
 * getE. The setters change the tree in memory and write the whole document back through
 * setDocumentToFile.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class _CommonUtils {
	/**
	 * 得到指定文件的最后指定字节的字符串
	 * 
	 * @param filePath
	 *            文件路径
	 * @param maxLength
	 *            最后的字节数
	 * @return 得到的字符串
	 */
	public static String readFileOnEnd(String filePath, int maxLength) {
		if (!KFileTools.isFile(filePath)) {
			return "";
		}
		String result = "";
		RandomAccessFile randomAccessFile = null;// 随机访问文件
		try {
			randomAccessFile = new RandomAccessFile(filePath, "r");
			long fileLength = randomAccessFile.length();
			// Seeks only when the file is longer than maxLength: a 1000-byte file with maxLength
			// 200 is read from byte 800, while a 150-byte file is read whole from the start.
			if (fileLength > maxLength) {
				randomAccessFile.seek(fileLength - maxLength);
			}
			// 文件比指定字节数短时只读取实际长度
			byte[] bytes = new byte[(int) Math.min(fileLength, maxLength)];
			randomAccessFile.read(bytes);
			result = new String(bytes, "UTF-8");
		} catch (Exception e) {
			// Any read or decode error is logged with the path and gives an empty string, the same
			// as a missing file.
			result = "";
			KLog.error(e, filePath);
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Throwable e1) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns the named attribute of the element at path, or an empty string when the path is
	 * empty, the file cannot be parsed, the root name differs or no element matches; a missing
	 * attribute gives null from dom4j.
	 */
	public static String getElementAttribute(String filePath, String path,
			String attributeName) throws IOException {
		if (path == null || path.length() == 0) {
			return "";
		}
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setEncoding("utf-8");
			document = saxReader.read(new File(filePath));
		} catch (Exception ex) {
			document = null;
		}
		if (document == null) {
			return "";
		}
		String root = "";
		String after = "";
		// 获取根目录和后续目录
		String pathTemp = path.substring(1);
		if (pathTemp.indexOf("/") > 0) {
			root = pathTemp.substring(0, pathTemp.indexOf("/"));
			after = pathTemp.substring(pathTemp.indexOf("/") + 1);
		}
		// 获取根目录节点
		Element rootElement = document.getRootElement();
		if (!rootElement.getName().equals(root)) {
			return "";
		}
		// 获取依据后续目录获取节点
		Element e = getE(rootElement, after);
		if (e == null) {
			return "";
		}
		// 获取属性
		return e.attributeValue(attributeName);
	}

	/**
	 * Sets or replaces an attribute on the element at path and saves the file; returns false on
	 * the same lookup failures as getElementAttribute.
	 */
	public static boolean setElementAttribute(String filePath, String path,
			String attributeName, String value) throws IOException {
		if (path == null || path.length() == 0) {
			return false;
		}
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setEncoding("utf-8");
			document = saxReader.read(new File(filePath));
		} catch (Exception ex) {
			document = null;
		}
		if (document == null) {
			return false;
		}
		String root = "";
		String after = "";
		// 获取根目录和后续目录
		String pathTemp = path.substring(1);
		if (pathTemp.indexOf("/") > 0) {
			root = pathTemp.substring(0, pathTemp.indexOf("/"));
			after = pathTemp.substring(pathTemp.indexOf("/") + 1);
		}
		// 获取根目录节点
		Element rootElement = document.getRootElement();
		if (!rootElement.getName().equals(root)) {
			return false;
		}
		// 获取依据后续目录获取节点
		Element e = getE(rootElement, after);
		if (e == null) {
			return false;
		}
		// 设置属性
		e.addAttribute(attributeName, value);
		try {
			// Any exception from the write is dropped and reported only as false.
			return setDocumentToFile(document, filePath, "utf-8");
		} catch (Exception e1) {
		}
		return false;
	}

	/**
	 * Resolves the parent path by recursion, then takes the child named by the last segment:
	 * File/Version finds File under e, then Version under it. An empty path returns e, and a
	 * trailing slash leaves name empty and gives null.
	 */
	private static Element getE(Element e, String path) {
		if (e == null) {
			return null;
		}
		if (path == null || path.length() == 0) {
			return e;
		}
		Element cu = null;
		Element pe = null;
		String name = "";
		String pName = "";
		if (path.indexOf("/") > 0) {
			pName = path.substring(0, path.lastIndexOf("/"));
			pe = getE(e, pName);
			if (path.length() > path.lastIndexOf("/")) {
				name = path.substring(path.lastIndexOf("/") + 1);
			}
		} else {
			pe = e;
			name = path;
		}
		if (pe == null) {
			return null;
		}
		if (name == null || name.length() == 0) {
			return null;
		}
		// Only direct children are searched and the first match wins, so repeated sibling names
		// resolve to the earliest one.
		Iterator it = pe.elementIterator();
		while (it.hasNext()) {
			cu = (Element) it.next();
			if (cu.getName().equals(name)) {
				return cu;
			}
		}
		return null;
	}

	/**
	 * Writes the document over xmlFilePath as pretty-printed XML in charset; a directory path
	 * throws. A file that is not writable is first renamed to name.bak, or to the first free name
	 * from name.bak.1 to name.bak.99.
	 */
	private static boolean setDocumentToFile(Document document,
			String xmlFilePath, String charset)
			throws Exception {
		try {
			File oldFile = new File(xmlFilePath);
			if (oldFile.isDirectory()) {
				throw new Exception("The path is a dir: " + xmlFilePath);
			}
			if (!oldFile.canWrite()) { // 文件不可写时先将其改名备份
				String bbakFile = xmlFilePath + ".bak";
				if ((new File(bbakFile)).exists()) { // 看bak文件是否存在，依次从1开始查找一个不存在的名字
					for (int dotInt = 1; dotInt < 100; dotInt++) {
						String bakFile1 = bbakFile + "." + String.valueOf(dotInt);
						if ((!(new File(bakFile1)).exists())) {
							bbakFile = bakFile1;
							break;
						}
					}
				}
				oldFile.renameTo(new File(bbakFile));
			}
		} catch (Exception ex) {
			throw ex;
		}

		XMLWriter output = null;
		// 格式化输出文件
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(charset);
		FileOutputStream fileOutput = new FileOutputStream(new File(xmlFilePath));
		try {
			output = new XMLWriter(fileOutput, format);
			output.write(document);
			// Closing the writer flushes the XML; the finally block still closes the file stream
			// if writing throws.
			output.close();
		} finally {
			fileOutput.close();
		}
		return true;
	}

	/**
	 * Returns the element's text, with the same empty-string results as getElementAttribute for
	 * each lookup failure.
	 */
	public static String getElement(String filePath, String path)
			throws Exception {
		if (path == null || path.length() == 0) {
			return "";
		}
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setEncoding("utf-8");
			document = saxReader.read(new File(filePath));
		} catch (Exception ex) {
			document = null;
		}
		if (document == null) {
			return "";
		}
		String root = "";
		String after = "";
		// 获取根目录和后续目录
		String pathTemp = path.substring(1);
		if (pathTemp.indexOf("/") > 0) {
			root = pathTemp.substring(0, pathTemp.indexOf("/"));
			after = pathTemp.substring(pathTemp.indexOf("/") + 1);
		}
		// 获取根目录节点
		Element rootElement = document.getRootElement();
		if (!rootElement.getName().equals(root)) {
			return "";
		}
		// 获取依据后续目录获取节点
		Element e = getE(rootElement, after);
		if (e == null) {
			return "";
		}
		// 获取节点文本
		return e.getText();
	}

	/**
	 * Replaces the element's text and saves the file; unlike setElementAttribute, write errors
	 * reach the caller.
	 */
	public static boolean setElement(String filePath, String path, String value)
			throws Exception {
		if (path == null || path.length() == 0) {
			return false;
		}
		Document document = null;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setEncoding("utf-8");
			document = saxReader.read(new File(filePath));
		} catch (Exception ex) {
			document = null;
		}
		if (document == null) {
			return false;
		}
		String root = "";
		String after = "";
		// 获取根目录和后续目录
		String pathTemp = path.substring(1);
		if (pathTemp.indexOf("/") > 0) {
			root = pathTemp.substring(0, pathTemp.indexOf("/"));
			after = pathTemp.substring(pathTemp.indexOf("/") + 1);
		}
		// 获取根目录节点
		Element rootElement = document.getRootElement();
		if (!rootElement.getName().equals(root)) {
			return false;
		}
		// 获取依据后续目录获取节点
		Element e = getE(rootElement, after);
		if (e == null) {
			return false;
		}
		// 设置节点文本
		e.setText(value);
		return setDocumentToFile(document, filePath, "UTF-8");
	}
}
