package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Class for parsing norm tables from text files.
 */
public class SubtestTable implements Serializable {
    /**
     * Fixed UID so subtests.ser written by main stays readable after recompiling.
     */
    private static final long serialVersionUID = 3455362722040917743L;
    /**
     * HashMaps for storing the norm values, one per subtest.
     */
    private final HashMap<Integer, Integer>[] subScale;

    /**
     * Constructs the normTable object.
     * @param fileIndex Index of the norm table file norms/[fileIndex].txt. The file must have the
     * following structure:<br>
     * <pre>
     * subScaleScore   subtest1    subtest2    subtest3    subtest4 ...
     * [normScore] [rawScore1] [rawScore2] [rawScore3] [rawScore4] ...
     * </pre>
     */
    @SuppressWarnings("unchecked")
    public SubtestTable (int fileIndex)
    {
        // 19 columns of raw-score maps; every data line must therefore have 20 tab-separated
        // cells, the first being the scaled score.
        subScale = new HashMap[19];
        for (int i = 0; i < subScale.length; i++) {
            subScale[i] = new HashMap<>();
        }
        String filename = "norms" + File.separator + fileIndex + ".txt";
        initSubScales(filename);
    }

    /**
     * Initializes the subScale arrays with values from the .txt file of the
     * norm table.
     * @param filename
     */
    private void initSubScales (String filename)
    {
        File file = new File(filename);
        if (!file.exists()) {
            JOptionPane.showMessageDialog(
                    null,
                    "Bei der Ermittlung der Normtabelle ist ein Fehler aufgetreten.\nDas Testalter konnte keiner Normtabelle zugeordnet werden.\nDie Normtabelle " + filename + " existiert nicht.",
                    "Fehler beim Einlesen der Normwerte", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String subtestText = FileUtil.readText(file);
        String[] lines = subtestText.split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            try {
                String[] cells = lines[i].split("\t");
                // A wrong column count is only reported and the line is still parsed. Extra cells
                // throw inside the loop, and the catch below drops the rest of that line.
                if (cells.length != subScale.length + 1) {
                    JOptionPane.showMessageDialog(null, "Fehler in Datei " + filename + "\nZeile " + (i + 1) + " hat " +
                            "nicht die erforderliche " + "Anzahl an Spalten.", "Fehler in Normtabelle",
                            JOptionPane.ERROR_MESSAGE);
                }
                int index = Integer.parseInt(cells[0]);
                for (int j = 1; j < cells.length; j++) {
                    // A lone "-" means no raw score maps to this scaled score. A cell such as
                    // "12-15" maps every raw score 12, 13, 14 and 15 to it.
                    if (cells[j].equals("-")) cells[j] = "";
                    if (cells[j].trim().length() != 0) {
                        if (cells[j].indexOf("-") > -1) {
                            String[] v = cells[j].split("-");
                            int min = Integer.parseInt(v[0]);
                            int max = Integer.parseInt(v[1]);
                            for (int k = min; k <= max; k++) {
                                // Later lines overwrite earlier ones when raw scores overlap, so
                                // the last line that lists a raw score wins.
                                subScale[j - 1].put(k, index);
                            }
                        } else {
                            subScale[j - 1].put(Integer.parseInt(cells[j]), index);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the value of this subtest corresponding to the raw data value.
     * @param subtest
     * @param rawData
     */
    public int getValue (int subtest, int rawData)
    {
        // -1 marks a missing raw score and passes straight through.
        if (rawData == -1) {
            return -1;
        }
        try {
            // A raw score missing from the table gives null, and unboxing it throws
            // NullPointerException, so the method falls through to -1. An out-of-range subtest
            // index ends the same way.
            return subScale[subtest].get(rawData);
        } catch (Exception e) {
            System.err.println("Error on retrieving subtest value for subtest index " + subtest + " with value " + rawData);
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Main method used for writing serialization objects from text files.
     * @param args
     */
    public static void main (String[] args)
    {
        // Writes 13 tables, one per norm file 0.txt to 12.txt, into a single serialized array.
        SubtestTable[] s = new SubtestTable[13];
        for (int i = 0; i < s.length; i++) {
            System.out.println(String.valueOf(i) + ".txt");
            s[i] = new SubtestTable(i);
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("norms" + File.separator + "subtests.ser"));
            out.writeObject(s);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
