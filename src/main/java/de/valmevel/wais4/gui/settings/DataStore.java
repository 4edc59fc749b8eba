/*
 * Hosts the database settings page: a combo box chooses the storage location (index 0 local only,
 * 1 data server, 2 database management system), and for 1 or 2 a matching sub-panel is created and
 * placed below it. The combo listener drops the current DatabaseConnector connection when needed
 * and then rebuilds the sub-panel. getSettings, check, reset and setNotConnected forward to that
 * sub-panel when one exists and otherwise handle the local case here.
 */
package de.valmevel.wais4.gui.settings;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wais4.computation.DatabaseConnector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DataStore extends SettingsPanel {
	private static final long serialVersionUID = -2148239002615918016L;
	/**
	 * The item index is what gets stored as "location" and compared with the connector's location,
	 * so the order of the entries must not change.
	 */
	private final JComboBox<String> location = new JComboBox<String>(new String[]{"nur lokal","Pearson-Datenserver", "Datenbank-Management-System"});
	private final Preferences prefs; 
	private int defaultPort;
	/**
	 * The sub-panel currently shown; it is null while location 0 is selected.
	 */
	private SettingsPanel store = null;
	/**
	 * Container whose single child is swapped on every location change.
	 */
	private JPanel panel = new JPanel(new BorderLayout());
	public DataStore(final Preferences prefs, final int defaultPort, final boolean error) {
		super();
		this.setName("Datenbank");
		this.prefs = prefs;
		this.defaultPort = defaultPort;
		this.setLayout(new FormLayout("3dlu, pref, 3dlu, pref:grow, 3dlu","3dlu, pref, 3dlu, pref:grow, 3dlu"));
		this.add(new JLabel("Speicherort"),CC.xy(2,2,"right,center"));
		this.add(this.location,CC.xy(4, 2,"left, center"));
		this.add(panel,CC.xyw(2,4,3,"fill, fill"));
		// Choosing a location drops the current connection before the new sub-panel is built; only a
		// working connection of the location in use is kept, so opening the settings keeps it.
		this.location.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DatabaseConnector connector = DatabaseConnector.getConnector();
				if(location.getSelectedIndex() != connector.getLocation() || connector.getServerStore() == null
						|| !connector.getServerStore().isConnected())
					connector.disconnect();
				displayConnection(error);
			}	
		});
		// Setting the index always fires the listener above, which shows the sub-panel.
		this.location.setSelectedIndex(prefs.getInt("location",0));
	}
	/**
	 * Throws away any existing sub-panel and builds a fresh one from Preferences, so unsaved edits
	 * in the old one are lost when the location changes.
	 */
	private void displayConnection(boolean error) {
		// Local storage needs no fields, so the container is hidden as well as emptied.
		if(location.getSelectedIndex() == 0) {
			panel.setVisible(false);
			panel.removeAll();
			store = null;
			panel.revalidate();
		} else if(location.getSelectedIndex() == 1) {
			panel.removeAll();
			store = new DatastorePanelServer(prefs, defaultPort, error);
			panel.add(store, BorderLayout.CENTER);
			panel.revalidate();
			panel.setVisible(true);
			// Shown each time index 1 is chosen, including during construction when the stored
			// location is 1; the first open frame is used as the dialog owner.
			JOptionPane.showMessageDialog(JFrame.getFrames()[0],"Der Betrieb des Auswertungsprogramms mit dem Datenserver ist veraltet und\n"
					+ "funktioniert nicht mehr stabil. Bitte verwenden Sie ein Datenbank-System,\n"
					+ "oder steigen Sie auf ein solches um, falls Sie aktuell den Datenserver ver-\n"
					+ "wenden.\n\n"
					+ "Es stehen Ihnen hierfür unter dem Listenpunkt 'Datenbank-Management-System' \n"
					+ "Verbindungen zu MySQL, MariaDB, H2 oder PostgreSQL zur Verfügung.",
					"Datenserver veraltet", JOptionPane.WARNING_MESSAGE);
		} else if(location.getSelectedIndex() == 2) {
			panel.removeAll();
			store = new DatastorePanelDBMS(prefs, error);
			panel.add(store, BorderLayout.CENTER);
			panel.revalidate();
			panel.setVisible(true);
		}
		// Dialog an das neue Panel anpassen
		if(SwingUtilities.getWindowAncestor(this) != null)
			SwingUtilities.getWindowAncestor(this).pack();
	}
	@Override
	public HashMap<String, String> getSettings() {
		if(store != null)
			return store.getSettings();
		HashMap<String,String> map = new HashMap<String, String>();
		// Local storage has no settings beyond location 0.
		map.put("location", "0");
		// Erhöhe Server change bei Speicherort-Änderung
		if(prefs.get("location", "0").equals("0"))
			return map;
		long serverChange = prefs.getLong("serverChange", 0);
		map.put("serverChange",""+(serverChange+1));
		return map;
	}
	@Override
	public boolean check() {
		// Local storage has nothing to validate.
		if(store != null)
			return store.check();
		else return true;
	}
	@Override
	public void reset() {
		if(store != null)
			store.reset();
	}
	@Override
	public void stopPendingActions() {
		
	}
	@Override
	public void setNotConnected() {
		if(store != null)
			store.setNotConnected();
	}
}
