/*
 * Renders an HTML page listing the workflow processes linked to the file or folder named by the
 * Tx_Path request parameter, with a delete-link button shown only to users who pass a write check.
 * _jspService reads the current user from KBus and asks WorkflowModel for the linked process ids.
 * It picks a permission code by whether PublicFileModel reports a file, then writes markup and a
 * script that fill a Datagrid with one row per process the user may list. The client functions
 * then open the add-link and remove-link action pages, passing this same path.
 */
package org.apache.jsp.units.workflow.file;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KTimeTools;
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

public final class page_005ffile_005flink_005fprocess_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all requests; hands out the PageContext at the start of _jspService and takes it
   * back in the finally block.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;


  public Object getDependants() {
    return _jspx_dependants;
  }

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Runs once before any request is served; it takes the EL expression factory for this servlet
   * context and the AnnotationProcessor stored as a context attribute keyed by its class name.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes a value for use inside a quoted JavaScript string literal
  private static String jsEscape(String value) {
    // Null becomes an empty string, so a missing model value prints as an empty JS literal instead
    // of the word null that JspWriter.print would write.
    if (value == null) return "";
    StringBuilder sb = new StringBuilder(value.length());
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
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


    try {
      response.setContentType("text/html; charset=utf-8");
      // The arguments mean no error page, a session is required, an 8192-character buffer and
      // auto-flush; the catch block clears this buffer on failure.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

    	String currentUserId = KBus.getThreadUserId();
    	// A missing Tx_Path becomes an empty string, so every model call below receives a non-null
    	// path.
    	String path = JspTools.getPara(request, "Tx_Path")==null?"":JspTools.getPara(request, "Tx_Path");
    	
    	// A null array from the model adds no rows; the check happens where the row loop starts.
    	String[] processIds = (String[])KBus.invoke("WorkflowModel", "getLinkProcessesOfFile", new Object[]{path});
    	boolean hasWritePermission = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{currentUserId, path, 64});
		boolean has_WRITE_PERM = false;
   		// Permission code 64 is checked when the path is a file and 512 otherwise; this result
   		// alone decides whether the delete button is written.
   		if ( (Boolean)KBus.invoke("PublicFileModel", "isFile", new Object[]{path}) ){
   			has_WRITE_PERM = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{currentUserId, path, 64});
   			
   		} else{
   			has_WRITE_PERM = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{currentUserId, path, 512});
   			
   		}
   	
      out.write("\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<div style='margin-bottom:3px;'>");
      out.print(KBus.getLang("v.link+v.process+v.list"));
      out.write(":</div>\r\n<div id=\"DataGrid_Div\" style=\"width:100%; height:400\"></div>\r\n");
      // Without write permission Button_Delete is not written, so no button on the page calls
      // deleteLink.
      if(has_WRITE_PERM){ 
      out.write("\r\n<div class=\"Div_Button_Container\">\r\n\t<button id='Button_Delete' onclick=\"deleteLink()\" >");
      out.print(KBus.getLang("v.remove+v.link+v.process"));
      out.write("</button>\t\t\r\n</div>\r\n");
      } 
      // The script disables Button_Delete until doClickRadio runs. It then declares seven columns
      // whose order must match the seven values each Datagrid_AddRow call passes: radio, id link,
      // template, launcher, description, time and status.
      out.write("\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\t\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-100);\r\n\t\r\n\t$(\"#Button_Add\").attr(\"disabled\",  false);\r\n\t$(\"#Button_Delete\").attr(\"disabled\",  true);\r\n\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.processid"));
      out.write("\", \"15%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.templatename"));
      out.write("\", \"15%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.launcher"));
      out.write("\", \"15%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.launchdesc"));
      out.write("\", \"15%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(6, \"");
      out.print(KBus.getLang("v.launchtime"));
      out.write("\", \"15%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(7, \"");
      out.print(KBus.getLang("v.processstatus"));
      out.write("\", \"15%\",\"\");\t\r\n\t\r\n\t");

					 // Rows are written as script statements inside the ready handler: one
					 // Datagrid_AddRow for each process that canListProcess allows for the current
					 // thread user.
					 if(processIds != null ){ 
						 for(int i=0; i < processIds.length; i++){ 
							 		//无权列表则不显示
									if(! (Boolean)KBus.invoke("WorkflowModel", "canListProcess", new Object[]{KBus.getThreadUserId(), processIds[i]}) )
										continue;
									String processId = processIds[i];	
									String templateName = (String)KBus.invoke("WorkflowModel", "getProcessTemplateName", new Object[]{processId});
									String launcher = (String)KBus.invoke("WorkflowModel", "getProcessLauncher", new Object[]{processId});
									String launchDescription = (String)KBus.invoke("WorkflowModel", "getProcessLaunchDesc", new Object[]{processId});
									// The Long result is unboxed, so a null from the model throws
									// and the request falls through to the catch block.
									long launchTime = (Long)KBus.invoke("WorkflowModel", "getProcessLaunchTime", new Object[]{processId});
									String launchStatus = (String)KBus.invoke("WorkflowModel", "getProcessStatus", new Object[]{processId});
									String launchTimeStr = "";
									// A time of zero or below leaves the cell empty; a positive
									// value passes through Long2String and then parseTime for
									// display.
									if(launchTime > 0)
										launchTimeStr = KTimeTools.parseTime(KTimeTools.Long2String(launchTime));
									
								
      out.write("\t\t\t\t\t\r\n\t\t\tvar html = \"<input type=radio id='radio_item' name='radio_item' Pk_ProcessId='");
      // The id is HTML-escaped for the markup the row builds, then JS-escaped because it sits
      // inside a double-quoted script literal. The script engine removes the JS layer and leaves
      // the HTML-escaped text.
      out.print(jsEscape(JspTools.htmlESC(processId)));
      out.write("' onclick='doClickRadio()'>\";\t\r\n\t\t\tvar process = \"<a href='#' onclick=doViewProcessDetail('");
      out.print(jsEscape(JspTools.htmlESC(processId)));
      out.write("') >");
      out.print(jsEscape(JspTools.htmlESC(processId)));
      out.write("</a>\";\r\n\t\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(html,process, \"");
      out.print(jsEscape(JspTools.htmlESC(templateName)));
      out.write("\", \"");
      out.print(JspTools.getUserHtml(launcher));
      out.write("\", \"");
      out.print(jsEscape(JspTools.htmlESC(launchDescription)));
      out.write("\", \"");
      out.print(jsEscape(launchTimeStr));
      out.write("\", \"");
      out.print(jsEscape(JspTools.htmlESC(launchStatus)));
      out.write("\");\r\n\t");

						}
					}
	
      // doViewProcessDetail opens the detail page for the clicked id. addLink opens a
      // single-select process picker whose Tx_SelectJs callback, addLink_After, sends the chosen
      // id and this page's path to the add-link action, and does nothing when the selection is
      // empty.
      out.write("\r\n\t\r\n});\r\n/** 查看流程详情 **/\r\nfunction doViewProcessDetail(processId){\r\n\tvar url = new KUrl(\"/kass/units/workflow/detail/page_process_detail.jsp\");\r\n\turl.put(\"Pk_ProcessId\", processId);\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processdetail"));
      out.write("\", url);\r\n}\r\n\r\nfunction doClickRadio(){\r\n\t$(\"#Button_Delete\").attr(\"disabled\",  false);\r\n}\r\n\r\nfunction addLink(){\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/common/page_select_process.jsp\");\t\t\r\n\turl.put(\"Tx_SelectJs\", \"addLink_After()\");\r\n\turl.put(\"B_IsMultiSelect\", \"false\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction addLink_After(){\r\n\tvar selectedProcessId = KWin.GetResultOfSelectOne();\r\n\tif(selectedProcessId==null || selectedProcessId.length==0)\r\n\t\treturn;\r\n\tvar url = new KUrl(\"/kass/units/workflow/detail/linkfile/action_add_link.jsp\");\r\n\turl.put(\"Tx_Path\", \"");
      // The path is fixed into the script when the page renders and is escaped for the
      // double-quoted literal that holds it.
      out.print(jsEscape(path));
      // deleteLink does nothing when no radio is checked. Otherwise it reads the Pk_ProcessId
      // attribute carried by that row's radio and opens the remove action for that id and path.
      out.write("\");\r\n\turl.put(\"Pk_ProcessId\", selectedProcessId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction deleteLink(){\r\n\tif( $(\"input[type=radio]:checked\").length==0 ){\r\n\t\treturn;\r\n\t}\r\n\tvar Pk_ProcessId = $(\"input[type=radio]:checked\").attr(\"Pk_ProcessId\");\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/detail/linkfile/action_remove_link.jsp\");\t\r\n\turl.put(\"Tx_Path\",\"");
      out.print(jsEscape(path));
      out.write("\");\r\n\turl.put(\"Pk_ProcessId\",Pk_ProcessId);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n</script>\r\n\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page without output changes. Any other failure discards
      // unflushed buffered output and is handed to the page context's error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike; pageContext may still be null if the failure came
      // before it was obtained.
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
