/*
 * Looks up critical values for the difference between two index scores, chosen by age band,
 * significance level and index pair, from a table of 28 rows by 6 columns. main converts
 * norms/b1.txt to norms/b1.ser as a separate step. getCriticalValue loads b1.ser from the
 * classpath on its first call.
 */
package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

public class AbsoluteIndexDifference {

	private static float[][] differences = null;

	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(
					WAIS4.class.getResourceAsStream("norms/b1.ser"));
			differences = (float[][]) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Beim Einlesen der Normtabelle b1 ist ein Fehler aufgetreten.\n"
							+ "Fehlercode: " + e.getMessage(),
							"Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	private static void parseDataFile() {
		differences = new float[28][6];
		try {
			String input = FileUtil.readText(new File("norms" + File.separator
					+ "b1.txt"));
			input = input.trim();
			String[] lines = input.split("\r\n");
			for (int i = 1; i < lines.length; i++) {
				String[] data = lines[i].split("\t");

				for (int j = 2; j < 8; j++) {
					if (data[j].trim().length() > 0) {
						differences[i - 1][j - 2] = Float.valueOf(data[j].trim());
					}
				}

			}
		} catch (Exception e) {
			JOptionPane
			.showMessageDialog(
					null,
					"Beim Einlesen der Daten aus Tabelle B-1 (Datei 'norms/b1.dat') ist ein Fehler aufgetreten.\n\n"
					+ " Fehlermeldung:\n"
					+ e.getLocalizedMessage(),
					"Fehler beim Einlesen der Normdaten",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			// Reset to null so that a later getCriticalValue call falls back to loading the
			// resource.
			differences = null;
		}
	}

	public static void main(String args[]) {
		parseDataFile();

		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "b1.ser"));
			out.writeObject(differences);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static float getCriticalValue(String test1, String test2, int year,
			boolean significance) {
		if (differences == null) {
			init();
		}		
		int j=-1;
		int i=0;

		// Maps age in years to one of 13 bands, from 0 for 17 and under up to 12 for 85 and over.
		if (year <= 17) {
			i = 0;
		} else if (year <= 19) {
			i = 1;
		} else if (year <= 24) {
			i = 2;
		} else if (year <= 29) {
			i = 3;
		} else if (year <= 34) {
			i = 4;
		} else if (year <= 44) {
			i = 5;
		} else if (year <= 54) {
			i = 6;
		} else if (year <= 64) {
			i = 7;
		} else if (year <= 69) {
			i = 8;
		} else if (year <= 74) {
			i = 9;
		} else if (year <= 79) {
			i = 10;
		} else if (year <= 84) {
			i = 11;
		} else {
			i = 12;
		}

		// Each band takes two adjacent rows, and significance selects the second. Example: age 30
		// is band 4, which gives row 8, or row 9 when significance is true.
		i *= 2;
		if (significance) {
			i++;
		}

		// Only these six pairs, in this order, are matched. Any other pair, including a reversed
		// one, leaves j at -1, so the array access throws ArrayIndexOutOfBoundsException.
		if (test1.equals("SV") && test2.equals("WLD"))	{
			j=0;
		} else if (test1.equals("SV") && test2.equals("AGD")) {
			j=1;
		} else if (test1.equals("SV") && test2.equals("VG")) {
			j=2;
		} else if (test1.equals("WLD") && test2.equals("AGD")) {
			j=3;
		} else if (test1.equals("WLD") && test2.equals("VG")) {
			j=4;
		} else if (test1.equals("AGD") && test2.equals("VG")) {
			j=5;
		}

		return differences[i][j];
	}

}
