/*
 * Serves the user-and-group browsing page. _jspService writes an HTML shell with a group tree
 * frame, a user list frame and a hidden bar of action buttons labelled through KBus.getLang, plus
 * browser scripts that act on what is selected in those frames. _jspInit caches the expression
 * factory and the annotation processor from the servlet context before requests arrive. Each
 * request gets its own page context, writes the page through its buffered writer, and releases the
 * context in a finally block whatever happens. The scripts read KUserTree.SelectGroupId and
 * KContext.SelectedNode, which the framed pages set, and then open a dialog URL or call an Ajax
 * endpoint and reload a frame.
 */
package org.apache.jsp.basic.system.user.browse.group;

import com.calrovik.bus.KBus;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

/**
 * The container calls _jspInit once, then _jspService for each request, and _jspDestroy when the
 * page is taken out of service.
 */
public final class page_005fbrowse_005fgroup_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Static, so every instance and request shares it; it supplies the page contexts and the
   * application context used in _jspInit.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Tells the container which source files this page depends on by returning the static
   * _jspx_dependants list.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspInit() {
    // Reached through the JSP application context of this servlet's context, so it is shared by
    // all pages in the same web application.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    // getAttribute returns null when nothing was stored under the class name, so this field may
    // hold null.
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Declared outside the try and set to null so the catch and finally blocks can test and
    // release them even when getPageContext fails.
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context exists so the writer created for it encodes the page as UTF-8.
      response.setContentType("text/html; charset=utf-8");
      // Arguments: no error page URL, a session is joined or created, an 8192-byte buffer, and
      // auto-flush on, so output beyond 8192 bytes goes to the client before the page ends.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n");

	// The result is cast to String, so any other type returned by KBus.invoke throws
	// ClassCastException, which the catch block below handles.
	String RootGroupId = (String)KBus.invoke("UserModel","getRootGroup");

      // Opens the layout: a 220-pixel tree cell, a 5-pixel gap cell and a content cell, each
      // iframe with an empty src that the scripts fill in later. The button bar starts with
      // display:none. Each button's onclick names a function defined in the scripts further down.
      out.write("\r\n\r\n<script type=\"text/javascript\" src=\"/kass/common_js/Global.js\"></script>\r\n\r\n\r\n<html>\r\n<body style='padding:10px; overflow:hidden;'>\r\n<div id='TotalContainer' style='width:100%;'><!-- 该DIV包含整个页面内容 !-->\t\r\n\t<div id='BodyContainer' style='width:100%;'>\r\n\t\t<table height=100% width=100% border=0 cellspacing=0 cellpadding=0 style='table-layout:fixed'>\r\n\t\t\t <tr>\r\n\t\t\t\t  <!-----  用户树 ------>\r\n\t\t\t\t <td id='KTree_Td' width=220 valign=top height='100%'>  \r\n\t\t\t\t\t<iframe id='KTree_Iframe' name='KTree_Iframe' frameborder=0 scrolling=no width=100% height=100% src=''></iframe>\r\n\t\t\t\t </td>\r\n\r\n\t\t\t\t <td id='Split_Td' width=5></td><!---树与电子表格中的分隔条--->\r\n\r\n\t\t\t\t <td id='KContext_Td' valign=top><!-----  电子表格 ------>\r\n\t\t\t\t\t<iframe id='KContext_Iframe' name='KContext_Iframe' frameborder=0 scrolling=no style='width:100%; height: 100%;' src=''></iframe>\r\n\t\t\t\t</td>\r\n\t\t\t</tr>\r\n\t\t</table>\r\n\t</div>\r\n\r\n\t<div id='BottonContainer' style='display:none;text-align:right;height:30px;width:100%;margin-top:10px;'>\r\n\t\t<button id='NewGroup' onclick=\"doNewGroup()\">");
      out.print( KBus.getLang("v.new+v.group") );
      out.write("</button>\r\n\t\t<button id='ViewGroupProp' onclick=\"doViewGroupProp()\">");
      out.print( KBus.getLang("v.modify+v.group") );
      out.write("</button>\r\n\t\t<button id='DeleteGroup' onclick=\"doDeleteGroup()\">");
      out.print( KBus.getLang("v.delete+v.group") );
      out.write("</button>\r\n\t\t&nbsp;&nbsp;\r\n\t\t<button id='NewUser' onclick=\"doNewUser()\">");
      out.print( KBus.getLang("v.new+v.user") );
      out.write("</button>\t\t\r\n\t\t<button id='ViewUserProp' onclick=\"doViewUserProp()\">");
      out.print( KBus.getLang("v.modify+v.user+v.prop") );
      out.write("</button>\r\n\t\t<button id='ModifyPassword' onclick=\"doModifyPassword()\">");
      out.print( KBus.getLang("v.setpassword") );
      out.write("</button>\t\t\r\n\t\t<button id='MoveIn' onclick=\"doMoveIn()\">");
      out.print( KBus.getLang("v.movein+v.user") );
      out.write("</button>\r\n\t\t<button id='MoveOut' onclick=\"doMoveOut()\">");
      out.print( KBus.getLang("v.moveout+v.user") );
      out.write("</button>\t\t\r\n\t\t<button id='DeleteUser' onclick=\"doDeleteUser()\">");
      out.print( KBus.getLang("v.delete+v.user") );
      out.write("</button>\r\n\t\t<button id='MoveUp' onclick=\"doMoveUp()\">");
      out.print( KBus.getLang("v.moveup") );
      out.write("</button>\t\t\r\n\t\t<button id='MoveDown' onclick=\"doMoveDown()\">");
      out.print( KBus.getLang("v.movedown") );
      // On ready, the body container is set to the body height minus 80 pixels, so a 700-pixel
      // body gives 620. Both iframes then get their src, and the list URL carries Tx_Model=Group.
      // readyLoadOver shows the button bar, and the show and hide helpers switch groups of buttons
      // by id.
      out.write("</button>\t\t\r\n\t</div>\r\n</div>\r\n</body>\r\n</html>\r\n\r\n\r\n\r\n<script>\r\n$(document).ready(function(){\t\t\r\n\tvar ContextHeight = document.body.clientHeight - 80;\r\n\t$('#BodyContainer').css(\"height\", ContextHeight);\r\n});\r\n</script>\r\n\r\n\r\n<script>\r\nvar KExplorer = window;\t\t\t\t/** 当前页面window ***/\r\nvar KContext = null;\t\t\t\t/** user_context.jsp(需要等到该页面加载完毕后，此对象才会被赋值) ***/\r\nvar KUserTree = null;               /** page_group_tree.jsp(需要等到该页面加载完毕后，此对象才会被赋值) ***/\r\n\r\n/********************************  加载页面内容 *****************/\r\n$(document).ready(function(){\t\r\n\t$(\"#KTree_Iframe\").attr(\"src\",\"/kass/basic/system/user/browse/group/page_group_tree.jsp\" );    /** 载入用户树 ***/\r\n\tvar url =new KUrl(\"/kass/basic/system/user/browse/user_context.jsp\")\r\n\turl.put(\"Tx_Model\",\"Group\");\t\r\n\t\r\n\t$(\"#KContext_Iframe\").attr(\"src\", url.toString()); /*** 载入用户列表 ***/\r\n});\r\n\r\nfunction readyLoadOver(){\r\n\t$(\"#BottonContainer\").show();\r\n}\r\n\r\nfunction doHideButton(){\r\n\t$(\"#NewGroup\").hide();\r\n\t$(\"#ViewGroupProp\").hide();\r\n\t$(\"#DeleteGroup\").hide();\r\n\t$(\"#NewUser\").hide();\r\n");
      out.write("\t$(\"#ViewUserProp\").hide();\r\n\t$(\"#ModifyPassword\").hide();\r\n\t$(\"#DeleteUser\").hide();\r\n\t$(\"#MoveIn\").hide();\r\n\t$(\"#MoveOut\").hide();\t\r\n\t$(\"#MoveUp\").hide();\r\n\t$(\"#MoveDown\").hide();\r\n}\r\n\r\nfunction doShowButton(){\r\n\t$(\"#NewGroup\").show();\r\n\t$(\"#ViewGroupProp\").show();\r\n\t$(\"#DeleteGroup\").show();\r\n\t$(\"#NewUser\").show();\r\n\t$(\"#ViewUserProp\").show();\r\n\t$(\"#ModifyPassword\").show();\r\n\t$(\"#DeleteUser\").show();\r\n\t$(\"#MoveIn\").show();\r\n\t$(\"#MoveOut\").show();\r\n\t$(\"#MoveUp\").show();\r\n\t$(\"#MoveDown\").show();\r\n}\r\n\r\nfunction doShowMove(){\r\n\t$(\"#MoveIn\").show();\r\n\t$(\"#MoveOut\").show();\r\n\t$(\"#NewGroup\").show();\r\n\t$(\"#ViewGroupProp\").show();\r\n\t\r\n}\r\n\r\nfunction doHideMove(){\r\n\t$(\"#MoveIn\").hide();\r\n\t$(\"#MoveOut\").hide();\r\n\t$(\"#NewGroup\").hide();\r\n\t$(\"#ViewGroupProp\").hide();\r\n}\r\n\r\nfunction showManageSubGroupButton(){\r\n\t$(\"#NewGroup\").show();\r\n\t$(\"#ViewGroupProp\").show();\r\n\t$(\"#DeleteGroup\").show();\r\n\t$(\"#MoveUp\").show();\r\n\t$(\"#MoveDown\").show();\r\n}\r\n\r\nfunction showManageSubUserButton(){\r\n\t$(\"#NewUser\").show();\r\n\t$(\"#ViewUserProp\").show();\r\n");
      // doNewUser stops with an alert when the tree has no selected group; an empty SelectGroupId
      // has length 0 and fails the check.
      out.write("\t//$(\"#ModifyPassword\").show();\r\n\t$(\"#DeleteUser\").show();\r\n\t$(\"#MoveIn\").show();\r\n\t$(\"#MoveOut\").show();\r\n\t$(\"#MoveUp\").show();\r\n\t$(\"#MoveDown\").show();\r\n}\r\n\r\n</script>\r\n\r\n\r\n\t\r\n<script>\r\nfunction doNewUser(){\r\n\tif(KUserTree.SelectGroupId.length <= 0){\r\n\t\tKWin.Alert(\"");
      // The label is printed inside a double-quoted script string, so it must contain no double
      // quote or line break for the script to parse.
      out.print( KBus.getLang("v.pleaceselectonegroup") );
      out.write("\");  /*** v.pleaceselectonegroup==请选择单个组 ***/\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar url = new KUrl(\"/kass/basic/system/user/operation_create_user/page_create_user.jsp\");\t\r\n\turl.put(\"Pk_ParentGroupId\",KUserTree.SelectGroupId);\r\n\tKWin.Dialog_Open(KExplorer, url);\t\r\n}\r\n\r\nfunction doNewGroup(){\r\n\tif(KUserTree.SelectGroupId.length <=0){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaceselectonegroup") );
      // doModifyPassword continues only when exactly one list node is selected. With two selected,
      // size() is 2 and the m.000150 alert is shown instead.
      out.write("\");  \r\n\t\treturn;\r\n\t}\r\n\tvar url = new KUrl(\"/kass/basic/system/user/operation_create_group/page_create_group.jsp\");\r\n\turl.put(\"Pk_ParentGroupId\",KUserTree.SelectGroupId);\r\n\tKWin.Dialog_Open(KExplorer, url);\r\n}\r\n\r\n\r\nfunction doModifyPassword(){\r\n\tif(KContext.SelectedNode.size() == 1){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_set_password/page_set_password.jsp\");\r\n\t\turl.put(\"Pk_UserId\",KContext.SelectedNode.keys());\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t}else{\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("m.000150") );
      // doViewUserProp also needs one selected node, and it asks KWin.isUser whether that node is
      // a user before opening the edit dialog.
      out.write("\");  /*** m.000150=请选择单个用户 ***/\r\n\t\treturn;\t\r\n\t}\r\n}\r\n\r\nfunction doViewUserProp(){\r\n\tif(KContext.SelectedNode.size() == 1){\r\n\t\tvar result = KWin.isUser(KContext.SelectedNode.keys());\r\n\t\tif(result){\r\n\t\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_edit_user/page_edit_user.jsp\");\r\n\t\t\turl.put(\"Pk_UserId\",KContext.SelectedNode.keys());\r\n\t\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t\t}else{\r\n\t\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselect+v.user") );
      out.write("\");\r\n\t\t\treturn;\r\n\t\t}\t\r\n  \t}else{\r\n     \tKWin.Alert(\"");
      out.print( KBus.getLang("m.000150") );
      // doViewGroupProp and doMoveIn both act on the tree selection and pass it as Pk_GroupId;
      // without a selected group they only alert.
      out.write("\"); /***  m.000150=请选择单个用户 ***/\r\n\t\treturn;\r\n   \t}\r\n}\r\n\r\n\r\nfunction doViewGroupProp(){\t\t\r\n\tif(KUserTree.SelectGroupId.length >0){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_properties_group/page_group_properties.jsp\");\r\n\t\turl.put(\"Pk_GroupId\",KUserTree.SelectGroupId);\r\n\t\tKWin.Dialog_Open(KExplorer, url);\t\t\r\n  \t}else{\r\n     \tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaceselectonegroup") );
      out.write("\");\r\n\t\treturn;\r\n   \t}\r\n}\r\n\r\nfunction doMoveIn(){\t\r\n\tif(KUserTree.SelectGroupId.length>0){\r\n\t\tvar url =  new KUrl(\"/kass/basic/system/user/operation_add_child_user/page_add_sub_user.jsp\");\r\n\t\turl.put(\"Pk_GroupId\",KUserTree.SelectGroupId)\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t}else{\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaceselectonegroup") );
      // doMoveOut checks first for at least one list node, then for a tree group. After
      // confirmation it sends the ids joined by commas, so keys a and b become a,b.
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n}\r\n\r\nfunction doMoveOut(){\r\n\tif(KContext.SelectedNode.size()<=0){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselect+v.user") );
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n\tif(KUserTree.SelectGroupId.length<=0){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaceselectonegroup") );
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo") );
      // doDeleteUser accepts any non-zero number of selected nodes and passes the keys array
      // without joining it. The delete action opens only after KWin.Confirm succeeds.
      out.write("\", function(){\r\n\t\tvar SelectNodes = KContext.SelectedNode.keys().join(\",\");\r\n\t\tvar ParentNode = KContext.CurrentParentId;\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_remove_child_user/action_remove_user_from_group.jsp\");\r\n\t\turl.put(\"Pk_SelectIds\",SelectNodes);\r\n\t\turl.put(\"Pk_ParentId\",KUserTree.SelectGroupId);\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t});\r\n}\r\n\r\nfunction doDeleteUser(){\r\n\tif( KContext.SelectedNode.size()==0 ){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaseselect+v.user+/+v.group") );
      out.write("\");\r\n\t\treturn;\r\n\t}\r\n\t\r\n\tvar\tTotalDelId = KContext.SelectedNode.keys();\t\t\r\n\tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo") );
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_delete/action_delete_user.jsp\");\r\n\t\turl.put(\"Pk_SelectIds\",TotalDelId);\t\t\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t});\r\n}\r\n\r\n\r\nfunction doDeleteGroup(){\r\n\tif( KUserTree.SelectGroupId.length==0 ){\r\n\t\tKWin.Alert(\"");
      out.print( KBus.getLang("v.pleaceselectonegroup") );
      // An empty group selection stops doDeleteGroup before any confirmation is shown.
      out.write("\"); \r\n\t\treturn;;\r\n\t}\r\n\t\r\n\tKWin.Confirm(\"");
      out.print( KBus.getLang("v.confirmdo") );
      // doMoveUp, like doMoveDown, has two branches. If one list node is selected, that user moves
      // within KContext.CurrentParentId and the list reloads. If no list node is selected but a
      // tree group is, the group moves and the tree reloads at the parent returned by the Ajax
      // call. Any other selection, such as three nodes, sends no request.
      out.write("\", function(){\r\n\t\tvar url = new KUrl(\"/kass/basic/system/user/operation_delete/action_delete_group.jsp\");\r\n\t\turl.put(\"Pk_GroupId\",KUserTree.SelectGroupId);\t\t\t\r\n\t\tKWin.Dialog_Open(KExplorer, url);\r\n\t});\r\n}\r\n\r\nfunction doMoveUp(){\r\n\tif(KContext.SelectedNode.size()==1){\r\n\t\tvar SelectGroupId = KContext.CurrentParentId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_up_user_on_group.jsp\",{\"Pk_GroupId\":SelectGroupId,\"Pk_UserId\":KContext.SelectedNode.keys()});\r\n\t\tif(\"false\"!=ParentGroup){\r\n\t\t\tKContext.reload();\r\n\t\t}\r\n\t\t\r\n\t}else if( KUserTree.SelectGroupId.length>0 && KContext.SelectedNode.size()==0 ){\t\r\n\t\tvar SelectGroupId = KUserTree.SelectGroupId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_up_group.jsp\",{\"Pk_GroupId\":SelectGroupId});\r\n\t\tif(\"false\"!=ParentGroup)\r\n\t\t\tKUserTree.reload(ParentGroup,KUserTree.SelectGroupId);\r\n\t}\r\n}\r\nfunction doMoveDown(){\r\n\tif(KContext.SelectedNode.size()==1){\r\n\t\tvar SelectGroupId = KContext.CurrentParentId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_down_user_on_group.jsp\",{\"Pk_GroupId\":SelectGroupId,\"Pk_UserId\":KContext.SelectedNode.keys()});\r\n");
      // As in doMoveUp, any reply except the text false counts as success and triggers the reload.
      out.write("\t\tif(\"false\"!=ParentGroup){\r\n\t\t\tKContext.reload();\r\n\t\t}\r\n\t}else if( KUserTree.SelectGroupId.length>0 && KContext.SelectedNode.size()==0 ){\r\n\t\tvar SelectGroupId = KUserTree.SelectGroupId;\r\n\t\tvar ParentGroup = Ajax(\"/kass/basic/system/user/operation_move/ajax_move_down_group.jsp\",{\"Pk_GroupId\":SelectGroupId});\r\n\t\tif(\"false\"!=ParentGroup)\r\n\t\t\tKUserTree.reload(ParentGroup,KUserTree.SelectGroupId);\r\n\t\t \r\n\t}\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // SkipPageException means the page stopped early on purpose, so the output is neither
      // cleared nor reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Drops buffered output that has not been sent so error handling starts clean; bytes
        // already flushed from the 8192-byte buffer stay with the client. An IOException here is
        // ignored so the original throwable is still handled.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        // If getPageContext itself failed, this is null and the throwable goes no further than
        // this block.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path and returns the page context to the factory after success or failure.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
