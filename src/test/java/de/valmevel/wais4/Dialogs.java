package de.valmevel.wais4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the next modal dialog the program opens, as a user would, by pressing the
 * button with the given text. The future gives the dialog's title and message text.
 */
public class Dialogs {

	/**
	 * Call this before the action that opens the dialog, because that call may block until the
	 * button is pressed.
	 */
	public static CompletableFuture<String> answer(final String button) throws Exception {
		// as in the program, its main window is the first frame, which dialogs without a parent and
		// the stores' JFrame.getFrames()[0] rely on
		Program.get();
		final CompletableFuture<String> result = new CompletableFuture<String>();
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives up after 20 s, before text() stops waiting at 30 s, so a missing dialog is
				// reported by name.
				long end = System.currentTimeMillis() + 20000;
				while (System.currentTimeMillis() < end) {
					for (Window window : Window.getWindows()) {
						if (!(window instanceof JDialog) || !window.isShowing()) {
							continue;
						}
						final AbstractButton b = find((Container) window, button);
						if (b == null) {
							continue;
						}
						// Read before the click, which may close the dialog and take its contents
						// away.
						String text = ((JDialog) window).getTitle() + "\n" + text((Container) window);
						try {
							// The click runs on the event thread, as Swing requires. invokeAndWait
							// returns once it has run.
							SwingUtilities.invokeAndWait(new Runnable() {
								@Override
								public void run() {
									b.doClick();
								}
							});
						} catch (Exception e) {
							result.completeExceptionally(e);
						}
						result.complete(text);
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
				result.completeExceptionally(new IllegalStateException("no dialog with button " + button));
			}
		};
		// A daemon thread, so a poller that is still waiting does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return result;
	}

	/** Waits for the answered dialog and gives its text. */
	public static String text(CompletableFuture<String> dialog) throws Exception {
		return dialog.get(30, TimeUnit.SECONDS);
	}

	private static AbstractButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			// Only showing buttons count, so a button on a hidden tab or in a closed dialog is
			// never pressed.
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton b = find((Container) c, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static String text(Container container) {
		StringBuilder text = new StringBuilder();
		for (Component c : container.getComponents()) {
			if (c instanceof JOptionPane) {
				text.append(((JOptionPane) c).getMessage()).append('\n');
			} else if (c instanceof javax.swing.JLabel) {
				text.append(((javax.swing.JLabel) c).getText()).append('\n');
			} else if (c instanceof javax.swing.text.JTextComponent) {
				text.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
			}
			if (c instanceof Container) {
				text.append(text((Container) c));
			}
		}
		return text.toString();
	}
}
