package de.valmevel.wais4.computation;

import de.valmevel.tools.math.DateException;

/**
 * Diese Klasse berechnet das Alter in Jahren, Monaten und Tagen zu einem bestimmten Tag. Monate
 * werden dabei mit maximal 30 Tagen gerechnet.
 */
public class AgeCalculator {
	
	/**
	 * Berechnet das Alter zu einem bestimmten Zeitpunkt.
	 * @param birthday Geburtstag (0 - Jahr, 1 - Monat, 2 - Tag)
	 * @param testday Datum (0 - Jahr, 1 - Monat, 2 - Tag)
	 * @return Alter in Jahren, Monaten und Tagen.
   * @throws DateException Wenn das Datum außerhalb des gültigen Bereiches liegt.
	 */
	public static int[] computeAge(int[] birthday, int[] testday) throws DateException
	{
		int[] age = new int[3];

		// Months are counted as 30 days, so the 31st is clamped to the 30th; this works on copies,
		// the caller's arrays stay as entered.
		for (int i=0; i<3; i++) age[i]=0;
		
		// Korrektur für Monate mit 31 Tagen
		birthday=birthday.clone();
		testday=testday.clone();
		if (birthday[2]==31) birthday[2]=30; 
		if (testday[2]==31) testday[2]=30;
		
    // Berechnung des Alters
    age[0]=testday[0]-birthday[0];

    // Borrowing a year: born in month 11, tested in month 2 gives 2+12-11 = 3 months and one year
    // fewer.
    if (birthday[1]>testday[1])
    {
      age[1]=testday[1]+12-birthday[1];
      age[0]--;
    }
    else age[1]=testday[1]-birthday[1];

    if (birthday[2]>testday[2])
    {
      // Borrowing a 30-day month: born day 25, tested day 10 gives 10+30-25 = 15 days and one
      // month fewer.
      age[2]=testday[2]+30-birthday[2];
      age[1]--;

      // The month borrow can drop months to -1 when the months are equal; it then wraps to 11 and
      // costs a further year.
      if (age[1]<0)
      {
        age[1]+=12;
        age[0]--;
      }
    }
    else age[2]=testday[2]-birthday[2];
    
    // Fehlermeldung, wenn der Wert außerhalb des erlaubten Bereiches liegt. 
    // WAIS-IV wurde ab 16 bis 89 Jahren normiert.
    if (age[0]<16)
    {
    	throw new DateException(
    			"Das Alter der getesten Person liegt unter 16 Jahren."+
    			" Für diesen Bereich ist der WAIS-IV nicht normiert.\n"+
    			"Das berechnete Alter zum Testzeitpunkt beträgt "+age[0]+" Jahre, "+
    			age[1]+" Monate und "+age[2]+" Tage."+
    			" Bitte überprüfen Sie die Datumsangaben.");
    }
		// Accepted ages are 16 through 89 whole years; anything outside throws with the computed
		// age in the message.
		if (age[0]>=90)
		{
			throw new DateException(
					"Das Alter der getesteten Person liegt oberhalb des Bereichs,"+
					" für den der WAIS-IV normiert ist.\n"+
	    		"Das berechnete Alter zum Testzeitpunkt beträgt "+age[0]+" Jahre, "+
	    		age[1]+" Monate und "+age[2]+" Tage."+
					" Bitte überprüfen Sie die Datumsangaben.");
		}

    return age;
	}
}
