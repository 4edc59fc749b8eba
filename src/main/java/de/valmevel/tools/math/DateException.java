package de.valmevel.tools.math;

/**
 * Wird geworfen, wenn ein Datum oder ein daraus berechnetes Alter nicht gültig ist. Die Meldung wird
 * dem Nutzer angezeigt.
 */
public class DateException extends Exception {
	/**
	 * A checked exception, so callers must handle invalid dates explicitly.
	 */
	private static final long serialVersionUID = 4517253092613405172L;

	public DateException(String message) {
		super(message);
	}
}
