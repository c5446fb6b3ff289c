/*
 * Renders a paged list of checked-out (locked) files with a control to force-release selected
 * locks. `_jspService` asks `KBus` for every checked-out path and picks the slice for the
 * requested page. It then looks up each path's user, time and icon, writes the HTML, and emits
 * JavaScript that fills a client-side datagrid row by row. The pager links and the unlock button
 * call back into this page or into `action_do_forceunlock.jsp` through URL parameters.
 */
package org.apache.jsp.basic.system.filelock;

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
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class page_005ffilelock_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Fetches the EL expression factory for this servlet context, and the annotation processor
   * stored as a context attribute under its class name.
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
      // Passing null for the error page, true for session, an 8192-byte buffer and autoFlush true
      // means the page joins the session, and output is buffered until that size before flushing.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n");

	//--- 获得文件总数 ---
	String [] CheckoutList = (String [])KBus.invoke("LockModel", "getCheckoutList", null);

	//--- 计算针对列表的要求 ---
	int PageIndex = JspTools.getPara(request, "I_PageIndex")==null?1:KStringTools.toInt(JspTools.getPara(request, "I_PageIndex"), 1);
	// A missing or unparsable `I_PageLimit` falls back to 20, the same way `I_PageIndex` falls
	// back to 1.
	int PageLimit = JspTools.getPara(request, "I_PageLimit")==null?20:KStringTools.toInt(JspTools.getPara(request, "I_PageLimit"), 20);
	// Resetting 0 to 20 keeps the page-count division on the next lines from dividing by zero.
	if ( PageLimit == 0 ) PageLimit = 20;

	//--- 计算分页 ---
	int Total = CheckoutList==null?0:CheckoutList.length;
	// The page count is `(Total-1)/PageLimit+1`, so any index beyond it or below 1 snaps back to
	// page 1. With `Total=45` and `PageLimit=20` there are 3 pages, so `PageIndex=5` becomes 1.
	// With `Total=0`, -1/20 truncates to 0, which still gives one page.
	int Real_PageIndex = PageIndex>(Total-1)/PageLimit+1 || PageIndex<=0?1:PageIndex;
	int Start = (Real_PageIndex-1)*PageLimit;
	// `End` is an inclusive last index. With `Total=45` and `PageLimit=20`, page 2 gives
	// `Start=20` and `End=39`. Page 3 gives `Start=40`, and since 60 exceeds 45, `End` is clamped
	// to 44.
	int End = ((Start+PageLimit)>Total?(Total>0?Total-1:0):Start+PageLimit-1);
	
	//--- 数据 ---
	String [] Temp = KStringTools.stringsSub(CheckoutList, Start, End);
	// `Data` stays null when the slice is null, which makes the row-emitting loop below write
	// nothing.
	String [][] Data = null;
	if ( Temp != null ) {
		Data = new String[ Temp.length ][ 4 ];
		for (int i=0; i<Data.length; i++){
			Data[i][0] = Temp[ i ];	//文件路径
			// Each row costs three separate `KBus` lookups keyed by the path: user, checkout time
			// and icon, so page size drives the number of calls.
			Data[i][1] = (String) KBus.invoke("LockModel", "getCheckoutUser", new Object[]{Temp[i]});	//文件操作者
			Data[i][2] = KTimeTools.parseTime( (String) KBus.invoke("LockModel", "getCheckoutTime", new Object[]{Temp[i]}) );	//时间
			Data[i][3] = JspTools.getFileIconUrl(Temp[ i ]);	//图标
		}
	}

      // The grid and pager scripts are loaded first because the inline scripts below call
      // `Datagrid_init`, `Datagrid_SetHeader` and `Datagrid_PageBar` from them.
      out.write("\r\n\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n\r\n\r\n<html>\r\n<body style='text-align: center'>\r\n\r\n<!-- 页面标题 !-->\r\n<div class='TitleDiv'><img src='image/lock.gif' class='TitleDom'></img><label class='TitleDom'>");
      out.print(KBus.getLang("v.controlpanel"));
      out.write(" > ");
      out.print(KBus.getLang("m.000144"));
      out.write("</label></div>\r\n<center>\r\n<div class='BodyDiv' style='width:95%'>\r\n<br>\r\n<div style='text-align:left; margin-bottom:5px;'>");
      out.print(KBus.getLang("m.000210"));
      out.write(":</div>\r\n<table width=100% align=center valign=top >\r\n\t<!-- 电子表格 !-->\r\n\t<tr>\r\n\t\t<td>\r\n\t\t\t<div id=\"DataGrid_Div\" style=\"width:100%; height:300\"></div>\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height=5></tr>\r\n\t<!-- 分页器 !-->\t\r\n\t<tr><td align=right colspan=2>\r\n\t\t<div style='float:left;' >\r\n\t\t\t<button onclick=\"Select_All()\">");
      out.print(KBus.getLang("v.selectall"));
      out.write("</button>\r\n\t\t\t<button onclick=\"Select_Invert()\">");
      out.print(KBus.getLang("v.selectinvert"));
      out.write("</button>\r\n\t\t</div>\r\n\t\t<div id='PageBarDiv'></div>\t\t\r\n\t</td></tr>\r\n</table>\r\n<!-- 按钮区域 --->\r\n<div class=\"Div_Button_Container\">\r\n\t<button id='Btn_Unlock' onclick=\"doUnlock()\" disabled=true>");
      out.print(KBus.getLang("v.releasecheckout"));
      out.write("</button>\r\n\t&nbsp;&nbsp;\r\n\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print(KBus.getLang("v.close"));
      // The grid height is set from the body height minus 180 before initialising. Column 1 is
      // left headerless because it holds the row checkbox.
      out.write("</button>\r\n</div>\r\n</div>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n\r\n<SCRIPT>\r\n/********************** 初始化电子表格 *********************/\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-180);\r\n\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print(KBus.getLang("v.file+v.location"));
      out.write("\", \"55%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("m.000053"));
      out.write("\", \"20%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("m.000054"));
      out.write("\", \"20%\", \"\");\r\n\t\r\n\t\r\n\t/** 初始化分页器  ****/\r\n\t$('#PageBarDiv').html(\"\");\r\n\t$('#PageBarDiv').Datagrid_PageBar('");
      // The pager receives the total count, page size and the corrected page index, so it
      // highlights the page actually shown rather than the raw request value.
      out.print(Total);
      out.write("', \"");
      out.print(PageLimit);
      out.write("\", \"");
      out.print(Real_PageIndex);
      // Changing page keeps the current page size. Changing page size omits `I_PageIndex`, so the
      // server falls back to page 1.
      out.write("\", \"doSelectPageIndex\", \"doSelectPageLimit\");\r\n});\r\n/** 翻到第几页(从1开始计算) ***/\r\nfunction doSelectPageIndex(pageindex){\t\r\n\tvar url = new KUrl(\"page_filelock.jsp\");\r\n\t\r\n\turl.put(\"I_PageIndex\", pageindex);\t\r\n\turl.put(\"I_PageLimit\", ");
      out.print(PageLimit);
      out.write(");\t\r\n\twindow.location = url.toString();\r\n}\r\n/** 每页显示多少个 ***/\r\nfunction doSelectPageLimit(pagelimit){\t\r\n\tvar url = new KUrl(\"page_filelock.jsp\");\r\n\r\n\turl.put(\"I_PageLimit\", pagelimit);\r\n\twindow.location = url.toString();\r\n}\r\n\r\n</SCRIPT>\r\n\r\n\r\n\r\n<SCRIPT>\r\n/***************************************** 页面数据载入 开始 **************************************/\r\n$(document).ready(function(){\r\n");

			// Each row is written as a JavaScript block inside a ready handler, so rows are added
			// only after the grid above has been initialised.
			if ( Data != null ){
				for(int i=0; i<Data.length; i++){				
					if ( Data != null ){

      out.write("\t\t\t\r\n\t\t\tvar Path = \"");
      // The path goes through `htmlESC` because it is placed inside a JavaScript string and reused
      // in the checkbox value and link attribute. The user cell is rendered by `getUserHtml`.
      out.print(JspTools.htmlESC(Data[i][0]));
      out.write("\";\r\n\t\t\tvar User = \"");
      out.print(JspTools.getUserHtml(Data[i][1]));
      out.write("\";\r\n\t\t\tvar Time = \"");
      out.print(Data[i][2]);
      out.write("\";\t\t\t\t\t\r\n\t\t\tvar Icon = \"");
      out.print(Data[i][3]);
      out.write("\";\t\t\t\t\t\r\n\t\t\t\r\n\t\t\tvar data1 = \"<input type=checkbox id='Checkbox_File' value=\\\"\"+Path+\"\\\" onclick='doCheckBox()'>\"\r\n\t\t\tvar data2 = \"<span><img src='\"+Icon+\"'></span><span>&nbsp;<a href='#' data-path=\\\"\"+Path+\"\\\" onclick='doViewFile(this.getAttribute(\\\"data-path\\\"))'>\"+Path+\"</a></span>\";\r\n\t\t\tvar data3 = User;\r\n\t\t\tvar data4 = Time;\r\n\t\t\t$('#DataGrid_Div').Datagrid_AddRow(data1, data2, data3, data4);\r\n");
					}
				}
			}

      // The unlock button starts disabled and is enabled whenever at least one checkbox is
      // checked. `doUnlock` collects the checked paths, asks for confirmation, joins them with
      // "#@#" into `Tx_PathList` and opens the force-unlock action in a dialog.
      out.write("\r\n});\r\n</SCRIPT>\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/** 点击 checkbox  ****/\r\nfunction doCheckBox(){\r\n\tif( $(\"input[type=checkbox]:checked\").length>0 ){\r\n\t\t$('#Btn_Unlock').attr('disabled', false);\r\n\t}else{\r\n\t\t$('#Btn_Unlock').attr('disabled', true);\r\n\t}\r\n}\r\n\r\n/**  查看文件详情 ***/\r\nfunction doViewFile(path){\r\n\tKWin.Page_FileDetail(path);\r\n}\r\n\r\n\r\n/*** 为一个文件执行解锁操作 ***/\r\nfunction doUnlock(){\r\n\tvar SelectLocation = new Array();\t\r\n\t$(\"input[type=checkbox]:checked\").each(function(){\r\n\t\tSelectLocation.push( $(this).val() );\r\n\t});\r\n\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("v.confirmdo"));
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"");
      out.print("/kass/basic/system/filelock/action_do_forceunlock.jsp");
      out.write("\");\r\n\t\turl.put(\"");
      out.print("Tx_PathList");
      out.write("\", SelectLocation.join(\"#@#\"));\r\n\t\tKWin.Dialog_Open(window, url);\t\t\t\r\n\t});\r\n}\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/************************** 全选 **********************/\r\nfunction Select_All(){\t\r\n\t$(\"input[type=checkbox]\").each(function(){\r\n\t \t$(this).attr('checked',true);\r\n\t});\r\n\tdoCheckBox();\r\n}\r\n\r\n/************************** 反选 **********************/\r\nfunction Select_Invert(){\r\n\t$(\"input[type=checkbox]\").each(function(){\t\t\r\n\t\tif( $(this).attr('checked') ){\r\n\t\t\t$(this).attr('checked',false);\r\n\t\t}else{\r\n\t\t\t$(this).attr('checked',true);\r\n\t\t}\r\n\t});\t\r\n\tdoCheckBox();\r\n}\r\n</script>");
    } catch (Throwable t) {
      // `SkipPageException` is swallowed silently. Any other error first discards the buffered
      // output, so the error handler does not append to a half-written page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs whether rendering succeeded or failed, returning the page context to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
