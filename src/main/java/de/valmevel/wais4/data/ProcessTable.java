package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Base rates and critical values for differences between index scores.
 */
public class ProcessTable {
	/**
	 * The critical values for every index at two significance levels (r_crit)
	 */
	private static final float[][] crit = { { 2.3f, 3.13f }, { 2.46f, 3.34f },
			{ 2.36f, 3.22f }, { 2.46f, 3.34f } };

	private static HashMap<Integer, Float[]> percentage = null;

	private static void parseDataFile() {
		percentage = new HashMap<Integer, Float[]>();
		try {
			String input = FileUtil.readText(
					new File("norms" + File.separator + "c3.txt")).trim();

			String[] lines = input.split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				String[] data = lines[i].split("\t");
				// Empty cells stay null; a lookup that hits one unboxes null, and the catch then
				// returns -1.
				Float[] values = new Float[data.length - 1];
				for (int j = 1; j < data.length; j++) {
					if (data[j].trim().length() > 0)
						values[j - 1] = Float.valueOf(data[j].trim())
								.floatValue();
				}
				percentage.put(new Integer(data[0]), values);
			}
		} catch (Exception e) {
			System.err.println("Error in file c3.txt");
			e.printStackTrace();
			// main must not write an incomplete table
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) {
		parseDataFile();
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "c3.ser"));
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
					WAIS4.class.getResourceAsStream("norms/c3.ser"));
			percentage = (HashMap<Integer, Float[]>) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Beim Einlesen der Normtabelle c3 ist ein Fehler aufgetreten."
							+ "\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Return the cumulated percentage taken from the table
	 * 
	 * @param difference
	 *            The metrical differences between two index scores
	 * @param test
	 *            The index comparison
	 * @return The base rate of the given difference in the norm population OR
	 *         -1 if the difference did not occur.
	 */
	public static float getCumulatedPercentage(int difference, int test) {
		if (percentage == null)
			init();
		// Each comparison has two columns: the even one for a difference of zero or less, and the
		// odd one for a positive difference. For example, test 1 with a difference of +3 reads key
		// 3, slot 3.
		int index = test * 2;
		if (difference > 0)
			index++;
		difference = Math.abs(difference);
		try {
			return percentage.get(difference)[index];
		} catch (Exception e) {
			return -1;
		}
	}

	/** Return the critical value for a difference between index scores */
	public static float getCriticalValue(int test, int significance) {
		try {
			// The first index is the comparison, from 0 to 3, and the second is the significance
			// level, 0 or 1. Anything outside these ranges returns -1.
			return crit[test][significance];
		} catch (Exception e) {
			return -1;
		}
	}
}
