/*
 * Renders a dialog for viewing and editing one property of one path. The request supplies the
 * path, property name and current value. The page then asks KBus for the property's type and
 * default value and checks whether the current thread user holds a permission on the path. The
 * output is one HTML response made of three parts: a client-side helper library that builds and
 * reads a typed input widget, a form that shows the name, type and value, and a startup script.
 * Only when permission is granted does the startup script swap in the typed editor and show Save.
 * Save validates the input and navigates to an edit action with the path, name and new value.
 */
package org.apache.jsp.units.category.operation_005fproperties;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Serves the page through HttpJspBase. The container calls _jspInit once, then _jspService for
 * each request.
 */
public final class page_005fedit_005ffile_005fproperty_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Shared factory that hands out and takes back the per-request PageContext in _jspService, and
   * supplies the application context used in _jspInit.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Holds the one included fragment this page depends on, exposed through getDependants. The
   * static block fills it once, when the class loads.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/units/category/operation_properties/../common/function_property.jsp");
  }

  /**
   * Set once in _jspInit and not read by the request path in this class.
   */
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the same list instance on every call, filled by the static block.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five HTML-special characters so request text can be placed in element content or
   * in a single- or double-quoted attribute. For example, a<'b> becomes a&lt;&#39;b&gt;. A null
   * input yields an empty string, so callers need not check for null.
   */
  private static String htmlEncode(String s) {
    if (s == null) return "";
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

  private static String jsEncode(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c) || c == ' ') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Looks up the EL expression factory and the annotation processor from the servlet context. This
   * runs before any request, so both fields are set by the time _jspService runs.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Handles one request. It reads the parameters, queries KBus and then writes the whole page in
   * order. Any failure is routed to the page-exception handler, and the page context is always
   * released.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type and charset must be set before the writer is obtained from the page
      // context, so that the UTF-8 encoding applies to everything written.
      response.setContentType("text/html; charset=utf-8");
      // Requests a page context with no error page, with a session, with an 8192-char buffer and
      // with autoflush on. The session, writer and context objects below all come from it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");
      
	// Each parameter is read twice, and a missing one becomes an empty string. From here on, later
	// code and the htmlEncode and jsEncode calls never see null from the request.
	String Tx_Path = JspTools.getPara(request, "Tx_Path")==null?"":(JspTools.getPara(request, "Tx_Path"));
	String Tx_PropertyName = JspTools.getPara(request, "Tx_PropertyName")==null?"":(JspTools.getPara(request, "Tx_PropertyName"));						        
	String Tx_PropertyValue = JspTools.getPara(request, "Tx_PropertyValue")==null?"":(JspTools.getPara(request, "Tx_PropertyValue"));
	
	// Type and default value are fetched by property name through KBus. The cast expects a String
	// or null. The default value is fetched here but not written into the page below; the client
	// script fetches its own default.
	String Tx_PropertyType = (String)KBus.invoke("CategoryModel", "getPropertyType", new Object[]{Tx_PropertyName});
	String Tx_DefaultValue = (String)KBus.invoke("CategoryModel", "getPropertyDefaultValue", new Object[]{Tx_PropertyName});
	
	// The permission query takes the thread's user id, the path and a fixed value 64. The result
	// is cast to Boolean and unboxed, so a null reply throws here and ends up in the catch block
	// below.
	String Tx_OperatorId = KBus.getThreadUserId();
	boolean B_HasPerm_Property = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{Tx_OperatorId, Tx_Path, 64});											

      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n");
      // The __CATEGORY__ guard defines the jQuery helpers only once per window, even when the page
      // output is loaded again. buildPropertyInput makes three Ajax calls by property name and
      // uses what each returns as the type, the option parameter and the default value. When no
      // value is passed it is in create mode and uses the default value. Values go through
      // htmlAttr before they are placed in single-quoted attributes.
      out.write("\r\n<script src='/kass/common_js/Global.js'></script>\r\n<script src='/kass/common_js/DatePicker.js'></script>\r\n<script>\r\nif(typeof __CATEGORY__==\"undefined\"){   \r\n__CATEGORY__=true;\r\n\r\n(function($){\r\n\t/** 构建一个属性值元素的输入对象 ( 如果是修改属性值，则传入参数 Tx_PropertyValue ) ***/\r\n\t$.fn.buildPropertyInput=function(jqueryObj, Tx_PropertyName, Tx_PropertyValue){\r\n\t\r\n\t\tvar Tx_PropertyType = Ajax(\"/kass/units/category/common/ajax_get_property_type.jsp\",{\"Tx_Property\": Tx_PropertyName});\r\n\t\tvar Tx_PropertyParameter = Ajax(\"/kass/units/category/common/ajax_get_property_parameter.jsp\",{\"Tx_Property\": Tx_PropertyName});\r\n\t\tvar Tx_DefaultPropertyValue = Ajax(\"/kass/units/category/common/ajax_get_property_defaultvalue.jsp\",{\"Tx_Property\": Tx_PropertyName});\r\n\t\t\r\n\t\tvar isModify = true;\t\t\r\n\t\tif( Tx_PropertyValue==null || typeof(Tx_PropertyValue)==\"undefined\"){\r\n\t\t\tisModify = false;\r\n\t\t\tTx_PropertyValue = Tx_DefaultPropertyValue;\r\n\t\t}\t\t\r\n\t\t\t\t\t\t\r\n\t\t/** 值放入HTML属性前转义 ***/\r\n\t\tvar htmlAttr = function(s){ return String(s).replace(/&/g,\"&amp;\").replace(/'/g,\"&#39;\").replace(/</g,\"&lt;\"); };\r\n\t\tvar Html = \"<div style='width:100%' Tx_PropertyName='\"+htmlAttr(Tx_PropertyName)+\"' Tx_PropertyType='\"+Tx_PropertyType+\"' B_IsModify='\"+isModify+\"'>\";\t\t\r\n");
      // Each branch of the client script compares the type string it received against a fixed type
      // name printed in between. Both ends therefore have to use the same spellings as the option
      // values of the type select further down.
      out.write("\t\t\r\n\t\tif( Tx_PropertyType=='");
      out.print("string");
      out.write("' ){\r\n\t\t\tHtml += \"<input type='text' value='\"+htmlAttr(Tx_PropertyValue)+\"' style='width:100%' >\";\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("date");
      out.write("' ){\r\n\t\t\tHtml += \"<input type='text' value='\"+htmlAttr(Tx_PropertyValue)+\"' style='width:100%' >\";\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("datetime");
      out.write("' ){\r\n\t\t\tHtml += \"<input type='text' value='\"+htmlAttr(Tx_PropertyValue)+\"' style='width:100%' >\";\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("number");
      out.write("' ){\r\n\t\t\tHtml += \"<input type='text' value='\"+htmlAttr(Tx_PropertyValue)+\"' style='width:100%' >\";\t\t\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("radio");
      // Radio, select and checkbox options come from splitting the parameter on commas. An option
      // is marked only when its text equals the current value exactly.
      out.write("' ){\r\n\t\t\tvar radioId = \"Radio_\"+Tx_PropertyName;\r\n\t\t\tvar optionValues = Tx_PropertyParameter.split(\",\");\r\n\t\t\t\r\n\t\t\tif(optionValues!=null){\r\n\t\t\t\tfor(var i=0; i<optionValues.length; i++){\r\n\t\t\t\t\tvar isChecked = false;\r\n\t\t\t\t\tif( Tx_PropertyValue==optionValues[i] ){\r\n\t\t\t\t\t\tisChecked = true;\t\t\t\t\t\t\r\n\t\t\t\t\t}\r\n\t\t\t\t\tif( isChecked )\r\n\t\t\t\t\t\tHtml += \"<div><span><input type='radio' id='\"+radioId+\"' name='\"+radioId+\"' value='\"+optionValues[i]+\"' checked>\"+optionValues[i]+\"</span></div>\";\r\n\t\t\t\t\telse\r\n\t\t\t\t\t\tHtml += \"<div><span><input type='radio' id='\"+radioId+\"' name='\"+radioId+\"' value='\"+optionValues[i]+\"' >\"+optionValues[i]+\"</span></div>\";\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("select");
      out.write("' ){\r\n\t\t\tHtml += \"<select >\";\r\n\t\t\tvar optionValues = Tx_PropertyParameter.split(\",\");\r\n\t\t\tif(optionValues!=null){\r\n\t\t\t\tHtml += \"<option></option>\";\r\n\t\t\t\tfor(var i=0; i<optionValues.length; i++){\r\n\t\t\t\t\tif( optionValues[i]==Tx_PropertyValue )\r\n\t\t\t\t\t\tHtml += \"<option selected>\"+optionValues[i]+\"</option>\";\r\n\t\t\t\t\telse\r\n\t\t\t\t\t\tHtml += \"<option >\"+optionValues[i]+\"</option>\";\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t\tHtml += \"</select>\";\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("checkbox");
      // For a checkbox, the current value is itself split on commas and each option is checked if
      // any piece matches. So a value of a,c with options a,b,c checks the first and third boxes.
      out.write("' ){\r\n\t\t\r\n\t\t\tvar optionValues = Tx_PropertyParameter.split(\",\");\r\n\t\t\tif(optionValues!=null){\r\n\t\t\t\tfor(var i=0; i<optionValues.length; i++){\r\n\t\t\t\t\tvar isChecked = false;\r\n\t\t\t\t\tvar values = Tx_PropertyValue.split(\",\");\r\n\t\t\t\t\tif(values.length>0){\r\n\t\t\t\t\t\tfor(var k=0; k<values.length; k++){\r\n\t\t\t\t\t\t\tif(values[k]==optionValues[i])\r\n\t\t\t\t\t\t\t\tisChecked = true;\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t\tif( isChecked )\r\n\t\t\t\t\t\tHtml += \"<div><span><input type='checkbox' value='\"+optionValues[i]+\"' checked>\"+optionValues[i]+\"</span></div>\";\r\n\t\t\t\t\telse\r\n\t\t\t\t\t\tHtml += \"<div><span><input type='checkbox' value='\"+optionValues[i]+\"' >\"+optionValues[i]+\"</span></div>\";\r\n\t\t\t\t}\r\n\t\t\t}\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("autoincrement");
      // In create mode the parameter is sent to a parsing endpoint, and the reply is scanned for
      // {SELECT:...} sections. Text around a section becomes a span, and each section becomes a
      // select of its comma-separated options. In modify mode the stored value is shown in a
      // disabled text box instead.
      out.write("' ){\r\n\t\t\t\r\n\t\t\tif( isModify ){\r\n\t\t\t\r\n\t\t\t\tHtml += \"<input type='text' value='\"+htmlAttr(Tx_PropertyValue)+\"' style='width:100%' disabled >\";\r\n\t\t\t\t\r\n\t\t\t}else{\r\n\t\t\t\t\r\n\t\t\t\t/** 解析 自动编号 ***/\r\n\t\t\t\tvar value = Ajax(\"/kass/units/category/common/ajax_parse_autoincrement_value.jsp\",{\"Tx_PropertyValue\": Tx_PropertyParameter});\t\t\t\t\r\n\t\t\t\t\r\n\t\t\t\t/** 如果自动编号中含有 选择式文本，则加以解析 ***/\r\n\t\t\t\tvar result = \"\";\r\n\t\t\t\tvar tmpvalue = value;\r\n\t\t\t\twhile(true){\r\n\t\t\t\t\tvar BeginString = \"");
      out.print("{SELECT:");
      out.write("\";\r\n\t\t\t\t\tvar startindex = tmpvalue.indexOf(BeginString);\r\n\t\t\t\t\tif(startindex<0){\r\n\t\t\t\t\t\tif(tmpvalue.length>0)\r\n\t\t\t\t\t\t\tresult += \"<span>\"+tmpvalue+\"</span>\";\r\n\t\t\t\t\t\tbreak;\r\n\t\t\t\t\t}else{\r\n\t\t\t\t\t\tvar sHeader = tmpvalue.substring(0, startindex);\r\n\t\t\t\t\t\tvar tmp = tmpvalue.substring(startindex + BeginString.length);\r\n\t\t\t\t\t\tvar stopindex = tmp.indexOf(\"");
      out.print("}");
      // Trace for the reply A{SELECT:x,y}-. The start index is 1, so the header is A and the rest
      // is x,y}-. The stop index is 3, so the middle is x,y and the bottom is -. The next pass
      // finds no marker and adds the span -. If the closing brace is missing, the whole remaining
      // text is emitted as one span and the loop stops.
      out.write("\");\r\n\t\t\t\t\t\tif(stopindex<0){\r\n\t\t\t\t\t\t\tif(tmpvalue.length>0)\r\n\t\t\t\t\t\t\t\tresult += \"<span>\"+tmpvalue+\"</span>\";\r\n\t\t\t\t\t\t\tbreak;\r\n\t\t\t\t\t\t}else{\r\n\t\t\t\t\t\t\tvar sMiddle = tmp.substring(0, stopindex);\t/** option值列表 **/\r\n\t\t\t\t\t\t\tvar sBottom = tmp.substring(stopindex+");
      // Prints the length of the closing marker, which is 1, as a number literal into the script,
      // so the bottom part starts just after the brace.
      out.print("}".length());
      out.write(");\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\tif(sHeader.length>0)\r\n\t\t\t\t\t\t\t\tresult += \"<span>\"+sHeader+\"</span>\";\r\n\t\t\t\t\t\t\tif(sMiddle.length>0){\r\n\t\t\t\t\t\t\t\tresult += \"<select style='width:auto;'>\";\r\n\t\t\t\t\t\t\t\tvar options = sMiddle.split(\",\");\r\n\t\t\t\t\t\t\t\tfor(var k=0; k<options.length; k++){\r\n\t\t\t\t\t\t\t\t\tif(options[k].length>0)\r\n\t\t\t\t\t\t\t\t\t\tresult += \"<option>\"+options[k]+\"</option>\";\t\t\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t\t\tresult += \"</select>\";\r\n\t\t\t\t\t\t\t}\r\n\t\t\t\t\t\t\ttmpvalue = sBottom;\r\n\t\t\t\t\t\t\tcontinue;\r\n\t\t\t\t\t\t}\r\n\t\t\t\t\t}\r\n\t\t\t\t}\r\n\t\t\t\tHtml += result;\r\n\t\t\t}\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("tag");
      // The tag id comes from the current time in milliseconds, so the Select button's callback
      // can find its own disabled input again through the TagRandomId attribute. The button label
      // comes from the language table.
      out.write("' ){\r\n\t\t\tvar TagRandomId = \"TAG_\"+new Date().getTime();\t\t\t\t\t\t\t\t\r\n\t\t\tHtml +=\"<table border=0 cellspacing=0 cellpadding=0 width=100%>\";\r\n\t\t\tHtml +=\"\t<tr>\";\r\n\t\t\tHtml +=\"\t\t<td class='InputBtn_Input' >\";\r\n\t\t\tHtml +=\"\t\t\t<input type='text' id='Tx_TagString' name='Tx_TagString' disabled='true' TagRandomId='\"+TagRandomId+\"' value='\"+htmlAttr(Tx_PropertyValue)+\"'>\";\r\n\t\t\tHtml+=\"\t\t\t</td>\";\r\n\t\t\tHtml +=\"\t\t<td class='InputBtn_Btn' ><button id='SelectTags' name='SelectTags' onClick=\\\"doSelectTagName('\"+TagRandomId+\"','\"+Tx_PropertyName+\"');\\\">");
      out.print(KBus.getLang("v.select"));
      out.write("</button></td>\";\r\n\t\t\tHtml +=\"\t</tr>\";\r\n\t\t\tHtml +=\"</table>\";\r\n\t\t}\r\n\t\tHtml += \"</div>\";\r\n\t\t\r\n\t\t\r\n\t\t/*** 插入HTML元素 ***/\t\t\r\n\t\t$(jqueryObj).html(Html);\r\n\t\t\r\n\t\t\r\n\t\t/*** 针对HTML元素进行一些处理 ***/\r\n\t\tif( Tx_PropertyType=='");
      out.print("date");
      out.write("' ){\r\n\t\t\t$('[Tx_PropertyName='+Tx_PropertyName+']').find('input').DatePicker_init(false);\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("datetime");
      // getInputPropertyValue reads the value back from the widget that buildPropertyInput built.
      // It finds the widget by the Tx_PropertyName attribute and branches on the stored
      // Tx_PropertyType, so both functions have to agree on the markup for each type.
      out.write("' ){\r\n\t\t\t$('[Tx_PropertyName='+Tx_PropertyName+']').find('input').DatePicker_init(true);\r\n\t\t}\r\n\t};\r\n\t\r\n\t\r\n\t/** 获取页面中一个字段元素的输入值 (配合 buildJsOfPropertyInput 函数使用) ***/\r\n\t$.fn.getInputPropertyValue=function(Tx_PropertyName){\r\n\t\tvar obj = $(this).find('[Tx_PropertyName='+Tx_PropertyName+']');\r\n\t\tif(obj.length==0)\r\n\t\t\treturn \"\";\r\n\t\t\r\n\t\tvar resval = null;\t\t\r\n\t\t\t\r\n\t\tvar Tx_PropertyType = obj.attr(\"Tx_PropertyType\");\r\n\t\tif( Tx_PropertyType=='");
      out.print("string");
      out.write("' ){\r\n\t\t\tresval = obj.find(\"input\").val();\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("date");
      out.write("' ){\r\n\t\t\tresval = obj.find(\"input\").val();\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("datetime");
      out.write("' ){\r\n\t\t\tresval =  obj.find(\"input\").val();\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("number");
      out.write("' ){\r\n\t\t\tresval =  obj.find(\"input\").val();\t\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("radio");
      out.write("' ){\r\n\t\t\tresval =  obj.find(\"input[type=radio]:checked\").val();\t\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("select");
      out.write("' ){\r\n\t\t\tresval =  obj.find('option:selected').text();\t\t\t\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("checkbox");
      // Checked values are joined with a comma and the trailing comma is removed. For example,
      // a,b, becomes a,b, and with nothing checked the result stays empty.
      out.write("' ){\r\n\t\t\tvar result = \"\";\r\n\t\t\tobj.find(':checked').each(function(){\r\n\t\t\t\tresult += $(this).val() + \",\";\t\r\n\t\t\t});\r\n\t\t\tif(result.length>0)\r\n\t\t\t\tresult = result.substring(0, result.length-1);\r\n\t\t\tresval =  result;\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("autoincrement");
      // In create mode the auto number is rebuilt by walking the widget's children in order,
      // adding span text and the text of each select's chosen option. This mirrors the order in
      // which the parser above laid them out.
      out.write("' ){\r\n\t\t\tif(obj.attr(\"B_IsModify\")=='true'){\r\n\t\t\t\tresval =  obj.find(\"input\").val();\t\r\n\t\t\t}else{\r\n\t\t\t\tvar result = \"\";\t\t\t\t\r\n\t\t\t\tobj.children().each(function(){\r\n\t\t\t\t\tif( $(this).is('span') ){\t\r\n\t\t\t\t\t\tresult += $(this).text();\r\n\t\t\t\t\t}else if( $(this).is('select') ){\r\n\t\t\t\t\t\tresult += $(this).find('option:selected').text();\r\n\t\t\t\t\t}\t\t\t\t\r\n\t\t\t\t});\r\n\t\t\t\tresval =  result;\r\n\t\t\t}\r\n\t\t}else if( Tx_PropertyType=='");
      out.print("tag");
      // A missing widget yields an empty string, and so does a null or undefined reading.
      // checkPropertyValue treats a missing widget as valid and only limits the number type, to
      // digits and hyphens. So 12-3 passes and 1.5 fails.
      out.write("' ){\r\n\t\t\tresval =  obj.find(\"input\").val();\t\r\n\t\t}\t\t\r\n\t\tif(resval==null || resval==undefined || resval==\"resval\"){\r\n\t\t\treturn \"\";\r\n\t\t}\r\n\t\treturn resval;\r\n\t};\t\r\n\t\r\n\t/** 检查输入值是否有效(有效则返回true) ***/\r\n\t$.fn.checkPropertyValue=function(Tx_PropertyName){\r\n\t\tvar obj = $(this).find('[Tx_PropertyName='+Tx_PropertyName+']');\r\n\t\tif(obj.length==0)\r\n\t\t\treturn true;\r\n\t\tvar value = $(this).getInputPropertyValue(Tx_PropertyName);\r\n\t\tvar type = obj.attr(\"Tx_PropertyType\");\r\n\t\t\r\n\t\tif( type=='");
      out.print("number");
      // doSelectTagName keeps the clicked widget's id in a global before it opens the tag dialog,
      // and it passes a callback that names the property. selectTagsAfter uses that global to
      // write the dialog's result into the right input, so only one tag dialog can be tracked at a
      // time.
      out.write("' ){\r\n\t\t\tvar reg=/[^0-9-]/g;\r\n\t\t\tif( reg.test(value) )\r\n\t\t\t\treturn false;\r\n\t\t}\r\n\t\treturn true;\r\n\t};\r\n})(jQuery);\r\n\r\n}//endif\r\n</script>\r\n\r\n<script>\r\n\r\nvar selectTagRandomId ;\r\nfunction doSelectTagName(TagRandomId , Tx_PropertyName){\r\n\tselectTagRandomId=TagRandomId;\r\n\tvar Tx_SelectValue = $(\"div[Tx_PropertyName='\"+Tx_PropertyName+\"']\").find(\"input\").val();\r\n\tvar Tx_PropertyParameter = Ajax(\"/kass/units/category/common/ajax_get_property_parameter.jsp\",{\"Tx_Property\": Tx_PropertyName});\t\r\n\tvar url = new KUrl(\"/kass/units/category/common/dialog_tag/page_select_tag_name.jsp\");\t\r\n\turl.put(\"Tx_TagCategory\",Tx_PropertyParameter);\r\n\turl.put(\"Tx_SelectValue\",Tx_SelectValue);\r\n\turl.put(\"Tx_SelectJs\", \"selectTagsAfter('\"+Tx_PropertyName+\"')\");\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction selectTagsAfter(Tx_PropertyName){\t\r\n\tvar result=KWin.GetResultOfSelectOne();\r\n\t$(\"input[TagRandomId='\"+selectTagRandomId+\"']\").val(result);\r\n}\r\n</script>");
      out.write("\r\n\r\n<html>\r\n<body>\r\n<table id='Table_Propertys' border=0 cellspacing=0 cellpadding=0 width=100% style='table-layout:fixed'>\r\n\t\t<tr>\r\n\t\t<td width='30%'>");
      out.print(KBus.getLang("v.propname"));
      out.write(":</td>\r\n\t\t<td width=70%>");
      // The property name comes from the request, so it is HTML-escaped before it goes into the
      // cell.
      out.print(htmlEncode(Tx_PropertyName));
      out.write("</td>\r\n\t\t</tr>\r\n\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t<tr>\r\n\t\t<td width='30%'>");
      out.print(KBus.getLang("v.proptype"));
      // The type select is disabled and only shows the stored type. The startup script selects the
      // matching option, and every option value here has to match the type names used in the
      // client script.
      out.write(":</td>\r\n\t\t<td width=70%>\r\n\t\t\t<select id='PropType' name='PropType' style='width:100%' onchange = 'doSelectType()' disabled=true>\r\n\t\t\t\t<option value='");
      out.print("string");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.text"));
      out.write("</option>\r\n\t\t\t\t<option value='");
      out.print("number");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.number"));
      out.write("</option>\r\n\t\t\t\t<option value='");
      out.print("date");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.date"));
      out.write("</option>\r\n\t\t\t\t<option value='");
      out.print("datetime");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.time"));
      out.write("</option>\t\t\t\t\r\n\t\t\t\t<option value='");
      out.print("select");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.choosetext"));
      out.write("</option>\r\n\t\t\t\t<option value='");
      out.print("checkbox");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.checkbox"));
      out.write("</option>\t\t\t\t\r\n\t\t\t\t<option value='");
      out.print("tag");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.tag"));
      out.write("</option>\r\n\t\t\t\t<option value='");
      out.print("autoincrement");
      out.write('\'');
      out.write('>');
      out.print(KBus.getLang("v.autoincnumber"));
      out.write("</option>\t\t\t\r\n\t\t\t</select>\r\n\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t<tr>\r\n\t\t\t<td width='30%'>");
      out.print(KBus.getLang("v.propvalue"));
      // The plain text input shows the escaped current value. When permission is granted,
      // buildPropertyInput replaces the whole cell with the typed widget.
      out.write(":</td>\r\n\t\t\t<td width=70% id='Td_DefaultValue'><input type='text' id='PropValue' name='PropValue' value='");
      out.print(htmlEncode(Tx_PropertyValue));
      // Save starts hidden, so users without permission only ever see Cancel.
      out.write("' width=100%></td>\r\n\t\t</tr>\r\n</table>\r\n<!-- 按钮区域 --->\r\n<div class=\"Div_Button_Container\">\r\n\t<button id='Btn_Save' onclick=\"doSave()\" style='display:none'>");
      out.print(KBus.getLang("v.save"));
      out.write("</button>\r\n\t<button onclick=\"KWin.Dialog_Close(window)\">");
      out.print(KBus.getLang("v.cancel"));
      // The first ready handler sizes the dialog to 400 by 200. The second one marks the stored
      // type in the disabled select.
      out.write("</button>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 400, 200);\r\n});\r\n</script>\r\n\r\n<script>\r\n$(document).ready(function(){\t\r\n\tsetSelectOfVal($(\"#PropType\"),\"");
      // The type is escaped for the double-quoted script string. A null type from KBus becomes an
      // empty string, which matches no option.
      out.print(jsEncode(Tx_PropertyType));
      out.write("\");\t\t\r\n\t");
// The typed editor and the Save button are emitted only when the permission check passed.
// Otherwise the static text input stays and the dialog can only be cancelled.
if( B_HasPerm_Property ){
      out.write("\t\t\t\r\n\t\t$(document).buildPropertyInput($('#Td_DefaultValue'), \"");
      out.print(jsEncode(Tx_PropertyName));
      out.write("\", \"");
      out.print(jsEncode(Tx_PropertyValue));
      out.write("\" );\t\t\r\n\t\t$(\"#Btn_Save\").show();\r\n\t");
}
      // doSave reads the value from the widget and rejects a bad format with a localized alert. If
      // the value equals the original, it closes the dialog without sending anything. Otherwise it
      // navigates to the edit action, passing the path and name as escaped literals and the new
      // value as read.
      out.write("\t\r\n});\r\n\r\nfunction setSelectOfVal(obj,val){\r\n\tobj.find(\"option\").each(function(){\r\n\t\tif( $(this).val()==val ){\r\n\t\t\t$(this).attr(\"selected\",true);\r\n\t\t}\r\n\t});\r\n}\r\n\r\nfunction doSave(){\r\n\tvar PropName = \"");
      out.print(jsEncode(Tx_PropertyName));
      out.write("\";\r\n\tvar value = $(document).getInputPropertyValue(PropName);\r\n\tif( !$(document).checkPropertyValue(PropName) ){\r\n\t\tKWin.Alert(\"");
      out.print(KBus.getLang("v.errorinputformat"));
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tif( value==\"");
      out.print(jsEncode(Tx_PropertyValue));
      out.write("\" ){\r\n\t\tKWin.Dialog_Close(window);\r\n\t\treturn;\r\n\t}\t\t\r\n\tvar url = new KUrl(\"action_edit_file_property.jsp\");\r\n\turl.put(\"Tx_Path\", \"");
      out.print(jsEncode(Tx_Path));
      out.write("\");\r\n\turl.put(\"Tx_PropertyName\", \"");
      out.print(jsEncode(Tx_PropertyName));
      out.write("\");\r\n\turl.put(\"Tx_PropertyValue\", value);\r\n\twindow.location = url.toString();\t\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context taken at the start is always handed
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
