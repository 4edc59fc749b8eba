package de.valmevel.wais4.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.wais4.Dialogs;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.ServerStore2;
import de.valmevel.wais4.computation.ServerStore2Test;
import de.valmevel.wais4.computation.ServerStoreTest;
import de.valmevel.wais4.data.TestLabel;

import java.awt.Container;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * Settings, tab "Datenbank": after OK the program uses the store chosen there, and the local
 * store again after "nur lokal".
 */
@Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = ThreadMode.SEPARATE_THREAD) // a dialog left open
public class StoreChoiceTest {


	/**
	 * Opens the settings from the menu, chooses the location (and for a DBMS its URL and login) and
	 * presses OK; gives the text of the program's message that follows, once the program has shown
	 * its person list again.
	 */
	private static String choose(int location, String url) throws Exception {
		WAIS4 program = Program.get();
		// the program's listener comes first, so this one hears of the change after it is applied
		CompletableFuture<Void> applied = new CompletableFuture<Void>();
		// Completes once the program writes "serverChange", which it does after applying the new
		// store.
		PreferenceChangeListener listener = event -> {
			if (event.getKey().equals("serverChange")) {
				applied.complete(null);
			}
		};
		TestLabel.PREFS.addPreferenceChangeListener(listener);
		// invokeLater, because the settings dialog blocks the event thread's call until it closes.
		SwingUtilities.invokeLater(() -> program.settings());
		SettingsDialog dialog = Program.window(SettingsDialog.class);
		final Container tab = dialog.getDataStore();
		SwingUtilities.invokeAndWait(() -> {
			Program.all(tab, JComboBox.class).get(0).setSelectedIndex(location);
			if (location == 2) {
				Program.all(tab, JEditorPane.class).get(0).setText(url);
				for (JTextField login : Program.all(tab, JTextField.class)) {
					login.setText("sa");
				}
			}
		});
		// The first OK closes the settings dialog; the second answers the message that follows,
		// and that message's text is returned.
		Dialogs.text(Dialogs.answer("OK"));
		String text = Dialogs.text(Dialogs.answer("OK"));
		// Fails with a TimeoutException if the change is not applied within 60 seconds.
		applied.get(60, TimeUnit.SECONDS);
		TestLabel.PREFS.removePreferenceChangeListener(listener);
		// An empty task run to completion, so events queued before it, such as showing the person
		// list again, are done.
		SwingUtilities.invokeAndWait(() -> {});
		return text;
	}

	private static boolean transferEnabled() throws Exception {
		JMenu data = Program.get().getFrame().getJMenuBar().getMenu(0);
		for (int i = 0; i < data.getItemCount(); i++) {
			// getItem gives null for a separator.
			if (data.getItem(i) != null && data.getItem(i).getText().equals("Datentransfer")) {
				return data.getItem(i).isEnabled();
			}
		}
		throw new AssertionError("Datentransfer");
	}

	@AfterEach
	public void backToLocal() {
		// Later tests expect the local store, even after a failed test.
		ServerStoreTest.useLocalStore();
	}

	@Test
	public void chosenStoreIsUsedAfterOkAndLocalStoreAgain() throws Exception {
		String url = ServerStore2Test.h2Server();
		assertTrue(choose(2, url).startsWith("Datenbankeinstellungen\nDie Datenbankeinstellungen wurden geändert."));
		de.valmevel.wais4.computation.DataStore store = DatabaseConnector.getInstance();
		// Location 2 selects ServerStore2.
		assertTrue(store instanceof ServerStore2 && store.isConnected());
		assertEquals(2, DatabaseConnector.getConnector().getLocation());
		assertEquals(url, TestLabel.PREFS.get("dbconnection", ""));
		assertTrue(transferEnabled());
		// opening the settings again shows the connection and keeps it
		CompletableFuture<String> settings = Dialogs.answer("Abbrechen");
		WAIS4 program = Program.get();
		SwingUtilities.invokeLater(() -> program.settings());
		assertTrue(Dialogs.text(settings).contains("korrekt"));
		assertTrue(store.isConnected());
		assertSame(store, DatabaseConnector.getInstance());

		// The local store is the shared instance again, not a new one.
		assertTrue(choose(0, null).startsWith("Datenbankeinstellungen\nDie Datenbankeinstellungen wurden geändert."));
		assertSame(DatabaseConnector.getConnector().getLocalStore(), DatabaseConnector.getInstance());
		assertEquals(0, TestLabel.PREFS.getInt("location", -1));
		// Switching away disconnects the former server store.
		assertFalse(store.isConnected());
		// "Datentransfer" is enabled only while a server store is in use.
		assertFalse(transferEnabled());
	}
}
