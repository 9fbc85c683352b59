package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Fonts, colours and images of the Service Tool window.
 */
public class ConfigGet {

	/** folder of the images on the classpath */
	public static final String IMAGE_PATH = "/images/";

	public static Font font = new Font("Dialog", Font.PLAIN, 14);
	public static Font fontTitle = new Font("Dialog", Font.BOLD, 14);
	/** enabled menu buttons and menu background */
	public static Color blueColor = new Color(0, 94, 170);
	/** enabled buttons of the right panel */
	public static Color SkyBlue = new Color(135, 206, 235);

	/**
	 * The image from the classpath folder IMAGE_PATH; a blank 1x1 image when it is not there.
	 */
	public ImageIcon getImgUrl(String name) {
		URL url = ConfigGet.class.getResource(IMAGE_PATH + name);
		if (url == null) {
			return new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
		}
		return new ImageIcon(url);
	}
}
