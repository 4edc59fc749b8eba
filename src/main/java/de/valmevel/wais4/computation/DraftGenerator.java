/*
 * Produces a German plain-text results summary for one test session. It contains a paragraph on
 * the person, test date and age, a tab-separated subtest table, one paragraph per index scale and
 * a closing paragraph on the general ability index (AFI). The session and its person are loaded
 * from the active store, and the session is normalized before any scores are read. Confidence
 * bounds are taken at level 0 labelled 90% or at level 1 labelled 95%, depending on the session's
 * confidence flag, and percentile ranks are formatted by getPRText.
 */
package de.valmevel.wais4.computation;

import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.text.DecimalFormat;

public class DraftGenerator {
	
	/**
	 * Shows one digit after the decimal separator; the separator follows the default locale.
	 */
	private static final DecimalFormat df1 = new DecimalFormat("0.0");
	

	/**
	 * Erzeugt die Ergebniszusammenfassung zu einer Testsitzung.
	 * @param sessionid ID der Testsitzung, aus der der Entwurf generiert werden soll.
	 * @return Deutscher Text mit den zu einer Session gehörigen Ergebnissen.
	 */
	public static String generateDraft(long sessionid)
	{
		// Expand session data
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
		NormCalculator.normalize(session);
		
    StringBuilder draft = new StringBuilder(5000);   
    draft.append("Ergebnisse" + "\n\n");

    // Dates are written as day.month.year from indexes 2, 1 and 0, so a birthday stored as {1980,
    // 5, 7} prints as 7.5.1980.
    draft.append(person.getFirstName()+" "+person.getLastName() + ", geboren am " + person.getBirthDay(2) + "." +
                 person.getBirthDay(1) + "." + person.getBirthDay(0) + ", " + "wurde am " + session.getTestDay(2) +
                 "." + session.getTestDay(1) + "." + session.getTestDay(0) + " mit der Wechsler Adult"+
                 " Intelligence Scale - Fourth Edition (WAIS-IV; Deutsche Übersetzung und Adaptation) getestet. ");

    // Only the years and months of the age are printed; the day component is left out.
    draft.append("Das Testalter betrug zum Testzeitpunkt " + session.getAge(0) + " Jahre und " +
                 session.getAge(1) + " Monat(e).\n\n");

    // Untertests
    draft.append("Dabei wurden die folgenden Ergebnisse erzielt:\n");
    draft.append("Untertests:"+"\n");
    draft.append("Untertest" + "\t" + "Rohwert" + "\t" + "Index-Wert" + "\n");

    for (int i=0; i<TestLabel.SUBTEST.length; i++)
    {
      String indexdata, rawdata;

      rawdata = "";
      if (session.getRawData(i)>-1) rawdata = ""+session.getRawData(i);

      indexdata = "";
      // Index values are shown only when they are non-negative and only for subtests before the
      // last four, so those last four rows carry a raw score alone.
      if (session.getIndexData(i)>-1 && i<(TestLabel.SUBTEST.length-4))
      	indexdata = "" + session.getIndexData(i);

      draft.append(""+TestLabel.SUBTEST[i] + "\t" + rawdata + "\t" + indexdata + "\n");
    }

    // Indexklassen
    int level = 0;
    int confidence = 90;

    if (session.isConfidence())
    {
      level = 1;
      confidence = 95;
    }

    draft.append("\n\n" + "Index-Skalen:" + "\n");

    // verschiedene Index-Klassen
    IndexValue[] iv = session.getIndexScale();
    for (int i=0; i<TestLabel.SCALE_LONG.length; i++)
    {
    	// The -1 stays if reading the scale throws, for example for an array shorter than
    	// SCALE_LONG or a null entry, so that scale is reported as having no results instead of
    	// aborting the draft.
    	int index = -1;
    	try {
    		index = iv[i].getIndex();
    	} 
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    		
    	if (index<0)
    	{
    		// Removing "-\n" joins labels that contain a hyphenated line break into a single line.
    		draft.append(TestLabel.SCALE_LONG[i].replaceAll("-\n", "") + ": " + "Keine Ergebnisse verfügbar." + "\n");
    	}
    	else
    	{
        String item = "";
        item+=TestLabel.SCALE_LONG[i].replaceAll("-\n", "") + " (" + TestLabel.SCALE[i] + ")" + ": ";

        // An empty explanation string adds nothing.
        if (TestLabel.SHORT_SCALE_EXPLANATION[i].length()>0)
          item+=TestLabel.SHORT_SCALE_EXPLANATION[i] + " ";

        item+=" In diesem Index wurde ein IQ-Wert von " + iv[i].getIndex() + " (" +
              confidence + "% Vertrauensintervall: " + iv[i].getConfidenceMin(level) + " - " +
              iv[i].getConfidenceMax(level) + ") erzielt. Dieses Ergebnis entspricht einem" +
              " Prozentrang von " + getPRText(iv[i].getPercentValue(), iv[i].getModificator()) + ". Dabei handelt es" +
              " sich um ein " + TestLabel.getFlectedInterpretation2(iv[i].getIndex()) + " Ergebnis.";
               
        item+="\n\n";

        draft.append(item);
      }
    }

    // Allgemeiner Faehigkeitsindex
    draft.append("\n\n" + "Allgemeiner Fähigkeitsindex (AFI)\n");
    // The explanation paragraph is added only when the AFI index is above zero.
    if ("Der 'Allgemeine Fähigkeitsindex' stellt wie der Gesamt-IQ eine Einschätzung der allgemeinen Leistungsfähigkeit dar, verzichtet jedoch auf die Berücksichtigung von Arbeitsgedächtnis und Verarbeitungsgeschwindigkeit. Er kann dazu verwendet werden, um durch den Vergleich mit dem Gesamt-IQ den Einfluss des Arbeitsgedächtnisses und der Verarbeitungsgeschwindigkeit auf das Leistungsniveau zu ermitteln. Der Allgemeine Fähigkeitsindex ist eine optionale Erweiterung der Ergebnisdarstellung, der weniger sensitiv gegenüber Einflüssen von AGD und VG ist als der Gesamt-IQ. Das zuverlässigste Ergebnis für die allgemeinen kognitiven Fähigkeiten einer Person stellt der Gesamt-IQ dar."
        .length()>0 && session.getAFI().getIndex()>0)
    {
    	draft.append("Der 'Allgemeine Fähigkeitsindex' stellt wie der Gesamt-IQ eine Einschätzung der allgemeinen Leistungsfähigkeit dar, verzichtet jedoch auf die Berücksichtigung von Arbeitsgedächtnis und Verarbeitungsgeschwindigkeit. Er kann dazu verwendet werden, um durch den Vergleich mit dem Gesamt-IQ den Einfluss des Arbeitsgedächtnisses und der Verarbeitungsgeschwindigkeit auf das Leistungsniveau zu ermitteln. Der Allgemeine Fähigkeitsindex ist eine optionale Erweiterung der Ergebnisdarstellung, der weniger sensitiv gegenüber Einflüssen von AGD und VG ist als der Gesamt-IQ. Das zuverlässigste Ergebnis für die allgemeinen kognitiven Fähigkeiten einer Person stellt der Gesamt-IQ dar." + " ");
    }

    // A negative AFI index yields the not-available sentence, and zero or more yields the score
    // sentence, so an index of zero gets the score sentence without the explanation.
    if (session.getAFI().getIndex()<0)
    {
    	draft.append("Der Allgemeine Fähigkeitsindex steht nicht zur Verfügung.");
    }
    else
    {
    	draft.append("Im Allgemeinen Fähigkeitsindex (AFI) wurde ein Indexwert von " + session.getAFI().getIndex() + 
        " ( " + confidence + "%-Vertrauensintervall: " + session.getAFI().getConfidenceMin(level) + " - " +
        		session.getAFI().getConfidenceMax(level) + ") erzielt. Dieses Ergebnis entspricht" +
        		" einem Prozentrang von " + getPRText(session.getAFI().getPercentValue(), session.getAFI().getModificator()) + ". Dabei" +
        		" handelt es sich um ein " + TestLabel.getFlectedInterpretation2(session.getAFI().getIndex()) + " Ergebnis.");
    }
    
    return draft.toString();
	}
	
	
	
	/**
	 * Formats a percentile rank with one decimal and prefixes "unter" for modificator -1 or "über"
	 * for 1. For example, pr 97.5 with modificator 1 gives "über 97.5" in a locale that uses a
	 * decimal point, and any other modificator leaves just the number.
	 */
	private static String getPRText(float pr, int modificator)
	{
	  String [][] mod = new String [][] {{"unter", "<"}, {"über", ">"}};
	  
	  String percent = df1.format(pr);
	
	  if (modificator==-1)
	    percent = mod[0][0] + " " + percent;
	  else if (modificator==1)
	    percent = mod[1][0] + " " + percent;

	  return percent;
	}
}
