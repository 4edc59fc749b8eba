/*
 * Holds the personal data of one tested person: name, address, birth date, sex, a comment and a
 * modification time stamp. The class is Serializable, but the database id is transient. A
 * deserialized person therefore has id 0, not -1, until setId is called.
 */
package de.valmevel.wais4.data;

import java.io.Serializable;

public class Person implements Serializable {
	private static final long serialVersionUID = 7674588223567488462L;

	private transient long id = -1;

	/**
	 * The last modification time stamp of this person
	 */
	private long modification = 0;

	private String firstname = "";

	private String lastname = "";

	private String street = "";

	private String streetNumber = "";

	private int plz = -1;

	private String domicile = "";

	/**
	 * Null until set; getBirthDayString prints elements 2, 1 and 0 joined by dots, so {1970, 5, 3}
	 * gives "3.5.1970".
	 */
	private int[] birthDay = null;

	private String comment = "";

	private int sex = 0;

	public Person() {
	}

	public int[] getBirthDay() {
		return birthDay;
	}

	/**
	 * Requires a birth date to have been set, because the array starts as null.
	 */
	public String getBirthDayString() {
		return birthDay[2] + "." + birthDay[1] + "." + birthDay[0];
	}

	public int getBirthDay(int index) {
		return birthDay[index];
	}

	public void setBirthDay(int[] birthDay) {
		this.birthDay = birthDay;
	}

	public String getFirstName() {
		return firstname;
	}

	public void setFirstName(String name) {
		this.firstname = name;
	}

	/**
	 * With lastname "L" and firstname "F" this gives "L, F"; with only one part set, that part
	 * alone is returned; with both empty, a fixed placeholder is returned.
	 */
	public String getName() {
		if (firstname.length() > 0 && lastname.length() > 0)
			return lastname + ", " + firstname;
		else if (lastname.length() > 0)
			return lastname;
		else if (firstname.length() > 0)
			return firstname;
		else
			return "unbekannt";
	}

	/**
	 * "L,F" sets lastname to L and firstname to F. A name without a comma replaces only firstname
	 * and keeps the old lastname. Parts are not trimmed, so "L, F" gives the firstname " F", and
	 * anything after a second comma is dropped.
	 */
	public void setName(String name) {
		String[] names = name.split(",");
		try {
			if (names.length > 1) {
				firstname = names[1];
				lastname = names[0];
			} else
				firstname = names[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLastName() {
		return lastname;
	}

	public void setLastName(String name) {
		this.lastname = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getModification() {
		return modification;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	/**
	 * Sets the id of this person.
	 * 
	 * @param id
	 *            The new id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Returns the (database) id of this person returns -1 if the person is new
	 * and not yet added to the database.
	 */
	public long getId() {
		return id;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setPlz(int plz) {
		this.plz = plz;
	}

	public int getPlz() {
		return plz;
	}

	public void setDomicile(String domicile) {
		this.domicile = domicile;
	}

	public String getDomicile() {
		return domicile;
	}
}
