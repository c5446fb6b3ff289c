/*
 * Renders the current user's desktop page listing their guest-access links as a paged grid.
 * _jspService reads the paging parameters and fetches the user's guest ids through KBus. It clamps
 * the page number and works out an inclusive index range. It then writes HTML plus a script that
 * builds the grid header and adds one row per guest id in range, looking up each link's details as
 * it goes. The emitted client functions reload this same page with new paging values, or open the
 * share-detail and delete dialogs for one or more guest ids.
 */
package org.apache.jsp.units.guestaccess.desktop;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

import java.io.IOException;
import java.util.List;

import javax.el.ExpressionFactory;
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

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005fpublic_005fmyguestaccess_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Static, so every instance of this page shares the one factory that hands out and releases page
   * contexts in _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Resolved once per servlet instance from the servlet context's JSP application context,
    // rather than on every request.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // Looked up as a servlet-context attribute keyed by the class name, so it is null when no such
    // attribute was registered.
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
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
      // The arguments give no error page URL, a session, an 8192-character output buffer and
      // autoflush; the buffer is what lets the catch block discard partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

	  // Defaults of page 1 and 20 rows apply when the parameters are absent; when present they are
	  // converted with the same defaults passed to toInt.
	  int  I_PageIndex = 1;
	  int  I_PageLimit = 20;
	  if(JspTools.getPara(request,"I_PageIndex") != null){
	  	I_PageIndex = KStringTools.toInt(JspTools.getPara(request,"I_PageIndex"),1);
	  }	  	
	  if(JspTools.getPara(request,"I_PageLimit") != null){
		I_PageLimit = KStringTools.toInt(JspTools.getPara(request,"I_PageLimit"),20);
	  }	
	  // Keeps the limit positive, since the page-count formula below divides by it.
	  if( I_PageLimit <= 0 ) I_PageLimit = 20;
		
	  String threadUserId = KBus.getThreadUserId();
	  // Passes the thread's user id and the constant 1; the result is cast to String[] and may be
	  // null.
	  String myGuestIds[] = (String[])KBus.invoke("GuestAccessModel","getMyGuestList"
	  				 				 ,new Object[]{threadUserId,1});	  
	 
	  // A null list is counted as zero items, so the paging maths below still runs.
	  int dataCount = myGuestIds == null ? 0 :myGuestIds.length;
	  
	  //--- 计算循环开始和结束
	  int  I_ReplyStartIndex = 0;
	  int  I_ReplyEndIndex = 0;
	  
	  //修正pageindex
	  I_PageIndex = I_PageIndex > (((dataCount-1) / I_PageLimit)+1) ? 1 : I_PageIndex;
	  // Covers zero or negative page numbers from the request, which the upper-bound check above
	  // lets through.
	  I_PageIndex = I_PageIndex <= 0 ? 1 : I_PageIndex;
	  
	  // Zero-based start of the page; for page 3 with limit 20 it is 40.
	  I_ReplyStartIndex = (I_PageIndex - 1) * I_PageLimit;
	  // The end index is inclusive. For 45 items on page 3, 40+20 exceeds 45, so the end becomes
	  // 44. On page 1, 0+20 does not exceed 45, so the end is 19.
	  I_ReplyEndIndex = I_ReplyStartIndex + I_PageLimit > dataCount ? ( dataCount > 0 ? dataCount -1 : 0) : I_ReplyStartIndex + I_PageLimit - 1;

      out.write("\r\n<script src='/kass/common_js/Global.js'></script>\r\n<script src='/kass/common_js/Datagrid.js'></script>\r\n<script src=\"/kass/common_js/MenuButton.js\"></script>\r\n<script src=\"/kass/common_js/ContextMenu.js\"></script>\r\n<html>\r\n<body>\r\n<div id=\"HeaderDiv\" class=TitleDiv>\r\n<table cellspacing=0 cellpadding=0 width='100%' border=0 style='table-layout:fixed;'>\r\n\t<tr height=7></tr>\r\n\t<tr>\r\n\t\t<td width=250><img class='TitleDom' src='/kass/basic/desktop/image/list.png'><span class='TitleDom'>");
      out.print(KBus.getLang("v.mydesktop"));
      out.write("&nbsp;&nbsp;>&nbsp;&nbsp;");
      out.print(KBus.getLang("m.01500"));
      out.write("</span></td>\t\r\n\t\t<td align='right' valign=bottom>\r\n\t\t\t<div id=\"ButtonDiv\" style='float:right; margin-right:5px;'></div>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n</div>\r\n\r\n<div id=DataGrid_Div></div>\r\n\r\n<table width=100% style='margin-top:3px;'>\r\n\t<tr height=30>\r\n\t\t<td width=300>\r\n\t\t\t<button onclick='Select_All()'>");
      out.print(KBus.getLang("v.selectall"));
      out.write("</button>\r\n\t\t\t<button onclick='Select_Invert()'>");
      out.print(KBus.getLang("v.selectinvert"));
      out.write("</button>\r\n\t\t</td>\r\n\t\t<td align=right>\r\n\t\t\t<div id=\"PageBarDiv\" ></div>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t/** 添加按钮 ***/\r\n\t$(\"#ButtonDiv\").MenuButton_Add(\"btn1\", \"<span><img src='/kass/basic/file/image/remove.png'>");
      out.print(KBus.getLang("v.batch+v.delete+v.href"));
      out.write("</span>\", \"doDeleteSelected()\");\t\r\n});\r\nfunction setOptionOfVal(obj,val){\r\n\tobj.find(\"option\").each(function(){\r\n\t\tif($(this).val()==val){\r\n\t\t\t$(this).attr(\"selected\",true);\r\n\t\t}\r\n\t});\r\n}\r\n/******* 初始化 *********/\r\n$(document).ready(function(){\r\n\t\r\n\t/** 初始化分页器 ***/\r\n\t$('#PageBarDiv').html(\"\");\r\n\t$('#PageBarDiv').Datagrid_PageBar('");
      // The pager receives the total item count, not the page's count, emitted as a string; a null
      // list shows as 0.
      if (myGuestIds==null){
      out.write("0");
      }
      else{
      out.write("" + myGuestIds.length);
      }
      out.write("', \"");
      out.print(I_PageLimit);
      out.write("\", \"");
      out.print(I_PageIndex);
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n\r\n\t/** 设置电子表格区域的高度 ***/\r\n\tvar ContextHeight = document.body.clientHeight - 100;\r\n\t$('#DataGrid_Div').css(\"height\", ContextHeight);\r\n\r\n\t/** 初始化电子表格的表头 ***/\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\",\"\");\t\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.file+v.name"));
      out.write("\", \"27%\",\"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.access+v.model"));
      out.write("\", \"20%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.access+v.authorization"));
      out.write("\", \"10%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print(KBus.getLang("v.publish+v.time"));
      out.write("\", \"20%\",\"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(6, \"");
      out.print(KBus.getLang("v.href+v.condition_expirationdate"));
      out.write("\", \"10%\",\"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(7, \"");
      out.print(KBus.getLang("v.operation"));
      out.write("\", \"8%\",\"\");\r\n\t\r\n});\r\n\r\n//载入电子表格数据\r\n$(document).ready(function(){\r\n\r\n\t");

	if (myGuestIds != null){
		// Uses <= because the end index computed above is inclusive.
		for(int i=I_ReplyStartIndex;i<=I_ReplyEndIndex;i++){
			// Blank ids are skipped before any detail lookup, so they produce no row.
			if (myGuestIds[i] == null || myGuestIds[i].length()==0){		
				continue;
			}
			
			String GuestId = myGuestIds[i];
			// Only the first row of the returned table is read. Column 0 holds the bound path, 3
			// the creation time, 4 the expiration date, 5 the link status and 6 the view type.
			String detail[][] = (String[][])KBus.invoke("GuestAccessModel","getGuestLinkDetail",new Object[]{GuestId});
			
			String binding_path = detail[0][0];
			KStringTools.toInt(detail[0][1]);
			
			int binding_view_type = KStringTools.toInt(detail[0][6]);
			
			int link_status = KStringTools.toInt(detail[0][5]);
			
			String create_time = KTimeTools.parseTime(detail[0][3]);
			String ex_date = KTimeTools.parseDate(detail[0][4]);

			String identification1 = detail[0][7];
			String identification2 = detail[0][8];
			
			// The bare file name drives both the icon lookup and the visible link text.
			String fileNameWithoutPath = KStringTools.getName(binding_path);		
			String imgsrc = JspTools.getFileIconUrl(fileNameWithoutPath);
            // Directories replace the extension-based icon with the folder icon; the KBus result
            // is cast to Boolean and unboxed.
            if((Boolean)KBus.invoke("PublicFileModel","isDir",new Object[]{binding_path}) ){
                imgsrc = "/kass/basic/file/image/icon/fold.gif";
            }

            // Every status other than 2 shows the default label.
            String sharestatus = KBus.getLang("m.000176");
            if(link_status == 2) sharestatus = KBus.getLang("m.000177");

			String purviewname = KBus.getLang("v.perview+v.file");
			// View type 3 maps to the upload label and 2 to download; every other value, including
			// unparsed input, gets the preview label.
			if(binding_view_type == 3){
				purviewname = KBus.getLang("v.upload+v.file");
			}else if(binding_view_type == 2){
				purviewname = KBus.getLang("v.download+v.file");
			}else{
				purviewname = KBus.getLang("v.preview+v.file");
			}

      out.write("\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n\t\t\t\tvar FileInnerHTML = \"<img src='");
      out.print(imgsrc);
      out.write("' ><span>&nbsp;</span><a href='#' title='");
      out.print(KBus.getLang("v.viewdetail"));
      out.write("' onclick=gotoSrcFile(\\\"");
      // The path is HTML-escaped before it goes into the onclick argument, and the name is escaped
      // before it goes into the link text.
      out.print(JspTools.htmlESC(binding_path));
      out.write("\\\")>");
      out.print(JspTools.htmlESC(fileNameWithoutPath));
      out.write("</a>\";\r\n\t\t\t\tvar ReleaserTimeHTML = \"");
      out.print(KTimeTools.parseDate(ex_date));
      out.write("\";\r\n\t\t\t\tvar OperationHTML = \"\";\r\n\t\t\t\tOperationHTML += \"<img src='/kass/basic/file/image/details.gif' style='cursor:pointer;' onclick=doDetail(\\\"");
      // The guest id is written unescaped into the detail handler, the delete handler and the
      // checkbox value, so batch delete reads the same value back.
      out.print(GuestId);
      out.write("\\\") title='");
      out.print(KBus.getLang("v.href+v.detail"));
      out.write("'>\";\r\n\t\t\t\tOperationHTML += \"&nbsp;<img src='/kass/basic/file/image/remove.png' style='cursor:pointer;' onclick=doDelete(\\\"");
      out.print(GuestId);
      out.write("\\\") title='");
      out.print(KBus.getLang("v.delete+v.href"));
      out.write("'>\";\r\n\t\t\t\tvar checkboxhtml = \"<input type='checkbox' id='itemcheck' name='itemcheckbox' value='");
      out.print(GuestId);
      // Column order here must match the seven headers set earlier: checkbox, file, status,
      // permission, publish time, expiration, operations.
      out.write("' />\";\r\n\t\t\t\t$('#DataGrid_Div').Datagrid_AddRow(checkboxhtml,FileInnerHTML,\"");
      out.print(sharestatus);
      out.write("\",\"");
      out.print(purviewname);
      out.write("\",\"");
      out.print(create_time);
      out.write("\",\"");
      out.print(KTimeTools.parseDate(ex_date));
      out.write("\",OperationHTML);\r\n\t\t\t");

		}
	}

      // Each paging handler reloads this same page. doSelectPageIndex carries the current limit
      // forward.
      out.write("\r\n});\r\n\r\nfunction setOptionOfVal(obj,val){\r\n\tobj.find(\"option\").each(function(){\r\n\t\tif($(this).val()==val){\r\n\t\t\t$(this).attr(\"selected\",true);\r\n\t\t}\r\n\t});\r\n}\r\n/************************** 全选 **********************/\r\nfunction Select_All(){\r\n\t$(\"#DataGrid_Div\").find(\"input[type=checkbox]\").each(function(){\r\n\t\t$(this).attr('checked',true);\r\n\t});\t\t\r\n}\r\n\r\n/************************** 反选 **********************/\r\nfunction Select_Invert(){\r\n\t$(\"#DataGrid_Div\").find(\"input[type=checkbox]\").each(function(){\t\t\r\n\t\tif( $(this).attr('checked') ){\r\n\t\t\t$(this).attr('checked',false);\r\n\t\t}else{\r\n\t\t\t$(this).attr('checked',true);\r\n\t\t}\r\n\t});\t\t\r\n}\r\n\r\nfunction doSelectType(ListType){\r\n\t\r\n\tvar url = new KUrl(\"page_public_myguestaccess.jsp\");\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print(I_PageLimit);
      out.write(");\t\r\n\twindow.location = url.toString();\t\t\r\n}\r\n\r\n/** 翻到第几页(从1开始计算) ***/\r\nfunction doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"page_public_myguestaccess.jsp\");\t\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print(I_PageLimit);
      // doSelectPageLimit sends no page index, so the server falls back to page 1 when the limit
      // changes.
      out.write(");\t\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"page_public_myguestaccess.jsp\");\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n\r\nfunction doDetail(id){\r\n\tvar url = new KUrl(\"/kass/units/guestaccess/share/page_share.jsp\");\r\n\turl.put(\"Pk_GuestId\",id);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doDelete(id){\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      // doDeleteSelected joins the checked ids with commas and hands them to doDelete as a single
      // Pk_GuestId value. Nothing happens when no box is checked.
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/units/guestaccess/share/action_delete.jsp\");\t\r\n\t\turl.put(\"Pk_GuestId\",id);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t});\r\n}\r\n\r\nfunction doDeleteSelected(){\r\n\tvar path = \"\";\t\r\n\t$('#DataGrid_Div').find(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tif(path.length==0){\r\n\t\t\tpath = $(this).val();\r\n\t\t}else{\r\n\t\t\tpath += \",\"+$(this).val();\r\n\t\t}\r\n\t});\r\n\tif(path.length>0){\r\n\t\tdoDelete(path);\r\n\t}\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException is swallowed without output. Any other error first discards the
      // still-buffered page text, so the error page does not follow a half-written grid.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure alike, so the page context obtained at the start is always
      // handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
