/*
 * Renders the HTML editor for a workflow activity's basic settings: the activity name, the
 * description, the executor, and a grid of handling ways with a default way and a display order.
 * The request parameter Tx_ActivityName selects the mode. When it is non-empty, an extra script
 * block fills the fields from the parent dialog's activity object and loads its operations sorted
 * by I_OperationShowOrder. The rest is fixed client script that edits the grid, receives results
 * from child dialogs through S_OperationSave, and answers the parent page through the T_Get
 * functions. Output is buffered; on failure the buffer is cleared before the error is handed on,
 * and the page context is always released.
 */
package org.apache.jsp.units.workflow.system.template.modify;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

import java.io.IOException;
import java.util.List;

import javax.el.ExpressionFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.AnnotationProcessor;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class page_005fedit_005factivity_005fbasic_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Shared by every instance and request: it supplies the EL context in _jspInit and hands out and
   * takes back the page context in _jspService.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Nothing in this class assigns this private field, so it stays null and getDependants returns
   * null.
   */
  private static List _jspx_dependants;

  /**
   * Set once in _jspInit; _jspService does not read this field or the annotation processor below.
   */
  private ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Satisfies JspSourceDependent by returning the dependants list as stored, without copying it.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before the first request, after getServletConfig() is available. The
   * ExpressionFactory comes from the JspApplicationContext of this servlet context. The annotation
   * processor is read from the context attribute keyed by its class name, so the field is null if
   * that attribute was never set.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  /**
   * Left empty because both instance fields only hold references obtained from the container and
   * nothing is opened here.
   */
  public void _jspDestroy() {
  }

  /** Escapes a value for use inside a double-quoted JavaScript string literal. */
  private static String escapeJsString(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Backslash comes first in the switch only for readability; the order does not matter
      // because each input character is handled once and the output is never rescanned.
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        // A raw CR or LF is not allowed inside a JavaScript string literal, so it is written as
        // the two-character escape instead.
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        // Angle brackets and ampersand become hex escapes, so the emitted text contains no literal
        // <, > or &. A name such as </script> is written as \x3c/script\x3e and the script still
        // reads it back as </script>.
        case '<': sb.append("\\x3c"); break;
        case '>': sb.append("\\x3e"); break;
        case '&': sb.append("\\x26"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writes one full page per request. The activity name is the only request input that reaches the
   * output, and the edit-mode script block is the only part whose presence depends on the request.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    final PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    JspWriter out = null;
    final java.lang.Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context creates its writer, so the charset is already fixed when the
      // writer is made and the page is encoded as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // The arguments mean: no error page URL, a session is needed, an 8192-byte output buffer,
      // and autoflush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The blank lines come first; if an exception occurs before anything is flushed, the catch
      // block can still clear everything written so far.
      out.write("\r\n\r\n");

	String Tx_ActivityName = JspTools.getPara(request,"Tx_ActivityName")==null ? "" : JspTools.getPara(request,"Tx_ActivityName");
	// The mode depends only on the length of the name: ?Tx_ActivityName=Review gives 1 (edit an
	// existing activity), and an absent or empty parameter gives 0 (new activity).
	int editMode = (Tx_ActivityName.length()>0 ) ? 1 : 0;	//  0新建活动/1修改活动



      // The two script includes are written ahead of the inline script blocks that call the
      // Datagrid_ functions. The body is padded and set not to scroll, and the fixed table layout
      // keeps the 20%/80% label and field columns stable.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Datagrid.js\"></script>\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<table border=0 cellspacing=0 cellpadding=0 width=100% style='table-layout:fixed'>\r\n\t\t<tr>\r\n\t\t\t<td width='20%'>");
      // Each label is the text KBus.getLang returns for its key. It is printed straight into the
      // markup between the fixed HTML fragments.
      out.print( KBus.getLang("v.activity+v.name"));
      // The name input starts empty on both server paths; in edit mode the client script fills it
      // later from the escaped name.
      out.write("(*):</td>\r\n\t\t\t<td width='80%'><input type='text' id='Tx_ActivityName' name='Tx_ActivityName' value='' style='width:100%'></td>\r\n\t\t</tr>\t\t\r\n\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t<tr>\r\n\t\t\t<td valign=top>");
      out.print( KBus.getLang("v.activity+v.desc"));
      out.write(":</td>\r\n\t\t\t<td ><textarea id='Tx_ActivityDesc' name='Tx_ActivityDesc' value=''  style='width:100%; height:50px;'></textarea></td>\r\n\t\t</tr>\r\n\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t<tr>\r\n\t\t\t<td valign=top>");
      out.print( KBus.getLang("v.activity+v.executor"));
      // The executor field sits beside two buttons. doSelectUser and doConfig (defined further
      // down) both read this field and write their dialog results back into it.
      out.write(":</td>\r\n\t\t\t<td >\r\n\t\t\t\t<table border=0 cellspacing=0 cellpadding=0 width=100% >\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td class='InputBtn_Input' ><input type='text' id='Tx_ActivityExecutor' name='Tx_ActivityExecutor'></td>\t\t\t\t\t\t\r\n\t\t\t\t\t\t<td class='InputBtn_Btn' ><button onclick='doSelectUser()'>");
      out.print( KBus.getLang("v.select"));
      out.write("</button></td>\r\n\t\t\t\t\t\t<td class='InputBtn_Btn' ><button onclick='doConfig()'>");
      out.print( KBus.getLang("v.config"));
      out.write("</button></td>\t\t\t\t\t\t\r\n\t\t\t\t\t</tr>\r\n\t\t\t\t</table>\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr height='5'><td colspan='2'></td></tr>\r\n\t\t<tr>\r\n\t\t\t<td valign=top>");
      out.print( KBus.getLang("v.activity+v.handleway") );
      // The handling-way grid is drawn into DataGrid_Div. Every button except Add starts disabled,
      // and only doRefreshOperationBtn enables them, once a radio in the grid is checked.
      out.write(":</td>\r\n\t\t\t<td >\r\n\t\t\t\t<div id=\"DataGrid_Div\" style=\"width:100%; height:180px;\"></div>\r\n\t\t\t\t<div class=\"Div_Button_Container\">\r\n\t\t\t\t\t<button onclick=\"doOperationAdd();\">");
      out.print( KBus.getLang("v.add"));
      out.write("</button>\r\n\t\t\t\t\t<button id='Btn_OperationEdit' onclick=\"doOperationEdit();\"  disabled=true>");
      out.print( KBus.getLang("v.modify"));
      out.write("</button>\r\n\t\t\t\t\t<button id='Btn_OperationDelete' onclick=\"doOperationDelete();\" disabled=true>");
      out.print( KBus.getLang("v.delete"));
      out.write("</button>\r\n\t\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t\t<button id='Btn_OperationDefault' onclick=\"doOperationDefault();\" disabled=true>");
      out.print( KBus.getLang("v.default+v.handleway"));
      out.write("</button>\r\n\t\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t\t<button id='Btn_OperationMoveup' onclick=\"doOperationMoveup();\"  disabled=true>");
      out.print( KBus.getLang("v.moveup"));
      out.write("</button>\r\n\t\t\t\t\t<button id='Btn_OperationMovedown' onclick=\"doOperationMovedown();\" disabled=true>");
      out.print( KBus.getLang("v.movedown"));
      // COLNUMBER is 4 to match the four SetHeader calls below: column 1 holds the selection
      // radio, then the name, the description and the next activity. doOperationExechange loops
      // over COLNUMBER, so adding a column needs both places changed.
      out.write("</button>\r\n\t\t\t\t</div>\r\n\t\t\t</td>\r\n\t\t</tr>\t\t\r\n</table>\r\n\r\n</body>\r\n</html>\r\n\r\n\r\n<script>\r\n/** 加载电子表格 ***/\r\nvar COLNUMBER = 4;\t/** 电子表格的列数 **/\r\n$(document).ready(function(){\t\r\n\t$(\"#DataGrid_Div\").Datagrid_init();\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(1, \"\", \"7%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(2, \"");
      // The header text is written inside a double-quoted JavaScript string in the ready handler;
      // it is not passed through escapeJsString.
      out.print(KBus.getLang("v.handleway+v.name"));
      out.write("\", \"30%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(3, \"");
      out.print(KBus.getLang("v.handleway+v.desc"));
      out.write("\", \"30%\", \"\");\r\n\t$('#DataGrid_Div').Datagrid_SetHeader(4, \"");
      out.print(KBus.getLang("v.nextactivity"));
      out.write("\", \"30%\", \"\");\r\n\t\r\n\t\r\n});\r\n\r\n/** 如果是修改活动，则初始化信息 ***/\r\n");
      // Only in edit mode is this block emitted. A new-activity page therefore has no prefill
      // handler and no definitions of getNextOperationObjectIndex or addOperationObject; nothing
      // outside the block calls them.
      if( editMode != 0 ){
      out.write("\r\n$(document).ready(function(){\r\n\tvar name = \"");
      // The name is escaped so that it lands intact inside the double-quoted literal. Even text
      // containing quotes, line breaks or </script> becomes the exact string that is then used as
      // the lookup key in S_GetActivityObject.
      out.print(escapeJsString(Tx_ActivityName));
      // Operations are added in ascending show order without sorting the array. The loop starts
      // just below the minimum and repeatedly asks for the entry with the smallest show order
      // strictly greater than the last one added. With orders [3,1,2] the minimum is 1 and the
      // start is 0, so the entries at indexes 1, 2 and 0 are added, and then the search returns
      // -1. Because the search is strictly greater, an entry whose show order equals one already
      // added is not added. The count test stops the loop after array-length additions.
      out.write("\";\r\n\t$('#Tx_ActivityName').val(name);\r\n\t\r\n\t$('#Tx_ActivityDesc').val( KWin.Dialog_GetParent(window).S_GetActivityObject(name).Tx_ActivityDesc );\r\n\t$('#Tx_ActivityExecutor').val( KWin.Dialog_GetParent(window).S_GetActivityObject(name).Tx_ActivityExecutor );\r\n\t\r\n\t/*** 加载活动操作 ***/\r\n\tvar OperationArray = KWin.Dialog_GetParent(window).S_GetActivityObject(name).OperationArray;\r\n\tif(OperationArray.length>0){\r\n\t\tvar minShowOrder = OperationArray[0].I_OperationShowOrder;\r\n\t\tfor(var i=0; i<OperationArray.length; i++){\r\n\t\t\tif(OperationArray[i].I_OperationShowOrder<minShowOrder)\r\n\t\t\t\tminShowOrder = OperationArray[i].I_OperationShowOrder;\r\n\t\t}\r\n\t\t\r\n\t\tvar showIndex = -1;\r\n\t\tvar showOrder = minShowOrder-1;\r\n\t\tvar count = 0;\r\n\t\twhile(true){\r\n\t\t\tshowIndex = getNextOperationObjectIndex(OperationArray, showOrder);\r\n\t\t\tif(showIndex>=0){\r\n\t\t\t\taddOperationObject( OperationArray[showIndex] );\r\n\t\t\t\tcount++;\r\n\t\t\t\tshowOrder = OperationArray[showIndex].I_OperationShowOrder;\r\n\t\t\t}else{\r\n\t\t\t\tbreak;\r\n\t\t\t}\r\n\t\t\t\r\n\t\t\tif(count>=OperationArray.length)\r\n");
      // getNextOperationObjectIndex returns -1 when no show order exceeds the start. A
      // minShowOrder of -1 marks that no candidate has been found yet. addOperationObject first
      // copies out the seven fields it stores on the new row.
      out.write("\t\t\t\tbreak;\r\n\t\t}\r\n\t}\r\n\t\r\n});\r\n/** 获取下一个有待显示的子元素序号 **/\r\nfunction getNextOperationObjectIndex(OperationArray, startShowOrder){\t\r\n\tvar showIndex = -1;\r\n\tvar minShowOrder = -1;\r\n\tfor(var i=0; i<OperationArray.length; i++){\r\n\t\tif(OperationArray[i].I_OperationShowOrder>startShowOrder){\r\n\t\t\tif(minShowOrder<0){\t\t\t\r\n\t\t\t\tminShowOrder = OperationArray[i].I_OperationShowOrder;\r\n\t\t\t\tshowIndex = i;\r\n\t\t\t}else if(OperationArray[i].I_OperationShowOrder<minShowOrder){\r\n\t\t\t\tminShowOrder = OperationArray[i].I_OperationShowOrder;\r\n\t\t\t\tshowIndex = i;\r\n\t\t\t}\r\n\t\t}\r\n\t}\r\n\treturn showIndex;\r\n}\r\n/** 加载一个处理方式至电子表格中去 ***/\r\nfunction addOperationObject(OperationObject){\r\n\tvar name = OperationObject.Tx_OperationName;\r\n\tvar desc = OperationObject.Tx_OperationDesc;\r\n\tvar action = OperationObject.Tx_OperationAction;\r\n\tvar nextactivity = OperationObject.Tx_OperationNextActivity;\r\n\tvar processstatus = OperationObject.Tx_OperationProcessStatus;\r\n\tvar isprocessover = OperationObject.B_OperationIsProcessOver;\r\n\tvar isdefault = OperationObject.B_OperationIsDefault;\r\n");
      // A new row is always appended, so Datagrid_GetSize right after the add is the 1-based
      // number of that row. Storing every field as a row attribute lets the edit, swap and T_Get
      // functions read them back later without the source object. The default test accepts both
      // true and "true", because the flag may come back as either form. Note that rowObj here is
      // assigned without var.
      out.write("\t\r\n\tvar data1 = \"<input type=radio id='Radio' name='Radio' value=\\\"\"+name+\"\\\" onclick=\\\"doRefreshOperationBtn()\\\">\";\r\n\t$('#DataGrid_Div').Datagrid_AddRow(data1, name, desc, nextactivity);\r\n\t\r\n\tvar rowNumber = $('#DataGrid_Div').Datagrid_GetSize();\r\n\trowObj = $('#DataGrid_Div').Datagrid_GetRow(rowNumber);\r\n\trowObj.attr(\"Tx_OperationName\", name);\r\n\trowObj.attr(\"Tx_OperationDesc\", desc);\r\n\trowObj.attr(\"Tx_OperationAction\", action);\r\n\trowObj.attr(\"Tx_NextActivity\", nextactivity);\r\n\trowObj.attr(\"Tx_ProcessStatus\", processstatus);\r\n\trowObj.attr(\"B_IsProcessOver\", isprocessover);\r\n\trowObj.attr(\"B_IsDefaultOperation\", isdefault);\r\n\t\r\n\tif( rowObj.attr(\"B_IsDefaultOperation\")==true || rowObj.attr(\"B_IsDefaultOperation\")==\"true\" ){\r\n\t\tsetDefaultOperation(name);\r\n\t}\r\n}\r\n");
      }
      // Both dialogs return through a callback named by a string: doSelectUser_After reads the
      // multi-select result and doConfig_After reads the single-select result, and each overwrites
      // the executor field. doConfig passes the current executor value as Tx_ParameterValue.
      // doOperationAdd opens the operation page with no parameters, while doOperationEdit passes
      // the selected row's stored attributes.
      out.write("\r\n\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n/** 选择处理人 ***/\r\nfunction doSelectUser(){\r\n\tKWin.OpenSelectMultiUserGroupRole(window, \"doSelectUser_After()\", $(\"#Tx_ActivityExecutor\").val());\t\r\n}\r\n\r\nfunction doSelectUser_After(){\r\n\tvar value = KWin.GetResultOfSelectMulti();\r\n\t$(\"#Tx_ActivityExecutor\").val(value);\r\n\r\n}\r\n\r\n\r\nfunction doConfig(){\t\r\n\tvar Tx_ParameterValue = $(\"#Tx_ActivityExecutor\").val();\r\n\tvar url =new KUrl(\"/kass/units/workflow/system/template/modify/page_config_activity_executor.jsp\");\r\n\turl.put(\"Tx_ParameterValue\",Tx_ParameterValue);\r\n\turl.put(\"Tx_ConfigAfterJs\",\"doConfig_After()\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doConfig_After(){\r\n\tvar result = KWin.GetResultOfSelectOne();\t\r\n\t$(\"#Tx_ActivityExecutor\").val( result );\r\n}\r\n</script>\r\n\r\n<script>\r\n/** 添加处理方式 ***/\r\nfunction doOperationAdd(){\r\n\tvar url = new KUrl(\"/kass/units/workflow/system/template/modify/page_edit_activity_operation.jsp\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n/** 修改处理方式 ***/\r\nfunction doOperationEdit(){\r\n\tvar rowNumber = getSelectedOperationRowNumber();\r\n");
      // Datagrid_GetRow returns null for no selection, and the code then returns early. In
      // doOperationDelete, the default flag is read before the row is deleted because the row
      // object is gone afterwards.
      out.write("\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowNumber);\r\n\tif(rowObj==null)\r\n\t\treturn;\r\n\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/system/template/modify/page_edit_activity_operation.jsp\");\r\n\turl.put(\"Tx_OperationName\", rowObj.attr(\"Tx_OperationName\"));\r\n\turl.put(\"Tx_OperationDesc\", rowObj.attr(\"Tx_OperationDesc\"));\r\n\turl.put(\"Tx_OperationAction\", rowObj.attr(\"Tx_OperationAction\"));\r\n\turl.put(\"Tx_NextActivity\", rowObj.attr(\"Tx_NextActivity\"));\r\n\turl.put(\"Tx_ProcessStatus\", rowObj.attr(\"Tx_ProcessStatus\"));\r\n\turl.put(\"B_IsProcessOver\", rowObj.attr(\"B_IsProcessOver\"));\t\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n/** 删除处理方式 ***/\r\nfunction doOperationDelete(){\r\n\tvar rowNumber = getSelectedOperationRowNumber();\r\n\tif(rowNumber<0)\r\n\t\treturn;\r\n\tvar isDefaultOperation = false;\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowNumber);\r\n\tif( rowObj.attr(\"B_IsDefaultOperation\")==true || rowObj.attr(\"B_IsDefaultOperation\")==\"true\" ){\r\n\t\tisDefaultOperation = true;\r\n\t}\r\n\t$('#DataGrid_Div').Datagrid_DeleteRow(rowNumber);\r\n");
      // If the deleted row was the default, row 1 (the new top row) becomes the default, unless
      // the grid is now empty. Buttons are then refreshed because the checked radio went away with
      // the row. setDefaultOperation visits every row: matching names get the suffixed label in
      // column 2 and the flag true, all others are reset to the plain name and false. If several
      // rows share the name, each of them is marked.
      out.write("\tif( isDefaultOperation ){\t\t/** 如果删除了默认方式，则设置第一项为默认方式 ***/\r\n\t\tif( $('#DataGrid_Div').Datagrid_GetRow(1)!=null ){\r\n\t\t\tsetDefaultOperation( $('#DataGrid_Div').Datagrid_GetRow(1).attr(\"Tx_OperationName\") );\t\t\t\r\n\t\t}\r\n\t}\r\n\t\r\n\tdoRefreshOperationBtn();\t/** 刷新按钮状态 ***/\r\n}\r\n/** 默认处理方式 ***/\r\nfunction doOperationDefault(){\r\n\tvar rowNumber = getSelectedOperationRowNumber();\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowNumber);\r\n\tif(rowObj==null)\r\n\t\treturn;\r\n\tvar selectedOperationName = rowObj.attr(\"Tx_OperationName\");\r\n\tsetDefaultOperation(selectedOperationName);\r\n}\r\n/** 设置某处理方式为默认处理方式 ***/\r\nfunction setDefaultOperation(defaultoperationname){\r\n\tvar rowNumber = $('#DataGrid_Div').Datagrid_GetSize();\r\n\tfor(var i=1; i<=rowNumber; i++){\r\n\t\tvar obj = $('#DataGrid_Div').Datagrid_GetRow(i);\r\n\t\tvar name = obj.attr(\"Tx_OperationName\");\r\n\t\tif(name==defaultoperationname){\r\n\t\t\t$('#DataGrid_Div').Datagrid_SetData(i, 2, name+\"(");
      // The suffix comes from KBus.getLang and is placed in parentheses after the name, e.g. a row
      // named Approve shows as Approve(…).
      out.print(KBus.getLang("v.default"));
      // S_OperationSave is the entry point for the child operation page. A non-empty oldname means
      // an edit: the row is found by its old name, and the call returns silently if that name is
      // not in the grid. The row's four visible cells are then replaced. An empty oldname appends
      // a new row whose default flag starts false.
      out.write(")\" );\r\n\t\t\tobj.attr(\"B_IsDefaultOperation\", true);\r\n\t\t}else{\r\n\t\t\t$('#DataGrid_Div').Datagrid_SetData(i, 2, name );\r\n\t\t\tobj.attr(\"B_IsDefaultOperation\", false);\r\n\t\t}\r\n\t}\t\r\n}\r\n/** 该函数供子页面调用，保存新建或修改处理方式的结果 ***/\r\nfunction S_OperationSave(oldname, name, desc, action, nextactivity, processstatus, isprocessover){\r\n\tvar rowObj = null;\r\n\tif(oldname.length>0){\t\r\n\t\t/** 这是修改操作  ***/\r\n\t\tvar rowIndex = getOperationRowNumberByName(oldname);\r\n\t\tif(rowIndex<0)\r\n\t\t\treturn;\r\n\t\trowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\t\t\r\n\t\t\t\r\n\t\tvar data1 = \"<input type=radio id='Radio' name='Radio' value=\\\"\"+name+\"\\\" onclick=\\\"doClickOperation(this.value)\\\" checked>\";\r\n\t\t$('#DataGrid_Div').Datagrid_SetData(rowIndex, 1, data1);\r\n\t\t$('#DataGrid_Div').Datagrid_SetData(rowIndex, 2, name);\r\n\t\t$('#DataGrid_Div').Datagrid_SetData(rowIndex, 3, desc);\r\n\t\t$('#DataGrid_Div').Datagrid_SetData(rowIndex, 4, nextactivity);\r\n\t}else{\r\n\t\t/** 这是新建操作 ***/\r\n\t\tvar data1 = \"<input type=radio id='Radio' name='Radio' value=\\\"\"+name+\"\\\" onclick=\\\"doRefreshOperationBtn()\\\">\";\r\n");
      // Attributes are bound after both branches, so a rename updates Tx_OperationName before
      // setDefaultOperation matches on the new name. A row that was already the default keeps its
      // suffix. The first operation saved into an empty grid becomes the default automatically:
      // saving Approve gives size 1, so setDefaultOperation("Approve") runs. doOperationMoveup
      // returns on row 1 and otherwise swaps with the row above.
      out.write("\t\t$('#DataGrid_Div').Datagrid_AddRow(data1, name, desc, nextactivity);\r\n\t\t\r\n\t\tvar rowNumber = $('#DataGrid_Div').Datagrid_GetSize();\r\n\t\trowObj = $('#DataGrid_Div').Datagrid_GetRow(rowNumber);\r\n\t\trowObj.attr(\"B_IsDefaultOperation\", false);\r\n\t}\r\n\t\r\n\t/** 绑定属性 ***/\r\n\trowObj.attr(\"Tx_OperationName\", name);\r\n\trowObj.attr(\"Tx_OperationDesc\", desc);\r\n\trowObj.attr(\"Tx_OperationAction\", action);\r\n\trowObj.attr(\"Tx_NextActivity\", nextactivity);\r\n\trowObj.attr(\"Tx_ProcessStatus\", processstatus);\r\n\trowObj.attr(\"B_IsProcessOver\", isprocessover);\t\t\r\n\t\r\n\tif( rowObj.attr(\"B_IsDefaultOperation\")==true || rowObj.attr(\"B_IsDefaultOperation\")==\"true\" || $('#DataGrid_Div').Datagrid_GetSize()==1 ){\r\n\t\tsetDefaultOperation(name);\r\n\t}\r\n} \r\n/** 上移/下移 ***/\r\nfunction doOperationMoveup(){\r\n\tvar rowNumber = getSelectedOperationRowNumber();\r\n\tif(rowNumber==1)\r\n\t\treturn;\r\n\tvar exechangeNumber = rowNumber-1;\r\n\tdoOperationExechange(rowNumber, exechangeNumber);\r\n}\r\nfunction doOperationMovedown(){\r\n\tvar rowNumber = getSelectedOperationRowNumber();\r\n");
      // doOperationMovedown returns on the last row. doOperationExechange swaps all seven row
      // attributes one at a time through a temporary, and then swaps the visible cells. Both swaps
      // are needed, because the T_Get functions read attributes while the user sees cells;
      // swapping only one would make them disagree.
      out.write("\tif(rowNumber==$('#DataGrid_Div').Datagrid_GetSize())\r\n\t\treturn;\r\n\tvar exechangeNumber = rowNumber+1;\r\n\tdoOperationExechange(rowNumber, exechangeNumber);\r\n}\r\n/** 交换行号数据 ***/\r\nfunction doOperationExechange(row1, row2){\r\n\t/** 交换捆绑数据 **/\r\n\tvar rowObj1 = $('#DataGrid_Div').Datagrid_GetRow(row1);\r\n\tvar rowObj2 = $('#DataGrid_Div').Datagrid_GetRow(row2);\r\n\t{\r\n\t\tvar tmp = rowObj1.attr(\"Tx_OperationName\");\r\n\t\trowObj1.attr(\"Tx_OperationName\", rowObj2.attr(\"Tx_OperationName\"));\r\n\t\trowObj2.attr(\"Tx_OperationName\", tmp);\r\n\t}\r\n\t{\r\n\t\tvar tmp = rowObj1.attr(\"Tx_OperationDesc\");\r\n\t\trowObj1.attr(\"Tx_OperationDesc\", rowObj2.attr(\"Tx_OperationDesc\"));\r\n\t\trowObj2.attr(\"Tx_OperationDesc\", tmp);\r\n\t}\r\n\t{\r\n\t\tvar tmp = rowObj1.attr(\"Tx_OperationAction\");\r\n\t\trowObj1.attr(\"Tx_OperationAction\", rowObj2.attr(\"Tx_OperationAction\"));\r\n\t\trowObj2.attr(\"Tx_OperationAction\", tmp);\r\n\t}\r\n\t{\r\n\t\tvar tmp = rowObj1.attr(\"Tx_NextActivity\");\r\n\t\trowObj1.attr(\"Tx_NextActivity\", rowObj2.attr(\"Tx_NextActivity\"));\r\n\t\trowObj2.attr(\"Tx_NextActivity\", tmp);\r\n\t}\r\n");
      // Cell swapping includes column 1, so the checked radio moves with its row and the selection
      // follows the moved operation. getSelectedOperationRowNumber returns -1 when no radio is
      // checked.
      out.write("\t{\r\n\t\tvar tmp = rowObj1.attr(\"Tx_ProcessStatus\");\r\n\t\trowObj1.attr(\"Tx_ProcessStatus\", rowObj2.attr(\"Tx_ProcessStatus\"));\r\n\t\trowObj2.attr(\"Tx_ProcessStatus\", tmp);\r\n\t}\r\n\t{\r\n\t\tvar tmp = rowObj1.attr(\"B_IsProcessOver\");\r\n\t\trowObj1.attr(\"B_IsProcessOver\", rowObj2.attr(\"B_IsProcessOver\"));\r\n\t\trowObj2.attr(\"B_IsProcessOver\", tmp);\r\n\t}\r\n\t{\r\n\t\tvar tmp = rowObj1.attr(\"B_IsDefaultOperation\");\r\n\t\trowObj1.attr(\"B_IsDefaultOperation\", rowObj2.attr(\"B_IsDefaultOperation\"));\r\n\t\trowObj2.attr(\"B_IsDefaultOperation\", tmp);\r\n\t}\r\n\t\t\r\n\tfor(var colNumber = 1; colNumber<=COLNUMBER; colNumber++){ \r\n\t\t/** 交换电子表格数据 **/\r\n\t\tvar tmp = $(\"#DataGrid_Div\").Datagrid_GetData(row1, colNumber);\r\n\t\t$(\"#DataGrid_Div\").Datagrid_SetData(row1, colNumber, $(\"#DataGrid_Div\").Datagrid_GetData(row2, colNumber));\r\n\t\t$(\"#DataGrid_Div\").Datagrid_SetData(row2, colNumber, tmp);\t\t\r\n\t}\r\n}\r\n\r\n\r\n/** 获取选择项的行号 ***/\r\nfunction getSelectedOperationRowNumber(){\r\n\tvar radioObject = $(\"#DataGrid_Div\").find(\"input[type=radio]:checked\");\r\n\tif(radioObject.length==0)\r\n\t\treturn -1;\r\n");
      // getOperationRowNumberByName returns the first row whose stored name matches, or -1; it
      // also sets the global rowObj as a side effect. doRefreshOperationBtn enables or disables
      // all five selection buttons together, based only on whether any radio is checked.
      out.write("\tvar rowNumber = $('#DataGrid_Div').Datagrid_GetRowNum(radioObject);\r\n\treturn rowNumber;\r\n}\r\n/** 获取指定名称项的行号 ***/\r\nfunction getOperationRowNumberByName(name){\r\n\tvar rowNumber = $('#DataGrid_Div').Datagrid_GetSize();\r\n\tvar rowIndex = -1;\r\n\tfor(var i=1; i<=rowNumber; i++){\r\n\t\tvar obj = $('#DataGrid_Div').Datagrid_GetRow(i);\r\n\t\tif(obj.attr(\"Tx_OperationName\")==name){\r\n\t\t\trowObj = obj;\r\n\t\t\trowIndex = i;\r\n\t\t\tbreak;\r\n\t\t}\r\n\t}\r\n\treturn rowIndex;\r\n}\r\n/** 刷新按钮状态 ***/\r\nfunction doRefreshOperationBtn(){\r\n\tif( $(\"#DataGrid_Div\").find(\"input[type=radio]:checked\").length>0 ){\r\n\t\t$('#Btn_OperationEdit').attr(\"disabled\", false);\r\n\t\t$('#Btn_OperationDelete').attr(\"disabled\", false);\r\n\t\t$('#Btn_OperationDefault').attr(\"disabled\", false);\r\n\t\t$('#Btn_OperationMoveup').attr(\"disabled\", false);\r\n\t\t$('#Btn_OperationMovedown').attr(\"disabled\", false);\r\n\t}else{\r\n\t\t$('#Btn_OperationEdit').attr(\"disabled\", true);\r\n\t\t$('#Btn_OperationDelete').attr(\"disabled\", true);\r\n\t\t$('#Btn_OperationDefault').attr(\"disabled\", true);\r\n\t\t$('#Btn_OperationMoveup').attr(\"disabled\", true);\r\n");
      // This group works on the grid with id DataGrid_Div_Auto. doRefreshAutoHandleBtn enables its
      // three buttons without checking for a selection. addAutoHandle compares the new name with
      // rows 1 to size−1 and returns without adding when one matches.
      out.write("\t\t$('#Btn_OperationMovedown').attr(\"disabled\", true);\r\n\t}\r\n}\r\n</script>\r\n\r\n<script>\r\n/**** 自动处理方式数据操作 ***/\r\nfunction doAddAutoHandle(){\r\n\tvar url = new KUrl(\"/kass/units/workflow/system/template/modify/page_add_activity_autohandle.jsp\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doRefreshAutoHandleBtn(){\t\r\n\t$(\"#Btn_AutoMoveup\").attr(\"disabled\",false);\r\n\t$(\"#Btn_AutoDelete\").attr(\"disabled\",false);\r\n\t$(\"#Btn_AutoMovedown\").attr(\"disabled\",false);\r\n}\r\n\r\n/**** 删除处理方式数据操作 ***/\r\nfunction addAutoHandle( Tx_AutoHandleName, Tx_OperationName,Tx_DataSource, Tx_DataName, Tx_MatchModel, Tx_MathcValue ){\r\n\t\r\n\tvar rowNumber = $('#DataGrid_Div_Auto').Datagrid_GetSize();\r\n\tif(rowNumber>0){\r\n\t\tfor(var i=1;i<rowNumber;i++){\r\n\t\t\tvar tRowObj = $('#DataGrid_Div_Auto').Datagrid_GetRow(i);\r\n\t\t\tif(tRowObj.attr(\"Tx_AutoHandleName\")==Tx_AutoHandleName){\r\n\t\t\t\treturn;\r\n\t\t\t}\r\n\t\t}\r\n\t}\r\n\t\r\n\tvar smatch = parseMatchModel(Tx_MatchModel);\r\n\t\r\n\tvar data1 = \"<input type=radio id='Radio' name='Radio' onclick=\\\"doRefreshAutoHandleBtn()\\\">\";\r\n");
      // The visible columns are radio, sequence number (rowNumber+1), name, operation, match label
      // and value. I_ShowOrder stores rowNumber, the size before the add: with 2 existing rows,
      // the new row shows 3 and stores 2. parseMatchModel turns the model codes into display text.
      out.write("\tvar rowObj = $('#DataGrid_Div_Auto').Datagrid_AddRow(data1, rowNumber+1,Tx_AutoHandleName, Tx_OperationName,smatch,Tx_MathcValue);\r\n\t\r\n\t/** 绑定属性 ***/\r\n\trowObj.attr(\"Tx_AutoHandleName\", Tx_AutoHandleName);\r\n\trowObj.attr(\"Tx_DataSource\", Tx_DataSource);\r\n\trowObj.attr(\"Tx_DataName\", Tx_DataName);\r\n\trowObj.attr(\"Tx_OperationName\", Tx_OperationName);\r\n\trowObj.attr(\"Tx_MatchModel\", Tx_MatchModel);\r\n\trowObj.attr(\"Tx_Value\", Tx_MathcValue);\r\n\trowObj.attr(\"I_ShowOrder\", rowNumber);\t\r\n}\r\n\r\nfunction parseMatchModel(Tx_MatchModel){\r\n\tvar smatch = \"\";\r\n\tif(Tx_MatchModel==\"");
      // The model codes are fixed literals compared with ==. Any other code, or undefined, leaves
      // smatch as "", so the match column shows blank.
      out.print("Equal");
      out.write("\"){\r\n\t\tsmatch = \"");
      out.print(KBus.getLang("v.equal"));
      out.write("\"\r\n\t}else if(Tx_MatchModel==\"");
      out.print("Greater");
      out.write("\"){\r\n\t\tsmatch = \"");
      out.print(KBus.getLang("v.greater"));
      out.write("\"\r\n\t}else if(Tx_MatchModel==\"");
      out.print("Less");
      out.write("\"){\r\n\t\tsmatch = \"");
      out.print(KBus.getLang("v.less"));
      // In JavaScript, null <= 0 is true, so the null that getSelectedAutoHandleNumber returns for
      // no selection also ends deleteAutoHandle early. After a delete, I_ShowOrder is rewritten as
      // i for rows 1 to size−1. doMoveDownAutoHandle returns at the last row and keeps the
      // selected row's six values in tempobj before overwriting them.
      out.write("\"\r\n\t}\r\n\treturn smatch;\r\n}\r\nfunction deleteAutoHandle(){\t\r\n\tvar rowNumber = getSelectedAutoHandleNumber();\t\r\n\tif(rowNumber<=0){\r\n\t\treturn;\r\n\t}\r\n\t$('#DataGrid_Div_Auto').Datagrid_DeleteRow(rowNumber);\r\n\tvar size = $('#DataGrid_Div_Auto').Datagrid_GetSize();\r\n\tfor(var i=1;i<size;i++){\r\n\t\t var rowObj = $('#DataGrid_Div_Auto').Datagrid_GetRow(i);\r\n\t\t rowObj.attr(\"I_ShowOrder\", i);\t\r\n\t}\t\r\n}\r\n\r\n/**** 下移处理方式数据操作 ***/\r\nfunction doMoveDownAutoHandle(){\r\n\tvar rowNumber = getSelectedAutoHandleNumber();\t\r\n\tif(rowNumber<=0){\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar size = $('#DataGrid_Div_Auto').Datagrid_GetSize();\r\n\tif(rowNumber>=size){\r\n\t\treturn;\r\n\t}\r\n\tvar rowObj = $('#DataGrid_Div_Auto').Datagrid_GetRow(rowNumber);\t\r\n\tvar nexrowObj = $('#DataGrid_Div_Auto').Datagrid_GetRow(rowNumber+1);\r\n\t\r\n\tvar tempobj = new Object();\r\n\ttempobj.Tx_AutoHandleName = rowObj.attr(\"Tx_AutoHandleName\");\r\n\ttempobj.Tx_DataSource = rowObj.attr(\"Tx_DataSource\");\r\n\ttempobj.Tx_DataName = rowObj.attr(\"Tx_DataName\");\r\n\ttempobj.Tx_OperationName = rowObj.attr(\"Tx_OperationName\");\r\n");
      // Each row takes the other's six attributes and the show order of its new position: the
      // selected row gets rowNumber+1 and the one below gets rowNumber.
      out.write("\ttempobj.Tx_MatchModel = rowObj.attr(\"Tx_MatchModel\");\r\n\ttempobj.Tx_Value = rowObj.attr(\"Tx_Value\");\r\n\t\r\n\t\r\n\t\r\n\t/*** 将选中行的数据和下面的数据交换 ****/\r\n\trowObj.attr(\"Tx_AutoHandleName\", nexrowObj.attr(\"Tx_AutoHandleName\") );\r\n\trowObj.attr(\"Tx_DataSource\", nexrowObj.attr(\"Tx_DataSource\"));\r\n\trowObj.attr(\"Tx_DataName\", nexrowObj.attr(\"Tx_DataName\"));\r\n\trowObj.attr(\"Tx_OperationName\", nexrowObj.attr(\"Tx_OperationName\"));\r\n\trowObj.attr(\"Tx_MatchModel\", nexrowObj.attr(\"Tx_MatchModel\"));\r\n\trowObj.attr(\"Tx_Value\", nexrowObj.attr(\"Tx_Value\"));\r\n\trowObj.attr(\"I_ShowOrder\", rowNumber+1 );\r\n\t\r\n\t/*** 将下面的数据设置为本行数据 ****/\r\n\tnexrowObj.attr(\"Tx_AutoHandleName\", tempobj.Tx_AutoHandleName );\r\n\tnexrowObj.attr(\"Tx_DataSource\", tempobj.Tx_DataSource);\r\n\tnexrowObj.attr(\"Tx_DataName\", tempobj.Tx_DataName);\r\n\tnexrowObj.attr(\"Tx_OperationName\", tempobj.Tx_OperationName);\r\n\tnexrowObj.attr(\"Tx_MatchModel\", tempobj.Tx_MatchModel);\r\n\tnexrowObj.attr(\"Tx_Value\", tempobj.Tx_Value);\r\n\tnexrowObj.attr(\"I_ShowOrder\", rowNumber);\r\n\t\r\n\t\r\n\t/*** 最后设置电子表格数据 ***/\r\n");
      // Only columns 3 to 6 are rewritten. The radio in column 1 and the sequence number in column
      // 2 stay where they are, so the checked radio remains on the same row number while its
      // contents move down. The match label is recomputed with parseMatchModel from the swapped
      // code. doMoveUpAutoHandle's guard rowNumber<=1 covers both the top row and a null
      // selection.
      out.write("\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 3, nexrowObj.attr(\"Tx_AutoHandleName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 4, nexrowObj.attr(\"Tx_OperationName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 5, parseMatchModel(nexrowObj.attr(\"Tx_MatchModel\")));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 6, nexrowObj.attr(\"Tx_Value\"));\r\n\t\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber+1, 3, rowObj.attr(\"Tx_AutoHandleName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber+1, 4, rowObj.attr(\"Tx_OperationName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber+1, 5, parseMatchModel(rowObj.attr(\"Tx_MatchModel\")));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber+1, 6, rowObj.attr(\"Tx_Value\"));\r\n}\r\n\r\n/**** 上移处理方式数据操作 ***/\r\nfunction doMoveUpAutoHandle(){\r\n\tvar rowNumber = getSelectedAutoHandleNumber();\t\r\n\tvar size = $('#DataGrid_Div_Auto').Datagrid_GetSize();\r\n\tif(rowNumber<=1){\r\n\t\treturn;\r\n\t}\r\n\tvar rowObj = $('#DataGrid_Div_Auto').Datagrid_GetRow(rowNumber);\r\n");
      // This mirrors the move-down swap with the previous row: the values are held in tempobj,
      // then each row's six attributes are overwritten and their show orders exchanged.
      out.write("\t\r\n\tvar prevrowObj = $('#DataGrid_Div_Auto').Datagrid_GetRow(rowNumber-1);\r\n\t\r\n\tvar tempobj = new Object();\r\n\ttempobj.Tx_AutoHandleName = rowObj.attr(\"Tx_AutoHandleName\");\r\n\ttempobj.Tx_DataSource = rowObj.attr(\"Tx_DataSource\");\r\n\ttempobj.Tx_DataName = rowObj.attr(\"Tx_DataName\");\r\n\ttempobj.Tx_OperationName = rowObj.attr(\"Tx_OperationName\");\r\n\ttempobj.Tx_MatchModel = rowObj.attr(\"Tx_MatchModel\");\r\n\ttempobj.Tx_Value = rowObj.attr(\"Tx_Value\");\r\n\t\r\n\t/*** 将选中行的数据和下面的数据交换 ****/\r\n\trowObj.attr(\"Tx_AutoHandleName\", prevrowObj.attr(\"Tx_AutoHandleName\") );\r\n\trowObj.attr(\"Tx_DataSource\", prevrowObj.attr(\"Tx_DataSource\"));\r\n\trowObj.attr(\"Tx_DataName\", prevrowObj.attr(\"Tx_DataName\"));\r\n\trowObj.attr(\"Tx_OperationName\", prevrowObj.attr(\"Tx_OperationName\"));\r\n\trowObj.attr(\"Tx_MatchModel\", prevrowObj.attr(\"Tx_MatchModel\"));\r\n\trowObj.attr(\"Tx_Value\", prevrowObj.attr(\"Tx_Value\"));\r\n\trowObj.attr(\"I_ShowOrder\", rowNumber-1 );\r\n\t\r\n\t/*** 将下面的数据设置为本行数据 ****/\r\n\tprevrowObj.attr(\"Tx_AutoHandleName\", tempobj.Tx_AutoHandleName );\r\n\tprevrowObj.attr(\"Tx_DataSource\", tempobj.Tx_DataSource);\r\n");
      // As in move-down, the grid cells in columns 3 to 6 are set from the already swapped
      // attributes, so every cell reflects the final attribute values.
      out.write("\tprevrowObj.attr(\"Tx_DataName\", tempobj.Tx_DataName);\r\n\tprevrowObj.attr(\"Tx_OperationName\", tempobj.Tx_OperationName);\r\n\tprevrowObj.attr(\"Tx_MatchModel\", tempobj.Tx_MatchModel);\r\n\tprevrowObj.attr(\"Tx_Value\", tempobj.Tx_Value);\r\n\tprevrowObj.attr(\"I_ShowOrder\", rowNumber);\r\n\t\r\n\t/*** 最后设置电子表格数据 ***/\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 3, prevrowObj.attr(\"Tx_AutoHandleName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 4, prevrowObj.attr(\"Tx_OperationName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 5, parseMatchModel(prevrowObj.attr(\"Tx_MatchModel\")));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber, 6, prevrowObj.attr(\"Tx_Value\"));\r\n\t\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber-1, 3, rowObj.attr(\"Tx_AutoHandleName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber-1, 4, rowObj.attr(\"Tx_OperationName\"));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber-1, 5, parseMatchModel(rowObj.attr(\"Tx_MatchModel\")));\r\n\t$('#DataGrid_Div_Auto').Datagrid_SetData(rowNumber-1, 6, rowObj.attr(\"Tx_Value\"));\r\n");
      // getSelectedAutoHandleNumber returns null, not -1, when nothing is checked; its callers
      // test <=0 or <=1, where null compares as 0. On load, the page stores its own window in
      // parent.Page_ActivityBasic so the parent frame can call the T_Get functions. getMainPage
      // steps one frame above the dialog's parent. T_GetActivityOperationNames collects names in
      // grid row order and skips rows whose stored name is empty.
      out.write("}\r\n\r\n\r\n/** 获取选择项的行号 ***/\r\nfunction getSelectedAutoHandleNumber(){\r\n\tvar radioObject = $(\"#DataGrid_Div_Auto\").find(\"input[type=radio]:checked\");\r\n\tif(radioObject.length==0)\r\n\t\treturn null;\r\n\tvar rowNumber = $('#DataGrid_Div_Auto').Datagrid_GetRowNum(radioObject);\r\n\treturn rowNumber;\r\n\t\r\n}\r\n\r\n</script>\r\n\r\n\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tparent.Page_ActivityBasic = window;\r\n});\r\n/** 获取流程模板的主页面对象 ***/\r\nfunction getMainPage(){\r\n\treturn KWin.Dialog_GetParent(window).parent;\r\n}\r\n</script>\r\n<script>\r\n/** 供父页面调用的函数 ***/\r\nfunction T_GetActivityName(){\r\n\treturn $('#Tx_ActivityName').val();\r\n}\r\n\r\n\r\nfunction T_GetActivityDesc(){\r\n\treturn $('#Tx_ActivityDesc').val();\r\n}\r\nfunction T_GetActivityExecutor(){\r\n\treturn $('#Tx_ActivityExecutor').val();\r\n}\r\nfunction T_GetActivityOperationNames(){\r\n\tvar result = new Array();\r\n\tvar rowNumber = $('#DataGrid_Div').Datagrid_GetSize();\r\n\tvar index = 0;\r\n\tfor(var i=1; i<=rowNumber; i++){\r\n\t\tvar obj = $('#DataGrid_Div').Datagrid_GetRow(i);\r\n\t\tif(obj.attr(\"Tx_OperationName\").length>0){\r\n");
      // Each per-operation getter looks up the row by name, reads a single stored attribute, and
      // returns "" when the name is not in the grid.
      out.write("\t\t\tresult[index] = obj.attr(\"Tx_OperationName\");\r\n\t\t\tindex++;\r\n\t\t}\r\n\t}\r\n\treturn result;\r\n}\r\nfunction T_GetActivityOperation_Desc(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\tif(rowIndex<0)\r\n\t\treturn \"\";\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\r\n\treturn rowObj.attr(\"Tx_OperationDesc\");\r\n}\r\nfunction T_GetActivityOperation_Action(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\tif(rowIndex<0)\r\n\t\treturn \"\";\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\r\n\treturn rowObj.attr(\"Tx_OperationAction\");\r\n}\r\nfunction T_GetActivityOperation_NextActivity(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\tif(rowIndex<0)\r\n\t\treturn \"\";\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\r\n\treturn rowObj.attr(\"Tx_NextActivity\");\r\n}\r\nfunction T_GetActivityOperation_ProcessStatus(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\tif(rowIndex<0)\r\n\t\treturn \"\";\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\r\n");
      // IsProcessOver returns the stored attribute as it is and returns false when the name is
      // unknown. IsDefault turns true or "true" into a boolean. ShowOrder returns the 1-based grid
      // row, or -1, so the saved order is the order on screen after any moves.
      out.write("\treturn rowObj.attr(\"Tx_ProcessStatus\");\r\n}\r\nfunction T_GetActivityOperation_IsProcessOver(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\tif(rowIndex<0)\r\n\t\treturn false;\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\r\n\treturn rowObj.attr(\"B_IsProcessOver\");\r\n}\r\nfunction T_GetActivityOperation_IsDefault(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\tif(rowIndex<0)\r\n\t\treturn false;\r\n\tvar rowObj = $('#DataGrid_Div').Datagrid_GetRow(rowIndex);\r\n\treturn rowObj.attr(\"B_IsDefaultOperation\")==true || rowObj.attr(\"B_IsDefaultOperation\")==\"true\";\r\n}\r\nfunction T_GetActivityOperation_ShowOrder(operationname){\r\n\tvar rowIndex = getOperationRowNumberByName(operationname);\r\n\treturn rowIndex;\r\n}\r\n\r\n</script>");
    } catch (Throwable t) {
      // A SkipPageException ends the page without error handling. For anything else, buffered
      // output is discarded first so a half-written page is not sent ahead of the error output.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // clearBuffer fails with IOException once the response is committed; that is ignored
            // so the original Throwable still reaches the handler.
            out.clearBuffer();
          } catch (IOException e) {}
        // The page context is null only when getPageContext itself failed. In that case the
        // Throwable is not passed on and the method returns normally.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including success, handled errors and SkipPageException, so each
      // request's page context goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
