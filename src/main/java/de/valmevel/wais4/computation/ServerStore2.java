/*
 * Stores persons and their test sessions in an external SQL database reached over JDBC. The
 * constructor reads the URL and credentials from preferences, picks a driver and a dialect flag
 * from the URL prefix, opens one connection and calls createStatements. createStatements creates
 * the two tables if they are absent and prepares the statements kept in fields. The DataStore
 * methods bind values by position into those shared statements, so parameter indices and the
 * column indices read back from SELECT * depend on the column order of the CREATE TABLE
 * statements. Most database errors are shown in an ExceptionDialog and reported as -1, null, an
 * empty result or a non-empty log string.
 */
package de.valmevel.wais4.computation;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.tools.gui.ExceptionDialog;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.AscendingPersonComparator;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;
import de.valmevel.wais4.gui.settings.SettingsDialog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * ServerStore2 represents a store providing access to tables on an external SQL Database Server
 */
public class ServerStore2 implements DataStore {
	
	
	/**
	 * The single connection opened by the constructor and used by all queries. It stays null when
	 * opening fails, and isConnected then reports the store as not connected.
	 */
	private Connection con;
	
	/**
	 * Prepared once in createStatements and reused on every call. Each call sets all of its
	 * parameters before executing, so values from an earlier call are always overwritten. If
	 * createStatements fails, these stay null, and a call on them throws a NullPointerException
	 * that the calling method's catch handles.
	 */
	private PreparedStatement insertPerson;
	private PreparedStatement updatePerson;
	private PreparedStatement loadPerson;
	
	/**
	 * The five session statements follow the same pattern as the person statements. They are
	 * prepared once, their parameters are overwritten on each call, and they stay null if
	 * createStatements fails before reaching them.
	 */
	private PreparedStatement loadSession;
	private PreparedStatement loadSessionsOfPerson;
	private PreparedStatement insertSession;
	private PreparedStatement updateSession;
	private PreparedStatement removeSession;
	/**
	 * At most one of these flags is set from the URL prefix; when all are false,
	 * createStatements() uses the H2 dialect.
	 */
	private boolean mysql = false;
	private boolean postgresql = false;
	private boolean mssql = false;
	
	public ServerStore2(){
		// Without a stored URL, the default points at an H2 server reached over TCP on the local
		// machine. Missing credentials default to empty strings.
		String url = TestLabel.PREFS.get("dbconnection", "jdbc:h2:tcp://localhost/~/test");
		String username = TestLabel.PREFS.get("dbusername", "");
		String password = TestLabel.PREFS.get("dbpassword", "");
		boolean success = true;
		try{
			// The prefix decides both the driver class to load and the dialect flag. MySQL and
			// MariaDB URLs share the MariaDB driver and the mysql flag. An H2 URL sets no flag, so
			// createStatements falls through to its last branch.
			if (url.startsWith("jdbc:mysql")||url.startsWith("jdbc:mariadb")){
				mysql = true;
				Class.forName("org.mariadb.jdbc.Driver");
				
			} else if (url.startsWith("jdbc:postgresql")){
				postgresql=true;
				Class.forName("org.postgresql.Driver");

			} else if ((url.startsWith("jdbc:h2"))){
				Class.forName("org.h2.Driver");

			}else if ((url.startsWith("jdbc:sqlserver"))){
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				mssql = true;

			}else {
				// Any other prefix ends here before a connection is tried. The
				// InstantiationException only carries the user-facing message to its catch block
				// below.
				throw new InstantiationException("Die Datenbank-URL ist ungültig. Sie muss mit \"jdbc:postgresql\", \"jdbc:mysql\", \"jdbc:mariadb\", \"jdbc:sqlserver\" oder \"jdbc:h2\" beginnen.\n"
											+ "Als Datenbanksysteme sind PostgreSQL, MariaDB/MySQL, Azure Cloud/MS SQL Server oder H2 verwendbar.");
			}

			// Credentials are passed only when both are non-empty. With either one empty, the URL
			// alone is used, so a user name without a password is not sent.
			if (username.length() > 0 && password.length() > 0){
				con = DriverManager.getConnection(url, username, password);
			}else{
				con = DriverManager.getConnection(url);
			}
			  // createStatements catches its own exceptions, so the SQLException handler below
			  // sees only failures from getConnection. A failing table or statement setup shows
			  // its own dialog but leaves success true.
			  createStatements();
		}catch(InstantiationException e){
			e.printStackTrace();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Die Verbindung konnte nicht instanziert werden.", e).setVisible(true);
			success = false;
		} catch(ClassNotFoundException e){
			e.printStackTrace();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Der Treiber für die Datenbank wurde nicht gefunden.", e).setVisible(true);
			success = false;
		}catch(SQLException e){
			e.printStackTrace();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
			success = false;
		}
		// Only an invalid URL, a missing driver or a failed connection reaches this choice. The
		// dialog is parented to the first existing frame, so at least one frame must exist; the
		// option to switch to the local database is preselected.
		if (!success){
		    Object[] options = {"Einstellungen anzeigen", "Auf lokale Datenbank umstellen",  "Programm beenden"};
			int n = JOptionPane.showOptionDialog(JFrame.getFrames()[0], "Es wurde ein Problem mit der Datenbank-Verbindung\n"
					+ "festgestellt. Was möchten Sie tun?", "Verbindungsproblem",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			// n is an index into options. Closing the dialog returns JOptionPane.CLOSED_OPTION
			// (-1), which matches no branch and leaves this store without a connection.
			if (n == 0){
				new SettingsDialog((JFrame) JFrame.getFrames()[0], Preferences.userNodeForPackage(WAIS4.class), TestLabel.REGISTRY_PORT, true);
			}else if(n == 1){
				// The location preference is set to "0" before DatabaseConnector switches to the
				// local store. This object itself keeps a null connection.
				TestLabel.PREFS.put("location", "0");
				DatabaseConnector.getConnector().setLocalDatastore();
			}else if(n == 2){
				System.exit(0);
			}
		}
	}
	
	/**
	 * Runs once from the constructor after the connection is open. Each of the four branches
	 * creates WAIS4PERSON and WAIS4SESSION only when they are absent, so existing rows survive a
	 * restart. It then prepares the same eight statements. The branches differ in key generation
	 * and flag column types but keep one column order, which the positional getters and setters
	 * elsewhere rely on.
	 */
	private void createStatements(){
		try{
			// For MySQL and MariaDB, AUTO_INCREMENT with an explicit primary key generates the
			// ids. The flag columns are TINYINT and are written and read through setBoolean and
			// getBoolean.
			if (mysql){
				Statement s = con.createStatement();
				// Column positions used by getPerson and getPersonLabels: 1 PERSONID, 2-3 first
				// and last name, 4-6 birth year, month and day, 7 COMMENTS, 8 SEX, 9-10 street and
				// number, 11 PLZ, 12 DOMICILE, 13 MODIFICATION. COMMENTS is the only nullable
				// column.
				s.execute("CREATE TABLE IF NOT EXISTS WAIS4PERSON(PERSONID INTEGER NOT NULL AUTO_INCREMENT,"
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX SMALLINT NOT NULL, "
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						+ "MODIFICATION BIGINT NOT NULL, primary key (PERSONID))");
				s.close();
				s = con.createStatement();
				
				// Column positions read by getTestSession: 1 SESSIONID, 2 PERSONID, 3-5 test year,
				// month and day, 6 TESTER, 7 LOCATION, 8-30 the 23 raw values, 31-33 significance
				// flags, 34 CONFIDENCE, 35-36 comparison flags, 37-45 the nine comments, 46
				// MODIFICATION. PERSONID links a session to its person without a declared foreign
				// key.
				s.execute("CREATE TABLE IF NOT EXISTS WAIS4SESSION ("
						+ "SESSIONID INTEGER NOT NULL AUTO_INCREMENT,"
						+ "PERSONID BIGINT NOT NULL,"
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "RAWDATA01 SMALLINT NOT NULL, "
						+ "RAWDATA02 SMALLINT NOT NULL, "
						+ "RAWDATA03 SMALLINT NOT NULL, "
						+ "RAWDATA04 SMALLINT NOT NULL, "
						+ "RAWDATA05 SMALLINT NOT NULL, "
						+ "RAWDATA06 SMALLINT NOT NULL, "
						+ "RAWDATA07 SMALLINT NOT NULL, "
						+ "RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, "
						+ "RAWDATA10 SMALLINT NOT NULL, "
						+ "RAWDATA11 SMALLINT NOT NULL, "
						+ "RAWDATA12 SMALLINT NOT NULL, "
						+ "RAWDATA13 SMALLINT NOT NULL, "
						+ "RAWDATA14 SMALLINT NOT NULL, "
						+ "RAWDATA15 SMALLINT NOT NULL, "
						+ "RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, "
						+ "RAWDATA18 SMALLINT NOT NULL, "
						+ "RAWDATA19 SMALLINT NOT NULL, "
						+ "RAWDATA20 SMALLINT NOT NULL, "
						+ "RAWDATA21 SMALLINT NOT NULL, "
						+ "RAWDATA22 SMALLINT NOT NULL, "
						+ "RAWDATA23 SMALLINT NOT NULL, "
						+ "SIGNIFICANCE1 TINYINT NOT NULL, "
						+ "SIGNIFICANCE2 TINYINT NOT NULL, "
						+ "SIGNIFICANCE3 TINYINT NOT NULL, "
						+ "CONFIDENCE TINYINT NOT NULL, "
						+ "COMPARISON1 TINYINT NOT NULL, "
						+ "COMPARISON2 TINYINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(200) NOT NULL, "
						+ "COMMENTS2 VARCHAR(200) NOT NULL, "
						+ "COMMENTS3 VARCHAR(200) NOT NULL, "
						+ "COMMENTS4 VARCHAR(200) NOT NULL, "
						+ "COMMENTS5 VARCHAR(200) NOT NULL, "
						+ "COMMENTS6 VARCHAR(200) NOT NULL, "
						+ "COMMENTS7 VARCHAR(200) NOT NULL, "
						+ "COMMENTS8 VARCHAR(200) NOT NULL, "
						+ "COMMENTS9 VARCHAR(200) NOT NULL, "
						+ "MODIFICATION BIGINT NOT NULL, primary key (SESSIONID))");
				s.close();
				// The second argument names the key column, so getGeneratedKeys in insertPerson
				// returns the new PERSONID. The twelve placeholders follow the column list, with
				// MODIFICATION last.
				insertPerson = con.prepareStatement("INSERT INTO WAIS4PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, MODIFICATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"PERSONID"});
				// PERSONID is the thirteenth parameter and appears only in the WHERE clause, so a
				// person's id itself is never changed.
				updatePerson = con.prepareStatement("UPDATE WAIS4PERSON SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, MODIFICATION=? WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WAIS4PERSON WHERE PERSONID = ?");
				
				loadSession = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE SESSIONID = ?");
				// Used only by getTestSessionIndexes(long); getTestSessionLabels builds its own
				// query instead.
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE PERSONID = ?");
				// 45 placeholders: 1 PERSONID, 2-4 test date, 5 TESTER, 6 LOCATION, 7-29 raw
				// values, 30-35 flags, 36-44 comments, 45 MODIFICATION. These match the indices
				// set in insertTestSession.
				insertSession = con.prepareStatement("INSERT INTO WAIS4SESSION("
						+ "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, TESTER, LOCATION, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, "
						+ "RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, "
						+ "RAWDATA21, RAWDATA22, RAWDATA23, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, CONFIDENCE, COMPARISON1, COMPARISON2, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, "
						+ "MODIFICATION) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"SESSIONID"});
				// Every index is one lower than in the insert, because PERSONID is not updated:
				// 1-3 date, 4-5 tester and location, 6-28 raw values, 29-34 flags, 35-43 comments,
				// 44 MODIFICATION, 45 SESSIONID in the WHERE clause.
				updateSession = con.prepareStatement("UPDATE WAIS4SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, TESTER=?, LOCATION=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, "
						+ "RAWDATA11=?, RAWDATA12=?, RAWDATA13=?,  RAWDATA14=?,  RAWDATA15=?,  RAWDATA16=?,  RAWDATA17=?,  RAWDATA18=?,  RAWDATA19=?,  RAWDATA20=?, "
						+ "RAWDATA21=?,  RAWDATA22=?,  RAWDATA23=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, "
						+ "MODIFICATION=? WHERE SESSIONID = ?");
				// Deletes by SESSIONID alone, so an id that matches no row deletes nothing and
				// raises no error.
				removeSession = con.prepareStatement("DELETE FROM WAIS4SESSION WHERE (SESSIONID = ?)");
			}else if (postgresql){
				Statement s = con.createStatement();
				// SERIAL fills the key from a sequence. In this dialect the six session flags are
				// real BOOLEAN columns rather than TINYINT.
				s.execute("CREATE TABLE IF NOT EXISTS WAIS4PERSON(PERSONID SERIAL PRIMARY KEY,"
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX SMALLINT NOT NULL, "
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						+ "MODIFICATION BIGINT NOT NULL)");
				s.close();
				s = con.createStatement();
				s.execute("CREATE TABLE IF NOT EXISTS WAIS4SESSION ("
						+ "SESSIONID SERIAL PRIMARY KEY,"
						+ "PERSONID BIGINT NOT NULL,"
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "RAWDATA01 SMALLINT NOT NULL, "
						+ "RAWDATA02 SMALLINT NOT NULL, "
						+ "RAWDATA03 SMALLINT NOT NULL, "
						+ "RAWDATA04 SMALLINT NOT NULL, "
						+ "RAWDATA05 SMALLINT NOT NULL, "
						+ "RAWDATA06 SMALLINT NOT NULL, "
						+ "RAWDATA07 SMALLINT NOT NULL, "
						+ "RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, "
						+ "RAWDATA10 SMALLINT NOT NULL, "
						+ "RAWDATA11 SMALLINT NOT NULL, "
						+ "RAWDATA12 SMALLINT NOT NULL, "
						+ "RAWDATA13 SMALLINT NOT NULL, "
						+ "RAWDATA14 SMALLINT NOT NULL, "
						+ "RAWDATA15 SMALLINT NOT NULL, "
						+ "RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, "
						+ "RAWDATA18 SMALLINT NOT NULL, "
						+ "RAWDATA19 SMALLINT NOT NULL, "
						+ "RAWDATA20 SMALLINT NOT NULL, "
						+ "RAWDATA21 SMALLINT NOT NULL, "
						+ "RAWDATA22 SMALLINT NOT NULL, "
						+ "RAWDATA23 SMALLINT NOT NULL, "
						+ "SIGNIFICANCE1 BOOLEAN NOT NULL, "
						+ "SIGNIFICANCE2 BOOLEAN NOT NULL, "
						+ "SIGNIFICANCE3 BOOLEAN NOT NULL, "
						+ "CONFIDENCE BOOLEAN NOT NULL, "
						+ "COMPARISON1 BOOLEAN NOT NULL, "
						+ "COMPARISON2 BOOLEAN NOT NULL, "
						+ "COMMENTS1 VARCHAR(200) NOT NULL, "
						+ "COMMENTS2 VARCHAR(200) NOT NULL, "
						+ "COMMENTS3 VARCHAR(200) NOT NULL, "
						+ "COMMENTS4 VARCHAR(200) NOT NULL, "
						+ "COMMENTS5 VARCHAR(200) NOT NULL, "
						+ "COMMENTS6 VARCHAR(200) NOT NULL, "
						+ "COMMENTS7 VARCHAR(200) NOT NULL, "
						+ "COMMENTS8 VARCHAR(200) NOT NULL, "
						+ "COMMENTS9 VARCHAR(200) NOT NULL, "
						+ "MODIFICATION BIGINT NOT NULL)");
				s.close();
				// PostgreSQL folds unquoted identifiers to lower case, so the key column is named
				// in lower case for getGeneratedKeys to find it.
				insertPerson = con.prepareStatement("INSERT INTO WAIS4PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, MODIFICATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",new String[]{"personid"});
				updatePerson = con.prepareStatement("UPDATE WAIS4PERSON SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, MODIFICATION=? WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WAIS4PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE PERSONID = ?");
				insertSession = con.prepareStatement("INSERT INTO WAIS4SESSION("
						+ "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, TESTER, LOCATION, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, "
						+ "RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, "
						+ "RAWDATA21, RAWDATA22, RAWDATA23, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, CONFIDENCE, COMPARISON1, COMPARISON2, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, "
						+ "MODIFICATION) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"sessionid"});
				updateSession = con.prepareStatement("UPDATE WAIS4SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, TESTER=?, LOCATION=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, "
						+ "RAWDATA11=?, RAWDATA12=?, RAWDATA13=?,  RAWDATA14=?,  RAWDATA15=?,  RAWDATA16=?,  RAWDATA17=?,  RAWDATA18=?,  RAWDATA19=?,  RAWDATA20=?, "
						+ "RAWDATA21=?,  RAWDATA22=?,  RAWDATA23=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, "
						+ "MODIFICATION=? WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WAIS4SESSION WHERE (SESSIONID = ?)");
			}else if (mssql){
				Statement s = con.createStatement();
				// The existence check queries SYSOBJECTS for a user table (XTYPE 'U') with this
				// name before CREATE TABLE runs. IDENTITY generates the key values.
				s.execute("IF NOT EXISTS (SELECT * FROM SYSOBJECTS WHERE NAME='WAIS4PERSON' AND XTYPE='U') CREATE TABLE WAIS4PERSON(PERSONID INT IDENTITY NOT NULL PRIMARY KEY,"
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX SMALLINT NOT NULL, "
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						+ "MODIFICATION BIGINT NOT NULL)");
				s.close();
				s = con.createStatement();
				s.execute("IF NOT EXISTS (SELECT * FROM SYSOBJECTS WHERE NAME='WAIS4SESSION' AND XTYPE='U') CREATE TABLE WAIS4SESSION ("
						+ "SESSIONID INT IDENTITY NOT NULL PRIMARY KEY,"
						+ "PERSONID BIGINT NOT NULL,"
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "RAWDATA01 SMALLINT NOT NULL, "
						+ "RAWDATA02 SMALLINT NOT NULL, "
						+ "RAWDATA03 SMALLINT NOT NULL, "
						+ "RAWDATA04 SMALLINT NOT NULL, "
						+ "RAWDATA05 SMALLINT NOT NULL, "
						+ "RAWDATA06 SMALLINT NOT NULL, "
						+ "RAWDATA07 SMALLINT NOT NULL, "
						+ "RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, "
						+ "RAWDATA10 SMALLINT NOT NULL, "
						+ "RAWDATA11 SMALLINT NOT NULL, "
						+ "RAWDATA12 SMALLINT NOT NULL, "
						+ "RAWDATA13 SMALLINT NOT NULL, "
						+ "RAWDATA14 SMALLINT NOT NULL, "
						+ "RAWDATA15 SMALLINT NOT NULL, "
						+ "RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, "
						+ "RAWDATA18 SMALLINT NOT NULL, "
						+ "RAWDATA19 SMALLINT NOT NULL, "
						+ "RAWDATA20 SMALLINT NOT NULL, "
						+ "RAWDATA21 SMALLINT NOT NULL, "
						+ "RAWDATA22 SMALLINT NOT NULL, "
						+ "RAWDATA23 SMALLINT NOT NULL, "
						+ "SIGNIFICANCE1 TINYINT NOT NULL, "
						+ "SIGNIFICANCE2 TINYINT NOT NULL, "
						+ "SIGNIFICANCE3 TINYINT NOT NULL, "
						+ "CONFIDENCE TINYINT NOT NULL, "
						+ "COMPARISON1 TINYINT NOT NULL, "
						+ "COMPARISON2 TINYINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(200) NOT NULL, "
						+ "COMMENTS2 VARCHAR(200) NOT NULL, "
						+ "COMMENTS3 VARCHAR(200) NOT NULL, "
						+ "COMMENTS4 VARCHAR(200) NOT NULL, "
						+ "COMMENTS5 VARCHAR(200) NOT NULL, "
						+ "COMMENTS6 VARCHAR(200) NOT NULL, "
						+ "COMMENTS7 VARCHAR(200) NOT NULL, "
						+ "COMMENTS8 VARCHAR(200) NOT NULL, "
						+ "COMMENTS9 VARCHAR(200) NOT NULL, "
						+ "MODIFICATION BIGINT NOT NULL)");
				s.close();
				insertPerson = con.prepareStatement("INSERT INTO WAIS4PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, MODIFICATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",new String[]{"PERSONID"});
				updatePerson = con.prepareStatement("UPDATE WAIS4PERSON SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, MODIFICATION=? WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WAIS4PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE PERSONID = ?");
				insertSession = con.prepareStatement("INSERT INTO WAIS4SESSION("
						+ "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, TESTER, LOCATION, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, "
						+ "RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, "
						+ "RAWDATA21, RAWDATA22, RAWDATA23, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, CONFIDENCE, COMPARISON1, COMPARISON2, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, "
						+ "MODIFICATION) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"SESSIONID"});
				updateSession = con.prepareStatement("UPDATE WAIS4SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, TESTER=?, LOCATION=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, "
						+ "RAWDATA11=?, RAWDATA12=?, RAWDATA13=?,  RAWDATA14=?,  RAWDATA15=?,  RAWDATA16=?,  RAWDATA17=?,  RAWDATA18=?,  RAWDATA19=?,  RAWDATA20=?, "
						+ "RAWDATA21=?,  RAWDATA22=?,  RAWDATA23=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, "
						+ "MODIFICATION=? WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WAIS4SESSION WHERE (SESSIONID = ?)");
			}else{
				Statement s = con.createStatement();
				s.execute("CREATE TABLE IF NOT EXISTS WAIS4PERSON(PERSONID IDENTITY PRIMARY KEY,"
						+ "FIRSTNAME VARCHAR(100) NOT NULL,"
						+ "LASTNAME VARCHAR(100) NOT NULL,"
						+ "BIRTHYEAR SMALLINT NOT NULL,"
						+ "BIRTHMONTH SMALLINT NOT NULL,"
						+ "BIRTHDAY SMALLINT NOT NULL,"
						+ "COMMENTS VARCHAR(2000),"
						+ "SEX SMALLINT NOT NULL, "
						+ "STREET VARCHAR(100) NOT NULL,"
						+ "STREETNUMBER VARCHAR(5) NOT NULL,"
						+ "PLZ INT NOT NULL,"
						+ "DOMICILE VARCHAR(100) NOT NULL,"
						+ "MODIFICATION BIGINT NOT NULL)");
				s.close();
				s = con.createStatement();
				s.execute("CREATE TABLE IF NOT EXISTS WAIS4SESSION ("
						+ "SESSIONID IDENTITY PRIMARY KEY,"
						+ "PERSONID BIGINT NOT NULL,"
						+ "TESTYEAR SMALLINT NOT NULL,"
						+ "TESTMONTH SMALLINT NOT NULL,"
						+ "TESTDAY SMALLINT NOT NULL,"
						+ "TESTER VARCHAR(100) NOT NULL,"
						+ "LOCATION VARCHAR(100) NOT NULL,"
						+ "RAWDATA01 SMALLINT NOT NULL, "
						+ "RAWDATA02 SMALLINT NOT NULL, "
						+ "RAWDATA03 SMALLINT NOT NULL, "
						+ "RAWDATA04 SMALLINT NOT NULL, "
						+ "RAWDATA05 SMALLINT NOT NULL, "
						+ "RAWDATA06 SMALLINT NOT NULL, "
						+ "RAWDATA07 SMALLINT NOT NULL, "
						+ "RAWDATA08 SMALLINT NOT NULL, "
						+ "RAWDATA09 SMALLINT NOT NULL, "
						+ "RAWDATA10 SMALLINT NOT NULL, "
						+ "RAWDATA11 SMALLINT NOT NULL, "
						+ "RAWDATA12 SMALLINT NOT NULL, "
						+ "RAWDATA13 SMALLINT NOT NULL, "
						+ "RAWDATA14 SMALLINT NOT NULL, "
						+ "RAWDATA15 SMALLINT NOT NULL, "
						+ "RAWDATA16 SMALLINT NOT NULL, "
						+ "RAWDATA17 SMALLINT NOT NULL, "
						+ "RAWDATA18 SMALLINT NOT NULL, "
						+ "RAWDATA19 SMALLINT NOT NULL, "
						+ "RAWDATA20 SMALLINT NOT NULL, "
						+ "RAWDATA21 SMALLINT NOT NULL, "
						+ "RAWDATA22 SMALLINT NOT NULL, "
						+ "RAWDATA23 SMALLINT NOT NULL, "
						+ "SIGNIFICANCE1 TINYINT NOT NULL, "
						+ "SIGNIFICANCE2 TINYINT NOT NULL, "
						+ "SIGNIFICANCE3 TINYINT NOT NULL, "
						+ "CONFIDENCE TINYINT NOT NULL, "
						+ "COMPARISON1 TINYINT NOT NULL, "
						+ "COMPARISON2 TINYINT NOT NULL, "
						+ "COMMENTS1 VARCHAR(200) NOT NULL, "
						+ "COMMENTS2 VARCHAR(200) NOT NULL, "
						+ "COMMENTS3 VARCHAR(200) NOT NULL, "
						+ "COMMENTS4 VARCHAR(200) NOT NULL, "
						+ "COMMENTS5 VARCHAR(200) NOT NULL, "
						+ "COMMENTS6 VARCHAR(200) NOT NULL, "
						+ "COMMENTS7 VARCHAR(200) NOT NULL, "
						+ "COMMENTS8 VARCHAR(200) NOT NULL, "
						+ "COMMENTS9 VARCHAR(200) NOT NULL, "
						+ "MODIFICATION BIGINT NOT NULL)");
				s.close();
				// Named generated-key columns, as in the other dialects, so that getGeneratedKeys()
				// returns the new id.
				insertPerson = con.prepareStatement("INSERT INTO WAIS4PERSON (FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, MODIFICATION) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",new String[]{"PERSONID"});
				updatePerson = con.prepareStatement("UPDATE WAIS4PERSON SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, MODIFICATION=? WHERE PERSONID = ?");
				loadPerson = con.prepareStatement("SELECT * FROM WAIS4PERSON WHERE PERSONID = ?");
				loadSession = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE SESSIONID = ?");
				loadSessionsOfPerson = con.prepareStatement("SELECT * FROM WAIS4SESSION WHERE PERSONID = ?");
				insertSession = con.prepareStatement("INSERT INTO WAIS4SESSION("
						+ "PERSONID, TESTYEAR, TESTMONTH, TESTDAY, TESTER, LOCATION, "
						+ "RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05, RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, "
						+ "RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15, RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, "
						+ "RAWDATA21, RAWDATA22, RAWDATA23, "
						+ "SIGNIFICANCE1, SIGNIFICANCE2, SIGNIFICANCE3, CONFIDENCE, COMPARISON1, COMPARISON2, "
						+ "COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6, COMMENTS7, COMMENTS8, COMMENTS9, "
						+ "MODIFICATION) VALUES "
						+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"SESSIONID"});
				updateSession = con.prepareStatement("UPDATE WAIS4SESSION SET "
						+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, TESTER=?, LOCATION=?, "
						+ "RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?, RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, "
						+ "RAWDATA11=?, RAWDATA12=?, RAWDATA13=?,  RAWDATA14=?,  RAWDATA15=?,  RAWDATA16=?,  RAWDATA17=?,  RAWDATA18=?,  RAWDATA19=?,  RAWDATA20=?, "
						+ "RAWDATA21=?,  RAWDATA22=?,  RAWDATA23=?, "
						+ "SIGNIFICANCE1=?, SIGNIFICANCE2=?, SIGNIFICANCE3=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, "
						+ "COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?, COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, "
						+ "MODIFICATION=? WHERE SESSIONID = ?");
				removeSession = con.prepareStatement("DELETE FROM WAIS4SESSION WHERE (SESSIONID = ?)");
			}
		}catch(Exception e){
			// A failure at any step leaves every statement not yet prepared null and only shows a
			// dialog. The constructor still treats the store as set up.
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
			
		}	
	}
	
	/**
	 * Binds all twelve fields, cutting strings to their column widths with chop, and stamps
	 * MODIFICATION with the current time in milliseconds. Returns the key the database generated.
	 * If anything fails, it shows a dialog and returns -1; this includes a null string field,
	 * which makes chop throw.
	 */
	@Override
	public long insertPerson(Person person){
		long id = -1;
		try{
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			// getBirthDay(0), (1) and (2) go into BIRTHYEAR, BIRTHMONTH and BIRTHDAY, the same
			// order getPerson reads them back in.
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5, person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(), 2000));
			insertPerson.setInt(7, person.getSex());
			insertPerson.setString(8, chop(person.getStreet(), 100));
			// STREETNUMBER is only five characters wide; for example "12345a" is stored as
			// "12345".
			insertPerson.setString(9, chop(person.getStreetNumber(), 5));
			insertPerson.setInt(10, person.getPlz());
			insertPerson.setString(11, chop(person.getDomicile(), 100));
			insertPerson.setLong(12, System.currentTimeMillis());
			
			
			insertPerson.execute();
			// Exactly one row was inserted, so the first key row holds the new id. clearParameters
			// runs only on success, but each call sets all twelve parameters anyway.
			ResultSet set = insertPerson.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertPerson.clearParameters();
			return id;
		}catch(Exception e){
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
			return -1;
		}
	}

	/**
	 * Writes every column of the row whose PERSONID equals person.getId(), with a fresh
	 * MODIFICATION time. Returns an empty string on success and a message with the error text on
	 * failure. An id that matches no row updates nothing and still returns an empty string.
	 */
	@Override
	public String updatePerson(Person person){
		String log = "";
		try{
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
			updatePerson.setLong(13, person.getId());
					
			updatePerson.execute();
			updatePerson.clearParameters();
			
		}catch(Exception e){
			 log = "Die Daten der Person "+person.getName() +" konnten nicht übernommen werden.\n\nFehlercode: "+e.getLocalizedMessage();	
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
		}
		return log;
	}
	
	/**
	 * Reads all persons with a plain statement and builds one label per row from the id, first
	 * name, last name and a date string. The list is sorted with AscendingPersonComparator even
	 * after a failure, in which case it holds only the rows read so far.
	 */
	@Override
	public ArrayList<PersonLabel> getPersonLabels(){
		ArrayList<PersonLabel> personList = new ArrayList<PersonLabel>();
		try{
			Statement getPersons = con.createStatement();
			ResultSet rs = getPersons.executeQuery("select * from WAIS4PERSON");
			while(rs.next()){
				// Birth columns 6, 5 and 4 are joined as day.month.year. A row with year 1980,
				// month 5 and day 17 gives "17.5.1980", without zero padding.
				personList.add(new PersonLabel(rs.getInt(1),rs.getString(2), rs.getString(3),
						rs.getString(6)+"."+rs.getString(5)+"."+rs.getString(4)));
			}
			getPersons.close();

		}catch(Exception e){
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
		}
		Collections.sort(personList, new AscendingPersonComparator());
		return personList;
		
	}
	
	/**
	 * Returns one label per session of the person, built from columns 1 to 5: session id, person
	 * id and test year, month and day. An unknown person gives an empty list. The id is a long, so
	 * the concatenated query contains only digits and possibly a minus sign.
	 */
	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid){
		ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();
		try{
			Statement getSessions = con.createStatement();
			ResultSet rs = getSessions.executeQuery("select * from WAIS4SESSION where personid = " + personid);
			while(rs.next()){
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5)));
			}
			getSessions.close();
			return sessionList;
		}catch(Exception e){
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
		}	
		return sessionList;
	}
	
	/**
	 * Fills a new Person from columns 1 to 13 of the row with that id. When no row matches,
	 * rs.next() returns false and the first getter throws. The caller then gets null after a
	 * dialog, the same result as a database error.
	 */
	@Override
	public Person getPerson(long id){
		Person person = new Person();
		try{
			loadPerson.setLong(1, id);
			ResultSet rs = loadPerson.executeQuery();
			rs.next();
			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			// The array is ordered year, month, day, matching how insertPerson writes
			// getBirthDay(0) to getBirthDay(2).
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
		}catch(Exception e){
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
			return null;
		}
	}
	
	/**
	 * Loads one session by id into a new TestSession, reading strictly by column position as laid
	 * out in the WAIS4SESSION definition. A missing row or any error yields null after a dialog.
	 */
	@Override
	public TestSession getTestSession(long sessionid){
		TestSession session = new TestSession();
		try{
			loadSession.setLong(1, sessionid);
			ResultSet rs = loadSession.executeQuery();
			rs.next();
			session.setTestSessionID(rs.getLong(1));
			session.setPersonID(rs.getLong(2));
			int[] testdate = {rs.getInt(3),rs.getInt(4),rs.getInt(5)};
			session.setTestDay(testdate);
			session.setTester(rs.getString(6));
			session.setLocation(rs.getString(7));
			int[] data = new int[23];
			// i runs from 0 to 22 and reads columns 8 to 30 in RAWDATA01 to RAWDATA23 order. For
			// instance, data[0] comes from column 8 and data[22] from column 30.
			for (int i = 0; i < 23; i++){
				data[i] = rs.getInt(i+8);
			}
			session.setRawData(data);
			// getBoolean works both for the PostgreSQL BOOLEAN columns and for the TINYINT columns
			// of the other dialects, where 0 reads as false and 1 as true.
			session.setSignificance1(rs.getBoolean(31));
			session.setSignificance2(rs.getBoolean(32));
			session.setSignificance3(rs.getBoolean(33));
			session.setConfidence(rs.getBoolean(34));
			session.setComparison1(rs.getBoolean(35));
			session.setComparison2(rs.getBoolean(36));
			// The nine comments come from columns 37 to 45, in COMMENTS1 to COMMENTS9 order.
			session.setComments(new String[]{rs.getString(37),rs.getString(38),rs.getString(39),
					rs.getString(40),rs.getString(41),rs.getString(42),
					rs.getString(43),rs.getString(44),rs.getString(45),
					});
			session.setModification(rs.getLong(46));
			return session;
		}catch(Exception e){
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
			return null;
		}
	}
	
	/**
	 * Issues one query for the labels and then one loadSession query per label, so n sessions cost
	 * n+1 queries. An entry is null where that single load failed.
	 */
	@Override
	public TestSession[] getTestSessions(long personid){
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		TestSession[] sessions = new TestSession[labels.size()];
		for(int i = 0; i < sessions.length; i++){
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}
			
		return sessions;	
	}
	
	/**
	 * Collects the SESSIONID of each session of one person through the prepared
	 * loadSessionsOfPerson. Errors are only printed, with no dialog, so a failure yields an empty
	 * array or the ids read so far.
	 */
	@Override
	public long[] getTestSessionIndexes(long personid) {
		ArrayList<Long> indexes = new ArrayList<>();
		try{
			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = loadSessionsOfPerson.executeQuery();
			while (rs.next()){
				indexes.add(rs.getLong(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Copies the boxed ids into a long array of the same size, in the order the database
		// returned them.
		long[] ind = new long[indexes.size()];
		for(int i = 0; i < ind.length; i++){
			ind[i] = indexes.get(i);
		}
		return ind;
	}
	
	/**
	 * Works like the per-person variant but covers all sessions, using a separate Statement that
	 * is closed after the rows are read.
	 */
	@Override
	public long[] getTestSessionIndexes() {
		ArrayList<Long> indexes = new ArrayList<>();
		try{
			Statement statement = con.createStatement();
			ResultSet rs = statement.executeQuery("SELECT * FROM WAIS4SESSION");
			while (rs.next()){
				indexes.add(rs.getLong(1));
			}
			statement.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		long[] ind = new long[indexes.size()];
		for(int i = 0; i < ind.length; i++){
			ind[i] = indexes.get(i);
		}
		return ind;
	}
	
	/**
	 * Removes each of the person's sessions one by one through removeTestSession, collecting their
	 * messages. It then deletes the person row and, with a second DELETE, any session rows still
	 * carrying that personid. The returned log is empty when all steps succeeded. A failure in the
	 * final deletes replaces the collected log with a single message.
	 */
	@Override
	public String removePerson(long id){
		String log = "";
		try{
			// getTestSessionIndexes never throws, so a failed lookup only means that no sessions
			// are removed in this loop.
			long[] indexes = getTestSessionIndexes(id);
			for (int i = 0; i < indexes.length; i++){
				log += removeTestSession(indexes[i]);
			}
		
			Statement deletePerson = con.createStatement();
			deletePerson.execute("delete from WAIS4PERSON where (personid = "+ id+")");
			// Removes any session rows the loop above left behind, for instance when the index
			// lookup returned nothing.
			deletePerson.execute("delete from WAIS4SESSION where(personid = "+ id+")");
			deletePerson.close();
			return log;
		}catch(Exception e){
			 log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "+e.getLocalizedMessage();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
		}
		return log;
	}
	
	/**
	 * Ensures that the string has a length that the server can handle. If not, it will cut the string.
	 * @param string The String to be chopped
	 * @param length The max allowed length
	 * @return An appropriate String
	 */
	private String chop(String string, int length){
		// A null string throws NullPointerException here, which each caller's catch handles. A
		// string whose length equals the limit is returned unchanged.
		if(string.length() > length){
			return string.substring(0, length);
		}else{
			return string;
		}
	}
	
	/**
	 * Inserts a new row for person personid for the data contained in testsession
	 * @param personid The unique identifier of the person
	 * @param testsession A TestSession object containing all the data of the session
	 * @return The unique identifier of the session, if the insert was successful, else -1
	 */
	@Override
	public long insertTestSession(long personid, TestSession testsession){
		long id = -1;
		try{
			// Parameter positions follow the insertSession column list: 1 person id, 2-4 test
			// year, month and day, 5-6 tester and location.
			insertSession.setLong(1, personid);
			insertSession.setInt(2, testsession.getTestDay(0));
			insertSession.setInt(3, testsession.getTestDay(1));
			insertSession.setInt(4, testsession.getTestDay(2));
			insertSession.setString(5, chop(testsession.getTester(), 100));
			insertSession.setString(6, chop(testsession.getLocation(), 100));
			// Raw value i goes to parameter 7+i, so indices 0 to 22 fill parameters 7 to 29; the
			// TestSession must provide 23 values.
			for(int i = 0; i < 23; i++){
				insertSession.setInt(7+i, testsession.getRawData(i));
			}

			// The flags fill parameters 30 to 35. The loop below fills the comments into 36 to 44,
			// and the timestamp takes the last slot, 45.
			insertSession.setBoolean(30, testsession.isSignificance1());
			insertSession.setBoolean(31, testsession.isSignificance2());
			insertSession.setBoolean(32, testsession.isSignificance3());
			insertSession.setBoolean(33, testsession.isConfidence());
			insertSession.setBoolean(34, testsession.isComparison1());
			insertSession.setBoolean(35, testsession.isComparison2());
			for(int i = 0; i < 9; i++){
				insertSession.setString(36+i, chop(testsession.getComment(i), 200));
			}
			insertSession.setLong(45, System.currentTimeMillis());
			insertSession.execute();
			// One row was inserted, so the first generated key is the new SESSIONID returned to
			// the caller. Any failure, including a null tester, location or comment reaching chop,
			// returns -1.
			ResultSet set = insertSession.getGeneratedKeys();
			set.next();
			id = set.getLong(1);
			insertSession.clearParameters();
			return id;
		}catch(Exception e){
			id = -1;
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return id;
	}
	
	/**
	 * Inserts a new row for the person of the session for the data contained in testsession
	 * @param testsession A TestSession object containing all the data of the session
	 * @return The unique identifier of the session, if the insert was successful, else -1
	 */
	@Override
	public long insertTestSession(TestSession testsession){
		long id = -1;
		// Uses the person id stored in the session itself as the owner of the new row.
		id = insertTestSession(testsession.getPersonID(), testsession);
		return id;
	}
	
	
	/**
	 * Overwrites the session row with the matching id with all values from testsession and a new
	 * MODIFICATION time. PERSONID is not part of the update, so a session cannot be moved to
	 * another person here. Returns an empty string on success or an error message on failure.
	 */
	@Override
	public String updateTestSession(TestSession testsession){
		String log = "";
		try{
			updateSession.setInt(1, testsession.getTestDay(0));
			updateSession.setInt(2, testsession.getTestDay(1));
			updateSession.setInt(3, testsession.getTestDay(2));
			updateSession.setString(4, chop(testsession.getTester(), 100));
			updateSession.setString(5, chop(testsession.getLocation(),100));
			// Raw value i goes to parameter 6+i, one lower than in insertTestSession, so indices 0
			// to 22 fill parameters 6 to 28.
			for(int i = 0; i < 23; i++){
				updateSession.setInt(6+i, testsession.getRawData(i));
			}
			
			// The flags take parameters 29 to 34. The comment loop then fills 35 to 43,
			// MODIFICATION takes 44 and the SESSIONID filter takes 45.
			updateSession.setBoolean(29, testsession.isSignificance1());
			updateSession.setBoolean(30, testsession.isSignificance2());
			updateSession.setBoolean(31, testsession.isSignificance3());
			updateSession.setBoolean(32, testsession.isConfidence());
			updateSession.setBoolean(33, testsession.isComparison1());
			updateSession.setBoolean(34, testsession.isComparison2());
			for(int i = 0; i < 9; i++){
				updateSession.setString(35+i, chop(testsession.getComment(i), 200));
			}
			updateSession.setLong(44, System.currentTimeMillis());
			updateSession.setLong(45,  testsession.getTestSessionID());
			
			updateSession.executeUpdate();
			updateSession.clearParameters();
			
			
		}catch(Exception e){
			log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: "+e.getLocalizedMessage();		
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);	
		}
		return log;
	}
	
	/**
	 * Deletes one session through the prepared removeSession. Returns an empty string on success,
	 * including when no row had that id, and an error message after a dialog otherwise.
	 */
	@Override
	public String removeTestSession(long sessionid){
		String log = "";
		try{
			removeSession.setLong(1, sessionid);
			removeSession.execute();
			removeSession.clearParameters();
		}catch(Exception e){
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: "+e.getLocalizedMessage();
			new ExceptionDialog("Fehler beim Datenbankzugriff", "Das SQL-Kommando konnte nicht ausgeführt werden.", e).setVisible(true);
		}
		return log;
	}
	
	/**
	 * Drops WAIS4SESSION and then WAIS4PERSON in separate try blocks, so a failure on the first
	 * still lets the second be attempted. The message collects one text per failed drop and is
	 * empty when both succeed. It is printed to standard error in every case and also returned.
	 */
	public String dropDatabase(){
		String message = "";
		try{
			PreparedStatement dropTable = con.prepareStatement("drop table WAIS4SESSION");
			dropTable.execute();
			dropTable.close();
		}catch(SQLException e){
			message = "Datenbank (Testergebnisse) konnte nicht gelöscht werden.";
		}
		try{
			PreparedStatement dropTable = con.prepareStatement("drop table WAIS4PERSON");
			dropTable.execute();
			dropTable.close();
		}catch (Exception e) {
			message += "Datenbank (Personen) konnte nicht gelöscht werden.";
		}
		System.err.println(message);
		return message;
	}
	
	/**
	 * Closes the listed prepared statements and then the connection, all inside one try block. An
	 * exception ends the sequence at that point and is swallowed.
	 */
	@Override
	public void disconnect(){
		  try {
	            insertPerson.close();
	            updatePerson.close();
	            loadPerson.close();
	            loadSession.close();
	            loadSessionsOfPerson.close();
	            insertSession.close();
	            updateSession.close();
	            con.close();
	        } catch (Exception ignore) {
	        
	        }
	}
	
	/**
	 * isClosed only reports whether the connection has been closed, not whether the server still
	 * answers. An SQLException raised while asking counts as not connected.
	 */
	@Override
	public boolean isConnected(){
		try {
			// A failed constructor leaves con null, which counts as not connected.
			return con != null && !con.isClosed();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	
}
