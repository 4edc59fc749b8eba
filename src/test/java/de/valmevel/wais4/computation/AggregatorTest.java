/*
 * Inserts one person with two sessions, aggregates them to tab-separated text and checks every
 * data line against the norm values from NormCalculatorTest. Each column is found by its name in
 * the header line, so the checks do not depend on the column order.
 */
package de.valmevel.wais4.computation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.valmevel.wais4.data.TestLabel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The tab-separated aggregation of the sessions of the chosen persons.
 */
public class AggregatorTest {

	@Test
	public void eachSessionGivesOneLineWithItsNormValues() throws Exception {
		DataStore store = DatabaseConnector.getInstance();
		long pid = store.insertPerson(LocalStoreTest.person("Karl", "Kern", 1970, 3, 4));
		store.insertTestSession(pid, LocalStoreTest.session(2018, 1, 2, 10));
		store.insertTestSession(pid, LocalStoreTest.session(2019, 1, 2, 15));

		String[] lines = Aggregator.aggregate(new long[] { pid }).split("\n");
		// One header line and one line for each of the two sessions.
		assertEquals(3, lines.length);
		List<String> header = Arrays.asList(lines[0].split("\t"));
		Set<String> dates = new HashSet<String>();
		for (int n = 1; n < 3; n++) {
			// The limit -1 keeps trailing empty cells, so cell indices stay aligned with the
			// header.
			String[] cells = lines[n].split("\t", -1);
			dates.add(cells[2]);
			// Column 2 holds the test date, which tells which of the two sessions, and so which
			// raw score, the line belongs to.
			int raw = cells[2].equals("2.1.2018") ? 10 : 15;
			// The date passed here plays no part; only the capped raw scores for the chosen value
			// are used.
			int[] rawData = LocalStoreTest.session(2018, 1, 2, raw).getRawData();
			assertEquals("4.3.1970", cells[header.indexOf("Geburtsdatum")]);
			assertEquals("" + raw, cells[header.indexOf("Rohwert_MT")]);
			for (int i = 0; i < 19; i++) {
				assertEquals("" + NormCalculatorTest.scaled(i, rawData[i]),
						cells[header.indexOf("Wertpunkt_" + TestLabel.SUBTEST_SHORT[i])], TestLabel.SUBTEST_SHORT[i]);
			}
			int[] indices = NormCalculatorTest.indices(rawData);
			for (int k = 0; k < 5; k++) {
				assertEquals("" + indices[k], cells[header.indexOf(TestLabel.SCALE[k])], TestLabel.SCALE[k]);
			}
		}
		// Both sessions appear, each with its own date.
		assertEquals(2, dates.size());
		store.removePerson(pid);
	}
}
