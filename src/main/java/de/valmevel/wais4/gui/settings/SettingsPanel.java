package de.valmevel.wais4.gui.settings;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Basis aller Panels im Einstellungsdialog. Der Dialog prüft die Eingaben mit check() und schreibt
 * die Einträge von getSettings() in die Preferences.
 */
public abstract class SettingsPanel extends JPanel {
	private static final long serialVersionUID = 4127718425519370862L;

	/** Hintergrundfarbe für fehlerhafte Eingaben. */
	public static final Color WARNING = new Color(255, 200, 200);

	/** Einstellungen als Schlüssel-Wert-Paare für die Preferences. */
	public abstract HashMap<String, String> getSettings();

	/** Prüft die Eingaben und markiert fehlerhafte Felder; <code>true</code>, wenn alles gültig ist. */
	public abstract boolean check();

	/**
	 * Undoes unsaved edits. The dialog calls it on Abbrechen and on the close box, never after OK.
	 */
	public abstract void reset();

	/** Beendet laufende Aktionen, bevor der Dialog geschlossen wird. */
	public abstract void stopPendingActions();

	/** Zeigt an, dass die Verbindung zum Server unterbrochen wurde; ohne Verbindung keine Wirkung. */
	public void setNotConnected() {
	}
}
