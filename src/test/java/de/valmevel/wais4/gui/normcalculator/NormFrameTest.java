/*
 * Opens the norm value calculator through program.calculator() and collects its formatted fields
 * and its labels in component order. enter then types a value into one field on the event thread,
 * posts the action event that starts the conversion, and reads back all six field texts plus the
 * rating from the label containing "Bewertung". The expected strings use German decimal commas.
 */
package de.valmevel.wais4.gui.normcalculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.valmevel.wais4.Program;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Normwertrechner as the menu opens it: a value typed into one field fills the others and
 * the evaluation.
 */
public class NormFrameTest {

	private static void collect(Container container, ArrayList<JFormattedTextField> fields, ArrayList<JLabel> labels) {
		// Depth-first, so the list order follows the nesting of containers. The field indices 1, 3
		// and 5 used below depend on this order.
		for (Component c : container.getComponents()) {
			if (c instanceof JFormattedTextField) {
				fields.add((JFormattedTextField) c);
			} else if (c instanceof JLabel) {
				labels.add((JLabel) c);
			} else if (c instanceof Container) {
				collect((Container) c, fields, labels);
			}
		}
	}

	private static String[] enter(final JFormattedTextField field, final String value,
			final ArrayList<JFormattedTextField> fields, final ArrayList<JLabel> labels) throws Exception {
		// Seven slots: the six field texts, then the rating.
		final String[] result = new String[7];
		SwingUtilities.invokeAndWait(() -> {
			field.setText(value);
			// setText alone converts nothing. Posting the action event acts like pressing Enter in
			// the field.
			field.postActionEvent();
			for (int i = 0; i < 6; i++) {
				result[i] = fields.get(i).getText();
			}
			for (JLabel label : labels) {
				if (label.getText() != null && label.getText().contains("Bewertung")) {
					// The HTML prefix is cut off, so only the rating words remain. If no label
					// contains "Bewertung", slot 6 stays null.
					result[6] = label.getText().replace("<html><b>Bewertung:</b> ", "");
				}
			}
		});
		return result;
	}

	@Test
	public void zValueIsConvertedToEveryScale() throws Exception {
		final de.valmevel.wais4.WAIS4 program = Program.get();
		SwingUtilities.invokeAndWait(() -> program.calculator());
		// Program.window gets the NormFrame that calculator opened.
		NormFrame frame = Program.window(NormFrame.class);
		ArrayList<JFormattedTextField> fields = new ArrayList<JFormattedTextField>();
		ArrayList<JLabel> labels = new ArrayList<JLabel>();
		collect(frame.getContentPane(), fields, labels);

		// Wertpunkte, z, T, Index, SW, PR
		assertEquals("[13,0, 1,000, 60,00, 115,00, 110,00, 84,13%, überdurchschnittlich]",
				java.util.Arrays.toString(enter(fields.get(1), "1", fields, labels)));
		// back from a percentile rank and from an index value
		assertEquals("[4,1, -1,960, 30,40, 70,60, 80,40, 2,50%, unterdurchschnittlich]",
				java.util.Arrays.toString(enter(fields.get(5), "2,5%", fields, labels)));
		// An index of 130 is z = (130 - 100) / 15 = 2. That gives T 50 + 10·2 = 70, scaled score
		// 10 + 3·2 = 16, SW 100 + 10·2 = 120 and PR 97.72%.
		assertEquals("[16,0, 2,000, 70,00, 130,00, 120,00, 97,72%, weit überdurchschnittlich]",
				java.util.Arrays.toString(enter(fields.get(3), "130", fields, labels)));
		// Disposed so the frame does not stay open into later tests.
		frame.dispose();
	}
}
