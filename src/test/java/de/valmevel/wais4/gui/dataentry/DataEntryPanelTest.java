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
import de.valmevel.wais4.computation.NormCalculatorTest;
import de.valmevel.wais4.data.TestLabel;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.Test;

/**
 * A new session: raw scores entered, "Auswerten" stores the session and shows the scaled scores and
 * the index values in the two chart tabs (J3, J4).
 */
public class DataEntryPanelTest {

	private static CategoryDataset chart(JTabbedPane tabs, int tab) {
		return Program.find((Container) tabs.getComponentAt(tab), ChartPanel.class).getChart().getCategoryPlot().getDataset();
	}

	@Test
	public void evaluationStoresTheSessionAndShowsItsNormValues() throws Exception {
		final WAIS4 program = Program.get();
		DataStore store = DatabaseConnector.getInstance();
		final long pid = store.insertPerson(LocalStoreTest.person("Lea", "Lang", 1985, 2, 3));
		final DataEntryPanel[] panel = new DataEntryPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new DataEntryPanel(program, pid);
			// every raw score field (the test date is today's)
			for (JTextField field : Program.all(panel[0], JTextField.class)) {
				if (field.getDocument() instanceof IntegerDocument) {
					field.setText("8");
				}
			}
			for (JButton button : Program.all(panel[0], JButton.class)) {
				if (button.getText().equals("Auswerten")) {
					button.doClick();
				}
			}
		});

		ArrayList<SessionLabel> sessions = store.getTestSessionLabels(pid);
		assertEquals(1, sessions.size());
		int[] raw = new int[23];
		Arrays.fill(raw, 8);
		assertArrayEquals(raw, store.getTestSession(sessions.get(0).getSessionID()).getRawData());

		JTabbedPane tabs = Program.find(panel[0], JTabbedPane.class);
		CategoryDataset scaled = chart(tabs, 2);
		for (int i = 0; i < 15; i++) {
			assertEquals(NormCalculatorTest.scaled(i, 8), scaled.getValue("", TestLabel.SUBTEST_SHORT[i]).intValue());
		}
		CategoryDataset index = chart(tabs, 3);
		int[] expected = NormCalculatorTest.indices(raw);
		for (int k = 0; k < 5; k++) {
			assertEquals(expected[k], index.getValue("", TestLabel.SCALE[k]).intValue());
		}
		store.removePerson(pid);
	}
}
