/*
 * Drives the running program through its public methods and checks the effects in the shared store
 * from DatabaseConnector.getInstance(). Most tests share the one program started by Program.get().
 * Dialogs are answered by Dialogs.answer, which has to be called before the action that opens the
 * dialog, because a modal dialog blocks that action until its button is pressed. The tests remove
 * the persons they insert, so later tests find the store as before. The end test runs the program
 * in a separate JVM with its own preferences root, so the preferences written on exit stay apart
 * from this run's.
 */
package de.valmevel.wais4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.wais4.computation.DataStore;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.data.TestLabel;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The program as started from WAIS4.main: main window, export and import of cases, about
 * box, update page and the end of the program.
 */
public class WAIS4Test {

	/**
	 * Counts the persons whose label, a space and the birthday give exactly the argument: a label
	 * "First Last" with birthday "7.6.1960" matches "First Last 7.6.1960". A count of 2 would show
	 * a duplicate created by an import.
	 */
	private static int count(String label) {
		int n = 0;
		for (PersonLabel p : DatabaseConnector.getInstance().getPersonLabels()) {
			if ((p.getLabel() + " " + p.getBirthday()).equals(label)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void mainWindowShowsMenusAndLocalPersons() throws Exception {
		// The person is inserted before the administration view is opened below, so the table
		// built for that view is expected to contain its row.
		long id = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Dora", "Dietz", 1985, 4, 5));
		WAIS4 program = Program.get();
		program.personAdministration();
		JFrame frame = program.getFrame();
		JMenuBar menu = frame.getJMenuBar();
		// The menu order is fixed: index 0, 1 and 2 are checked by their titles.
		assertEquals("Daten", menu.getMenu(0).getText());
		assertEquals("Ergebnisse", menu.getMenu(1).getText());
		assertEquals("Hilfe", menu.getMenu(2).getText());

		// waitFor polls up to 300 times at 100 ms, so up to 30 s, until a JTable is shown.
		JTable table = Program.waitFor(JTable.class);
		boolean found = false;
		for (int i = 0; i < table.getModel().getRowCount(); i++) {
			// Column 1 of the model is compared with the last name; one matching row is enough.
			found |= "Dietz".equals(table.getModel().getValueAt(i, 1));
		}
		assertTrue(found);
		// Climbs from the table through its enclosing components until the first one with a
		// TitledBorder; its title names the store being shown.
		JComponent box = (JComponent) table.getParent().getParent().getParent();
		while (!(box.getBorder() instanceof TitledBorder)) {
			box = (JComponent) box.getParent();
		}
		assertEquals("Personenverwaltung (lokal)", ((TitledBorder) box.getBorder()).getTitle());
		// Removes the inserted person so the other tests see the store as before.
		DatabaseConnector.getInstance().removePerson(id);
	}

	@Test
	public void exportedCasesAreImportedWithDuplicateQuestion() throws Exception {
		WAIS4 program = Program.get();
		DataStore store = DatabaseConnector.getInstance();
		// The first person gets one session with raw scores capped at 10; the second person gets
		// none.
		long first = store.insertPerson(LocalStoreTest.person("Emil", "Ernst", 1960, 6, 7));
		store.insertTestSession(first, LocalStoreTest.session(2019, 1, 2, 10));
		long second = store.insertPerson(LocalStoreTest.person("Frida", "Fuchs", 1975, 8, 9));
		File file = new File("target/export-test.dat");

		// Exports both persons to the file; the call gives true on success.
		assertTrue(program.save(file, new long[] { first, second }));
		// Removing the first person lets the import create it anew, while the second is still
		// present, so the import meets exactly one duplicate.
		store.removePerson(first);
		assertEquals(0, count("Emil Ernst 7.6.1960"));

		// Frida Fuchs is still there: the program asks, the user says no
		CompletableFuture<String> question = Dialogs.answer("Nein");
		// The watcher from Dialogs.answer presses "Nein" on the duplicate question while this call
		// waits for it.
		assertTrue(program.importDataBase(file));
		// The question names the duplicate with its full name and its birthday.
		assertTrue(Dialogs.text(question).contains("Frida Fuchs (geboren am 9.8.1975)"));
		// After "Nein" the removed person is back once and the existing one has not been added a
		// second time.
		assertEquals(1, count("Emil Ernst 7.6.1960"));
		assertEquals(1, count("Frida Fuchs 9.8.1975"));

		ArrayList<PersonLabel> labels = store.getPersonLabels();
		for (PersonLabel label : labels) {
			if (label.getLabel().equals("Emil Ernst")) {
				// The imported person has a new id, so it is found by its label; a first raw score
				// of 10 shows that its session came along with the import.
				assertEquals(10, store.getTestSessions(label.getId())[0].getRawData(0));
				store.removePerson(label.getId());
			}
		}
		store.removePerson(second);
	}

	@Test
	public void aboutBoxNamesTheWorkingDirectory() throws Exception {
		// Armed before about(), since the about box would otherwise keep the call waiting.
		CompletableFuture<String> about = Dialogs.answer("OK");
		Program.get().about();
		String text = Dialogs.text(about);
		// The answered text begins with the dialog's title, as Dialogs puts the title first.
		assertTrue(text.startsWith("Über das Programm ..."));
		assertTrue(text.contains(TestLabel.getUserDir()));
	}

	@Test
	public void updatePageOrItsErrorDialogOpens() throws Exception {
		// The only dialog expected here has an OK button, and its text has to contain the update
		// page's address.
		CompletableFuture<String> error = Dialogs.answer("OK");
		Program.get().checkForUpdates();
		assertTrue(Dialogs.text(error).contains("https://www.testsoftware.example/wais4.html"));
	}

	@Test
	public void closedOverwriteQuestionKeepsTheFile() throws Exception {
		Program.get();
		// The question runs on another thread because it blocks until it is answered, and the test
		// thread has to close it in the meantime.
		CompletableFuture<Boolean> answer = CompletableFuture
				.supplyAsync(() -> FileDialog.setQuestionDialog(null, "Datei überschreiben?"));
		javax.swing.JDialog question = Program.window(javax.swing.JDialog.class);
		// Sends WINDOW_CLOSING on the event thread, as the window's close button does; the closed
		// question must count as "no".
		javax.swing.SwingUtilities.invokeLater(() -> question
				.dispatchEvent(new java.awt.event.WindowEvent(question, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertFalse(answer.get(30, java.util.concurrent.TimeUnit.SECONDS));
	}

	/** Ends the program through "Beenden" and by disposing its window. */
	@ParameterizedTest
	@ValueSource(strings = { "Beenden", "dispose" })
	public void endStoresWindowAndLocationPreferences(String how) throws Exception {
		// Each variant gets its own preferences root, so one run cannot see what the other stored.
		File root = new File("target/prefs-end-" + how);
		// Starts EndProgram in a new JVM with the same class path, a separate user.home and the
		// preferences root set to the directory above; inheritIO shows its output in this run.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + System.getProperty("user.home") + "-end",
				"-Djava.util.prefs.userRoot=" + root.getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), EndProgram.class.getName(), how).inheritIO().start();
		// EndProgram exits with 3 if it is still running after 10 s, so a status of 0 shows that
		// ending the program stopped the JVM itself.
		assertTrue(process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		// what the next start reads
		String stored = new String(java.nio.file.Files.readAllBytes(
				new File(root, ".java/.userPrefs/de/valmevel/wais4/prefs.xml").toPath()), "UTF-8");
		// The entries are read from the XML file kept for the node de/valmevel/wais4 under the
		// chosen root.
		assertTrue(stored.contains("<entry key=\"width\" value=\"600\"/>"));
		assertTrue(stored.contains("<entry key=\"location\" value=\"0\"/>"));
	}

	/** Starts the program in its own process and ends it through the given menu item or by disposing its window. */
	public static class EndProgram {
		public static void main(String[] args) throws Exception {
			WAIS4 program = Program.get();
			// For "dispose", the frame is disposed on the event thread, without going through the
			// menu.
			if (args[0].equals("dispose")) {
				javax.swing.SwingUtilities.invokeLater(() -> program.getFrame().dispose());
			}
			javax.swing.JMenu data = Program.get().getFrame().getJMenuBar().getMenu(0);
			for (int i = 0; i < data.getItemCount(); i++) {
				// Only an item of the first menu whose text equals the argument is clicked, on the
				// event thread.
				if (data.getItem(i) != null && args[0].equals(data.getItem(i).getText())) {
					final javax.swing.JMenuItem item = data.getItem(i);
					javax.swing.SwingUtilities.invokeLater(() -> item.doClick());
				}
			}
			// Fallback: if the program did not end the JVM within 10 s, exit status 3 makes the
			// test fail.
			Thread.sleep(10000);
			System.exit(3);
		}
	}
}
