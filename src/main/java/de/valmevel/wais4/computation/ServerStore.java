/*
 * Provides the program's data storage over a remote connection. Each person and test-session
 * operation fills a parameterised SerializableStatement and hands it to one static Client, which
 * returns ResultSets, generated ids or nothing. connect() builds that client from the user's
 * Preferences (host, port, password), logs in and creates the two tables if they are absent. A
 * failed connection becomes a German reason in cause plus a dialog that offers the settings or
 * program exit. Methods that call the client catch ConnectException and RemoteException, reconnect
 * and call themselves again with the same arguments; the static connecting flag and
 * TestLabel.blockDialog keep parallel reconnects and stacked dialogs apart.
 */
package de.valmevel.wais4.computation;

import de.valmevel.networking.client.Client;
import de.valmevel.networking.client.ConnectionListener;
import de.valmevel.networking.client.RMIClient;
import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;
import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;
import de.valmevel.wais4.gui.settings.SettingsDialog;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

/**
 * This class represents a ServerStore. This means that access to all data is done via RMI. To implement this the {@code SerializableStatement}
 * is needed. This class can be passed to an RMI Client and then the server sends {@code ResultSet}s.
 * 
 *
 */
public class ServerStore implements DataStore {

	/*
	 *  --------------statement definitions --------------------
	 */

	//insert statements
	private static Client client;
	/**
	 * Twelve placeholders in table column order; insertPerson sets indices 1 to 12 in that same
	 * order and puts the current time in MODIFICATION. The statement object is reused on every
	 * call, so each call must set all twelve parameters again.
	 */
	private final SerializableStatement insertPerson = new SerializableStatement("INSERT INTO WAIS4PERSON "
			+ "(FIRSTNAME, LASTNAME, BIRTHYEAR, BIRTHMONTH, BIRTHDAY, COMMENTS, SEX, STREET, STREETNUMBER, PLZ, DOMICILE, MODIFICATION) "
			+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

	//update statements
	private final SerializableStatement updatePerson = new SerializableStatement("UPDATE WAIS4PERSON "
			+ "SET FIRSTNAME=?, LASTNAME=?, BIRTHYEAR=?, BIRTHMONTH=?, BIRTHDAY=?, COMMENTS=?, SEX=?, "
			+ "STREET=?, STREETNUMBER=?, PLZ=?, DOMICILE=?, MODIFICATION=? WHERE PERSONID = ?");

	//Load statements
	private final SerializableStatement loadPerson = new SerializableStatement("SELECT * "
			+ "FROM WAIS4PERSON WHERE PERSONID = ?");
	/**
	 * getTestSession reads this row by column position (1 to 46), so it relies on SELECT *
	 * returning the columns in the order createDatabase declares them.
	 */
	private final SerializableStatement loadSession = new SerializableStatement("SELECT * "
			+ "FROM WAIS4SESSION WHERE SESSIONID = ?");
	/**
	 * Used only by getTestSessionIndexes(long); column 1 of each row is the SESSIONID.
	 */
	private final SerializableStatement loadSessionsOfPerson = new SerializableStatement("SELECT * "
			+ "FROM WAIS4SESSION WHERE PERSONID = ?");

	//Insert sessions
	private final SerializableStatement insertSession = new SerializableStatement("INSERT INTO WAIS4SESSION"
			+ "(PERSONID, TESTYEAR, TESTMONTH, TESTDAY, TESTER, LOCATION, RAWDATA01, RAWDATA02, RAWDATA03, RAWDATA04, RAWDATA05,"
			+ " RAWDATA06, RAWDATA07, RAWDATA08, RAWDATA09, RAWDATA10, RAWDATA11, RAWDATA12, RAWDATA13, RAWDATA14, RAWDATA15,"
			+ " RAWDATA16, RAWDATA17, RAWDATA18, RAWDATA19, RAWDATA20, RAWDATA21, RAWDATA22, RAWDATA23, SIGNIFICANCE1, SIGNIFICANCE2,"
			+ " SIGNIFICANCE3, CONFIDENCE, COMPARISON1, COMPARISON2, COMMENTS1, COMMENTS2, COMMENTS3, COMMENTS4, COMMENTS5, COMMENTS6,"
			+ " COMMENTS7, COMMENTS8, COMMENTS9, MODIFICATION)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

	//Update sessions
	private final SerializableStatement updateSession = new SerializableStatement("UPDATE WAIS4SESSION SET "
			+ "TESTYEAR=?, TESTMONTH=?, TESTDAY=?, TESTER=?, LOCATION=?, RAWDATA01=?, RAWDATA02=?, RAWDATA03=?, RAWDATA04=?, RAWDATA05=?,"
			+ " RAWDATA06=?, RAWDATA07=?, RAWDATA08=?, RAWDATA09=?, RAWDATA10=?, RAWDATA11=?, RAWDATA12=?, RAWDATA13=?, RAWDATA14=?, RAWDATA15=?,"
			+ " RAWDATA16=?, RAWDATA17=?, RAWDATA18=?, RAWDATA19=?, RAWDATA20=?, RAWDATA21=?, RAWDATA22=?, RAWDATA23=?, SIGNIFICANCE1=?,"
			+ " SIGNIFICANCE2=?, SIGNIFICANCE3=?, CONFIDENCE=?, COMPARISON1=?, COMPARISON2=?, COMMENTS1=?, COMMENTS2=?, COMMENTS3=?, COMMENTS4=?,"
			+ " COMMENTS5=?, COMMENTS6=?, COMMENTS7=?, COMMENTS8=?, COMMENTS9=?, MODIFICATION=? WHERE SESSIONID = ?");

	//Delete statements
	private final SerializableStatement removeSession = new SerializableStatement("DELETE FROM WAIS4SESSION "
			+ "WHERE (SESSIONID = ?)");

	/*
	 * --------------- misc values -----------------
	 */

	private final Preferences prefs;
	/**
	 * Last connection problem as German text, shown to the user through getCause(). connect()
	 * clears it after a successful login, and isConnected() clears it whenever the client reports
	 * a live connection.
	 */
	private String cause = "";

	/**
	 * Creates a new instance of the {@code ServerStore} and connects to the server.
	 */
	public ServerStore() {
		prefs = Preferences.userNodeForPackage(WAIS4.class); // These are the users's program settings for the essential database connection configuration
		// The constructor connects at once, so creating a ServerStore can open modal dialogs or
		// end the program through askForSettings.
		connect();
	}
	
	/**
	 * Shared by every instance, like the static client. It is true while one connect() call is
	 * between creating the client and the end of its login attempt, so a second caller waits
	 * instead of replacing the client mid-login.
	 */
	public static boolean connecting = false;
	
	/**
	 * Replaces the shared client with a new one built from current preferences and logs in. If
	 * another attempt is running, it only waits and returns without a result; callers check
	 * isConnected() afterwards. On success it ensures the tables exist; on a remote or login
	 * failure it sets cause and hands over to askForSettings.
	 */
	public void connect() {
		System.out.println("Trying to connect " + System.currentTimeMillis());
		if (connecting) {
			System.out.println("Already connecting, pause a while and return " + System.currentTimeMillis());
			//wait at most 5 sec.
			try {
				long start = System.currentTimeMillis();
				// Polls every 100 ms for at most 5000 ms. For example, if the other attempt
				// finishes after 1.2 s, the loop exits after about 12 sleeps; after 5 s it returns
				// even if connecting is still true.
				while (connecting && System.currentTimeMillis() - start < 5000) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
			}
			return;
		}
		
		// from here: connecting MUST be reset!
		connecting = true;
		
		try { //make sure, it is disconnected
			// On the very first call the static client is still null; the resulting exception is
			// swallowed here, as is any failure from disconnecting an already broken link.
			client.disconnect();
		} catch (Exception e) {}
		// Port and host come from the same preferences node the settings dialog receives, with
		// fixed defaults when nothing is stored; the password for the certificate is read from
		// there as well.
		int port = prefs.getInt("port", TestLabel.REGISTRY_PORT);
		String host = prefs.get("ip", "localhost");
		client = new RMIClient(host, port, "Pearson-Datenserver", 
				new Certificate("Pearson-Datenserver", "WAIS-IV", prefs.get("password", "TOKEN"), "WAIS-IV-Auswertungsprogramm"));
		try {
			System.out.println("WPPSI-III connecting to host " + host + " " + System.currentTimeMillis());
			// Registers connectionListener, so later drops of this connection arrive in
			// onConnectionLoss.
			client.connectToServer(connectionListener);
			connecting = false;
			// When the client reports no connection without throwing, the method returns early,
			// leaving cause and the tables untouched.
			if (!client.isConnected()) return;
			// Runs on every successful connect; the IF NOT EXISTS clauses make this harmless when
			// the tables are already there.
			createDatabase();
			cause = "";
		} catch (RemoteException e) {
			connecting = false;
			// Chooses between the two reasons by searching the exception text for the server's
			// "temporarily disabled" wording; any other remote error is reported as an unreachable
			// address.
			if (e.getLocalizedMessage().indexOf("Server temporarily disabled") >= 0) {
				cause = "Der Server wurde vorübergehend gesperrt und akzeptiert zur Zeit keine Verbindungen.";
			} else {
				cause = "Unter der angegebenen Adresse ist kein Server erreichbar. Bitte überprüfen Sie IP-Adresse und Port.";
			}
			// askForSettings disconnects and sets the client to null, so after it returns
			// isConnected() is false unless the settings dialog brought about a new connection.
			askForSettings("Der Server ist nicht erreichbar. Bitte überprüfen Sie die Verbindungseinstellungen.\n"
				+ "Was möchten Sie tun?\n\nFehlermeldung:\n" + e.getMessage(), "Verbindungsfehler");
		} catch (LoginException e) {
			connecting = false;
			// Each known LoginFailureReason maps to its own German text; any reason not matched by
			// these branches gets the "unknown reason" text.
			if (e.getReason() == LoginFailureReason.CERTIFICATE_EXPIRED) {
				cause = "Das Zertifikat dieses Programms am Server ist abgelaufen.";
			} else if (e.getReason() == LoginFailureReason.PROGRAM_NOT_SUPPORTED_BY_SERVER) {
				cause = "Am Server ist kein gültiges Zertifikat für dieses Programm installiert.";
			} else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED) {
				cause = "Es sind bereits zu viele Nutzer am Server eingeloggt. Die Anzahl übersteigt die in der Lizenz festgelegte maximale Nutzerahl.";
			} else if (e.getReason() == LoginFailureReason.WRONG_PASSWORD) {
				cause = "Das Passwort ist nicht korrekt.";
			} else if (e.getReason() == LoginFailureReason.TOO_MANY_CLIENTS_ALREADY_CONNECTED) {
				cause = "Der gefundene Server kann nicht für Auswertungssoftware des Verlags Pearson-Datenserver verwendet werden.";
			} else {
				cause = "Der Grund für das Ablehnen der Verbindung ist unbekannt.";
			}
			askForSettings("Der Server ist erreichbar, aber das Programm kann sich nicht einloggen.\n"
					+ "Grund: " + cause + "\n\n" + "Was möchten Sie tun?", "Login nicht möglich");
		}

	}
	
	/**
	 * Called by the client when an established connection drops. Idle timeout, a kick by the
	 * server and server shutdown each set cause and go straight to askForSettings. A network
	 * failure first tries to reconnect quietly. Any other reason is ignored.
	 */
	private final ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void onConnectionLoss(ConnectionLossReason reason) {

			if (reason == ConnectionLossReason.KICKED_BY_IDLE_TIMEOUT) {
				cause = "Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.";
				askForSettings("Die Verbindung wurde aufgrund längerer Inaktivität des Clients durch den Server getrennt.\n"
						+ "Was möchten Sie tun?", "Verbindung beendet");
			} else if (reason == ConnectionLossReason.KICKED_BY_SERVER) {
				cause = "Am Server wurde Ihre Verbindung aktiv unterbrochen.";
				askForSettings("Am Server wurde Ihre Verbindung aktiv unterbrochen.\n"
						+ "Was möchten Sie tun?", "Verbindung beendet");
			} else if (reason == ConnectionLossReason.NETWORK_FAILURE) {
				try {
					// A network failure can be reported while the client still counts as
					// connected; in that case nothing is done.
					if (isConnected()) {
						System.out.println("Noticing network failure, but still connected. Nothing to do.");
						return;
					}
					System.out.println("Connection lost - Network failure " + System.currentTimeMillis());
					// connect() may itself open the settings question if reconnecting fails, which
					// is why the state is checked again below.
					connect();
				} catch (Exception e) {
					// do nothing
				} finally {
					// Resets the shared flag even when connect() ended with an unchecked
					// exception, so later reconnects are not stuck waiting for it.
					connecting = false;
				}
				// check again; askForSettings may have set the client to null
				if (!isConnected()) {
					cause = "Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.";
					askForSettings("Es gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar.\n"
							+ "Was möchten Sie tun?", "Verbindung beendet");
				}
			} else if (reason == ConnectionLossReason.SERVER_SHUTDOWN) {
				cause = "Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.";
				askForSettings("Der Server wurde heruntergefahren und ist deshalb nicht mehr erreichbar.\n"
						+ "Was möchten Sie tun?", "Verbindung beendet");
			}
		}
	};
	
	/**
	 * Has two modes chosen by TestLabel.blockDialog. If a dialog is already blocking, it looks for
	 * the open settings window, disconnects, marks that window's store as not connected and shows
	 * a plain error with the question line removed, since no choice is offered there. Otherwise it
	 * sets the block, drops the client and asks whether to open the settings or exit.
	 */
	private void askForSettings(String message, String title) {
		if (TestLabel.blockDialog) {
			for (int i=0; i < JWindow.getWindows().length; i++) {
				// Windows are matched by their component name; only the first window with that
				// name is used, and if none exists this branch does nothing at all.
				if (!JWindow.getWindows()[i].getName().equals("Einstellungen")) continue;
				try {
					disconnect();
					((SettingsDialog)JWindow.getWindows()[i]).getDataStore().setNotConnected();
					JOptionPane.showMessageDialog(JWindow.getWindows()[i], 
							"Soeben wurde ein Problem mit der Verbindung festgestellt:\n" + message.replace("\nWas möchten Sie tun?", ""), 
							"Verbindungsproblem", JOptionPane.ERROR_MESSAGE);
				} catch(Exception ex) {}
				break;
			}
		} else {
			//block single block dialog - this blocks also additional calls
			TestLabel.blockDialog = true;

			try {
				client.disconnect();
			} catch (Exception e) {
			}
			try {
				// With the client null, every isConnected() call returns false until connect()
				// builds a new client, which forces the data methods to reconnect rather than
				// reuse a dead link.
				client = null; //make sure to really reconnect and make all object null, so they are reloaded
			} catch (Exception e) {
			}
			
			TestLabel.blockDialog = true;
			Object[] options = { "Einstellungen ändern", "Programm beenden" };
			// showOptionDialog returns the index of the chosen option: 0 opens the settings, 1
			// ends the program. Closing the dialog gives CLOSED_OPTION, which runs neither branch
			// and leaves the client null; this method itself never clears blockDialog.
			int n = JOptionPane.showOptionDialog(JFrame.getFrames()[0], message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, options[0]);
			if (n == 0) {
				// The dialog gets the same preferences node that connect() reads host, port and
				// password from, on the first application frame.
				new SettingsDialog((JFrame) JFrame.getFrames()[0], Preferences.userNodeForPackage(WAIS4.class), TestLabel.REGISTRY_PORT, true);
			} else if (n == 1) {
				 // Ends the whole JVM; no data method returns after this.
				 System.exit(0);
			}
		}
	}

	/**
	 * Creates the person and session tables if missing. The VARCHAR widths (100, 2000, 5, 200) are
	 * the limits that the chop calls in the insert and update methods keep to. Any failure is
	 * shown in a dialog unless a connection dialog is already blocking.
	 */
	private void createDatabase() {
		try {
			//Contain all statements for the creation of tables
			SerializableStatement personTable = new SerializableStatement("CREATE TABLE IF NOT EXISTS WAIS4PERSON("
					+ "PERSONID IDENTITY PRIMARY KEY," + "FIRSTNAME VARCHAR(100) NOT NULL," + "LASTNAME VARCHAR(100) NOT NULL,"
					+ "BIRTHYEAR SMALLINT NOT NULL," + "BIRTHMONTH SMALLINT NOT NULL," + "BIRTHDAY SMALLINT NOT NULL,"
					+ "COMMENTS VARCHAR(2000)," + "SEX SMALLINT NOT NULL," + " STREET VARCHAR(100) NOT NULL,STREETNUMBER VARCHAR(5) NOT NULL,"
					+ "PLZ INT NOT NULL," + "DOMICILE VARCHAR(100) NOT NULL," + "MODIFICATION BIGINT NOT NULL)");
			// The person table is created first; if this throws, the session table is not
			// attempted in this call.
			client.executeStatement(personTable);
			// Column positions, in the order getTestSession depends on: 1 SESSIONID, 2 PERSONID,
			// 3–5 test date, 6 TESTER, 7 LOCATION, 8–30 RAWDATA01–23, 31–36 the six flags, 37–45
			// COMMENTS1–9, 46 MODIFICATION.
			SerializableStatement sessionTable = new SerializableStatement("CREATE TABLE IF NOT EXISTS WAIS4SESSION (" + "SESSIONID IDENTITY PRIMARY KEY,"
					+ "PERSONID BIGINT NOT NULL,"
					+ "TESTYEAR SMALLINT NOT NULL,"
					+ "TESTMONTH SMALLINT NOT NULL,"
					+ "TESTDAY SMALLINT NOT NULL,"
					+ "TESTER VARCHAR(100) NOT NULL,"
					+ "LOCATION VARCHAR(100) NOT NULL,"
					+ "RAWDATA01 SMALLINT NOT NULL, RAWDATA02 SMALLINT NOT NULL, RAWDATA03 SMALLINT NOT NULL, RAWDATA04 SMALLINT NOT NULL, RAWDATA05 SMALLINT NOT NULL, "
					+ "RAWDATA06 SMALLINT NOT NULL, RAWDATA07 SMALLINT NOT NULL, RAWDATA08 SMALLINT NOT NULL, RAWDATA09 SMALLINT NOT NULL, RAWDATA10 SMALLINT NOT NULL, "
					+ "RAWDATA11 SMALLINT NOT NULL, RAWDATA12 SMALLINT NOT NULL, RAWDATA13 SMALLINT NOT NULL, RAWDATA14 SMALLINT NOT NULL, RAWDATA15 SMALLINT NOT NULL, "
					+ "RAWDATA16 SMALLINT NOT NULL, RAWDATA17 SMALLINT NOT NULL, RAWDATA18 SMALLINT NOT NULL, RAWDATA19 SMALLINT NOT NULL, RAWDATA20 SMALLINT NOT NULL, "
					+ "RAWDATA21 SMALLINT NOT NULL, RAWDATA22 SMALLINT NOT NULL, RAWDATA23 SMALLINT NOT NULL, "
					+ "SIGNIFICANCE1 BOOLEAN NOT NULL, SIGNIFICANCE2 BOOLEAN NOT NULL, SIGNIFICANCE3 BOOLEAN NOT NULL,"
					+ " CONFIDENCE BOOLEAN NOT NULL,"
					+ " COMPARISON1 BOOLEAN NOT NULL,"
					+ " COMPARISON2 BOOLEAN NOT NULL,"
					+ " COMMENTS1 VARCHAR(200) NOT NULL,"
					+ " COMMENTS2 VARCHAR(200) NOT NULL,"
					+ " COMMENTS3 VARCHAR(200) NOT NULL,"
					+ " COMMENTS4 VARCHAR(200) NOT NULL,"
					+ " COMMENTS5 VARCHAR(200) NOT NULL,"
					+ " COMMENTS6 VARCHAR(200) NOT NULL,"
					+ " COMMENTS7 VARCHAR(200) NOT NULL,"
					+ " COMMENTS8 VARCHAR(200) NOT NULL,"
					+ " COMMENTS9 VARCHAR(200) NOT NULL,"
					+ " MODIFICATION BIGINT NOT NULL)");
			client.executeStatement(sessionTable);
		} catch (Exception e) {
			if (!TestLabel.blockDialog)
				JOptionPane.showMessageDialog(null, "Beim Erstellen der Tabellen in der Datenbank ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		} 
	}

	/*---------------------------------------- inserts ------------------------------------------*/

	@Override
	public long insertPerson(Person person) {
		// Stays -1 when the insert fails and the connection is not restored.
		long id = -1;
		try {
			// chop keeps each text within its column width from createDatabase. A null field makes
			// chop throw, which ends in the generic handler below and returns -1.
			insertPerson.setString(1, chop(person.getFirstName(), 100));
			insertPerson.setString(2, chop(person.getLastName(), 100));
			// Birthday array index 0, 1 and 2 go to BIRTHYEAR, BIRTHMONTH and BIRTHDAY; getPerson
			// rebuilds the array in the same order.
			insertPerson.setInt(3, person.getBirthDay(0));
			insertPerson.setInt(4, person.getBirthDay(1));
			insertPerson.setInt(5, person.getBirthDay(2));
			insertPerson.setString(6, chop(person.getComment(), 2000));
			insertPerson.setInt(7, person.getSex());
			insertPerson.setString(8, chop(person.getStreet(), 100));
			insertPerson.setString(9, chop(person.getStreetNumber(), 5));
			insertPerson.setInt(10, person.getPlz());
			insertPerson.setString(11, chop(person.getDomicile(), 100));
			insertPerson.setLong(12, System.currentTimeMillis());
			// The id returned by executeInsert is passed on to the caller unchanged.
			id = client.executeInsert(insertPerson);
		} catch (ConnectException e) {
			// The retry is a fresh recursive call that sets every parameter again. If the link
			// drops once more, the nested call takes this same path; when neither reconnect nor
			// settings restore the connection, id stays -1.
			connect();
			if (isConnected()) id = insertPerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertPerson(person);
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) id = insertPerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertPerson(person);
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		return id;
	}

	/*---------------------------------------- updates ------------------------------------------*/

	@Override
	public String updatePerson(Person person) {
		// An empty string means success; otherwise it holds a German message naming the person,
		// for the caller to show.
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
			updatePerson.setLong(13, person.getId());
			client.executeStatement(updatePerson);
		} catch (ConnectException e) {
			// The message is set before reconnecting, so it is what gets returned if no connection
			// comes back; a retry replaces it with the nested call's own result.
			log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = updatePerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updatePerson(person);
			}
		} catch (RemoteException e) {
			log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = updatePerson(person);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updatePerson(person);
			}
		} catch (Exception e) { // sql
			log = "Die Daten der Person " + person.getName() + " konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/*------------------------------------------ getPersonList -------------------------------------*/

	@Override
	public ArrayList<PersonLabel> getPersonLabels() {
		// One label per row, from the ID column read as int, first and last name, and a date
		// string built from columns 6, 5 and 4 (day, month, year). For example, year 1980, month 3
		// and day 7 give "7.3.1980".
		ArrayList<PersonLabel> personList = new ArrayList<>();
		
		SerializableStatement getPersons = new SerializableStatement("select * from WAIS4PERSON");
		try {
			ResultSet rs = client.executeQuery(getPersons);
			while (rs.next()) {
				personList.add(new PersonLabel(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(6) + "." + rs.getString(5) + "." + rs.getString(4)));
			}
		} catch (ConnectException e) {
			connect();
			// After a failed reconnect the list built so far is returned, which is empty when the
			// query itself failed.
			if (isConnected()) personList = getPersonLabels();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) personList = getPersonLabels();
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) personList = getPersonLabels();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) personList = getPersonLabels();
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		return personList;
	}

	/*------------------------------------------ getTestSessionLabels -------------------------------------*/

	@Override
	public ArrayList<SessionLabel> getTestSessionLabels(long personid) {
		// Each label is built from columns 1 to 5: session id, person id, and test year, month and
		// day.
		ArrayList<SessionLabel> sessionList = new ArrayList<>();
		try {
			// The id is concatenated into the SQL text rather than bound; as a long it always
			// renders as a plain number.
			SerializableStatement getSessions = new SerializableStatement("select * from WAIS4SESSION where personid = " + personid);
			ResultSet rs = client.executeQuery(getSessions);
			while (rs.next()) {
				sessionList.add(new SessionLabel(rs.getLong(1), rs.getLong(2), rs.getInt(3), rs.getInt(4), rs.getInt(5) ));
			}
		} catch (ConnectException e) {
			connect();
			if (isConnected()) sessionList = getTestSessionLabels(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) sessionList = getTestSessionLabels(personid);
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) sessionList = getTestSessionLabels(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) sessionList = getTestSessionLabels(personid);
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		return sessionList;
	}

	/*---------------------------------------- getPerson----------------------------------------------*/

	@Override
	public Person getPerson(long id) {
		// Fills a new Person from the single row matched by id, reading columns by position in the
		// order createDatabase declares them.
		Person person = new Person();
		ResultSet rs;
		try {
			loadPerson.setLong(1, id);
			rs = client.executeQuery(loadPerson);
			rs.next();
			person.setId(rs.getLong(1));
			person.setFirstName(rs.getString(2));
			person.setLastName(rs.getString(3));
			// Columns 4 to 6 are year, month and day, giving the same array layout that
			// insertPerson reads through getBirthDay(0..2).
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
		} catch (ConnectException e) {
			connect();
			// On a connection error the retried result is returned directly. If no connection
			// comes back, execution falls through to return the blank Person created above rather
			// than null.
			if (isConnected()) return getPerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getPerson(id);
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) return getPerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getPerson(id);
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return person;
	}

	/*--------------------------------------------- getTestSession--------------------------------*/

	@Override
	public TestSession getTestSession(long sessionid) {
		ResultSet rs;
		// Returns null on any failure, including a reconnect that does not succeed.
		TestSession session = new TestSession();
		
		try {
			loadSession.setLong(1, sessionid);
			rs = client.executeQuery(loadSession);
			rs.next();
			session.setTestSessionID(rs.getLong(1));
			session.setPersonID(rs.getLong(2));
			int[] testdate = { rs.getInt(3), rs.getInt(4), rs.getInt(5) };
			session.setTestDay(testdate);
			session.setTester(rs.getString(6));
			session.setLocation(rs.getString(7));
			// Raw value i comes from column i + 8, so i = 0 reads RAWDATA01 at column 8 and i = 22
			// reads RAWDATA23 at column 30.
			int[] data = new int[23];
			for (int i = 0; i < 23; i++) {
				data[i] = rs.getInt(i + 8);
			}
			session.setRawData(data);
			// Columns 31 to 36 hold the six flags, in the same order insertTestSession writes
			// them.
			session.setSignificance1(rs.getBoolean(31));
			session.setSignificance2(rs.getBoolean(32));
			session.setSignificance3(rs.getBoolean(33));
			session.setConfidence(rs.getBoolean(34));
			session.setComparison1(rs.getBoolean(35));
			session.setComparison2(rs.getBoolean(36));
			// Columns 37 to 45 become the nine comments; column 46 is the modification time.
			session.setComments(new String[] { rs.getString(37), rs.getString(38), rs.getString(39), rs.getString(40), rs.getString(41), rs.getString(42),
					rs.getString(43), rs.getString(44), rs.getString(45) });
			session.setModification(rs.getLong(46));
			return session;
		} catch (ConnectException e) {
			connect();
			if (isConnected()) return getTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSession(sessionid);
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) return getTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSession(sessionid);
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		} 
		return null;
	}

	/*---------------------------------- getTestSessions -----------------------------------------------*/

	
	@Override
	public TestSession[] getTestSessions(long personid) {
		// Costs one query for the labels plus one per session; three sessions mean four round
		// trips. An entry is null wherever its single load failed.
		ArrayList<SessionLabel> labels = getTestSessionLabels(personid);
		TestSession[] sessions = new TestSession[labels.size()];
		for (int i = 0; i < sessions.length; i++) {
			sessions[i] = getTestSession(labels.get(i).getSessionID());
		}
		return sessions;
	}

	/*--------------------------------- getTestSessionIndexes ---------------------------------------*/

	/**
	 * This method returns all indexes for the test sessions of a person. These indexes can be used to load the data from the {@code DataStore}.
	 * 
	 * @param personid
	 *            the id of the person, which sessions are searched.
	 * @return an {@code long[]} containing all sessionIDs.
	 */
	@Override
	public long[] getTestSessionIndexes(long personid) {
		// Collects the SESSIONID of each row. After an SQL error it returns the ids gathered
		// before the failure, possibly none.
		ArrayList<Long> indexes = new ArrayList<Long>();
		try {
			loadSessionsOfPerson.setLong(1, personid);
			ResultSet rs = client.executeQuery(loadSessionsOfPerson);
			while (rs.next()) {
				indexes.add(rs.getLong(1));
			}
		} catch (ConnectException e) {
			connect();
			if (isConnected()) return getTestSessionIndexes(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes(personid);
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) return getTestSessionIndexes(personid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes(personid);
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		// Unboxes the list into the primitive array the interface requires.
		long[] ind = new long[indexes.size()];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}

	/*--------------------------------- getTestSessionIndexes ---------------------------------------*/

	/**
	 * This method returns all indexes for test sessions. These indexes can be used to load the data from the {@code DataStore}.
	 * 
	 * @return an {@code long[]} containing all sessionIDs.
	 */
	@Override
	public long[] getTestSessionIndexes() {
		// Covers the sessions of every person; the statement is built anew on each call and has no
		// parameters.
		ArrayList<Long> indexes = new ArrayList<Long>();
		try {
			SerializableStatement loadSessions = new SerializableStatement("SELECT * FROM WAIS4SESSION");
			ResultSet rs = client.executeQuery(loadSessions);
			while (rs.next()) {
				indexes.add(rs.getLong(1));
			}
		} catch (ConnectException e) {
			connect();
			if (isConnected()) return getTestSessionIndexes();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes();
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) return getTestSessionIndexes();
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) return getTestSessionIndexes();
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		long[] ind = new long[indexes.size()];
		for (int i = 0; i < ind.length; i++) {
			ind[i] = indexes.get(i);
		}
		return ind;
	}

	/*---------------------------------------- deletions ----------------------------------------------*/

	@Override
	public String removePerson(long id) {
		// Deletes the person's sessions one at a time through removeTestSession, joining their
		// messages, then the person row, then any session rows of that person that remain. An
		// empty result means every step succeeded.
		String log = "";
		try {
			long[] indexes = getTestSessionIndexes(id);
			for (int i = 0; i < indexes.length; i++) {
				log += removeTestSession(indexes[i]);
			}
			// The id is concatenated into the SQL text; as a long it renders as a plain number.
			client.executeStatement(new SerializableStatement("delete from WAIS4PERSON where (personid = " + id + ")"));
			client.executeStatement(new SerializableStatement("delete from WAIS4SESSION where(personid = " + id + ")"));
			return log;
		} catch (ConnectException e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			// A retry reruns the whole sequence; sessions deleted before the drop no longer appear
			// in the index query.
			if (isConnected()) log = removePerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removePerson(id);
			}
		} catch (RemoteException e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = removePerson(id);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removePerson(id);
			}
		} catch (Exception e) { //sql
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/**
	 * Shortens a string that is longer than the given length.
	 * @param string the string to be shortened.
	 * @param length the maximum length of the column. 
	 * @return the first {@code length - 1} characters of a longer string, otherwise the string itself
	 */
	private String chop(String string, int length) {
		// Shortens only when the text is longer than the limit: a 7-character text with limit 5
		// gives substring(0, 4), 4 characters. A null string throws here, which the callers'
		// generic handlers catch.
		if (string.length() > length) {
			return string.substring(0, length - 1);
		}
		return string;
	}

	@Override
	public long insertTestSession(long personid, TestSession testsession) {
		// Parameter positions: 1 person id, 2–4 test date, 5 tester, 6 location, 7–29 raw values
		// (i = 22 gives 29), 30–35 flags, 36–44 comments, 45 modification time; together these
		// fill all 45 placeholders.
		long id = -1;
		try {
			insertSession.setLong(1, personid);
			insertSession.setInt(2, testsession.getTestDay(0));
			insertSession.setInt(3, testsession.getTestDay(1));
			insertSession.setInt(4, testsession.getTestDay(2));
			insertSession.setString(5, chop(testsession.getTester(), 100));
			insertSession.setString(6, chop(testsession.getLocation(), 100));
			for (int i = 0; i < 23; i++) {
				insertSession.setInt(7 + i, testsession.getRawData(i));
			}
			insertSession.setBoolean(30, testsession.isSignificance1());
			insertSession.setBoolean(31, testsession.isSignificance2());
			insertSession.setBoolean(32, testsession.isSignificance3());
			insertSession.setBoolean(33, testsession.isConfidence());
			insertSession.setBoolean(34, testsession.isComparison1());
			insertSession.setBoolean(35, testsession.isComparison2());
			for (int i = 0; i < 9; i++) {
				insertSession.setString(36 + i, chop(testsession.getComment(i), 200));
			}
			insertSession.setLong(45, System.currentTimeMillis());
			id = client.executeInsert(insertSession);
		} catch (ConnectException e) {
			connect();
			if (isConnected()) id = insertTestSession(personid, testsession);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertTestSession(personid, testsession);
			}
		} catch (RemoteException e) {
			connect();
			if (isConnected()) id = insertTestSession(personid, testsession);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) id = insertTestSession(personid, testsession);
			}
		} catch (Exception e) { //sql
			if (!TestLabel.blockDialog) 
				JOptionPane.showMessageDialog(null, "Es ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
					+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			id = -1;
		}
		return id;
	}

	/**
	 * This method is only a convenience method that calls {@link DataStore#insertTestSession(long, TestSession) insertTestSession(long, TestSession
	 * )}.
	 */
	@Override
	public long insertTestSession(TestSession testsession) {
		// Delegates using the person id stored in the session itself.
		long id = -1;
		id = insertTestSession(testsession.getPersonID(), testsession);
		return id;
	}

	/*---------------------------------------- updates------------------------------------------------------*/

	@Override
	public String updateTestSession(TestSession testsession) {
		// Positions are one lower than in insertTestSession because PERSONID is not updated: 1–3
		// date, 4 tester, 5 location, 6–28 raw values, 29–34 flags, 35–43 comments, 44
		// modification time, 45 the session id in the WHERE clause.
		String log = "";
		try {
			updateSession.setInt(1, testsession.getTestDay(0));
			updateSession.setInt(2, testsession.getTestDay(1));
			updateSession.setInt(3, testsession.getTestDay(2));
			updateSession.setString(4, chop(testsession.getTester(), 100));
			updateSession.setString(5, chop(testsession.getLocation(), 100));
			for (int i = 0; i < 23; i++) {
				updateSession.setInt(6 + i, testsession.getRawData(i));
			}
			updateSession.setBoolean(29, testsession.isSignificance1());
			updateSession.setBoolean(30, testsession.isSignificance2());
			updateSession.setBoolean(31, testsession.isSignificance3());
			updateSession.setBoolean(32, testsession.isConfidence());
			updateSession.setBoolean(33, testsession.isComparison1());
			updateSession.setBoolean(34, testsession.isComparison2());
			for (int i = 0; i < 9; i++) {
				updateSession.setString(35 + i, chop(testsession.getComment(i), 200));
			}
			updateSession.setLong(44, System.currentTimeMillis());
			updateSession.setLong(45, testsession.getTestSessionID());
			client.executeStatement(updateSession);

		} catch (ConnectException e) {
			log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = updateTestSession(testsession);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updateTestSession(testsession);
			}
		} catch (RemoteException e) {
			log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = updateTestSession(testsession);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = updateTestSession(testsession);
			}
		} catch (Exception e) { //sql
			log = "Die Daten konnten nicht übernommen werden.\n\nFehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	/*---------------------------------------- deletions ----------------------------------------------*/

	@Override
	public String removeTestSession(long sessionid) {
		// Returns an empty string on success and a German message otherwise; removePerson joins
		// these strings together.
		String log = "";
		try {
			removeSession.setLong(1, sessionid);
			client.executeStatement(removeSession);
		} catch (ConnectException e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = removeTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removeTestSession(sessionid);
			}
		} catch (RemoteException e) {
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
			connect();
			if (isConnected()) log = removeTestSession(sessionid);
			else {
				askForSettings("Die Verbindung ist abgebrochen. Was möchten Sie tun?", "Verbindung abgebrochen!");
				if (isConnected()) log = removeTestSession(sessionid);
			}
		} catch (Exception e) { //sql
			log = "Der Datensatz konnte nicht gelöscht werden.\n\nFehlercode: " + e.getLocalizedMessage();
		}
		return log;
	}

	@Override
	public void disconnect() {
		// A null client throws here and the exception is swallowed; the client is only set to null
		// when disconnect completes without an exception.
		try {
			client.disconnect();
			client = null;
		} catch (Exception e) {
		} 
	}

	@Override
	public boolean isConnected() {
		// A null or broken client ends in the catch and yields false. A live connection also
		// clears cause; client.isConnected() is asked twice, once for each purpose.
		try {
			if (client.isConnected()) cause = "";
			return client.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * German text of the last connection problem; it is empty after a successful connect or a
	 * positive isConnected() check.
	 */
	public String getCause() {
		return cause;
	}
}
