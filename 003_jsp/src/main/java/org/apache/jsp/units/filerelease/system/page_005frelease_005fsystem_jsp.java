/*
 * Renders an HTML page that lists every file release, with directory releases placed ahead of file
 * releases, and pages through that list. Request parameters choose the page number and page size.
 * KBus supplies the release ids and each release's file, publisher, text, time and status. The
 * page is written as static HTML plus jQuery script: the script builds a datagrid and a page bar,
 * then adds one row for each release in the current page slice. Small client-side handlers
 * re-request this page to change pages and open view or delete dialogs for the checked radio
 * button.
 */
package org.apache.jsp.units.filerelease.system;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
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

public final class page_005frelease_005fsystem_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every request; it hands out and takes back the per-request PageContext in
   * _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the static dependants list as it is held in the field.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Both lookups read from the servlet context, so they run once per servlet instance, before any
   * request is served.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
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
      response.setContentType("text/html; charset=utf-8");
      // The page context joins the session, uses an 8192-byte output buffer and flushes
      // automatically when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	/*
	  ********************************************************
	  *                      导入
	  ********************************************************	
	*/

      out.write("\r\n\r\n\r\n\r\n");

	/*
	  ********************************************************
	  *                      代码初始化
	  ********************************************************	
	*/

	//得到所有的参数
	int I_PageIndex = JspTools.getPara(request,"I_PageIndex")==null?1 : KStringTools.toInt(JspTools.getPara(request,"I_PageIndex"), 1);				//当前页数(1开始)
	// A missing parameter gives 20, and 20 is also the fallback passed to toInt; the page index
	// above works the same way with 1.
	int I_PageLimit = JspTools.getPara(request,"I_PageLimit")==null?20: KStringTools.toInt(JspTools.getPara(request,"I_PageLimit"), 20);	//每页显示多少个
	// Guards against zero or a negative size, because I_PageLimit is the divisor in the page-count
	// check below, and zero would throw ArithmeticException.
	if( I_PageLimit <= 0 ) I_PageLimit = 20;
	
	//得到所有发布
	String[] Pk_ReleaseIds = (String[])KBus.invoke("FileReleaseModel", "getAllReleaseList", new Object[]{});
	//做出排序处理: 目录在前, 文件在后
	String[] Pk_DirIds = null;
	String[] Pk_FileIds = null;
	if(Pk_ReleaseIds != null){
		// Both arrays are as long as the full id list. Each index is set in exactly one of them
		// and left null in the other, so positions stay aligned with Pk_ReleaseIds.
		String[] dirIds = new String[Pk_ReleaseIds.length];
		String[] fileIds = new String[Pk_ReleaseIds.length];
		for(int i=0; i<Pk_ReleaseIds.length; i++){
			// Each release costs two bus calls here: one for its file path and one for whether
			// that path is a directory.
			String child = (String)KBus.invoke("FileReleaseModel", "getReleaseFile", new Object[]{Pk_ReleaseIds[i]});
			if( (Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{child}) )
				dirIds[i] = Pk_ReleaseIds[i];
			else
				fileIds[i] = Pk_ReleaseIds[i];
		}
		// stringsClear is applied to each partial array before the two are combined.
		Pk_DirIds = KStringTools.stringsClear(dirIds);
		Pk_FileIds = KStringTools.stringsClear(fileIds);
	}
	// Passing the directory ids first makes directory releases take the first positions that the
	// page slice indexes into. When the initial lookup returned null, both arguments are null.
	Pk_ReleaseIds = KStringTools.stringsAdd(Pk_DirIds, Pk_FileIds);
	
	int totalCount = Pk_ReleaseIds==null?0 : Pk_ReleaseIds.length;		//发布个数
	
	//检测索引数字是否越界, 是否等于0
	if(I_PageIndex > (totalCount-1)/I_PageLimit+1 || I_PageIndex<=0)  I_PageIndex = 1;
	
	//计算分页的 起始索引值, 结束索引值
	int startOrder = (I_PageIndex - 1)*I_PageLimit;
	// endOrder is inclusive and clamped to the last index. Page 3 of 45 at 20 per page gives
	// startOrder 40; 60 exceeds 45, so endOrder is 44. Page 2 gives 20 and 39.
	int endOrder = ((startOrder + I_PageLimit) > totalCount)? (totalCount>0? totalCount-1: 0) : (startOrder + I_PageLimit - 1);

      // Every visible label comes from KBus.getLang keys, so the page text follows the configured
      // language.
      out.write("\r\n\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n\r\n\r\n<html>\r\n<body style='text-align: center'>\r\n\r\n<!-- 页面标题 !-->\r\n<div class='TitleDiv' style='text-align: left'><img src='/kass/units/filerelease/image/releasedocument.gif'></img><label>");
      out.print(KBus.getLang("v.controlpanel"));
      out.write(' ');
      out.write('>');
      out.write(' ');
      out.print(KBus.getLang("v.file+v.release+v.manage"));
      out.write("</label></div>\r\n<center>\r\n<div class='BodyDiv' style='width: 90%;'>\r\n<br>\r\n<div style='text-align:left; margin-bottom:3px;'>");
      out.print(KBus.getLang("v.donereleaselist"));
      out.write(":</div>\r\n<table width=100% align=center >\r\n\t<!-- 电子表格 !-->\r\n\t<tr>\r\n\t\t<td>\r\n\t\t\t<div id=\"DataGrid_Div\" style=\"width:100%; height:300;\"></div>\r\n\t\t</td>\r\n\t</tr>\r\n\t<!-- 分页器 !-->\r\n\t<tr height=3></tr>\r\n\t<tr><td align=right colspan=2>\r\n\t\t<div id='PageBarDiv'></div>\t\t\r\n\t</td></tr>\r\n</table>\r\n<!-- 按钮区域 --->\r\n<div class=\"Div_Button_Container\">\r\n\t<button  id='button_view' onclick=\"doView();\" disabled>");
      out.print(KBus.getLang("v.view+v.release+v.detail"));
      out.write("</button>\r\n\t<button  id='button_delete' onclick=\"doDelete();\" disabled>");
      out.print(KBus.getLang("v.delete+v.release"));
      out.write("</button>\t\r\n\t&nbsp;&nbsp;\r\n\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print(KBus.getLang("v.close"));
      out.write("</button>\r\n</div>\r\n</div>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n\r\n<SCRIPT>\r\n/********************** 初始化电子表格 *********************/\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-180);\r\n\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.file+v.name"));
      out.write("\", \"40%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.publisher"));
      out.write("\", \"10%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.publishtime"));
      out.write("\", \"15%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.release+v.desc"));
      out.write("\", \"20%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(6, \"");
      out.print(KBus.getLang("v.publishstatus"));
      out.write("\", \"10%\", \"\");\r\n\t\r\n\t\r\n\t/** 初始化分页器  ****/\r\n\t$('#PageBarDiv').html(\"\");\r\n\t$('#PageBarDiv').Datagrid_PageBar('");
      // The page bar gets the total, the size and the corrected index, plus the names of the two
      // JavaScript callbacks defined below.
      out.print(totalCount);
      out.write("', \"");
      out.print(I_PageLimit);
      out.write("\", \"");
      out.print(I_PageIndex);
      // Changing the page keeps the current size. Changing the size sends only I_PageLimit, so the
      // index falls back to 1 on reload.
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n});\r\n\r\n/** 翻到第几页(从1开始计算) ***/\r\nfunction doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"page_release_system.jsp\");\r\n\t\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print(I_PageLimit);
      out.write(");\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"page_release_system.jsp\");\r\n\t\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n</SCRIPT>\r\n\r\n\r\n\r\n<SCRIPT>\r\n/***************************************** 页面数据载入 开始 **************************************/\r\n$(document).ready(function(){\r\n");

			if(Pk_ReleaseIds != null){
				// Only the slice startOrder..endOrder is turned into rows, but each row still
				// makes several separate bus calls for its fields.
				for(int i=startOrder; i<=endOrder; i++){
					if(Pk_ReleaseIds == null)	break;
					String Pk_ReleaseId = Pk_ReleaseIds[i];
					String file = (String)KBus.invoke("FileReleaseModel", "getReleaseFile", new Object[]{Pk_ReleaseId});
					String user = (String)KBus.invoke("FileReleaseModel", "getReleaser", new Object[]{Pk_ReleaseId});
					String title = (String)KBus.invoke("FileReleaseModel", "getReleaseContent", new Object[]{Pk_ReleaseId});
					String Time = KTimeTools.parseTime( (String)KBus.invoke("FileReleaseModel", "getReleaseTime", new Object[]{Pk_ReleaseId}) );
					String fileName = KStringTools.getName(file);
					String img = JspTools.getFileIconUrl(fileName);
					// The directory check overrides the icon chosen from the file name.
					if((Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{file}))	img = "/kass/basic/file/image/icon/fold.gif";
					
					//得到该发布的状态
					int status = (Integer)KBus.invoke("FileReleaseModel", "getReleaseStatus", new Object[]{Pk_ReleaseId});
					String status_text = "";
					if(status==1)		
						status_text = KBus.getLang("m.000435");
					else if(status==2)	
						status_text = KBus.getLang("v.released");
					else if(status==0)	
						status_text = KBus.getLang("v.status_expired");

      out.write("\t\t\t\r\n\t\t\tvar Path = \"");
      // The file name and the release text go through htmlESC before being placed inside
      // JavaScript string literals.
      out.print(JspTools.htmlESC(fileName));
      out.write("\";\r\n\t\t\tvar User = \"");
      out.print(JspTools.getUserHtml(user));
      out.write("\";\r\n\t\t\tvar title = \"");
      out.print(JspTools.htmlESC(title));
      out.write("\"\r\n\t\t\tvar Time = \"");
      out.print(Time);
      // The radio value carries the release id that doView and doDelete read back from the checked
      // radio. I_Status exposes the numeric status on the element.
      out.write("\";\t\t\t\t\t\t\t\t\r\n\t\t\tvar data1 = \"<input type=radio id='Radio_File' name='Radio_File' value='");
      out.print(Pk_ReleaseId);
      out.write("' I_Status='");
      out.print(status);
      out.write("' onclick='doClick()'>\"\r\n\t\t\tvar data2 = \"<img src='");
      out.print(img);
      out.write("' >&nbsp;<span><a href='#' onclick=KWin.Page_FileDetail(\\\"");
      // The full path, not just the name, is passed to KWin.Page_FileDetail.
      out.print(JspTools.htmlESC(file));
      out.write("\\\")>\"+Path+\"</a></span>\";\r\n\t\t\tvar data3 = User;\r\n\t\t\tvar data4 = Time;\r\n\t\t\tvar data5 = title;\r\n\t\t\tvar data6 = \"");
      out.print(status_text);
      out.write("\";\r\n\r\n\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1, data2, data3, data4 , data5 , data6);\r\n");

				}//end for
			}//end if

      // The view and delete buttons start disabled and are enabled on the first radio click.
      // doDelete opens the delete action only after the user accepts the confirmation.
      out.write("\r\n});\r\n</SCRIPT>\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\nfunction doClick(){\r\n\tvar obj = $(\"input[type=radio]:checked\");\t\t\r\n\t$('#button_view').attr(\"disabled\", false);\r\n\t$('#button_delete').attr(\"disabled\", false);\r\n}\r\n\r\nfunction doDelete(){\r\n\t//m.000439=执行该操作会将发布的权限收回,您确定需要执行此操作?\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("m.000439"));
      out.write("\", function(){\r\n\t\tvar obj = $(\"input[type=radio]:checked\");\t\r\n\t\tvar id = obj.val();\t\r\n\t\tvar url = new KUrl(\"/kass/units/filerelease/action_delete_release.jsp\");\r\n\t\turl.put(\"Pk_ReleaseId\",id);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t\t}\r\n\t);\r\n}\r\n\r\nfunction doView(){\r\n\tvar obj = $(\"input[type=radio]:checked\");\r\n\tvar id = obj.val();\t\r\n\tvar url = new KUrl(\"/kass/units/filerelease/page_release_detail.jsp\");\r\n\turl.put(\"Pk_ReleaseId\",id);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling. Any other throwable is passed to
      // the JSP error mechanism.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the buffer drops the partly written HTML, so error output is not mixed into it.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
