/*
 * Renders a dialog in which the user builds a parameter value by appending placeholder tokens such
 * as {YY} or {AUTOINC:name} to a text field. On the server, `_jspService` reads optional request
 * parameters and fetches serial-number names and the category's property names through
 * `KBus.invoke`. It joins each list into a comma-separated string and writes it into the page's
 * JavaScript. In the browser, the type dropdown drives `doChange` and `doInsert`, and the two
 * pickers fill the hidden inputs. `doSelect` then posts the finished value and runs the parent
 * window's callback before closing.
 */
package org.apache.jsp.units.category.system.property;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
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

public final class page_005fconfig_005fautoincrement_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * A single static factory that supplies and later reclaims every request's page context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * This is not assigned anywhere in this class, so `getDependants` returns null.
   */
  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request and caches the EL expression factory and the annotation processor
   * from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Builds the whole response for one request; all output goes through the buffered `out` writer
   * obtained from the page context.
   */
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
      // The arguments ask for a session, an 8192-character buffer and auto-flush; the application,
      // config, session and writer below all come from this context.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

	// Each optional parameter falls back to an empty string when absent, so the later `length()`
	// checks never see null.
	String Tx_SelectJs = "";
	if( JspTools.getPara(request, "Tx_SelectJs") != null ){
		Tx_SelectJs = JspTools.getPara(request, "Tx_SelectJs");
	}
	
	String ParaValue = "";
	if( JspTools.getPara(request, "Tx_SelectValue") != null ){
		ParaValue = JspTools.getPara(request, "Tx_SelectValue");
	}
	
	// Only the text "true", in any letter case, sets the flag; a missing parameter is treated as
	// "false", so "TRUE" gives true and "yes" gives false.
	boolean B_HasCategory = false;
	if( ((JspTools.getPara(request, "B_HasCategory")==null) ? "false":JspTools.getPara(request, "B_HasCategory")).equalsIgnoreCase("true") ){
		B_HasCategory = true;
	}
	String Tx_Category = "";
	if( JspTools.getPara(request, "Tx_Category") != null ){
		Tx_Category = JspTools.getPara(request, "Tx_Category");
	}
	
	// Asks the CategoryModel service for all serial numbers as a table and keeps only its first
	// column as the list of names.
	String[][] sn = (String[][])KBus.invoke("CategoryModel","getAllSerialNumber",new Object[0]);
	String[] snList = KStringTools.getFirstCol(sn);
	// Joins the names with commas and puts no comma before the first one, so ["A","B","C"] becomes
	// "A,B,C"; a null or empty list leaves "".
	String SNList = "";
	if( snList!=null ){
		for(int i=0;i<snList.length;i++){
			if( SNList.length()==0 ){
				SNList = snList[i];
			}else{
				SNList +=","+ snList[i];
			}
		}
	}
	
	// Fetches the property names for `Tx_Category`, which may be an empty string, and joins them
	// the same way as the serial numbers.
	String[] cpList = (String[])KBus.invoke("CategoryModel","getCategoryProperties",new Object[]{Tx_Category});
	String CPList = "";
	if( cpList!=null ){
		for(int i=0;i<cpList.length;i++){
			if( CPList.length()==0 ){
				CPList = cpList[i];
			}else{
				CPList +=","+ cpList[i];
			}
		}
	}
	

      out.write("\r\n\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<html>\r\n<body>\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% style='table-layout:fixed'> \r\n\t<tr width=30%>\r\n\t\t<td>");
      out.print(KBus.getLang("v.paravalue"));
      out.write(":</td>\r\n\t\t<td width=70%><input type='text' id=\"ParaValue\" name=\"ParaValue\" width=100% value=\"");
      // The incoming value is HTML-escaped before it goes inside the quoted `value` attribute, so
      // quotes in it cannot end the attribute.
      out.print(JspTools.htmlEscape(ParaValue));
      out.write("\"></td>\r\n\t</tr>\r\n\t<tr height='5'><td colspan='2'></td></tr>\r\n\t<tr>\r\n\t\t<td>");
      out.print(KBus.getLang("v.paratype"));
      // The year, month, day and serial-number options are always offered; their option values are
      // the token names that `doInsert` writes.
      out.write(":</td>\r\n\t\t<td>\r\n\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% >\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class='InputBtn_Input' >\r\n\t\t\t\t\t\t<select style='width:100%;' id='AutoSnType' name='AutoSnType' onchange=\"doChange()\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<option value='");
      out.print( "YY");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.preferencesyear"));
      out.write("</option>\r\n\t\t\t\t\t\t\t<option value='");
      out.print( "MM");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.preferencesmonth"));
      out.write("</option>\r\n\t\t\t\t\t\t\t<option value='");
      out.print( "DD");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.preferencesday"));
      out.write("</option>\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<option value='");
      out.print( "AUTOINC");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.serialnumber"));
      out.write("</option>\t\r\n\t\t\t\t\t\t\t");

								// The free-text SELECT option is offered only when the caller did
								// not set `B_HasCategory` to true.
								if( !B_HasCategory ){
							
      out.write("\r\n\t\t\t\t\t\t\t\t<option value='");
      out.print( "SELECT");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.choosetext"));
      out.write("</option>\r\n\t\t\t\t\t\t\t");

								}
							
      out.write("\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t");

								// The PROPERTY option appears only for a non-empty category; the
								// null test always passes because `Tx_Category` was defaulted to
								// "".
								if( Tx_Category!=null && Tx_Category.length()>0 ){
							
      out.write("\r\n\t\t\t\t\t\t\t\t<option value='");
      out.print( "PROPERTY");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.category+v.extprop"));
      out.write("</option>\r\n\t\t\t\t\t\t\t");

								}
							
      out.write("\r\n\t\t\t\t\t\t</select>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td class='InputBtn_Btn' >\r\n\t\t\t\t\t\t<button style='width:100%;' onclick='doInsert()'>");
      out.print(KBus.getLang("v.insertvariable"));
      // The three `Tr_` rows start hidden; `doChange` shows at most one of them at a time.
      out.write("</button>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\t\t\t\t\t\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr height='5'><td colspan='2'></td></tr>\r\n\t<tr id='Tr_SelectValue' style='display:none'>\r\n\t\t<td>");
      out.print(KBus.getLang("v.defaultvalue"));
      out.write(":</td>\r\n\t\t<td width=70%><input type='text' id=\"SelectValue\" name=\"SelectValue\" width=100% value=\"\"></td>\r\n\t</tr>\r\n\t<tr id='Tr_SnValue' style='display:none'>\r\n\t\t<td>");
      out.print(KBus.getLang("v.serialnumber"));
      out.write(":</td>\r\n\t\t<td width=70%>\r\n\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% >\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class='InputBtn_Input' ><input type='text' id='SnParameter' name='SnParameter' disabled='true' value='' style='width:100%'></td>\r\n\t\t\t\t\t<td class='InputBtn_Btn' ><button style='width:100%' onclick='doConfigSn()'>");
      out.print(KBus.getLang("v.select"));
      out.write("</button></td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\t\t\r\n\t\t</td>\r\n\t</tr>\r\n\t<tr id='Tr_PropValue' style='display:none'>\r\n\t\t<td>");
      out.print(KBus.getLang("v.propname"));
      out.write(":</td>\r\n\t\t<td width=70%>\r\n\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% >\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class='InputBtn_Input' ><input type='text' id='PropertyName' name='PropertyName' disabled='true' value='' style='width:100%'></td>\r\n\t\t\t\t\t<td class='InputBtn_Btn' ><button style='width:100%' onclick='doConfigProperty()'>");
      out.print(KBus.getLang("v.select"));
      out.write("</button></td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\r\n<div class=\"Div_Button_Container\">\r\n\t<button id='Bt_Save' onclick='doSelect()'>");
      out.print(KBus.getLang("v.ok"));
      out.write("</button>\r\n\t<button id='Bt_Cancel' onclick='KWin.Dialog_Close(window)'>");
      out.print(KBus.getLang("v.cancel"));
      // `doChange` hides every row whose id starts with `Tr_`, then shows the row for the chosen
      // type and clears that row's own input; YY, MM and DD have no row.
      out.write("</button>\r\n\t\r\n</div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 450, 200);\r\n})\r\n</script>\r\n\r\n\r\n<script>\r\nfunction doChange(){\r\n\t$(document).find(\"tr[id^='Tr_']\").hide();\r\n\tvar AutoSnType = $(\"#AutoSnType\").val();\t\r\n\tif(AutoSnType=='");
      out.print( "AUTOINC");
      out.write("'){\r\n\t\t$('#SelectValue').val(\"\");\t\t\t\r\n\t\t$(\"#Tr_SnValue\").show();\r\n\t}else if(AutoSnType=='");
      out.print( "SELECT");
      out.write("'){\t\t\r\n\t\t$('#SnParameter').val(\"\");\r\n\t\t$(\"#Tr_SelectValue\").show();\r\n\t}else if(AutoSnType=='");
      out.print( "PROPERTY");
      // `doInsert` appends a token to the current text: with AUTOINC and serial "SN1" it adds
      // "{AUTOINC:SN1}", while YY adds just "{YY}"; if a required value is empty it shows an alert
      // and inserts nothing.
      out.write("'){\r\n\t\t$('#PropertyName').val(\"\");\t\t\r\n\t\t$(\"#Tr_PropValue\").show();\r\n\t}\r\n}\r\n\r\nfunction doInsert(){\r\n\tvar oldValue = $(\"#ParaValue\").val();\r\n\tvar insertValue = \"\";\r\n\tvar AutoSnType = $(\"#AutoSnType\").val();\r\n\tif(AutoSnType=='");
      out.print( "AUTOINC");
      out.write("'){\r\n\t\tvar SnParameter = $(\"#SnParameter\").val();\r\n\t\tif(SnParameter.length==0){\r\n\t\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000423"));
      out.write("\");/*** m.000423=请输入参数值 ***/\r\n\t\t\treturn;\r\n\t\t}\t\t\r\n\t\tinsertValue=AutoSnType+\":\"+SnParameter;\r\n\t}else if(AutoSnType=='");
      out.print( "SELECT");
      out.write("'){\r\n\t\tvar SelectValue = $(\"#SelectValue\").val();\r\n\t\tif(SelectValue.length==0){\r\n\t\t\tKWin.Alert(\"");
      out.print(KBus.getLang("m.000423"));
      out.write("\");/*** m.000423=请输入参数值 ***/\r\n\t\t\treturn; \r\n\t\t}\t\t\r\n\t\tinsertValue=AutoSnType+\":\"+SelectValue;\r\n\t}else if(AutoSnType=='");
      out.print( "PROPERTY");
      out.write("'){\r\n\t\tvar SelectValue = $(\"#PropertyName\").val();\r\n\t\tif(SelectValue.length==0){\r\n\t\t\tKWin.Alert(\"");
      out.print(KBus.getLang("v.pleaseselect+v.propname"));
      out.write("\");/*** m.000423=请输入参数值 ***/\r\n\t\t\treturn; \r\n\t\t}\t\t\r\n\t\tinsertValue=AutoSnType+\":\"+SelectValue;\r\n\t}else{\r\n\t\tinsertValue=AutoSnType;\r\n\t}\r\n\tinsertValue  = \"");
      out.print("{");
      out.write("\"+insertValue+\"");
      out.print("}");
      // `doConfigSn` opens the single-select item dialog with the comma-separated serial list;
      // that dialog then runs `doConfigSn_After`, which copies the chosen item into `SnParameter`.
      out.write("\";\r\n\t$(\"#ParaValue\").val(oldValue+insertValue);\r\n}\r\n\r\nfunction doConfigLink(){\r\n\tvar url = new KUrl(\"page_config_autolink.jsp\");\r\n\turl.put(\"Tx_AutoValue\", $(\"#ParaValue\").val() );\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doConfigSn(){\r\n\tvar url = new KUrl(\"/kass/common_dialog/page_select_item.jsp\");\r\n\turl.put(\"Tx_ItemName\", \"");
      out.print(KBus.getLang("v.serialnumber+v.name"));
      out.write("\");\r\n\turl.put(\"Tx_ItemList\", \"");
      out.print(SNList);
      // The property picker works like the serial picker but lists `CPList` and fills
      // `PropertyName` through `doConfigProperty_After`.
      out.write("\");\r\n\turl.put(\"Tx_SelectJs\", \"doConfigSn_After()\");\r\n\turl.put(\"B_IsMultiSelect\", \"false\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doConfigSn_After(){\r\n\tvar data = KWin.GetResultOfSelectOne();\t\r\n\t$('#SnParameter').val(data);\t\r\n}\r\n\r\nfunction doConfigProperty(){\r\n\tvar url = new KUrl(\"/kass/common_dialog/page_select_item.jsp\");\r\n\turl.put(\"Tx_ItemName\", \"");
      out.print(KBus.getLang("v.propname"));
      out.write("\");\r\n\turl.put(\"Tx_ItemList\", \"");
      out.print(CPList);
      // `doSelect` closes the dialog without posting when the value is empty; otherwise it posts
      // the value to the shared selection endpoint before it runs the parent callback.
      out.write("\");\r\n\turl.put(\"Tx_SelectJs\", \"doConfigProperty_After()\");\r\n\turl.put(\"B_IsMultiSelect\", \"false\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doConfigProperty_After(){\r\n\tvar data = KWin.GetResultOfSelectOne();\t\r\n\t$('#PropertyName').val(data);\t\r\n}\r\n\r\nfunction doSelect(){\t\r\n\tvar ParaValue = $(\"#ParaValue\").val();\r\n\tif(ParaValue.length<=0){\r\n\t\tKWin.Dialog_Close(window);\t\r\n\t\treturn;\r\n\t}\r\n\r\n\tAjax(\"/kass/common_dialog/ajax/ajax_set_selected.jsp\" , {\"Tx_Selected\":ParaValue});\r\n\tvar ParentObj = KWin.Dialog_GetParent(window);\r\n\t");
 // The callback is written into the script only when it is a dotted name followed by "()":
 // "doRefresh()" or "obj.reload()" pass, but "a();b()" or "f(1)" are dropped, and the dialog then
 // just closes.
 if( Tx_SelectJs.length()>0 && Tx_SelectJs.matches("[A-Za-z_$][\\w$.]*\\(\\)") ){ out.write("ParentObj.eval(\"" + Tx_SelectJs + "\")"); } 
      out.write("\r\n\r\n\tKWin.Dialog_Close(window);\t\t\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // A `SkipPageException` ends the page quietly; any other error discards the unsent buffered
      // output and lets the page context report the error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the factory always gets the page context back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
