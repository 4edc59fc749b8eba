/*
 * Stores test persons and their test sessions in an embedded H2 database file under the user
 * directory, with CIPHER=AES so H2 keeps the file encrypted, and serves them through DataStore.
 * The constructor opens the connection, creates the two tables if they are absent and prepares the
 * reusable statements. Writes fill every column from a Person or TestSession, cut text to its
 * column width with chop, and stamp MODIFICATION with the current time. Reads map result columns
 * by position back into objects or labels. Failures are printed and reported as null, -1, an empty
 * or partial list, or a German message string, where an empty string means success.
 */
package de.valmevel.wais4.computation;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.h2.api.ErrorCode;
import org.h2.jdbc.JdbcSQLException;
import org.h2.tools.DeleteDbFiles;

/**
 * Sessions point to their person only through the PERSONID column, and nothing in the table
 * definitions links the two tables.
 */
public class LocalStore implements DataStore{
	
	/**
	 * One connection is opened by the constructor and shared by every method. It is also reopened
	 * there after a rebuild.
	 */
	private Connection con;
	
	/**
	 * Prepared once in createStatements and reused by every call. Bound values persist between
	 * calls, so each write method sets every parameter before it executes.
	 */
	private PreparedStatement insertPerson, updatePerson;
	private PreparedStatement loadPerson, loadSession, loadSessionsOfPerson;
	private PreparedStatement insertSession, updateSession, removeSession;
	
	public LocalStore() {
		String url = "jdbc:h2:" + TestLabel.getUserDir() + File.separator + "wais4_database;CIPHER=AES";
		try {
			// Loading and instantiating the H2 driver class makes it available to DriverManager
			// before the connection URL is used.
			Class.forName("org.h2.Driver").newInstance();
			con = DriverManager.getConnection(url, "default_user", "file_password default_password");
			// createDatabase must run before createStatements, because the statements name the
			// tables. IF NOT EXISTS keeps the rows of an existing database.
			createDatabase();
			createStatements();
		} catch (JdbcSQLException e) {
			e.printStackTrace();
			// H2 reports a lock held by another process with this code. Rebuilding the file would
			// not help here, so the program ends with status 1.
			if (e.getErrorCode() == ErrorCode.DATABASE_ALREADY_OPEN_1) {
				JOptionPane.showMessageDialog(null, "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten.\n" +
						"Die Datenbank wird bereits verwendet.\nVermutlich läuft bereits eine Instanz des Programms." +
						"\n\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
			else {
				// Any other H2 error is treated as possible corruption. Only on YES is the database
				// file deleted and rebuilt; on NO or CANCEL the constructor returns with the
				// statements left unprepared.
				int r = JOptionPane.showConfirmDialog(null, "Beim Öffnen der Datenbank ist ein Fehler aufgetreten. Die Datenbank ist " +
						"möglicherweise beschädigt.\nSoll die Datenbank-Datei gelöscht werden?", "Datenbank beschädigt", JOptionPane.YES_NO_CANCEL_OPTION);
				if (r == JOptionPane.YES_OPTION) {
					// The open failed, so there is no connection to drop tables on: the files are
					// deleted and a new, empty database is opened. Order matters: the tables must
					// exist again before createStatements prepares statements against them.
					DeleteDbFiles.execute(TestLabel.getUserDir(), "wais4_database", true);
					try {
						con = DriverManager.getConnection(url, "default_user", "file_password default_password");
					} catch (SQLException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(null, e1.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
						System.exit(0);
					}
					// dropDatabase catches each failed drop on its own, so missing tables only add
					// text to its message and printed output. The tables are then created again.
					dropDatabase();
					createDatabase();
					createStatements();
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		} catch (SQLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage() + "\nDas Programm wird beendet.", "Fehler beim Datenbankzugriff", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
	}
	
	/**
	 * Creates both tables with column order fixed. The positional indexes in createStatements,
	 * getPerson and getTestSession all rely on this order: person columns 1 to 13 and session
	 * columns 1 to 46. Errors are only printed.
	 */
	private void createDatabase() {
		try {
			Statement personTable = con.createStatement();
			// IDENTITY makes PERSONID generated on insert, and the insert methods read it back
			// through getGeneratedKeys. The VARCHAR widths here are the limits that chop enforces.
			personTable.execute("CREATE TABLE IF NOT EXISTS WAIS4PERSON(PERSONID IDENTITY PRIMARY KEY,FIRSTNAME VARCHAR(100) NOT NULL,LASTNAME VARCHAR(100) NOT NULL,BIRTHYEAR SMALLINT NOT NULL,BIRTHMONTH SMALLINT NOT NULL,BIRTHDAY SMALLINT NOT NULL,COMMENTS VARCHAR(2000),SEX SMALLINT NOT NULL, STREET VARCHAR(100) NOT NULL,STREETNUMBER VARCHAR(5) NOT NULL,PLZ INT NOT NULL,DOMICILE VARCHAR(100) NOT NULL,MODIFICATION BIGINT NOT NULL)");
			personTable.close();
			Statement sessionTable = con.createStatement();
			// The session table holds 23 raw values, then 6 flags, then 9 comments, and finally
			// the modification time. Each column is NOT NULL, so every insert must supply all 45
			// non-id values.
			sessionTable.execute("CREATE TABLE IF NOT EXISTS WAIS4SESSION (SESSIONID IDENTITY PRIMARY KEY,PERSONID BIGINT NOT NULL,TESTYEAR SMALLINT NOT NULL,TESTMONTH SMALLINT NOT NULL,TESTDAY SMALLINT NOT NULL,TESTER VARCHAR(100) NOT NULL,LOCATION VARCHAR(100) NOT NULL,RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL, RAWDATA16 SMALLINT NOT NULL, RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL, RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, RAWDATA21 SMALLINT NOT NULL, RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, SIGNIFICANCE1 BOOLEAN NOT NULL, SIGNIFICANCE2 BOOLEAN NOT NULL, SIGNIFICANCE3 BOOLEAN NOT NULL, CONFIDENCE BOOLEAN NOT NULL, COMPARISON1 BOOLEAN NOT NULL, COMPARISON2 BOOLEAN NOT NULL, COMMENTS1 VARCHAR(200) NOT NULL, COMMENTS2 VARCHAR(200) NOT NULL, COMMENTS3 VARCHAR(200) NOT NULL, COMMENTS4 VARCHAR(200) NOT NULL, COMMENTS5 VARCHAR(200) NOT NULL, COMMENTS6 VARCHAR(200) NOT NULL, COMMENTS7 VARCHAR(200) NOT NULL, COMMENTS8 VARCHAR(200) NOT NULL, COMMENTS9 VARCHAR(200) NOT NULL, MODIFICATION BIGINT NOT NULL)");
			sessionTable.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If any prepare fails, the statement fields that follow it in this order stay null, and the
	 * exception is only printed.
	 */
	private void createStatements() {
		try {
			insertPerson = con.prepareStatement("INSERT INTO WAIS4PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, MODIFICATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			updatePerson = con.prepareStatement("UPDATE WAIS4PERSON SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, MODIFICATION=? WHERE PERSONID = ?");
			loadPerson = con.prepareStatement("SELECT * FROM WAIS4PERSON WHERE PERSONID = ?");
			loadSession = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE SESSIONID = ?");
			loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE PERSONID = ?");
			// The 45 placeholders map as follows: 1 person id, 2 to 4 test date, 5 tester, 6
			// location, 7 to 29 raw data, 30 to 35 flags, 36 to 44 comments, 45 modification time.
			insertSession = con.prepareStatement("INSERT INTO WAIS4SESSION(PERSONID, TESTYEAR, TESTMONTH, TESTDAY, TESTER, LOCATION, RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, CONFIDENCE, COMPARISON1, COMPARISON2, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// This statement has no PERSONID, so every index is one lower than in insertSession.
			// Placeholder 44 is the modification time and 45 selects the session.
			updateSession = con.prepareStatement("UPDATE WAIS4SESSION SET TESTYEAR=?, TESTMONTH=?, TESTDAY=?, TESTER=?, LOCATION=?, RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, RAWDATA15=?, RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? WHERE SESSIONID = ?");
			removeSession = con.prepareStatement("DELETE FROM WAIS4SESSION WHERE (SESSIONID = ?)");
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long insertPerson(Person person) {
		long id = -1;
		try {
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			// getBirthDay(0), (1) and (2) hold year, month and day, matching BIRTHYEAR, BIRTHMONTH
			// and BIRTHDAY.
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5, person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(), 2000));
			insertPerson.setInt(7, person.getSex());
			insertPerson.setString(8, chop(person.getStreet(), 100));
			insertPerson.setString(9, chop(person.getStreetNumber(), 5));
			insertPerson.setInt(10, person.getPlz());
			insertPerson.setString(11, chop(person.getDomicile(), 100));
			// The stored time comes from the clock at this moment, not from the Person object.
			insertPerson.setLong(12, System.currentTimeMillis());
			insertPerson.execute();
			// The key set's first column carries the id H2 generated for the IDENTITY column.
			ResultSet set = insertPerson.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertPerson.clearParameters();
			return id;
		}
		catch(SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public String updatePerson(Person person) {
		String log = "";
		try {
			updatePerson.setString(1, chop(person.getFirstName(), 100));
			updatePerson.setString(2, chop(person.getLastName(), 100));
			updatePerson.setInt(3, person.getBirthDay(0));
			updatePerson.setInt(4, person.getBirthDay(1));
			updatePerson.setInt(5, person.getBirthDay(2));
			updatePerson.setString(6, chop(person.getComment(), 2000));
			updatePerson.setInt(7, person.getSex());
			updatePerson.setString(8, chop(person.getStreet(), 100));
			updatePerson.setString(9, chop(person.getStreetNumber(), 5));
			updatePerson.setInt(10, person.getPlz());
			updatePerson.setString(11, chop(person.getDomicile(), 100));
			updatePerson.setLong(12, System.currentTimeMillis());
			// Parameter 13 fills the WHERE clause. An id that matches no row updates nothing and
			// still returns "".
			updatePerson.setLong(13, person.getId());
			updatePerson.execute();
			updatePerson.clearParameters();
		}
		catch(SQLException e) {
			log = "Die Daten der Person " + person.getName() +
			" konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}

	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		try {
			Statement getPersons = con.createStatement();
			ResultSet rs = getPersons.executeQuery("select * from WAIS4PERSON");
			while(rs.next()) {
				// The date text is day.month.year taken from columns 6, 5 and 4. For example
				// BIRTHDAY 5, BIRTHMONTH 3, BIRTHYEAR 1980 gives "5.3.1980", with no zero padding.
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), 
						rs.getString(3), rs.getString(6) + "." + rs.getString(5) + "." + rs.getString(4)));
			}
			getPersons.close();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		return personList;
	}

	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
		try {
			Statement getSessions = con.createStatement();
			ResultSet rs = getSessions.executeQuery("select * from WAIS4SESSION where personid = " + personid);
			while(rs.next()) {
				// The label gets session id, person id and the test year, month and day from
				// columns 1 to 5.
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
			getSessions.close();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		return sessionList;
	}

	@Override
	public Person getPerson(long id) {
		Person person = new Person();
		try {
			loadPerson.setLong(1, id);
			ResultSet rs = loadPerson.executeQuery();
			rs.next();
			// Column numbers follow the CREATE TABLE order: 4 to 6 are year, month and day, and 13
			// is MODIFICATION.
			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			int[] birthday = new int[3];
			birthday[0] = rs.getInt(4);
			birthday[1] = rs.getInt(5);
			birthday[2] = rs.getInt(6);
			person.setBirthDay(birthday);
			person.setComment(rs.getString(7));
			person.setSex(rs.getInt(8));
			person.setStreet(rs.getString(9));
			person.setStreetNumber(rs.getString(10));
			person.setPlz(rs.getInt(11));
			person.setDomicile(rs.getString(12));
			person.setModification(rs.getLong(13));
			return person;
		}
		catch(SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public TestSession getTestSession(long sessionid) {
		TestSession session = new TestSession();
		try {
			loadSession.setLong(1, sessionid);
			ResultSet rs = loadSession.executeQuery();
			rs.next();
			session.setTestSessionID(rs.getLong(1));
			session.setPersonID(rs.getLong(2));
			int[] testdate = {rs.getInt(3), rs.getInt(4), rs.getInt(5)};
			session.setTestDay(testdate);
			session.setTester(rs.getString(6));
			session.setLocation(rs.getString(7));
			int[] data = new int[23];
			for(int i = 0; i<23; i++) {
				// Raw values sit in columns 8 to 30, so index i reads column i+8. For example, i =
				// 22 reads column 30 (RAWDATA23).
				data[i] = rs.getInt(i+8);
			}
			session.setRawData(data);
			session.setSignificance1(rs.getBoolean(31));
			session.setSignificance2(rs.getBoolean(32));
			session.setSignificance3(rs.getBoolean(33));
			session.setConfidence(rs.getBoolean(34));
			session.setComparison1(rs.getBoolean(35));
			session.setComparison2(rs.getBoolean(36));
			session.setComments(new String[]{rs.getString(37),rs.getString(38),rs.getString(39),rs.getString(40),
					rs.getString(41), rs.getString(42), rs.getString(43), rs.getString(44), rs.getString(45)});
			session.setModification(rs.getLong(46));
			return session;
		}
		catch(SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public TestSession[] getTestSessions(long personid) {
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid); // retrieving labels for
		TestSession[] sessions = new TestSession[labels.size()];		 // all existing sessions of the person.
		for(int i = 0; i<sessions.length; i++) {
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}
		return sessions;
	}
	
	@Override
	public long[] getTestSessionIndexes(long personid) {
		ArrayList<Long> indexes = new ArrayList<Long>();
		try {
			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = loadSessionsOfPerson.executeQuery();
			while(rs.next()) {
				indexes.add(rs.getLong(1));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Unboxes the list into a long array. With no sessions the array is empty, not null.
		long ind[] = new long[indexes.size()];
		for(int i = 0; i<ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}

	@Override
	public long[] getTestSessionIndexes() {
		ArrayList<Long> indexes = new ArrayList<Long>();
		try {
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT * FROM WAIS4SESSION");
			while(rs.next()) {
				indexes.add(rs.getLong(1));
			}
			statement.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		long ind[] = new long[indexes.size()];
		for(int i = 0; i<ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}

	@Override
	public String removePerson(long id) {
		String log = "";
		try {
			long[] indexes = getTestSessionIndexes(id);
			for(int i = 0; i<indexes.length; i++) {
				log += removeTestSession(indexes[i]);
			}
		Statement deletePerson = con.createStatement();
		deletePerson.execute("delete from WAIS4PERSON where (personid = " + id + ")");
		deletePerson.execute("delete from WAIS4SESSION where(personid = " + id + ")");
		deletePerson.close();
		}
		catch(SQLException e) {
			log ="Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}

	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		long id = -1;
		try {
			insertSession.setLong(1, personid);
			// getTestDay(0), (1) and (2) are year, month and day, in the same order as for the
			// birthday.
			insertSession.setInt(2, testsession.getTestDay(0));
			insertSession.setInt(3, testsession.getTestDay(1));
			insertSession.setInt(4, testsession.getTestDay(2));
			insertSession.setString(5, chop(testsession.getTester(), 100));
			insertSession.setString(6, chop(testsession.getLocation(), 100));
			for(int i = 0; i<23; i++) {
				insertSession.setInt(7 + i, testsession.getRawData(i));
			}
			insertSession.setBoolean(30, testsession.isSignificance1());
			insertSession.setBoolean(31, testsession.isSignificance2());
			insertSession.setBoolean(32, testsession.isSignificance3());
			insertSession.setBoolean(33, testsession.isConfidence());
			insertSession.setBoolean(34, testsession.isComparison1());
			insertSession.setBoolean(35, testsession.isComparison2());
			for(int i = 0; i<9; i++) {
				// Each of the 9 comments is cut to the 200 characters its column allows.
				insertSession.setString(36 + i, chop(testsession.getComment(i), 200));
			}
			insertSession.setLong(45, System.currentTimeMillis());
			insertSession.execute();
			ResultSet set = insertSession.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertSession.clearParameters();
			return id;
		}
		catch(SQLException e) {
			id = -1;
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public long insertTestSession(TestSession testsession) {
		long id = -1;
		id = insertTestSession(testsession.getPersonID(), testsession);
		return id;
	}

	@Override
	public String updateTestSession(TestSession testsession) {
		String log = "";
		try {
			updateSession.setInt(1, testsession.getTestDay(0));
			updateSession.setInt(2, testsession.getTestDay(1));
			updateSession.setInt(3, testsession.getTestDay(2));
			updateSession.setString(4, chop(testsession.getTester(), 100));
			updateSession.setString(5, chop(testsession.getLocation(), 100));
			for(int i = 0; i<23; i++) {
				updateSession.setInt(6 + i, testsession.getRawData(i));
			}
			updateSession.setBoolean(29, testsession.isSignificance1());
			updateSession.setBoolean(30, testsession.isSignificance2());
			updateSession.setBoolean(31, testsession.isSignificance3());
			updateSession.setBoolean(32, testsession.isConfidence());
			updateSession.setBoolean(33, testsession.isComparison1());
			updateSession.setBoolean(34, testsession.isComparison2());
			for(int i = 0; i<9; i++) {
				updateSession.setString(35 + i, chop(testsession.getComment(i), 200));
			}
			updateSession.setLong(44, System.currentTimeMillis());
			updateSession.setLong(45, testsession.getTestSessionID());
			updateSession.executeUpdate();
			updateSession.clearParameters();
		}
		catch(SQLException e) {
			log ="Die Daten konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}

	@Override
	public String removeTestSession(long sessionid) {
		String log = "";
		try {
			removeSession.setLong(1, sessionid);
			removeSession.execute();
			removeSession.clearParameters();
		}
		catch(SQLException e) {
			log ="Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
			e.printStackTrace();
		}
		return log;
	}
	
	/**
	 * Drops the session table before the person table, each in its own try so one failure does not
	 * skip the other. Both messages are joined, and the result is printed to standard error even
	 * when it is empty.
	 */
	public String dropDatabase() {
		String message = "";
		try {
			PreparedStatement dropTable = con.prepareStatement("drop table WAIS4SESSION");
			dropTable.execute();
			dropTable.close();
		}
		catch (SQLException e) {
			message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
			e.printStackTrace();
		}
		try {
			PreparedStatement dropTable = con.prepareStatement("drop table WAIS4PERSON");
			dropTable.execute();
			dropTable.close();
		}
		catch (SQLException e) {
			message += "Datenbank (Personen) konnte nicht gelöscht werden.";
			e.printStackTrace();
		}
		System.err.println(message);
		return message;
	}

	@Override
	public void disconnect() {
		try {
			insertPerson.close();
			updatePerson.close();
			loadPerson.close();
			loadSession.close();
			loadSessionsOfPerson.close();
			insertSession.close();
			updateSession.close();
			con.close();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isConnected() {
		try {
			return !(con.isClosed());
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Truncates to at most length characters, so chop("123456", 5) gives "12345" and shorter text
	 * comes back unchanged. The argument must not be null, since length() is called on it.
	 */
	private String chop(String string, int length) {
		if(string.length() > length) {
			return string.substring(0, length);
		}
		else {
			return string;
		}
	}
}
