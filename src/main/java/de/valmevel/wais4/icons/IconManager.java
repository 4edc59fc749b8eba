package de.valmevel.wais4.icons;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Lädt die Symbole des Programms aus dem Paket de/valmevel/wais4/icons.
 */
public class IconManager {

	/**
	 * Liefert das Symbol mit dem Dateinamen name.
	 */
	public static ImageIcon getImageIcon(String name) {
		// The name is resolved against this class's package, so icon files must lie beside it.
		return new ImageIcon(IconManager.class.getResource(name));
	}

	/**
	 * Liefert das Bild mit dem Dateinamen name.
	 */
	public static Image getImage(String name) {
		return getImageIcon(name).getImage();
	}
}
