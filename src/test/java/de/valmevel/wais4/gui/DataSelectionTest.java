package de.valmevel.wais4.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.gui.report.ImageComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * "Protokoll direkt anwählen" (J15): the chosen session's report opens in the viewer.
 */
public class DataSelectionTest {

	/** All components of a type in a container, in their order. */
	public static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/** Chooses an item of the main window's menus, as a user does, and waits until it has run. */
	public static void menu(WAIS4 program, String text) throws Exception {
		for (JMenu menu : all(program.getFrame().getJMenuBar(), JMenu.class)) {
			for (int i = 0; i < menu.getItemCount(); i++) {
				final JMenuItem item = menu.getItem(i);
				if (item != null && text.equals(item.getText())) {
					// a modal dialog it opens lets the second call through
					SwingUtilities.invokeLater(() -> item.doClick());
					SwingUtilities.invokeAndWait(() -> { });
					return;
				}
			}
		}
		throw new IllegalArgumentException(text);
	}

	@Test
	public void chosenSessionOpensItsReport() throws Exception {
		final WAIS4 program = Program.get();
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Mia", "Moll", 1970, 7, 8));
		DatabaseConnector.getInstance().insertTestSession(pid, LocalStoreTest.session(2020, 2, 3, 15));
		SwingUtilities.invokeAndWait(() -> program.personAdministration());

		menu(program, "Protokoll direkt anwählen");
		JDialog dialog = null;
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
		final List<JList> lists = all(dialog, JList.class);
		final List<JButton> buttons = all(dialog, JButton.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < lists.get(0).getModel().getSize(); i++) {
				if (lists.get(0).getModel().getElementAt(i).equals("Moll, Mia (geboren am 8.7.1970)")) {
					lists.get(0).setSelectedIndex(i);
				}
			}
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
		Program.waitFor(ImageComponent.class);

		SwingUtilities.invokeAndWait(() -> program.personAdministration());
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
