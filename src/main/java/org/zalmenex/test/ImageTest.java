/*
 * Reads a PNG, runs a 2×2 convolution over it into a three-byte BGR image, prints the milliseconds
 * the filter took and writes the result as a PNG.
 */
package org.zalmenex.test;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageTest {

	public static void main(String[] args) throws Exception {
		BufferedImage image = ImageIO.read(new File("E:\\Users\\sampleuser\\Desktop\\1.png"));
		long startTime = System.currentTimeMillis();

		float[] elements = { 0.0f, -1.0f, 2.1f, -1.0f };

		int width = image.getWidth();
		int height = image.getHeight();
		// The destination has a fixed type, so filter converts whatever type the source image has
		// into 3-byte BGR.
		BufferedImage newPic = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
		Kernel kernel = new Kernel(2, 2, elements);
		// EDGE_NO_OP copies edge pixels that the kernel cannot cover straight from the source.
		ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
		cop.filter(image, newPic);
		System.out.println(System.currentTimeMillis() - startTime);

		ImageIO.write(newPic, "png", new File("d:\\test.png"));

	}

}
