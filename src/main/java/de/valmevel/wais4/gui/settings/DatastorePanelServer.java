/*
 * Settings panel with fields for the server address, port and password, filled from Preferences by
 * reset. getSettings turns the fields into key-value pairs, always with location "1", and adds an
 * incremented serverChange counter when the location or any of the three values differs from what
 * was stored. check marks an empty address, or an empty or zero port, with the warning colour.
 * setNotConnected shows a connection error text and icon in the status area.
 */
package de.valmevel.wais4.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.tools.gui.documents.StringDocument;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Konfigurationspanel für den Datenserver (Speicherort 1). Die Schlüssel "ip", "port" und
 * "password" liest der ServerStore beim Verbinden.
 */
public class DatastorePanelServer extends SettingsPanel {
	private static final long serialVersionUID = 6093143962741803357L;
	private final JTextField ip = new JTextField(15);
	private final JTextField port = new JTextField(6);
	private final JTextField password = new JTextField(12);
	private final JLabel icon = new JLabel();
	private final JTextPane status = new JTextPane();
	private final Preferences prefs;
	private final int defaultPort;
	/**
	 * The stored location at construction, compared in getSettings.
	 */
	private int oldLocation = 0;
	/**
	 * Konstruktor
	 * @param prefs Preferences-Objekt
	 * @param defaultPort Port, wenn noch keiner gespeichert ist
	 * @param error <code>true</code>, wenn der Dialog wegen eines Verbindungsfehlers geöffnet wurde
	 */
	public DatastorePanelServer(Preferences prefs, int defaultPort, boolean error) {
		this.prefs = prefs;
		this.defaultPort = defaultPort;
		// Speicherort vor dem Öffnen, damit getSettings einen Wechsel zum Datenserver erkennt.
		this.oldLocation = prefs.getInt("location", 0);
		this.setName("Datenbank");
		ip.setDocument(new StringDocument(ip, 100));
		// At most five digits and values up to 65535.
		port.setDocument(new IntegerDocument(port, 5, 65535));
		password.setDocument(new StringDocument(password, 100));
		ip.setToolTipText("Bitte geben Sie hier die IP-Adresse oder den Namen des Servers ein.");
		port.setToolTipText("Bitte geben Sie hier den Port des Servers ein.");
		password.setToolTipText("Bitte geben Sie hier das Passwort ein.");
		// Fills the fields from the stored values before the layout is built.
		reset();
		this.status.setPreferredSize(new Dimension(350,80));
		this.status.setEditable(false);
		this.status.setBackground(this.getBackground());
		// With error set, the status shows the not-connected text and icon instead of the input
		// hint.
		if(error)
			setNotConnected();
		else this.status.setText("Bitte geben Sie IP-Adresse, Port und Passwort des Datenservers an.");
		CellConstraints cc = new CellConstraints();
		this.setLayout(new FormLayout("3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow, 3dlu",
				"3dlu, pref, 8dlu, pref, 3dlu, pref, 3dlu, pref, 8dlu, 100px:grow, 3dlu"));
		this.add(new JLabel("IP-Adresse"), cc.xy(2,4,"right, center"));
		this.add(new JLabel("Port"), cc.xy(2,6,"right, center"));
		this.add(new JLabel("Passwort"), cc.xy(2,8,"right, center"));
		this.add(this.ip, cc.xy(4,4,"left, center"));
		this.add(this.icon, cc.xy(6,4,"left, center"));
		this.add(this.port, cc.xy(4,6,"left, center"));
		this.add(this.password, cc.xy(4,8,"left, center"));
		this.add(new JScrollPane(this.status), cc.xyw(2,10,7,"fill, fill"));
	}
	/**
	 * The serverChange entry is present only when something changed. Example: a stored counter of
	 * 4 and a new address give "5", while unchanged values with location 1 add no entry.
	 */
	@Override
	public HashMap<String, String> getSettings() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("location", "1");
		map.put("ip", this.ip.getText());
		map.put("port", this.port.getText());
		map.put("password", this.password.getText());
		// The defaults here match reset, so an untouched panel compares equal to what it displays.
		// The port is compared as text, for example a stored 5432 against the field text "5432".
		if(oldLocation != 1 || !prefs.get("ip","localhost").equals(this.ip.getText())
				|| !(""+prefs.getInt("port", defaultPort)).equals(this.port.getText())
				|| !prefs.get("password","TOKEN").equals(this.password.getText())) {
			long serverChange = prefs.getLong("serverChange", 0);
			map.put("serverChange",""+(serverChange+1));
		}
		return map;
	}
	@Override
	public boolean check() {
		// The colours are reset first, so a field corrected since the last check loses its
		// warning.
		this.ip.setBackground(Color.white);
		this.port.setBackground(Color.white);
		// The password is not checked, so an empty password passes.
		boolean check = true;
		if(this.ip.getText().length() == 0) {
			this.ip.setBackground(WARNING);
			check = false;
		}
		// Das Dokument lässt nur Ziffern bis 65535 zu; leer oder 0 ist ungültig.
		if(this.port.getText().length() == 0 || Integer.parseInt(this.port.getText()) == 0) {
			this.port.setBackground(WARNING);
			check = false;
		}
		return check;
	}
	@Override
	public void reset() {
		this.ip.setBackground(Color.white);
		this.port.setBackground(Color.white);
		// Gleiche Vorgaben wie im ServerStore
		this.ip.setText(prefs.get("ip", "localhost"));
		// Written as text from the int, in the same form that getSettings compares.
		this.port.setText(""+prefs.getInt("port", defaultPort));
		this.password.setText(prefs.get("password", "TOKEN"));
	}
	@Override
	public void stopPendingActions() {
		// Do nothing
	}
	@Override
	public void setNotConnected() {
		status.setText("Es besteht keine Verbindung zum Datenserver. Bitte überprüfen Sie die Verbindungseinstellungen.");
		// The image is looked up relative to this class on the class path.
		icon.setIcon(new ImageIcon(this.getClass().getResource("exclamation.png")));
		// Sets the panel back to the default pointer once the error is shown.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
