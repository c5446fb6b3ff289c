/*
 * Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.ImageEncoder: encode(image) writes
 * the image and then the param's extra images as one multi-page file, with javax.imageio's writer
 * for the format (TIFF on JDK 17). The output stream is left open for the caller to close.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {

	private String format;
	private OutputStream dst;
	private TIFFEncodeParam param;

	ImageEncoder(String format, OutputStream dst, TIFFEncodeParam param) {
		this.format = format;
		this.dst = dst;
		this.param = param;
	}

	public void encode(RenderedImage image) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext()) throw new IOException("No writer for " + format);
		ImageWriter writer = writers.next();
		ImageOutputStream out = ImageIO.createImageOutputStream(dst);
		try {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(image, null, null), null);
			Iterator extra = param == null ? null : param.getExtraImages();
			while (extra != null && extra.hasNext()) {
				writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), null);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
			out.close();
		}
	}
}
