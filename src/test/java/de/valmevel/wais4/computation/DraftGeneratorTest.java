/*
 * Builds a session whose index sums land at the ends of the norm tables, lets the program copy its
 * text draft to the system clipboard and checks the wording of two index lines. The expected
 * numbers come from the same tables, read through NormCalculatorTest.
 */
package de.valmevel.wais4.computation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.TestSession;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The text draft of a session copied to the clipboard.
 */
public class DraftGeneratorTest {

	/**
	 * Gives the first line that begins with start, or "" so that the contains checks below fail
	 * and report the line.
	 */
	private static String line(String text, String start) {
		for (String line : text.split("\n")) {
			if (line.startsWith(start)) {
				return line;
			}
		}
		return "";
	}

	@Test
	public void indexAtTheTableEndReadsOverOrUnderBeforeItsPercentile() throws Exception {
		final WAIS4 program = Program.get();
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Jens", "Jahn", 1975, 5, 6));
		// highest raw scores everywhere, but ZN and RD 1: SV at the top end, AGD at the bottom end
		TestSession session = LocalStoreTest.session(2020, 5, 4, 999);
		// session() caps 999 at each subtest's maximum; subtests 2 and 5 are then set to 1.
		session.setRawData(2, 1);
		session.setRawData(5, 1);
		final long sid = DatabaseConnector.getInstance().insertTestSession(pid, session);
		// Sums the raw scores of subtests 1, 4 and 8 and reads that sum's row from index00.txt;
		// AGD uses subtests 2 and 5 in index20.txt.
		String[] sv = NormCalculatorTest.row("index00.txt", "" + NormCalculatorTest.sum(session.getRawData(), 1, 4, 8));
		String[] agd = NormCalculatorTest.row("index20.txt", "" + NormCalculatorTest.sum(session.getRawData(), 2, 5));
		// Cell 2 marks the table end, "1" at the top and "-1" at the bottom, and these ends decide
		// between "über" and "unter".
		assertEquals("1", sv[2]);
		assertEquals("-1", agd[2]);

		// The second, empty invokeAndWait waits until anything copyDraft queued on the event
		// thread has run.
		SwingUtilities.invokeAndWait(() -> program.copyDraft(sid));
		SwingUtilities.invokeAndWait(() -> { });
		String draft = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// Percentiles are expected with one decimal in the default locale's format.
		DecimalFormat pr = new DecimalFormat("0.0");
		String svLine = line(draft, "Sprachverständnis (SV)");
		String agdLine = line(draft, "Arbeitsgedächtnis (AGD)");
		// The interval cell "a-b" appears in the text as "a - b".
		assertTrue(svLine.contains(
				"IQ-Wert von " + sv[1] + " (90% Vertrauensintervall: " + sv[4].replace("-", " - ")
						+ ") erzielt. Dieses Ergebnis entspricht einem Prozentrang von über " + pr.format(Float.parseFloat(sv[3])) + "."),
				svLine);
		assertTrue(agdLine.contains("Prozentrang von unter " + pr.format(Float.parseFloat(agd[3])) + "."), agdLine);
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
