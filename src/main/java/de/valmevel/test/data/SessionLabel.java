package de.valmevel.test.data;

/**
 * Kurzbeschreibung einer Testsitzung für die Sitzungsliste.
 */
public class SessionLabel {
	private final long sessionID;
	private final int year;
	private final int month;
	private final int day;

	public SessionLabel(long sessionID, long personID, int year, int month, int day) {
		this.sessionID = sessionID;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public long getSessionID() {
		return sessionID;
	}

	/**
	 * Das Testdatum im Format "d.m.yyyy".
	 */
	public String getLabel() {
		return day + "." + month + "." + year;
	}
}
