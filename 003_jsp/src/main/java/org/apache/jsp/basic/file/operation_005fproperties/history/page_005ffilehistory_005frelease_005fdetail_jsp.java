/*
 * Renders an HTML dialog with the details of one document release, chosen by the Pk_ReleaseId
 * request parameter. _jspService reads the first row of the "getRelease" result into ten local
 * values. It turns the permission number and the release-type code into localized labels, and it
 * uses an "isDir" call on the source path to pick which rows to show. A second call gets the
 * release's operation log, which is written as a hidden table that page script toggles. escapeHtml
 * and escapeJs guard some of the values placed into markup and into a script string.
 */
package org.apache.jsp.basic.file.operation_005fproperties.history;

import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

@SuppressWarnings("unused")
public final class page_005ffilehistory_005frelease_005fdetail_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * One factory shared by all instances; it supplies the application context in _jspInit and
   * creates and releases the page context on each request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Swaps each of the five markup-special characters for its entity and copies every other
   * character; for example `a<b&c` becomes `a&lt;b&amp;c`, and null comes back as null.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeJs(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Runs once per instance before any request; it looks up the EL expression factory and the
   * annotation processor from the servlet context.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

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
      // The arguments mean no error page, a session, an 8192-byte buffer and autoflush; the buffer
      // lets the catch block discard partial HTML if it has not been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");

/*
*功能:	文档发布详细信息
*/
String sUserId				= com.calrovik.bus.KBus.getThreadUserId(); //用户登陆
// The same raw parameter value goes to both the "getRelease" and "getReleaseLogs" calls.
String sPk_ReleaseId = com.calrovik.util.JspTools.getPara(request, "Pk_ReleaseId"); //发布ID

// Only row 0 is read, with columns 0 to 9 as path, file count, versions, publisher, scope, time,
// description, type, permission number and valid days; a null result turns each value into ""
// (aPerm into null), while a non-null empty array throws at [0] and goes to the catch block.
String[][] arraySrcFileReleases = (String[][])com.calrovik.bus.KBus.invoke("FileHistoryModel","getRelease",new Object[]{sPk_ReleaseId} );
	
String sSrcFilePath = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][0];  //原文档
String sFileCount = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][1];	 //总文件数量
String sFileVersions = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][2]; //文件版本号
String sPublisher = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][3];  //发布者
String sScope     = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][4];	 //发布范围
String sPublishTime = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][5];//发布时间
String sDescription = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][6];//发布描述
if(sDescription==null) sDescription = "";
String sReleaseType = arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][7];	//发布类型
// The loop below compares each element with single values 1, 8, 16, 32, 64, 128 and 512, so an
// element equal to anything else, such as 2 or 256, adds no label.
int[] aPerm	 = arraySrcFileReleases==null ? null : com.calrovik.commons.utils.KStringTools.int2binaries(com.calrovik.commons.utils.KStringTools.toInt( arraySrcFileReleases[0][8] ));//权限
// When there is no result the lookup gets "", and a day count of 0 leaves the cell blank; the
// &nbsp; written after it keeps the cell from collapsing.
int nValidDays = com.calrovik.commons.utils.KStringTools.toInt( arraySrcFileReleases==null ? "" : arraySrcFileReleases[0][9]);    //有效天数
String sValidDays = nValidDays==0 ? "" : String.valueOf(nValidDays);

//---------------权限
String sPermissions = "";
// Each match appends a localized label plus a comma, and the last comma is cut off; for elements
// {1, 32} the result is the "v.pvisible" label, a comma, then the "v.pdownloadfile" label.
if( aPerm!=null ){
	for(int i=0; i<aPerm.length; i++){
		if( aPerm[i]==1 ) 			sPermissions += com.calrovik.bus.KBus.getLang("v.pvisible")+",";
		else if( aPerm[i]==8 )		sPermissions += com.calrovik.bus.KBus.getLang("v.ppreviewfile") + ",";
		else if( aPerm[i]==16 ) 	sPermissions += com.calrovik.bus.KBus.getLang("v.pprintfile") +",";
		else if( aPerm[i]==32 )		sPermissions += com.calrovik.bus.KBus.getLang("v.pdownloadfile") + ",";
		else if( aPerm[i]==64 )		sPermissions += com.calrovik.bus.KBus.getLang("v.pmodifyfile") + ",";
		else if( aPerm[i]==128 )	sPermissions += com.calrovik.bus.KBus.getLang("v.pdeletefile") + ",";
		else if( aPerm[i]==512 )	sPermissions += com.calrovik.bus.KBus.getLang("v.pfullcontrol") + ",";
	}
	if( sPermissions!=null && sPermissions.length()>0 ){//消除最后的“,”
		sPermissions = sPermissions.substring(0, sPermissions.length()-1);
	}
}
// Covers both a null aPerm and an array with no matching element, so the permission cell is never
// empty.
if(sPermissions==null || sPermissions.length()==0){
	sPermissions = com.calrovik.bus.KBus.getLang("v.null"); 
}
//----------------------------		

//如果是目录
boolean bIsDir = ((Boolean)com.calrovik.bus.KBus.invoke("PublicFileModel","isDir",new Object[]{sSrcFilePath})).booleanValue();
// Type 1 shows "m.000715", type 0 shows "m.000714", and an empty or other type keeps the
// "v.unknown" label.
String sReleaseTypeShow = com.calrovik.bus.KBus.getLang("v.unknown");
if( sReleaseType != null && sReleaseType.length()>0 ){
	if(com.calrovik.commons.utils.KStringTools.toInt(sReleaseType)==1) sReleaseTypeShow = com.calrovik.bus.KBus.getLang("m.000715");
	else if(com.calrovik.commons.utils.KStringTools.toInt(sReleaseType)==0) sReleaseTypeShow = com.calrovik.bus.KBus.getLang("m.000714");
}

//获取发布操作记录
String[][]  arraySrcFileReleaseLogs = (String[][])com.calrovik.bus.KBus.invoke("FileHistoryModel","getReleaseLogs",new Object[]{sPk_ReleaseId});



      out.write("\r\n\r\n\r\n<script src='/kass/common_js/Global.js'></script>\r\n\r\n<html>\r\n<body>\r\n<body >\r\n<div style='width:100%; height:100%; text-align:center;overflow:auto;'> <!-- 滚动条DIV -->\r\n<div style='width:95%; text-align:center;'> <!-- 内容区域DIV -->\r\n\r\n<!-- 发布的基本信息 -->\r\n<table id='Table_Basic' cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\" class='BorderTable'>\r\n\t<tr height=25>\r\n\t\t<td width=15%>\r\n\t\t\t");
// The folder or file label depends on the isDir result; that call still runs with an empty path
// when the release lookup returned null.
if( bIsDir ){
      out.write("\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.fold+v.location"));
      out.write(":\r\n\t\t\t");
}else{
      out.write("\t\t\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.file+v.location"));
      out.write(":\r\n\t\t\t");
}
      out.write("\r\n\t\t</td>\r\n\t\t<td colspan='3'>\r\n\t\t\t<a href='#' style='text-decoration:underline;' onclick=\"goToSrcFile()\">");
      // The visible path is HTML-escaped; the click handler gets the JS-escaped copy further down.
      out.print(escapeHtml(sSrcFilePath));
      out.write("</a>\r\n\t\t</td>\r\n\t</tr>\r\n\t");
 // File count and version only mean something for a single file, so directories skip this row.
 if( !bIsDir ){
      out.write("\r\n\t<tr height=25>\r\n\t\t<td width=15%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.filenumber"));
      out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width='35%'>\r\n\t\t\t");
      out.print(sFileCount);
      out.write("\r\n\t\t</td>\t\t\t\r\n\t\t<td width=15%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.file+v.version"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\t");
      out.print(sFileVersions);
      out.write("\r\n\t\t</td>\r\n\t</tr>\t\r\n\t");
}
      out.write("\r\n\t<tr height=25 >\r\n\t\t<td width=15%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.publisher"));
      out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\t");
      // getUserHtml output is written as returned, without escapeHtml.
      out.print(com.calrovik.util.JspTools.getUserHtml(sPublisher));
      out.write("\r\n\t\t</td>\r\n\t\t<td width=15%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.publishtime"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\t");
      out.print(sPublishTime );
      out.write("\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t<tr height=25 >\r\n\t\t<td width=15%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.release+v.type"));
      out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\t");
      out.print(sReleaseTypeShow);
      out.write("\r\n\t\t</td>\r\n\t\t<td width=15%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.validdays"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td width=35%>\r\n\t\t\r\n\t\t\t");
      out.print(sValidDays);
      out.write("&nbsp;\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t<tr height=25>\r\n\t\t<td>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.receiveder+v.scope"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td colspan='3'>\r\n\t\t\t");
      out.print(escapeHtml(sScope));
      out.write("\r\n\t\t</td>\r\n\t</tr>\t\r\n\t<tr height=25>\r\n\t\t<td>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.grant+v.permission"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td colspan='3' id='PermissionList'>\r\n\t\t\t");
      out.print(sPermissions);
      out.write("\r\n\t\t</td>\t\t\r\n\t</tr>\t\r\n\r\n\t<tr height=25>\r\n\t\t<td>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.release+v.desc"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td colspan='3'>\r\n\t\t\t");
      out.print(escapeHtml(sDescription));
      out.write("&nbsp;\r\n\t\t</td>\t\t\r\n\t</tr>\t\r\n</table>\r\n<br>\r\n\r\n");
 // With no log array the whole history section, toggle link included, is left out; an empty array
 // still prints the header row.
 if( arraySrcFileReleaseLogs!=null ){
      out.write("\r\n<div style='text-align:left'><a onclick='showHistory(this)'><img src='image/expand.gif'></a>&nbsp;");
      out.print(com.calrovik.bus.KBus.getLang("v.release+v.operation+v.history"));
      out.write("</div>\t\r\n<div id='Div_History' style='display:none'>\r\n<table id='Table_Basic' cellspacing=0 cellpadding=4 border=1 width=100% align=\"center\" class='KColor_BD' style='border-collapse: separate; ' >\r\n\t<tr height=25>\r\n\t\t<td width=33%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.operator"));
      out.write("\r\n\t\t</td>\r\n\t\t<td width=33%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.operation+v.time"));
      out.write("\r\n\t\t</td>\r\n\t\t<td width=33%>\r\n\t\t\t");
      out.print(com.calrovik.bus.KBus.getLang("v.operationtype"));
      out.write("\r\n\t\t</td>\t\t\r\n\t</tr>\r\n\t");
  // Each log row uses column 0 for the operator, 1 for the time (formatted by parseTime) and 2 for
  // the operation code.
  for(int i=0; i<arraySrcFileReleaseLogs.length; i++){
	int nOpType = com.calrovik.commons.utils.KStringTools.toInt( arraySrcFileReleaseLogs[i][2]); //操作类型
	String sOpType = com.calrovik.bus.KBus.getLang("v.unknown");
	// Code 0 shows "v.sign", code 1 shows "v.delete+v.release", and any other code keeps
	// "v.unknown".
	if( nOpType ==0){
		sOpType = com.calrovik.bus.KBus.getLang("v.sign");
	}else if(nOpType==1){
		sOpType = com.calrovik.bus.KBus.getLang("v.delete+v.release");
	}
      out.write("\r\n\t\t<tr height=25>\r\n\t\t\t<td >\r\n\t\t\t\t");
      out.print(com.calrovik.util.JspTools.getUserHtml(arraySrcFileReleaseLogs[i][0]) );
      out.write("\r\n\t\t\t</td>\t\t\t\r\n\t\t\t<td >\r\n\t\t\t\t");
      out.print(com.calrovik.commons.utils.KTimeTools.parseTime(arraySrcFileReleaseLogs[i][1]) );
      out.write("\r\n\t\t\t</td>\t\r\n\t\t\t<td >\t\t\t\t\r\n\t\t\t\t");
      out.print(sOpType);
      out.write("\r\n\t\t\t</td>\t\r\n\t\t</tr>\r\n\t");
  }//for接受记录 
      out.write("\r\n</table>\r\n</div>\r\n<br>\r\n");
}//有操作历史的时候
      out.write("\r\n\r\n\r\n\r\n<div class=\"Div_Button_Container\">\t\t\r\n\t<button  onclick=\"javascript:KWin.Dialog_Close(window)\">");
      out.print(com.calrovik.bus.KBus.getLang("v.close"));
      // The script sizes the dialog to 600 by 350 once the page is ready; showHistory toggles
      // Div_History, swaps the expand and collapse icon to match, then calls doAdjustHeight;
      // goToSrcFile opens the file detail for the path and then closes this dialog.
      out.write("</button>\r\n</div>\r\n</div>\r\n<br>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tKWin.Dialog_SetSize(window, 600, 350);\r\n});\r\n\r\n\r\n/**** 文档发布历史 ***/\r\nfunction showHistory(obj){\r\n\t$('#Div_History').toggle();\r\n\tif( $('#Div_History').is(\":hidden\") ){\r\n\t\t$(obj).find('img').attr('src', 'image/expand.gif');\r\n\t}else{\r\n\t\t$(obj).find('img').attr('src', 'image/collapse.gif');\r\n\t}\r\n\tdoAdjustHeight();\r\n}\r\n\r\nfunction goToSrcFile(){\r\n\tKWin.Page_FileDetail(\"");
      out.print(escapeJs(sSrcFilePath));
      out.write("\");\r\n\tKWin.Dialog_Close(window);\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other throwable first clears the unflushed
      // buffer, ignoring the IOException clearBuffer raises once output has been flushed, and is
      // then passed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, error or not, so the page context from getPageContext is always handed
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
