/*
 * Computes the norm results of one test session in a fixed sequence. The subtest tables are loaded
 * from a serialized resource and cached in a static field. Raw scores are turned into scaled
 * subtest values for the person's age group. These are summed into four index scales, a GIQ and an
 * AFI, with substitution, interpolation or invalidation for missing and zero results. The index
 * and subtest scores then feed the discrepancy comparisons (Table F), the strengths and weaknesses
 * (Table G), the process differences (Table H), the longest-span base rates and the AFI-versus-GIQ
 * comparison. Every step writes its results and German remarks into the TestSession, which each
 * entry point returns or fills.
 */
package de.valmevel.wais4.computation;

import de.valmevel.tools.math.DateException;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.AFIDiscprepanceTable;
import de.valmevel.wais4.data.AbsoluteIndexDifference;
import de.valmevel.wais4.data.AbsoluteSubtestDifference;
import de.valmevel.wais4.data.CummulatedPercentageIndex;
import de.valmevel.wais4.data.CummulatedPercentageSubtest;
import de.valmevel.wais4.data.DifferenceValue;
import de.valmevel.wais4.data.DiscrepanceValue;
import de.valmevel.wais4.data.IndexTable;
import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.LongestSpan;
import de.valmevel.wais4.data.LongestSpanDifference;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.ProcessTable;
import de.valmevel.wais4.data.SubtestDifference;
import de.valmevel.wais4.data.SubtestTable;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Die Hauptklasse der Normwertberechnung.
 */
public class NormCalculator
{

	/**
	 * Referenz auf die Normwert-Tabellen der Untertests.
	 */
	private static SubtestTable[] subtestTable = null;


	/**
	 * Normiert einen Datensatz aus der Datenbank.
	 * @param sessionid die ID des Datensatzes, der normiert werden soll
	 * @return den normierten Datensatz
	 */
	public static TestSession normalize(long sessionid)
	{
		// Loads the stored session through the DatabaseConnector singleton and runs the full
		// computation on it.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);

		// Delegates, so the database path and the in-memory path produce identical results.
		return normalize(session);
	}


	/**
	 * Fuehrt die Normwertberechnung durch.
	 * @param session das TestSession-Objekt, das normiert werden soll
	 * @return das normierte TestSession-Objekt
	 */
	public static TestSession normalize(TestSession session)
	{
		// init tables
		try
		{
			// A load failure is only reported here and does not stop the run; the later steps
			// still run on a null table cache.
			initializeSubtestNorms();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(
				null,
				"Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten.\n" +
				"Die Daten können nicht ausgewertet werden.\n" +
				"\nFehlermeldung:\n" + e.getMessage(),
				"Fehler bei der Initialisierung",
				JOptionPane.ERROR_MESSAGE);

			// With subtestTable still null, computeSubtestNorms leaves every scaled value at -1,
			// so the index steps below add their "cannot be computed" remarks on top of this one.
			session.addRemarks("Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten. Die Ergebnisse konnten entweder gar nicht, oder nur unvollständig ausgewertet werden.");
		}

		// compute age
		Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());

		try
		{
			// The age is derived from the stored birth day and the test day; every table lookup
			// below depends on it through ageIndex or session.getAge(0).
			session.setAge(AgeCalculator.computeAge(person.getBirthDay(), session.getTestDay()));
		}
		catch (DateException e)
		{
			e.printStackTrace();

			session.addRemarks("Bei der Berechnung des Alters ist ein Fehler aufgetreten.");

			// Without a valid age no age group can be chosen, so the session comes back with only
			// the remark and none of the norm steps below.
			return session;
		}

		// Computed once and shared by the steps that need age-group tables: the subtest norms, the
		// longest-span base rates and the AFI comparison.
		int ageIndex = computeAgeIndex(session);

		// compute norms
		computeSubtestNorms(session, ageIndex);
		// Must follow computeSubtestNorms, because it reads the scaled values from
		// session.getIndexData; it writes the index scales 0 to 4 and the AFI that all later steps
		// read.
		computeIndicees2(session);
		// Reads the index scales and the GIQ just written, so it cannot run before
		// computeIndicees2.
		computeDifferences(session);
		// Uses session means and scaled subtest values; its comparison mode comes from
		// session.isComparison2.
		computeStrength(session);
		// Reads the process scaled values in index data slots 15 to 18, which computeSubtestNorms
		// filled.
		computeProcess(session);
		// Fills index data slots 19 to 22 itself, which computeSubtestNorms leaves at -1.
		computeLongestSpanBaseRate(session, ageIndex);
		// Kept last, so that it sees the GIQ (index scale 4) and the AFI set by computeIndicees2.
		computeAFIDifference(session, ageIndex);

		return session;
	}


	/**
	 * Berechnet nur die Normwerte der Untertests, die Indizes und den AFI-Vergleich.
	 * @param session das TestSession-Objekt, das normiert werden soll
	 * @param ageIndex der Index der Altersgruppe
	 * @return das normierte TestSession-Objekt
	 */
	public static TestSession normalizeQuick(TestSession session, int ageIndex)
	{
		// init tables
		try
		{
			// Same error handling as in normalize: a failed load is reported, and the computation
			// continues without tables.
			initializeSubtestNorms();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(
				null,
				"Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten.\n" +
				"Die Daten können nicht ausgewertet werden.\n" +
				"\nFehlermeldung:\n" + e.getMessage(),
				"Fehler bei der Initialisierung",
				JOptionPane.ERROR_MESSAGE);

			session.addRemarks("Bei der Initialisierung der Normwert-Tabellen ist ein Fehler aufgetreten. Die Ergebnisse konnten entweder gar nicht, oder nur unvollständig ausgewertet werden.");
		}

		// compute norms
		computeSubtestNorms(session, ageIndex);
		// The caller supplies ageIndex, so no age is computed here; differences, strengths,
		// process values and longest-span rates are left unchanged in the session.
		computeIndicees2(session);
		// Still needs the GIQ and AFI from computeIndicees2, so the order of these three calls
		// matters.
		computeAFIDifference(session, ageIndex);

		return session;
	}


	/**
	 * Fuehrt eine Probenormwertberechnung durch
	 */
	public static void initialize()
	{
		// A fresh, empty session with age group 0 runs the whole chain once; its results are
		// discarded.
		TestSession session = new TestSession();
		// Age group 0 is the youngest group (below 18 in computeAgeIndex).
		int ageIndex = 0;

		// init tables
		initializeSubtestNorms();

		// compute norms
		computeSubtestNorms(session, ageIndex);
		// Unlike normalize, nothing here catches the IllegalStateException from
		// initializeSubtestNorms, so a load failure propagates to the caller of initialize.
		computeIndicees2(session);
		computeDifferences(session);
		computeStrength(session);
		computeProcess(session);
		computeLongestSpanBaseRate(session, ageIndex);
		computeAFIDifference(session, ageIndex);
	}


	/**
	 * Maps the first age component of the session to one of 13 age groups, 0 to 12, which index
	 * the subtest tables and the other age-dependent tables.
	 */
	private static int computeAgeIndex(TestSession session)
	{
		int ageIndex = 0;

		// The checks run from the oldest group downwards, so the first lower bound reached wins;
		// for example, 47 fails 85 through 55, passes 45 and yields 6, and 17 falls through to
		// group 0.
		if (session.getAge(0) >= 85)
		{
			ageIndex = 12;
		}
		else if (session.getAge(0) >= 80)
		{
			ageIndex = 11;
		}
		else if (session.getAge(0) >= 75)
		{
			ageIndex = 10;
		}
		else if (session.getAge(0) >= 70)
		{
			ageIndex = 9;
		}
		else if (session.getAge(0) >= 65)
		{
			ageIndex = 8;
		}
		else if (session.getAge(0) >= 55)
		{
			ageIndex = 7;
		}
		else if (session.getAge(0) >= 45)
		{
			ageIndex = 6;
		}
		else if (session.getAge(0) >= 35)
		{
			ageIndex = 5;
		}
		else if (session.getAge(0) >= 30)
		{
			ageIndex = 4;
		}
		else if (session.getAge(0) >= 25)
		{
			ageIndex = 3;
		}
		else if (session.getAge(0) >= 20)
		{
			ageIndex = 2;
		}
		else if (session.getAge(0) >= 18)
		{
			ageIndex = 1;
		}
		else
		{
			ageIndex = 0;
		}

		// Values below 18, including 0 or negative ages, all end up in group 0.
		return ageIndex;
	}


	/**
	 * Liest die Normwerttabellen ein und initialisiert sie korrekt, wenn
	 * sie noch nicht eingelesen wurden.
	 *
	 */
	private static void initializeSubtestNorms()
	{
		// The tables are deserialized once and cached in the static field. If loading fails, the
		// field stays null, so the next call tries again, and the error goes on to the caller.
		if (subtestTable == null)
		{
		    try
			{
		    	// The resource is resolved relative to the package of the WAIS4 class; if it is
		    	// absent, getResourceAsStream yields null and the ObjectInputStream constructor
		    	// throws, which the catch below handles.
		    	ObjectInputStream in = new ObjectInputStream(
		    			WAIS4.class.getResourceAsStream("norms/subtests.ser"));

		        // The stream must contain one SubtestTable array indexed by age group, matching
		        // the 0 to 12 range from computeAgeIndex.
		        subtestTable = (SubtestTable[]) in.readObject();

		        in.close();
			}
			catch (Exception e)
			{
				// This dialog is shown in addition to the one in normalize and normalizeQuick, so
				// a failed load shows two dialogs in a row.
				JOptionPane.showMessageDialog(
						null,
						"Beim Einlesen der Normdaten der Untertests (subtests.ser) ist " +
						"ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
						"Fehler beim Einlesen der Normwerte",
						JOptionPane.ERROR_MESSAGE
					);
				e.printStackTrace();
				// Wrapping in an unchecked exception lets callers decide; normalize catches it and
				// carries on, while initialize lets it through.
				throw new IllegalStateException(e);
			}
		}
	}


	/**
	 * Berechnet die Indexwerte der Untertests aus den Rohwerten.
	 * @param session
	 * @param ageIndex
	 */
	private static void computeSubtestNorms(TestSession session, int ageIndex)
	{
		// Twenty-three slots, one per index data entry; -1 marks "no scaled value" and is what the
		// index steps test for.
		int[] indexData = new int[] {
				-1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1,
				-1, -1, -1, -1,
				-1, -1, -1, -1, -1,
				-1, -1, -1, -1
		};

		// calculate index values
		for (int i = 0; i < 19; i++)
		{
			// The raw score is looked up in the table of the person's age group for subtest i;
			// without tables (loading failed) every slot keeps -1.
			if (subtestTable != null)
			{
				indexData[i] = subtestTable[ageIndex].getValue(i, session.getRawData(i));
			}
		}

		// Replaces the session's whole index data array, so slots 19 to 22 are -1 here until
		// computeLongestSpanBaseRate sets them.
		session.setIndexData(indexData);
	}


	/**
	 * Sums scaled core subtests into the index scales and GIQ from counts of missing and zero
	 * results; the normalize paths call computeIndicees2 instead.
	 */
	private static void computeIndicees(TestSession session)
	{
		// Each row is one scale (0 SV, 1 WLD, 2 AGD, 3 VG); the leading entries are the core tests
		// and the trailing entries are the optional substitutes, so the column positions used
		// below (3 and 4 for WLD, 2 for AGD and VG) depend on this layout.
		int[][] value = new int[][] {
				// SV
				{
					session.getIndexData(1),
					session.getIndexData(4),
					session.getIndexData(8),
					session.getIndexData(12)	// AV
				},
				// WLD
				{
					session.getIndexData(0),	// MT
					session.getIndexData(3),
					session.getIndexData(7),
					session.getIndexData(11),	// FW
					session.getIndexData(14)	// BE
				},
				// AGD
				{
					session.getIndexData(2),	// ZN
					session.getIndexData(5),	// RD
					session.getIndexData(10)	// BZF
				},
				// VG
				{
					session.getIndexData(6),	// SYS
					session.getIndexData(9),	// ZST
					session.getIndexData(13)	// DT
				}
		};

		// raw values for the zero checks
		int[][] rawValue = new int[][] {
				// SV
				{
					session.getRawData(1),
					session.getRawData(4),
					session.getRawData(8),
					session.getRawData(12)
				},
				// WLD
				{
					session.getRawData(0),
					session.getRawData(3),
					session.getRawData(7),
					session.getRawData(11),
					session.getRawData(14)
				},
				// AGD
				{
					session.getRawData(2),
					session.getRawData(5),
					session.getRawData(10)
				},
				// VG
				{
					session.getRawData(6),
					session.getRawData(9),
					session.getRawData(13)
				}
		};

		// Slot 4 of sum holds the GIQ; per scale, test counts the subtests that went into sum,
		// missing the core tests without a scaled value, and zero the raw scores of 0; coreTests
		// counts valid core tests over all scales.
		int[] sum = new int[5];			// +1 for the GIQ
		int[] coreTestSum = new int[5];	// core tests only
		int[] missing = new int[5];
		int[] zero = new int[5];
		int[] test = new int[5];
		int coreTests = 0;

		// SV
		for (int i = 0; i < 3; i++)
		{
			// Only core columns are visited here; a raw score of 0 is counted in zero even when
			// its scaled value was found and summed.
			if (value[0][i] > -1)
			{
				sum[0] += value[0][i];
				coreTestSum[0] += value[0][i];
				coreTests++;
				test[0]++;
			}
			else
			{
				missing[0]++;
			}

			if (rawValue[0][i] == 0)
			{
				zero[0]++;
			}
		}

		// Exactly one missing core test is made up by the optional AV; without AV the two
		// remaining tests are scaled up to three.
		if (missing[0] > 0)
		{
			if (missing[0] > 1)
			{
				session.addRemarks("Im Index 'Sprachverständnis' fehlen zwei oder mehr Untertests. Der Index kann nicht berechnet werden.");

				sum[0] = -1;
			}
			else if (value[0][3] > -1)
			{
				test[0]++;
				sum[0] += value[0][3];

				// check for zeros
				session.addRemarks("Im Index 'Sprachverständnis' wurde ein Kerntest durch den Untertest 'Allgemeines Verständnis (AV)' ersetzt.");

				if (rawValue[0][3] == 0)
				{
					zero[0]++;
				}
			}
			else
			{
				// Scales two core results up to three: for example, 10 + 11 = 21, 21 × 3 / 2 =
				// 31.5, which rounds half up to 32.
				sum[0] = (int) round(sum[0] * 3 / 2., 0);
				session.setInterpolatedScale(true, 0);
				session.addRemarks("Im Index 'Sprachverständnis' liegen nur die Ergebnisse von zwei Kerntests vor. Der Gesamtwert der Skala wurde interpoliert.");
			}
		}

		// The zero rule overrides any substitution or interpolation above and applies even when no
		// core test is missing.
		if (zero[0] > 1)
		{
			session.addRemarks("Bei mehr als einem Untertest des Index 'Sprachverständnis' wurde ein Rohwert von 0 erzielt. Der Index kann nicht berechnet werden.");

			sum[0] = -1;
		}

		// WLD
		for (int i = 0; i < 3; i++) // 3 tests
		{
			if (value[1][i] > -1)
			{
				sum[1] += value[1][i];
				coreTestSum[1] += value[1][i];
				coreTests++;
				test[1]++;
			}
			else
			{
				missing[1]++;
			}

			if (rawValue[1][i] == 0)
			{
				zero[1]++;
			}
		}

		if (missing[1] > 0)
		{
			if (missing[1] > 1)
			{
				session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' fehlen zwei oder mehr Untertests. Der Index kann nicht berechnet werden.");

				sum[1] = -1;
			}
			else if (value[1][3] > -1)
			{
				sum[1] += value[1][3];
				test[1]++;

				session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Kerntest durch den Untertest 'Formenwaage (FW)' ersetzt.");

				if (rawValue[1][3] == 0)
				{
					zero[1]++;
				}
			}
			else if (value[1][4] > -1)
			{
				sum[1] += value[1][4];
				test[1]++;

				session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Kerntest durch den Untertest 'Bilder ergänzen (BE)' ersetzt.");

				if (rawValue[1][4] == 0)
				{
					zero[1]++;
				}
			}
			else
			{
				// FW is tried before BE, so when both are present only FW enters the WLD sum.
				sum[1] = (int) round(sum[1] * 3 / 2., 0);
				session.setInterpolatedScale(true, 1);
				session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' liegen nur die Ergebnisse von zwei Kerntests vor. Der Gesamtwert der Skala wurde interpoliert.");
			}
		}

		if (zero[1] > 1)
		{
			session.addRemarks("Bei mehr als einem Kerntests des Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Rohwert von 0 erzielt. Der Index kann nicht berechnet werden.");

			sum[1] = -1;
		}

		// AGD
		for (int i = 0; i < 2; i++) // only 2 tests
		{
			if (value[2][i] > -1)
			{
				sum[2] += value[2][i];
				coreTestSum[2] += value[2][i];
				coreTests++;
				test[2]++;
			}
			else
			{
				missing[2]++;
			}

			if (rawValue[2][i] == 0)
			{
				zero[2]++;
			}
		}

		if (missing[2] > 0)
		{
			if (missing[2] > 1)
			{
				session.addRemarks("Im Index 'Arbeitsgedächtnis' fehlen zwei Untertests. Der Index kann nicht berechnet werden.");

				sum[2] = -1;
			}
			else if (value[2][2] > -1)
			{
				sum[2] += value[2][2];
				test[2]++;

				session.addRemarks("Im Index 'Arbeitsgedächtnis' wurde ein Kerntest durch den Untertest 'Buchstaben-Zahlen-Folgen (BZF)' ersetzt.");

				if (rawValue[2][2] == 0)
				{
					zero[2]++;
				}
			}
			else
			{
				// AGD and VG have no interpolation: one missing core test without the optional
				// test invalidates the scale.
				sum[2] = -1;
				session.addRemarks("Im Index 'Arbeitsgedächtnis' fehlt mindestens ein Untertest und es liegt kein Ergebnis im optionalen Test BZF vor. Der Index kann nicht berechnet werden.");
			}
		}

		if (zero[2] > 1)
		{
			session.addRemarks("Bei den beiden Untertests des Index 'Arbeitsgedächtnis' wurde ein Rohwert von 0 erzielt. Der Index kann nicht berechnet werden.");

			sum[2] = -1;
		}

		// VG
		for (int i = 0; i < 2; i++) // minimal 2 tests
		{
			if (value[3][i] > -1)
			{
				sum[3] += value[3][i];
				coreTestSum[3] += value[3][i];
				coreTests++;
				test[3]++;
			}
			else
			{
				missing[3]++;
			}

			if (rawValue[3][i] == 0)
			{
				zero[3]++;
			}
		}

		if (missing[3] > 0)
		{
			if (missing[3] > 1)
			{
				sum[3] = -1;
				session.addRemarks("Im Index 'Verarbeitungsgeschwindigkeit' fehlen zwei Untertests. Der Index kann nicht berechnet werden.");
			}
			else if (value[3][2] > -1)
			{
				sum[3] += value[3][2];
				test[3]++;

				session.addRemarks("Im Index 'Verarbeitungsgeschwindigkeit' wurde ein Kerntest durch den Untertest 'Durchstreich-Test (DT)' ersetzt.");

				if (rawValue[3][2] == 0)
				{
					zero[3]++;
				}
			}
			else
			{
				sum[3] = -1;
				session.addRemarks("Im Index 'Verarbeitungsgeschwindigkeit' fehlt mindestens ein Untertest und es liegt kein Ergebnis im optionalen Test DT vor. Der Index kann nicht berechnet werden.");
			}
		}

		if (zero[3] > 1)
		{
			sum[3] = -1;

			session.addRemarks("Bei beiden Untertests des Index 'Verarbeitungsgeschwindigkeit' wurde ein Rohwert von 0 erzielt. Der Index kann nicht berechnet werden.");
		}

		// check for zeros
		if (zero[0] > 1 || zero[1] > 1 || zero[2] > 1 || zero[3] > 1)
		{
			// A single scale with more than one zero raw score blocks the GIQ even when that
			// scale's sum would otherwise be valid.
			session.addRemarks("Es sind in zu vielen Kerntests Rohwerte von 0 aufgetreten. Der Gesamt-IQ darf nicht berechnet werden.");
			sum[4] = -1;
		}
		else
		{
			// compute GIQ
			if (sum[0] > -1 && sum[1] > -1)
			{
				if (test[2] > 0 && test[3] > 0)
				{
					// With ten core tests in total, fewer than eight valid ones means at least
					// three are missing, and no GIQ is formed.
					if (coreTests < 8)
					{
						session.addRemarks("Es stehen weniger als acht Kerntests zu Verfügung. Der Gesamt-IQ kann nicht berechnet werden.");
						sum[4] = -1;
					}
					else
					{
						if (test[2] == 1 && test[3] == 1)
						{
							sum[4] = coreTestSum[0] + coreTestSum[1] +
									 coreTestSum[2] + coreTestSum[3];

							// Uses core sums only and prorates eight values up to ten: for
							// example, 80 × 10 / 8 = 100.
							sum[4] = (int) round((sum[4] * 10/8.0), 0);

							session.addRemarks("Es stehen acht Untertestergebnisse für die Berechnung des Gesamt-IQ zur Verfügung. Der Gesamt-IQ wurde aus diesen acht Werten interpoliert.");
						}
						else if (test[2] == 1)
						{
							sum[4] = sum[0] + sum[1] + coreTestSum[2] + sum[3];
							// Nine values are prorated to ten: 91 × 10 / 9 = 101.11 rounds to 101;
							// the AGD part is its core sum alone, leaving out any BZF substitute.
							sum[4] = (int) round((sum[4] * 10/9.0), 0);

							session.addRemarks("Es stehen neun Untertestergebnisse für die Berechnung des Gesamt-IQ zur Verfügung. Der Gesamt-IQ wurde aus diesen neun Werten interpoliert.");
						}
						else if (test[3] == 1)
						{
							sum[4] = sum[0] + sum[1] + sum[2] + coreTestSum[3];
							sum[4] = (int) round((sum[4] * 10/9.0), 0);

							session.addRemarks("Es stehen neun Untertestergebnisse für die Berechnung des Gesamt-IQ zur Verfügung. Der Gesamt-IQ wurde aus diesen neun Werten interpoliert.");
						}
						else
						{
							// All four sums, including any substitutes and interpolations, are
							// added without prorating.
							sum[4] = sum[0] + sum[1] + sum[2] + sum[3];
						}
					}
				}
				else
				{
					session.addRemarks("Da in den Indizes AGD und/oder VG kein gültiges Untertestergebnis vorliegt, kann der Gesamt-IQ nicht berechnet werden.");
					sum[4] = -1;
				}
			}
			else
			{
				session.addRemarks("Der Gesamt-IQ und der AFI können nicht berechnet werden, da die Indizes SV und/oder WLD nicht berechnet werden können.");
				sum[4] = -1;
			}
		}

		// save values
		for (int i = 0; i < sum.length; i++)
		{
			// A sum of -1 becomes an empty IndexValue; every other sum is looked up in the norm
			// table of its scale i.
			if (sum[i] == -1)
			{
				session.setIndexScale(i, new IndexValue());
			}
			else
			{
				session.setIndexScale(i, IndexTable.getIndexValue(i, sum[i]));
			}
		}

		// compute AFI
		int AFI = -1;
		if (sum[0] > -1 && sum[1] > -1)
		{
			// The AFI uses the SV and WLD sums only, looked up in table 5; when either is invalid,
			// the session's AFI is not touched.
			AFI = sum[0] + sum[1];
			session.setAFI(IndexTable.getIndexValue(5, AFI));
		}
	}


	/**
	 * Find substitutions and their results and save it in this session
	 * @param session the session to compute
	 */
	@SuppressWarnings("unchecked")
	private static void computeIndicees2(TestSession session)
	{
		// Sorts every core subtest into valid, zero-raw or missing per scale, and then decides per
		// scale among full sum, substitution, interpolation, zero credit or invalidation. It
		// counts substitutions and interpolations, since more than two rule out the GIQ. Finally
		// it prorates the GIQ for the few handled incomplete patterns and stores all five scales
		// and the AFI.
		int[][] value = new int[][] {
				// SV
				{
					session.getIndexData(1),
					session.getIndexData(4),
					session.getIndexData(8),
					session.getIndexData(12)	// AV
				},
				// WLD
				{
					session.getIndexData(0),	// MT
					session.getIndexData(3),
					session.getIndexData(7),
					session.getIndexData(11),	// FW
					session.getIndexData(14)	// BE
				},
				// AGD
				{
					session.getIndexData(2),	// ZN
					session.getIndexData(5),	// RD
					session.getIndexData(10)	// BZF
				},
				// VG
				{
					session.getIndexData(6),	// SYS
					session.getIndexData(9),	// ZST
					session.getIndexData(13)	// DT
				}
		};

		int[][] rawValue = new int[][] {
				// SV
				{
					session.getRawData(1),
					session.getRawData(4),
					session.getRawData(8),
					session.getRawData(12)
				},
				// WLD
				{
					session.getRawData(0),
					session.getRawData(3),
					session.getRawData(7),
					session.getRawData(11),
					session.getRawData(14)
				},
				// AGD
				{
					session.getRawData(2),
					session.getRawData(5),
					session.getRawData(10)
				},
				// VG
				{
					session.getRawData(6),
					session.getRawData(9),
					session.getRawData(13)
				}
		};

		// Per-scale lists of column positions; the raw type is needed because Java cannot create
		// generic arrays, hence the suppressed warning.
		ArrayList<Integer>[] zeroList = new ArrayList[] {
			new ArrayList<Integer>(),
			new ArrayList<Integer>(),
			new ArrayList<Integer>(),
			new ArrayList<Integer>()
		};

		ArrayList<Integer>[] missingList = new ArrayList[] {
			new ArrayList<Integer>(),
			new ArrayList<Integer>(),
			new ArrayList<Integer>(),
			new ArrayList<Integer>()
		};

		ArrayList<Integer>[] validList = new ArrayList[] {
			new ArrayList<Integer>(),
			new ArrayList<Integer>(),
			new ArrayList<Integer>(),
			new ArrayList<Integer>()
		};

		// Core test count per scale (SV, WLD, AGD, VG); columns at or beyond these counts are the
		// optional substitutes in value and rawValue.
		int[] number = new int[] {
			3, 3, 2, 2
		};

		int[] sum = new int[5];			// + GIQ
		int substitutions = 0;


		for (int scale = 0; scale < 4; scale++)
		{
			for (int i = 0; i < number[scale]; i++)
			{
				// A test is valid only when both the scaled value and the raw score are positive.
				// A raw 0 goes to zeroList whatever its scaled value. A scaled -1 with a nonzero
				// raw goes to missingList. A scaled 0 with a positive raw lands in neither list.
				if (value[scale][i] > 0 && rawValue[scale][i] > 0)
				{
					sum[scale] += value[scale][i];
					validList[scale].add(i);
				}
				else
				{
					if (rawValue[scale][i] == 0)
					{
						zeroList[scale].add(i);
					}
					else if (value[scale][i] == -1)
					{
						missingList[scale].add(i);
					}
				}
			}
		}

		// SV is full only with three valid core tests; the branches below cover one missing, one
		// zero with one valid, and one zero with two valid.
		if (validList[0].size() != 3)
		{
			if (validList[0].size() == 2 && missingList[0].size() == 1)
			{
				if (value[0][3] > -1)
				{
					sum[0] += value[0][3];
					session.addRemarks("Im Index 'Sprachverständnis' wurde ein Kerntest durch den Untertest 'Allgemeines Verständnis (AV)' ersetzt. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");

					substitutions++;

					if (rawValue[0][3] == 0)
					{
						zeroList[0].add(3);
					}
				}
				else
				{
					// Interpolation marks SV, the GIQ (4) and the AFI (5) as interpolated and also
					// counts toward the substitution limit; for example, 9 + 12 = 21 becomes 31.5,
					// rounded half up to 32.
					sum[0] = (int) round(sum[0] * 3 / 2., 0);

					session.setInterpolatedScale(true, 0);
					session.setInterpolatedScale(true, 4);
					session.setInterpolatedScale(true, 5);

					substitutions++;

					session.addRemarks("Der Gesamtwert der Skala 'Sprachverständnis' wurde interpoliert. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");
				}
			}
			else if (validList[0].size() == 1 && zeroList[0].size() >= 1)
			{
				// The zero-raw test is credited with a scaled value of 1 before the remaining gap
				// is filled by AV; if AV is unusable, the scale is invalid despite that credit.
				sum[0]++;

				if (value[0][3] > -1 && rawValue[0][3] > 0)
				{
					sum[0] += value[0][3];
					session.addRemarks("Im Index 'Sprachverständnis' wurde ein Kerntest durch den Untertest 'Allgemeines Verständnis (AV)' ersetzt. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");

					substitutions++;
				}
				else
				{
					sum[0] = -1;
					session.addRemarks("Der Gesamtwert der Skala 'Sprachverständnis' kann nicht berechnet werden.");
				}
			}
			else if (validList[0].size() == 2 && zeroList[0].size() == 1)
			{
				// One zero raw score among two valid tests counts as a scaled value of 1 and is
				// moved into validList, so that the GIQ branches below treat SV as three valid
				// tests; no substitution is counted.
				sum[0]++;
				validList[0].add(zeroList[0].get(0));
			}
			else
			{
				sum[0] = -1;
				session.addRemarks("Der Gesamtwert der Skala 'Sprachverständnis' kann nicht berechnet werden.");
			}
		}

		// The same pattern as SV, but with two substitutes tried in order, FW (column 3) and then
		// BE (column 4), each needing a positive raw score.
		if (validList[1].size() != 3)
		{
			if (validList[1].size() == 2 && missingList[1].size() == 1)
			{
				if (value[1][3] > -1 && rawValue[1][3] > 0)
				{
					sum[1] += value[1][3];
					session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Kerntest durch den Untertest 'Formenwaage (FW)' ersetzt. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");

					substitutions++;
				}
				else if (value[1][4] > -1 && rawValue[1][4] > 0)
				{
					sum[1] += value[1][4];
					session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Kerntest durch den Untertest 'Bilder ergänzen' ersetzt. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");

					substitutions++;
				}
				else if (rawValue[1][3] == 0 && rawValue[1][4] == 0)
				{
					// When both substitutes have raw scores of 0, a point of 1 is credited in
					// place of the missing test, and it counts as a substitution.
					sum[1]++;

					session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde durch einen optionalen Untertest ersetzt. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");

					substitutions++;
				}
				else
				{
					sum[1] = (int) round(sum[1] * 3 / 2., 0);

					session.setInterpolatedScale(true, 1);
					session.setInterpolatedScale(true, 4);
					session.setInterpolatedScale(true, 5);

					substitutions++;

					session.addRemarks("Der Gesamtwert der Skala 'Wahrnehmungsgebundenes Logisches Denken' wurde interpoliert. Die Aussagefähigkeit der Skala, des Gesamt-IQ und des AFI ist eingeschränkt.");
				}
			}
			else if (validList[1].size() == 1 && zeroList[1].size() >= 1)
			{
				sum[1]++;

				if (value[1][3] > -1 && rawValue[1][3] > 0)
				{
					sum[1] += value[1][3];
					session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Kerntest durch den Untertest 'Formenwaage (FW)' ersetzt. Die Aussagefähigkeit der Skala und des Gesamt-IQ ist eingeschränkt.");

					substitutions++;
				}
				else if (value[1][4] > -1 && rawValue[1][4] > 0)
				{
					sum[1] += value[1][4];
					session.addRemarks("Im Index 'Wahrnehmungsgebundenes Logisches Denken' wurde ein Kerntest durch den Untertest 'Bilder ergänzen' ersetzt. Die Aussagefähigkeit der Skala und des Gesamt-IQ ist eingeschränkt.");

					substitutions++;

					zeroList[1].add(3);
				}
				else
				{
					sum[1] = -1;
					session.addRemarks("Der Gesamtwert der Skala 'Wahrnehmungsgebundenes Logisches Denken' kann nicht berechnet werden.");
				}
			}
			else if (validList[1].size() == 2 && zeroList[1].size() == 1)
			{
				sum[1]++;
				validList[1].add(zeroList[1].get(0));
			}
			else
			{
				sum[1] = -1;
				session.addRemarks("Der Gesamtwert der Skala 'Wahrnehmungsgebundenes Logisches Denken' kann nicht berechnet werden.");
			}
		}

		// AGD has two core tests; a single zero raw score next to one valid test is credited as 1,
		// without a substitution count.
		if (validList[2].size() != 2)
		{
			if (validList[2].size() == 1 && zeroList[2].size() == 1)
			{
				// Here validList keeps one entry, so the GIQ proration below, which checks for sum
				// -1, does not apply to this case, because sum[2] stays valid.
				sum[2]++;
			}
			else if (validList[2].size() == 1 && missingList[2].size() == 1)
			{
				if (value[2][2] > -1)
				{
					sum[2] += value[2][2];
					session.addRemarks("Im Index 'Arbeitsgedächtnis' wurde ein Kerntest durch den Untertest 'Buchstaben-Zahlen-Folgen (BZF)' ersetzt. Die Aussagefähigkeit der Skala und des Gesamt-IQ ist eingeschränkt.");

					substitutions++;

					if (rawValue[2][2] == 0)
					{
						zeroList[2].add(2);
					}
				}
				else
				{
					sum[2] = -1;
					session.addRemarks("Der Gesamtwert der Skala 'Arbeitsgedächtnis' kann nicht berechnet werden.");
				}
			}
			else
			{
				sum[2] = -1;
				session.addRemarks("Der Gesamtwert der Skala 'Arbeitsgedächtnis' kann nicht berechnet werden.");
			}
		}

		// Mirrors AGD, with DT in column 2 as the only substitute.
		if (validList[3].size() != 2)
		{
			if (validList[3].size() == 1 && zeroList[3].size() == 1)
			{
				sum[3]++;
			}
			else if (validList[3].size() == 1 && missingList[3].size() == 1)
			{
				if (value[3][2] > -1)
				{
					sum[3] += value[3][2];
					session.addRemarks("Im Index 'Verarbeitungsgeschwindigkeit' wurde ein Kerntest durch den Untertest 'Durchstreichtest' ersetzt. Die Aussagefähigkeit der Skala und des Gesamt-IQ ist eingeschränkt.");

					substitutions++;

					if (rawValue[3][2] == 0)
					{
						zeroList[3].add(2);
					}
				}
				else
				{
					sum[3] = -1;
					session.addRemarks("Der Gesamtwert der Skala 'Verarbeitungsgeschwindigkeit' kann nicht berechnet werden.");
				}
			}
			else
			{
				sum[3] = -1;
				session.addRemarks("Der Gesamtwert der Skala 'Verarbeitungsgeschwindigkeit' kann nicht berechnet werden.");
			}
		}

		// Fall: voller Gesamt-IQ
		if (sum[0] > -1 && sum[1] > -1 &&
			sum[2] > -1 && sum[3] > -1 &&
			substitutions < 3)
		{
			// Up to two substitutions or interpolations still give a plain GIQ sum of the four
			// scales, without prorating.
			sum[4] = sum[0] + sum[1] + sum[2] + sum[3];
		}
		else if (substitutions > 2)
		{
			// Three or more substitutions and interpolations, across all four scales together,
			// rule out the GIQ even when every scale sum is valid.
			sum[4] = -1;

			session.addRemarks("Der Gesamt-IQ kann nicht berechnet werden, da zu viele Ersetzungen und/oder Interpolationen in den Skalen auftraten.");
		}
		else if (sum[0] == -1 || sum[1] == -1)
		{
			sum[4] = -1;

			session.addRemarks("Der Gesamt-IQ kann nicht berechnet werden, da die Skalen SV oder WLD ungültig sind.");
		}
		else if (validList[2].size() == 0 || validList[3].size() == 0)
		{
			sum[4] = -1;

			session.addRemarks("Der Gesamt-IQ kann nicht berechnet werden, da in den Skalen AGD und/oder VG nicht genügend gültige Untertests zur Verfügung stehen.");
		}
		else
		{
			// Fall: SV & WLD gültig, je ein Test fehlt in AGD und VG
			if (validList[0].size() == 3 && validList[1].size() == 3 &&
				sum[2] == -1 && validList[2].size() == 1 &&
				sum[3] == -1 && validList[3].size() == 1)
			{
				// Only reached with both AGD and VG invalid and one valid test in each: 3 + 3 + 1
				// + 1 = 8 tests are prorated to ten, for example 30 + 30 + 10 + 10 = 80 → 100.
				sum[4] = sum[0] + sum[1] + value[2][validList[2].get(0)] + value[3][validList[3].get(0)];
				sum[4] = (int) round(sum[4] * 10/8., 0);
				session.setInterpolatedScale(true, 4);
				session.addRemarks("Der Gesamt-IQ wurde aus den Ergebnissen der verfügbaren Untertests interpoliert. Die Aussagefähigkeit des Gesamt-IQ und aller darauf aufbauenden Analysen ist deshalb eingeschränkt.");
			}
			// Fall: SV, WLD & VG gültig, ein Test fehlt in AGD
			else if (sum[0] > -1 && sum[1] > -1 &&
					 sum[2] == -1 && sum[3] > -1 &&
					 substitutions < 2 &&
					 validList[2].size() == 1)
			{
				sum[4] = sum[0] + sum[1] + sum[3] + value[2][validList[2].get(0)];
				// Nine tests prorated to ten: for example, 30 + 30 + 20 + 10 = 90 → 100; this
				// needs fewer than two substitutions beforehand.
				sum[4] = (int) round(sum[4] * 10/9., 0);
				session.setInterpolatedScale(true, 4);
				session.addRemarks("Der Gesamt-IQ wurde aus den Ergebnissen der verfügbaren Untertests interpoliert. Die Aussagefähigkeit des Gesamt-IQ und aller darauf aufbauenden Analysen ist deshalb eingeschränkt.");
			}
			// Fall: SV, WLD & AGD gültig, ein Test fehlt in VG
			else if (sum[0] > -1 && sum[1] > -1 &&
					 sum[2] > -1 && sum[3] == -1 &&
					 substitutions < 2 &&
					 validList[3].size() == 1)
			{
				sum[4] = sum[0] + sum[1] + sum[2] + value[3][validList[3].get(0)];
				sum[4] = (int) round(sum[4] * 10/9., 0);
				session.setInterpolatedScale(true, 4);
				session.addRemarks("Der Gesamt-IQ wurde aus den Ergebnissen der verfügbaren Untertests interpoliert. Die Aussagefähigkeit des Gesamt-IQ und aller darauf aufbauenden Analysen ist deshalb eingeschränkt.");
			}
			else
			{
				// unhandled case
				sum[4] = -1;
				// Any other combination of invalid scales and remaining tests yields no GIQ.
				session.addRemarks("Der Gesamt-IQ kann nicht berechnet werden.");
			}
		}

		// save values
		for (int i = 0; i < sum.length; i++)
		{
			// The same storing rule as in computeIndicees: -1 becomes an empty IndexValue, and
			// scale i is looked up in table i.
			if (sum[i] == -1)
			{
				session.setIndexScale(i, new IndexValue());
			}
			else
			{
				session.setIndexScale(i, IndexTable.getIndexValue(i, sum[i]));
			}
		}

		// compute AFI
		int AFI = -1;
		if (sum[0] > -1 && sum[1] > -1)
		{
			// As in computeIndicees, an invalid SV or WLD leaves the session's previous AFI in
			// place.
			AFI = sum[0] + sum[1];
			session.setAFI(IndexTable.getIndexValue(5, AFI));
		}
	}


	/**
	 * Berechnet die Diskrepanzvergleiche auf Index- und Untertestebene (Tabelle F).
	 * @param session
	 */
	private static void computeDifferences(TestSession session)
	{
		// Column i of both rows forms one index pair: SV–WLD, SV–AGD, SV–VG, WLD–AGD, WLD–VG,
		// AGD–VG; the order of these six pairs fixes the slots 0 to 5 of the stored difference
		// array.
		String[][] scales = new String[][] {
				// First
				{
					"SV",
					"SV",
					"SV",
					"WLD",
					"WLD",
					"AGD"
				},
				// Second
				{
					"WLD",
					"AGD",
					"VG",
					"AGD",
					"VG",
					"VG"
				}
		};

		// Level 0 means the base rate is taken from the whole sample; levels 1 to 5 are GIQ bands,
		// used only when the session asks for comparison by ability level.
		int level = 0;
		if (session.isComparison1())
		{
			// For example, a GIQ of 95 falls in 90 to 109 and gives level 3; a GIQ of 0 or above
			// 200 matches no band and keeps level 0 without a remark.
			if (session.getIndexScale(4).getIndex() > 0 &&
				session.getIndexScale(4).getIndex() < 80)
			{
				level = 1;
			}
			else if (session.getIndexScale(4).getIndex() >= 80 &&
					 session.getIndexScale(4).getIndex() <= 89)
			{
				level = 2;
			}
			else if (session.getIndexScale(4).getIndex() >= 90 &&
					 session.getIndexScale(4).getIndex() <= 109)
			{
				level = 3;
			}
			else if (session.getIndexScale(4).getIndex() >= 110 &&
					 session.getIndexScale(4).getIndex() <= 119)
			{
				level = 4;
			}
			else if (session.getIndexScale(4).getIndex() >= 120 &&
					 session.getIndexScale(4).getIndex() <= 200)
			{
				level = 5;
			}
			else if (session.getIndexScale(4).getIndex() < 0)
			{
				// An invalid GIQ stored as a negative index also keeps level 0, but this case is
				// reported.
				session.addRemarks("Da kein Gesamt-IQ zur Verfügung steht, wurde bei den " +
						"Diskrepanzvergleichen auf Indexebene (Tabelle F) entgegen der Einstellung " +
						"nicht auf das Fähigkeitslevel, sondern auf die Gesamtstichprobe zurückgegriffen.");
			}
		}

		// indicees
		int[][] indexValue = new int[][] {
				// First
				{
					session.getIndexScale(0).getIndex(),
					session.getIndexScale(0).getIndex(),
					session.getIndexScale(0).getIndex(),
					session.getIndexScale(1).getIndex(),
					session.getIndexScale(1).getIndex(),
					session.getIndexScale(2).getIndex()
				},
				// Second
				{
					session.getIndexScale(1).getIndex(),
					session.getIndexScale(2).getIndex(),
					session.getIndexScale(3).getIndex(),
					session.getIndexScale(2).getIndex(),
					session.getIndexScale(3).getIndex(),
					session.getIndexScale(3).getIndex()
				}
		};

		// Nine slots: 0 to 5 for the index pairs and 6 to 7 for the two subtest pairs; slot 8 is
		// not assigned in this method.
		DifferenceValue[] diff = new DifferenceValue[9];

		// compute indicee scales
		for (int i = 0; i < 6; i++)
		{
			// The critical value depends on the age and the chosen significance level; the base
			// rate uses the signed difference first minus second, for example SV 105 and WLD 98
			// give 7.
			diff[i] = new DifferenceValue(
					scales[0][i],
					scales[1][i],
					indexValue[0][i],
					indexValue[1][i],
					AbsoluteIndexDifference.getCriticalValue(
							scales[0][i],
							scales[1][i],
							session.getAge(0), session.isSignificance1()),
					CummulatedPercentageIndex.getCumulatedPercentage(
							scales[0][i],
							scales[1][i],
							indexValue[0][i]-indexValue[1][i], level));

			if (diff[i] == null)
			{
				diff[i] = new DifferenceValue();
			}
		}

		// subtests
		String[][] subtests = new String[][] {
				// First
				{
					"ZN",		// Zahlen nachsprechen
					"SYS"		// Symbol-Suche
				},
				// Second
				{
					"RD",		// Rechnerisches Denken
					"ZST"		// Zahlen-Symbol-Test
				}
		};

		String[][] subtestsLong = new String[][] {
				// First
				{
					"Zahlen nachsprechen",
					"Symbol-Suche"
				},
				// Second
				{
					"Rechnerisches Denken",
					"Zahlen-Symbol-Test"
				}
		};

		// Index data positions: ZN 2 against RD 5, and SYS 6 against ZST 9; the loop reads only
		// the first two entries of each row.
		int[][] subtestValue = new int[][] {
				// First
				{
					session.getIndexData(2),
					session.getIndexData(6)
				},
				// Second
				{
					session.getIndexData(5),
					session.getIndexData(9),
					session.getIndexData(3)
				}
		};

		int[][] subtestIndex = new int[][] {
				// First
				{
					2,
					6
				},
				// Second
				{
					5,
					9
				}
		};


		// Subtest pairs take their critical value by index data position and their base rate by
		// short label, with no age or level.
		for (int i = 6; i < 8; i++)
		{
			diff[i] = new DifferenceValue(
					subtestsLong[0][i-6],
					subtestsLong[1][i-6],
					subtestValue[0][i-6],
					subtestValue[1][i-6],
					SubtestDifference.getCriticalValue(
						subtestIndex[0][i-6],
						subtestIndex[1][i-6],
						session.isSignificance1()
					),
					CummulatedPercentageSubtest.getCumulatedPercentage(
							subtests[0][i-6],
							subtests[1][i-6],
							subtestValue[0][i-6] - subtestValue[1][i-6]));

			if (diff[i] == null)
			{
				diff[i] = new DifferenceValue();
			}
		}

		// Stored before the remark check below, which reads slot 0 of the same array.
		session.setScaleDifference(diff);

		// add remark if an issue exists
		if (diff[0] != null &&
			diff[0].isSignificant() &&
			!session.isComparison2())
		{
			// Given only when the strength analysis compares against the overall mean, so that the
			// user is pointed to the SV/WLD mean mode (comparison 2).
			session.addRemarks("Zwischen den beiden Indexskalen " +
					"'Sprachverständnis' und " +
					"'Wahrnehmungsgebundenes Logisches Denken' bestehen " +
					"signifikante Differenzen. Es wird empfohlen, in der Stärken-Schwächen-Analyse" +
					" auf den Mittelwert von SV und WLD als Vergleichsgrundlage auszuweichen.");
		}
	}


	/**
	 * Vergleich des G-IQs mit dem AFI
	 * @param session
	 * @param ageIndex
	 */
	private static void computeAFIDifference(TestSession session, int ageIndex)
	{
		try
		{
			// The comparison is only built when both the GIQ and the AFI have a positive index.
			if (session.getIndexScale()[4] != null)
			{
				if (session.getIndexScale()[4].getIndex() > 0 &&	// exists
					session.getAFI().getIndex() > 0)
				{
					// The critical value is chosen by age group and significance level; the base
					// rate comes from both index values and the comparison setting.
					session.setAfiDifference(new DifferenceValue(
							"AFI",
							"G-IQ",
							session.getAFI().getIndex(),
							session.getIndexScale()[4].getIndex(),
							AFIDiscprepanceTable.getCriticalValue(ageIndex, session.isSignificance1()),
							AFIDiscprepanceTable.getCumulatedPercentage(
								session.getAFI().getIndex(),
								session.getIndexScale()[4].getIndex(),
								session.isComparison1()
							)
					));
				}
			}
			else
			{
				// A missing GIQ entry is replaced with an empty IndexValue, so later readers of
				// index scale 4 do not meet null.
				session.setIndexScale(4, new IndexValue());
			}
		}
		catch (Exception e)
		{
			// Any exception from the lookups or getters turns into this remark, and the session
			// keeps its previous AFI difference.
			session.addRemarks("Der Diskrepanzvergleich zwischen Gesamt-IQ und dem " +
					"Allgemeinen Fähigkeitsindex konnte nicht durchgeführt werden.");
			e.printStackTrace();
		}
	}


	/**
	 * Berechnet die Stärken und Schwächen (Tabelle G)
	 * @param session
	 */
	private static void computeStrength(TestSession session)
	{
		// mean values
		double[] mean = new double[3];

		// Slot 1 of each mean array is used; rounding to two places fixes the reference mean that
		// each deviation below is measured against.
		mean[0] = round(session.getMeanCoreTestValues()[1], 2);	// total
		mean[1] = round(session.getMeanWLDValues()[1], 2);		// WLD
		mean[2] = round(session.getMeanSVTestValues()[1], 2);	// SV

		// One entry for each of the first ten subtests (index data 0 to 9), labelled from
		// TestLabel.SUBTEST.
		DiscrepanceValue[] dv = new DiscrepanceValue[10];

		// compute deviations from mean
		for (int i = 0; i < 10; i++)
		{
			dv[i] = new DiscrepanceValue();
			dv[i].setLabel1(TestLabel.SUBTEST[i]);

			// Subtests without a scaled value of at least 1 keep an entry that carries only the
			// label.
			if (session.getIndexData(i) >= 1)
			{
				dv[i].setValue1(session.getIndexData(i));

				// set mean according to comparison type
				if (!session.isComparison2())
				{
					dv[i].setScaleMean((float) mean[0]);
				}
				else
				{
					// In comparison mode 2, columns 0, 3 and 7 are compared with the WLD mean and
					// 1, 4 and 8 with the SV mean; the other subtests are reset to an empty entry.
					if (i == 0 || i == 3 || i == 7)
					{
						dv[i].setScaleMean((float) mean[1]);
					}
					else if (i == 1 || i == 4 || i == 8)
					{
						dv[i].setScaleMean((float) mean[2]);
					}
					else
					{
						// AGD and VG not included
						dv[i] = new DiscrepanceValue();
					}
				}

				// if mean is valid
				if (!(dv[i].getScaleMean() < 0))
				{
					// compute deviation
					if (dv[i].getScaleMean() >= 0)
					{
						// For example, a scaled value of 13 against a mean of 10.4 gives a
						// deviation of 2.6.
						float deviation = (float) round((session.getIndexData(i) - dv[i].getScaleMean()), 2);
						dv[i].setDeviation(deviation);
					}

					// critical difference
					dv[i].setCriticalValue(AbsoluteSubtestDifference.getAbsolutDifference(
							i, session.isComparison2(), session.isSignificance2()
					));

					// check for significance
					boolean sig = false;
					// Significance requires the absolute deviation to exceed the critical value
					// strictly; with a critical value of 3, a deviation of -3.2 counts, but 3.0
					// does not.
					if (Math.abs(dv[i].getDeviation()) > dv[i].getCriticalValue() && dv[i].getScaleMean() >= 0)
					{
						sig = true;
					}

					// save base rate of significant deviations
					if (sig)
					{
						// A base rate is stored only for significant deviations; the others keep
						// whatever result DiscrepanceValue starts with.
						dv[i].setResult(AbsoluteSubtestDifference.getBaserate(
								i, session.isComparison2(), dv[i].getDeviation()
						));
					}
				}
			}
		}

		// remarks about mean
		if (mean[0] <= 0 && !session.isComparison2())
		{
			// A mean of 0 or below is treated as "not available"; these remarks only cover the
			// mean used by the current comparison mode.
			session.addRemarks("Die Berechnung der Stärken und Schwächen (Tabelle G) auf " +
					"der Basis des Gesamtmittelwerts von 10 Untertests ist nicht möglich, da " +
					"kein Gesamt-IQ zur Verfügung steht.");
		}

		if (mean[1] <= 0 && session.isComparison2())
		{
			session.addRemarks("Die Berechnung der Stärken und Schwächen (Tabelle G) ist für " +
					"die Untertests der Skala WLD nicht möglich, da kein Gesamtskalenwert WLD " +
					"verfügbar ist.");
		}

		if (mean[2] <= 0 && session.isComparison2())
		{
			session.addRemarks("Die Berechnung der Stärken und Schwächen (Tabelle G) ist für " +
					"die Untertests der Skala SV nicht möglich, da kein Gesamtskalenwert SV " +
					"verfügbar ist.");
		}

		// Stored even when some entries are only labels, so the ten positions keep their order.
		session.setDisc(dv);
	}


	/**
	 * Berechnet die Analysedifferenzen (Tabelle H)
	 * @param session
	 */
	private static void computeProcess(TestSession session)
	{
		// The table column is 0 or 1 depending on the significance setting for Table H.
		int significance = 0;

		if (session.isSignificance3())
		{
			significance = 1;
		}

		// Four fixed pairs, each built the same way: labels, two scaled values, critical value,
		// and then base rate from the difference of those values.
		DifferenceValue[] processDifference = new DifferenceValue[] {
			new DifferenceValue(),
			new DifferenceValue(),
			new DifferenceValue(),
			new DifferenceValue()
		};

		// 1
		processDifference[0].setScale1("Mosaik-Test");
		processDifference[0].setScale2("Mosaik-Test ohne Zeitbonus");
		// Block Design scaled value (slot 0) against its version without time bonus (slot 15).
		processDifference[0].setValue1(session.getIndexData(0));
		processDifference[0].setValue2(session.getIndexData(15));
		processDifference[0].setCriticalValue(ProcessTable.getCriticalValue(0, significance));
		// The base rate is computed after both values are set, because getDifference reads them.
		processDifference[0].setBaserate(ProcessTable.getCumulatedPercentage(
				processDifference[0].getDifference(), 0));

		// 2
		processDifference[1].setScale1("Zahlen nachsprechen vorwärts");
		processDifference[1].setScale2("Zahlen nachsprechen rückwärts");
		// Slots 16, 17 and 18 are the forward, backward and sequential digit span values; the
		// following pairs compare each two of them.
		processDifference[1].setValue1(session.getIndexData(16));
		processDifference[1].setValue2(session.getIndexData(17));
		processDifference[1].setCriticalValue(ProcessTable.getCriticalValue(1, significance));
		processDifference[1].setBaserate(ProcessTable.getCumulatedPercentage(
				processDifference[1].getDifference(), 1));

		// 3
		processDifference[2].setScale1("Zahlen nachsprechen vorwärts");
		processDifference[2].setScale2("Zahlen nachsprechen sequentiell");
		processDifference[2].setValue1(session.getIndexData(16));
		processDifference[2].setValue2(session.getIndexData(18));
		processDifference[2].setCriticalValue(ProcessTable.getCriticalValue(2, significance));
		processDifference[2].setBaserate(ProcessTable.getCumulatedPercentage(
				processDifference[2].getDifference(), 2));

		// 4
		processDifference[3].setScale1("Zahlen nachsprechen rückwärts");
		processDifference[3].setScale2("Zahlen nachsprechen sequentiell");
		processDifference[3].setValue1(session.getIndexData(17));
		processDifference[3].setValue2(session.getIndexData(18));
		processDifference[3].setCriticalValue(ProcessTable.getCriticalValue(3, significance));
		processDifference[3].setBaserate(ProcessTable.getCumulatedPercentage(
				processDifference[3].getDifference(), 3));

		// save data
		session.setProcessDifference(processDifference);
	}


	/**
	 * Calculates index values and difference base rates for the longest span test
	 * @param session
	 * @param ageIndex
	 */
	private static void computeLongestSpanBaseRate(TestSession session, int ageIndex)
	{
		// Each of the four span raw scores in slots 19 to 22 is stored as its cumulative
		// percentage times ten, truncated to an int.
		for (int i = 19; i < 23; i++)
		{
			// For example, a cumulative percentage of 12.37 is stored as 123; the lookup for slot
			// 19 + k uses span type k and the age group.
			session.setIndexData(i, (int)(LongestSpan.getCumulatedPercentage(i - 19, session.getRawData(i), ageIndex) * 10));
		}

		// Differences
		int[] value1 = new int[] {
			session.getRawData(19),
			session.getRawData(19),
			session.getRawData(20)
		};

		// The three pairs compare raw scores 19–20, 19–21 and 20–21, as the labels give.
		int[] value2 = new int[] {
			session.getRawData(20),
			session.getRawData(21),
			session.getRawData(21)
		};

		String[][] label = new String[][] {
			{"LZ-V", "LZ-R"},
			{"LZ-V", "LZ-S"},
			{"LZ-R", "LZ-S"}
		};

		// compute
		float[] baserate = new float[] {
			LongestSpanDifference.getBaseRate(0, ageIndex, value1[0], value2[0]),
			LongestSpanDifference.getBaseRate(1, ageIndex, value1[1], value2[1]),
			LongestSpanDifference.getBaseRate(2, ageIndex, value1[2], value2[2])
		};

		// These differences are given -1 as the critical value, and only the base rate is stored.
		for (int i = 0; i < 3; i++)
		{
			session.setLongestSpanDifference(
				new DifferenceValue(
					label[i][0],
					label[i][1],
					value1[i], value2[i],
					-1,
					baserate[i]
					),
				i
			);
		}
	}

	/**
	 * Hilfsfunktion, die einen double-Wert auf bestimmte Stellen
	 * hinter dem Komma rundet.
	 * @param d double-Wert
	 * @param i Stellen hinter dem Komma
	 * @return gerundeter double-Wert
	 */
	public static double round(double d, int i)
	{
		// new BigDecimal(double) takes the exact binary value, so round(2.675, 2) gives 2.67,
		// because 2.675 is stored slightly below that decimal.
		BigDecimal bd = new BigDecimal(d);
		// HALF_UP rounds ties away from zero: 31.5 becomes 32 and -2.5 becomes -3.
		BigDecimal bd2 = bd.setScale(i, BigDecimal.ROUND_HALF_UP);
		return bd2.doubleValue();
	}
}
