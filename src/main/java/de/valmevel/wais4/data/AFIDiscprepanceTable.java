/*
 * Provides two lookups. One is a hard-coded table of critical values indexed by age index and
 * significance flag. The other is a table of cumulative percentages keyed by the absolute
 * difference between AFI and GIQ. main is a separate conversion step: parseDataFile reads the
 * tab-separated norms/d3.txt into the static map and main serializes that map to norms/d3.ser. At
 * run time getCumulatedPercentage loads the map from the d3.ser classpath resource on first use.
 * Both lookups return -1 when the requested cell can't be read.
 */
package de.valmevel.wais4.data;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.WAIS4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class AFIDiscprepanceTable implements Serializable {

	private static final long serialVersionUID = -2627363500186046649L;

	/**
	 * Holds 15 rows of two values each; getCriticalValue reads column 0 when significance is false
	 * and column 1 when it is true.
	 */
	private static final float[][] crit = new float[][]{
	{ 2.85F, 3.88F }, { 2.92F, 3.97F }, { 2.66F, 3.61F }, { 2.86F, 3.89F },
	{ 2.35F, 3.20F }, { 2.52F, 3.43F }, { 2.29F, 3.11F }, { 2.44F, 3.32F },
	{ 2.86F, 3.90F }, { 2.79F, 3.80F }, { 2.75F, 3.75F }, { 2.37F, 3.22F },

		{ 2.60F, 3.54F }, { 2.64F, 3.60F }, { 2.86F, 3.89F } };

	private static HashMap<Integer, Float[]> percentage = null;
	
	private static void parseDataFile() {
		percentage = new HashMap<Integer, Float[]>();
		
		try {
			String input = FileUtil.readText(new File("norms"+File.separator+"d3.txt"));
			input = input.trim();
			// Splits on CRLF only, so a file with bare LF line endings is read as one single line.
			String[] lines = input.split("\r\n");
			for(int i=0;i<lines.length;i++) {
				String[] data = lines[i].split("\t");
				// The first column becomes the integer key, so each value array is one cell
				// shorter than the line; an empty cell stays null.
				Float[] values = new Float[data.length-1];
				for(int j=1;j<data.length;j++) {
					if(data[j].trim().length()>0) {
						values[j-1] = Float.valueOf(data[j].trim()).floatValue();
					}
				}
				
				percentage.put(Integer.valueOf(data[0]),values);								
			}
		} catch (Exception e) {
			System.err.println("Error in file d3.txt");
			e.printStackTrace();
			// main must not write an incomplete table
			throw new IllegalStateException(e);
		}
	}
	
	public static void main(String args[]) {
		parseDataFile();
		
		try{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("norms"+File.separator+"d3.ser"));
			out.writeObject(percentage);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void init() {
		try {
			ObjectInputStream in = new ObjectInputStream(WAIS4.class.getResourceAsStream("norms/d3.ser"));
			percentage = (HashMap<Integer, Float[]>)in.readObject();
			in.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,"Beim Einlesen der Normtabelle c3 ist ein Fehler aufgetreten.\n"
					+ "Fehlercode: " + e.getMessage(),
					"Fehler beim Einlesen der Normwerte",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	public static float getCumulatedPercentage(int AFI, int GIQ, boolean comparison) {
		if(percentage==null) {
			init();
		}
		
		int difference = Math.abs(AFI - GIQ);
				
		int index = 0;
		// Even columns hold cases where AFI is at least GIQ, odd columns cases where GIQ is
		// higher. Example: AFI 95, GIQ 100, comparison true gives difference 5 and index 1 + 6 =
		// 7, which reads column 7 of key 5.
		if(GIQ>AFI)	{
			index = 1;
		}
		

		if(comparison) {
			if(AFI<=79) {
				index += 2;
			} else if(AFI<=89) {
				index += 4;
			} else if(AFI<=109) {
				index += 6;
			} else if(AFI<=119) {
				index += 8;
			} else {
				index += 10;
			}
		}
		
		// A missing key, a short row, a null cell or a map left null by a failed init all throw
		// here and become -1; a null map makes the next call try init again.
		try {
			return percentage.get(difference)[index];
		} catch (Exception e) {
			return -1;
		}
		
	}
	
	/**
	 * An ageIndex outside 0 to 14 returns -1.
	 */
	public static float getCriticalValue(int ageIndex, boolean significance) {
		try {
			int s=0;
			if(significance) {
				s=1;
			}
			return crit[ageIndex][s];
		} catch (Exception e) {
		}		
		return -1;
		
	}

}
