/*
 * Builds a DataEntryPanel for a newly inserted person, sets the test date, enters 8 in every raw
 * score field and clicks "Auswerten", all on the event thread. It then reads the stored session
 * back through the data store and NormCalculator.normalize and checks its raw data, test day and
 * age. Last, it reads the chart datasets on tab 2 (scaled scores) and tab 3 (index values) and
 * compares them with NormCalculatorTest.
 */
package de.valmevel.wais4.gui.dataentry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.valmevel.test.data.SessionLabel;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DataStore;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.computation.NormCalculatorTest;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.toedter.calendar.JDateChooser;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Test;

/**
 * A new session: raw scores entered, "Auswerten" stores the session with the test date as entered
 * (the 31st, while the age counts it as the 30th) and shows the scaled scores and the index values
 * in the two chart tabs.
 */
public class DataEntryPanelTest {

	private static CategoryDataset chart(JTabbedPane tabs, int tab) {
		// The chart is searched inside the component of that tab. Its dataset has the row key ""
		// and subtest or scale abbreviations as column keys.
		return Program.find((Container) tabs.getComponentAt(tab), ChartPanel.class).getChart().getCategoryPlot().getDataset();
	}

	@Test
	public void evaluationStoresTheSessionAndShowsItsNormValues() throws Exception {
		final WAIS4 program = Program.get();
		DataStore store = DatabaseConnector.getInstance();
		// The month is 1-based: born 31 January 1980.
		final long pid = store.insertPerson(LocalStoreTest.person("Lea", "Lang", 1980, 1, 31));
		// A one-element array, because the lambda cannot assign a local variable and the test
		// reads the panel after invokeAndWait.
		final DataEntryPanel[] panel = new DataEntryPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new DataEntryPanel(program, pid);
			// GregorianCalendar months are 0-based, so this is 31 March 2015.
			Program.find(panel[0], JDateChooser.class).setDate(new GregorianCalendar(2015, 2, 31).getTime());
			// every raw score field
			for (JTextField field : Program.all(panel[0], JTextField.class)) {
				// Only fields backed by an IntegerDocument count as raw score fields. Any other
				// text field keeps its text.
				if (field.getDocument() instanceof IntegerDocument) {
					field.setText("8");
				}
			}
			for (JButton button : Program.all(panel[0], JButton.class)) {
				if (button.getText().equals("Auswerten")) {
					// Every button with this text is clicked, not just the first.
					button.doClick();
				}
			}
		});

		ArrayList<SessionLabel> sessions = store.getTestSessionLabels(pid);
		// Exactly one session must have been stored for the person.
		assertEquals(1, sessions.size());
		// 23 raw values, each the 8 entered above.
		int[] raw = new int[23];
		Arrays.fill(raw, 8);
		// the stored session as the program evaluates it again
		TestSession session = NormCalculator.normalize(sessions.get(0).getSessionID());
		assertArrayEquals(raw, session.getRawData());
		// The test day is stored with a 1-based month: {2015, 3, 31}.
		assertArrayEquals(new int[] { 2015, 3, 31 }, session.getTestDay());
		// The age is years, months and days, from birth on 31.1.1980 to the test on 31.3.2015.
		assertArrayEquals(new int[] { 35, 2, 0 }, session.getAge());

		JTabbedPane tabs = Program.find(panel[0], JTabbedPane.class);
		CategoryDataset scaled = chart(tabs, 2);
		// The first 15 subtests are checked against NormCalculatorTest.scaled for a raw score of
		// 8.
		for (int i = 0; i < 15; i++) {
			assertEquals(NormCalculatorTest.scaled(i, 8), scaled.getValue("", TestLabel.SUBTEST_SHORT[i]).intValue());
		}
		CategoryDataset index = chart(tabs, 3);
		int[] expected = NormCalculatorTest.indices(raw);
		// Five scale values, keyed by TestLabel.SCALE.
		for (int k = 0; k < 5; k++) {
			assertEquals(expected[k], index.getValue("", TestLabel.SCALE[k]).intValue());
		}
		store.removePerson(pid);
	}
}
