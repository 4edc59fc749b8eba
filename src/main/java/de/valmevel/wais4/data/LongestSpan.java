/*
 * Builds and serves cumulated norm percentages keyed by longest span. main parses two
 * tab-separated text files into a map from span to a Float array and serializes that map.
 * getCumulatedPercentage loads the serialized map from the classpath on first use and indexes it
 * by age group and test. The shared static map stays null until one of these two paths fills it.
 */
package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class LongestSpan {
	/**
	 * Keyed by span; each array holds four cells per age group, and the cell for a lookup is
	 * ageIndex * 4 + test.
	 */
	private static HashMap<Integer, Float[]> percentage = null;

	private static void parseDataFile() {
		percentage = new HashMap<Integer, Float[]>();
		try {
			String input = FileUtil.readText(
					new File("norms" + File.separator + "c4.txt")).trim();
			String input2 = FileUtil.readText(
					new File("norms" + File.separator + "c5.txt")).trim();
			String[] lines = input.split("\r\n");
			String[] lines2 = input2.split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				String[] data = lines[i].split("\t");
				// Each c4 row gives three values per age group, so the array gets four slots per
				// group: 7 columns, including the key, give (7 - 1) / 3 * 4 = 8 slots for two
				// groups.
				Float[] values = new Float[(data.length - 1) / 3 * 4];
				for (int j = 1; j < data.length; j++) {
					int cell = j - 1;
					int base = cell / 3;
					int rest = cell % 3;
					// Maps the value column to its slot and skips every fourth slot: cell 4 gives
					// base 1 and rest 1, so slot 5.
					cell = base * 4 + rest;
					if (data[j].trim().length() > 0)
						values[cell] = Float.valueOf(data[j].trim())
								.floatValue();
				}
				// Rows of c5 are paired with rows of c4 by position, so both files need the same
				// row order and c5 at least as many rows.
				data = lines2[i].split("\t");
				for (int j = 1; j < data.length; j++) {
					// c5 fills the fourth slot of each group: its value j = 2 lands in slot (2 -
					// 1) * 4 + 3 = 7.
					int cell = (j - 1) * 4 + 3;
					if (data[j].trim().length() > 0)
						values[cell] = Float.valueOf(data[j].trim())
								.floatValue();
				}
				// Empty cells become -1, the not-available value that lookups return.
				for (int l = 1; l < values.length; l++)
					if (values[l] == null)
						values[l] = -1f;
				// The key comes from the first column of the c5 row, because data was reassigned
				// to that row.
				percentage.put(new Integer(data[0]), values);
			}
		} catch (Exception e) {
			System.err.println("Error in file c4.txt");
			e.printStackTrace();
			// main must not write an incomplete table
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		parseDataFile();
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "c4_5.ser"));
			out.writeObject(percentage);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(
					WAIS4.class.getResourceAsStream("norms/c4_5.ser"));
			// On failure the map stays null, so every later lookup tries to load again and shows
			// the dialog again.
			percentage = (HashMap<Integer, Float[]>) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(
							null,
							"Beim Einlesen der Normtabellen c4 und c5 ist ein Fehler aufgetreten."
									+ "\nFehlercode: " + e.getMessage(),
							"Fehler beim Einlesen der Normwerte",
							JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cumulated percentage of the norm population for the given
	 * longest span
	 * 
	 * @param test
	 *            The test index ( 0 <= test < 4)
	 * @param span
	 *            The longest span or -1 if it is missing
	 * @param ageIndex
	 *            The age index of the sample
	 * @return The cumulated percentage or -1 if it is not available
	 */
	public static float getCumulatedPercentage(int test, int span, int ageIndex) {
		if (percentage == null)
			init();
		if (span == -1)
			return -1;
		// Example: test 2 in age group 3 reads slot 3 * 4 + 2 = 14.
		int index = ageIndex * 4 + test;
		try {
			// A span not in the map, an index past the array's end, or a null cell all throw here
			// and give -1.
			return percentage.get(span)[index];
		} catch (Exception e) {
			return -1;
		}
	}
}
