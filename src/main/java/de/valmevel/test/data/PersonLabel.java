package de.valmevel.test.data;

/**
 * Kurzbeschreibung einer Person für Listen und Auswahlfelder.
 */
public class PersonLabel {
	private final long id;
	private final String firstname;
	private final String lastname;
	private final String birthday;

	/**
	 * @param birthday Geburtsdatum im Format "d.m.yyyy"
	 */
	public PersonLabel(long id, String firstname, String lastname, String birthday) {
		this.id = id;
		this.firstname = firstname;
		this.lastname = lastname;
		this.birthday = birthday;
	}

	public long getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Vor- und Nachname, durch ein Leerzeichen getrennt.
	 */
	public String getLabel() {
		return firstname + " " + lastname;
	}
}
