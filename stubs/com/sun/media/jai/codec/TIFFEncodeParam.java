/*
 * Stand-in for Java Advanced Imaging's com.sun.media.jai.codec.TIFFEncodeParam: carries the extra
 * pages that ImageEncoder writes after the first one.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

public class TIFFEncodeParam {

	private Iterator extraImages = null;

	public void setExtraImages(Iterator extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator getExtraImages() {
		return extraImages;
	}
}
