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
 * Lookup tables for index scores, one map per subindex from metric sum to IndexValue, filled
 * either from the serialized resource or from the text norm files.
 */
public class IndexTable {
	private static HashMap[] indexScale = new HashMap[6];

	private static boolean init = false;

	/**
	 * Returns the IndexValue for the given subindex number and metric sum
	 * 
	 * @param index
	 *            The subindex number
	 * @param sum
	 *            The metric sum (the added metric scores of all corresponding
	 *            tests for the Subindex)
	 * @return The IndexValue, null if the sum is not in the table, or an empty
	 *         IndexValue object if the lookup fails
	 */
	public static IndexValue getIndexValue(int index, int sum) {
		try {
			if (!init)
				initScales();
			// A sum missing from the map yields null, while an index outside 0..5 or a failed load
			// lands in the catch and yields an IndexValue holding only the sum.
			return (IndexValue) indexScale[index].get(sum);
		} catch (Exception e) {
			e.printStackTrace();
			IndexValue empty = new IndexValue();
			empty.setSumm(sum);
			return empty;
		}
	}

	private static void parseScales() {
		for (int i = 0; i < indexScale.length; i++) {
			indexScale[i] = new HashMap();
			String normFile = "norms" + File.separator + "index" + i + "0.txt";
			if (!new File(normFile).exists())
				JOptionPane
						.showMessageDialog(
								null,
								"Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDie Normtabelle "
										+ normFile + " existiert nicht.",
								"Fehler beim Einlesen der Normwerte",
								JOptionPane.ERROR_MESSAGE);
			String content = FileUtil.readText(new File(normFile));
			try {
				// Lines must end in CRLF; a file with bare LF line endings becomes a single line.
				String[] data = content.split("\r\n");
				for (int k = 0; k < data.length; k++) {
					// This tests the line count of the file, not the column count of the current
					// line, so any file with more than three lines is parsed row by row.
					if (data.length > 3) {
						String[] values = data[k].split("\t");
						try {
							// Columns 4 and 5 hold "min-max" ranges. A row with fewer columns or
							// numbers that fail to parse is reported and skipped, and the remaining
							// rows are still read.
							String[] ci90 = values[4].split("-");
							String[] ci95 = values[5].split("-");
							indexScale[i].put(new Integer(values[0])
									.intValue(), new IndexValue(Integer
									.parseInt(values[0]), Integer
									.parseInt(values[1]), Integer
									.parseInt(values[2]), Float
									.parseFloat(values[3]), Integer
									.parseInt(ci90[0]), Integer
									.parseInt(ci90[1]), Integer
									.parseInt(ci95[0]), Integer
									.parseInt(ci95[1])));
						} catch (Exception e) {
							e.printStackTrace();
							System.err.println("Error in file " + normFile
									+ ", line " + (k + 1));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null,
						"Fehler in Datei " + normFile
								+ ".", "Fehler in Normtabelle",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		init = true;
	}

	public static void initScales() {
		try {
			ObjectInputStream in = new ObjectInputStream(
					WAIS4.class.getResourceAsStream("norms/index.ser"));
			// This replaces the whole array with the deserialized one, so the loaded array length
			// decides which subindex numbers are valid.
			indexScale = (HashMap[]) in.readObject();
			in.close();
			// The flag is set only on success, so after a failed load every later lookup retries
			// the load and shows the dialog again.
			init = true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Beim Einlesen der Normdaten der Untertests ist ein Fehler aufgetreten."
							+ "\nFehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// This builds the tables from the text files and writes the array the application later
		// loads via initScales.
		parseScales();
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("norms" + File.separator
							+ "index.ser"));
			out.writeObject(indexScale);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
