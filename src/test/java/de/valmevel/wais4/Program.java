package de.valmevel.wais4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test run, as WAIS4.main does, and waits until the person
 * list of the store is shown.
 */
public class Program {
	private static WAIS4 program;

	public static synchronized WAIS4 get() throws Exception {
		// Because the check is synchronized, the program is created once even when several threads
		// call get().
		if (program == null) {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// Created on the event thread, as Swing components must be.
					program = new WAIS4();
				}
			});
			waitFor(JTable.class);
		}
		return program;
	}

	/** Waits until the main window shows a component of the given type and gives it. */
	public static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// 300 tries 100 ms apart, which allows up to 30 s.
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
		// all() also collects menus nested inside menus, so their items are reached too.
		for (JMenu menu : all(program.getFrame().getJMenuBar(), JMenu.class)) {
			for (int i = 0; i < menu.getItemCount(); i++) {
				final JMenuItem item = menu.getItem(i);
				// getItem gives null for separators.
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

	/** Waits until a window of the given type is showing and gives it. */
	public static <T extends Window> T window(Class<T> type) throws InterruptedException {
		// Gives the first showing window of the type, in the order Window.getWindows returns them.
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException(type.getName() + " not shown");
	}
}
