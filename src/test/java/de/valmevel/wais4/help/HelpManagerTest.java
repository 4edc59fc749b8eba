/*
 * Opens the manual through program.help(). It then looks through the showing frames for one whose
 * content pane holds a JHelp, disposes that frame, and checks that the help model's current ID and
 * URL are for the page "einleitung".
 */
package de.valmevel.wais4.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.wais4.Program;

import java.awt.Window;

import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The manual opens on the page "einleitung".
 */
public class HelpManagerTest {

	@Test
	public void helpWindowOpensOnIntroduction() throws Exception {
		final de.valmevel.wais4.WAIS4 program = Program.get();
		SwingUtilities.invokeAndWait(() -> program.help());
		JHelp help = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isShowing()) {
				JHelp found = Program.find(((JFrame) window).getContentPane(), JHelp.class);
				if (found != null) {
					help = found;
					// The frame is disposed as soon as it is found. The JHelp model can still be
					// read afterwards.
					window.dispose();
				}
			}
		}
		assertEquals("einleitung", help.getModel().getCurrentID().id);
		// The current URL must point at the page file einleitung.html.
		assertTrue(help.getModel().getCurrentURL().toString().endsWith("einleitung.html"));
	}
}
