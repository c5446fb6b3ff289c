/*
 * Renders a page that lists top-menu configuration entries in a client-side data grid, with
 * buttons that open dialogs to add, edit, delete or reorder the selected entry. _jspService
 * fetches every configuration row from TopmenuModel through KBus, turns each row's comma-separated
 * menu ids and control-panel function ids into display names, and emits one Datagrid_AddRow call
 * per row inside a ready handler. getControlName supplies the function names and escapeScriptText
 * prepares each value before it is placed in a double-quoted script string. Visible labels come
 * from KBus.getLang keys.
 */
package org.apache.jsp.basic.system.ui.topmenu;

import com.calrovik.bus.KBus;
import com.calrovik.publics.TopMenuConstants;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class page_005fmain_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
  private static java.util.List _jspx_dependants;
  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;
  public Object getDependants() {
    return _jspx_dependants;
  }

	/**
	 * Linear search of ControlPanelList, where column 0 holds a function id and column 1 the
	 * language key passed to KBus.getLang; the first matching row wins. A null or empty id, a null
	 * list, or no match all yield an empty string rather than null.
	 */
	public static String getControlName(String FunctionId){
		if(FunctionId == null || FunctionId.length()==0) return "";
		if(TopMenuConstants.ControlPanelList == null) return "";
		
		for(int i=0; i<TopMenuConstants.ControlPanelList.length; i++){
			if( FunctionId.equals(TopMenuConstants.ControlPanelList[i][0]) ){
				return KBus.getLang(TopMenuConstants.ControlPanelList[i][1]);
			}
		}
		return "";
	}

	/**
	 * String.valueOf turns a null argument into the text "null". The HTML characters become
	 * entities, and backslash, CR and LF become their script escapes, so the value stays inside
	 * one string literal on one line. For example, a"b followed by a newline comes out as
	 * a&quot;b\n.
	 */
	private static String escapeScriptText(String s){
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length());
		for(int i=0; i<v.length(); i++){
			char c = v.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '\\': sb.append("\\\\"); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				default:
					if(c == 0x2028 || c == 0x2029){
						sb.append(String.format("\\u%04x", (int) c));
					}else{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

  /**
   * Runs once per servlet instance before any request, reading both objects from the servlet
   * context.
   */
  public void _jspInit() {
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
      // Session enabled, 8192-byte buffer, auto-flush on; the buffer is what the catch block can
      // still clear after output has started.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\r\n\r\n");
      // Each row is read by column: 0 item id, 1 user scope text, 2 comma-separated menu ids, 3
      // comma-separated control function ids. A null result is tolerated below and produces an
      // empty grid.
      String[][] menuConfig = (String[][]) KBus.invoke("TopmenuModel","getAllMenuConfig",null);
      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body style='padding:10px;'>\r\n<div style='margin-bottom:3px;'>");
      out.print( KBus.getLang("m.000552+v.list") );
      out.write(":</div>\r\n<div id=\"DataGrid_Div\" style=\"width:100%; height:300px\"></div>\r\n<!-- 按钮区域 --->\r\n<div class=\"Div_Button_Container\">\r\n\t<button id='Btn_Add' onclick=\"doAdd()\" >");
      out.print( KBus.getLang("v.add") );
      out.write("</button>\r\n\t<button id='Btn_Edit' onclick=\"doEdit()\" disabled=true>");
      out.print( KBus.getLang("v.modify") );
      out.write("</button>\r\n\t<button id='Btn_Del' onclick=\"doDel()\" disabled=true>");
      out.print( KBus.getLang("v.delete") );
      out.write("</button>\r\n\t<button id='Btn_MoveUp' onclick=\"doMoveUp()\" disabled=true>");
      out.print( KBus.getLang("v.moveup") );
      out.write("</button>\r\n\t<button id='Btn_MoveDown' onclick=\"doMoveDown()\" disabled=true>");
      out.print( KBus.getLang("v.movedown") );
      out.write("</button>\r\n\t&nbsp;&nbsp;\r\n\t<button onclick=\"KWin.Page_Close(window)\">");
      out.print( KBus.getLang("v.close") );
      out.write("</button>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n\r\n\r\n<SCRIPT>\r\n/********************** 初始化电子表格 *********************/\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-100);\r\n\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print( KBus.getLang("v.priority") );
      out.write("\", \"7%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print( KBus.getLang("v.userscope") );
      out.write("\", \"20%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print( KBus.getLang("m.000553") );
      out.write("\", \"30%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print( KBus.getLang("m.000555") );
      out.write("\", \"40%\", \"\");\t\r\n\t/*** m.000553=允许访问的菜单列表,m.000555=允许访问控制面板的功能列表 ***/\t\r\n});\r\n</SCRIPT>\r\n\r\n\r\n\r\n<SCRIPT>\r\n/***************************************** 页面数据载入 开始 **************************************/\r\n$(document).ready(function(){\r\n");
      if(menuConfig != null){
		for(int i=0; i<menuConfig.length; i++){
			String []menuIdArray = null;
			// A null or empty column leaves the array null, so the name list stays empty instead
			// of holding one blank entry.
			if(menuConfig[i][2]!=null && menuConfig[i][2].length()>0){
				menuIdArray = menuConfig[i][2].split(",");
			}
			String menuNames = "";
			if(menuIdArray != null){
				for(int k=0; k<menuIdArray.length; k++){
					// Each id is resolved through TopmenuModel.getMenuName and followed by a
					// comma; a null name is concatenated as the text "null". For ids "3,7" with
					// names A and B this builds "A,B,", and the trailing comma is cut next.
					menuNames += (String)KBus.invoke("TopmenuModel","getMenuName",new Object[]{menuIdArray[k]}) + ",";
				}
			}		
			if(menuNames.length() > 0){
				menuNames = menuNames.substring(0, menuNames.length()-1);
			}
			
			String []controlIdArray = null;
			if(menuConfig[i][3]!=null && menuConfig[i][3].length()>0){
				controlIdArray = menuConfig[i][3].split(",");
			}
			String controlNames = "";
			if(controlIdArray != null){
				for(int k=0; k<controlIdArray.length; k++){				
					// Unknown ids add an empty name but still a comma, so "f1,zz" with only f1
					// known gives "Name1,," and then "Name1," after trimming.
					controlNames += getControlName(controlIdArray[k]) + ",";
				}
			}		
			if(controlNames.length() > 0){
				controlNames = controlNames.substring(0, controlNames.length()-1);
			}
			
      out.write("\t\t\t\r\n\t\t\t\r\n\t\t\tvar itemId = \"");
      // The id is stored in the radio button's Pk_ItemId attribute, which the client handlers
      // later read to address the chosen entry.
      out.print( escapeScriptText(menuConfig[i][0]) );
      out.write("\";\r\n\t\t\tvar html = \"<input type=radio id='radio_item' name='radio_item' Pk_ItemId='\"+itemId+\"' onclick='doCheckBox()'>\";\t\t\t\r\n\t\t\t$('#DataGrid_Div').Datagrid_AddRow(html,\"");
      // The priority column shows the 1-based position in the returned array, not a stored field.
      out.print( i+1 );
      out.write("\", \"");
      out.print( escapeScriptText(menuConfig[i][1]) );
      out.write("\", \"");
      out.print( escapeScriptText(menuNames) );
      out.write("\",\"");
      out.print( escapeScriptText(controlNames) );
      out.write("\");\r\n");
     	}
      }
      // Each client handler returns early when no radio is checked, then passes the checked
      // Pk_ItemId to the modify, delete, move-up or move-down page in a dialog; doAdd opens the
      // modify page without an id. Edit, delete and move buttons start disabled and doCheckBox
      // enables them once a radio is selected.
      out.write("\r\n});\r\n</SCRIPT>\r\n\r\n<script>\r\nfunction doAdd(){\r\n\tvar url = new KUrl(\"/kass/basic/system/ui/topmenu/page_modify.jsp\");\t\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\n\r\nfunction doEdit(){\r\n\tif( $(\"input[type=radio]:checked\").length==0 ){\r\n\t\treturn;\r\n\t}\r\n\tvar Pk_ItemId = $(\"input[type=radio]:checked\").attr(\"Pk_ItemId\");\r\n\tvar url = new KUrl(\"/kass/basic/system/ui/topmenu/page_modify.jsp\");\t\r\n\turl.put(\"Pk_ItemId\",Pk_ItemId);\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\n\r\nfunction doDel(){\r\n\tif( $(\"input[type=radio]:checked\").length==0 ){\r\n\t\treturn;\r\n\t}\r\n\tvar Pk_ItemId = $(\"input[type=radio]:checked\").attr(\"Pk_ItemId\");\r\n\tvar url = new KUrl(\"/kass/basic/system/ui/topmenu/action_delete.jsp\");\r\n\turl.put(\"Pk_ItemId\",Pk_ItemId);\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\n\r\nfunction doMoveUp(){\r\n\tif( $(\"input[type=radio]:checked\").length==0 ){\r\n\t\treturn;\r\n\t}\r\n\tvar Pk_ItemId = $(\"input[type=radio]:checked\").attr(\"Pk_ItemId\");\r\n\tvar url = new KUrl(\"/kass/basic/system/ui/topmenu/action_moveup.jsp\");\r\n\turl.put(\"Pk_ItemId\",Pk_ItemId);\r\n\tKWin.Dialog_Open(window, url);\t\r\n");
      out.write("}\r\n\r\nfunction doMoveDown(){\r\n\tif( $(\"input[type=radio]:checked\").length==0 ){\r\n\t\treturn;\r\n\t}\r\n\tvar Pk_ItemId = $(\"input[type=radio]:checked\").attr(\"Pk_ItemId\");\r\n\tvar url = new KUrl(\"/kass/basic/system/ui/topmenu/action_movedown.jsp\");\r\n\turl.put(\"Pk_ItemId\",Pk_ItemId);\r\n\tKWin.Dialog_Open(window, url);\t\r\n}\r\n</script>\r\n\r\n\r\n\r\n<script>\r\n/** 点击 checkbox  ****/\r\nfunction doCheckBox(){\r\n\tif( $(\"input[type=radio]:checked\").length>0 ){\r\n\t\t$('#Btn_Del').attr('disabled', false);\r\n\t\t$('#Btn_Edit').attr('disabled', false);\r\n\t\t$('#Btn_MoveUp').attr('disabled', false);\r\n\t\t$('#Btn_MoveDown').attr('disabled', false);\r\n\t}else{\r\n\t\t$('#Btn_Del').attr('disabled', true);\r\n\t\t$('#Btn_Edit').attr('disabled', true);\r\n\t\t$('#Btn_MoveUp').attr('disabled', true);\r\n\t\t$('#Btn_MoveDown').attr('disabled', true);\r\n\t}\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other failure discards still-buffered output
      // and is passed to handlePageException.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including when getPageContext failed and the context is still null.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
