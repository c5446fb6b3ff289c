/*
 * Static helpers that JSP pages use to write HTML: auto-submitting dialog forms for info and error
 * messages, escaping for HTML and JavaScript, file-icon and user-link markup, and a private URL
 * parameter scheme. getKUrl packs name/value pairs as name~!~value~~!!~~, swaps three characters
 * for tokens and URL-encodes the result twice; getPara and getParaOfKURL reverse that. When the
 * encoded pairs grow too long, getKUrl stores them in the shared HashMap_KUrl map and the URL
 * carries only a random id. getPara exchanges that id once for the stored text and then copies the
 * text into a request attribute. Icon lookups are memoised per extension in two static maps.
 */
package com.calrovik.util;

import java.io.File;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * All members are static; the only mutable state is the three ConcurrentHashMap fields, which
 * every request shares.
 */
public class JspTools {

	/*
	 * 第一组
	 */

	/**
	 * 页面跳转处理的分隔符1
	 */
	private static final String _UrlSplit_A = "~!~";

	/**
	 * 页面跳转处理的分隔符2
	 */
	private static final String _UrlSplit_B = "~~!!~~";

	/**
	 * Prints a line of quote and backslash characters, then the Tx_URI value that getParaOfKURL
	 * extracts from a double-encoded sample URL.
	 */
	public static void main(String[] args) {
		System.out.println("---'---\"---\r\n---\\---");
		System.out.println(getParaOfKURL(
				"/kass/units/preview/viewer/page_convert.jsp?Tx_FilePath%257E%2521%257E%252FKASS%25E7%25B3%25BB%25E7%25BB%259F%25E5%25A4%25A7%25E5%259E%258B%25E9%259B%2586%25E6%2588%2590%25E5%25BA%2594%25E7%2594%25A8%25E6%25A1%2588%25E4%25BE%258B-SAMPLE.doc%257E%257E%2521%2521%257E%257ETx_URI%257E%2521%257E%252Fkass%252Ftempfile%252Fpreview%252Fqjdtdmjtxdefptql%252Findex.html",
				"Tx_URI"));
	}

	/*
	 * 第二组
	 */

	/**
	 * 私有方法-转义双引号
	 * 
	 * @param Tx_Text
	 * @return
	 */
	private static String escQuote(String Tx_Text) {
		// Null becomes an empty string so the attribute is always well formed. Only double quotes
		// are replaced because both callers here place the result inside a double-quoted value
		// attribute.
		if (Tx_Text == null) {
			return "";
		}
		return Tx_Text.replaceAll("\"", "&quot;");
	}

	/**
	 * 显示一个普通信息
	 * 
	 * @param Tx_JSPOut
	 *            JSP输出对象
	 * @param Tx_Info
	 *            需要显示的信息
	 * @param B_IsRefreshParent
	 *            是否刷新父窗口
	 * @param Tx_Button
	 *            按钮
	 * @param Tx_Js
	 *            在对话框显示时执行的js脚本
	 */
	public static void message(Writer Tx_JSPOut, String Tx_Info,
			boolean B_IsRefreshParent, String Tx_Button, String Tx_Js) {
		// Emits a hidden form that posts the text, refresh flag, button and script to the shared
		// dialog page, followed by a script that submits it once the document is ready. $ must be
		// defined by the Global.js loaded just before it. A write failure is swallowed, so the
		// caller gets no signal.
		try {
			String Tx_HTML = "";
			Tx_HTML += "<html><body>\r\n";
			Tx_HTML +=
					"<form action='/kass/common_dialog/dialog.jsp' method='post' id='frm' name='frm'>\r\n";
			Tx_HTML +=
					"<input type='hidden' id='Tx_Info' name='Tx_Info' value=\""
							+ escQuote(Tx_Info) + "\">\r\n";
			Tx_HTML +=
					"<input type='hidden' id='B_IsRefreshParent' name='B_IsRefreshParent' value=\""
							+ String.valueOf(B_IsRefreshParent) + "\">\r\n";
			Tx_HTML +=
					"<input type='hidden' id='Tx_Button' name='Tx_Button' value=\""
							+ escQuote(Tx_Button) + "\">\r\n";
			Tx_HTML +=
					"<input type='hidden' id='Tx_Js' name='Tx_Js' value=\""
							+ escQuote(Tx_Js) + "\">\r\n";
			Tx_HTML += "</form></body></html>\r\n";
			Tx_HTML +=
					"<script type='text/javascript' src='/kass/common_js/Global.js'></script>\r\n";
			Tx_HTML += "<script>\r\n";
			Tx_HTML += "$(document).ready(function(){\r\n";
			Tx_HTML += "\t$('#frm').submit();\r\n";
			Tx_HTML += "});\r\n";
			Tx_HTML += "</script>\r\n";
			Tx_JSPOut.write(Tx_HTML);
		} catch (Exception e) {
		}
	}

	/**
	 * 显示一个普通信息
	 * 
	 * @param Tx_JSPOut
	 *            JSP输出对象
	 * @param Tx_Info
	 *            需要显示的信息
	 * @param B_IsRefreshParent
	 *            是否刷新父窗口
	 */
	public static void message(Writer Tx_JSPOut, String Tx_Info,
			boolean B_IsRefreshParent) {
		// Same dialog with empty button and script fields.
		message(Tx_JSPOut, Tx_Info, B_IsRefreshParent, "", "");
	}

	/**
	 * 显示一个警告窗口
	 * 
	 * @param out
	 *            输出流
	 * @param warnMsg
	 *            警告消息
	 */
	public static void warn(Writer out, String warnMsg) {
		try {
			// Unlike message, the text travels in a URL built by getKUrl, so a long warning is
			// held in HashMap_KUrl and only its id appears in the redirect.
			String dialogUrl = getKUrl("/kass/common_dialog/dialog.jsp",
					new String[][] { { "Tx_Error", warnMsg } });
			out.write("<script>window.location=\"" + dialogUrl + "\";</script>");
		} catch (Exception e) {
		}
	}

	// 输出错误对话框页面
	private static void errorHTML(Writer out, Exception e, String par1,
			String par2, String par3, String par4, String par5) {
		try {
			String errMsg = "", er = "";
			// The dialog text is the exception message, else its toString, else the literal Error
			// when there is no exception or both are empty.
			if (e != null) {
				errMsg = e.getMessage();
				if (errMsg == null)
					errMsg = e.toString();
			}
			if (errMsg == null || errMsg.length() == 0) {
				errMsg = "Error";
			}
			// Gathers the exception summary, one indented line per stack frame and each non-null
			// parameter as Parameter_n: value, separated by CRLF.
			StringBuffer buffer = new StringBuffer();
			if (e != null) {
				buffer.append(e.toString()).append("\r\n");
				StackTraceElement[] eTrace = e.getStackTrace();
				for (int i = 0; i < eTrace.length; i++) {
					buffer.append("&nbsp;&nbsp;&nbsp;&nbsp; at ").append(
							eTrace[i]).append("\r\n");
				}
			}
			if (par1 != null) {
				if (par1 instanceof String) {
					buffer.append("Parameter_1: " + par1);
					buffer.append("\r\n");
				} else {
					buffer.append("Parameter_1: " + String.valueOf(par1));
					buffer.append("\r\n");
				}
			}
			if (par2 != null) {
				if (par2 instanceof String) {
					buffer.append("Parameter_2: " + par2);
					buffer.append("\r\n");
				} else {
					buffer.append("Parameter_2: " + String.valueOf(par2));
					buffer.append("\r\n");
				}
			}
			if (par3 != null) {
				if (par3 instanceof String) {
					buffer.append("Parameter_3: " + par3);
					buffer.append("\r\n");
				} else {
					buffer.append("Parameter_3: " + String.valueOf(par3));
					buffer.append("\r\n");
				}
			}
			if (par4 != null) {
				if (par4 instanceof String) {
					buffer.append("Parameter_4: " + par4);
					buffer.append("\r\n");
				} else {
					buffer.append("Parameter_4: " + String.valueOf(par4));
					buffer.append("\r\n");
				}
			}
			if (par5 != null) {
				if (par5 instanceof String) {
					buffer.append("Parameter_5: " + par5);
					buffer.append("\r\n");
				} else {
					buffer.append("Parameter_5: " + String.valueOf(par5));
					buffer.append("\r\n");
				}
			}
			er = buffer.toString();
			// Same auto-submitting form as message, but the text goes in a Tx_Error field instead
			// of Tx_Info.
			String Tx_HTML = "";
			Tx_HTML += "<html><body>\r\n";
			Tx_HTML +=
					"<form action='/kass/common_dialog/dialog.jsp' method='post' id='frm' name='frm'>\r\n";
			Tx_HTML +=
					"<input type='hidden' id='Tx_Error' name='Tx_Error' value=\""
							+ escQuote(errMsg) + "\">\r\n";
			Tx_HTML += "</form></body></html>\r\n";
			Tx_HTML +=
					"<script type='text/javascript' src='/kass/common_js/Global.js'></script>\r\n";
			Tx_HTML += "<script>\r\n";
			Tx_HTML += "$(document).ready(function(){\r\n";
			Tx_HTML += "\t$('#frm').submit();\r\n";
			Tx_HTML += "});\r\n";
			Tx_HTML += "</script>\r\n";
			out.write(Tx_HTML);
		} catch (Exception e2) {

		}
	}

	/**
	 * 显示错误对话框并记录错误日志
	 * 
	 * @param out
	 *            输出流
	 * @param e
	 *            异常
	 */
	public static void error(Writer out, Exception e, String par1, String par2,
			String par3, String par4, String par5) {
		// Shows the dialog first, then logs the same exception and parameters through KLog. The
		// shorter overloads below pass null to errorHTML for the slots they lack.
		errorHTML(out, e, par1, par2, par3, par4, par5);
		com.calrovik.commons.utils.KLog.error(e, par1, par2, par3, par4, par5);
	}

	/**
	 * 显示错误对话框并记录错误日志
	 * 
	 * @param out
	 *            输出流
	 * @param e
	 *            异常
	 */
	public static void error(Writer out, Exception e, String par1, String par2,
			String par3, String par4) {
		errorHTML(out, e, par1, par2, par3, par4, null);
		com.calrovik.commons.utils.KLog.error(e, par1, par2, par3, par4);
	}

	/**
	 * 显示错误对话框并记录错误日志
	 * 
	 * @param out
	 *            输出流
	 * @param e
	 *            异常
	 */
	public static void error(Writer out, Exception e, String par1, String par2,
			String par3) {
		errorHTML(out, e, par1, par2, par3, null, null);
		com.calrovik.commons.utils.KLog.error(e, par1, par2, par3);
	}

	/**
	 * 显示错误对话框并记录错误日志
	 * 
	 * @param out
	 *            输出流
	 * @param e
	 *            异常
	 */
	public static void error(Writer out, Exception e, String par1, String par2) {
		errorHTML(out, e, par1, par2, null, null, null);
		com.calrovik.commons.utils.KLog.error(e, par1, par2);
	}

	/**
	 * 显示错误对话框并记录错误日志
	 * 
	 * @param out
	 *            输出流
	 * @param e
	 *            异常
	 */
	public static void error(Writer out, Exception e, String par1) {
		errorHTML(out, e, par1, null, null, null, null);
		com.calrovik.commons.utils.KLog.error(e, par1);
	}

	/**
	 * 显示错误对话框并记录错误日志
	 * 
	 * @param out
	 *            输出流
	 * @param e
	 *            异常
	 */
	public static void error(Writer out, Exception e) {
		errorHTML(out, e, null, null, null, null, null);
		com.calrovik.commons.utils.KLog.error(e);
	}

	/*
	 * 第三组
	 */

	private static final String _UrlReplaceChars[][] = {
			{ "'", "\'", "__2__4__" }, { "#", "#", "__3__5__" },
			{ "+", "\\+", "__4__3__" }, };

	/**
	 * 从URL获取参数
	 * 
	 * @param Tx_Name
	 *            参数名称
	 * @return 参数的值
	 */
	public static String getPara(HttpServletRequest request, String Tx_Name) {
		// A null request or an empty name yields an empty string before the query is touched.
		if (request == null) {
			return "";
		}
		if (Tx_Name == null || Tx_Name.length() == 0) {
			return "";
		}

		String Tx_Q = request.getQueryString();

		try {
			// Decoded twice to undo the two URLEncoder passes applied by getKUrl. A null query
			// string makes decode throw, which the catch turns into an empty result.
			Tx_Q = URLDecoder.decode(Tx_Q, "UTF-8");
			Tx_Q = URLDecoder.decode(Tx_Q, "UTF-8");
		} catch (Exception e) {
			return "";
		}

		if (Tx_Q == null || Tx_Q.length() == 0) {
			return "";
		}
		try {
			String Q[] = Tx_Q.split(_UrlSplit_B);
			if (Q == null) {
				return "";
			}

			// The first pass looks only for Pk_KURL_OperationId, and the last occurrence wins.
			// split > 0 also skips any segment whose name would be empty.
			boolean OpenKURL = false;
			String OperationId = "";
			// 先查找是否带有缓存参数的操作编号
			for (int i = 0; i < Q.length; i++) {
				int split = Q[i].indexOf(_UrlSplit_A);
				if (split > 0) {
					String name = Q[i].substring(0, split);
					String value = Q[i].substring(split
							+ _UrlSplit_A.length());
					if (name.equals("Pk_KURL_OperationId")) {
						OpenKURL = true;
						OperationId = value;
					}
				}
			}
			if (OpenKURL) {
				// The cached text is handed out once: it moves into a request attribute and leaves
				// the map, so later calls in the same request read the attribute. If the id is in
				// neither place, getAttribute returns null, the split throws, and the outer catch
				// logs the error and returns empty.
				if (HashMap_KUrl.containsKey("KUrl_Content_" + OperationId)) {
					request.setAttribute("Tx_KURL_Parameters",
							(String) HashMap_KUrl.get("KUrl_Content_" + OperationId));
					HashMap_KUrl.remove("KUrl_Content_" + OperationId);
				}
				Q = ((String) request.getAttribute("Tx_KURL_Parameters"))
						.split(_UrlSplit_B);
			}

			if (Q == null) {
				return "";
			}
			// The second pass returns the first segment whose name equals Tx_Name, compared
			// case-sensitively.
			for (int i = 0; i < Q.length; i++) {
				if (Q[i] == null || Q[i].length() == 0) {
					continue;
				}
				int split = Q[i].indexOf(_UrlSplit_A);
				if (split > 0) {
					String name = Q[i].substring(0, split);
					String value = Q[i].substring(split
							+ _UrlSplit_A.length());
					if (name == null || name.length() == 0) {
						continue;
					}

					if (name.equals(Tx_Name)) {
						if (value == null || value.length() <= 0)
							return "";
						// Restores the characters that getKUrl replaced, so a__4__3__b becomes
						// a+b. The tokens contain no regex metacharacters, so replaceAll matches
						// them literally.
						if (_UrlReplaceChars.length > 0) {
							for (int j = 0; j < _UrlReplaceChars.length; j++) {
								if (value
										.indexOf(_UrlReplaceChars[j][2]) >= 0) {
									value = value.replaceAll(
											_UrlReplaceChars[j][2],
											_UrlReplaceChars[j][0]);
								}
							}
						}
						if (value == null || value.length() == 0) {
							return "";
						}
						return value;
					}
				}
			}
			return "";
		} catch (Exception e) {
			// Invalid parameters
			com.calrovik.commons.utils.KLog.error(e);
			return "";
		}
	}

	/**
	 * getKUrl adds the pair text under KUrl_Content_ plus a random id when the encoded URL would
	 * be too long. getPara removes that entry the first time it reads it.
	 */
	public static ConcurrentHashMap HashMap_KUrl = new ConcurrentHashMap();

	/**
	 * 根据页面与参数对获取URL
	 * 
	 * @param Tx_URL
	 *            URL
	 * @param Parameters
	 *            参数对
	 * @return 整合后的URL
	 */
	public static String getKUrl(String Tx_URL, String[][] Parameters) {
		// An empty URL gives an empty string; no parameters give the URL unchanged, with no query.
		if (Tx_URL == null || Tx_URL.length() == 0) {
			return "";
		}
		if (Parameters == null || Parameters.length == 0) {
			return Tx_URL;
		}
		String Tx_KUrl = "", Tx_P_Value = "";
		try {
			for (int i = 0; i < Parameters.length; i++) {
				// Each row needs at least two entries; a shorter row throws, and the catch logs it
				// and returns an empty string. Rows with a null or empty key are skipped, and a
				// null value is sent as empty.
				String param_key = Parameters[i][0];
				String param_value = Parameters[i][1];
				if (param_key == null || param_key.length() == 0) {
					continue;
				}
				if (param_value == null) {
					param_value = "";
				}
				// Each ', # and + in the value becomes its token, with the second column used as
				// the regex because + must be escaped. For example, a+b#c becomes
				// a__4__3__b__3__5__c.
				if (_UrlReplaceChars != null) {
					for (int j = 0; j < _UrlReplaceChars.length; j++) {
						if (param_value
								.indexOf(_UrlReplaceChars[j][0]) >= 0) {
							param_value = param_value.replaceAll(
									(_UrlReplaceChars[j][1]),
									_UrlReplaceChars[j][2]);
						}
					}
				}

				// Every pair, including the last, is followed by ~~!!~~. String.split drops the
				// trailing empty piece when the text is read back.
				Tx_P_Value += param_key + _UrlSplit_A + param_value
						+ _UrlSplit_B;
			}

			// The limit applies to the double-encoded text. Each non-ASCII UTF-8 byte grows to
			// five characters (for example %25E4), so a value of 140 CJK characters alone reaches
			// 140×3×5 = 2100 and goes to the cache.
			int gbkMaxPostInput = 2000;
			boolean IsTooLong = false;
			String encodedValue = "";
			encodedValue = URLEncoder.encode(URLEncoder.encode(Tx_P_Value,
					"UTF-8"), "UTF-8");
			if (encodedValue.length() > gbkMaxPostInput) {
				IsTooLong = true;
			}

			if (IsTooLong == false) {
				Tx_KUrl = URLEncoder.encode(URLEncoder.encode(Tx_P_Value,
						"UTF-8"), "UTF-8");
			} else {
				// The map keeps the raw pair text, not the encoded form. The URL then carries only
				// the id pair, itself double-encoded.
				String Tx_Key = com.calrovik.commons.utils.KStringTools.getRandomId();
				// 存入缓存
				HashMap_KUrl.put("KUrl_Content_" + Tx_Key, Tx_P_Value);

				// 传入Key
				Tx_KUrl = URLEncoder.encode(URLEncoder.encode(
						"Pk_KURL_OperationId" + _UrlSplit_A + Tx_Key, "UTF-8"),
						"UTF-8");
			}

			Tx_KUrl = Tx_URL + "?" + Tx_KUrl;
			return Tx_KUrl;
		} catch (Exception e) {
			com.calrovik.commons.utils.KLog.error(e);
			return "";
		}

	}

	/**
	 * 从一个特定URL获取参数
	 * 
	 * @param Tx_URL
	 *            URL
	 * @param Tx_Name
	 *            参数名称
	 * @return 参数的值
	 */
	public static String getParaOfKURL(String Tx_URL, String Tx_Name) {
		try {
			// Decodes twice and reads from the first ?. Unlike getPara, it never consults
			// HashMap_KUrl, matches the name ignoring case, and leaves tokens such as __4__3__ in
			// place.
			Tx_URL = URLDecoder.decode(Tx_URL, "UTF-8");
			Tx_URL = URLDecoder.decode(Tx_URL, "UTF-8");
			if (Tx_URL.indexOf("?") < 0) {
				return "";
			}
			String Tx_Q = Tx_URL.substring(Tx_URL.indexOf("?") + 1);
			String[] Q = Tx_Q.split(_UrlSplit_B);
			if (Q != null && Q.length > 0) {
				for (int i = 0; i < Q.length; i++) {
					if (Q[i] == null || Q[i].length() <= 0)
						continue;
					// Splitting name~!~ yields one piece because split drops trailing empties, so
					// an empty value returns empty. Text after a second ~!~ inside the value is
					// not returned.
					String Q_P[] = Q[i].split(_UrlSplit_A);
					if (Q_P != null && Q_P.length > 0) {
						if (Q_P[0].equalsIgnoreCase(Tx_Name)) {
							if (Q_P.length >= 2)
								return Q_P[1];
							return "";
						}
					}
				}
			}
			return "";
		} catch (Exception Te) {
			com.calrovik.commons.utils.KLog.error(Te);
			return "";
		}
	}

	/*
	 * HTML 国际化
	 */

	/**
	 * 获取下载文件名(非单字节字符按UTF-8编码为%XX形式)
	 * 
	 * @param filename
	 * @return
	 */
	public static String getDownloadFileName(String filename) {
		// Characters 0–255 are copied unchanged, and any other char is written as its UTF-8 bytes
		// in %XX form; for example, 中 (U+4E2D) becomes %E4%B8%AD. A null filename throws
		// NullPointerException.
		StringBuffer returnTx = new StringBuffer();
		for (int i = 0; i < filename.length(); i++) {
			char ch = filename.charAt(i);
			if (ch >= 0 && ch <= 255) {
				returnTx.append(ch);
			} else {
				byte[] cstr;
				try {
					cstr = Character.toString(ch).getBytes("utf-8");
				} catch (Exception e) {
					com.calrovik.commons.utils.KLog.error(e);
					cstr = new byte[0];
				}
				for (int j = 0; j < cstr.length; j++) {
					// Java bytes are signed, so 256 is added to negatives to print the unsigned
					// value. Every UTF-8 byte of a char above 255 is at least 0x80, so each prints
					// as two hex digits.
					int k = cstr[j];
					if (k < 0)
						k += 256;
					returnTx.append("%"
							+ Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return returnTx.toString();
	}

	/*
	 * HTML 图标
	 */

	private static ConcurrentHashMap _FileIconTable_Small = new ConcurrentHashMap();

	/**
	 * 获取文件图标的路径
	 * 
	 * @param path
	 *            路径参数
	 * @return 返回图标路径
	 */
	public static String getFileIconUrl(String path) {
		// The extension is lower-cased, so .DOC and .doc share one cache entry and one icon file.
		String ext = com.calrovik.commons.utils.KStringTools.getFileExt(path).toLowerCase();
		if (ext == null || ext.length() == 0) {
			return "/kass/_FILE_ICON/normal/file.gif";
		}

		String iconUrl = "";
		if (_FileIconTable_Small.containsKey(ext)) {
			iconUrl = (String) _FileIconTable_Small.get(ext);
		}

		// On a miss, the code checks once whether <ext>.gif exists under the application path and
		// caches either that URL or the generic file.gif. The map is never cleared here, so an
		// icon file added later is not picked up.
		if (iconUrl == null || iconUrl.length() <= 0) {
			String sFile = com.calrovik.bus.KBus.getAppPath() + "/_FILE_ICON/normal/"
					+ ext + ".gif";
			File f = new File(sFile);
			if (f.exists()) {
				iconUrl = "/kass/_FILE_ICON/normal/" + ext + ".gif";
			} else {
				iconUrl = "/kass/_FILE_ICON/normal/file.gif";
			}
			_FileIconTable_Small.put(ext, iconUrl);
		}
		return iconUrl;
	}

	/**
	 * 图标注册表缓存
	 */
	private static ConcurrentHashMap _FileIconTable_Big = new ConcurrentHashMap();

	/**
	 * 获取文件大图标路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getFileIconUrl_Big(String path) {
		// Same lookup as getFileIconUrl, but against the big icon folder and its own cache.
		String ext = com.calrovik.commons.utils.KStringTools.getFileExt(path).toLowerCase();
		if (ext == null || ext.length() == 0) {
			return "/kass/_FILE_ICON/big/file.gif";
		}

		String iconUrl = "";
		if (_FileIconTable_Big.containsKey(ext)) {
			iconUrl = (String) _FileIconTable_Big.get(ext);
		}

		if (iconUrl == null || iconUrl.length() <= 0) {
			String sFile = com.calrovik.bus.KBus.getAppPath() + "/_FILE_ICON/big/" + ext
					+ ".gif";
			File f = new File(sFile);
			if (f.exists()) {
				iconUrl = "/kass/_FILE_ICON/big/" + ext + ".gif";
			} else {
				iconUrl = "/kass/_FILE_ICON/big/file.gif";
			}
			_FileIconTable_Big.put(ext, iconUrl);
		}
		return iconUrl;
	}

	/*
	 * HTML 权限/用户/部门
	 */

	/**
	 * 默认系统用户,在系统中为固定
	 */
	public static final String SYSTEMUSERID = "SYSTEM";

	/**
	 * 根据用户获取用户超链接(点击后可以显示用户详细信息)Html文本
	 * 
	 * @param tx_UID
	 *            用户编码
	 * @return 超链接前端文本表示
	 */
	public static String getUserHtml(String tx_UID) {
		// A null or empty id falls back to SYSTEMUSERID for both the display and the link, with no
		// lookup.
		String resTx = tx_UID;
		if (tx_UID == null || tx_UID.length() == 0) {
			resTx = SYSTEMUSERID;
		}
		String tx_Nick = "";
		String[] tx_Parents = null;
		if (tx_UID != null && tx_UID.length() > 0) {
			// The nickname and parent groups come from the UserModel service through KBus. Any
			// failure is ignored, and the id is shown instead.
			try {
				tx_Nick = (String) com.calrovik.bus.KBus.invoke("UserModel", "getUserNickName",
						new Object[] { tx_UID });
				tx_Parents = (String[]) com.calrovik.bus.KBus.invoke("UserModel",
						"getParentGroupsOfUser", new Object[] { tx_UID });
			} catch (Exception ne) {
			}
		}
		String tx_Title = "";
		if (tx_Nick == null || tx_Nick.length() <= 0) {
			tx_Nick = resTx;
		}
		if (tx_Nick != null && tx_Nick.length() > 0) {
			tx_Title += tx_Nick;
		}
		// The title becomes nick[group1,group2]; an empty group array leaves it ending in [].
		if (tx_Parents != null) {
			String tx_Temp = "";
			tx_Temp += tx_Title + "[";
			for (int pr = 0; pr < tx_Parents.length; pr++) {
				if (pr > 0) {
					tx_Temp += ",";
				}
				tx_Temp += tx_Parents[pr];
			}
			tx_Temp += "]";
			tx_Title = tx_Temp;
		}
		StringBuffer HTMLText = new StringBuffer();
		// The id sits in a JS string inside a single-quoted HTML attribute, and the browser
		// decodes entities before it runs the script. So the id is JS-escaped first and
		// HTML-escaped second: O'Brien is stored as O&#92;&#39;Brien and reaches the script as
		// O\'Brien.
		HTMLText.append("<a href=# "
				+ "onclick='KWin.Dialog_UserDetail_Link(&#39;"
				+ escHtml(escJsString(resTx)) + "&#39;)'"
				+ " title='" + escHtml(tx_Title) + "'>");
		HTMLText.append(escHtml(tx_Nick)).append("</a>");
		return HTMLText.toString();
	}

	/**
	 * A single left-to-right pass, so an & produced here is never escaped again. Encoding the
	 * backslash keeps escJsString output intact inside attributes.
	 */
	private static String escHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			case '\\': b.append("&#92;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Backslash-escapes the characters that would end or break a JS string literal in either quote
	 * style, plus CR and LF.
	 */
	private static String escJsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': b.append("\\\\"); break;
			case '\'': b.append("\\'"); break;
			case '"': b.append("\\\""); break;
			case '\r': b.append("\\r"); break;
			case '\n': b.append("\\n"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/*
	 * 第四组
	 */

	/**
	 * 回车符变换为换行
	 * 
	 * @param Tx_Text
	 * @return
	 */
	public static String Enter2BR(String Tx_Text) {
		// CRLF is replaced first, so it becomes one <br/> rather than two.
		if (Tx_Text == null || Tx_Text.length() == 0) {
			return "";
		}
		return Tx_Text.replaceAll("\r\n", "<br/>").replaceAll("\r",
				"<br/>").replaceAll("\n", "<br/>");
	}

	/**
	 * HTML文本特殊字符转义
	 * 
	 * @param Tx_Text
	 *            待转义字符串
	 * @return
	 */
	public static String htmlESC(String Tx_Text) {
		if (Tx_Text == null) {
			return "";
		}
		// & is left alone, spaces become &#32; and line breaks become plain spaces. Spaces are
		// encoded before line breaks, so a\nb c becomes a b&#32;c, and the new space stays
		// unencoded.
		return Tx_Text.replaceAll("\"", "&quot;").replaceAll("'", "&#39;")
				.replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll(" ", "&#32;")
				.replaceAll("\r\n", " ").replaceAll("\r", " ").replaceAll(
						"\n", " ");
	}

	/**
	 * HTML 转义: unlike htmlESC, also escapes &amp; and keeps spaces and line breaks. Null stays null.
	 */
	public static String htmlEscape(String s) {
		// Null returns null, whereas the other escaping methods here return an empty string.
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * HTML特殊字符转义还原
	 * 
	 * @param Tx_Text
	 *            转义后字符串
	 * @return
	 */
	public static String htmlDESC(String Tx_Text) {
		if (Tx_Text == null) {
			return "";
		}
		// Reverses only htmlESC's entities, so line breaks that htmlESC turned into spaces stay
		// spaces, and &amp; is not decoded.
		return Tx_Text.replaceAll("&quot;", "\"").replaceAll("&#39;",
				"'").replaceAll("&lt;", "<").replaceAll("&gt;", ">")
				.replaceAll("&#32;", " ");
	}

	/**
	 * JS字符串特殊符号转义
	 * 
	 * @param Tx_Text
	 * @return
	 */
	public static String jsESC(String Tx_Text) {
		if (Tx_Text == null || Tx_Text.length() == 0) {
			return "";
		}
		// Backslashes are doubled first so that those added before quotes are not doubled again.
		// Only double quotes are escaped, so say "hi" becomes say \"hi\", and line breaks become
		// spaces.
		return Tx_Text.replaceAll("\\\\", "\\\\\\\\")
				.replaceAll("\"", "\\\\\"").replaceAll("\r\n", " ")
				.replaceAll("\r", " ").replaceAll("\n", " ");
	}

	public static String ParameterDefendFilter(String paraFilter) {
		// Null or empty input is returned as is. Otherwise every double quote, single quote, angle
		// bracket and ampersand is removed rather than escaped, so a<b>&'c' becomes abc.
		if (paraFilter == null || paraFilter.length() == 0) {
			return paraFilter;
		}
		return paraFilter.replaceAll("\"", "").replaceAll("'", "").replaceAll(
				"<", "").replaceAll(">", "").replaceAll("&", "");
	}
}
