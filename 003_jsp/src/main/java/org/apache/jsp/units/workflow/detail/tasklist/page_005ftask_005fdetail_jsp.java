/*
 * Renders an HTML detail page for one task of one workflow process, chosen by the Pk_ProcessId and
 * Pk_TaskId request parameters. Process fields come from separate KBus.invoke calls on
 * WorkflowModel. Task fields and three logs (data changes, action runs, executor changes) are read
 * from the process XML by KXmlTools path lookups. Each log is first gathered into a String[][]
 * that stays null when empty, and that null decides whether a table or a no-info note is written.
 * Executor changes become server-side rows; the other two logs get header rows only, and their
 * rows are emitted as jQuery code that appends them when the document is ready.
 */
package org.apache.jsp.units.workflow.detail.tasklist;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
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

import org.apache.AnnotationProcessor;

/**
 * Servlet form of the page: the container calls _jspInit once, then _jspService for each request.
 * All per-request data lives in locals of _jspService, so nothing is shared between concurrent
 * requests except the two init-time fields.
 */
public final class page_005ftask_005fdetail_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by every instance; supplies the page context for each request and the application
   * context read in _jspInit.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * getDependants hands this list to the container; nothing in this class assigns it.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Both fields are filled once in _jspInit from the servlet context, and the request path below
   * does not read them.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
  private AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs before any request is served; getServletConfig is usable here because the servlet has
   * already been initialised by the container.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (AnnotationProcessor) getServletConfig().getServletContext().getAttribute(AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Reads all data first, then writes the page in one pass, so any failure while gathering data
   * happens before the first byte of markup.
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
      // No error page URL is given, a session is required, the buffer is 8192 bytes and auto-flush
      // is on. Output therefore stays in the buffer until it fills, which lets the catch block
      // clear a partly written page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

out.write("\r\n\r\n");

// A missing parameter becomes "" rather than null, so the ids can always be placed into the
// Object[] arguments and the XPath templates below; with no Pk_TaskId, the lookups search for
// task[id=""].
String Pk_ProcessId = JspTools.getPara(request, "Pk_ProcessId")==null?"":JspTools.getPara(request, "Pk_ProcessId");
String Pk_TaskId =  JspTools.getPara(request, "Pk_TaskId")==null?"":JspTools.getPara(request, "Pk_TaskId");

// Each KBus.invoke names a service and a method and passes the arguments as an Object[]. The
// untyped result is cast to the expected type.
String TemplateName = (String)KBus.invoke("WorkflowModel","getProcessTemplateName", new Object[]{Pk_ProcessId});
String Launcher = (String)KBus.invoke("WorkflowModel","getProcessLauncher", new Object[]{Pk_ProcessId});
String LaunchDesc = (String)KBus.invoke("WorkflowModel","getProcessLaunchDesc", new Object[]{Pk_ProcessId});
// The two times arrive boxed and are unboxed into primitives. The checks below treat any value of
// 0 or less as not set.
long LaunchTime = (Long) KBus.invoke("WorkflowModel","getProcessLaunchTime", new Object[]{Pk_ProcessId});
long OverTime = (Long) KBus.invoke("WorkflowModel","getProcessOverTime", new Object[]{Pk_ProcessId});
String Status = (String)KBus.invoke("WorkflowModel","getProcessStatus", new Object[]{Pk_ProcessId});

String str_LaunchTime = ""; 
// Formatting is chained: the long is turned into a string by Long2String, and parseTime turns that
// into display text. For example, LaunchTime 0 leaves str_LaunchTime as "".
if( LaunchTime > 0 ){
	str_LaunchTime = KTimeTools.parseTime( KTimeTools.Long2String(LaunchTime) );
}

String str_OverTime = ""; 
if( OverTime > 0 ){
	str_OverTime = KTimeTools.parseTime( KTimeTools.Long2String(OverTime) );
}

// The whole process document is fetched once and every later lookup queries this same string, so
// the task and its logs come from one consistent snapshot.
String ProcessXML = (String)KBus.invoke("WorkflowModel","getProcessXML", new Object[]{Pk_ProcessId});
// Each template holds one ? for each element of the String array passed with it: one here for the
// task id, and two in the log lookups below, for the task id and then the entry key.
String TaskName = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/activityname" , new String[]{Pk_TaskId} );
String TaskExecutor = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/executor" , new String[]{Pk_TaskId} );
String Task_Comment = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/comment" , new String[]{Pk_TaskId} );
String Task_StatusType = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/statustype" , new String[]{Pk_TaskId} );
String Task_Agent = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/agent" , new String[]{Pk_TaskId} );
String Task_TriggerTime = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/triggertime" , new String[]{Pk_TaskId} );
String Task_OverTime = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/overtime" , new String[]{Pk_TaskId} );
String Task_LastHandleTime = "";
String Task_OperationName = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/operationname" , new String[]{Pk_TaskId} );


//任务当前状态
String TaskStatus = "";
if( Task_StatusType.equals("waiting")){
	TaskStatus = KBus.getLang( "v.status_waiting");
}else if( Task_StatusType.equals("finished")){
	TaskStatus = KBus.getLang( "v.status_finished");
}else if( Task_StatusType.equals("expired")){
	TaskStatus = KBus.getLang( "v.status_finished");
}else if( Task_StatusType.equals("canceled")){
	TaskStatus = KBus.getLang( "v.status_canceled");
}


//数据操作历史日志
String[][] DataValueLogValues = (String[][])null;
String[] datanames = KXmlTools.getXMLArray( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/dataloglist/datalog/name" , new String[]{Pk_TaskId} );
if( datanames != null ){
	for(int i=0; i<datanames.length; i++){
		String DataName = datanames[i];
		// Old and new values are looked up by the task id and the data name taken from the list
		// above. Each name therefore yields exactly one row, built from whatever the name-keyed
		// path returns.
		String OldValue = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/dataloglist/datalog[name=\"?\"]/oldvalue" , new String[]{Pk_TaskId, DataName} );
		String NewValue = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/dataloglist/datalog[name=\"?\"]/newvalue" , new String[]{Pk_TaskId, DataName} );
		// Row layout used by the script further down: 0 name, 1 old value, 2 new value, 3 data
		// type, 4 data parameter.
		String[][] values = new String[1][5];		
		values[0][0] = DataName;
		values[0][1] = OldValue;
		values[0][2] = NewValue;
		// Type and parameter come from the template's datalist, not from the task. They pick the
		// editor page and its settings that the client uses to display both values.
		String DataType = KXmlTools.getXML( ProcessXML, "/workflow/template/datalist/data[name=\"?\"]/type" , new String[]{DataName} );
		values[0][3] = DataType;
		String DataParameter = KXmlTools.getXML( ProcessXML, "/workflow/template/datalist/data[name=\"?\"]/parameter" , new String[]{DataName} );
		values[0][4] = DataParameter;
		
		DataValueLogValues = KStringTools.stringsAdd( DataValueLogValues, values );
	}
}


String[][] ActionLogValues = (String[][])null;
// Action orders are sorted with sortName before the loop, so rows are built and later appended in
// that sorted order. Each order value then serves as the key for the five field lookups.
String[] actionorders = KXmlTools.getXMLArray( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/actionloglist/actionlog/actionorder" , new String[]{Pk_TaskId} );
actionorders = KStringTools.sortName(actionorders);
if( actionorders != null ){
	for(int i=0; i<actionorders.length; i++){
		
		String ActionName = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/actionloglist/actionlog[actionorder=\"?\"]/actionname" , new String[]{Pk_TaskId, actionorders[i]} );
		String ActionType = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/actionloglist/actionlog[actionorder=\"?\"]/actiontype" , new String[]{Pk_TaskId, actionorders[i]} );
		String ActionParameters = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/actionloglist/actionlog[actionorder=\"?\"]/actionparameters" , new String[]{Pk_TaskId, actionorders[i]} );		
		String RunResult = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/actionloglist/actionlog[actionorder=\"?\"]/runresult" , new String[]{Pk_TaskId, actionorders[i]} );		
		String RunTime = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/actionloglist/actionlog[actionorder=\"?\"]/runtime" , new String[]{Pk_TaskId, actionorders[i]} );

		// Row layout: 0 action name, 1 type, 2 parameters, 3 run result, 4 run time. The client
		// script reads indexes 0 to 3.
		String[][] values = new String[1][5];		
		values[0][0] = ActionName;
		values[0][1] = ActionType;		
		values[0][2] = ActionParameters;
		values[0][3] = RunResult;
		values[0][4] = RunTime;
		
		ActionLogValues = KStringTools.stringsAdd( ActionLogValues, values );
	}
}


//获到所有的流程执行人变更日志
String[][] ChangeExecutors = (String[][])null;
// Change entries are keyed by their time value: the times are sorted with sortName, and each time
// then selects its change user and its old and new executors.
String[] times = KXmlTools.getXMLArray( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/executorchangeloglist/executorchangelog/time" , new String[]{Pk_TaskId} );
times = KStringTools.sortName( times );
if( times != null ){
	for(int i=0; i<times.length; i++){
		String Time = times[i];
		String ChangeUser = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/executorchangeloglist/executorchangelog[time=\"?\"]/changeuser" , new String[]{Pk_TaskId, Time} );
		String OldExecutor = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/executorchangeloglist/executorchangelog[time=\"?\"]/oldexecutor" , new String[]{Pk_TaskId, Time} );
		String NewExecutor = KXmlTools.getXML( ProcessXML, "/workflow/process/tasklist/task[id=\"?\"]/executorchangeloglist/executorchangelog[time=\"?\"]/newexecutor" , new String[]{Pk_TaskId, Time} );

		String[][] values = new String[1][4];	
		// The raw Time string has already been used as the lookup key above; only the display
		// form, produced by parseTime, is stored at index 0.
		values[0][0] = KTimeTools.parseTime( Time );
		values[0][1] = ChangeUser;
		values[0][2] = OldExecutor;
		values[0][3] = NewExecutor;
		
		ChangeExecutors = KStringTools.stringsAdd( ChangeExecutors, values );
	}
}


// Output starts here. The two script includes come before the html element, and the scripts below
// call KUrl, KWin and the parseAction helpers.
out.write("\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/units/action/common/action.js\"></script>\r\n\r\n<html>\r\n<body>\r\n<div class='TitleDiv'><img class=TitleDom class=TitleDom src='../../image/process_big.gif'></img><label class=TitleDom class=TitleDom>");
out.print( KBus.getLang("v.process+v.task+v.detail"));
out.write("</label></div>\r\n<center>\r\n<div id='MainDiv' style='width:95%; height:400px; margin-top:10px; overflow:auto; text-align:left;'>\r\n\r\n<div style='margin-bottom:3px;'>任务基本信息:</div>\r\n<table cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\" class='BorderTable'>\r\n\t<tr height=25 >\r\n\t\t<td width=15%>\r\n\t\t\t");
out.print( KBus.getLang("v.processid"));
out.write(":\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\t<a href='#' onclick=doViewProcess()>");
// Text from the request or the XML goes through htmlESC before it is written. The process id link
// calls doViewProcess, defined near the end of the page.
out.print(JspTools.htmlESC(Pk_ProcessId));
out.write("</a>\r\n\t\t</td>\t\t\t\r\n\t\t<td width=15%>\r\n\t\t\t");
out.print( KBus.getLang("v.templatename"));
out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\t<a href='#'>");
out.print(JspTools.htmlESC(TemplateName));
out.write("</a>\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t<tr height=25 >\t\t\r\n\t\t<td width=15%>\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.name"));
out.write(":\r\n\t\t</td>\r\n\t\t<td width=30%>\r\n\t\t\t");
out.print( JspTools.htmlESC(TaskName) );
out.write("\r\n\t\t</td>\r\n\t\t<td width=15%>\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.status"));
out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width=40%>\r\n\t\t\t");
// TaskStatus is the localised label chosen above, or "" for an unlisted status type.
out.print(TaskStatus);
out.write("\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t<tr height=25 >\r\n\t\t<td>\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.executor"));
out.write(":\t\r\n\t\t</td>\r\n\t\t<td>\r\n\t\t\t");
// getUserHtml renders the executor. The agent is added in parentheses only when the agent value is
// non-null and non-empty.
out.print(JspTools.getUserHtml(TaskExecutor));
if(Task_Agent!=null && Task_Agent.length()>0 ){
out.write("(" + KBus.getLang("v.agent") + ": " + JspTools.getUserHtml(Task_Agent) + ")");
}
out.write("\r\n\t\t</td>\r\n\t\t<td>\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.triggertime"));
out.write(":\t\r\n\t\t</td>\r\n\t\t<td>\r\n\t\t\t");
out.print(JspTools.htmlESC(Task_TriggerTime));
out.write("\r\n\t\t</td>\r\n\t\t\t\r\n\t</tr>\t\r\n\t<tr height=25 >\r\n\t\t<td>\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.handleway"));
out.write(":\r\n\t\t</td>\r\n\t\t<td>\r\n\t\t\t");
out.print(JspTools.htmlESC(Task_OperationName));
out.write("\r\n\t\t</td>\t\t\t\r\n\t\t<td>\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.handletime"));
out.write(":\r\n\t\t</td>\r\n\t\t<td>\r\n\t\t\t");
out.print(JspTools.htmlESC(Task_OverTime));
out.write("\r\n\t\t</td>\r\n\t</tr>\t\r\n\t\r\n\t<tr >\t\r\n\t\t<td width=\"10%\" valign=\"top\">\r\n\t\t\t");
out.print( KBus.getLang("v.task+v.handledesc"));
out.write(":\r\n\t\t</td>\r\n\t\t<td colspan=\"3\" valign=top>\r\n\t\t\t");
out.print(JspTools.htmlESC(Task_Comment));
// The header link calls showProcessData, which toggles Div_ProcessData and swaps this link's icon.
out.write("\r\n\t\t</td>\r\n\t</tr>\t\r\n</table>\r\n<br>\r\n\r\n\r\n\r\n<div style='text-align:left; margin-bottom:3px;'><a id='href_Datas' onclick='showProcessData(this)'><img src='/kass/units/workflow/image/collapse.gif'></a>&nbsp;");
out.print(KBus.getLang("任务数据变更历史"));
out.write("</div>\r\n<div id='Div_ProcessData'>\r\n");
// Only the header row is written here. The table id table_data is where the ready handler below
// appends one row for each entry in DataValueLogValues.
if( DataValueLogValues != null ){
out.write("\r\n\t<table id='table_data' cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\" class='BorderTable' >\r\n\t\t<tr height=25 >\r\n\t\t\t<td width='15%'>\r\n\t\t\t\t");
out.print(KBus.getLang("v.data+v.name"));
out.write("\r\n\t\t\t</td>\t\t\t\t\t\r\n\t\t\t<td width='42%'>\r\n\t\t\t\t");
out.print(KBus.getLang("m.000663"));
out.write("<!-- m.000663=修改前的数据值 -->\r\n\t\t\t</td>\t\r\n\t\t\t<td width='43%'>\r\n\t\t\t\t");
out.print(KBus.getLang("m.000664"));
out.write("<!-- m.000664=修改后的数据值 -->\r\n\t\t\t</td>\t\t\t\t\r\n\t\t</tr>\t\t\r\n\t</table>\r\n");
}else{
out.write("\r\n\t<div style='padding:5px;'>");
out.print(KBus.getLang("v.noinfo"));
out.write("</div>\r\n");
}
out.write("\r\n</div>\r\n<br>\r\n\r\n\r\n\r\n<div style='text-align:left; margin-bottom:3px;'><a id='href_Actions' onclick='showProcessAction(this)'><img src='/kass/units/workflow/image/collapse.gif'></a>&nbsp;");
out.print(KBus.getLang("任务动作执行历史"));
out.write("</div>\r\n<div id='Div_ProcessAction'>\r\n");
// The header goes inside TBODY_ActionList, and the action ready handler appends the data rows to
// that same tbody, so they follow the header.
if( ActionLogValues != null ){
out.write("\r\n\t<table cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\" class='BorderTable' >\r\n\t<tbody id='TBODY_ActionList'>\r\n\t<tr height=25 >\t\t\r\n\t\t<td width='15%'>\r\n\t\t\t");
out.print(KBus.getLang("v.action+v.name"));
out.write("\r\n\t\t</td>\r\n\t\t<td width='20%'>\r\n\t\t\t");
out.print(KBus.getLang("v.action+v.type"));
out.write("\r\n\t\t</td>\t\t\t\r\n\t\t<td width='45%'>\r\n\t\t\t");
out.print(KBus.getLang("v.action+v.paravalue"));
out.write("\r\n\t\t</td>\t\r\n\t\t<td width='20%'>\r\n\t\t\t");
out.print(KBus.getLang("v.runresult"));
out.write("\r\n\t\t</td>\t\t\t\t\r\n\t</tr>\t\r\n\t</tbody>\r\n\t</table>\r\n");
}else{
out.write("\r\n\t<div style='padding:5px;'>");
out.print(KBus.getLang("v.noinfo"));
out.write("</div>\r\n");
}
out.write("\r\n</div>\r\n<br>\r\n\r\n<div style='text-align:left; margin-bottom:3px;'><a id='href_changeexecutors' onclick='showChangeExecutors(this)'><img src='/kass/units/workflow/image/collapse.gif'></a>&nbsp;");
out.print(KBus.getLang("任务执行人变更历史"));
out.write("</div>\r\n<div id='Div_ChangeExecutor'>\r\n");

	// Unlike the other two logs, these rows are written on the server. Columns are operator, old
	// executor, new executor and time, while the row array stores the time at index 0, so the
	// indexes are printed out of order.
	if( ChangeExecutors != null ){
	
out.write("\r\n\t<table cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\" class='BorderTable'>\r\n\t<tr height=25 >\r\n\t\t\r\n\t\t<td width='15%'>\r\n\t\t\t");
out.print(KBus.getLang("v.operator"));
out.write("\r\n\t\t</td>\r\n\t\t<td width='35%'>\r\n\t\t\t");
out.print(KBus.getLang("m.000665"));
out.write("<!-- m.000665=变更前的任务执行人 -->\r\n\t\t</td>\t\r\n\t\t<td width='35%'>\r\n\t\t\t");
out.print(KBus.getLang("m.000666"));
out.write("<!-- m.000666=变更后的任务执行人 -->\r\n\t\t</td>\t\t\r\n\t\t<td width='15%'>\r\n\t\t\t");
out.print(KBus.getLang("v.time"));
out.write("\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t");
 for(int i=0; i<ChangeExecutors.length; i++){
out.write("\r\n\t\t<tr >\t\t\t\t\t\t\r\n\t\t\t<td>");
// Indexes 1 to 3 hold user values and go through getUserHtml; index 0 is the formatted time and
// goes through htmlESC.
out.print(JspTools.getUserHtml(ChangeExecutors[i][1]));
out.write("</td>\t\t\t\r\n\t\t\t<td>");
out.print(JspTools.getUserHtml(ChangeExecutors[i][2]));
out.write("</td>\r\n\t\t\t<td>");
out.print(JspTools.getUserHtml(ChangeExecutors[i][3]));
out.write("</td>\t\r\n\t\t\t<td>");
out.print(JspTools.htmlESC(ChangeExecutors[i][0]));
out.write("</td>\t\t\r\n\t\t</tr>\r\n\t");
}
out.write("\r\n\t</table>\r\n");
}else{
out.write("\r\n\t<div style='padding:5px;'>");
out.print(KBus.getLang("v.noinfo"));
out.write("</div>\r\n");
}
// The first ready handler sets MainDiv's height to the body's client height minus 70 pixels,
// replacing the fixed 400px from the inline style.
out.write("\r\n</div>\r\n\r\n\r\n</div>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t$('#MainDiv').css(\"height\", document.body.clientHeight-70);\r\n})\r\n</script>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\t");
 // For each data log row this writes a separate block of JavaScript. The block appends a row with
 // two iframes, tagged Tx_OldDataName and Tx_NewDataName, and picks an editor page from the data
 // type. Server values are placed inside JavaScript string literals after htmlESC.
 if( DataValueLogValues != null ){
			for(int i=0; i<DataValueLogValues.length; i++){
out.write("\t\r\n\t\t\tvar html = \"\";\r\n\t\t\thtml += \"<tr Tx_DataName='");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
out.write("' height=25 >\";\r\n\t\t\thtml += \"<td valign='top'>");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
out.write("</td>\";\r\n\t\t\thtml += \"<td valign='middle'><iframe frameborder='no' scrolling='no' Tx_OldDataName='");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
out.write("' style='width:99%; height:20;'></iframe></td>\";\r\n\t\t\thtml += \"<td valign='middle'><iframe frameborder='no' scrolling='no' Tx_NewDataName='");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
out.write("' style='width:99%; height:20;'></iframe></td>\";\r\n\t\t\thtml += \"</tr>\";\r\n\t\t\t$('#table_data').append(html);\t\t\r\n\t\t\tvar url = null;\r\n\t\t\tvar dataType = \"");
// The type string from index 3 chooses one of the editor pages by exact match in the chain that
// follows.
out.print(JspTools.htmlESC(DataValueLogValues[i][3]));
out.write("\";\r\n\t\t\tif(dataType==\"text\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_text.jsp\");\r\n\t\t\t}else if(dataType==\"textarea\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_textarea.jsp\");\r\n\t\t\t}else if(dataType==\"combox\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_combox.jsp\");\r\n\t\t\t}else if(dataType==\"radio\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_radio.jsp\");\r\n\t\t\t}else if(dataType==\"checkbox\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_checkbox.jsp\");\r\n\t\t\t}else if(dataType==\"tag\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_tag.jsp\");\r\n\t\t\t}else if(dataType==\"number\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_number.jsp\");\r\n\t\t\t}else if(dataType==\"date\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_date.jsp\");\r\n\t\t\t}else if(dataType==\"time\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_time.jsp\");\r\n\t\t\t}else if(dataType==\"user\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_userscope.jsp\");\r\n\t\t\t}else if(dataType==\"permission\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_permission.jsp\");\r\n\t\t\t}else if(dataType==\"category\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_category.jsp\");\r\n\t\t\t}else if(dataType==\"systemfile\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_systemfile.jsp\");\r\n\t\t\t}else if(dataType==\"systemfilelist\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_systemfilelist.jsp\");\r\n\t\t\t}else if(dataType==\"systemdir\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_systemdir.jsp\");\r\n\t\t\t}else if(dataType==\"attachment\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_attachment.jsp\");\r\n\t\t\t}else if(dataType==\"attachmentlist\"){\r\n\t\t\t\turl = new KUrl(\"/kass/units/workflow/data/iframe_editdata_attachmentlist.jsp\");\r\n\t\t\t}\r\n\t\t\t\t\t\r\n\t\t\turl.put(\"Tx_DataName\", \"");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
out.write("\");\t\t\r\n\t\t\turl.put(\"Tx_DataValue\", \"");
out.print(JspTools.htmlESC(DataValueLogValues[i][1]));
out.write("\");\r\n\t\t\turl.put(\"Tx_DataParameter\", \"");
out.print(JspTools.htmlESC(DataValueLogValues[i][4]));
// Both iframes are opened in view mode, with B_IsEditModel false and B_IsReadonly true, so the
// editor pages only display the logged values.
out.write("\");\r\n\t\t\turl.put(\"B_IsEditModel\", \"false\");\r\n\t\t\turl.put(\"B_IsReadonly\", \"true\");\t\t\r\n\t\t\t$(\"[Tx_OldDataName='");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
// The same url object is reused: the second put replaces only Tx_DataValue. The new-value iframe
// keeps the name, parameter and read-only flags and differs only by showing index 2 instead of
// index 1.
out.write("']\").attr(\"src\", url.toString() );\r\n\t\t\t\t\t\t\t\t\t\r\n\t\t\turl.put(\"Tx_DataValue\", \"");
out.print(JspTools.htmlESC(DataValueLogValues[i][2]));
out.write("\");\r\n\t\t\t$(\"[Tx_NewDataName='");
out.print(JspTools.htmlESC(DataValueLogValues[i][0]));
out.write("']\").attr(\"src\", url.toString() );\t\t\t\t\t\r\n\t");
}
	}
out.write("\r\n});\r\n\r\n/** 加载动作历史 ***/\r\n$(document).ready(function(){\r\n\t");
 // Action type and parameters are turned into HTML on the client by parseActionType and
 // parseActionHtml. The name and the run result are escaped on the server and put in as literal
 // text.
 if( ActionLogValues != null ){
			for(int i=0; i<ActionLogValues.length; i++){
				String ActionName = ActionLogValues[i][0];
				String ActionType = ActionLogValues[i][1];
				String ActionParameters = ActionLogValues[i][2];
				String RunResult = ActionLogValues[i][3];
out.write("\r\n\t\t\tvar parsedActionType = $(document).parseActionType(\"");
out.print(JspTools.htmlESC(ActionType));
out.write("\");\r\n\t\t\tvar parseActionHtml = $(document).parseActionHtml(\"");
out.print(JspTools.htmlESC(ActionParameters));
out.write("\");\r\n\t\t\tvar html = \"\";\r\n\t\t\thtml += \"<tr >\";\r\n\t\t\thtml += \"<td>");
out.print(JspTools.htmlESC(ActionName));
out.write("</td>\";\r\n\t\t\thtml += \"<td>\"+parsedActionType+\"</td>\";\r\n\t\t\thtml += \"<td>\"+parseActionHtml+\"</td>\";\r\n\t\t\thtml += \"<td>");
out.print(JspTools.htmlESC(RunResult));
out.write("</td>\";\r\n\t\t\thtml += \"</tr>\";\r\n\t\t\t$('#TBODY_ActionList').append(html);\r\n\t");
}
	}
// P_AdjustDataIframeHeight only grows heights: if the element tagged with the name is 20 high and
// a child asks for 60, it and both iframes become 60; a request for 15 changes nothing.
out.write("\r\n});\r\n\r\n/** 获取某项数据的 iframe页面的window 对象 ***/\r\nfunction getIframeWindowByDataName(dataName){\r\n\tvar iframeObj = $(\"[Tx_DataName='\"+dataName+\"']\")[0];\r\n\treturn iframeObj.contentWindow;\r\n}\r\n\r\n/** 该函数供子页面调用。用于调整子页面的高度 ***/\r\nfunction P_AdjustDataIframeHeight(dataName, iframeHeight){\t\r\n\tif( $(\"[Tx_DataName='\"+dataName+\"']\").height() <iframeHeight){\r\n\t\t$(\"[Tx_DataName='\"+dataName+\"']\").height(iframeHeight);\t\r\n\t\t$(\"[Tx_OldDataName='\"+dataName+\"']\").height(iframeHeight);\r\n\t\t$(\"[Tx_NewDataName='\"+dataName+\"']\").height(iframeHeight);\r\n\t}\r\n}\r\n</script>\r\n<script>\r\nfunction doViewProcess(){\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/detail/page_process_detail.jsp\");\r\n\turl.put(\"Pk_ProcessId\",\"");
out.print(JspTools.htmlESC(Pk_ProcessId));
out.write("\");\t\r\n\tKWin.Page_Open(\"");
out.print(KBus.getLang("v.processdetail"));
// Each show function toggles its div first and then reads the new visibility. A hidden section
// gets the expand icon and a visible one gets the collapse icon.
out.write("\", url.toString());\r\n\t\t\r\n}\r\nfunction showProcessAction(obj){\r\n\t$('#Div_ProcessAction').toggle();\r\n\tif( $('#Div_ProcessAction').is(\":hidden\") ){\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/expand.gif');\r\n\t}else{\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/collapse.gif');\r\n\t}\r\n}\r\n\r\nfunction showProcessData(obj){\r\n\t$('#Div_ProcessData').toggle();\r\n\tif( $('#Div_ProcessData').is(\":hidden\") ){\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/expand.gif');\r\n\t}else{\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/collapse.gif');\r\n\t}\r\n}\r\n\r\nfunction showTaskInfo(obj){\r\n\t$('#Div_TaskInfo').toggle();\r\n\tif( $('#Div_TaskInfo').is(\":hidden\") ){\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/expand.gif');\r\n\t}else{\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/collapse.gif');\r\n\t}\r\n}\r\n\r\nfunction showChangeExecutors(obj){\r\n\t$('#Div_ChangeExecutor').toggle();\r\n\tif( $('#Div_ChangeExecutor').is(\":hidden\") ){\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/expand.gif');\r\n\t}else{\r\n\t\t$(obj).find('img').attr('src', '/kass/units/workflow/image/collapse.gif');\r\n\t}\r\n}\r\n\r\n\r\n/******* 下载附件（系统内文件） ************/\r\nfunction downloadAttachment(Tx_Path){\r\n\tvar url = new KUrl(\"/kass/units/workflow/data/action_download_attachment.jsp\");\r\n\turl.put(\"Tx_Path\",Tx_Path);\r\n\twindow.location = url.toString();\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling. Any other throwable discards
      // whatever is still buffered and is passed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure alike, so the page context obtained at the top is always
      // handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
