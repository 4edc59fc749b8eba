package de.valmevel.tools.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Einheitliche Meldungsdialoge. Die Texte dürfen HTML enthalten.
 */
public class Message {

	/**
	 * Zeigt eine Fehlermeldung mit den Details der Ausnahme.
	 */
	public static void displayError(Component parent, String title, String text, Exception e) {
		// The dialog is released with dispose once setVisible returns.
		ExceptionDialog dialog = new ExceptionDialog(title, text, e);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static void displayInfo(Component parent, String title, String text) {
		// JOptionPane renders a text starting with "<html>" as HTML, which is how the class
		// comment's HTML texts work.
		JOptionPane.showMessageDialog(parent, text, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void displayAlert(Component parent, String title, String text) {
		JOptionPane.showMessageDialog(parent, text, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Zeigt ein Panel in einem Dialog mit Bildlaufleisten.
	 * 
	 * @param messageType Art der Meldung wie bei {@link JOptionPane}
	 */
	public static void displayAboutBox(Component parent, String title, JPanel panel, int messageType, int width,
			int height) {
		JScrollPane scrollPane = new JScrollPane(panel);
		// The size applies to the scroll pane, so a larger panel gets scroll bars instead of
		// growing the dialog.
		scrollPane.setPreferredSize(new Dimension(width, height));
		JOptionPane.showMessageDialog(parent, scrollPane, title, messageType);
	}
}
