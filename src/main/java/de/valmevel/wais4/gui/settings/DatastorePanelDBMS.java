/*
 * Settings sub-panel for a JDBC database: it edits the connection URL, user name and password and
 * tests them through ConnectionTest. It can also export them to, or import them from, a .dat file
 * holding a serialized String array. The fields start from the Preferences keys dbconnection,
 * dbusername and dbpassword, and getSettings returns them with location 2. getSettings raises
 * serverChange by comparing the fields with the values still stored in Preferences. Importing
 * fills the fields and runs a connection test right away.
 */
package de.valmevel.wais4.gui.settings;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.file.FileDialog;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.TestLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Konfigurationspanel zum Abspeichern auf einem Server.
 *
 */
public class DatastorePanelDBMS extends SettingsPanel {
	private static final long serialVersionUID = -2011301500158449343L;
	private final JEditorPane url = new JEditorPane();
	private final JTextField username = new JTextField(12);
	private final JTextField password = new JTextField(12);
	private final JButton testServer = new JButton();
	private final JButton load = new JButton();
	private final JButton export = new JButton();
	/**
	 * Gates validation in check; activate sets it to true.
	 */
	private boolean server = false;
	private final Preferences prefs;
	private final JTextPane status = new JTextPane();
	/**
	 * Location stored before this panel was opened; any value other than 2 means a switch to a
	 * DBMS, which getSettings always reports as a server change.
	 */
	private int oldLocation = 0;
	/**
	 * Konstruktor
	 * @param prefs Preferences-Objekt
	 */
	public DatastorePanelDBMS(Preferences prefs, boolean error) {
		this.prefs = prefs;
		this.oldLocation = prefs.getInt("location", 0);
		this.setName("Datenbank");
		try {
			// A missing icon resource only leaves the button without an image, because the
			// resulting exception is swallowed.
			load.setIcon(new ImageIcon(this.getClass().getResource("open.png")));
		} catch(Exception e) {/* Do nothing */}
		load.setPreferredSize(new Dimension(20,20));
		load.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}	
		});
		load.setToolTipText("Einstellungen importieren");
		try {
			export.setIcon(new ImageIcon(this.getClass().getResource("export.png")));
		} catch(Exception e) {/* Do nothing */}
		export.setPreferredSize(new Dimension(20,20));
		export.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				export();
			}
		});
		export.setToolTipText("Einstellungen exportieren");
		testServer.setPreferredSize(new Dimension(20,20));
		testServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				testServer(true);
			}
		});
		testServer.setToolTipText("Verbindung testen");
		testServer.setIcon(new ImageIcon(this.getClass().getResource("exclamation.png")));
		username.setToolTipText("Bitte geben Sie hier den Benutzernamen ein.");
		password.setToolTipText("Bitte geben Sie hier das Passwort ein.");
		this.url.setToolTipText("Bitte spezifieren Sie die URL des Servers.");
		this.url.setPreferredSize(new Dimension(320,80));
		// Missing preferences give empty fields; check then flags an empty URL.
		this.url.setText(prefs.get("dbconnection", ""));
		this.username.setText(prefs.get("dbusername", ""));
		this.username.setText(prefs.get("dbusername", ""));
		this.password.setText(prefs.get("dbpassword", ""));
		this.status.setPreferredSize(new Dimension(350,80));
		this.status.setEditable(false);
		this.status.setBackground(this.getBackground());
		this.status.setContentType("text/html");
		// Until a test runs, the status area shows the HTML help listing the accepted URL
		// prefixes.
		this.status.setText(ConnectionTest.INFO);
		this.status.setCaretPosition(0);
        CellConstraints cc = new CellConstraints();
		// Eleven columns and thirteen rows. The status pane spans columns 2 to 10 in row 12, the
		// only growing row, which starts at 200 pixels.
		FormLayout layout = new FormLayout("3dlu, pref, 3dlu, pref, 3dlu, pref, " +
				"3dlu, pref, 3dlu, pref:grow, 3dlu", 
				"3dlu, pref, 8dlu, pref, 8dlu, pref, 3dlu, pref, 8dlu, pref, 3dlu, 200px:grow, 3dlu");
		this.setLayout(layout);
		this.add(new JLabel("URL"), cc.xy(2,4,"right, center"));
		this.add(new JLabel("Username"), cc.xy(2,6,"right, center"));
		this.add(new JLabel("Passwort"), cc.xy(2,8,"right, center"));
		this.add(new JScrollPane(this.url), cc.xy(4,4,"left, center"));
		this.add(load, cc.xy(6, 4,"left, center"));
		this.add(export, cc.xy(8,4,"left,center"));
		this.add(testServer, cc.xy(10,4,"left, center"));
		this.add(this.username, cc.xy(4, 6,"left, center"));
		this.add(this.password, cc.xy(4,8,"left,center"));
		this.add(new JScrollPane(this.status), cc.xyw(2, 12, 9,"fill, fill"));
		
		activate();
		
		// A connection the connector already holds is shown as successful without testing again.
		if(DatabaseConnector.getConnector().getServerStore() != null && 
				DatabaseConnector.getConnector().getServerStore().isConnected()) {
			testServer.setIcon(new ImageIcon(this.getClass().getResource("accept.png")));
			status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert die Verbindung.");
		}
	}
	/**
	 * Aktivieren des Panels
	 */
	private void activate() {
		server = true;
		username.setEnabled(server);
		password.setEnabled(server);
		this.url.setEnabled(server);
		export.setEnabled(server);
		load.setEnabled(server);
		testServer.setEnabled(server);
		status.setVisible(server);
	}
	/**
	 * Teste den Server
	 */
	public void testServer(boolean interactive) {
		// The button stays disabled and the wait cursor stays on while the test runs. The test is
		// synchronous, so when it is started from the button the UI is blocked until the driver
		// answers or fails.
		testServer.setEnabled(false);
        setWaitingCursor(true);
        // Values come from getSettings, meaning the current field text, not from Preferences.
        HashMap<String,String> settings = this.getSettings();
        String url = settings.get("dbconnection");
        String password = settings.get("dbpassword");
        String user = settings.get("dbusername");
        String result = ConnectionTest.test(url, user, password);
        // ConnectionTest returns an empty string only on success.
        boolean connected = result.length() == 0;
        if(!connected) {
			testServer.setIcon(new ImageIcon(this.getClass().getResource("exclamation.png")));
            // Prefixed with <html> so the HTML help returned for an invalid URL renders; plain
            // exception text is shown inside the same HTML.
            status.setText("<html>Ergebnis des Verbindungstests:<br>"+result);
            status.setCaretPosition(0);
            testServer.setEnabled(true);
            setWaitingCursor(false);
        } else {
			testServer.setIcon(new ImageIcon(this.getClass().getResource("accept.png")));
            status.setText("Die Verbindungseinstellungen sind korrekt. Der Server ist erreichbar und akzeptiert die Verbindung.");
            testServer.setEnabled(true);
            setWaitingCursor(false);
        } 
	}
	/**
	 * Verbindungsdaten laden
	 */
	public void load() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Verbindungsdaten","dat");
		// The suggested file is verbindungsdaten.dat in the last used folder, falling back to
		// TestLabel.path.
		String file = prefs.get("path",TestLabel.path)+File.separator+"verbindungsdaten.dat";
		String filename = FileDialog.showFileOpenDialog(null, file, filter);
		
		// An empty name means the dialog was cancelled.
		if(filename.equals(""))
			return;

		if(!new File(filename).exists())
			return;

		// Remembers the folder for the next import.
		prefs.put("path",new File(filename).getParent());

		try (FileInputStream fileStream = new FileInputStream(filename);
				ObjectInputStream in = new ObjectInputStream(fileStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if(!name.equals(String[].class.getName()) && !name.equals(String.class.getName()))
						throw new InvalidClassException(name, "Unerwarteter Datentyp");
					return super.resolveClass(desc);
				}
			}) {
			// Positions 0, 1 and 2 hold the URL, user name and password, in the order written by
			// export.
			String[] connectionData = (String[])in.readObject();
			url.setText(connectionData[0]);
			username.setText(connectionData[1]);
			password.setText(connectionData[2]);
			// Checks the imported data at once, updating the status icon and text.
			testServer(false);
			in.close();
		} catch (FileNotFoundException e) {
			// Do nothing
		} catch (IOException | ClassNotFoundException e) {
			JOptionPane.showMessageDialog(this,"Die Einstellungen konnten nicht importiert werden.\nFehlermeldung: "+e.getLocalizedMessage(),
					"Fehler!",JOptionPane.ERROR_MESSAGE);
		}

	}
	/**
	 * Verbindungsdaten exportieren
	 */
	public void export() {

		HashMap<String,String> settings = getSettings();
		// Reihenfolge wie in load(): URL, Benutzername, Passwort
		String[] exp = new String[]{settings.get("dbconnection"), settings.get("dbusername"), settings.get("dbpassword")};


		FileNameExtensionFilter filter = new FileNameExtensionFilter("dat-Datei","dat");
		// The start folder is read from TestLabel.PREFS rather than this panel's prefs, and export
		// does not update it afterwards.
		String file = TestLabel.PREFS.get("path",TestLabel.path)+File.separator+"verbindungsdaten.dat";
		String filename = FileDialog.showFileSaveDialog(null, file, filter);

		// An empty name means the save dialog was cancelled.
		if(filename.equals(""))
			return;

		try (FileOutputStream fileStream = new FileOutputStream(filename);
				ObjectOutputStream out = new ObjectOutputStream(fileStream)) {
			// Writes the three strings as one serialized String[], the only form load accepts.
			out.writeObject(exp);
			out.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,"Die Einstellungen konnten nicht exportiert werden.\nFehlermeldung: "+e.getLocalizedMessage(),
					"Fehler!",JOptionPane.ERROR_MESSAGE);
		}
	}
	@Override
	public HashMap<String, String> getSettings() {
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("location", "2");
		map.put("dbconnection", this.url.getText());
		map.put("dbusername",this.username.getText());
		map.put("dbpassword",this.password.getText());
		// Any difference from the stored values, or a switch from another location, raises
		// serverChange by one; for example, stored serverChange 4 and an edited URL give "5". When
		// nothing has changed, the key is left out.
		if(oldLocation != 2 || !prefs.get("dbconnection","").equals(this.url.getText())
				|| !prefs.get("dbusername","").equals(username.getText())
				|| !prefs.get("dbpassword","").equals(password.getText())) {
			long serverChange = prefs.getLong("serverChange", 0);
			map.put("serverChange",""+(serverChange+1));
		}
		return map;
	}
	@Override
	public boolean check() {
		this.url.setBackground(Color.white);
    	this.username.setBackground(Color.white);
    	this.password.setBackground(Color.white);
    	// While the panel is inactive, the fields are not checked.
    	if(!server)
    		return true;
    	boolean check = true;
    	try {
        	// Only the URL is required, since the user name and password may be part of it.
        	if(this.url.getText().length() == 0) {
        		// WARNING is the highlight colour inherited from SettingsPanel.
        		this.url.setBackground(WARNING);
        		check = false;
        	}
        } catch(Exception e) {check = false;}
		return check;
	}
	@Override
	public void reset() {
		// Restores the fields from Preferences and clears the highlights; the status text and test
		// icon are left as they are.
		this.url.setBackground(Color.white);
    	this.username.setBackground(Color.white);
    	this.password.setBackground(Color.white);
    	this.password.setText(prefs.get("dbpassword", "")); 
    	this.username.setText(prefs.get("dbusername", ""));
    	this.url.setText(prefs.get("dbconnection", ""));
	}
	@Override
	public void stopPendingActions() {
		// Do nothing

	}
    /**
     * Cursor failures are printed and otherwise ignored, so they never interrupt a test.
     */
    private void setWaitingCursor(boolean val) {
        try{
            if(val)
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            else setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called when the connection drops; it also clears any wait cursor left over from a test.
     */
    public void setNotConnected() {
    	status.setText("Die Verbindung wurde unterbrochen.");
    	testServer.setIcon(new ImageIcon(this.getClass().getResource("exclamation.png")));
    	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
