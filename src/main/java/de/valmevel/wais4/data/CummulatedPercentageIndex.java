/*
 * Serves cumulative percentages for differences between index pairs. The table is one map per
 * level, each keyed by the absolute difference and holding a row of columns for pair and
 * direction. main parses six tab-separated .dat files, from the whole group to the highest score
 * band, into an array and serializes it to norms/b2.ser. getCumulatedPercentage loads that
 * resource on its first call.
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

public class CummulatedPercentageIndex {

	private static HashMap<Integer, Float[]>[] percentage = null;

	private static void parseDataFile() {
		String[] file = new String[] { "norms/b2_gesamt.dat", "norms/b2_79.dat",
				"norms/b2_89.dat", "norms/b2_109.dat", "norms/b2_119.dat",
				"norms/b2_120.dat" };

		// Position h holds the data from file[h], and the level argument selects it, so the file
		// order fixes which level each number means.
		percentage = new HashMap[6];

		try {

			for (int h = 0; h < file.length; h++) {
				percentage[h] = new HashMap<Integer, Float[]>();

				String input = FileUtil.readText(new File(file[h]));
				input = input.trim();
				String[] lines = input.split("\r\n");
				for (int i = 0; i < lines.length; i++) {
					String[] data = lines[i].split("\t");
					Float[] values = new Float[data.length - 1];
					for (int j = 1; j < data.length; j++) {
						if (data[j].trim().length() > 0) {
							values[j - 1] = Float.valueOf(data[j].trim());
						}
					}

					// A duplicate key in a file replaces the earlier line.
					percentage[h].put(Integer.valueOf(data[0]), values);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// main must not write an incomplete table
			throw new IllegalStateException(e);
		}
	}

	public static void main(String args[]) {
		parseDataFile();

		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator + "b2.ser"));
			out.writeObject(percentage);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(WAIS4.class.getResourceAsStream("norms/b2.ser"));
			percentage = (HashMap<Integer, Float[]>[]) in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Beim Einlesen der Normtabelle b2 ist ein Fehler aufgetreten.\n" + "Fehlercode: "
							+ e.getMessage(), "Fehler beim Einlesen der Normwerte",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	public static float getCumulatedPercentage(String test1, String test2,
			int difference, int level) {
		if (percentage == null) {
			init();
		}
		int index = -1;

		// Each pair owns two adjacent columns; the even one is for a difference that is zero or
		// below, the odd one for a positive difference.
		if (test1.equals("SV") && test2.equals("WLD"))	{
			index = 0;
		} else if (test1.equals("SV") && test2.equals("AGD")) {
			index = 2;
		} else if (test1.equals("SV") && test2.equals("VG")) {
			index = 4;
		} else if (test1.equals("WLD") && test2.equals("AGD")) {
			index = 6;
		} else if (test1.equals("WLD") && test2.equals("VG")) {
			index = 8;
		} else if (test1.equals("AGD") && test2.equals("VG")) {
			index = 10;
		}

		// Example: SV against AGD with difference -7 reads column 2 at key 7, and with difference
		// +7 it reads column 3.
		if (difference > 0) {
			index++;
		}

		difference = Math.abs(difference);

		// Differences above 40 are read from key 40, and a difference of zero returns -1.
		if (difference > 40) {
			difference = 40;
		} else if (difference <= 0) {
			return -1;
		}

		// No exception is caught here, so a level outside 0 to 5, a missing key or a null cell
		// throws.
		Float[] values = percentage[level].get(difference);
		return values[index];

	}
}
