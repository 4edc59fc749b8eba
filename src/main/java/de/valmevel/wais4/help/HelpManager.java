package de.valmevel.wais4.help;

import javax.help.HelpSet;
import javax.help.HelpSetException;

import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.TestLabel;

/**
 * Lädt das Hilfe-System (JavaHelp).
 */
public class HelpManager {

	/**
	 * Liefert den Help-Set TestLabel.HELPSET, relativ zur Klasse WAIS4.
	 */
	public static HelpSet getHelpSet() throws HelpSetException {
		// A path without a leading '/' is resolved against the package of WAIS4.
		return new HelpSet(WAIS4.class.getClassLoader(), WAIS4.class.getResource(TestLabel.HELPSET));
	}
}
