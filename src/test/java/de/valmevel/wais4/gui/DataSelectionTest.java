/*
 * Checks that choosing a person and one of their sessions in the "Protokoll direkt anwählen"
 * dialog and pressing "Protokoll anzeigen" opens a report in the viewer. The test inserts a case,
 * opens the person administration, triggers the menu entry and finds the dialog by polling the
 * open windows. It makes its selections and the click on the event thread, waits for an
 * ImageComponent, then returns to the person administration and deletes the case.
 */
package de.valmevel.wais4.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.gui.report.ImageComponent;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * "Protokoll direkt anwählen": the chosen session's report opens in the viewer.
 */
public class DataSelectionTest {

	@Test
	public void chosenSessionOpensItsReport() throws Exception {
		final WAIS4 program = Program.get();
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Mia", "Moll", 1970, 7, 8));
		DatabaseConnector.getInstance().insertTestSession(pid, LocalStoreTest.session(2020, 2, 3, 15));
		SwingUtilities.invokeAndWait(() -> program.personAdministration());

		Program.menu(program, "Protokoll direkt anwählen");
		JDialog dialog = null;
		// Polls every 100 ms for at most 300 rounds, about 30 seconds, because the dialog may
		// appear only after the menu call has returned.
		for (int n = 0; dialog == null && n < 300; n++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& "Protokoll direkt anwählen".equals(((JDialog) window).getTitle())) {
					dialog = (JDialog) window;
				}
			}
		}
		assertNotNull(dialog);
		// The first list holds the persons and the second holds the sessions of the selected
		// person, as the selections below assume.
		final List<JList> lists = Program.all(dialog, JList.class);
		final List<JButton> buttons = Program.all(dialog, JButton.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < lists.get(0).getModel().getSize(); i++) {
				// Person entries read "Last, First (geboren am d.m.yyyy)", so 1970, 7, 8 shows as
				// 8.7.1970.
				if (lists.get(0).getModel().getElementAt(i).equals("Moll, Mia (geboren am 8.7.1970)")) {
					lists.get(0).setSelectedIndex(i);
				}
			}
			// The new person's only session is at index 0.
			lists.get(1).setSelectedIndex(0);
		});
		assertEquals("Testsitzung vom 3.2.2020", lists.get(1).getSelectedValue());
		SwingUtilities.invokeAndWait(() -> {
			for (JButton button : buttons) {
				if (button.getText().equals("Protokoll anzeigen")) {
					button.doClick();
				}
			}
		});
		// The test waits until an ImageComponent shows, which means the viewer is displaying the
		// report.
		Program.waitFor(ImageComponent.class);

		SwingUtilities.invokeAndWait(() -> program.personAdministration());
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
