/*
 * Inserts a person with two sessions from LocalStoreTest.session and opens "Profildiagramme". It
 * picks person, scale set and chart type in the three combo boxes on the event thread. The chart
 * dataset must have one row per session, keyed by test date, with the value at position 4 of
 * NormCalculatorTest.indices under "Gesamt". It then switches to T values, renders the chart once,
 * returns to the person administration and removes the person.
 */
package de.valmevel.wais4.gui.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.computation.NormCalculatorTest;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Test;

/**
 * "Profildiagramme": index values and T values of every session of a person.
 */
public class ChartManagerTest {

	@Test
	public void profileShowsEachSessionOfThePerson() throws Exception {
		final WAIS4 program = Program.get();
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Nina", "Nolte", 1960, 1, 1));
		DatabaseConnector.getInstance().insertTestSession(pid, LocalStoreTest.session(2018, 1, 2, 10));
		DatabaseConnector.getInstance().insertTestSession(pid, LocalStoreTest.session(2019, 1, 2, 15));
		// Computed from sessions built with the same arguments as the stored ones. Position 4 is
		// the value shown under "Gesamt".
		int[] giq = { NormCalculatorTest.indices(LocalStoreTest.session(2018, 1, 2, 10).getRawData())[4],
				NormCalculatorTest.indices(LocalStoreTest.session(2019, 1, 2, 15).getRawData())[4] };

		Program.menu(program, "Profildiagramme");
		final ChartPanel panel = Program.find(program.getContentPane(), ChartPanel.class);
		// boxes: person, scale, chart type
		final List<JComboBox> boxes = Program.all(program.getContentPane(), JComboBox.class);
		SwingUtilities.invokeAndWait(() -> {
			// Persons are selected by first name and last name.
			boxes.get(0).setSelectedItem("Nina Nolte");
			boxes.get(1).setSelectedItem("Indizes");
			boxes.get(2).setSelectedItem("Indexwerte");
		});
		// Read after invokeAndWait returns, so the listeners of the three selections have run.
		CategoryDataset data = panel.getChart().getCategoryPlot().getDataset();
		// One row per stored session.
		assertEquals(2, data.getRowCount());
		// The row key is the test date as d.M.yyyy: session(2018, 1, 2, ...) gives "2.1.2018".
		assertEquals(giq[0], data.getValue("2.1.2018", "Gesamt").intValue());
		assertEquals(giq[1], data.getValue("2.1.2019", "Gesamt").intValue());

		SwingUtilities.invokeAndWait(() -> boxes.get(2).setSelectedItem("T-Werte"));
		final JFreeChart chart = panel.getChart();
		// The expected T value is 50 + (index - 100) / 1.5. For example, index 115 gives 60.
		// Dividing by the double 1.5 keeps the fraction, and the tolerance is 0.01.
		assertEquals(50 + (giq[1] - 100) / 1.5, chart.getCategoryPlot().getDataset().getValue("2.1.2019", "Gesamt").doubleValue(), 0.01);
		// Draws the chart off-screen on the event thread. Any exception from drawing fails the
		// test.
		SwingUtilities.invokeAndWait(() -> chart.createBufferedImage(800, 600));

		// Leaves the profile view before the person is deleted.
		SwingUtilities.invokeAndWait(() -> program.personAdministration());
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
