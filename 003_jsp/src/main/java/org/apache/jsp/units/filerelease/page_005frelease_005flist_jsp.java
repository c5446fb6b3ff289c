/*
 * Renders the release list for the file or folder named by the Tx_Path request parameter as an
 * HTML page with an embedded script grid. The service method first gathers the user id, the
 * release ids, whether the path is a folder and whether the user may create releases. It then
 * writes static markup and, for each release, one data row whose values come from further
 * FileReleaseModel calls. Client-side functions then open dialogs for the radio-selected release
 * id. The jsString helper and JspTools escaping keep those values inside JavaScript string
 * literals.
 */
package org.apache.jsp.units.filerelease;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class page_005frelease_005flist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every request; supplies and later reclaims the PageContext that holds the writer and
   * session for one call.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request is served and caches objects looked up from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes a value for use inside a double-quoted JavaScript string literal
  private static String jsString(String value) {
    // A null value returns null rather than an empty string.
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c")
        .replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * All server-side lookups happen before any row is written, and all output goes through one
   * buffered writer so a failure can discard what was written so far.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The content type is set before the page context is created so the writer it returns
      // encodes in UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // Requests a session, an 8192-byte buffer and auto-flush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

 
	String userId = KBus.getThreadUserId();	

	String path = JspTools.getPara(request, "Tx_Path");
	// May return null, which the row loop further down treats as no releases.
	String [] releaseIds = (String [])KBus.invoke("FileReleaseModel","getReleaseList",new Object[]{path});		
	
	boolean isFold =  (Boolean)KBus.invoke("PublicFileModel","isDir",new Object[]{path});
	
	//自己是否有权限可以建立发布
	boolean hasRelPer = (Boolean)KBus.invoke("PermissionModel", "hasPermission",new Object[]{userId,path, 512});
	

      out.write("\r\n\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src='/kass/common_js/Datagrid.js'></script>\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n\r\n");
// The heading differs only by label key, folder versus file; the rest of the page is the same for
// both.
if(isFold){
      out.write("\r\n<div style='margin-bottom:3px;'>");
      out.print(KBus.getLang("v.fold+v.release+v.list"));
      out.write(":</div>\r\n");
}else{ 
      out.write("\r\n<div style='margin-bottom:3px;'>");
      out.print(KBus.getLang("v.file+v.release+v.list"));
      out.write(":</div>\r\n");
}
      out.write("\r\n\r\n<div id=\"DataGrid_Div\" style='width:100%; height:300'></div>\r\n\r\n<div class=\"Div_Button_Container\">\r\n\t\t");
// Without this permission the delete button is absent, and doClick's attempt to enable it then
// selects no element and does nothing.
if(hasRelPer){ 
      out.write("\r\n\t\t<button  id='button_add' onclick=\"doAdd();\">");
      out.print(KBus.getLang("v.add+v.release"));
      out.write("</button>\t\t\r\n\t\t<button  id='button_delete' onclick=\"doDelete();\" disabled=true>");
      out.print(KBus.getLang("v.delete+v.release"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t");
}
      out.write("\t\r\n\t\t<button  id='button_view' onclick=\"doView();\" disabled=true>");
      out.print(KBus.getLang("v.viewdetail"));
      out.write("</button>\t\t\r\n\t\t<button  id='button_sign' onclick=\"doSign();\" disabled=true>");
      out.print(KBus.getLang("v.sign"));
      // Sizes the grid to the body height minus 100 pixels, leaving room for the heading and
      // button bar.
      out.write("</button>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\t\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-100);\r\n\t\r\n\t/** 初始化电子表格的表头 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"");
      out.print(KBus.getLang(""));
      out.write("\", \"5%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.publisher"));
      out.write("\", \"10%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.receiver"));
      out.write("\", \"20%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.release+v.desc"));
      out.write("\", \"30%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.publishtime"));
      out.write("\", \"10%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(6, \"");
      out.print(KBus.getLang("v.status"));
      out.write("\", \"10%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(7, \"");
      out.print(KBus.getLang("v.validdays"));
      out.write("\", \"10%\",\"\");\t\r\n\t\r\n\t");
 // Each release costs several separate KBus calls, so page cost grows linearly with the number of
 // releases.
 if(releaseIds != null){
		for(int i=0;i<releaseIds.length;i++){		
			String releaser  = (String)KBus.invoke("FileReleaseModel","getReleaser",new Object[]{releaseIds[i]});
			String[] receivers = (String[])KBus.invoke("FileReleaseModel","getReleaseReceivers",new Object[]{releaseIds[i]});
			// Joins receivers with commas, e.g. ["a","b","c"] becomes "a,b,c"; a null array leaves
			// the cell empty.
			String allReceivers = "";
			if(receivers != null){
				for(int j=0;j<receivers.length;j++){
					if(allReceivers.length()==0)
						allReceivers = allReceivers + receivers[j];
					else 
						allReceivers = allReceivers +","+ receivers[j];
				}
			}
			String relTime = (String)KBus.invoke("FileReleaseModel","getReleaseTime",new Object[]{releaseIds[i]});
			// The stored time string is reformatted for display before it is written into the row.
			relTime =  KTimeTools.parseTime(relTime);
			String releaseMark = (String)KBus.invoke("FileReleaseModel","getReleaseContent",new Object[]{releaseIds[i]});
			//有效天数
			int expDays = (Integer)KBus.invoke("FileReleaseModel","getReleaseExpiredDay",new Object[]{releaseIds[i]});
			String expDayss = "";
			// Only positive counts are shown, so 7 prints "7" while 0 or a negative value leaves
			// the cell blank.
			if(expDays > 0 )
				expDayss = String.valueOf(expDays);
			//发布状态
			int releaseStatus = (Integer)KBus.invoke("FileReleaseModel","getReleaseStatus",new Object[]{releaseIds[i]});
			String status = "";
			// Status codes 1, 2 and 0 map to language strings; any other code leaves the status
			// cell empty.
			if(releaseStatus==1)
					status = KBus.getLang("m.000435");
			else if(releaseStatus==2)
					status= KBus.getLang("v.released");
			else if(releaseStatus==0)
					status = KBus.getLang("v.status_expired");
			// Becomes true only when the release requires signing, the current user is one of its
			// receivers and that user has not yet signed.
			boolean needSign = false;
			if( (Boolean)KBus.invoke("FileReleaseModel","isReleaseNeedSign",new Object[]{releaseIds[i]})){
				boolean isReceiver = (Boolean)KBus.invoke("FileReleaseModel","isOneReceiver",new Object[]{releaseIds[i],userId} );
				if(isReceiver){
					boolean isSign =  (Boolean)KBus.invoke("FileReleaseModel","isSigned",new Object[]{releaseIds[i],userId});
					if(!isSign)
						needSign = true;
				}
			}
	
	      // The NeedSign attribute carries the server-side decision to the client, where doClick
	      // reads it to decide whether signing is offered.
	      out.write("\r\n\t\t\t\tvar data1 = \"<input type='radio' id='radio_release' name='radio_release' NeedSign='");
      out.print(needSign);
      out.write("' value='");
      out.print(releaseIds[i]);
      out.write("' onclick='doClick();'>\";\r\n\t\t\t\tvar data2 = \"");
      out.print(JspTools.getUserHtml(releaser));
      out.write("\";\r\n\t\t\t\tvar data3 = \"");
      // Receivers and release text are HTML-escaped for display in the grid first, then escaped
      // again so the result survives as a JavaScript string literal.
      out.print(jsString(JspTools.htmlESC(allReceivers)));
      out.write("\";\r\n\t\t\t\tvar data4 = \"");
      out.print(jsString(JspTools.htmlESC(releaseMark)));
      out.write("\";\r\n\t\t\t\tvar data5 = \"");
      out.print(relTime);
      out.write("\";\r\n\t\t\t\tvar data6 = \"");
      out.print(status);
      out.write("\";\r\n\t\t\t\tvar data7 = \"");
      out.print(expDayss);
      out.write("\";\r\n\t\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1,data2,data3,data4,data5,data6,data7);\r\n\t");
} }
      // Selecting any row enables view and delete, but the sign button is enabled only when that
      // row's NeedSign attribute is the string "true".
      out.write("\r\n\t\r\n});\r\n\r\nfunction doClick(){\r\n\tvar obj = $(\"input[type=radio]:checked\");\t\t\r\n\t$('#button_view').attr(\"disabled\", false);\r\n\t$('#button_delete').attr(\"disabled\", false);\r\n\tif(obj.attr(\"NeedSign\")==\"true\")\r\n\t\t$('#button_sign').attr(\"disabled\", false);\r\n\telse\r\n\t\t$('#button_sign').attr(\"disabled\", true);\r\n}\r\n\r\n</script>\r\n<script>\r\nfunction doAdd(){\r\n\tvar NodePath = \"");
      // The current path is embedded so the add dialog is opened for the same Tx_Path this page
      // was requested with.
      out.print(jsString(path));
      out.write("\";\r\n\tvar url = new KUrl(\"/kass/units/filerelease/page_add_release.jsp\");\t\r\n\turl.put(\"Tx_Path\",NodePath);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doDelete(){\r\n\t /*** m.000439=执行该操作会将发布的权限收回,您确定需要执行此操作? ***/\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("m.000439"));
      // Deletion runs only after the user accepts the confirmation, then passes the checked
      // radio's value as Pk_ReleaseId.
      out.write("\", function(){\r\n\t\tvar id = $(\"input[type=radio]:checked\").val();\r\n\t\tvar url = new KUrl(\"/kass/units/filerelease/action_delete_release.jsp\");\r\n\t\turl.put(\"Pk_ReleaseId\", id);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t});\r\n}\r\nfunction doView(){\r\n\tvar id = $(\"input[type=radio]:checked\").val();\t\r\n\tvar url = new KUrl(\"/kass/units/filerelease/page_release_detail.jsp\");\r\n\turl.put(\"Pk_ReleaseId\",id);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\n/************** 签收详情 *************/\r\nfunction doSign(){\r\n\tvar id = $(\"input[type=radio]:checked\").val();\r\n\tvar url = new KUrl(\"/kass/units/filerelease/action_sign.jsp\");\r\n\turl.put(\"Pk_ReleaseId\", id);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n</script>");
    } catch (Throwable t) {
      // A SkipPageException ends the page without error handling; any other throwable discards
      // buffered output before the page context handles it.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            out.clearBuffer();
          } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike so the page context is always handed back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
