/*
 * Renders the dialog that shows the progress of one file copy, and embeds a script that drives the
 * copy from the browser. Each request makes a new random id and writes it into every script call,
 * so the start, progress, overwrite and cancel requests all refer to the same copy operation. The
 * script starts the copy by loading action_do_copy_file.jsp in a hidden iframe, then polls
 * ajax_get_progress.jsp every 500 ms and updates the name, path, count and progress bar. Polling
 * stops while an overwrite prompt is open and starts again once the user answers.
 */
package org.apache.jsp.units.mydocument.operation_005fcopy;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005fdo_005fcopy_jsp extends HttpJspBase
    implements JspSourceDependent {


    /**
     * One factory shared by every instance; _jspService gets a page context from it and hands that
     * context back to it when the request ends.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

    private javax.el.ExpressionFactory _el_expressionfactory;
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    public Object getDependants() {
        return _jspx_dependants;
    }

    public void _jspInit() {
        // Runs once before any request is served, caching the expression factory and annotation
        // processor from the servlet context.
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    public void _jspDestroy() {
    }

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
      response.setContentType("text/html; charset=utf-8");
      // The arguments mean no error page URL, a session is used, an 8192-byte buffer and
      // autoflush; the buffer is what the catch block clears on failure.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("\r\n\r\n\r\n\r\n");

	String userid = KBus.getThreadUserId();
	// A fresh id on each page load, so reloading the dialog starts a separate copy operation
	// rather than rejoining an earlier one.
	String randomid = KStringTools.getRandomId();
	// A missing parameter becomes "" because escapeJs calls value.length() and would throw a
	// NullPointerException on null.
	String KPropOperationId = JspTools.getPara(request, "Pk_PropOperationId")==null?"":JspTools.getPara(request, "Pk_PropOperationId");

      out.write("\t\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/ProgressBar.js\"></script>\r\n\r\n\r\n<html>\r\n<body>\r\n<div id=\"ProgressBar\" style=\"width:99%; height:20; margin-bottom:10px;\"></div>\r\n\r\n<table width=100% border=0>\r\n<tr height=30 valign=top>\r\n\t<td width=140>");
      // Labels come from KBus.getLang by key, so the table text follows the user's language.
      out.print( KBus.getLang("v.file+v.name") );
      out.write(":</td>\r\n\t<td><span id=\"FileName\"></span></td>\r\n</tr>\r\n<tr height=30 valign=top>\r\n\t<td width=140>");
      out.print( KBus.getLang("v.srclocation") );
      out.write(":</td>\r\n\t<td><span id=\"SourcePath\"></span></td>\r\n</tr>\r\n<tr height=30 valign=top>\r\n\t<td width=140>");
      out.print( KBus.getLang("v.destlocation") );
      out.write(":</td>\r\n\t<td><span id=\"TargetPath\"></span></td>\r\n</tr>\r\n<tr height=30 valign=top>\r\n\t<td width=140>");
      out.print( KBus.getLang("v.copyok") );
      out.write(":</td>\r\n\t<td><span id=\"CopyedCount\"></span></td>\r\n</tr>\r\n</table>\r\n\r\n<!-- 按钮区域 -->\r\n<div class=\"Div_Button_Container\" style='margin-top:10px;'>\r\n\t<button onclick=\"doCancel()\">");
      out.print( KBus.getLang("v.cancel") );
      // Sizes the dialog to 500 by 250, then points the hidden iframe at the copy action with both
      // ids, which starts the copy without leaving the page.
      out.write("</button>\r\n</div>\r\n\r\n\r\n<!-- 复制操作的iframe(不可见) -->\r\n<iframe style=\"display:none;\" id=\"CopyFrame\" name=\"CopyFrame\" src=\"\" width=0 height=0></iframe>\r\n\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n<script type=text/javascript>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 500, 250);\r\n});\r\n\r\nvar handle = 0;\r\n$(document).ready(function(){\t\r\n\t/** 触发复制操作 ***/\t\r\n\tvar url = new KUrl(\"action_do_copy_file.jsp\");\r\n\turl.put(\"Pk_CopyOperationId\",\"");
      out.print(randomid);
      out.write("\");\r\n\turl.put(\"Pk_PropOperationId\",\"");
      // The parameter comes from the request and lands inside a double-quoted JavaScript string,
      // so it goes through escapeJs first.
      out.print(escapeJs(KPropOperationId));
      out.write("\");\r\n\t$(\"#CopyFrame\").attr(\"src\",url.toString());\r\n\r\n\t$(\"#ProgressBar\").ProgressBar_Set(0);\r\n\r\n\t/** 启动刷新进度信息的任务 ***/\r\n\thandle = setInterval(\"update()\", 500);\t /** 每隔500MS执行update一次***/\t\r\n});\r\n\r\n/** 标记: 是否某个目标路径用户选择了覆盖 ***/\r\nvar Map_OverWrite = new HashMap();\r\n\t\r\nfunction update(){\r\n\ttry{\r\n\t\tvar result = Ajax(\"ajax_get_progress.jsp\",{\"Pk_CopyOperationId\":\"");
      out.print(randomid);
      // Each poll splits the current paths at the last slash: "/a/b.txt" gives name "b.txt" and
      // folder "/a", while "/b.txt" gives an empty folder that is shown as "/". Progress is
      // parseInt(copied*100/total), so 3 of 8 files gives 37. For status 2, Map_OverWrite makes
      // sure each target path is asked about only once, and clearInterval stops polling until the
      // user answers. Status 3, 4 and -1 end polling for good.
      out.write("\"});\t\t\r\n\t\t/** 当前状态 **/\t\r\n\t\t/** 0表示正在准备中，1表示正在执行复制操作，2表示暂停复制(等待用户选择是否覆盖文件)，3表示用户取消了该复制操作, 4表示复制成功，-1表示复制失败  **/\r\n\t\tvar CopyStatus = result.get(\"CopyStatus\");\t\r\n\t\t/** 文件总个数 **/\r\n\t\tvar TotalFileCount = result.get(\"TotalFileCount\");\t\r\n\t\tvar CopyedFileCount = result.get(\"CopyedFileCount\");\r\n\t\t\r\n\t\t/** 当前复制的文件源位置 **/\r\n\t\tvar CopySourcePath = result.get(\"CopySourcePath\");\r\n\t\tvar CopyFileName = CopySourcePath.substring(CopySourcePath.lastIndexOf(\"/\")+1);\r\n\t\tvar CopySourceDir = CopySourcePath.substring(0, CopySourcePath.lastIndexOf(\"/\"));\r\n\t\tif(CopySourceDir.length==0)\r\n\t\t\tCopySourceDir = \"/\";\r\n\t\t/** 当前复制的文件目标位置 **/\r\n\t\tvar CopyTargetPath = result.get(\"CopyTargetPath\");\t\t\r\n\t\tvar CopyTargetDir = CopyTargetPath.substring(0, CopyTargetPath.lastIndexOf(\"/\"));\r\n\t\tif(CopyTargetDir.length==0)\r\n\t\t\tCopyTargetDir = \"/\";\r\n\t\t/** 出错信息 **/\r\n\t\tvar CopyErrorMsg = result.get(\"CopyErrorMsg\");\t\t\r\n\r\n\t\tif( CopyStatus=='0' ){\t\t\t/** 0表示正在准备中 ***/\r\n\t\t\t$('#FileName').html(\"\");\r\n\t\t\t$('#SourcePath').html(\"\");\r\n\t\t\t$('#TargetPath').html(\"\");\r\n\t\t\t$(\"#ProgressBar\").ProgressBar_Set(0);\r\n\t\t\t$('#CopyedCount').html(\"\");\t\t\t\r\n\t\t}else if( CopyStatus=='1' ){\t/** 1表示正在执行复制操作 ***/\r\n\t\t\t$('#FileName').html(CopyFileName);\r\n\t\t\t$('#SourcePath').html(CopySourceDir);\r\n\t\t\t$('#TargetPath').html(CopyTargetDir);\r\n\t\t\t$(\"#ProgressBar\").ProgressBar_Set( parseInt(CopyedFileCount*100/TotalFileCount) );\r\n\t\t\t$('#CopyedCount').html(CopyedFileCount + \" / \" + TotalFileCount);\r\n\t\t}else if( CopyStatus=='2' ){\t/** 2表示暂停复制(等待用户选择是否覆盖文件) ***/\r\n\t\t\t$('#FileName').html(CopyFileName);\r\n\t\t\t$('#SourcePath').html(CopySourceDir);\r\n\t\t\t$('#TargetPath').html(CopyTargetDir);\r\n\t\t\t$(\"#ProgressBar\").ProgressBar_Set( parseInt(CopyedFileCount*100/TotalFileCount) );\r\n\t\t\t$('#CopyedCount').html(CopyedFileCount + \" / \" + TotalFileCount);\r\n\r\n\t\t\tif( Map_OverWrite.containsKey(CopyTargetPath)  ){\r\n\t\t\t}else{\r\n\t\t\t\tMap_OverWrite.put(CopyTargetPath, 1);\r\n\t\t\t\t\r\n\t\t\t\tclearInterval(handle);\r\n\t\t\t\tvar msg = \"<div>");
      out.print( KBus.getLang("v.existfile") );
      out.write(": \"+CopyTargetPath+\"</div>\";\r\n\t\t\t\tmsg += \"<div style='margin-top:5px;'>");
      // Message shown under the conflicting path in the overwrite prompt.
      out.print( KBus.getLang("m.000003") );
      out.write("</div>\";\r\n\t\t\t\tvar BtnArray_Labels = [\"");
      out.print( KBus.getLang("v.ok") );
      out.write("\", \"");
      out.print( KBus.getLang("v.cancel") );
      // Flag_ApplyToAll is reset before each prompt and set only by the apply-to-all callback that
      // KWin.SelectOperation receives, so OK overwrites everything only when that option was
      // picked for this prompt.
      out.write("\"];\r\n\t\t\t\tvar BtnArray_Fns = [fn_select_ok, fn_select_cancel];\r\n\t\t\t\tFlag_ApplyToAll = false;\t\t\t\t\r\n\t\t\t\tKWin.SelectOperation( msg, BtnArray_Labels, BtnArray_Fns, fn_select_applytoall);\r\n\t\t\t}\r\n\t\t}else if( CopyStatus=='3' ){\t/** 3表示用户取消了该复制操作 ***/\r\n\t\t\tKWin.Dialog_Close(window);\r\n\t\t\tclearInterval(handle);\r\n\t\t}else if( CopyStatus=='4' ){\t/** 4表示复制成功 ***/\r\n\t\t\tcopySuccess();\r\n\t\t\tclearInterval(handle);\r\n\t\t}else if( CopyStatus=='-1' ){\t/** -1表示复制失败 ***/\r\n\t\t\tcopyError(CopyErrorMsg);\r\n\t\t\tclearInterval(handle);\r\n\t\t}\r\n\t}catch(e){\r\n\t\talert(e.message);\r\n\t}\r\n}\r\n\r\nvar Flag_ApplyToAll = false;\r\nfunction fn_select_applytoall(){\r\n\tFlag_ApplyToAll = true;\r\n}\r\nfunction fn_select_ok(){\r\n\tif(Flag_ApplyToAll){\r\n\t\tdoOverWriteAll();\r\n\t}else{\r\n\t\tdoOverWrite();\r\n\t}\r\n}\r\nfunction fn_select_cancel(){\r\n\tdoCancel();\r\n}\r\n\r\n\r\n/** 复制成功 ***/\r\nfunction copySuccess(){\r\n\tvar info = \"");
      out.print(KBus.getLang("v.operationok"));
      // On success the page turns into the shared info dialog, with B_IsRefreshParent set to true;
      // on failure the server's error text is passed as Tx_Error.
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\turl.put(\"B_IsRefreshParent\",\"true\");\r\n\turl.put(\"Tx_Info\",info);\r\n\twindow.location = url.toString();\r\n}\r\n/** 复制失败 ***/\r\nfunction copyError(errMsg){\r\n\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\t\r\n\turl.put(\"Tx_Error\",errMsg);\r\n\twindow.location = url.toString();\t\r\n}\r\n\r\n/**** 取消按钮事件 ****/\r\nfunction doCancel(){\r\n\tAjax(\"ajax_cancel.jsp\", {\"Pk_CopyOperationId\":\"");
      out.print(randomid);
      // doCancel asks the server to cancel before closing the dialog. The two overwrite calls
      // differ only in B_IsOverWriteAll, and each starts polling again by storing a new interval
      // in handle.
      out.write("\"});\r\n\tKWin.Dialog_Close(window);\r\n}\r\n\r\n/** 用户选择了 全部覆盖 按钮 ***/\r\nfunction doOverWriteAll(){\r\n\tAjax(\"ajax_overwrite.jsp\", {\"Pk_CopyOperationId\":\"");
      out.print(randomid);
      out.write("\",\"B_IsOverWriteAll\":\"true\"});\r\n\thandle = setInterval(\"update()\", 500);\t /** 每隔500MS执行update一次***/\t\r\n}\r\n/** 用户选择了 覆盖 按钮 ***/\r\nfunction doOverWrite(){\r\n\tAjax(\"ajax_overwrite.jsp\", {\"Pk_CopyOperationId\":\"");
      out.print(randomid);
      out.write("\",\"B_IsOverWriteAll\":\"false\"});\r\n\thandle = setInterval(\"update()\", 500);\t /** 每隔500MS执行update一次***/\t\r\n}\r\n</script>\r\n\r\n\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling; any other throwable throws away
      // the buffered output before handlePageException deals with it.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

    // Escapes a value for use inside a double-quoted JavaScript string in a <script> block.
    private static String escapeJs(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                // U+2028 and U+2029 count as line terminators in older JavaScript and would break
                // a string literal if written raw, so they are escaped like \r and \n.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
