/*
 * Renders an HTML image viewer for one folder: it resolves the folder named by the Tx_URI request
 * parameter under the parent of the application path, keeps only entries with a gif, jpg, jpeg,
 * bmp or png extension, sorts them and writes their count and names into client script. The
 * browser then pages through them by number, loading each image from Tx_URI plus the file name,
 * with toolbar buttons for zoom, fit, real size and rotation whose titles come from KBus.getLang.
 * The folder is listed only when isWithin confirms its canonical path lies under the base folder.
 * Each request builds its own list, and no state is shared between requests.
 */
package org.apache.jsp.units.preview.viewer;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.util.JspTools;

import java.io.File;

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

public final class page_005fimages_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * One factory shared by every instance; it supplies the page context that _jspService obtains
   * and releases on each request.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Never assigned in this class, so getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  /**
   * Both fields are set once in _jspInit and not read by _jspService.
   */
  private javax.el.ExpressionFactory _el_expressionfactory;
  private org.apache.AnnotationProcessor _jsp_annotationprocessor;

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes a value for output inside a double-quoted JavaScript string literal.
  private static String escapeJs(String s) {
    // A null input stays null, and JspWriter.print writes a null String as the text null.
    // Backslashes are doubled first so the backslashes added by the later replacements are not
    // doubled again; for example a"b<c becomes a\"b\x3cc.
    if (s == null) return null;
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
        .replace("<", "\\x3c").replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * Compares canonical paths, so ".." segments are resolved before the check. The separator is
   * appended to the base so that a base of /data/app does not accept /data/apps/x, and a target
   * equal to the base is accepted. getCanonicalPath may throw IOException, which reaches the catch
   * in _jspService.
   */
  private static boolean isWithin(File base, File target) throws java.io.IOException {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  public void _jspInit() {
    // The annotation processor is read from a servlet context attribute and is null when no such
    // attribute exists.
    _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
    _jsp_annotationprocessor = (org.apache.AnnotationProcessor) getServletConfig().getServletContext().getAttribute(org.apache.AnnotationProcessor.class.getName());
  }

  public void _jspDestroy() {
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
      // Set before the page context obtains its writer, so that the UTF-8 charset applies to
      // everything written.
      response.setContentType("text/html; charset=utf-8");
      // Arguments: no error page URL, a session is required, an 8192-byte buffer and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\r\n\r\n");
// Tx_URI serves twice: as a path relative to imgBase on disk, and unchanged as the URL prefix that
// showImage puts before each file name.
String Tx_URI = JspTools.getPara(request, "Tx_URI");
String Tx_FilePath = KStringTools.parsePath(JspTools.getPara(request,"Tx_FilePath"));

// The image base is the parent folder of the application path, and the requested folder must lie
// inside it.
String imgBase = KStringTools.getParentPath(KBus.getAppPath());
String imgFolder = imgBase+"/"+Tx_URI;
imgFolder = KStringTools.parsePath(imgFolder);

File imgPathFile = new File(imgFolder);
// strFiles is null when the folder falls outside the base, and File.list also returns null when
// the path is not a directory or cannot be read.
String strFiles[] = isWithin(new File(imgBase), imgPathFile) ? imgPathFile.list() : null;

if(strFiles!=null){
	int j;
	for(j=0;j<strFiles.length;j++){	
		// Rejected entries are blanked rather than removed, so the loop index stays valid; for
		// example ["a.PNG", "notes.txt", "b.jpg"] becomes ["a.PNG", "", "b.jpg"] before
		// stringsClear drops the blank.
		String extName = KStringTools.getFileExt(strFiles[j]).toLowerCase();
		if(!extName.equalsIgnoreCase("gif")&&!extName.equalsIgnoreCase("jpg")&&
		   !extName.equalsIgnoreCase("jpeg")&&!extName.equalsIgnoreCase("bmp")&&
		   !extName.equalsIgnoreCase("png")){	    	
	    	   strFiles[j]="";
		}
	}
}
strFiles = KStringTools.stringsClear(strFiles); /** 将为空串的项去除掉 **/
// Page numbers follow this sorted order, so page 1 shows the first name that sortName returns.
strFiles = KStringTools.sortName(strFiles);

// pageCount stays 0 when there is no list; it becomes maxPage in the script, which bounds
// doNextPage, doLastPage and doPageLocation.
int j,pageCount=0;
if(strFiles!=null){
	pageCount = strFiles.length;
}

      // The print media rule hides the whole body, so printing the page yields nothing; the
      // toolbar buttons call the script functions written further down.
      out.write("\r\n\r\n<script src=\"/kass/common_js/Global.js\"></script>\r\n<script src='/kass/common_js/jquery.rotate.js'></script>\r\n<script src='/kass/common_js/Timer.js'></script>\r\n\r\n<html>\r\n<style> \r\n@media print{ \r\n\tbody{\r\n\t\tdisplay:none\r\n\t} \r\n}\r\n</style>\r\n<head>\r\n<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>\r\n<meta http-equiv='imagetoolbar' content='no'>\r\n</head>\r\n<body style='overflow:hidden;margin:0px;padding:0px;'>\r\n<div style='height:25px;text-align:left; padding-left:5px;padding-top:5px; width:100%;' id='Div_ImageButtons'>\t\t\t\t\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/reality.gif' style='width:16px; height:16px; cursor:pointer;' onclick='doRealitySize()' title='");
      out.print(KBus.getLang("v.realitysize"));
      out.write("'></img></span>\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/fitscreen.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doFitScreen()' title='");
      out.print(KBus.getLang("v.fitscreen"));
      out.write("'></img></span>\r\n\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/zoomout.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doZoomout()' title='");
      out.print(KBus.getLang("v.zoomout"));
      out.write("'></img></span>\t\t\t\t\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/zoomin.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doZoomin()' title='");
      out.print(KBus.getLang("v.zoomin"));
      out.write("'></img></span>\r\n\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/rotate_left.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doRotateLeft()' title='");
      out.print(KBus.getLang("v.rotateleft"));
      out.write("'></img></span>\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/rotate_right.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doRotateRight()' title='");
      out.print(KBus.getLang("v.rotateright"));
      out.write("'></img></span>\r\n\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/Page_First.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doFirstPage()' title='");
      out.print(KBus.getLang("v.firstpage"));
      out.write("'></img></span>\t\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/Page_Previous.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doPrePage()' title='");
      out.print(KBus.getLang("v.prevpage"));
      out.write("'></img></span>\r\n\t\t\t\t<span style='margin-left:3px;margin-right:3px;'><input id='Page_InputPageNumber' type=text style='width:20px;height:20px;font-size:8pt;' value=\"\"></span>\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/Page_Next.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doNextPage()' title='");
      out.print(KBus.getLang("v.nextpage"));
      out.write("'></img></span>\r\n\t\t\t\t<span ><img src='/kass/units/preview/image/Page_Last.gif' style=' width:16px; height:16px; cursor:pointer;' onclick='doLastPage()' title='");
      out.print(KBus.getLang("v.lastpage"));
      out.write("'></img></span>\r\n\t\t\t\t&nbsp;&nbsp;\r\n\t\t\t\t");
      out.print(KBus.getLang("v.page"));
      // The count is written inside quotes and parsed back with parseInt, giving a number on the
      // client.
      out.write(": <span id='PageSpan'></span>\r\n\t\t\t\t&nbsp;&nbsp;\r\n</div>\r\n<div id=\"maindiv\" style='overflow:auto;padding:10px;text-align:center;'>\t\t\r\n\t<img id='Image' src='/kass/units/preview/image/wait.gif'>\r\n\r\n</div>\r\n</body>\r\n</html>\r\n\r\n<script>\r\nvar currentPage = 1;\r\nvar maxPage = parseInt(\"");
      out.print(pageCount);
      out.write("\");\r\nvar imageMap = new HashMap();\r\n$(document).ready(function(){\t\r\n\t\r\n\t$(\"#maindiv\").width(document.body.clientWidth);\t\r\n\t$(\"#maindiv\").height(document.body.clientHeight-48-12);\r\n\t\r\n\t/**** 禁止右键 *****/\r\n\t$(document).bind('contextmenu', function(evt) {\t\t\r\n\t\treturn false;\r\n\t});\r\n\t\r\n\t$(\"#Page_InputPageNumber\").bind(\"keydown\", function(evt){\r\n\t\tif(evt.which==13){\r\n\t\t\tdoPageLocation();\r\n\t\t}\r\n\t});\r\n\t\r\n\t/*** 将图片列表存放在JS数组中去 ***/\r\n\t");

	  // Keys are 1-based strings because showImage looks them up with pageindex+""; with three
	  // sorted files the third one is stored under "3".
	  if(strFiles!=null){
	  	  for (j =0; j < strFiles.length; j++){
	  
      out.write("\r\n\t\t\t\timageMap.put( \"");
      out.print(j+1);
      out.write("\",\"");
      // File names are escaped because they come from disk and are written inside a double-quoted
      // script string.
      out.print(escapeJs(strFiles[j]));
      out.write("\");\t\r\n\t");

        	  }
	  }
	  
      // computerImageSize waits 1000 ms per try and retries up to 10 times until the image reports
      // complete. Only then does it record the loaded width and height, before AdJustImageWidth
      // scales the image, and doFitScreen and doRealitySize rely on those values.
      out.write("\r\n\tsetPageNumber(currentPage);\r\n\t\r\n\t/*** 防止某些浏览器可以将图片直接拖放走 ***/\r\n\t$(\"#Image\").bind(\"mousedown\",function(e){\r\n\t\treturn false;\r\n\t});\r\n\t$(\"#Image\").bind(\"mousemove\",function(e){\r\n\t\treturn false;\r\n\t});\r\n\t\r\n\t\r\n});\t\r\n\r\n\r\nvar documentWidth = 0;\r\nvar ImageSrcWidth = 0;\r\nvar ImageSrcHeight = 0;\r\n$(document).ready(function(){\r\n\tdocumentWidth = $(document).width();\r\n\tdocumentHeight = $(document).height();\t\r\n\t$(\"#ImageDiv\").height(documentHeight-40);\r\n\tshowImage(1);\r\n\t\r\n\tcomputerImageSize();\r\n});\r\n\r\nvar ComputerTimes= 0;/*** 只在第一次时加载 ***/\r\nfunction computerImageSize(){\r\n\t$(document).oneTime(1000, function(){\r\n\t\tvar isComplete = true;\r\n\t\tvar img = $(document).find('#Image');\r\n\t\tif( $.browser.msie ){\r\n\t\t\tif( img[0].readyState == 'complete' && img[0].complete ){\t\r\n\t\t\t}else{\r\n\t\t\t\tisComplete = false;\r\n\t\t\t}\r\n\t\t}else{\r\n\t\t\tif( img[0].complete){\r\n\t\t\t}else{\r\n\t\t\t\tisComplete = false;\r\n\t\t\t}\r\n\t\t}\r\n\t\tif(isComplete){\t\t\t\t\t\t\t\r\n\t\t\tImageSrcWidth = img.width();\r\n\t\t\tImageSrcHeight = img.height();\t\t\t\r\n\t\t\tAdJustImageWidth();\r\n\t\t}else{\r\n\t\t\tif(ComputerTimes<10){\r\n");
      // The image source is Tx_URI, a slash and the stored name; Tx_URI is escaped for the script
      // string, as the names are.
      out.write("\t\t\t\tComputerTimes++;\r\n\t\t\t\tcomputerImageSize();\t\t\r\n\t\t\t}\r\n\t\t}\r\n\t});\r\n}\r\n\r\n\r\nfunction setPageNumber(number){\r\n\t$('#Page_InputPageNumber').val(number);\r\n\t$('#PageSpan').html(number+\"/\"+maxPage);\r\n}\r\n\r\nfunction getPageNumber(){\r\n\treturn $('#Page_InputPageNumber').val();\r\n}\r\n\r\nfunction doPageLocation(){\r\n\tvar pageIndex = parseInt( $(\"#Page_InputPageNumber\").val() );\r\n\tif(pageIndex<1)\r\n\t\tpageIndex =1;\r\n\tif(pageIndex>maxPage)\r\n\t\tpageIndex=maxPage;\r\n\tif(pageIndex.isNumber()){\r\n\t\tsetPage(parseInt(pageIndex));\r\n\t}\r\n}\r\n\r\nfunction showImage(pageindex){\r\n\tvar img = $('#Image');\r\n\tvar imgsrc=imageMap.get(pageindex+\"\");\t\r\n\timg.attr('src', \"");
      out.print(escapeJs(Tx_URI));
      // AdJustImageWidth only shrinks the image: with a document 1000 px wide and an image of
      // 1920x1080, fScale is 960/1920 = 0.5 and the image becomes 960x540.
      out.write("/\"+imgsrc);\r\n\timg.css('border', '1px solid #ccc');\t\r\n}\r\n\r\nfunction AdJustImageWidth(){\t\r\n\tvar img =$('#Image');\r\n\tvar width = img.width();\r\n\tvar height = img.height();\t\r\n\t\r\n\tif(width>documentWidth){\r\n\t\tvar fScale = (documentWidth-40)/width;\t\r\n\t\t$('#Image').css(\"width\", parseInt(width*fScale)+\"px\");\r\n\t\t$('#Image').css(\"height\",parseInt(height*fScale)+\"px\");\t\t\r\n\t}\r\n}\r\n\r\nfunction doFitScreen(){\t\t\r\n\tvar fScale = (documentWidth-40)/ImageSrcWidth;\t\t\r\n\t$('#Image').css(\"width\", parseInt(ImageSrcWidth*fScale) );\r\n\t$('#Image').css(\"height\",parseInt(ImageSrcHeight*fScale));\t\r\n}\r\n\r\nfunction doZoomin(){\r\n\tvar img = $('#Image');\r\n\tvar width = img.width();\r\n\tvar height = img.height();\r\n\tvar targetWidth = width/1.2;\r\n\tvar targetHeight = height/1.2;\r\n\t$('#Image').css('width', targetWidth);\r\n\t$('#Image').css('height', targetHeight);\r\n}\r\nfunction doZoomout(){\r\n\tvar img = $('#Image');\r\n\tvar width = img.width();\r\n\tvar height = img.height();\r\n\tvar targetWidth = width*1.2;\r\n\tvar targetHeight = height*1.2;\r\n\t$('#Image').css('width', targetWidth);\r\n");
      // doZoomReset fits the image inside 649x978 while keeping its aspect ratio: a 1300x1000
      // image has a ratio of 1.3, above 649/978 ≈ 0.66, so it becomes 649 wide and 649*1000/1300 ≈
      // 499 high.
      out.write("\t$('#Image').css('height', targetHeight);\r\n}\r\n\r\nfunction doRealitySize(){\t\r\n\t$('#Image').css('width', ImageSrcWidth);\r\n\t$('#Image').css('height', ImageSrcHeight);\r\n}\r\n\r\nfunction doRotateLeft(){\r\n\t$('#Image').rotateLeft(90);\r\n}\r\n\r\nfunction doRotateRight(){\r\n\t$('#Image').rotateRight(90);\r\n}\r\n\r\n\r\nfunction doPrePage(){\r\n\tif(currentPage>1)\r\n\t\tsetPage(currentPage-1);\t\r\n}\r\n\r\nfunction doNextPage(){\r\n\tif(currentPage<maxPage)\r\n\t\tsetPage(currentPage+1);\t\r\n}\r\n\r\nfunction doFirstPage(){\t\r\n\tsetPage(1);\t\r\n}\r\n\r\nfunction doLastPage(){\t\r\n\tsetPage(maxPage);\t\r\n}\r\n\r\nfunction setPage(pageIndex){\r\n\tcurrentPage=pageIndex;\r\n\tshowImage(currentPage);\r\n\tsetPageNumber(currentPage)\r\n}\r\n\r\nfunction doZoomReset(){\r\n\tvar img = $('#Image');\r\n\tvar width = img.width();\r\n\tvar height = img.height();\r\n\tvar maxWidth = 649;\r\n\tvar maxHeight = 978;\r\n\tvar targetWidth = width;\r\n\tvar targetHeight = height;\r\n\tif(width<maxWidth && height<maxHeight){\r\n\t}else{\r\n\t\tif( width/height > maxWidth/maxHeight){\r\n\t\t\ttargetWidth = maxWidth;\r\n\t\t\ttargetHeight = (maxWidth * height) / width;\r\n");
      // LoadOverZoomReset polls the same way as computerImageSize, but with its own retry counter,
      // and then only rescales.
      out.write("\t\t}else{\r\n\t\t\ttargetHeight = maxHeight;\r\n\t\t\ttargetWidth = (maxHeight * width) / height;\r\n\t\t}\r\n\t}\r\n\timg.css('width', targetWidth);\r\n\timg.css('height', targetHeight);\r\n}\r\n\r\n\r\nvar WaitLoadTimes= 0;\r\nfunction LoadOverZoomReset(){\r\n\t$(document).oneTime(1000, function(){\r\n\t\tvar isComplete = true;\r\n\t\tvar img = $(document).find('#Image');\r\n\t\tif( $.browser.msie ){\r\n\t\t\tif( img[0].readyState == 'complete' && img[0].complete ){\t\r\n\t\t\t}else{\r\n\t\t\t\tisComplete = false;\r\n\t\t\t}\r\n\t\t}else{\r\n\t\t\tif( img[0].complete){\r\n\t\t\t}else{\r\n\t\t\t\tisComplete = false;\r\n\t\t\t}\r\n\t\t}\r\n\t\tif(isComplete){\t\t\t\t\t\t\r\n\t\t\tAdJustImageWidth();\r\n\t\t}else{\r\n\t\t\tif(WaitLoadTimes<10){\r\n\t\t\t\tWaitLoadTimes++;\r\n\t\t\t\tLoadOverZoomReset();\t\t\r\n\t\t\t}\r\n\t\t}\r\n\t});\r\n}\r\n</script>");
    } catch (Throwable t) {
      // A SkipPageException means the page stopped on purpose, so it is neither cleared nor handed
      // to error handling.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Partial output still in the buffer is discarded so the error page does not follow
        // half-written HTML; a zero-size buffer has nothing to discard.
        if (out != null && out.getBufferSize() != 0)
          try { out.clearBuffer(); } catch (java.io.IOException e) {}
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so every page context obtained is given back to the
      // factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
