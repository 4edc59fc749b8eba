package de.valmevel.wais4.gui.settings;

import de.valmevel.wais4.data.TestLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Modaler Einstellungsdialog mit den Reitern "Darstellung" und "Datenbank". Mit OK werden die
 * Einstellungen aller Panels in die Preferences geschrieben, "serverChange" zuletzt, da WAIS4 auf
 * diesen Schlüssel hin die Datenbank wechselt. Solange der Dialog offen ist, ist
 * TestLabel.blockDialog gesetzt; der ServerStore sucht ihn dann über den Namen "Einstellungen".
 */
public class SettingsDialog extends JDialog {
	private static final long serialVersionUID = -6417204582640315498L;
	private final JTabbedPane tabs = new JTabbedPane();
	private final SettingsPanel[] panels;
	private final DataStore dataStore;
	private final Preferences prefs;

	/**
	 * Öffnet den Dialog und kehrt erst nach dem Schließen zurück.
	 * @param error <code>true</code> öffnet den Reiter "Datenbank" zuerst
	 */
	public SettingsDialog(JFrame frame, Preferences prefs, int port, boolean error) {
		// Modal: the setVisible call at the end of this constructor blocks until close() disposes
		// the dialog.
		super(frame, "Einstellungen", true);
		// The dialog is looked up by this name, not by its title.
		this.setName("Einstellungen");
		this.prefs = prefs;
		// This flag is cleared again only in close(), which every way out reaches: OK, Abbrechen
		// and the close box.
		TestLabel.blockDialog = true;
		dataStore = new DataStore(prefs, port, error);
		panels = new SettingsPanel[]{new BasicSettingsPanel(prefs), dataStore};
		for(int i = 0; i < panels.length; i++)
			tabs.addTab(panels[i].getName(), panels[i]);
		if(error)
			tabs.setSelectedComponent(dataStore);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		JButton cancel = new JButton("Abbrechen");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		this.getRootPane().setDefaultButton(ok);

		this.getContentPane().add(tabs, BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		// The close box goes through cancel(), so the panels are reset just as with Abbrechen.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		this.pack();
		this.setLocationRelativeTo(frame);
		this.setVisible(true);
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	/**
	 * Prüft alle Panels und zeigt bei einem Fehler den betroffenen Reiter. Sonst wird der Dialog
	 * geschlossen und die Einstellungen werden gespeichert.
	 */
	private void ok() {
		// Stops at the first invalid panel. The dialog stays open, and later panels are not
		// checked or marked.
		for(int i = 0; i < panels.length; i++) {
			if(!panels[i].check()) {
				tabs.setSelectedComponent(panels[i]);
				return;
			}
		}
		HashMap<String, String> settings = new HashMap<String, String>();
		// If two panels give the same key, the later panel wins, which is the DataStore.
		for(int i = 0; i < panels.length; i++)
			settings.putAll(panels[i].getSettings());
		// Erst schließen, damit ein Verbindungsfehler nach dem Wechsel einen neuen Dialog öffnen kann
		close();
		// The key is taken out so the loop cannot write it before the other keys. It is written
		// only if a panel supplied it.
		String serverChange = settings.remove("serverChange");
		for(String key : settings.keySet())
			prefs.put(key, settings.get(key));
		if(serverChange != null)
			prefs.put("serverChange", serverChange);
	}

	private void cancel() {
		for(int i = 0; i < panels.length; i++)
			panels[i].reset();
		close();
	}

	private void close() {
		for(int i = 0; i < panels.length; i++)
			panels[i].stopPendingActions();
		this.dispose();
		TestLabel.blockDialog = false;
	}
}
