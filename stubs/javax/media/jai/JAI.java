/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.JAI), which no registry serves. Only the call
 * ExtractorOfPdf makes: create("fileload", path) reads the image file with javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class JAI {

	public static RenderedOp create(String opName, Object param) {
		if (!"fileload".equalsIgnoreCase(opName)) throw new IllegalArgumentException("Unsupported operation: " + opName);
		try {
			BufferedImage image = ImageIO.read(new File(String.valueOf(param)));
			if (image == null) throw new IllegalArgumentException("Not an image: " + param);
			return new RenderedOp(image);
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException("Cannot read image: " + param, e);
		}
	}
}
