package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

/**
 * Base rates of span differences, stored as comparison, then direction-by-age row, then difference
 * slot.
 */
public class LongestSpanDifference {
	private static float[][][] differences = null;

	private static void parseDataFile() {
		differences = new float[3][26][10];
		String[] file = { "c6.txt", "c7.txt", "c8.txt" };
		for (int k = 0; k < file.length; k++) {
			try {
				String input = FileUtil.readText(
						new File("norms" + File.separator + file[k])).trim();
				String[] lines = input.split("\r\n");
				for (int i = 0; i < lines.length; i++) {
					String[] data = lines[i].split("\t");
					for (int j = 1; j < data.length; j++) {
						// An empty cell means no base rate: -1, as getBaseRate documents.
						if (data[j].trim().length() > 0)
							differences[k][j - 1][i] = Float.valueOf(
									data[j].trim()).floatValue();
						else
							differences[k][j - 1][i] = -1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"Beim Einlesen der Daten aus Tabelle " + file[k]
								+ " ist ein Fehler aufgetreten.\n\n"
								+ " Fehlermeldung:\n"
								+ e.getLocalizedMessage(),
						"Fehler beim Einlesen der Normdaten",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public static void main(String[] args) {
		parseDataFile();
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "c6_8.ser"));
			out.writeObject(differences);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(
					WAIS4.class.getResourceAsStream("norms/c6_8.ser"));
			differences = (float[][][]) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(
							null,
							"Beim Einlesen der Normtabelle b3 ist ein Fehler aufgetreten."
									+ "\nFehlercode: " + e.getMessage(),
							"Fehler beim Einlesen der Normwerte",
							JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the base rate of the given span difference in the norm population
	 * 
	 * @param comparison
	 *            The comparison index (0 <= comparison <= 2)
	 * @param ageIndex
	 *            The age index of the sample
	 * @param test1
	 *            The span of the first test or -1 if this test is missing
	 * @param test2
	 *            The span of the second test or -1 if this test is missing
	 * @return The base rate of the reached difference in the norm population,
	 *         or -1 if a test is missing, both spans are equal or the value is
	 *         not available
	 */
	public static float getBaseRate(int comparison, int ageIndex, int test1,
			int test2) {
		if (differences == null)
			init();
		// Each age group has two rows; the second row is used when test1 exceeds test2.
		int index = ageIndex * 2;
		if (test1 == -1 || test2 == -1)
			return -1;
		if (test1 > test2)
			index++;
		else if (test1 == test2)
			return -1;
		// The slots run from the largest difference down: a difference of 9 maps to slot 0 and a
		// difference of 1 maps to slot 8. A difference above 9 goes negative and returns -1.
		int difference = 9 - Math.abs(test1 - test2);
		try {
			return differences[comparison][index][difference];
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
