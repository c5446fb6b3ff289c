/*
 * Renders the progress page for one file in a multi-file transfer, then polls the server until
 * that transfer ends. Request parameters give the file path, a transfer token, a position in the
 * batch and three callback expressions. The page shows the parent folder, the file name and
 * "[current/total]". Its script asks ajax_token_progress.jsp for the token's status every second
 * and updates the bar, sizes, speed and remaining time. On success, failure or expiry it stops
 * polling and runs the matching callback. Each parameter is escaped for the context it is written
 * into: HTML text, a JavaScript string, or a callback filter.
 */
package org.apache.jsp.basic.file.operation_005fcreatefile.multi;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

public final class iframe_005fprogress_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by every request; it hands out the page context in _jspService, and the
   * finally block gives it back.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Static and never assigned in this class, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // The annotation processor is read from a servlet-context attribute and is null when nothing
    // is stored under that key.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  private static String jsEscape(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** a callback is a call of a function without arguments, e.g. window.parent.JS_OnUpload_Success() */
  private static String callback(String js) {
    // The whole string must match, so "alert(1)" (it has an argument) and "a();b()" (two calls)
    // both give "". A value that passes holds only word characters, dots and parentheses, so it
    // can go into a quoted script literal unescaped. An empty result makes the page's handler skip
    // globalEval.
    return js != null && js.matches("(window\\.parent\\.)?\\w+\\(\\)") ? js : "";
  }

  /**
   * Writes the markup in one pass. Server-side values are printed between fixed fragments, so the
   * order of write and print calls is the page's order.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // Set before the page context is made, so the writer it provides encodes UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // No error page, a session is joined, the buffer is 8 KB and it flushes itself when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
      
	// Raw values; each one is escaped only where it is printed, using the escaping that suits that
	// spot.
	String Tx_FilePath = JspTools.getPara(request, "Tx_FilePath");
	String Tx_TokenId = JspTools.getPara(request, "Tx_TokenId");
	String Js_Success = JspTools.getPara(request, "Js_Success");
	String Js_Error = JspTools.getPara(request, "Js_Error");
	String Js_Cancel = JspTools.getPara(request, "Js_Cancel");
	String I_TotalCount = JspTools.getPara(request, "I_TotalCount");
	String I_CurrentCount = JspTools.getPara(request, "I_CurrentCount");
	

      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/ProgressBar.js\"></script>\r\n\r\n<html>\r\n<body>\r\n<div id=\"ProgressBar\" style=\"height:20px;width:99%;\"></div>\r\n<div id=\"UploadDetails_Table\" style=\"width:100%;margin-top:10px;\">\r\n\t<table border=0 cellspacing=0 cellpadding=0 width=100% style='table-layout:fixed'>\r\n\t\t<tr height=\"25px\">\r\n\t\t\t<td width=\"25%\" align=\"left\" height=\"20\">");
      out.print(KBus.getLang("v.parentfold"));
      out.write(":</td>\r\n\t\t\t<td width=\"75%\" align=\"left\" style='overflow: hidden; white-space:nowrap; text-overflow: ellipsis;'>");
      // The path is split into folder and name, and each part is HTML-escaped on its own.
      out.print(JspTools.htmlEscape(KStringTools.getParentPath(Tx_FilePath)));
      out.write("</td>\r\n\t\t</tr>\t\t\r\n\t\t<tr height=\"25px\">\r\n\t\t\t<td width=\"25%\" align=\"left\" height=\"20\">");
      out.print(KBus.getLang("v.file+v.name"));
      out.write(":</td>\r\n\t\t\t<td width=\"75%\" align=\"left\" >");
      out.print(JspTools.htmlEscape(KStringTools.getName(Tx_FilePath)));
      out.write("&nbsp;[");
      // The counts are echoed as text and never parsed, so values that are not numbers still
      // render, escaped.
      out.print(JspTools.htmlEscape(I_CurrentCount));
      out.write('/');
      out.print(JspTools.htmlEscape(I_TotalCount));
      out.write("]</td>\r\n\t\t</tr>\r\n\t\t<tr height=\"25px\">\r\n\t\t\t<td width=\"25%\" align=\"left\" height=\"20\">");
      out.print(KBus.getLang("v.file+v.size"));
      out.write(":</td>\r\n\t\t\t<td width=\"75%\" align=\"left\" id=\"details_TotalSize\"></td>\r\n\t\t</tr>\r\n\t\t<tr height=\"25px\">\r\n\t\t\t<td width=\"25%\" align=\"left\" height=\"20\">");
      out.print(KBus.getLang("m.000043"));
      out.write(":</td><!-- m.000043=已上传 -->\r\n\t\t\t<td width=\"75%\" align=\"left\" id=\"details_UploadedSize\"></td>\r\n\t\t</tr>\r\n\t\t<tr height=\"25px\">\r\n\t\t\t<td width=\"25%\" align=\"left\" height=\"20\">");
      out.print(KBus.getLang("m.000044"));
      out.write(":</td><!-- m.000044=上传速度 -->\r\n\t\t\t<td width=\"75%\" align=\"left\" id=\"details_UploadSpeed\"></td>\r\n\t\t</tr>\r\n\t\t<tr height=\"25px\">\r\n\t\t\t<td width=\"25%\" align=\"left\" height=\"20\">");
      out.print(KBus.getLang("m.000045"));
      out.write(":</td><!-- m.000045=剩余时间 -->\r\n\t\t\t<td width=\"75%\" align=\"left\" id=\"details_RemainTime\"></td>\r\n\t\t</tr>\r\n\t</table>\r\n</div>\r\n<div id='CancelDiv'  class=\"Div_Button_Container\">\r\n\t<button onclick=\"Event_Cancel();\">");
      out.print(KBus.getLang("v.cancel"));
      // The interval handle is kept so that the end states can stop polling. starttime is taken
      // when the script runs, so the speed is measured from page load, not from the start of the
      // upload.
      out.write("</button>\r\n</div>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n<script>\r\nvar handle = 0;\r\n$(document).ready(function(){\r\n\treset();\r\n\thandle = setInterval(\"update()\", 1000);\t /** 每隔1000MS执行update一次***/\r\n});\r\nfunction reset(){\r\n\t$(\"#ProgressBar\").ProgressBar_Set(0);\r\n\t$(\"#details_TotalSize\").html(\"\");\r\n\t$(\"#details_UploadedSize\").html(\"\");\r\n\t$(\"#details_UploadSpeed\").html(\"\");\r\n\t$(\"#details_RemainTime\").html(\"\");\r\n}\r\nvar starttime = new Date().getTime();\r\nfunction update(){\r\n\ttry{\r\n\t\tvar result = Ajax(\"/kass/basic/file/operation_createfile/token/ajax_token_progress.jsp\", {\"Tx_TokenId\": \"");
      // The token lands inside a JavaScript string literal, so it needs jsEscape here rather than
      // HTML escaping.
      out.print(jsEscape(Tx_TokenId));
      out.write("\"});\r\n\t\tvar Tx_TokenStatus = result.get(\"Tx_TokenStatus\");\r\n\t\tvar Tx_TokenError = result.get(\"Tx_TokenError\");\r\n\t\tvar L_TotalSize = parseInt(result.get(\"L_TotalSize\"));\r\n\t\tvar L_UploadSize = parseInt(result.get(\"L_UploadSize\"));\r\n\t\t\t\t\r\n\t\tif(Tx_TokenStatus==\"");
      // These status words are compared with the exact strings the progress endpoint returns.
      // "wait" clears the display; a status not listed leaves the display as it is and keeps
      // polling.
      out.print("wait");
      out.write("\"){\r\n\t\t\treset();\r\n\t\t}else if(Tx_TokenStatus==\"");
      out.print("transfer");
      // Example: 3,000,000 of 4,000,000 bytes gives percent 75. The clamp stops a count that
      // overshoots from pushing the bar past 100. The speed is the total uploaded divided by the
      // seconds since load, so it is an average, not the current rate. Remaining time is only
      // computed when speed > 0; otherwise remain_str stays empty.
      out.write("\"){\t\r\n\t\t\t$(\"#details_TotalSize\").html( FormatBytes(L_TotalSize) );\t\t\t\r\n\t\t\t$(\"#details_UploadedSize\").html( FormatBytes(L_UploadSize) );\t\t\t\r\n\t\t\tvar percent = parseInt( L_UploadSize*100/L_TotalSize );\r\n\t\t\tif(percent>100)\r\n\t\t\t\tpercent = 100;\t\t\t\r\n\t\t\t$(\"#ProgressBar\").ProgressBar_Set(percent);\r\n\t\t\tvar speed_str = \"\";\r\n\t\t\tvar remain_str = \"\";\r\n\t\t\tvar usedsecond = parseFloat(new Date().getTime() - starttime)/1000;\r\n\t\t\tvar speed = parseInt(L_UploadSize)/usedsecond;\r\n\t\t\tif(speed<1024){\r\n\t\t\t\tspeed_str = speed + \"B/S\";\r\n\t\t\t}else if(speed<1024*1024){\r\n\t\t\t\tspeed_str = parseInt(speed/1024)+\"KB/S\";\r\n\t\t\t}else{\r\n\t\t\t\tspeed_str = parseFloat(speed/(1024*1024)).toFixed(2) +\"MB/S\";\r\n\t\t\t}\r\n\t\t\tvar needsecond = -1;\r\n\t\t\tif( speed>0 ){\r\n\t\t\t\tneedsecond = parseInt((parseInt(L_TotalSize)-parseInt(L_UploadSize))/speed);\r\n\t\t\t\tvar remainsec=0;\r\n\t\t\t\tvar remainmin=0;\r\n\t\t\t\tvar remainhour=0;\r\n\t\t\t\tif(needsecond<60){\r\n\t\t\t\t\tremainsec = needsecond;\r\n\t\t\t\t}else if(needsecond<60*60){\r\n\t\t\t\t\tremainmin = parseInt(needsecond/60);\r\n\t\t\t\t\tremainsec = needsecond-remainmin*60;\r\n");
      // Example: needsecond 3725 gives 1 hour, (3725-3600)/60 = 2 minutes and 3725-120-3600 = 5
      // seconds. Hours and minutes are shown only when non-zero, but seconds are always shown.
      out.write("\t\t\t\t}else{\r\n\t\t\t\t\tremainhour = parseInt(needsecond/3600);\r\n\t\t\t\t\tremainmin = parseInt((needsecond-remainhour*3600)/60);\r\n\t\t\t\t\tremainsec = needsecond-remainmin*60-remainhour*3600;\r\n\t\t\t\t}\r\n\t\t\t\tif(remainhour>0)\r\n\t\t\t\t\tremain_str += remainhour+\"");
      out.print(KBus.getLang("v.hour"));
      out.write("\";\r\n\t\t\t\tif(remainmin>0)\r\n\t\t\t\t\tremain_str += remainmin+\"");
      out.print(KBus.getLang("v.minute"));
      out.write("\";\r\n\t\t\t\tremain_str += remainsec+\"");
      out.print(KBus.getLang("v.second"));
      out.write("\";\r\n\t\t\t}\t\t\t\r\n\t\t\t$(\"#details_UploadSpeed\").html( speed_str );\r\n\t\t\t$(\"#details_RemainTime\").html( remain_str );\t\t\t\r\n\t\t}else if(Tx_TokenStatus==\"");
      out.print("success");
      // Success and failure each clear the interval after their handler runs, so no further
      // requests follow a final state.
      out.write("\"){\r\n\t\t\tEvent_Success();\r\n\t\t\tclearInterval(handle);\r\n\t\t}else if(Tx_TokenStatus==\"");
      out.print("failure");
      out.write("\"){\r\n\t\t\tEvent_Error(Tx_TokenError);\r\n\t\t\tclearInterval(handle);\r\n\t\t}else if(Tx_TokenStatus==\"");
      out.print("expired");
      out.write("\"){\r\n\t\t\tvar error = \"");
      // Expiry is reported through the same path as a failure, using a localized message instead
      // of the server's error text.
      out.print(KBus.getLang("e.100070"));
      out.write("\";\t/*** e.100070=令牌已过期 ***/\r\n\t\t\tEvent_Error(error);\r\n\t\t\tclearInterval(handle);\r\n\t\t}else{\r\n\t\t}\t\t\r\n\t}catch(e){\r\n\t\talert(e);\r\n\t}\r\n}\r\nfunction Event_Success(){\r\n\ttry{\r\n\t\tvar js = \"");
      // The output of callback() is either empty or a single no-argument call, and it is written
      // straight into the literal that globalEval runs.
      out.print(callback(Js_Success));
      // The message is stored before the callback is evaluated, so a parent callback can read it
      // at once through JS_GetTransferError.
      out.write("\";\r\n\t\tif(js!=null && js.length>0)\r\n\t\t\tjQuery.globalEval(js);\r\n\t}catch(e){\r\n\t}\r\n}\r\nfunction Event_Error(error){\r\n\ttry{\r\n\t\t/*** 将错误消息保存起来 ***/\r\n\t\tm_TransferError = error;\r\n\t\tvar js = \"");
      out.print(callback(Js_Error));
      out.write("\";\r\n\t\tif(js!=null && js.length>0)\r\n\t\t\tjQuery.globalEval(js);\r\n\t}catch(e){\r\n\t}\r\n}\r\nfunction Event_Cancel(){\r\n\ttry{\r\n\t\tvar js = \"");
      out.print(callback(Js_Cancel));
      // Example: FormatBytes(1536) gives "1KB (1,536)". In thousands, 1234567 becomes "1234,567"
      // and then "1,234,567": each pass of the greedy regex inserts the rightmost comma still
      // missing, and the loop ends when no four-digit run remains.
      out.write("\";\r\n\t\tif(js!=null && js.length>0)\r\n\t\t\tjQuery.globalEval(js);\r\n\t}catch(e){\r\n\t}\r\n}\r\n/*** (该函数供外部调用)获取传输错误信息 ***/\r\nvar m_TransferError = \"\";\r\nfunction JS_GetTransferError(){\r\n\treturn m_TransferError;\r\n}\r\n</script>\r\n\r\n\r\n<script>\r\n/** 格式化数据--字节 ***/\r\nfunction FormatBytes(byte){\r\n\tvar result = \"\";\r\n\tif(byte<1024){\r\n\t\tresult = byte + \"B\";\r\n\t}else if(byte<1024*1024){\r\n\t\tresult = parseInt(byte/1024)+\"KB (\"+ thousands(parseInt(byte)) +\")\";\r\n\t}else{\r\n\t\tresult = parseFloat(byte/(1024*1024)).toFixed(2) +\"MB (\"+ thousands(parseInt(byte)) +\")\";\r\n\t}\r\n\treturn result;\r\n}\r\n/** 给数字加千分位 ***/\r\nfunction thousands(num){\r\n   if(isNaN(num)){\r\n      return\"\";\r\n   }\r\n   num = num+\"\";\r\n   if(/^.*\\..*$/.test(num)){\r\n      var pointIndex =num.lastIndexOf(\".\");\r\n      var intPart = num.substring(0,pointIndex);\r\n      var pointPart =num.substring(pointIndex+1,num.length);\r\n      intPart = intPart +\"\";\r\n      var re =/(-?\\d+)(\\d{3})/\r\n      while(re.test(intPart)){\r\n          intPart =intPart.replace(re,\"$1,$2\")\r\n      }\r\n      num = intPart+\".\"+pointPart;\r\n");
      out.write("   }else{\r\n      num = num +\"\";\r\n      var re =/(-?\\d+)(\\d{3})/\r\n      while(re.test(num)){\r\n\t      num =num.replace(re,\"$1,$2\")\r\n      }\r\n   }\r\n   return num;\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page with no error handling. Any other throwable discards the
      // buffered output that has not been sent, so a half-written page is not delivered, and then
      // goes to the container's exception handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including errors, so the page context always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
