/* Stand-in for the Siemens handset API com.siemens.mp.lcdui.Image: reading and writing image files on the phone's file system. */
package com.siemens.mp.lcdui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class Image {

	/** Format codes of writeImageToFile: 2 is JPEG; anything else is written as PNG. */
	public static final int FORMAT_JPEG = 2;

	/**
	 * Reads the image file at a Siemens path such as "0:/Pictures/x.jpg", scaled down
	 * (keeping its proportions) to fit width x height.
	 */
	public static javax.microedition.lcdui.Image createImageFromFile(String path, int width, int height)
			throws IOException {
		byte[] data = readFile(path);
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (src == null) {
			throw new IOException("not an image: " + path);
		}
		int w = src.getWidth();
		int h = src.getHeight();
		if (width > 0 && height > 0 && (w > width || h > height)) {
			if (w * height > h * width) {
				h = Math.max(1, h * width / w);
				w = width;
			} else {
				w = Math.max(1, w * height / h);
				h = height;
			}
		}
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		int[] rgb = dst.getRGB(0, 0, w, h, null, 0, w);
		return javax.microedition.lcdui.Image.createRGBImage(rgb, w, h, true);
	}

	/** Writes the image to a Siemens path such as "0:/Pictures/x.jpg"; format 2 is JPEG. */
	public static void writeImageToFile(javax.microedition.lcdui.Image image, String path, int format)
			throws IOException {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		BufferedImage img;
		String type;
		if (format == FORMAT_JPEG) {
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			type = "jpg";
		} else {
			img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			type = "png";
		}
		img.setRGB(0, 0, w, h, rgb, 0, w);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (!ImageIO.write(img, type, bytes)) {
			throw new IOException("no writer for " + type);
		}
		FileConnection fc = (FileConnection) Connector.open(url(path), Connector.READ_WRITE);
		try {
			if (fc.exists()) {
				fc.truncate(0);
			} else {
				fc.create();
			}
			OutputStream out = fc.openOutputStream();
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
		} finally {
			fc.close();
		}
	}

	private static byte[] readFile(String path) throws IOException {
		FileConnection fc = (FileConnection) Connector.open(url(path), Connector.READ);
		try {
			InputStream in = fc.openInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			fc.close();
		}
	}

	/** "0:/Pictures/x.jpg" -> "file:///0:/Pictures/x.jpg"; a full file: URL is kept. */
	private static String url(String path) {
		if (path.startsWith("file:")) {
			return path;
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return "file:///" + path;
	}
}
