package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

/**
 * Static class containing the critical difference between two subtests
 * according to Table B.3 in the WAIS-IV Manual.
 */
public class SubtestDifference {
    /**
     * Differences as 2-dimensional array.
     */
    private static float[][] differences = null;

    /**
     * Initializes the {@link #differences} matrix. This method should only
     * be called if the serialized object containing the matrix does not exist
     * and the table b3.dat has been manually edited and has to
     * be reparsed.
     */
    private static void parseDataFile()
    {
        // Fixed 15x15 matrix, one row and column per core subtest; the file's first row and first
        // column are headers, so cell (i, j) of the file lands at [i-1][j-1].
        differences = new float[15][15];
        int i = 0;
        int j = 0;
        try {
            String input = FileUtil.readText(new File("norms" + File.separator + "b3.dat")).trim();
            // Lines are split on CRLF only, so a file saved with LF endings reads as a single
            // header line and leaves the matrix all zeros.
            String[] lines = input.split("\r\n");
            for (i = 1; i < lines.length; i++) {
                String[] data = lines[i].split("\t");
                for (j = 1; j < data.length; j++) {
                    // The diagonal and blank cells are skipped and stay 0. A file with more than
                    // 16 rows or columns throws ArrayIndexOutOfBounds, which the catch below
                    // reports.
                    if (i != j && data[j].trim().length() > 0) {
                        differences[i - 1][j - 1] = Float.valueOf(data[j].trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(
                    null,
                    "Beim Einlesen der Daten aus Tabelle B-3 (Datei 'norms/b3.dat') ist ein Fehler aufgetreten.\n\n Fehlermeldung:\n" +
                    e.getLocalizedMessage(),
                    "Fehler beim Einlesen der Normdaten", JOptionPane.ERROR_MESSAGE);
            // Reset to null so a later getCriticalValue call tries init() from the serialized copy
            // instead of using a half-filled matrix.
            differences = null;
        }
    }

    /**
     * Helper method for generating the .ser file from the .dat table.
     * @param args
     */
    public static void main (String[] args) {
        parseDataFile();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("norms" + File.separator + "b3.ser"));
            out.writeObject(differences);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * The differences matrix is initialized from a serialized object containing
     * the 2D-array with normal values.
     */
    private static void init()
    {
        try {
            // Loaded from the classpath next to WAIS4, not from the working directory that main
            // writes to, so the regenerated b3.ser has to be packaged before it takes effect.
            ObjectInputStream in = new ObjectInputStream(WAIS4.class.getResourceAsStream("norms/b3.ser"));
            differences = (float[][])in.readObject();
            in.close();
        } catch (Exception e) {
            // On failure differences stays null, and the lookup below then throws
            // NullPointerException.
            JOptionPane.showMessageDialog(
                    null,
                    "Beim Einlesen der Normtabelle b3 ist ein Fehler aufgetreten.\nFehlercode: " + e.getMessage(),
                    "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Returns the critical value from the {@link #differences} matrix for the
     * given subtest combination.
     * @param test1 Number of first test.
     * @param test2 Number of second test.
     * @param significance Selects which half of the matrix is read.
     */
    public static float getCriticalValue(int test1, int test2, boolean significance)
    {
        if (differences == null) {
            init();
        }
        int i = -1;
        int j = -1;
        // The matrix holds two triangles, .15 below the diagonal and .05 above it, and is read at
        // [j][i]: without significance (.15) the larger test number is the row, with significance
        // (.05) the smaller one is. For example, tests 2 and 5 read [5][2] without significance and
        // [2][5] with it. Equal numbers hit the diagonal, which is 0.
        if (!significance && test1 < test2) {
            i = test1;
            j = test2;
        } else if (!significance && test1 >= test2) {
            i = test2;
            j = test1;
        } else if (significance && test1 < test2) {
            i = test2;
            j = test1;
        } else if (significance && test1 >= test2) {
            i = test1;
            j = test2;
        }
        return differences[j][i];
    }
}
