/*
 * Serves a role-browsing page with the role tree on the left and the user list on the right, each
 * in its own iframe, and a hidden bar of role and user buttons below them. Button captions and
 * alert texts come from KBus.getLang on the server. Their script handlers read the selected role
 * from KUserTree and the selected users from KContext. They then open an operation page in a
 * dialog through KWin.Dialog_Open, or, for move up and move down, send an Ajax call and reload the
 * tree or the list.
 */
package org.apache.jsp.basic.system.user.browse.role;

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

public final class page_005fbrowse_005frole_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Returns the static dependants list as it stands; nothing in this class assigns it.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Runs once before any request, caching the servlet context's expression factory and the
   * annotation processor stored under that class's name as a context attribute.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  /**
   * Builds the page context, writes the whole page through its buffered writer and hands any
   * failure to the page-exception handling.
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
      // Set before the page context hands out its writer, so the UTF-8 charset applies to
      // everything written.
      response.setContentType("text/html; charset=utf-8");
      // Takes no error page URL, joins the session, and uses an 8192-character buffer that flushes
      // automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n");

	// Asks the UserModel for the root role through KBus with no arguments; a result that is not a
	// String throws ClassCastException, which the catch block below handles.
	String rootRole = (String)KBus.invoke("UserModel","getRootRole", new Object[0]);
	
      // Fixed 220-pixel tree column, 5-pixel splitter and a context column taking the rest; both
      // iframes start with an empty src and are filled by the ready handler written further down.
      // The button bar starts with display:none.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<div id='TotalContainer' style='width: 100%; '><!-- 该DIV包含整个页面内容 !-->\t\r\n\t<div id='BodyContainer' style='width: 100%; '>\r\n\t\t<table height=100% width=100% border=0 cellspacing=0 cellpadding=0 style='table-layout:fixed'>\r\n\t\t\t <tr>\r\n\t\t\t\t  <!-----  用户树 ------>\r\n\t\t\t\t <td id='KTree_Td' width=220 valign=top height='100%'>  \r\n\t\t\t\t\t<iframe id='KTree_Iframe' name='KTree_Iframe' frameborder=0 scrolling=no width=100% height=100% src=''></iframe>\r\n\t\t\t\t </td>\r\n\r\n\t\t\t\t <td id='Split_Td' width=5></td><!---树与电子表格中的分隔条--->\r\n\r\n\t\t\t\t <td id='KContext_Td' valign=top><!-----  电子表格 ------>\r\n\t\t\t\t\t<iframe id='KContext_Iframe' name='KContext_Iframe' frameborder=0 scrolling=no style='width:100%; height: 100%;' src=''></iframe>\r\n\t\t\t\t</td>\r\n\t\t\t</tr>\r\n\t\t</table>\r\n\t</div>\r\n\t\r\n\t<div id='BottonContainer' style='display:none;text-align:right;height:30px;width:100%;margin-top:10px;'>\r\n\t\t<button onclick=\"doNewRole()\">");
      out.print( KBus.getLang("v.new+v.role") );
      out.write("</button>\r\n\t\t<button onclick=\"doViewRoleProp()\">");
      out.print( KBus.getLang("v.modify+v.role") );
      out.write("</button>\r\n\t\t<button onclick=\"doDeleteRole()\">");
      out.print( KBus.getLang("v.delete+v.role") );
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button onclick=\"doNewUser()\">");
      out.print( KBus.getLang("v.new+v.user") );
      out.write("</button>\t\t\r\n\t\t<button onclick=\"doViewUserProp()\">");
      out.print( KBus.getLang("v.modify+v.user+v.prop") );
      out.write("</button>\r\n\t\t<button onclick=\"doModifyPassword()\">");
      out.print( KBus.getLang("v.setpassword") );
      out.write("</button>\t\t\r\n\t\t<button onclick=\"doMoveIn()\">");
      out.print( KBus.getLang("v.movein+v.user") );
      out.write("</button>\r\n\t\t<button onclick=\"doMoveOut()\">");
      out.print( KBus.getLang("v.moveout+v.user") );
      out.write("</button>\t\t\r\n\t\t<button onclick=\"doDeleteUser()\">");
      out.print( KBus.getLang("v.delete+v.user") );
      out.write("</button>\t\t\r\n\t\t<button id='MoveUp' onclick=\"doMoveUp()\">");
      out.print( KBus.getLang("v.moveup") );
      out.write("</button>\r\n\t\t<button id='MoveDown' onclick=\"doMoveDown()\">");
      out.print( KBus.getLang("v.movedown") );
      // KContext and KUserTree stay null until the iframe pages assign them, and every handler
      // dereferences them, so the buttons stay hidden until readyLoadOver shows the bar.
      // BodyContainer gets the body height minus 80 pixels, leaving room for the bar. The list
      // iframe is loaded with Tx_Model=Role. doNewUser needs a non-empty SelectRoleId before it
      // opens the create-user page under that role.
      out.write("</button>\t\t\r\n\t</div>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\t\t\r\n\tvar ContextHeight = document.body.clientHeight - 80;\r\n\t$('#BodyContainer').css(\"height\", ContextHeight);\r\n});\r\n</script>\r\n\r\n\r\n\r\n<script>\r\nvar KExplorer = window;\t\t\t\t/** 当前页面window ***/\r\nvar KContext = null;\t\t\t\t/** user_context.jsp(需要等到该页面加载完毕后，此对象才会被赋值) ***/\r\nvar KUserTree = null;               /** page_group_tree.jsp(需要等到该页面加载完毕后，此对象才会被赋值) ***/\r\n\r\n/********************************  加载页面内容 *****************/\r\n$(document).ready(function(){\t\r\n\t$(\"#KTree_Iframe\").attr(\"src\",\"/kass/basic/system/user/browse/role/page_role_tree.jsp\" );    /** 载入用户树 ***/\r\n\tvar url =new KUrl(\"/kass/basic/system/user/browse/user_context.jsp\")\r\n\turl.put(\"Tx_Model\",\"Role\");\t\r\n\t\r\n\t$(\"#KContext_Iframe\").attr(\"src\", url.toString()); /*** 载入用户列表 ***/\t\r\n});\r\n\r\nfunction readyLoadOver(){\t\r\n\t$(\"#BottonContainer\").show();\r\n}\r\n</script>\r\n\r\n\r\n\t\r\n<script>\r\nfunction doNewUser(){\r\n\t\r\n\tif(KUserTree.SelectRoleId.length <= 0){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselectonerole") );
      // Opens the set-password page only when exactly one node is selected; zero or two selections
      // both get the single-user alert.
      out.write("\");  //v.pleaseselectonerole==请选择单个角色\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar url = new KUrl(\"/kass/basic/system/user/operation_create_user/page_create_user.jsp\");\t\t\r\n\turl.put(\"Pk_ParentRoleId\",KUserTree.SelectRoleId);\r\n\tKWin.Dialog_Open(KExplorer, url);\t\r\n}\r\n\r\n\r\nfunction doModifyPassword(){\r\n\tif(KContext.SelectedNode.size() == 1){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_set_password/page_set_password.jsp\");\r\n\t\turl.put(\"Pk_UserId\",KContext.SelectedNode.keys());\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t}else{\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("m.000150") );
      // Even with one node selected, KWin.isUser must accept the key before the edit page opens;
      // otherwise the select-user alert is shown.
      out.write("\");\r\n\t\treturn;\t\r\n\t}\r\n}\r\n\r\nfunction doViewUserProp(){\r\n\tif(KContext.SelectedNode.size() == 1){\r\n\t\tvar result = KWin.isUser(KContext.SelectedNode.keys());\r\n\t\tif(result){\r\n\t\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_edit_user/page_edit_user.jsp\");\r\n\t\t\turl.put(\"Pk_UserId\",KContext.SelectedNode.keys());\r\n\t\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t\t}else{\r\n\t\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselect+v.user") );
      out.write("\");\r\n\t\t\treturn;\r\n\t\t}\t\r\n  \t}else{\r\n     \tKWin.Alert(\"");
      out.print( KBus.getLang("m.000150") );
      out.write("\");  //m.000150=请选择单个用户\r\n\t\treturn;\r\n   \t}\r\n}\r\n\r\nfunction doMoveIn(){\t\r\n\tif(KUserTree.SelectRoleId.length>0){\r\n\t\tvar url =  new KUrl(\"/kass/basic/system/user/operation_add_child_user_to_role/page_add_sub_user.jsp\");\r\n\t\turl.put(\"Pk_RoleId\",KUserTree.SelectRoleId)\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t}else{\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselectonerole") );
      out.write("\");  //v.pleaseselectonerole==请选择单个角色\r\n\t\treturn;\r\n\t}\r\n}\r\n\r\nfunction doMoveOut(){\r\n\tif(KContext.SelectedNode.size()<=0){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselect+v.user") );
      // Moving users out needs at least one selected user; the confirm callback passes all
      // selected keys plus the current role id to the removal action.
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo") );
      out.write("\", function(){\r\n\t\tvar SelectNodes = KContext.SelectedNode.keys().join(\",\");\r\n\t\tvar ParentNode = KUserTree.SelectRoleId;\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_remove_child_user/action_remove_user_from_role.jsp\");\r\n\t\turl.put(\"Pk_SelectIds\",KContext.SelectedNode.keys());\r\n\t\turl.put(\"Pk_ParentId\",ParentNode);\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t});\r\n}\r\n\r\nfunction doDeleteUser(){\r\n\tif( KContext.SelectedNode.size()==0 ){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselect+v.user") );
      // The selected ids are read before the confirm dialog, so the delete acts on the selection
      // as it was when the button was pressed.
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar\tTotalDelId = KContext.SelectedNode.keys();\t\t\r\n\tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo") );
      // Viewing role properties and creating a role both need a selected role; the new role is
      // created under it as parent.
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_delete/action_delete_user.jsp\");\r\n\t\turl.put(\"Pk_SelectIds\",TotalDelId);\t\t\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t});\r\n}\r\n\r\n\r\nfunction doViewRoleProp(){\t\r\n\tif(KUserTree.SelectRoleId.length >0){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_properties_role/page_role_properties.jsp\");\r\n\t\turl.put(\"Pk_RoleId\",KUserTree.SelectRoleId);\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t\t\r\n  \t}else{\r\n     \tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselectonerole") );
      out.write("\");  //v.pleaseselectonerole==请选择某个角色\r\n\t\treturn;\r\n   \t}\r\n}\r\n\r\n\r\n\r\nfunction doNewRole(){\r\n\tif(KUserTree.SelectRoleId.length <=0){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselectonerole") );
      out.write("\");  //v.pleaseselectonerole==请选择某个角色\r\n\t\treturn;\r\n\t}\r\n\tvar url = new KUrl(\"/kass/basic/system/user/operation_create_role/page_create_role.jsp\");\r\n\turl.put(\"Pk_ParentRoleId\",KUserTree.SelectRoleId);\r\n\tKWin.Dialog_Open(KExplorer, url);\r\n}\r\n\r\n\r\nfunction doDeleteRole(){\r\n\tif( KUserTree.SelectRoleId.length==0 ){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselectonerole") );
      // Role deletion goes through a confirm and then opens the delete action with the selected
      // role id.
      out.write("\");  //v.pleaseselectonerole==请选择单个组\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo") );
      // doMoveUp picks its target from the selection. With exactly one user selected, it moves
      // that user within the current role and reloads the list. With a role selected and no users,
      // it moves the role and reloads the tree, using the returned parent and the role id. With
      // two or more users selected, neither branch runs. A reply of "false" means no reload.
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_delete/action_delete_role.jsp\");\r\n\t\turl.put(\"Pk_RoleId\",KUserTree.SelectRoleId);\t\t\t\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t});\r\n}\r\n\r\nfunction doMoveUp(){\r\n\tif(KContext.SelectedNode.size()==1){\r\n\t\tvar SelectRoleId = KUserTree.SelectRoleId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_up_user_on_role.jsp\",{\"Pk_RoleId\":SelectRoleId,\"Pk_UserId\":KContext.SelectedNode.keys()});\r\n\t\tif(\"false\"!=ParentGroup){\r\n\t\t\tKContext.reload();\r\n\t\t}\r\n\t}else if( KUserTree.SelectRoleId.length>0 && KContext.SelectedNode.size()==0 ){\r\n\t\tvar SelectRoleId = KUserTree.SelectRoleId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_up_role.jsp\",{\"Pk_RoleId\":SelectRoleId});\r\n\t\tif(\"false\"!=ParentGroup)\r\n\t\t\tKUserTree.reload(ParentGroup,SelectRoleId);\r\n\t}\r\n}\r\nfunction doMoveDown(){\r\n\tif(KContext.SelectedNode.size()==1){\r\n\t\tvar SelectRoleId = KUserTree.SelectRoleId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_down_user_on_role.jsp\",{\"Pk_RoleId\":SelectRoleId,\"Pk_UserId\":KContext.SelectedNode.keys()});\r\n");
      // doMoveDown follows the same branches as doMoveUp, calling the move-down user and role
      // endpoints instead.
      out.write("\t\tif(\"false\"!=ParentGroup){\r\n\t\t\tKContext.reload();\r\n\t\t}\r\n\t \r\n\t}else if( KUserTree.SelectRoleId.length>0 && KContext.SelectedNode.size()==0 ){\r\n\t\t \r\n\t\tvar SelectRoleId = KUserTree.SelectRoleId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_down_role.jsp\",{\"Pk_RoleId\":SelectRoleId});\r\n\t\tif(\"false\"!=ParentGroup)\r\n\t\t\tKUserTree.reload(ParentGroup,SelectRoleId);\r\n\t}\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // SkipPageException only signals that output should stop, so it bypasses error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clears any buffered output before the error is handled; an IOException here is ignored,
        // and handling continues.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        // Null when getPageContext itself failed, in which case the throwable is dropped.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path so the pooled page context and its writer are returned even after an
      // exception.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
