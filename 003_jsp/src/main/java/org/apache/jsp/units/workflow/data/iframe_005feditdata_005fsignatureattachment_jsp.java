/*
 * Renders the iframe page for one signature attachment whose path arrives in the Tx_DataValue
 * request parameter. In edit mode it offers preview, download, online signing, removal and a
 * hidden upload iframe; in display mode it offers only preview and download. _jspService reads the
 * request flags, asks KBus whether the file exists and can be previewed, and then writes the HTML
 * and inline JavaScript. The scripts share the global attachmenFile: delete clears it, the parent
 * page reads it through S_CheckDataValue and S_GetDataValue, and the upload child calls
 * doAfterUploadOK to reload this page with the new path. Request-derived strings go through
 * escapeJs or escapeHtml before they are written.
 */
package org.apache.jsp.units.workflow.data;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.publics.KassClientConstants;
import com.calrovik.util.JspTools;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class iframe_005feditdata_005fsignatureattachment_jsp extends org.apache.jasper.runtime.HttpJspBase
  implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One static factory serves every instance; it hands out the page context in _jspService and
   * takes it back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Nothing here assigns this list, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Both lookups read the servlet context once at init, before any request is served.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /** Escapes a value for a JavaScript string literal, safe also inside an HTML attribute. */
  private static String escapeJs(String value) {
    // A null input returns null rather than an empty string.
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        // The escaping works character by character, so a doubled backslash is never scanned
        // again; "a\b" becomes "a\\b".
        case '\\': sb.append("\\\\"); break;
        case '"': case '\'': case '<': case '>': case '&':
        case '\r': case '\n': case '\u2028': case '\u2029':
          sb.append(String.format("\\u%04x", (int) c)); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Escapes a value for HTML text content. */
  private static String escapeHtml(String value) {
    if (value == null) return null;
    // The ampersand is replaced first. Otherwise the entities added afterwards would be escaped
    // again, and "<" would come out as "&amp;lt;".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type is set before the page context is created, so the writer it supplies
      // encodes in UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // The arguments mean no error page, a session is required, an 8192-character buffer and
      // auto-flush; the buffer is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
      	// Each parameter is read twice: once for the null test and once for the value. A missing
      	// parameter becomes "", so the later string calls never receive null from these.
      	String Tx_DataName = JspTools.getPara(request, "Tx_DataName")==null?"":JspTools.getPara(request, "Tx_DataName");
      	String Tx_DataType = JspTools.getPara(request, "Tx_DataType")==null?"":JspTools.getPara(request, "Tx_DataType");
      	String Tx_DataParameter = JspTools.getPara(request, "Tx_DataParameter")==null?"":JspTools.getPara(request, "Tx_DataParameter");
      	String Tx_DataValue = JspTools.getPara(request, "Tx_DataValue")==null?"":JspTools.getPara(request, "Tx_DataValue");
      	String Tmp_Tx_MustFill = JspTools.getPara(request, "B_IsMustFill")==null?"":JspTools.getPara(request, "B_IsMustFill");
      	// Only a case-insensitive "true" sets a flag; "TRUE" counts, while "1", "yes" or a missing
      	// value all give false.
      	boolean B_IsMustFill = Tmp_Tx_MustFill.equalsIgnoreCase("true");
      	String Tx_TipText = JspTools.getPara(request, "Tx_TipText")==null?"":JspTools.getPara(request, "Tx_TipText");
      	String Tmp_Tx_IsEditModel = JspTools.getPara(request, "B_IsEditModel")==null?"":JspTools.getPara(request, "B_IsEditModel");
      	boolean B_IsEditModel = Tmp_Tx_IsEditModel.equalsIgnoreCase("true");
      	String Tmp_Tx_IsReadonly = JspTools.getPara(request, "B_IsReadonly")==null?"":JspTools.getPara(request, "B_IsReadonly");
      	boolean B_IsReadonly = Tmp_Tx_IsReadonly.equalsIgnoreCase("true");
      
      	
      	// This path drives the existence check, preview, download, signing and the attachmenFile
      	// script global.
      	String filepath = JspTools.htmlDESC( Tx_DataValue );
      	String filename = "";	/*** 附件名称 ***/
      	// An empty path leaves filename as "", so the name span renders empty.
      	if( filepath!=null && filepath.length()>0 ){
      		filename = KStringTools.getName( filepath );
      	}
      	
      	/*** 判断该文件是否存在，即有可能附件已经被删除 ***/
      	boolean isExists = (Boolean)KBus.invoke("SystemFileModel", "isFile", new Object[]{filepath});
      	
      
      // Global.js is written ahead of the html tag, so its functions are defined before the inline
      // scripts below run.
      out.write("\r\n\t\r\n<script src='/kass/common_js/Global.js'></script>\r\n<html>\r\n<body style='margin-top:0px;margin-left:0px;margin-right:0px;margin-bottom:0px;'>\r\n");

	// Edit mode adds signing, removal and upload; the else branch renders only the read-only
	// links.
	if( B_IsEditModel ){
		/*** 表单编辑模式 ***/
	
      out.write("\r\n<div id='MainDiv'>\r\n<table id='Tb_ShowAttachment' border=0 cellspacing=0 cellpadding=0 width=100%>\r\n\t<tr>\t\t\t\t\t\t\t\r\n\t\t<td class='InputBtn_Input'>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n\t\t\t<span id='Span_AttachmentName'>");
      out.print(escapeHtml(filename));
      out.write("</span\r\n\t\t\t>");

				// For a missing file only a localized notice follows the name, and no preview,
				// download or sign link is written.
				if( !isExists ){
					out.print("&nbsp;&nbsp;("+KBus.getLang("v.filenotexist")+")");
				}else{
					
					// Preview support is asked only for an existing file; the download link is
					// written whether or not preview is possible.
					boolean canPreview = (Boolean)KBus.invoke("PreviewModel", "canPreview", new Object[]{filepath});
					if( canPreview ){
					
			out.write("&nbsp;&nbsp;<span><a href='#' onclick='doPreviewAttachment(\"");
      out.print(escapeJs(filepath));
      out.write("\");' style=\"text-decoration:underline\" title=\"");
      out.print(KBus.getLang("v.preview+v.file"));
      out.write("\"><img src='/kass/units/workflow/image/preview.gif' style='cursor:pointer;'></a></span\r\n\t\t\t\t>");

					}
			out.write("&nbsp;&nbsp;<span><a href='#' onclick='doDownloadAttachment(\"");
      out.print(escapeJs(filepath));
      out.write("\");' style='text-decoration:underline' title=\"");
      out.print(KBus.getLang("v.download+v.file"));
      out.write("\"><img src='/kass/units/workflow/image/download.gif' style=\"cursor:pointer;\"></a\r\n\t\t\t\t></span>&nbsp;&nbsp;");

					// The online-sign link is omitted in read-only mode, but preview and download
					// stay available.
					if( !B_IsReadonly ){
			
			out.write("<span><a href='#' onclick='doOnlineSign(\"");
      out.print(escapeJs(filepath));
      out.write("\");' style='text-decoration:underline' title=\"");
      out.print(KBus.getLang("v.online+v.signature"));
      out.write("\"><img src='/kass/units/workflow/image/modify.gif' style=\"cursor:pointer;\"></a></span>");

					}
				}
			
      out.write("\r\n\t\t</td>\t\t\r\n\t\t<td class='InputBtn_Btn'>\r\n\t\t\t<button onclick=\"doDeleteAttachment();\" ");
      // In read-only mode the remove button is written disabled; otherwise clicking it runs
      // doDeleteAttachment below.
      if (B_IsReadonly) {
      out.write("disabled=true");
      }
      out.write('>');
      out.print(KBus.getLang("v.remove"));
      out.write("</button>\t\t\t\t\t\t\r\n\t\t</td>\t\t\t\t\r\n\t</tr>\r\n</table>\r\n<table id='Tb_UploadAttachment' border=0 cellspacing=0 cellpadding=0 width=100% style='table-layout:fixed;display:none'>\r\n\t<tr height=3></tr>\r\n\t<tr>\r\n\t\t<td>\r\n\t\t\t");
 // The upload iframe exists only when editable, and its table starts with display:none until a
 // ready handler or a delete shows it.
 if(!B_IsReadonly){ 
			
      out.write(" \r\n\t\t\t\t<iframe id='IFrame_UploadFile' name=\"IFrame_UploadFile\" src=\"/kass/units/workflow/data/iframe_upload_signatureattachment.jsp\" height=25 width=100% frameborder=no noresize scrolling=no></iframe>\r\n\t\t\t");
 } 
			
      out.write("\r\n\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n\t</tr>\r\n</table>\r\n</div>\r\n");

	}else{
		/*** 显示模式 ***/	
	
      out.write("\r\n<div id='MainDiv'>\r\n<table id='Tb_ShowAttachment' border=0 cellspacing=0 cellpadding=0 width=100%>\r\n\t<tr>\r\n\t\t<td>\t\r\n\t\t\t<span id='Span_AttachmentName'>");
      // Display mode writes no remove button, no sign link and no upload table.
      out.print(escapeHtml(filename));
      out.write("</span>\r\n\t\t\t");

				if( !isExists ){
					out.print("&nbsp;&nbsp;("+KBus.getLang("v.filenotexist")+")");
				}else{
			
      out.write("\r\n\t\t\t\t");

					// The same preview query as in edit mode, repeated here because each branch
					// declares its own local.
					boolean canPreview = (Boolean)KBus.invoke("PreviewModel", "canPreview", new Object[]{filepath});
					if( canPreview ){
					
			
      out.write("\r\n\t\t\t\t&nbsp;<span>\r\n\t\t\t\t\t<a href='#' onclick='doPreviewAttachment(\"");
      out.print(escapeJs(filepath));
      out.write("\");' style=\"text-decoration:underline\" title=\"");
      out.print(KBus.getLang("v.preview+v.file"));
      out.write("\">\t\r\n\t\t\t\t\t\t<img src='/kass/units/workflow/image/preview.gif' style='cursor:pointer;'></a>\r\n\t\t\t\t\t</span>\r\n\t\t\t\t");

					}
			
      out.write("\t\r\n\t\t\t\t&nbsp;<span>\r\n\t\t\t\t\t<a href='#' onclick='doDownloadAttachment(\"");
      out.print(escapeJs(filepath));
      out.write("\");' style='text-decoration:underline' title=\"");
      out.print(KBus.getLang("v.download+v.file"));
      out.write("\">\t\r\n\t\t\t\t\t\t<img src='/kass/units/workflow/image/download.gif' style=\"cursor:pointer;\"></a>\r\n\t\t\t\t</span>\t\t\t\t\t\t\r\n\t\t\t");

				}
			
      out.write("\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n</div>\t\t\t\t\t\t\t\t\t\t\r\n");

			
	}
//	end if...else..
			
      out.write("\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n/*** JS全局变量--文件附件的位置,用于记录该附件的变更 ***/\r\nvar attachmenFile = \"");
      // attachmenFile starts as the escaped path and is the page's current value: delete sets it
      // to "", and S_GetDataValue returns it.
      out.print(escapeJs(filepath));
      out.write("\";  \r\n</script>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t");
 // With an empty path the ready handler hides the name table and shows the upload table; in
 // display mode the upload table does not exist, so the jQuery call finds nothing and only the
 // hide takes effect.
 if( filepath.length()==0 ){	
			
      out.write("\r\n\t\t$('#Tb_ShowAttachment').hide();\r\n\t\t$('#Tb_UploadAttachment').show();\r\n\t");
 } 
			
      // doOnlineSign opens the signing page in a window, passing the path as Tx_Path.
      out.write("\r\n});\r\n</script>\r\n\t\t\r\n\r\n<script>\r\nfunction doOnlineSign(path){\r\n\t\r\n\tvar url = new KUrl(\"/kass/units/signature/online/page_online_sign.jsp\");\r\n\turl.put(\"Tx_Path\",path);\r\n\t\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.online+v.signature+v.file"));
      // After confirmation, doDeleteAttachment posts the delete, clears attachmenFile, shows the
      // upload table, resets the iframe src so a fresh upload form loads, and then reports the new
      // height to the parent.
      out.write("\", url.toString());\r\n}\r\n/*** 修改附件 ***/\r\nfunction doModifyAttachment(){\r\n\t$('#Tb_UploadAttachment').show();\r\n\t$('#IFrame_UploadFile').attr(\"src\", \"/kass/units/workflow/data/iframe_upload_signatureattachment.jsp\" );\r\n\tdoRefreshHeight();\r\n\t\r\n}\r\n/*** 删除附件 ***/\r\nfunction doDeleteAttachment(){\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      // doDownloadAttachment ignores its argument and reads attachmenFile, then stops unless the
      // existence check answers true. Inside the client window it sends a download command;
      // elsewhere it navigates to the download action.
      out.write("\", function(){\r\n\t\tAjax(\"/kass/units/workflow/data/ajax_delete_attachment.jsp\", {\"Tx_Path\":attachmenFile});\r\n\r\n\t\tattachmenFile = \"\";\r\n\t\t$('#Tb_ShowAttachment').hide();\r\n\t\t$('#Tb_UploadAttachment').show();\r\n\t\t$('#IFrame_UploadFile').attr(\"src\", \"/kass/units/workflow/data/iframe_upload_signatureattachment.jsp\" );\r\n\t\tdoRefreshHeight();\r\n\t});\r\n}\r\n/*** 下载附件 ***/\r\nfunction doDownloadAttachment(){\r\n\t\r\n\t\r\n\tvar filepath = attachmenFile;\r\n\tvar isExist = Ajax(\"/kass/units/workflow/data/ajax_isexist_attachment.jsp\", {\"Tx_Path\":filepath});\r\n\t\r\n\tif( isExist!=true && isExist!='true' ){\r\n\t\treturn;\r\n\t}\r\n\tif(KWin.IsKassClientWindow()){\r\n\t\t/*** 命令 ， 参数1，参数2，参数3 ***/\r\n\t\tvar cmds = [\"");
      out.print(KassClientConstants.KWIN_JSCMD_SystemFile_Download);
      // doPreviewAttachment opens the preview page only after the same existence check succeeds.
      out.write("\",filepath];\r\n\t\tKWin.KassClient_ExecuteCommand(cmds);\r\n\t}else{\r\n\t\tvar url = new KUrl(\"/kass/units/workflow/data/action_download_attachment.jsp\");\r\n\t\turl.put(\"Tx_Path\", filepath);\r\n\t\twindow.location = url.toString();\t\r\n\t}\t\r\n}\r\n\r\n/*** 预览附件 ***/\r\nfunction doPreviewAttachment(filepath){\r\n\tvar isExist = Ajax(\"/kass/units/workflow/data/ajax_isexist_attachment.jsp\", {\"Tx_Path\":filepath});\r\n\tif( isExist==true || isExist=='true' ){\r\n\t\tvar url = new KUrl(\"/kass/units/workflow/data/attachment_preview/page_preview.jsp\");\r\n\t\turl.put(\"Tx_Path\", filepath);\r\n\t\tKWin.Page_Open( \"");
      out.print(KBus.getLang("v.ppreviewfile"));
      // doAfterUploadOK reloads this page with every original parameter and the uploaded path as
      // Tx_DataValue. The raw flag strings are echoed back, so the mode and read-only state carry
      // over unchanged.
      out.write("\", url.toString(),true);\t\r\n\t}\r\n}\r\n\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/*** 以下函数供子页面调用 ***/\r\nfunction doAfterUploadOK(filepath){\t\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/data/iframe_editdata_signatureattachment.jsp\");\r\n\turl.put(\"Tx_DataName\",\"");
      out.print(escapeJs(Tx_DataName));
      out.write("\");\r\n\turl.put(\"Tx_DataType\",\"");
      out.print(escapeJs(Tx_DataType));
      out.write("\");\r\n\turl.put(\"Tx_DataParameter\",\"");
      out.print(escapeJs(Tx_DataParameter));
      out.write("\");\r\n\turl.put(\"Tx_DataValue\",filepath);\r\n\turl.put(\"B_IsMustFill\",\"");
      out.print(escapeJs(Tmp_Tx_MustFill));
      out.write("\");\r\n\turl.put(\"Tx_TipText\",\"");
      out.print(escapeJs(Tx_TipText));
      out.write("\");\r\n\turl.put(\"B_IsEditModel\",\"");
      out.print(escapeJs(Tmp_Tx_IsEditModel));
      out.write("\");\r\n\turl.put(\"B_IsReadonly\",\"");
      out.print(escapeJs(Tmp_Tx_IsReadonly));
      // doRefreshHeight sends the MainDiv height to the parent under Tx_DataName; it runs after
      // deletes and layout changes as well as on load.
      out.write("\");\r\n\twindow.location = url.toString();\r\n}\r\nfunction doAfterUploadError(msg){\r\n\tKWin.Alert(msg);\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/** 刷新页面高度 ***/\r\nfunction doRefreshHeight(){\r\n\tvar iframeheight = $('#MainDiv').height();\r\n\tparent.P_AdjustDataIframeHeight(\"");
      out.print(escapeJs(Tx_DataName));
      out.write("\", iframeheight);\r\n}\r\n\r\n$(document).ready(function(){\r\n\t/** 初始化, 向父页面申请调整高度 ***/\r\n\tvar iframeheight = $('#MainDiv').height();\r\n\tparent.P_AdjustDataIframeHeight(\"");
      out.print(escapeJs(Tx_DataName));
      out.write("\", iframeheight);\r\n});\r\n\r\n/** 该函数供父页面调用，用于检查数据值(返回true/false) ***/\r\nfunction S_CheckDataValue(){\t\t\r\n\t");
 // In display or read-only mode the function starts with "return true", so the must-fill test
 // after it never runs. For example, in edit mode with B_IsMustFill=true, after a delete sets
 // attachmenFile to "", the test returns false.
 if(!B_IsEditModel||B_IsReadonly){ 
			
      out.write("return true;");
 } 
			
      out.write("\r\n\t\r\n\tvar mustfill = \"");
      // The boolean prints as the text true or false, which the script compares as a string.
      out.print(B_IsMustFill);
      out.write("\";\r\n\tif( attachmenFile.length==0 && mustfill==\"true\" )\r\n\t\treturn false;\r\n\telse\r\n\t\treturn true;\r\n\t\t\r\n}\r\n/** 该函数供父页面调用，用于获取数据值 ***/\r\nfunction S_GetDataValue(){\r\n\t/*** 返回结果 ***/\r\n\treturn attachmenFile;\r\n}\r\n</script>\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Any other error discards the buffered output
      // and passes to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The finally block returns the page context to the factory on every path, including after
      // an error.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
