/*
 * Reads a base-rate table for one age group and test version from a tab-separated text file. It
 * turns each subtest column into a map from raw score to a category row. getIndex and getLabel
 * look raw scores up in these maps, and LABEL gives the text of each category row. main builds the
 * tables for every file index and version and serializes the whole array.
 */
package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * This class represents a baserate table for every age group for the WAIS
 * process scales
 */

public class ProcessCumulatedTable implements Serializable {
	public static final String[] LABEL = { "<= 2", "3-9", "10-16", "17-25",
			"26-50", "51-75", "> 75" };

	private static final long serialVersionUID = 3455362722040917743L;

	/**
	 * Holds one map per subtest column: five for version 0 and four otherwise. Each value is a row
	 * number into LABEL.
	 */
	private final HashMap<Integer, Integer>[] table;

	public ProcessCumulatedTable(int fileIndex, int testversion) {
		if (testversion == 0)
			table = new HashMap[5];
		else
			table = new HashMap[4];
		for (int i = 0; i < table.length; i++) {
			table[i] = new HashMap<Integer, Integer>();
		}
		String filename = "norms" + File.separator + fileIndex + "_"
				+ testversion + "b.txt";
		// If the file is missing, the maps stay empty after an error dialog.
		initSubScales(filename, testversion);
	}

	private void initSubScales(String filename, int testversion) {
		File file = new File(filename);
		if (!file.exists()) {
			JOptionPane
					.showMessageDialog(
							null,
							"Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten."
									+ "\nDas Testalter konnte keiner Normtabelle zugeordnet werden."
									+ "\nDie Normtabelle " + filename
									+ " existiert nicht.",
							"Fehler beim Einlesen der Normwerte",
							JOptionPane.ERROR_MESSAGE);
			return;
		}
		String subtestText = FileUtil.readText(file);
		String[] lines = subtestText.split("\r\n");
		// Starts at 1 to skip the header row; row i becomes category i - 1, so the first data row
		// is category 0, "<= 2".
		for (int i = 1; i < lines.length; i++) {
			try {
				String[] cells = lines[i].split("\t");
				// A row with the wrong column count is reported but still read. A cell beyond the
				// last map throws, which drops the rest of that row only.
				if (cells.length != (table.length + 1)) {
					JOptionPane
							.showMessageDialog(null,
									"Fehler in Datei " + filename + "\nZeile "
											+ (i + 1)
											+ " hat nicht die erforderliche"
											+ " Anzahl an Spalten.",
									"Fehler in Normtabelle",
									JOptionPane.ERROR_MESSAGE);
				}
				int index = i - 1;
				for (int j = 1; j < cells.length; j++) {
					// A lone dash means that no score falls in this category for that subtest.
					if (cells[j].equals("-"))
						cells[j] = "";
					if (cells[j].trim().length() == 0)
						continue;
					// A range "3-7" maps every score from 3 to 7 to this row, while a single
					// number maps only itself. A later row overwrites an earlier one for the same
					// score.
					if (cells[j].indexOf("-") > -1) {
						String[] v = cells[j].split("-");
						int min = Integer.parseInt(v[0]);
						int max = Integer.parseInt(v[1]);
						for (int k = min; k <= max; k++) {
							table[j - 1].put(k, index);
						}
					} else
						table[j - 1].put(Integer.parseInt(cells[j]), index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Return the index of the base rate category taken from the table
	 * 
	 * @param subtest
	 *            The subtest column
	 * @param rawData
	 *            of the subtest
	 * @return The index into LABEL for the given raw data OR -1 if the raw
	 *         data is missing.
	 */
	public int getIndex(int subtest, int rawData) {
		// -1 marks missing raw data. Any other score must be in the map, because get returns null
		// for an absent score and unboxing that null throws.
		if (rawData == -1)
			return -1;
		return table[subtest].get(rawData);
	}

	public String getLabel(int subtest, int rawData) {
		if (rawData == -1)
			return "";
		// Does the same lookup as getIndex and then turns the row into its text; missing data
		// gives an empty string.
		int value = table[subtest].get(rawData);
		return LABEL[value];
	}

	public static void main(String[] args) {
		// Version 0 has nine file indexes and version 1 has five. Files are named
		// fileIndex_version plus "b.txt", so index 3 of version 1 reads 3_1b.txt.
		ProcessCumulatedTable[][] s = new ProcessCumulatedTable[2][];
		s[0] = new ProcessCumulatedTable[9];
		s[1] = new ProcessCumulatedTable[5];
		for (int i = 0; i < s.length; i++) {
			for (int j = 0; j < s[i].length; j++) {
				System.out.println(j + "_" + i + "b.txt");
				s[i][j] = new ProcessCumulatedTable(j, i);
			}
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator
							+ "subtests2.ser"));
			out.writeObject(s);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
