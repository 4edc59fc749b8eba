package de.valmevel.tools.misc;

/**
 * Erkennt das Betriebssystem.
 */
public class OSValidator {

	/**
	 * @return <code>true</code> auf Mac OS
	 */
	public static boolean isMac() {
		// The empty default avoids null when the property is missing; lowercasing makes "Mac OS X"
		// match.
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
