/*
 * Renders a dialog that uploads several local files into one folder, one after another. The Java
 * code reads the Tx_ParentPath request parameter, HTML-escapes it into a read-only field, and
 * writes fixed markup whose labels come from KBus.getLang. The embedded script loads an
 * upload-form iframe. On save, for each file in turn it gets a token, fetches that token's URL,
 * starts the upload inside the iframe and opens a progress iframe. The progress iframe then calls
 * back into this page to submit the file, release the token or show a result dialog. Hidden inputs
 * hold the state these script steps share between calls.
 */
package org.apache.jsp.units.mydocument.operation_005fcreatefile.multi;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class page_005fmain_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One static factory serves every instance, so page contexts come from and go back to the same
   * source in _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Gives the container whatever _jspx_dependants holds.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and caches the EL expression factory and the annotation processor
   * from the servlet context; _jspService reads neither.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  /**
   * There is nothing to release, because _jspInit opens no resources.
   */
  public void _jspDestroy() {
  }

  // Escapes text for output inside an HTML attribute value
  private static String escapeHtml(String text) {
    // Builds the result one character at a time, starting with the input's length as capacity,
    // which grows as entities expand it. For example, a<b (3 chars) becomes a&lt;b (6 chars). A
    // null argument would throw on text.length(), which is why the caller defaults the parameter
    // to an empty string.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These start as null so that the catch and finally blocks can test them even if
    // getPageContext itself throws.
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type is set before the writer is obtained, so the localized labels and inline
      // comments go out as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // The arguments mean no error page, a session, an 8192-byte buffer and autoflush. The buffer
      // is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write('\r');
      out.write('\n');

	// A missing parameter becomes an empty string, so escapeHtml always gets a string and the
	// field shows blank.
	String Para_ParentPath = (JspTools.getPara(request, "Tx_ParentPath")==null ? "" : JspTools.getPara(request, "Tx_ParentPath"));

      // The hidden inputs are the shared state of the upload loop: the parent path, the total
      // count, the zero-based current index, the current path and the current token id. Each
      // script step reads the previous step's values from these inputs rather than from arguments.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script src='/kass/common_js/Timer.js'></script>\r\n<html>\r\n<body >\r\n\r\n<!-- 有待最终递交保存的各参数 -->\r\n<input type='hidden' id='Tx_ParentPath' name='Tx_ParentPath' value=\"\"><!-- 上级文件夹路径 -->\r\n<input type='hidden' id='Tx_TotalFileCount' name='Tx_TotalFileCount' value=\"\"><!-- 有待上传的文件数量 -->\r\n<input type='hidden' id='Tx_CurrentFileIndex' name='Tx_CurrentFileIndex' value=\"\"><!-- 当前正在处理的文件--编号(从0开始) -->\r\n<input type='hidden' id='Tx_CurrentFilePath' name='Tx_CurrentFilePath' value=\"\"><!-- 当前正在处理的文件--文件名称 -->\r\n<input type='hidden' id='Tx_CurrentTokenId' name='Tx_CurrentTokenId' value=\"\"><!-- 当前正在处理的文件--文件传输令牌ID -->\r\n\r\n<!-- 进度条信息DIV -->\r\n<div id='ProgressDiv' style='display:none; position:absolute; left:0; top:0; width:100%; height:100%;'></div>\r\n\r\n<!-- 页面布局 -->\r\n<table id='MainTable' width=430 border=0 cellspacing=0 cellpadding=0 style='position:absolute; left:10; top:10;'>\r\n\t<!-- 上传位置 -->\r\n\t<tr height=25 valign=top>\r\n\t\t<td width=25%>");
      out.print( KBus.getLang("v.parentfold") );
      out.write(":</td>\r\n\t\t<td width=75%>\r\n\t\t\t<input type='text' id=\"Input_ParentPath\" name=\"Input_ParentPath\" disabled='true' value='");
      // The value attribute above is single-quoted, so escaping the apostrophe is what keeps a
      // path like "a'b" (written as "a&#39;b") from ending the attribute early.
      out.print( escapeHtml(Para_ParentPath) );
      out.write("'>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height=5></tr>\r\n\t\r\n\t<!-- 上传文件的内容TD -->\r\n\t<tr ><td colspan=2 width=100% height=0 id='TD_Content'><iframe id='ContentIframe' frameborder='no' scrolling='no' src=\"\" style='width:100%; height:100%;display:none'></iframe></td></tr>\r\n\r\n\t<!-- 保存按钮TD -->\r\n\t<tr ><td colspan=2 width=100% valign=top>\r\n\t\t<div class=\"Div_Button_Container\">\r\n\t\t\t<button id='Btn_save' onclick=\"doSave();\">");
      out.print( KBus.getLang("v.save") );
      out.write("</button>\r\n\t\t\t<button onclick=\"KWin.Dialog_Close(window);\">");
      out.print( KBus.getLang("v.cancel") );
      // doSave copies the displayed path into the hidden field and asks the iframe for the file
      // count. On zero or less it alerts and stops. Otherwise it moves the table off to left 0,
      // top 400 instead of hiding it, because the inline script notes that a hidden Flash control
      // cannot be called. It then starts with index 0.
      out.write("</button>\r\n\t\t</div>\r\n\t\t<br>\r\n\t</td></tr>\r\n</table>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n<script>\r\n/** 初始化，加载内容页面 iframe ***/\r\n$(document).ready(function(){\r\n\t$(\"#ContentIframe\").attr(\"src\", \"/kass/units/mydocument/operation_createfile/multi/iframe_upload_form.jsp\");\r\n\t$(\"#ContentIframe\").show();\r\n});\r\n/** (该函数供其他页面调用)子页面-上传文件表单页面加载完毕后，调用该函数来调整该页面的高度 **/\r\nfunction JS_AdjustContentHeight(contentHeight){\r\n\t$('#TD_Content').css(\"height\", contentHeight);\r\n\tKWin.Dialog_SetSize(window, 500, $('#MainTable').height()+10);\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n<script>\r\n/*** 保存操作 ****/\r\nfunction doSave(){\r\n\t/*** 0.准备工作 ****/\r\n\tvar IframeWin_Content = null;\r\n\ttry{ IframeWin_Content = document.getElementById(\"ContentIframe\").contentWindow; }catch(e){}\r\n\t\r\n\t/*** 1.2获取表单数据--其他 ****/\r\n\tvar parentpath = $('#Input_ParentPath').val();\r\n\t$('#Tx_ParentPath').val( parentpath );\r\n\tvar filecount = IframeWin_Content.JS_GetFileCount();\r\n\tif(filecount<=0){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000035"));
      // The iframe numbers files from 1, hence index+1. The path join special-cases the root:
      // parent "/" with "a.txt" gives "/a.txt" rather than "//a.txt", while "/docs" gives
      // "/docs/a.txt". An empty token reply or one starting with [AJAXERROR] redirects to the
      // error dialog before any state is stored.
      out.write("\");\t/*** m.000035=请选择本机上的某个文件 **/\r\n\t\treturn;\r\n\t}\r\n\t$('#Tx_TotalFileCount').val( filecount );\r\n\t\r\n\t/** 2.隐藏界面(注意，这里不能用hide函数，hide状态的flash函数无法被调用) ***/\r\n\t//$('#MainTable').css(\"z-index\", \"0\");\r\n\t//$('#MainTable').css(\"z-index\", \"0\");\r\n\t$('#MainTable').css(\"left\", \"0\");\r\n\t$('#MainTable').css(\"top\", \"400\");\r\n\t\r\n\t/** 3.发起上传（开始上传第一个文件） ***/\r\n\tdoSave_UploadFileAt(0);\t\r\n}\r\n/** 上传第 X 个文件 ***/\r\nfunction doSave_UploadFileAt(index){\r\n\tvar IframeWin_Content = document.getElementById(\"ContentIframe\").contentWindow;\t\r\n\tvar filename = IframeWin_Content.JS_GetLocalFileName(index+1);\r\n\tvar parentpath = $('#Tx_ParentPath').val();\r\n\tvar filepath = parentpath + \"/\" + filename;\r\n\tif(parentpath==\"/\"){\r\n\t\tfilepath = \"/\" + filename;\r\n\t}\r\n\t\r\n\t/** 申请一个上传文件令牌，得到上传文件令牌URL ***/\r\n\tvar result = Ajax(\"/kass/units/mydocument/operation_createfile/token/ajax_token_acquire.jsp\", {\"Tx_FilePath\":filepath, \"B_CreateFile\":\"true\", \"B_CreateVersion\":\"true\"});\r\n\tif(result.length==0){\r\n\t\t/** 申请令牌失败 ***/\r\n\t\tvar error = \"");
      out.print(KBus.getLang("v.operationfailed"));
      // Index, path and token are saved before doSave_UploadStream runs, because that function and
      // the later callbacks read them from the hidden inputs. The stream step looks up the token
      // URL and then has the iframe upload the file using its 1-based number.
      out.write("\";\r\n\t\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\t\turl.put(\"Tx_Error\", error);\r\n\t\twindow.location = url.toString();\r\n\t\treturn;\r\n\t}else if(result.startWith(\"[AJAXERROR]\")){\r\n\t\t/** 申请令牌出现异常 ***/\r\n\t\tvar error = result.substring(\"[AJAXERROR]\".length);\r\n\t\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\t\turl.put(\"Tx_Error\", error);\r\n\t\twindow.location = url.toString();\r\n\t\treturn;\r\n\t}\r\n\tvar tokenid = result;\r\n\t$('#Tx_CurrentFileIndex').val(index);\r\n\t$('#Tx_CurrentFilePath').val(filepath);\r\n\t$('#Tx_CurrentTokenId').val( tokenid );\r\n\t\t\r\n\t/** 执行操作--传输文件流 ***/\r\n\tdoSave_UploadStream();\t\r\n}\r\n/*** 保存操作--传输文件流 ****/\r\nfunction doSave_UploadStream(){\r\n\t/** 1.触发上传文件操作, 将文件上传至指定令牌URL ***/\r\n\tvar tokenurl = Ajax(\"/kass/units/mydocument/operation_createfile/token/ajax_token_geturl.jsp\", {\"Tx_TokenId\":$('#Tx_CurrentTokenId').val()});\r\n\tvar IframeWin_Content = document.getElementById(\"ContentIframe\").contentWindow;\t\r\n\tIframeWin_Content.JS_DoUploadLocalFile(parseInt($('#Tx_CurrentFileIndex').val())+1, tokenurl);\r\n\r\n");
      // The progress page receives the callbacks as strings naming functions on window.parent,
      // which is this page. On success the file is submitted. When index+1 equals the total, all
      // files are done; with 3 files, after index 2 we have 2+1==3. Otherwise, after a 1-second
      // timer, the next index runs, so files never upload in parallel.
      out.write("\t/** 2.显示进度条内容 ***/\r\n\tdoShowProgress($('#Tx_CurrentFilePath').val(), $('#Tx_CurrentTokenId').val(), \"window.parent.JS_OnUpload_Success()\", \"window.parent.JS_OnUpload_Error()\", \"window.parent.JS_OnUpload_Cancel()\");\t\r\n}\r\n/** (该函数供其他页面调用)上传成功后--保存递交文件令牌 ***/\r\nfunction JS_OnUpload_Success(){\r\n\t/** AJAX递交保存... ***/\r\n\tvar result = Ajax(\"/kass/units/mydocument/operation_createfile/multi/ajax_submit.jsp\", {\"Tx_FilePath\":$('#Tx_CurrentFilePath').val(), \"Tx_TokenId\":$('#Tx_CurrentTokenId').val(), \"Tx_CategoryProps\":$('#Tx_CategoryProps').val(), \"Tx_FileProps\":$('#Tx_FileProps').val()});\r\n\tif(result.startWith(\"[AJAXERROR]\")){\r\n\t\t/** 保存时遇到异常了 ***/\r\n\t\tvar error = result.substring(\"[AJAXERROR]\".length);\r\n\t\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\t\turl.put(\"Tx_Error\", error);\r\n\t\twindow.location = url.toString();\r\n\t\treturn;\r\n\t}else{\r\n\t\tif( parseInt($('#Tx_CurrentFileIndex').val())+1==parseInt($('#Tx_TotalFileCount').val()) ){\r\n\t\t\t/** 所有文件都上传完毕了 ***/\r\n\t\t\tvar jsFunction = \"\";\t\r\n\t\t\tjsFunction += \"function doContinue(){\";\r\n");
      // The generated doContinue reloads this page at 450 by 350 with the same parent path, ready
      // for another batch.
      out.write("\t\t\tjsFunction += \"KWin.Dialog_SetSize(window, 450, 350);\";\r\n\t\t\tjsFunction += \"var url = new KUrl('/kass/units/mydocument/operation_createfile/multi/page_main.jsp');\";\r\n\t\t\tjsFunction += \"url.put('Tx_ParentPath', \\\"\"+$(\"#Tx_ParentPath\").val()+\"\\\");\";\r\n\t\t\tjsFunction += \"window.location=url.toString();\";\r\n\t\t\tjsFunction += \"};\\r\\n\";\r\n\t\t\t\r\n\t\t\tvar HtmlButton = \"\";\r\n\t\t\tHtmlButton += \"<button onClick=\\\"doContinue();\\\">");
      out.print( KBus.getLang("v.continuecreate") );
      out.write("</button>\";\r\n\t\t\tHtmlButton += \"<button onClick=\\\"KWin.Dialog_Close(window);\\\">");
      out.print( KBus.getLang("v.close") );
      // B_IsRefreshParent is passed so the result dialog can refresh the window that opened this
      // one.
      out.write("</button>\";\r\n\t\t\r\n\t\t\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\t\t\turl.put(\"B_IsRefreshParent\",\"true\");\r\n\t\t\turl.put(\"Tx_Info\", \"");
      out.print(KBus.getLang("v.operationok"));
      // On error the current token is released first; the message is then taken from the progress
      // iframe, which doShowProgress created with id ProgressIframe.
      out.write("\");\r\n\t\t\turl.put(\"Tx_Js\", jsFunction);\r\n\t\t\turl.put(\"Tx_Button\", HtmlButton);\t\r\n\t\t\twindow.location = url.toString();\r\n\t\t}else{\r\n\t\t\t/** 等待1秒钟后，继续处理下一个文件 ***/\r\n\t\t\t$(document).oneTime(1000,function(){\r\n\t\t\t\tdoSave_UploadFileAt(parseInt($('#Tx_CurrentFileIndex').val())+1);\r\n\t\t\t});\t\t\t\r\n\t\t}\r\n\t}\t\r\n}\r\n/** (该函数供其他页面调用)上传失败后 ***/\r\nfunction JS_OnUpload_Error(){\r\n\t/** 丢弃令牌 ***/\r\n\tAjax(\"/kass/units/mydocument/operation_createfile/token/ajax_token_release.jsp\", {\"Tx_TokenId\":$('#Tx_CurrentTokenId').val()});\r\n\t/** 获取错误信息 ***/\r\n\tvar IframeWin_Progress = null;\r\n\ttry{ IframeWin_Progress = document.getElementById(\"ProgressIframe\").contentWindow; }catch(e){}\r\n\tvar errMsg = IframeWin_Progress.JS_GetTransferError();\r\n\t/** 跳转到提示页面 ***/\r\n\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\turl.put(\"Tx_Error\", errMsg);\r\n\twindow.location = url.toString();\t\r\n}\r\n/** (该函数供其他页面调用)上传已取消后 ***/\r\nfunction JS_OnUpload_Cancel(){\t\r\n\t/** 丢弃令牌 ***/\r\n\tAjax(\"/kass/units/mydocument/operation_createfile/token/ajax_token_release.jsp\", {\"Tx_TokenId\":$('#Tx_CurrentTokenId').val()});\r\n");
      // After releasing the token, clearing the content iframe's src unloads the upload form,
      // which stops any transfer still running in it.
      out.write("\t/** 切断上传数据流 ***/\r\n\t$(\"#ContentIframe\").attr(\"src\", \"\");\r\n\t/** 跳转到提示页面 ***/\r\n\tvar url = new KUrl(\"/kass/common_dialog/dialog.jsp\");\r\n\turl.put(\"Tx_Info\", \"");
      out.print(KBus.getLang("m.000147"));
      // doShowProgress resizes the dialog, shows the full-size overlay and replaces its content
      // with a fresh progress iframe. It passes I_CurrentCount as index+1, so the second of three
      // files shows as 2 of 3.
      out.write("\");\t/** m.000147=上传已被取消 **/\r\n\twindow.location = url.toString();\t\r\n}\r\n/** 显示--进度条 ***/\r\nfunction doShowProgress(filepath, tokenid, js_success, js_error, js_cancel){\t\r\n\tKWin.Dialog_SetSize(window, 420, 280);\r\n\t$(\"#ProgressDiv\").css(\"width\", \"100%\");\r\n\t$(\"#ProgressDiv\").css(\"height\", \"100%\");\r\n\t$(\"#ProgressDiv\").show();\r\n\r\n\t/** 显示进度页面 ***/\r\n\tvar url = new KUrl(\"/kass/units/mydocument/operation_createfile/multi/iframe_progress.jsp\");\r\n\turl.put(\"Tx_FilePath\", filepath);\r\n\turl.put(\"Tx_TokenId\", tokenid);\r\n\turl.put(\"Js_Success\", js_success);\r\n\turl.put(\"Js_Error\", js_error);\r\n\turl.put(\"Js_Cancel\", js_cancel);\r\n\turl.put(\"I_TotalCount\", $('#Tx_TotalFileCount').val());\r\n\turl.put(\"I_CurrentCount\", parseInt($('#Tx_CurrentFileIndex').val())+1);\r\n\t$('#ProgressDiv').html(\"<iframe id='ProgressIframe' frameborder='no' scrolling='no' src=\\\"\"+url.toString()+\"\\\" style='width:100%; height:100%;'></iframe>\");\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // A SkipPageException only ends the page early, so it gets no error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Any partly buffered page output is dropped so that the error handling starts from an
        // empty response body.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // This runs on every path, releasing the context obtained at the start of the request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
