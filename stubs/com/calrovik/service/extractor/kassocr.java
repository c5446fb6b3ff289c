package com.calrovik.service.extractor;

import com.calrovik.commons.utils.KLog;

import java.lang.ProcessBuilder.Redirect;

/**
 * Stand-in for kassocr, the native OCR engine that ExtractorOfPdf calls. It hands the image on to
 * Debian's tesseract (package tesseract-ocr, with tesseract-ocr-chi-sim) where installed and gives
 * "" where it is not.
 */
public class kassocr
{
	public static String getText(String file)
	{
		try
		{
			Process p = new ProcessBuilder("tesseract", file, "stdout", "-l", "chi_sim+eng").redirectError(Redirect.DISCARD).start();
			String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
			p.waitFor();
			return text;
		}
		catch(Exception ex)
		{
			KLog.error(ex);
			return "";
		}
	}
}
