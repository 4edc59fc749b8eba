/*
 * Serves the subtest difference table b5, with 16 rows of 7 columns. Columns 0 and 1 hold critical
 * values for the two significance levels, and columns 2 to 6 hold the thresholds getBaserate
 * compares against. main converts norms/b5.txt to norms/b5.ser as a separate step. Both getters
 * load b5.ser from the classpath on first use, and they share one row remapping for the comparison
 * group.
 */
package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;


public class AbsoluteSubtestDifference {

	private static float[][] differences = null;

	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(WAIS4.class.getResourceAsStream("norms/b5.ser"));
			differences = (float[][]) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Beim Einlesen der Normtabelle b5 ist ein Fehler aufgetreten.\n" + "Fehlercode: "
							+ e.getMessage(), "Fehler beim Einlesen der Normwerte",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseDataFile() {
		differences = new float[16][7];
		try {
			String input = FileUtil.readText(new File("norms" + File.separator
					+ "b5.txt"));
			input = input.trim();
			String[] lines = input.split("\r\n");
			// The first line is a header, and text columns 1 to 7 fill table columns 0 to 6.
			for (int i = 1; i < lines.length; i++) {
				String[] data = lines[i].split("\t");

				for (int j = 1; j < 8; j++) {
					if (data[j].trim().length() > 0) {
						differences[i - 1][j - 1] = Float.valueOf(data[j].trim());
					}
				}

			}
		} catch (Exception e) {
			JOptionPane
			.showMessageDialog(
					null,
					"Beim Einlesen der Daten aus Tabelle B-5 (Datei 'norms/b5.dat') ist ein Fehler aufgetreten.\n\n"
					+ " Fehlermeldung:\n"
					+ e.getLocalizedMessage(),
					"Fehler beim Einlesen der Normdaten",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			differences = null;
		}
	}

	public static void main(String args[]) {
		parseDataFile();

		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "b5.ser"));
			out.writeObject(differences);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static float getAbsolutDifference(int index, boolean comparisonGroup,
			boolean significance) {
		if (differences == null) {
			init();
		}
		int sig = 0;
		if (significance) {
			sig = 1;
		}

		try {
			// In the comparison group, indices 0, 1, 3, 4, 7 and 8 move to rows 10, 13, 11, 14, 12
			// and 15; any other index keeps its own row. Example: index 4 with significance reads
			// row 14, column 1.
			if (comparisonGroup) {
				if (index == 1) {
					return differences[13][sig];
				} else if (index == 4) {
					return differences[14][sig];
				} else if (index == 8) {
					return differences[15][sig];
				} else if (index == 0) {
					return differences[10][sig];
				} else if (index == 3) {
					return differences[11][sig];
				} else if (index == 7) {
					return differences[12][sig];
				}
				return differences[index][sig];
			} else {
				return differences[index][sig];
			}
		} catch (Exception e) {
			// An index outside the table, or a table left null by a failed load, prints the trace
			// and falls through to -1.
			e.printStackTrace();
		}

		return -1;
	}

	public static String getBaserate(int index, boolean comparison, float diff) {
		if (differences == null) {
			init();
		}
		int line = index;
		if (!comparison) {
			line = index;
		} else {
			// This remapping must stay identical to the one in getAbsolutDifference; an unmapped
			// index keeps its own row there and here.
			if (index == 1) {
				line = 13;
			} else if (index == 4) {
				line = 14;
			} else if (index == 8) {
				line = 15;
			} else if (index == 0) {
				line = 10;
			} else if (index == 3) {
				line = 11;
			} else if (index == 7) {
				line = 12;
			}
		}
		
		// Only the size of the difference counts, so 6 and -6 give the same base rate.
		diff = Math.abs(diff);

		// Checks thresholds from column 2 to column 6 and stops at the first one that is below the
		// difference (a range) or equal to it (a single percentage). Example with thresholds 10,
		// 8, 6, 5, 3 and diff 7: neither 10 nor 8 qualifies, 6 is below 7, so the result is "2% -
		// 5%". This method has no try block, so a bad line or a null table throws.
		if (Float.compare(differences[line][2], diff) < 0) {
			return "< 1%";
		} else if (Float.compare(differences[line][2], diff) == 0) {
			return "1%";
		} else if (Float.compare(differences[line][3], diff) < 0) {
			return "1% - 2%";
		} else if (Float.compare(differences[line][3], diff) == 0) {
			return "2%";
		} else if (Float.compare(differences[line][4], diff) < 0) {
			return "2% - 5%";
		} else if (Float.compare(differences[line][4], diff) == 0) {
			return "5%";
		} else if (Float.compare(differences[line][5], diff) < 0) {
			return "5% - 10%";
		} else if (Float.compare(differences[line][5], diff) == 0) {
			return "10%";
		} else if (Float.compare(differences[line][6], diff) < 0) {
			return "10% - 25%";
		} else if (Float.compare(differences[line][6], diff) == 0) {
			return "25%";
		}
		return "> 25%";
	}
}
