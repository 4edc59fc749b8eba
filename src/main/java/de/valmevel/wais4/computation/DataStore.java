/*
 * Declares the storage operations for persons and test sessions, addressed by long IDs.
 * DatabaseConnector keeps LocalStore, ServerStore and ServerStore2 instances behind this type, and
 * callers reach the active one through DatabaseConnector.getInstance().
 */
package de.valmevel.wais4.computation;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestSession;

import java.util.ArrayList;

public interface DataStore {

	public boolean isConnected();
	
	public void disconnect();
	
	public String removeTestSession(long sessionID);
	
	public String updateTestSession(TestSession session);
	
	public long insertTestSession(TestSession session);
	
	/**
	 * Overload that takes the owning person's ID separately from the session object.
	 */
	public long insertTestSession(long personID, TestSession session);
	
	public String removePerson(long personID);
	
	public long[] getTestSessionIndexes();
	
	public long[] getTestSessionIndexes(long personID);
	
	public TestSession[] getTestSessions(long personID);
	
	public TestSession getTestSession(long sessionID);
	
	public Person getPerson(long personID);

	public ArrayList<SessionLabel> getTestSessionLabels(long personID);

	public ArrayList<PersonLabel> getPersonLabels();

	public String updatePerson(Person person);

	public long insertPerson(Person person);
	
}
