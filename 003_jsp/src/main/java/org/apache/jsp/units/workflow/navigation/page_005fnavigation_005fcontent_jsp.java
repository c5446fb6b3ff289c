/*
 * Renders the workflow navigation tree. It has fixed nodes for launching and searching processes,
 * a My Process branch with four sub-lists, and a Browse branch built from the template categories
 * and templates that WorkflowModel returns. _jspService writes a script whose ready handler
 * creates each node with Tree_addNode, naming a parent id so each child attaches to a node added
 * earlier, and names the client function a node runs when selected. Category and template names
 * are JS-escaped where they enter script literals. The current user id is written into the list
 * functions, so their queries target the user who loaded the page.
 */
package org.apache.jsp.units.workflow.navigation;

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

public final class page_005fnavigation_005fcontent_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Shared by all requests; provides the per-request PageContext and receives it back once the
   * request finishes.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

  private static java.util.List _jspx_dependants;


  public Object getDependants() {
    return _jspx_dependants;
  }

  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  /**
   * Called once before requests arrive; it looks up the EL expression factory and reads the
   * AnnotationProcessor from the servlet context attribute named after its class.
   */
  public void _jspInit() {
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
  }

  // Escapes a value for use inside a quoted JavaScript string literal
  private static String jsEscape(String value) {
    // Null yields an empty string, so a null name prints as an empty literal rather than the text
    // null.
    if (value == null) return "";
    StringBuilder sb = new StringBuilder(value.length());
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        default: sb.append(c);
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


    try {
      response.setContentType("text/html; charset=utf-8");
      // Requests a session, an 8192-character buffer with auto-flush and no error page; the catch
      // block clears that buffer if rendering fails.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Nodes are added parent first: Id_MyProcess exists before its four children name it as
      // parent, and Tree_openFold expands it only after they are in place. The last Tree_addNode
      // argument is script text run on select, such as doLaunchProcess().
      out.write("\r\n\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src=\"/kass/common_js/Tree.js\"></script>\r\n<script src=\"/kass/common_js/ParameterTools.js\"></script>\r\n\r\n<body style='margin-left:0px;margin-right:0px;margin-top:0px;margin-bottom:0px;'>\r\n\t<div id=\"TreeDiv\" style='width:100%; height:100%;'></div>\r\n</body>\r\n\r\n\r\n<SCRIPT>\r\n$(document).ready(function() {\r\n\t$(\"#TreeDiv\").Tree_init(false);\r\n\t//Tree_addNode(id, parentid, icon, input, name, isFold, OpenJs, CloseJs, SelectJs)\r\n\t\r\n\t/** 发起新的流程 ***/\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_ProposeProcess', null, '/kass/units/workflow/image/prosorprocess.gif', null, '");
      out.print(KBus.getLang("v.launchprocess"));
      out.write("', false, \"\", \"\", \"doLaunchProcess()\");\r\n\t/** 搜索流程  ****/\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_Operation_Search', null, '/kass/units/workflow/image/search_process.gif', null, '");
      out.print(KBus.getLang("v.searchprocess"));
      out.write("', false, \"\", \"\", \"doSearch()\");\r\n\r\n\t/** 我参与的流程 ***/\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_MyProcess', null, '/kass/units/workflow/image/process.gif', null, '");
      out.print(KBus.getLang("v.myprocess"));
      out.write("', true, \"\", \"\", \"showMyProcess()\");\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_MyProcess_Launched', 'Id_MyProcess', '/kass/units/workflow/image/process.gif', null, '");
      out.print(KBus.getLang("v.mylaunchedprocess"));
      out.write("', false, \"\", \"\", \"showMyProcess_Launched()\");\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_MyProcess_Todo', 'Id_MyProcess', '/kass/units/workflow/image/process.gif', null, '");
      out.print(KBus.getLang("v.mytodoprocess"));
      out.write("', false, \"\", \"\", \"showMyProcess_Todo()\");\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_MyProcess_Done', 'Id_MyProcess', '/kass/units/workflow/image/process.gif', null, '");
      out.print(KBus.getLang("v.mydoneprocess"));
      out.write("', false, \"\", \"\", \"showMyProcess_Done()\");\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_MyProcess_Over', 'Id_MyProcess', '/kass/units/workflow/image/process.gif', null, '");
      out.print(KBus.getLang("v.myoverprocess"));
      out.write("', false, \"\", \"\", \"showMyProcess_Over()\");\r\n\t$(\"#TreeDiv\").Tree_openFold('Id_MyProcess');\r\n\r\n\t/** 流程列表 **/\r\n\t$(\"#TreeDiv\").Tree_addNode('Id_ProcessList', null, '/kass/units/workflow/image/process.gif', null, '");
      // The Browse root has no select script; only the template nodes below it open a list.
      out.print(KBus.getLang("v.browse+v.process"));
      out.write("', true, \"\", \"\", \"\");\r\n\t");

		// A null category array leaves Id_ProcessList with no children, and the page still
		// renders.
		String[] catogories = (String[])KBus.invoke("WorkflowModel", "getTemplateCategories", new Object[]{});
		if(catogories != null){
			for( int i=0; i < catogories.length; i++){
			
      // Node ids are built from the names, so two categories with the same name produce the same
      // id. The templates below are attached to the id of the category currently being looped.
      out.write("\r\n\t\t\t$(\"#TreeDiv\").Tree_addNode('Id_Category_");
      out.print(jsEscape(catogories[i]));
      out.write("', 'Id_ProcessList', '/kass/units/workflow/image/process.gif', null, '");
      out.print(jsEscape(catogories[i]));
      out.write("', true, \"\", \"\", \"\");\r\n\t");

					// Templates are fetched with one model call per category; a null result leaves
					// that category node empty.
					String[] templates =  (String[])KBus.invoke("WorkflowModel", "getSubTemplates", new Object[]{catogories[i]});
					if(templates != null){
						for(int j=0; j < templates.length; j++){
						
      out.write("\r\n\t\t\t\t\t$(\"#TreeDiv\").Tree_addNode('Id_Template_");
      out.print(jsEscape(templates[j]));
      out.write("', 'Id_Category_");
      out.print(jsEscape(catogories[i]));
      out.write("', '/kass/units/workflow/image/process.gif', null, '");
      out.print(jsEscape(templates[j]));
      out.write("', true, \"\", \"\", \"showTemplateProcess('");
      // Escaped twice because the name sits in a single-quoted literal nested inside the
      // double-quoted select script. O'Neil becomes O\'Neil after one pass and O\\\'Neil after
      // two. The outer literal decodes that back to O\'Neil, and running the select script yields
      // O'Neil.
      out.print(jsEscape(jsEscape(templates[j])));
      out.write("')\");\r\n\r\n\t");

						}
					}
				}
			}
		
      // doLaunchProcess opens the template picker in launch mode. Its callback,
      // doLaunchProcess_After, reads the single chosen template and opens the task page with
      // B_IsLaunchProcess true and that template as Tx_TemplateName.
      out.write("\r\n\t$(\"#TreeDiv\").Tree_openFold('Id_ProcessList');\r\n});\r\n\r\n</SCRIPT>\r\n\r\n\r\n<script>\r\n/** 发起流程 ***/\r\nfunction doLaunchProcess(){\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/common/page_select_template.jsp\");\r\n\turl.put(\"Tx_SelectJs\", \"doLaunchProcess_After()\");\r\n\turl.put(\"B_IsLaunchProcess\", \"true\");\r\n\tKWin.Dialog_Open(window, url);\t\t\r\n}\r\nfunction doLaunchProcess_After(){\r\n\tvar templateName = KWin.GetResultOfSelectOne();\r\n\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/task/page_task.jsp\");\r\n\turl.put(\"B_IsLaunchProcess\", \"true\");\r\n\turl.put(\"Tx_TemplateName\", templateName);\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.launchprocess"));
      out.write("\", url);\r\n}\r\n/** 点击搜索按钮 ***/\r\nfunction doSearch(){\r\n\tvar url = new KUrl(\"/kass/units/workflow/search/page_input_search.jsp\");\r\n\tKWin.Dialog_Open(window, url);\t\t\r\n}\r\n\r\n/** 我参与的流程 **/\r\nfunction showMyProcess(){\r\n\tvar map = new HashMap();\r\n\tmap.put(\"Pk_UserId\", \"");
      // The user id is fixed when the page renders. The show functions differ only in Tx_ListType,
      // and Map2ParameterXml turns the map into the Tx_ListParameterXml argument of the shared
      // process-list page.
      out.print(KBus.getThreadUserId());
      out.write("\");\r\n\r\n\tvar url = new KUrl(\"/kass/units/workflow/page_process_list.jsp\");\r\n\turl.put(\"Tx_ListType\", \"ListOfMyProcess\");\r\n\turl.put(\"Tx_ListParameterXml\", Map2ParameterXml(map));\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processlist"));
      out.write("\", url);\r\n}\r\n/** 我发起的流程 **/\r\nfunction showMyProcess_Launched(){\r\n\tvar map = new HashMap();\r\n\tmap.put(\"Pk_UserId\", \"");
      out.print(KBus.getThreadUserId());
      out.write("\");\r\n\r\n\tvar url = new KUrl(\"/kass/units/workflow/page_process_list.jsp\");\r\n\turl.put(\"Tx_ListType\", \"ListOfMyLaunchedProcess\");\r\n\turl.put(\"Tx_ListParameterXml\", Map2ParameterXml(map));\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processlist"));
      out.write("\", url);\r\n}\r\n/** 我的待处理流程 **/\r\nfunction showMyProcess_Todo(){\r\n\tvar map = new HashMap();\r\n\tmap.put(\"Pk_UserId\", \"");
      out.print(KBus.getThreadUserId());
      out.write("\");\r\n\r\n\tvar url = new KUrl(\"/kass/units/workflow/page_process_list.jsp\");\r\n\turl.put(\"Tx_ListType\", \"ListOfMyTodoProcess\");\r\n\turl.put(\"Tx_ListParameterXml\", Map2ParameterXml(map));\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processlist"));
      out.write("\", url);\r\n}\r\n/** 我的已处理未结束流程 **/\r\nfunction showMyProcess_Done(){\r\n\tvar map = new HashMap();\r\n\tmap.put(\"Pk_UserId\", \"");
      out.print(KBus.getThreadUserId());
      out.write("\");\r\n\r\n\tvar url = new KUrl(\"/kass/units/workflow/page_process_list.jsp\");\r\n\turl.put(\"Tx_ListType\", \"ListOfMyDoneProcess\");\r\n\turl.put(\"Tx_ListParameterXml\", Map2ParameterXml(map));\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processlist"));
      out.write("\", url);\r\n}\r\n/** 我的已结束流程 **/\r\nfunction showMyProcess_Over(){\r\n\tvar map = new HashMap();\r\n\tmap.put(\"Pk_UserId\", \"");
      out.print(KBus.getThreadUserId());
      out.write("\");\r\n\t\r\n\tvar url = new KUrl(\"/kass/units/workflow/page_process_list.jsp\");\r\n\turl.put(\"Tx_ListType\", \"ListOfMyOverProcess\");\r\n\turl.put(\"Tx_ListParameterXml\", Map2ParameterXml(map));\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processlist"));
      // Unlike the My Process functions, its map holds the selected template name instead of a
      // user id, under Tx_ListType ListOfTemplate.
      out.write("\", url);\r\n}\r\n/** 指定模板的流程 ***/\r\nfunction showTemplateProcess(templateName){\r\n\tvar map = new HashMap();\r\n\tmap.put(\"Tx_TemplateName\", templateName);\r\n\r\n\tvar url = new KUrl(\"/kass/units/workflow/page_process_list.jsp\");\r\n\turl.put(\"Tx_ListType\", \"ListOfTemplate\");\r\n\turl.put(\"Tx_ListParameterXml\", Map2ParameterXml(map));\r\n\tKWin.Page_Open(\"");
      out.print(KBus.getLang("v.processlist"));
      out.write("\", url);\r\n}\r\n</script>\r\n");
    } catch (Throwable t) {
      // A SkipPageException is dropped silently. Other failures clear any buffered output not yet
      // flushed and go to the page context's exception handling when a context exists.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // Always returns the PageContext to the factory, even when the try block failed before
      // obtaining one.
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
