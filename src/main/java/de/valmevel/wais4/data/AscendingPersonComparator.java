/*
 * Orders PersonLabel entries by "lastname firstname", ignoring case; any pair whose comparison
 * throws, such as a null person, counts as equal.
 */
package de.valmevel.wais4.data;

import de.valmevel.test.data.PersonLabel;

import java.util.Comparator;

public class AscendingPersonComparator implements Comparator<PersonLabel>{

	@Override
	public int compare(PersonLabel person1, PersonLabel person2) {
		try {
			return (person1.getLastname()+" "+person1.getFirstname()).compareToIgnoreCase(person2.getLastname()+" "+person2.getFirstname());
		} catch (Exception e) {
			return 0;			 
		}		
	}
}
