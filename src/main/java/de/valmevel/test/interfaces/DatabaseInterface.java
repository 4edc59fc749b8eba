/*
 * Storage contract for persons and test sessions: connection, table creation, backup and restore,
 * lookups by long id, and insert, update and remove. Records pass as plain Object; inserts return
 * a long, updates and removals a String.
 */
package de.valmevel.test.interfaces;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;

import java.util.ArrayList;

public interface DatabaseInterface
{
  public boolean connect();

  public boolean createPersonTable();

  public boolean createSessionTable();

  public boolean backup();

  public boolean restore(String filePath);

  public boolean disconnect();

  public Object getPerson(long id);

  public ArrayList<PersonLabel> getPersonLabels();

  public ArrayList<SessionLabel> getTestSessionLabels(long personIndex);

  public Object getTestSession(long id);

  public long[] getTestSessionIndexes();

  public Object getTestSessions(long personId);

  public long insertPerson(Object person);

  /**
   * Overload taking the owning person's id apart from the session object.
   */
  public long insertTestSession(long personId, Object testSession);

  public long insertTestSession(Object testSession);

  public boolean isConnected();

  public String removePerson(long id);

  public String removeTestSession(long id);

  public String updatePerson(Object person);

  public String updateTestSession(Object testSession);

}
