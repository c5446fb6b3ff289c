package com.calrovik.service.extractor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With ExtractingPdfImagesOcr set in conf/server.xml, the rendered pages of a PDF are read by
 * OCR too (tesseract, through the kassocr stand-in) and follow the "[O_C_R]" marker.
 */
public class ExtractorServiceOcrTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		assumeTrue(new File("/usr/bin/tesseract").isFile());
		ExtractorServiceTest.startService(true);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		if(new File("/usr/bin/tesseract").isFile()) ExtractorServiceTest.stopService();
	}

	@Test
	public void pdfWithOcr() throws Exception
	{
		String text = ExtractorServiceTest.extract(ExtractorServiceTest.writePdf("o.pdf", "Scanned page words"));
		assertTrue(text, text.startsWith("Scanned page words"));
		assertTrue(text, text.substring(text.indexOf("[O_C_R]")).contains("Scanned page words"));
	}
}
