/*
 * Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.ImageCodec: hands out the encoder
 * that writes through javax.imageio (JDK 17 writes TIFF).
 */
package com.sun.media.jai.codec;

import java.io.OutputStream;

public class ImageCodec {

	public static ImageEncoder createImageEncoder(String name, OutputStream dst, TIFFEncodeParam param) {
		return new ImageEncoder(name, dst, param);
	}
}
