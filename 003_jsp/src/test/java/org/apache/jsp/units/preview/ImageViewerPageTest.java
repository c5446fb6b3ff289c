/*
 * Checks the image viewer page on a temporary folder under the Tomcat webapps tree. Only images
 * count as pages, the page box ignores input that is not a number, and a rotation is stored on the
 * image.
 */
package org.apache.jsp.units.preview;

import static org.junit.Assert.assertEquals;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.utils.KFileTools;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** the image viewer: the images of a folder below webapps, page by page */
public class ImageViewerPageTest extends KassWebTestBase {

	@Test
	public void pagesAndTurns() throws Exception {
		String uri = "/kass/_TEMP/t" + System.nanoTime();
		File folder = new File("install/tomcat6.0/webapps" + uri);
		folder.mkdirs();
		// Two empty images, listed out of order, plus a text file: the viewer counts 2 pages and
		// shows p2 as page 2.
		for (String name : new String[] { "p2.png", "p1.png", "notes.txt" }) new FileOutputStream(new File(folder, name)).close();
		try {
			HtmlPage page = browse("/units/preview/viewer/page_images.jsp", new String[][] { { "Tx_URI", uri } });
			assertEquals("1/2", page.getHtmlElementById("PageSpan").asText());
			page.executeJavaScript("$('#Page_InputPageNumber').val('x'); doPageLocation();"); // the box's Enter: not a number
			assertEquals("1/2", page.getHtmlElementById("PageSpan").asText());
			page.executeJavaScript("$('#Page_InputPageNumber').val('2'); doPageLocation(); doRotateRight();");
			assertEquals("2/2", page.getHtmlElementById("PageSpan").asText());
			assertEquals(uri + "/p2.png", page.getHtmlElementById("Image").getAttribute("src"));
			// One right turn stores 90 on the image.
			assertEquals(90, ((Number) page.executeJavaScript("$('#Image').data('rotate')").getJavaScriptResult()).intValue());
			page.getWebClient().closeAllWindows();
		} finally {
			KFileTools.deleteDirAll(folder.getPath());
		}
	}
}
