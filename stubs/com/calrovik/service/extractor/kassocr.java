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
			ProcessBuilder pb = new ProcessBuilder("tesseract", file, "stdout", "-l", "chi_sim+eng").redirectError(Redirect.DISCARD);
			// One thread: tesseract's own threads make it many times slower on a busy machine.
			pb.environment().put("OMP_THREAD_LIMIT", "1");
			Process p = pb.start();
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
