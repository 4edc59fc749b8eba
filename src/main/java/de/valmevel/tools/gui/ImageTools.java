package de.valmevel.tools.gui;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Hilfsmethoden für Bilder.
 */
public class ImageTools {

	/**
	 * Wandelt ein Bild in Graustufen um.
	 */
	public static Image convertToGray(Image image) {
		// The image must be fully loaded: with a null observer the size is -1 while unknown, and
		// BufferedImage rejects that.
		BufferedImage gray = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(image, 0, 0, null);
		return gray;
	}
}
