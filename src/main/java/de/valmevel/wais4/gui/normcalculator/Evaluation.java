package de.valmevel.wais4.gui.normcalculator;

import java.util.Map;
import java.util.TreeMap;

/**
 * Bewertungstexte für z-Werte: jeder Text gilt ab seiner unteren Grenze bis zur nächsthöheren
 * Grenze.
 */
public class Evaluation {

	private final TreeMap<Double, String> texts = new TreeMap<Double, String>();

	/**
	 * Fügt einen Bewertungstext hinzu, der ab dem z-Wert lowerZ gilt.
	 */
	public void add(double lowerZ, String text) {
		// An existing lower bound is replaced, not duplicated.
		texts.put(lowerZ, text);
	}

	/**
	 * Liefert den Text der grössten unteren Grenze <= z, oder "", wenn es keine gibt.
	 */
	public String getEvaluation(double z) {
		// Example with bounds -2 and 2: z = 1.5 gives the text for -2, z = -3 gives "".
		Map.Entry<Double, String> entry = texts.floorEntry(z);
		return entry == null ? "" : entry.getValue();
	}
}
