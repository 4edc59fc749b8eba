/*
 * Serializable holder that pairs one Person with an array of TestSession and keeps the array
 * reference it is given.
 */
package de.valmevel.wais4.data;

import java.io.Serializable;

public class DataContainer implements Serializable {

	private static final long serialVersionUID = -7269518806387507993L;

	private Person person;

	private TestSession[] session;

	public DataContainer(Person person, TestSession[] session) {
		setPerson(person);
		setSession(session);
	}

	public void setSession(TestSession[] session) {
		this.session = session;
	}

	public TestSession[] getSession() {
		return session;
	}
	
	/**
	 * Indexes the array directly, so an index out of range or a null array throws.
	 */
	public TestSession getSession(int index) {
		return session[index];
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}
}
