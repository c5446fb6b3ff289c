/*
 * Runs the extractor service as a separate process in a temporary copy of its service folder and
 * asks it over a socket for the text of files the tests write there. startService builds the
 * folder, rewrites conf/server.xml with a free port and the OCR flag, and starts MainServer;
 * stopService ends the process. home and port are shared static state, so extract and the file
 * writers only work between those two calls. ExtractorServiceOcrTest uses the same static methods
 * with OCR on. Each test writes a file of one format, sends its path, and checks the text that
 * comes back.
 */
package com.calrovik.service.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovik.app.KassWebTestBase;
import com.calrovik.commons.utils.KMinaClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

/**
 * Asks the running extractor service over its socket for the text of files the tests write.
 */
public class ExtractorServiceTest
{
	/**
	 * The temporary root of the service tree; every test file is written here too, so the service
	 * reads it by absolute path.
	 */
	public static File home;
	public static int port;
	/**
	 * The service process started by startService, which stopService destroys.
	 */
	private static Process service;

	/**
	 * Starts MainServer, as Start-Extractor-Service.bat does, in a copy of the install tree's
	 * service folder whose conf/server.xml names a free port and the given OCR setting.
	 */
	public static void startService(boolean ocr) throws Exception
	{
		home = Files.createTempDirectory("kass-extractor").toFile();
		// The service folder is two levels below home, with an empty tomcat6.0/webapps folder
		// beside it.
		new File(home, "tomcat6.0/webapps").mkdirs();
		File app = new File(home, "service/extractor-service");
		new File(app, "conf").mkdirs();
		port = KassWebTestBase.freePort();
		String xml = new String(Files.readAllBytes(new File("install/service/extractor-service/conf/server.xml").toPath()), "UTF-8");
		// Only the exact texts <Port>30005</Port> and <ExtractingPdfImagesOcr>false< are replaced,
		// so the copied file keeps the install values if the install file writes them differently.
		Files.write(new File(app, "conf/server.xml").toPath(), xml.replace("<Port>30005</Port>", "<Port>" + port + "</Port>").replace("<ExtractingPdfImagesOcr>false<", "<ExtractingPdfImagesOcr>" + ocr + "<").getBytes("UTF-8"));
		// The service JVM runs with GBK as its default file encoding.
		service = KassWebTestBase.startService(app, port, MainServer.class.getName(), "-Dfile.encoding=GBK");
	}

	static String extract(String path) throws Exception
	{
		// The path is the whole request, the reply is cast to a String, and the call waits up to
		// 60000 ms.
		return (String)KMinaClient.execute("127.0.0.1", port, path, 60000L);
	}

	static String writePdf(String name, String words) throws Exception
	{
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 28);
		// The text starts 72 points from the left and 700 from the bottom in 28-point Helvetica,
		// large enough for the OCR test to read back.
		cs.moveTextPositionByAmount(72, 700);
		cs.drawString(words);
		cs.endText();
		cs.close();
		String path = new File(home, name).getPath();
		doc.save(path);
		doc.close();
		return path;
	}

	/**
	 * Stops it as Stop-Extractor-Service.bat does.
	 */
	public static void stopService() throws Exception
	{
		service.destroy();
		// waitFor makes the process exit before the next class can start a service.
		service.waitFor();
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		startService(false);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		stopService();
	}

	private static String write(String name, byte[] data) throws Exception
	{
		File f = new File(home, name);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	@Test
	public void textInUtf8() throws Exception
	{
		// The two lines come back with \r\n after each one, the last included.
		assertEquals("中文文本 one\r\n第二行\r\n", extract(write("u.txt", "中文文本 one\n第二行".getBytes("UTF-8"))));
	}

	@Test
	public void textInGbk() throws Exception
	{
		// The same characters saved as GBK come back as the same text, so the service decodes GBK
		// files as well as UTF-8 ones.
		assertEquals("国标编码的文本\r\n", extract(write("g.txt", "国标编码的文本".getBytes("GBK"))));
	}

	@Test
	public void rtf() throws Exception
	{
		// The hex escapes are read through code page 936 named by \ansicpg936.
		assertTrue(extract(write("r.rtf", "{\\rtf1\\ansi\\ansicpg936{\\fonttbl\\f0\\fnil SimSun;}\\f0\\pard Rich text \\'d6\\'d0\\'ce\\'c4\\par}".getBytes("US-ASCII"))).contains("Rich text 中文"));
		// as Word and LibreOffice write Chinese: the font declares its charset (GBK)
		assertTrue(extract(write("w.rtf", "{\\rtf1\\ansi\\ansicpg936{\\fonttbl{\\f0\\fnil\\fcharset134 SimSun;}}\\f0 memo \\'b2\\'c9\\'b9\\'ba\\'b6\\'a9\\'b5\\'a5\\par}".getBytes("US-ASCII"))).contains("memo 采购订单"));
	}

	@Test
	public void pdfWithoutOcr() throws Exception
	{
		String path = writePdf("p.pdf", "Portable document words");
		String text = extract(path);
		assertTrue(text, text.startsWith("Portable document words"));
		// Without OCR the marker still ends the text, with nothing after it.
		assertTrue(text, text.endsWith("[O_C_R]"));
	}

	@Test
	public void xls() throws Exception
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet("one").createRow(0);
		row.createCell(0).setCellValue("Quarter");
		row.createCell(1).setCellValue(42);
		wb.createSheet("two").createRow(3).createCell(2).setCellValue("Total");
		OutputStream os = new FileOutputStream(new File(home, "x.xls"));
		wb.write(os);
		os.close();
		// Cells of every sheet are joined with a space after each one, a numeric cell reads as
		// 42.0, and the empty rows of the second sheet add nothing.
		assertEquals("Quarter 42.0 Total ", extract(new File(home, "x.xls").getPath()));
	}

	@Test
	public void xlsx() throws Exception
	{
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFRow row = wb.createSheet("one").createRow(0);
		row.createCell(0).setCellValue("Revenue");
		row.createCell(1).setCellValue(7);
		OutputStream os = new FileOutputStream(new File(home, "x.xlsx"));
		wb.write(os);
		os.close();
		String text = extract(new File(home, "x.xlsx").getPath());
		assertTrue(text, text.contains("Revenue\t"));
		// Each xlsx cell is followed by a tab, and the number may come back as 7 or 7.0.
		assertTrue(text, text.contains("7\t") || text.contains("7.0\t"));
	}

	@Test
	public void ppt() throws Exception
	{
		SlideShow ss = new SlideShow();
		Slide slide = ss.createSlide();
		TextBox box = new TextBox();
		box.setText("Slides of the binary kind");
		slide.addShape(box);
		OutputStream os = new FileOutputStream(new File(home, "s.ppt"));
		ss.write(os);
		os.close();
		assertTrue(extract(new File(home, "s.ppt").getPath()).contains("Slides of the binary kind"));
	}

	@Test
	public void pptx() throws Exception
	{
		XMLSlideShow ss = new XMLSlideShow();
		ss.createSlide().createTextBox().setText("Slides of the open kind");
		ss.createSlide().createTextBox().setText("Second slide");
		OutputStream os = new FileOutputStream(new File(home, "s.pptx"));
		ss.write(os);
		os.close();
		String text = extract(new File(home, "s.pptx").getPath());
		// Each slide's text is followed by a tab, whichever slide it is on.
		assertTrue(text, text.contains("Slides of the open kind\t"));
		assertTrue(text, text.contains("Second slide\t"));
	}

	@Test
	public void unknownExtensionAndMissingFileGiveNothing() throws Exception
	{
		// An unknown extension and a path that does not exist both give an empty string.
		assertEquals("", extract(write("notes.xyz", "plain words".getBytes("UTF-8"))));
		assertEquals("", extract(new File(home, "missing.txt").getPath()));
	}
}
