/*
 * Checks that the "Darstellung" tab writes its choices to the preferences when OK is pressed. The
 * test thread sets known starting values, constructs the SettingsDialog and then joins a second
 * thread that plays the user. That thread waits for the dialog window, changes the check boxes and
 * combo boxes of the BasicSettingsPanel on the event thread, and presses OK through Dialogs.
 * Afterwards the stored values are checked and set back.
 */
package de.valmevel.wais4.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.wais4.Dialogs;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.TestLabel;

import java.awt.Component;
import java.awt.Container;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Settings, tab "Darstellung": what the user sets is stored in the preferences on OK.
 */
public class SettingsDialogTest {

	/**
	 * Shorthand for Program.find.
	 */
	static <T extends Component> T first(Container container, Class<T> type) {
		return de.valmevel.wais4.Program.find(container, type);
	}

	@Test
	public void displaySettingsAreStored() throws Exception {
		Program.get();
		Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
		// Known starting values, so that each change made in the dialog shows in the asserts.
		prefs.putBoolean("color", true);
		prefs.putInt("viewer", 0);
		prefs.putBoolean("comments", true);

		Thread user = new Thread(() -> {
			try {
				SettingsDialog dialog = Program.window(SettingsDialog.class);
				final BasicSettingsPanel panel = first(dialog, BasicSettingsPanel.class);
				// blockDialog must be true while the dialog is open and false once it is closed.
				assertTrue(TestLabel.blockDialog);
				SwingUtilities.invokeAndWait(() -> {
					// Graustufen, externes Programm, no behavioural observations in the report
					Component[] c = panel.getComponents();
					java.util.List<JCheckBox> boxes = new java.util.ArrayList<JCheckBox>();
					for (Component component : c) {
						// Check boxes are kept in panel order. Every combo box gets index 1.
						if (component instanceof JCheckBox) {
							boxes.add((JCheckBox) component);
						} else if (component instanceof JComboBox) {
							((JComboBox<?>) component).setSelectedIndex(1);
						}
					}
					// Per the comment above, box 0 is grayscale, so color becomes false, and box 3
					// is the behavioural observations, so comments becomes false.
					boxes.get(0).setSelected(true);
					boxes.get(3).setSelected(false);
				});
				// Presses OK in the open dialog through Dialogs.
				Dialogs.text(Dialogs.answer("OK"));
			} catch (Exception e) {
				// Rethrows the checked exceptions of invokeAndWait unchecked.
				throw new RuntimeException(e);
			}
		});
		user.start();
		// Program.get() gives the same program the user thread reaches.
		new SettingsDialog(Program.get().getFrame(), prefs, 27666, false);
		user.join();

		assertFalse(TestLabel.blockDialog);
		assertFalse(prefs.getBoolean("color", true));
		assertEquals(1, prefs.getInt("viewer", 0));
		assertFalse(prefs.getBoolean("comments", true));
		// The database tab was not touched, so location keeps 0.
		assertEquals(0, prefs.getInt("location", 0));
		// Sets back the values the dialog changed, for later tests.
		prefs.putBoolean("color", true);
		prefs.putInt("viewer", 0);
		prefs.putBoolean("comments", true);
	}
}
