/*
 * Extracts text from the PDF at the given path in two passes and joins the results. The input is
 * first copied to a randomly named PDF under the system temp directory, and PDFBox's text stripper
 * reads that copy. When _Constants.ExtractingPdfImagesOcr is true, getOcrPdfText renders each page
 * to a numbered JPG in a scratch directory, mergeJpg2Tiff packs the JPGs into one multi-page TIFF,
 * and kassocr.getText reads text from it. The scratch directory, TIFF and PDF copy are then
 * deleted, and errors are logged through KLog instead of being thrown to the caller.
 */
package com.calrovik.service.extractor.impl;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.service.extractor.ExtractorInterface;
import com.calrovik.service.extractor._Constants;
import com.calrovik.service.extractor.kassocr;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.util.PDFTextStripper;

public class ExtractorOfPdf implements ExtractorInterface
{
	public String getContent(String formatUrl)
	{
		// A null or empty path returns "" at once, without the "[O_C_R]" marker that the normal
		// return adds.
		if(formatUrl==null || formatUrl.length()==0)
		{
			return "";
		}
		InputStream is1 = null;
		OutputStream os = null;
		String str = "",OcrStr = "";
		String tmpDir = null,tmpFile = null,tmpPdf = null;
		try{
			//获取文件的输入流
			is1 = new FileInputStream(formatUrl);
			//先将PDF复制到临时目录，供后续文本提取和OCR使用
			String newTmpDir = System.getProperty("java.io.tmpdir");
			// Each scratch name is built under java.io.tmpdir. The directory and the PDF copy use
			// random ids, and the TIFF uses the current time in milliseconds.
			tmpDir = KStringTools.parsePath(newTmpDir+"/"+KStringTools.getRandomId());
			tmpFile = KStringTools.parsePath(newTmpDir+"/"+System.currentTimeMillis()+".tif");
			tmpPdf = KStringTools.parsePath(newTmpDir+"/"+KStringTools.getRandomId()+".pdf");
			os = new FileOutputStream(tmpPdf);
			KStreamTools.CopyStream(is1, os);
			// The copy must be closed, so that all its bytes are on disk, before PDFBox loads it.
			// The second close in the outer finally then has no further effect.
			os.close();
			//提取PDF中的文本
			PDDocument doc = null;
			// A failure here is only logged. str stays "" and the OCR pass still runs on the copy.
			try{
				doc = PDDocument.load(tmpPdf);
				PDFTextStripper stripper = new PDFTextStripper();
				str = stripper.getText(doc);
			}catch(Exception e){
				KLog.error(e);
			}finally{
				try{
					if(doc!=null){
						doc.close();
					}
				}catch(Exception e){}
			}
			if(_Constants.ExtractingPdfImagesOcr == true){
				try{
					//提取PDF图片并进行OCR识别获取文本
					if(KFileTools.isDir(tmpDir) == false)
					{
						// The directory must exist before extractPDFImage writes page images into
						// it.
						KFileTools.createDirs(tmpDir);
					}
					OcrStr = getOcrPdfText(tmpPdf, tmpDir, tmpFile);
				}catch(Exception e){
					KLog.error(e);
				}
			}
			// Errors during deletion are swallowed so that they cannot replace the result.
			try{
				KFileTools.deleteDirAll(tmpDir);
				KFileTools.deleteFile(tmpFile);
				KFileTools.deleteFile(tmpPdf);
			}catch(Exception e){}
		}catch(Exception e1){
			KLog.error(e1);
		}finally{
			if(is1!=null){
				try{
					is1.close();
				}catch(Exception e){}
			}
			if(os!=null)
			{
				try{
					os.close();
				}catch(Exception e){}
			}
		}
		// The PDF text and the OCR text are joined around a marker. For example, text "Hello" with
		// OCR disabled gives "Hello[O_C_R]".
		return str + "[O_C_R]" + OcrStr;
	}
	//--------------------------提取PDF中的图片进行OCR文本提取--------------------------//
	/**
	 * @说明 提取PDF中图片进行OCR识别文本
	 * @param	pdfFile	输入PDF文件路径
	 * @param	tmpDir	中间图片提取目录路径
	 * @param	tiffFile	tiff文件路径	
	 * @return	string
	 */
	private static String getOcrPdfText(String pdfFile,String tmpDir,String tiffFile){
		// Any exception, including one rethrown by mergeJpg2Tiff, is logged and turned into "".
		String OcrStr = null;
		try{	
			//提取图片
			extractPDFImage(pdfFile,tmpDir);
			//合并图片为Tiff文件
			mergeJpg2Tiff(tmpDir, tiffFile);	
			//进行OCR识别文本
			if(KFileTools.isFile(tiffFile) == false){
				return "";
			}
			OcrStr = kassocr.getText(tiffFile);
		}catch(Exception e){
			KLog.error(e);
			OcrStr = "";
		}
		return OcrStr;	
	}
	/**
	 * @说明	将PDF每一页渲染为图片
	 * @param	pdfFile	pdf路径
	 * @param	saveDir	存储目录路径
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void extractPDFImage(String pdfFile,String saveDir) throws
	Exception {
		// Pages are written as JPG files named by their 1-based page number, so page index 0
		// becomes saveDir/1.jpg.
		String imageFormat = "jpg";
		String imageFileName;		
		PDDocument document = null;
		try {
			document = PDDocument.load(pdfFile);
			//render each page and write it to an image file
			List pages = document.getDocumentCatalog().getAllPages();
			// Each page has its own try block, so a failed page is logged and the loop moves on to
			// the next one.
			for (int p=0; p<pages.size(); p++) {
				ImageOutputStream ios = null;
				ImageWriter writer = null;
				try{
					PDPage page = (PDPage)pages.get(p);
					BufferedImage bufferedImage = page.convertToImage();
					imageFileName = KStringTools.parsePath(saveDir+"/"+(p+1)+"."+imageFormat);
					ios = ImageIO.createImageOutputStream(new File(imageFileName));
					//Get a writer for the format
					boolean write = false;
					Iterator<ImageWriter> iter;
					iter = ImageIO.getImageWritersByFormatName(imageFormat);
					// Each registered JPEG writer is tried in turn until one succeeds. The write
					// flag then stops the loop.
					while(iter.hasNext() && write == false){
						try{
							writer = iter.next();
							ImageWriteParam param = writer.getDefaultWriteParam();		
							if(param.canWriteCompressed()){
								param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
								// The quality value 1 is the top of ImageWriteParam's 0 to 1 range
								// and asks for the least lossy output.
								param.setCompressionQuality(1);
							}
							writer.setOutput(ios);
							writer.write(null, new IIOImage(bufferedImage, null, null), param);
							write = true;	
						}catch(Exception e1){
							KLog.error(e1);
						}finally{
							try{
								// The writer is disposed after every attempt, whether the attempt
								// succeeded or failed.
								if(writer!=null) writer.dispose();
							}catch(Exception e){}
						}
					}
				}catch(Exception e){
					KLog.error(e);
				} finally {
					//Make sure the written file has been closed
					try {
						if (ios != null){
							// Flushing and closing the stream completes the JPG on disk before
							// mergeJpg2Tiff reads it.
							ios.flush();
							ios.close();
						}
					} catch (IOException e) {	}
				}
			}
		}catch(Exception e){
			// A load failure is logged and not rethrown, so the caller sees an empty directory and
			// produces no TIFF.
			KLog.error(e);
		}finally {
			//Make sure the document has been closed
			try {
				if (document != null)
					document.close();
			} catch (IOException e) { }
		}
	}
	/**
	 * 提取目录中的图片文件并将它们合并为tiff文件
	 * @param imageDir 图片目录
	 * @param tiffFile 输出tiff文件路径
	 * @throws Exception
	 */ 
	@SuppressWarnings({ "rawtypes", "unchecked" }) 
	private static void mergeJpg2Tiff(String imageDir,String tiffFile) 
	throws Exception {
		// A missing directory returns without writing a TIFF file.
		if(imageDir == null) return;
		if(KFileTools.isDir(imageDir) == false) return;
		int i;
		OutputStream os = null; 
		Exception err = null;
		//存储被读取的图片对象。 
		ArrayList pages = new ArrayList();
		try{
			//获取全部的分页文件路径
			String[] list = KFileTools.getDirList(imageDir, true, true);
			if(list == null ||  list.length <=0){ 
				return; 
			} 
			for(i = 0;i < list.length;i ++){
				list[i] = KStringTools.parsePath(imageDir+"/"+list[i]);
			}
			//Load the first page into a RenderedOp.
			RenderedOp image1 = JAI.create("fileload", list[0]);
			//Load the remaining pages into RenderedOp instances 
			for(i = 1; i < list.length; i ++){
				pages.add(JAI.create("fileload", list[i]));
			}	
			//Set up the parameters for the TIFF encoder.
			TIFFEncodeParam param = new TIFFEncodeParam();		
			//Get an output stream. 
			os = new FileOutputStream(tiffFile);
			//Create the TIFF encoder. 
			ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", os, param); 	
			//Set the other pages as encoding parameters.
			param.setExtraImages(pages.iterator());		
			// Encode the first page
			encoder.encode(image1);			
			//Dispose of image1.
			image1.dispose(); 
			//Close the output stream 
			os.close(); 
		}catch(Exception e){ 
			// The error is held back so that the cleanup in finally runs first. It is then
			// rethrown at the end.
			err = e;
		}finally{
			//Dispose each image in pages. 
			try{
				// Each extra page image is disposed on its own, so one failed dispose does not
				// skip the others.
				for(i = 0;i < pages.size();i ++){
					try{
						((RenderedOp)pages.get(i)).dispose();
					}catch(Exception e1){}
				}
			}catch(Exception e){}
			//关闭
			try{
				if(os!=null) os.close();
			}catch(Exception e){ }
		}		
		if(err!=null) throw err;
	} 
}
