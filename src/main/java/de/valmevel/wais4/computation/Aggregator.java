/*
 * Builds a tab-separated table with one header row and one row per stored test session of the
 * given persons, reading each person and their sessions from the store that
 * DatabaseConnector.getInstance() currently returns. Each session is normalized before its index
 * values are read. Every cell, even an empty one, ends with a tab, so the columns stay aligned
 * across rows.
 */
package de.valmevel.wais4.computation;

import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

/**
 * Erzeugt aus den Daten aller Testsitzungen eine übersichtliche Tabelle.
 */
public class Aggregator {

	/**
	 * Konvertiert die zu den angegebenen Personen gehörigen Testsitzungen in eine tabulatorgetrennte Stringliste.
	 * @param personIDs IDs der Personen.
	 */
	public static String aggregate(long [] personIDs)
	{
    // Seitenkopf einfügen
    StringBuilder sb = new StringBuilder();
    // The first six columns hold person and age data. For n subtest labels the header then has n
    // raw-score columns, n-4 scaled-point columns and one column per scale, so n=15 with 4 scales
    // gives 6+15+11+4=36 columns.
    sb.append("Name\tGeburtsdatum\tTestdatum\tJahre\tMonate\tTage\t");

    // untertest-Header
    for (int i=0; i<TestLabel.SUBTEST_SHORT.length; i++)
    {
      sb.append("Rohwert_"+TestLabel.SUBTEST_SHORT[i]+"\t");
    }

    // Wertpunkte
    for (int i=0; i<(TestLabel.SUBTEST_SHORT.length-4); i++)
    {
      sb.append("Wertpunkt_" + TestLabel.SUBTEST_SHORT[i] + "\t");
    }

    // Indexklassen
    for (int i=0; i<TestLabel.SCALE.length; i++)
    {
      sb.append(TestLabel.SCALE[i] + "\t");
    }
    sb.append("\n");

    // alle Testsitzungen durchgehen
    Person p;
    TestSession [] session;
    for (int i = 0; i<personIDs.length; i++)
    {
      p = DatabaseConnector.getInstance().getPerson(personIDs[i]);
      session = DatabaseConnector.getInstance().getTestSessions(personIDs[i]);

      for (int j=0; j<session.length; j++)
      {
        // Null entries in the session array produce no row.
        if (session[j]!=null)
        {
          NormCalculator.normalize(session[j]);

        	// Person/session
          sb.append(p.getName() + "\t" + p.getBirthDayString() + "\t" + session[j].getTestDayLabel() + "\t" + session[j].getAge(0) +
                    "\t" + session[j].getAge(1) + "\t" + session[j].getAge(2) + "\t");

          // sub-scales
          int [] rawData   = session[j].getRawData();
          int [] indexData = session[j].getIndexData();

          for (int k=0; k<TestLabel.SUBTEST_SHORT.length; k++)
          {
            // A negative raw value leaves the cell empty, but its tab is still written.
            if (rawData[k]>-1) sb.append(rawData[k]);
            sb.append("\t");
          }

          // Wertpunkte
          for (int k=0; k<(TestLabel.SUBTEST_SHORT.length-4); k++)
          {
            if (indexData[k]>-1 && k<(TestLabel.SUBTEST.length-4)) sb.append(indexData[k]);
            sb.append("\t");
          }

          // Indexklassen
          for (int k=0; k<TestLabel.SCALE.length; k++)
          {
            if (session[j].getIndexScale(k).getIndex()>-1) sb.append(session[j].getIndexScale(k).getIndex());
            sb.append("\t");
          }
      
          sb.append("\n");
        }
      }
    }

    return(sb.toString());
	}
}
