/*
 * Serves cumulative percentages for two subtest pairs from a single map keyed by absolute
 * difference. main parses norms/b4.dat and serializes the map to norms/b4.ser.
 * getCumulatedPercentage loads that resource on its first call.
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

public class CummulatedPercentageSubtest {

	private static HashMap<Integer, Float[]> percentage = null;

	private static void parseDataFile() {
		percentage = new HashMap<Integer, Float[]>();

		try {
			String input = FileUtil.readText(new File("norms" + File.separator
					+ "b4.dat"));
			input = input.trim();
			String[] lines = input.split("\r\n");
			for (int i = 0; i < lines.length; i++) {
				String[] data = lines[i].split("\t");
				// The first column is the key and the remaining cells are stored in order; an
				// empty cell stays null.
				Float[] values = new Float[data.length - 1];
				for (int j = 1; j < data.length; j++) {
					if (data[j].trim().length() > 0) {
						values[j - 1] = Float.valueOf(data[j].trim());
					}
				}

				percentage.put(Integer.valueOf(data[0]), values);

			}
		} catch (Exception e) {
			System.err.println("Error in file b4.dat");
			e.printStackTrace();
			// main must not write an incomplete table
			throw new IllegalStateException(e);
		}
	}

	public static void main(String args[]) {
		parseDataFile();

		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "b4.ser"));
			out.writeObject(percentage);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(
					WAIS4.class.getResourceAsStream("norms/b4.ser"));
			percentage = (HashMap<Integer, Float[]>) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Beim Einlesen der Normtabelle b4 ist ein Fehler aufgetreten.\n" + "Fehlercode: "
							+ e.getMessage(), "Fehler beim Einlesen der Normwerte",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	public static float getCumulatedPercentage(String test1,
			String test2, int difference) {
		if (percentage == null) {
			init();
		}
		int index = -1;

		// ZN against RD uses columns 0 and 1, and SYS against ZST uses columns 2 and 3.
		if (test1.equals("ZN") && test2.equals("RD"))	{
			index = 0;
		} else if (test1.equals("SYS") && test2.equals("ZST")) {
			index = 2;
		}

		// Here a negative difference selects the second column of the pair. Example: ZN minus RD
		// of -3 reads column 1 at key 3.
		if (difference < 0) {
			index++;
		}

		difference = Math.abs(difference);

		// Differences above 18 are read from key 18, and zero returns -1; a missing key or a null
		// cell throws on the return line.
		if (difference > 18) {
			difference = 18;
		} else if (difference <= 0) {
			return -1;
		}

		Float[] values = percentage.get(difference);
		return values[index];

	}

}
