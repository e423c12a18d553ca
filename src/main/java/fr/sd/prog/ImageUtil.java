package fr.sd.prog;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Reading and scaling of the interface's images.
 */
public class ImageUtil {

	/**
	 * Reads an icon, null when it can't be read. A .aai file holds its width and height as 4-byte
	 * little-endian integers, then its pixels as blue, green, red and alpha bytes; other formats
	 * go through ImageIO.
	 */
	public static BufferedImage convertFileIcon(File file) {
		try {
			if (! file.getName().toLowerCase().endsWith(".aai")) return ImageIO.read(file);
			ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			int width = buf.getInt();
			int height = buf.getInt();
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int b = buf.get() & 0xFF;
					int g = buf.get() & 0xFF;
					int r = buf.get() & 0xFF;
					int a = buf.get() & 0xFF;
					img.setRGB(x, y, a << 24 | r << 16 | g << 8 | b);
				}
			}
			return img;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copy of the image in the screen's own format, which draws faster.
	 */
	public static BufferedImage createCompatibleImage(BufferedImage image) {
		BufferedImage img = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
				.createCompatibleImage(image.getWidth(), image.getHeight(), image.getTransparency());
		Graphics2D g = img.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return img;
	}

	/**
	 * The image scaled to width x height.
	 */
	public static BufferedImage createThumbnail(BufferedImage image, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return img;
	}
}
