package de.valmevel.wais4;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test run, as WAIS4.main does, and waits until the person
 * list of the store is shown.
 */
public class Program {
	private static WAIS4 program;

	public static synchronized WAIS4 get() throws Exception {
		if (program == null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					program = new WAIS4();
				}
			});
			waitFor(JTable.class);
		}
		return program;
	}

	/** Waits until the main window shows a component of the given type and gives it. */
	public static <T extends Component> T waitFor(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			T c = find(program.getContentPane(), type);
			if (c != null) {
				return c;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException(type.getName() + " not shown");
	}

	public static <T extends Component> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
