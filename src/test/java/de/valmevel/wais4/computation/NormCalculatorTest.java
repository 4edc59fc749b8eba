package de.valmevel.wais4.computation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.wais4.data.AFIDiscprepanceTable;
import de.valmevel.wais4.data.DifferenceValue;
import de.valmevel.wais4.data.DiscrepanceValue;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the evaluation rests on: substitution and interpolation of missing subtests, the age
 * group and the look-ups of critical values and base rates. Expected values come from the model of
 * the placeholder tables (README) and from the table files in norms/.
 */
public class NormCalculatorTest {

	/** Scaled score of the placeholder model: round(1 + 18 r/R). */
	public static int scaled(int subtest, int raw) {
		// Math.round(double) gives a long, hence the cast. Raw 0 scales to 1 and the full range to
		// 19; half the range gives 10.
		return (int) Math.round(1 + 18.0 * raw / TestLabel.SUBTEST_RANGE[subtest]);
	}

	/** Sum of the scaled scores of the given subtests. */
	public static int sum(int[] raw, int... subtests) {
		int sum = 0;
		for (int i : subtests) {
			sum += scaled(i, raw[i]);
		}
		return sum;
	}

	/** The cells of the row of a table file in norms/ that begins with the given cells. */
	public static String[] row(String file, String... keys) throws IOException {
		for (String line : Files.readAllLines(Paths.get("norms", file))) {
			String[] cells = line.split("\t");
			// Leading cells must equal the keys as exact strings, so "40" does not match "40.0". A
			// line with fewer cells than keys throws IndexOutOfBoundsException. The first matching
			// row wins.
			if (Arrays.asList(cells).subList(0, keys.length).equals(Arrays.asList(keys))) {
				return cells;
			}
		}
		throw new IllegalArgumentException(file + " has no row " + Arrays.toString(keys));
	}

	/** Index value of a scale (0 SV .. 4 G-IQ, 5 AFI) for a sum of scaled scores. */
	public static int index(int scale, int sum) throws IOException {
		// Scale 2 reads index20.txt. Column 0 holds the sum and column 1 the index value.
		return Integer.parseInt(row("index" + scale + "0.txt", "" + sum)[1]);
	}

	/** SV, WLD, AGD, VG and G-IQ of a session with all core subtests. */
	public static int[] indices(int[] raw) throws IOException {
		int sv = sum(raw, 1, 4, 8);
		int wld = sum(raw, 0, 3, 7);
		int agd = sum(raw, 2, 5);
		int vg = sum(raw, 6, 9);
		// The G-IQ sum is the sum of the four index sums, that is, all ten core subtests.
		return new int[] { index(0, sv), index(1, wld), index(2, agd), index(3, vg), index(4, sv + wld + agd + vg) };
	}

	private static TestSession normalized(long personID, TestSession session) {
		session.setPersonID(personID);
		return NormCalculator.normalize(session);
	}

	@Test
	public void missingCoreSubtestIsSubstitutedOrInterpolated() throws Exception {
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Gerd", "Graf", 1980, 1, 1));

		// WT missing: AV takes its place; MZ missing and neither FW nor BE given: WLD is interpolated
		TestSession session = LocalStoreTest.session(2020, 5, 4, 20);
		int[] raw = session.getRawData();
		// -1 marks a missing raw value.
		raw[4] = raw[3] = raw[11] = raw[14] = -1;
		normalized(pid, session);
		// Subtest 12 stands in for subtest 4 in the SV sum.
		int sv = sum(raw, 1, 8, 12);
		// WLD is prorated from two subtests by 3/2. A sum of 21 gives 31.5, which Math.round makes
		// 32.
		int wld = (int) Math.round(sum(raw, 0, 7) * 3 / 2.0);
		assertEquals(index(0, sv), session.getIndexScale(0).getIndex());
		assertEquals(index(1, wld), session.getIndexScale(1).getIndex());
		assertEquals(index(4, sv + wld + sum(raw, 2, 5, 6, 9)), session.getIndexScale(4).getIndex());
		assertFalse(session.getInterpolatedScale(0));
		assertTrue(session.getInterpolatedScale(1));
		assertTrue(session.getRemarks().contains("durch den Untertest 'Allgemeines Verständnis (AV)' ersetzt"));

		// ZN missing and no BZF: no AGD, the G-IQ is prorated from the nine other core subtests
		session = LocalStoreTest.session(2020, 5, 4, 20);
		raw = session.getRawData();
		raw[2] = raw[10] = -1;
		normalized(pid, session);
		assertEquals(-1, session.getIndexScale(2).getIndex());
		int nine = sum(raw, 0, 1, 3, 4, 5, 6, 7, 8, 9);
		// The nine-subtest sum is prorated by 10/9, so 90 gives 100.
		assertEquals(index(4, (int) Math.round(nine * 10 / 9.0)), session.getIndexScale(4).getIndex());
		assertTrue(session.getInterpolatedScale(4));
		DatabaseConnector.getInstance().removePerson(pid);
	}

	@Test
	public void ageGroupChangesAtEachBoundary() {
		// first year of each of the 13 age groups (NormCalculator.computeAgeIndex), and the end 90
		int[] first = { 16, 18, 20, 25, 30, 35, 45, 55, 65, 70, 75, 80, 85, 90 };
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Hugo", "Hahn", 1920, 1, 1));
		for (int group = 0; group < 13; group++) {
			for (int age : new int[] { first[group], first[group + 1] - 1 }) {
				// Birth on 1 Jan 1920 and a session on 1 June of 1920 + age means exactly `age`
				// full years.
				TestSession session = normalized(pid, LocalStoreTest.session(1920 + age, 6, 1, 20));
				// the AFI critical value is looked up by the age group and differs between neighbours
				assertEquals(AFIDiscprepanceTable.getCriticalValue(group, false),
						session.getAfiDifference().getCriticalValue(), "Alter " + age);
			}
		}
		DatabaseConnector.getInstance().removePerson(pid);
	}

	@Test
	public void criticalValuesAndBaseRatesAreLookedUp() throws Exception {
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Ida", "Iser", 1980, 1, 1));
		TestSession session = normalized(pid, LocalStoreTest.session(2020, 5, 4, 20));
		int[] raw = session.getRawData();
		List<String> b3 = Arrays.asList(row("b3.dat", "b3"));

		// Tabelle F, SV-WLD: critical value of the age group (40: 35-44), base rate by the size and sign
		DifferenceValue svWld = session.getScaleDifference()[0];
		// d = SV - WLD. A negative d reads b2 column 1, zero or positive reads column 2, both at
		// |d|.
		int d = indices(raw)[0] - indices(raw)[1];
		assertEquals(Float.parseFloat(row("b1.txt", "35-44", ".15")[2]), svWld.getCriticalValue());
		assertEquals(Float.parseFloat(row("b2_gesamt.dat", "" + Math.abs(d))[d < 0 ? 1 : 2]), svWld.getBaserate());
		// ZN-RD: the .15 values lie below the diagonal of b3
		assertEquals(Float.parseFloat(row("b3.dat", "RD")[b3.indexOf("ZN")]),
				session.getScaleDifference()[7].getCriticalValue());
		// Tabelle G: MT (6) against the mean of the ten core subtests (106 / 10): |6 - 10.6| = 4.6 lies
		// between the 2 % (4.68) and 5 % (3.94) thresholds of b5
		DiscrepanceValue mt = session.getDiscSubTest()[0];
		// This pins the sum 106 that the mean of 10.6 in the comment above rests on.
		assertEquals(106, sum(raw, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
		assertEquals(Float.parseFloat(row("b5.txt", "MT")[1]), mt.getCriticalValue());
		assertEquals("2% - 5%", mt.getResult());

		// significance level .05
		session.setSignificance1(true);
		session.setSignificance2(true);
		// Normalized again, so the new significance flags take effect.
		normalized(pid, session);
		assertEquals(Float.parseFloat(row("b1.txt", "35-44", ".05")[2]), session.getScaleDifference()[0].getCriticalValue());
		// At .05 the value lies above the diagonal: row ZN, column RD, the mirror of the .15
		// look-up.
		assertEquals(Float.parseFloat(row("b3.dat", "ZN")[b3.indexOf("RD")]),
				session.getScaleDifference()[7].getCriticalValue());
		assertEquals(Float.parseFloat(row("b5.txt", "MT")[2]), session.getDiscSubTest()[0].getCriticalValue());
		DatabaseConnector.getInstance().removePerson(pid);
	}

	@Test
	public void sessionReadFromADatFileIsEvaluatedLikeTheOriginal() throws Exception {
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Jan", "Jung", 1980, 1, 1));
		TestSession session = LocalStoreTest.session(2020, 5, 4, 20);
		// With subtest 4 missing, substitution and its remark must survive the round trip.
		session.setRawData(4, -1);
		// written and read as the .dat export and import do
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(session);
		}
		TestSession read = (TestSession) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Both are evaluated only after serialization, so the copy carries raw data and flags but
		// no results.
		normalized(pid, session);
		normalized(pid, read);
		assertArrayEquals(session.getIndexData(), read.getIndexData());
		assertEquals(session.getIndexScale(0).getIndex(), read.getIndexScale(0).getIndex());
		assertEquals(session.getScaleDifference()[7].getCriticalValue(), read.getScaleDifference()[7].getCriticalValue());
		assertEquals(session.getLongestSpanDifference()[0].getBaserate(), read.getLongestSpanDifference()[0].getBaserate());
		assertTrue(read.getRemarks().startsWith("Im Index 'Sprachverständnis' wurde ein Kerntest"));
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
