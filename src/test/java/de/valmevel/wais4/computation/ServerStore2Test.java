/*
 * Runs one create, edit, list and delete round trip through the DBMS store for each database
 * dialect, and two failure cases that drive the error dialogs. Each test writes the connection
 * settings into TestLabel.PREFS, switches DatabaseConnector to location 2 and then works through
 * DatabaseConnector.getInstance(). The @AfterEach hook goes back to the local store and clears
 * those settings, so the next test starts local again. The H2 server is started lazily and shared
 * by all tests through the static h2 field. The MariaDB, MySQL and PostgreSQL runs are skipped by
 * an assumption when their environment variable is unset.
 */
package de.valmevel.wais4.computation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.valmevel.wais4.Program;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The DBMS store for each dialect it handles: MariaDB and MySQL URLs, PostgreSQL (both from
 * the environment, as README.md says) and an H2 server started here; and an invalid URL.
 */
@Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = ThreadMode.SEPARATE_THREAD) // an error dialog left open
public class ServerStore2Test {

	/**
	 * JDBC URL of the H2 server. It is null until h2Server() first succeeds, and the server then
	 * keeps running for the rest of the JVM.
	 */
	private static String h2;

	/** Starts an H2 TCP server in this JVM once and gives the URL of its database. */
	public static synchronized String h2Server() throws Exception {
		// The null check inside the synchronized method starts the server only once. If start()
		// throws, h2 stays null and a later call tries again.
		if (h2 == null) {
			int port = ServerStoreTest.freePort();
			// -baseDir puts the server's database files under target/h2server, resolved against
			// the current working directory.
			Server.createTcpServer("-tcpPort", "" + port, "-baseDir", new File("target/h2server").getAbsolutePath()).start();
			// The database name wais4 follows the port, so the database lives inside the base
			// directory.
			h2 = "jdbc:h2:tcp://localhost:" + port + "/wais4";
		}
		return h2;
	}

	/** Stores the DBMS settings as the settings dialog's OK does and switches to location 2. */
	private static void useDatabase(String url, String user, String password) {
		// These are the same keys that useLocalStore removes again after each test.
		TestLabel.PREFS.put("location", "2");
		TestLabel.PREFS.put("dbconnection", url);
		TestLabel.PREFS.put("dbusername", user);
		TestLabel.PREFS.put("dbpassword", password);
		// After this switch, DatabaseConnector.getInstance() is expected to give a ServerStore2,
		// which the round-trip test asserts.
		DatabaseConnector.getConnector().setLocation(2);
	}

	private static void useDatabase(String dialect) throws Exception {
		// H2 needs no environment variable: the server in this JVM is started on demand and logged
		// into as sa/sa.
		if (dialect.equals("h2")) {
			useDatabase(h2Server(), "sa", "sa");
			return;
		}
		// MySQL reuses the MariaDB variable, and only PostgreSQL has its own.
		String variable = dialect.equals("postgresql") ? "WAIS4_TEST_POSTGRESQL" : "WAIS4_TEST_MARIADB";
		String url = System.getenv(variable);
		// assumeTrue aborts the test instead of failing it, so without that variable the dialect
		// counts as skipped.
		assumeTrue(url != null, variable + " nicht gesetzt");
		if (dialect.equals("mysql")) {
			url = url.replace("jdbc:mariadb:", "jdbc:mysql:");
		}
		// This rejects a variable that names another dialect, because the URL must begin with
		// jdbc:<dialect>:. The URL is shown if the assertion fails.
		assertTrue(url.startsWith("jdbc:" + dialect + ":"), url);
		useDatabase(url, System.getenv("WAIS4_TEST_DBUSER"), System.getenv("WAIS4_TEST_DBPASSWORD"));
	}

	/**
	 * Runs after every test, failed ones included, so a later test does not inherit the DBMS
	 * location or its preferences.
	 */
	@AfterEach
	public void backToLocal() {
		ServerStoreTest.useLocalStore();
	}

	@ParameterizedTest
	@ValueSource(strings = { "mariadb", "mysql", "postgresql", "h2" })
	public void personsAndSessionsAreCreatedEditedListedAndDeleted(String dialect) throws Exception {
		useDatabase(dialect);
		DataStore store = DatabaseConnector.getInstance();
		// Asserts both the store class chosen by the switch and a live connection before any data
		// is written.
		assertTrue(store instanceof ServerStore2 && store.isConnected());

		long pid = store.insertPerson(LocalStoreTest.person("Jana", "Jäger", 1988, 9, 10));
		TestSession session = LocalStoreTest.session(2022, 3, 4, 14);
		// Two flags are set to true so the read-back below shows they were stored, while
		// confidence is expected to stay false.
		session.setSignificance2(true);
		session.setComparison2(true);
		long first = store.insertTestSession(pid, session);
		long second = store.insertTestSession(pid, LocalStoreTest.session(2023, 5, 6, 7));
		assertEquals("Jana Jäger 10.9.1988",
				LocalStoreTest.label(store, pid).getLabel() + " " + LocalStoreTest.label(store, pid).getBirthday());
		assertEquals("4.3.2022", store.getTestSessionLabels(pid).get(0).getLabel());
		// Session ids come back in insertion order: first, then second.
		assertArrayEquals(new long[] { first, second }, store.getTestSessionIndexes(pid));
		TestSession stored = store.getTestSession(first);
		assertEquals(pid, stored.getPersonID());
		assertArrayEquals(session.getRawData(), stored.getRawData());
		assertEquals("Beobachtung 8", stored.getComment(8));
		assertTrue(stored.isSignificance2() && stored.isComparison2() && !stored.isConfidence());

		Person person = store.getPerson(pid);
		person.setFirstName("Jörg");
		// Update and remove calls return an empty string on success. Otherwise they return a
		// message text.
		assertEquals("", store.updatePerson(person));
		assertEquals("Jörg Jäger", LocalStoreTest.label(store, pid).getLabel());
		stored.setRawData(0, 3);
		stored.setConfidence(true);
		assertEquals("", store.updateTestSession(stored));
		assertEquals(3, store.getTestSession(first).getRawData(0));
		assertTrue(store.getTestSession(first).isConfidence());

		// After the second session is deleted, only the first remains. Deleting the person must
		// then leave no session labels behind.
		assertEquals("", store.removeTestSession(second));
		assertEquals(1, store.getTestSessions(pid).length);
		assertEquals("", store.removePerson(pid));
		assertNull(LocalStoreTest.label(store, pid));
		assertEquals(0, store.getTestSessionLabels(pid).size());
	}

	@Test
	public void invalidUrlIsExplainedAndLocalStoreChosen() throws Exception {
		Program.get();
		// Two dialogs are expected in turn: the database error, answered with OK, then the
		// connection problem, answered by switching to the local database.
		String text = ServerStoreTest.withDialogs(() -> useDatabase("jdbc:oracle:thin:@localhost:1521:wais4", "u", "p"),
				"OK", "Auf lokale Datenbank umstellen");
		assertTrue(text.startsWith("Fehler beim Datenbankzugriff\n"), text);
		assertTrue(text.contains("Die Verbindung konnte nicht instanziert werden."), text);
		assertTrue(text.contains("Die Datenbank-URL ist ungültig. Sie muss mit \"jdbc:postgresql\", \"jdbc:mysql\", "
				+ "\"jdbc:mariadb\", \"jdbc:sqlserver\" oder \"jdbc:h2\" beginnen."), text);
		assertTrue(text.contains("Verbindungsproblem\nEs wurde ein Problem mit der Datenbank-Verbindung"), text);
		// Choosing the local database sets both the connector and the stored location to 0.
		// getInstance() then returns that very local store object.
		assertEquals(0, DatabaseConnector.getConnector().getLocation());
		assertEquals(0, TestLabel.PREFS.getInt("location", -1));
		assertSame(DatabaseConnector.getConnector().getLocalStore(), DatabaseConnector.getInstance());
	}

	@Test
	public void failedConnectionCountsAsNotConnected() throws Exception {
		Program.get();
		// A port that was just freed, with nothing listening on it, gives an H2 URL that cannot
		// connect.
		String closed = "jdbc:h2:tcp://localhost:" + ServerStoreTest.freePort() + "/wais4";
		// The three buttons are pressed in this order on the dialogs as they open.
		String text = ServerStoreTest.withDialogs(() -> useDatabase(closed, "sa", "sa"), "OK", "Einstellungen anzeigen", "Abbrechen");
		assertTrue(text.contains("Das SQL-Kommando konnte nicht ausgeführt werden."), text);
		// The failed attempt leaves a server store in place, but it reports that it is not
		// connected.
		assertFalse(DatabaseConnector.getConnector().getServerStore().isConnected());
	}
}
