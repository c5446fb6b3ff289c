/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.RenderedOp: an image loaded by JAI.create,
 * held as a java.awt.image.BufferedImage; dispose() frees its resources.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends BufferedImage {

	RenderedOp(BufferedImage image) {
		super(image.getColorModel(), image.getRaster(), image.isAlphaPremultiplied(), null);
	}

	public void dispose() {
		flush();
	}
}
