/*
 * Renders an HTML page that lists file extended properties in a data grid, with add, edit, delete
 * and close buttons. _jspService first asks KBus.invoke for the property names, then for each name
 * fetches its type, parameter, default value and bind type. For each property whose bind type is
 * not 2, it writes JavaScript that adds one grid row. Property text passes through htmlText and/or
 * jsString before it is placed inside JavaScript string literals, and every visible label comes
 * from KBus.getLang. The emitted script enables or disables the edit and delete buttons by the
 * number of checked rows and opens dialog pages with the selected names.
 */
package org.apache.jsp.units.category.system.property;

import com.calrovik.bus.KBus;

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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005ffile_005fproperty_005flist_jsp extends HttpJspBase
    implements JspSourceDependent
 {

    /**
     * Shared by all requests; supplies the page context in _jspService and the application context
     * in _jspInit.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

    private static java.util.List _jspx_dependants;

    private javax.el.ExpressionFactory _el_expressionfactory;
    private org.apache.AnnotationProcessor _jsp_annotationprocessor;

    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Runs once before any request and reads the expression factory and the annotation processor
     * from the servlet context.
     */
    public void _jspInit() {
        _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
    }

    public void _jspDestroy() {
    }

    /**
     * Replaces the five HTML-significant characters with entities, so "a<b" becomes "a&lt;b". A
     * null input returns the four-letter text "null", so a missing parameter or default value
     * shows up as the word null in the grid.
     */
    private static String htmlText(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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

    private static String jsString(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    // Escaping < and / keeps a value such as "</script>" from closing the script
                    // block early. U+2028 and U+2029 count as line terminators inside string
                    // literals in older JavaScript engines, and control characters below 0x20
                    // other than \n and \r fall here too.
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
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
        PageContext _jspx_page_context = null;

        try {
            response.setContentType("text/html; charset=utf-8");
            // Passes no error page, requests a session, and uses an 8192-byte buffer with
            // autoflush on.
            pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

     	// 获取文件属性列表	 

      out.write("\r\n\r\n\r\n");
      // A result that is not a String[] throws ClassCastException, which the catch block hands to
      // handlePageException.
      String[] PropertyNames = (String[]) KBus.invoke("CategoryModel","getPropertyList",new Object[]{});

      out.write("\r\n\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Datagrid.js\"></script>\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n\t<div style='margin-bottom:3px;'>");
      out.print( KBus.getLang("v.file+v.extprop+v.list"));
      out.write(":</div>\r\n\t\r\n\t<div id=\"DataGrid_Div\" style=\"width:100%; height:300%;\"></div>\r\n\t\r\n\t<div id='BottonContainer' class=\"Div_Button_Container\">\r\n\t\t<button id='btn_Add_Prop' onclick=\"doAddProp()\" >");
      out.print( KBus.getLang("v.add+v.extprop"));
      out.write("</button>\r\n\t\t<button id='btn_Edit_Prop' onclick=\"doEditProp()\" disabled=true >");
      out.print( KBus.getLang("v.edit+v.extprop"));
      out.write("</button>\r\n\t\t<button id='btn_Delete_Prop' onclick=\"doDeleteProp()\" disabled=true >");
      out.print( KBus.getLang("v.delete+v.extprop"));
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"KWin.Page_Close(window);\">");
      out.print( KBus.getLang("v.close"));
      // Sizes the grid to the body height minus 100 pixels and defines five columns. Column 1 has
      // an empty title because it holds each row's checkbox.
      out.write("</button>\t\t\t\r\n\t</div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n\r\n$(document).ready(function(){\r\n\t$(\"#DataGrid_Div\").css(\"height\", document.body.clientHeight-100);\r\n\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"5%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      out.print( KBus.getLang("v.propname"));
      out.write("\", \"15%\", \"\");\t\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print( KBus.getLang("v.proptype"));
      out.write("\", \"10%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print( KBus.getLang("v.prop+v.parameter"));
      out.write("\", \"20%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(5, \"");
      out.print( KBus.getLang("v.propvalue"));
      out.write("\", \"10%\", \"\");\r\n \r\n\t/*** m.00958=应用对象 ****/\r\n\t");

		// A null list produces a grid with headers and no rows. The script still calls doClick,
		// which leaves both buttons disabled.
		if (PropertyNames != null) {
		for (int iii = 0; iii<PropertyNames.length; iii++) {
		String PropertyType = (String) KBus.invoke("CategoryModel","getPropertyType",new Object[]{PropertyNames[iii]});
		String PropertyParamter = (String) KBus.invoke("CategoryModel","getPropertyParamter",new Object[]{PropertyNames[iii]});
		String PropertyDefaultValue = (String) KBus.invoke("CategoryModel","getPropertyDefaultValue",new Object[]{PropertyNames[iii]});
		// The result is unboxed from Integer, so a null bind type throws NullPointerException and
		// ends the page through the catch block.
		int PropertyBindType = (Integer) KBus.invoke("CategoryModel","getPropertyBindType",new Object[]{PropertyNames[iii]});
		if(2 !=PropertyBindType){
			// 绑定类型为2的属性不加入
		String PropertyNameHtml = jsString(htmlText(PropertyNames[iii]));
		// The type is only JS-escaped, not HTML-escaped, because it is compared as text in the
		// browser and never shown.
		String PropertyTypeJs = jsString(PropertyType);
		
      // Each checkbox calls doClick and carries the property name in a PropertyName attribute,
      // which getSelectNames later reads.
      out.write("\t\t\t\r\n\t\t\r\n\t\tvar data1 = \"<input type='checkbox' onclick='doClick();' PropertyName='");
      out.print( PropertyNameHtml);
      out.write("'>\";\t\t\r\n\t\tvar data2= \"");
      out.print( PropertyNameHtml);
      out.write("\";\r\n\t\tvar data3= \"");
      out.print( KBus.getLang("v.text"));
      // The type-to-label choice runs in the browser: every row emits the whole if/else chain. A
      // type that matches none of the literals keeps the v.text label set just above.
      out.write("\";\r\n\t\tif(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "string" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.text"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "number" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.number"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "date" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.date"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "radio" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.radio"));
      out.write("\"\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "datetime" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.time"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "select" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.choosetext"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "checkbox" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.checkbox"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "autoincrement" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.autoincnumber"));
      out.write("\";\r\n\t\t}else if(\"");
      out.print( PropertyTypeJs );
      out.write("\"==\"");
      out.print( "tag" );
      out.write("\"){\r\n\t\t\tdata3= \"");
      out.print( KBus.getLang("v.tag"));
      out.write("\";\r\n\t\t}\r\n\t\tvar data4 = \"");
      // Parameter and default value get the same two-step escaping as the name.
      out.print( jsString(htmlText(PropertyParamter)));
      out.write("\";\r\n\t\tvar data5 = \"");
      out.print( jsString(htmlText(PropertyDefaultValue)));
      out.write("\";\r\n \r\n\t\t$(\"#DataGrid_Div\").Datagrid_AddRow(data1, data2,data3,data4,data5 );\r\n\t");

		}
		}
		}
		
      // The one doClick call after the rows are added sets the initial button state. The emitted
      // doClick enables both buttons for exactly one checked box, only delete for two or more, and
      // neither for none. getSelectNames joins the checked names with commas and trims the
      // trailing comma, so boxes a and b give "a,b".
      out.write("\r\n\tdoClick();\r\n\t\r\n});\r\n</script>\r\n\r\n\r\n<script>\r\nfunction doClick(){\r\n\t\r\n\tif( $('#DataGrid_Div').find(\"input:checked\").length <=0){\r\n\t\t$(\"#btn_Edit_Prop\").attr(\"disabled\",true);\r\n\t\t$(\"#btn_Delete_Prop\").attr(\"disabled\",true);\r\n\t\t\r\n\r\n\t}else if($('#DataGrid_Div').find(\"input:checked\").length ==1){\r\n\t\t\r\n\t\t$(\"#btn_Edit_Prop\").attr(\"disabled\",false);\r\n\t\t$(\"#btn_Delete_Prop\").attr(\"disabled\",false);\r\n\r\n\t\t\r\n\t}else{\r\n\t\t$(\"#btn_Edit_Prop\").attr(\"disabled\",true);\r\n\t\t$(\"#btn_Delete_Prop\").attr(\"disabled\",false);\r\n\t\t\r\n\t}\r\n}\r\n\r\nfunction getSelectNames(){\r\n\tif( $('#DataGrid_Div').find(\"input:checked\").length <=0){\r\n\t\treturn \"\";\r\n\t}\r\n\tvar result = \"\";\t\r\n\t\r\n\t$('#DataGrid_Div').find(\"input:checked\").each(function(){\r\n\t\tresult+=$(this).attr(\"PropertyName\")+\",\";\r\n\t});\r\n\t\r\n\tif(result.length>0){\r\n\t\tresult=result.substring(0,result.length-1);\r\n\t}\t\r\n\treturn result;\r\n}\r\n</script>\r\n\r\n\r\n<!-- 属性操作相关JS -->\r\n<script>\r\nfunction doAddProp(){\r\n\tvar url = new KUrl(\"/kass/units/category/system/property/page_edit_properties.jsp\");\t\r\n\turl.put(\"B_IsFilePropertyType\", \"true\");\r\n");
      // Edit is enabled only when exactly one box is checked, so Tx_PropertyName normally carries
      // a single name. doDeleteProp returns without asking when nothing is selected.
      out.write("\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doEditProp(){\t\r\n\tvar Tx_PropName = getSelectNames();\t\r\n\tvar url = new KUrl(\"/kass/units/category/system/property/page_edit_properties.jsp\");\r\n\turl.put(\"Tx_PropertyName\", Tx_PropName);\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doDeleteProp(){\r\n\t\r\n \tvar SelectPropNames = getSelectNames();\r\n \t\r\n \tif(SelectPropNames==null || SelectPropNames.length==0){\r\n \t\treturn;\r\n \t}\r\n \tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo"));
      // The delete page is opened only after the confirmation callback runs, and it receives every
      // selected name as one comma-separated Tx_PropertyNames value.
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/units/category/system/property/action_delete_property.jsp\");\t\t\r\n\t\turl.put(\"Tx_PropertyNames\", SelectPropNames);\r\n\t\tKWin.Dialog_Open(window, url);\r\n\t});\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException only stops rendering. Any other error discards the buffered output,
      // where possible, before the error is handled.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context obtained at the start is always handed
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
