/*
 * Drives the person administration of the main window and checks the result in the data store.
 * Each test inserts its own person through DatabaseConnector.getInstance() and works the GUI
 * inside SwingUtilities.invokeAndWait, so the assertions run only after the clicks have been
 * handled on the event thread. press finds buttons by their German text, and remove looks a person
 * up by last name and deletes it. The second test points the preferences at a server database and
 * goes back to the local store in a finally block.
 */
package de.valmevel.wais4.gui.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.toedter.calendar.JDateChooser;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DataStore;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.computation.ServerStore2Test;
import de.valmevel.wais4.computation.ServerStoreTest;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * The person list, the person form and the person's overview beside the session list, as
 * the main window shows them.
 */
@Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = ThreadMode.SEPARATE_THREAD) // a dialog left open
public class PersonAdministrationTest {

	/** Presses the first enabled button with this text in the main window. */
	private static void press(WAIS4 program, String text) {
		// Program.all gives every button in the content pane. The first one with this text that is
		// also enabled is clicked, so a disabled button with the same text is passed over.
		for (JButton button : Program.all(program.getContentPane(), JButton.class)) {
			if (button.getText().equals(text) && button.isEnabled()) {
				button.doClick();
				return;
			}
		}
		// A missing or disabled button fails at once, with the text as the message.
		throw new IllegalArgumentException(text);
	}

	/** Removes the person with this last name and gives its name and birthday. */
	private static String remove(DataStore store, String lastname) {
		for (PersonLabel label : store.getPersonLabels()) {
			if (label.getLastname().equals(lastname)) {
				store.removePerson(label.getId());
				// The result is label, a space, then birthday, for example "Olga Ohm 2.1.1980" for
				// a person born on 2 January 1980.
				return label.getLabel() + " " + label.getBirthday();
			}
		}
		// Null when no person has this last name, so the assertEquals with an expected string
		// fails.
		return null;
	}

	@Test
	public void resetFormIsSavedAsNewPerson() throws Exception {
		WAIS4 program = Program.get();
		DataStore store = DatabaseConnector.getInstance();
		// The month is 1-based here, so this is 2 January 1980.
		long id = store.insertPerson(LocalStoreTest.person("Olga", "Ohm", 1980, 1, 2));
		SwingUtilities.invokeAndWait(() -> {
			program.administratePerson(id);
			press(program, "Bearbeiten");
			// The form is reset before the edit, so "Übernehmen" stores a new person and leaves
			// Olga Ohm unchanged.
			press(program, "Zurücksetzen");
			JDateChooser birth = Program.find(program.getContentPane(), JDateChooser.class);
			// The first two text fields beside the date chooser are taken as first name and last
			// name, in the order the panel holds them.
			List<JTextField> fields = Program.all(birth.getParent(), JTextField.class);
			fields.get(0).setText("Paul");
			fields.get(1).setText("Pohl");
			// GregorianCalendar months are 0-based, so 4 is May: 6 May 1991, which the store shows
			// as "6.5.1991".
			birth.setDate(new GregorianCalendar(1991, 4, 6).getTime());
			press(program, "Übernehmen");
		});
		// Both persons must exist afterwards, the original and the one saved from the reset form.
		assertEquals("Olga Ohm 2.1.1980", remove(store, "Ohm"));
		assertEquals("Paul Pohl 6.5.1991", remove(store, "Pohl"));
	}

	@Test
	public void longCommentScrollsAndEmptyListSorts() throws Exception {
		WAIS4 program = Program.get();
		DataStore store = DatabaseConnector.getInstance();
		Person person = LocalStoreTest.person("Quirin", "Quast", 1975, 3, 4);
		person.setComment("1\n2\n3\n4\n5\n6\n7\n8\n9");
		long id = store.insertPerson(person);
		SwingUtilities.invokeAndWait(() -> {
			program.administratePerson(id);
			JTextArea comment = Program.find(program.getContentPane(), JTextArea.class);
			JScrollPane box = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, comment);
			// Nine lines of comment are more than the area shows, so its scroll pane must show the
			// vertical bar.
			assertTrue(box.getVerticalScrollBar().isVisible());
		});
		// Removed while the local store is still active, before the store is switched.
		store.removePerson(id);

		// a new database has no persons yet
		TestLabel.PREFS.put("location", "2");
		// The same H2 server, but the database "leer" in place of "wais4".
		TestLabel.PREFS.put("dbconnection", ServerStore2Test.h2Server().replace("/wais4", "/leer"));
		TestLabel.PREFS.put("dbusername", "sa");
		TestLabel.PREFS.put("dbpassword", "sa");
		// Location 2 makes the connector use the server store described by these preferences.
		DatabaseConnector.getConnector().setLocation(2);
		try {
			SwingUtilities.invokeAndWait(() -> {
				// A new PersonAdministration builds its table from the empty store.
				JTable table = Program.find(new PersonAdministration(program, false).getPanel(), JTable.class);
				assertEquals(0, table.getRowCount());
				// Sorting a table with no rows must not throw.
				table.getRowSorter().toggleSortOrder(0);
			});
		} finally {
			// Runs even when an assertion fails, so later tests find the local store again.
			ServerStoreTest.useLocalStore();
		}
	}
}
