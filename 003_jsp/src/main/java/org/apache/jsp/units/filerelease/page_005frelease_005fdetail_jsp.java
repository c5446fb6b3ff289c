/*
 * Renders a detail dialog for one file release, chosen by the Pk_ReleaseId request parameter.
 * _jspService first checks that the release exists, then reads each field through KBus.invoke
 * calls on FileReleaseModel, PublicFileModel and PermissionModel, turning status codes, permission
 * codes and the receiver array into display text. It then writes a basic-info table, an optional
 * sign history table, buttons that depend on the current user's rights, and a script block that
 * sizes the dialog and wires the buttons to sign, delete and open-file actions. Several model
 * values go through htmlText when placed in HTML and through jsString when placed inside
 * JavaScript string literals.
 */
package org.apache.jsp.units.filerelease;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.util.JspTools;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request handling keeps all per-request data in local variables of _jspService; the only fields
 * are the static factory and dependants list and the two values set in _jspInit.
 */
public final class page_005frelease_005fdetail_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // getAttribute returns null when nothing is stored under the class name, so this field is null
    // in that case.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Escapes the five HTML-significant characters so the value is safe as element text or as a
   * quoted attribute value. For example, a<b becomes a&lt;b. Null gives "".
   */
  private static String htmlText(String s) {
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

  private static String jsString(String s) {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
          || c < 0x20 || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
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
      // Set before the page context creates the writer, so the UTF-8 charset applies to everything
      // written.
      response.setContentType("text/html; charset=utf-8");
      // Requests a session, an 8192-byte buffer with auto-flush, and no error page URL, so
      // failures are handled by the catch block below.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n");
 
	//------------------------  基础参数 ------------------------------
	String 	selectedUserId 	= KBus.getThreadUserId();
	String  releaseId 		= JspTools.getPara(request, "Pk_ReleaseId"); 
	// Normalizes a missing parameter to an empty string so every model call below gets a non-null
	// id.
	if(releaseId == null || releaseId.length() == 0) releaseId = "";
	
	// When the release does not exist, a warning is written and rendering stops; the return still
	// passes through the finally block, which releases the page context.
	if(!(Boolean)KBus.invoke("FileReleaseModel", "isReleaseExist", new Object[]{releaseId}))
	{
		JspTools.warn(out, KBus.getLang("e.100932")); 
		return;
	}
	
	
	String releaser = (String)KBus.invoke("FileReleaseModel","getReleaser", new Object[]{releaseId});
	
	//发布的文件
	String releaseFile 		= (String)KBus.invoke("FileReleaseModel", "getReleaseFile", new Object[]{releaseId});
	// Decides both the location label and whether the file number and version row is shown.
	boolean isDir = ((Boolean)KBus.invoke("PublicFileModel", "isDir", new Object[]{releaseFile}));
	
	String releaseFileId = (String)KBus.invoke("FileReleaseModel", "getReleaseFileId", new Object[]{releaseId});
	String releaseFileVersion = (String)KBus.invoke("FileReleaseModel", "getReleaseFileVersion", new Object[]{releaseId});
	
	String releaseTime = (String)KBus.invoke("FileReleaseModel", "getReleaseTime", new Object[]{releaseId});
	releaseTime = KTimeTools.parseTime(releaseTime);
	
	String releaseContent = (String)KBus.invoke("FileReleaseModel", "getReleaseContent", new Object[]{releaseId});
	
	//发布的人员列表---以 , 分隔
	String[]  Receivers = (String[])KBus.invoke("FileReleaseModel", "getReleaseReceivers", new Object[]{releaseId});		
	// Joins receivers with commas; for example {"a","b","c"} gives "a,b,c". The separator check
	// looks at the text built so far, so leading empty entries add no comma.
	String receiversTxt = "";
	if(Receivers != null)
	{
		for(int i=0; i<Receivers.length; i++)
		{
			if(receiversTxt.length() == 0) 
			{
				receiversTxt = receiversTxt + Receivers[i];
			}
			else
			{
				//分隔符
				receiversTxt = receiversTxt + "," + Receivers[i];
			}
		}
	}
	
	//0表示已过期,已失效
	int status 		= (Integer)KBus.invoke("FileReleaseModel", "getReleaseStatus", new Object[]{releaseId});
	// Only codes 1, 2 and 0 get a label; any other status leaves the status cell empty.
	String statusTxt 	= "";
	if(status == 1) statusTxt = KBus.getLang("m.000435");
	else if(status == 2) statusTxt = KBus.getLang("v.released");
	else if(status == 0) statusTxt = KBus.getLang("v.status_expired");
	
	
	int expiredDay = (Integer)KBus.invoke("FileReleaseModel", "getReleaseExpiredDay", new Object[]{releaseId});
	// Zero or a negative count leaves the valid-days cell blank; 7 is shown as "7".
	String expiredDayTxt = "";
	if(expiredDay > 0)
	{
		expiredDayTxt = String.valueOf(expiredDay);
	}	
	//可接受多种权限即int[]
	int[] permission 		= (int[])KBus.invoke("FileReleaseModel", "getReleasePermissionType", new Object[]{releaseId});

	// Each recognized permission code appends its language label plus a comma; codes not listed
	// below add nothing.
	String permTxt = "";
	if(permission != null)
	{
		for(int i=0; i<permission.length; i++)
		{
			if(permission[i] == 0x0001) 
			{
				permTxt = permTxt + KBus.getLang("v.pvisible")+",";
			}
			else if(permission[i] == 0x0008)
			{
				permTxt = permTxt + KBus.getLang("v.ppreviewfile")+",";
			}
			else if(permission[i] == 0x0010)
			{
				permTxt = permTxt + KBus.getLang("v.pprintfile")+",";
			}
			else if(permission[i] == 0x0020)
			{
				permTxt = permTxt + KBus.getLang("v.pdownloadfile")+",";
			}
			else if(permission[i] == 0x0040)
			{
				permTxt = permTxt + KBus.getLang("v.pmodifyfile")+",";
			}
			else if(permission[i] == 0x0080)
			{
				permTxt = permTxt + KBus.getLang("v.pdeletefile")+",";
			}
			else if(permission[i] == 0x0200)
			{
				//完全控制
				permTxt = permTxt + KBus.getLang("v.pfullcontrol")+",";
			}
		}
		
		// Removes the trailing comma, so two matched codes such as 0x0001 and 0x0020 give
		// "label1,label2" rather than "label1,label2,".
		if(permTxt != null && permTxt.length()>0)
			permTxt = permTxt.substring(0, permTxt.length()-1);
	}
	// A null array, an empty array or one with no recognized codes shows the v.null text instead.
	if(permTxt == null || permTxt.length() == 0)
		permTxt = KBus.getLang("v.null");

	//是否需要签收
	boolean isNeedSign = (Boolean)KBus.invoke("FileReleaseModel", "isReleaseNeedSign", new Object[]{releaseId});
	
	//是否拥有签收功能---仅当需签收且是接收人且未签收时
	boolean hasSign = false;
	// The sign button is offered only when the release needs signing, the current user is one of
	// its receivers and that user has not signed yet.
	if(isNeedSign)
	{
		//不是接收人时 不能签收
		if((Boolean)KBus.invoke("FileReleaseModel", "isOneReceiver", new Object[]{releaseId, selectedUserId}))
		{
			//查看是否已签收
			if( ! (Boolean)KBus.invoke("FileReleaseModel", "isSigned", new Object[]{releaseId, selectedUserId}) )
			{
				hasSign = true;
			}		
		}
	}
	
	//是否拥有删除发布记录的功能---如果操作方为文件控制者,则拥有该功能
	boolean hasDelete = (Boolean)KBus.invoke("PermissionModel", "hasPermission", new Object[]{selectedUserId, releaseFile, 0x0200});

 
      out.write("\r\n\r\n\r\n<script src='/kass/common_js/Global.js'></script>\r\n\r\n<html>\r\n<body>\r\n<div style='width:100%; height:100%; text-align:center;overflow:auto;'> <!-- 滚动条DIV -->\r\n<div style='width:99%; text-align:center; '> <!-- 内容区域DIV -->\r\n\r\n<!-- 发布的基本信息 -->\r\n<div style='width:100%;text-align:left; margin-bottom:3px;'>");
      out.print(KBus.getLang("v.basic+v.info"));
      out.write(":</div>\r\n<table id='Table_Basic' cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\" class='BorderTable'>\r\n\t<tr height=25 >\r\n\t\t<td width=15% >\r\n\t\t\t");
if(isDir)
{
      out.write("\r\n\t\t\t");
      out.print(KBus.getLang("v.fold+v.location"));
      out.write(":\r\n\t\t\t");
} else{
      out.write("\t\t\r\n\t\t\t");
      out.print(KBus.getLang("v.file+v.location"));
      out.write(":\r\n\t\t\t");
} 
      out.write("\r\n\t\t</td>\r\n\t\t<td colspan='3' >\r\n\t\t\t<a href='#' style='text-decoration:underline;' onclick=\"goToSrcFile()\">");
      // htmlText escapes the path as link text; the onclick handler reads the same path from the
      // script block, where it goes through jsString instead.
      out.print(htmlText(releaseFile));
      out.write("</a>\r\n\t\t</td>\r\n\t</tr>\r\n\t");
if(!isDir)
{
      out.write("\r\n\t<tr height=25 >\r\n\t\t<td width=15% >\r\n\t\t\t");
      out.print(KBus.getLang("v.filenumber"));
      out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width='35%' >\r\n\t\t\t");
      out.print(htmlText(releaseFileId));
      out.write("\r\n\t\t</td>\t\t\t\r\n\t\t<td width=15% >\r\n\t\t\t");
      out.print(KBus.getLang("v.file+v.version"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td width=35% >\r\n\t\t\t");
      out.print(htmlText(releaseFileVersion));
      out.write("\r\n\t\t</td>\r\n\t</tr>\t\r\n\t");
} 
      out.write("\r\n\t<tr height=25 >\r\n\t\t<td width=15% >\r\n\t\t\t");
      out.print(KBus.getLang("v.publisher"));
      out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width=35% >\r\n\t\t\t");
      // The publisher is written as the markup returned by JspTools.getUserHtml, without htmlText.
      out.print(JspTools.getUserHtml(releaser));
      out.write("\r\n\t\t</td>\r\n\t\t<td width=15% >\r\n\t\t\t");
      out.print(KBus.getLang("v.publishtime"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td width=35% >\r\n\t\t\t");
      out.print(releaseTime);
      out.write("\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t<tr height=25 >\r\n\t\t<td width=15% >\r\n\t\t\t");
      out.print(KBus.getLang("v.release+v.status"));
      out.write(":\t\t\r\n\t\t</td>\r\n\t\t<td width=35% >\r\n\t\t\t");
      out.print(statusTxt);
      out.write("\r\n\t\t</td>\r\n\t\t<td width=15% >\r\n\t\t\t");
      out.print(KBus.getLang("v.validdays"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td width=35% >\r\n\t\t\t");
      out.print(expiredDayTxt);
      out.write("\r\n\t\t</td>\t\t\t\r\n\t</tr>\r\n\t<tr height=25 >\r\n\t\t<td >\r\n\t\t\t");
      out.print(KBus.getLang("v.receiveder+v.list"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td colspan='3' >\r\n\t\t\t");
      out.print(htmlText(receiversTxt));
      out.write("\r\n\t\t</td>\r\n\t</tr>\t\r\n\t<tr height=25 >\r\n\t\t<td >\r\n\t\t\t");
      out.print(KBus.getLang("v.grant+v.permission"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td colspan='3' id='PermissionList' >\r\n\t\t\t");
      out.print(permTxt);
      out.write("\r\n\t\t</td>\t\t\r\n\t</tr>\t\r\n\t\r\n\t<tr height=25 >\r\n\t\t<td >\r\n\t\t\t");
      out.print(KBus.getLang("v.release+v.desc"));
      out.write(":\t\r\n\t\t</td>\r\n\t\t<td colspan='3' >\r\n\t\t\t");
      out.print(htmlText(releaseContent));
      out.write("&nbsp;\r\n\t\t</td>\t\t\r\n\t</tr>\t\r\n</table>\r\n<br>\r\n\r\n\r\n");
// The sign history table appears only for releases that need signing and have a receiver array.
if(isNeedSign && Receivers != null)
{
      out.write("\r\n<div style='width:100%;margin-top:3px;text-align:left; margin-bottom:3px;'>");
      out.print(KBus.getLang("v.signhistory"));
      out.write(":</div>\r\n<table id='Table_Advance' class=BorderTable cellspacing=0 cellpadding=0 border=0 width=100% align=\"center\">\r\n\t<tr height=25 >\r\n\t\t<td width=33%>\r\n\t\t\t");
      out.print(KBus.getLang("v.signer"));
      out.write("\r\n\t\t</td>\r\n\t\t<td width=33%>\r\n\t\t\t");
      out.print(KBus.getLang("v.signstatus"));
      out.write("\r\n\t\t</td>\r\n\t\t<td width=33%>\r\n\t\t\t");
      out.print(KBus.getLang("v.signtime"));
      out.write("\r\n\t\t</td>\t\t\r\n\t</tr>\r\n\t");
for(int i=0; i<Receivers.length; i++)
{
	// Null or empty receiver entries get no row.
	if(Receivers[i] == null || Receivers[i].length() == 0)
		continue;
		
	// Each receiver costs two model calls, one for the signed flag and one for the sign time.
	boolean signed = (Boolean)KBus.invoke("FileReleaseModel", "isSigned", new Object[]{releaseId, Receivers[i]});
	String signTime = (String)KBus.invoke("FileReleaseModel", "getSignTime", new Object[]{releaseId, Receivers[i]});	
	
      out.write("\r\n\t\t<tr height=25 >\r\n\t\t\t<td >\r\n\t\t\t\t");
      out.print(JspTools.getUserHtml(Receivers[i]));
      out.write("\r\n\t\t\t</td>\t\t\t\r\n\t\t\t<td >\r\n\t\t\t\t");
 if(signed){ 
      out.write("\r\n\t\t\t\t\t");
      out.print(KBus.getLang("m.000437"));
      out.write("<!-- m.000437=已签收 -->\r\n\t\t\t\t");
 } else{ 
      out.write("\r\n\t\t\t\t\t");
      out.print(KBus.getLang("m.000438"));
      out.write("<!-- m.000438=未签收 -->\r\n\t\t\t\t");
 } 
      out.write("\r\n\t\t\t</td>\t\r\n\t\t\t<td >\t\t\t\t\r\n\t\t\t\t");
      // Formats the sign time. The trailing &nbsp; keeps the cell from collapsing when the result
      // is empty.
      out.print(KTimeTools.parseTime(signTime));
      out.write("&nbsp;\r\n\t\t\t</td>\t\r\n\t\t</tr>\r\n\t");
}
      out.write("\r\n</table>\t\r\n<br>\r\n");
}
      out.write("\r\n\r\n<div class=\"Div_Button_Container\">\t\t\r\n\t");
// hasSign and hasDelete, worked out before any HTML was written, decide which action buttons
// appear; the close button is always written.
if(hasSign)
{
      out.write("\r\n\t<button  onclick=\"ReleaseSign()\">");
      out.print(KBus.getLang("v.sign"));
      out.write("</button>\r\n\t");
}
      out.write("\r\n\t\r\n\t");
if(hasDelete)
{
      out.write("\r\n\t<button  id='button_delete' onclick=\"doDelete();\" >");
      out.print(KBus.getLang("v.delete+v.release"));
      out.write("</button>\r\n\t");
}
      out.write("\t\r\n\t\r\n\t&nbsp;&nbsp;\r\n\t<button  onclick=\"javascript:KWin.Dialog_Close(window)\">");
      out.print(KBus.getLang("v.close"));
      out.write("</button>\r\n</div>\r\n</div>\r\n<br>\r\n</body>\r\n</html>\r\n\r\n<script>\r\n$(document).ready(function(){\r\n\tvar height = 300;\r\n\t");
if(isNeedSign && Receivers != null)
{
      out.write("\r\n\theight += ");
      // Adds one 25-pixel row per receiver plus one for the header row; with 3 receivers the
      // script gets height += 4*25, giving 400.
      out.print(Receivers.length+1);
      out.write("*25\r\n\t");
}
      out.write("\r\n\tKWin.Dialog_SetSize(window, 600, height);\r\n});\r\n\r\nfunction goToSrcFile(){\r\n\tKWin.Page_FileDetail(\"");
      // jsString keeps the path from ending the double-quoted literal passed to
      // KWin.Page_FileDetail.
      out.print(jsString(releaseFile));
      out.write("\");\r\n\tKWin.Dialog_Close(window);\r\n}\r\n\r\n/************** 签收详情 *************/\r\nfunction ReleaseSign(){\r\n\tvar url = new KUrl(\"/kass/units/filerelease/action_sign.jsp\");\r\n\turl.put(\"Pk_ReleaseId\", \"");
      // The release id is escaped for the quoted literal that becomes the Pk_ReleaseId parameter
      // of the sign action URL.
      out.print(jsString(releaseId));
      out.write("\");\r\n\tKWin.Dialog_Open(window, url);\r\n}\r\n\r\nfunction doDelete(){\r\n\t /*** m.000439=执行该操作会将发布的权限收回,您确定需要执行此操作? ***/\r\n\tKWin.Confirm(\"");
      out.print(KBus.getLang("m.000439"));
      out.write("\", function(){\r\n\t\tvar id = \"");
      // The delete action runs only after the KWin.Confirm callback fires, then navigates this
      // window to the delete URL carrying the escaped release id.
      out.print(jsString(releaseId));
      out.write("\";\r\n\t\tvar url = new KUrl(\"/kass/units/filerelease/action_delete_release.jsp\");\r\n\t\turl.put(\"Pk_ReleaseId\", id);\r\n\t\twindow.location = url.toString();\r\n\t});\r\n}\r\n</script>");
    } catch (Throwable t) {
      // SkipPageException ends the page without further handling; any other failure discards
      // buffered output, if there is a buffer, before handlePageException processes it.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return for a missing release, so the page context
      // is always handed back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
