/*
 * Tests the data server store against a data server started inside this JVM, and supplies helpers
 * that the other store and transfer tests share. dataServer and freePort give ports, useDataServer
 * and useLocalStore write the location preferences and switch DatabaseConnector between locations
 * 1 and 0, withDialogs runs a call while answering the dialogs it raises, and describe flattens a
 * case into a string for comparison. Every test ends in useLocalStore through @AfterEach. The
 * connection tests read private fields of ServerStore by reflection, so they can cut the link
 * under a running store and then check which dialogs and return texts follow.
 */
package de.valmevel.wais4.computation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.networking.client.Client;
import de.valmevel.networking.client.ConnectionListener;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.server.DataServerStandIn;
import de.valmevel.wais4.Dialogs;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * The data server store against the data server stand-in, a report of a session stored there
 * and the dialogs of a refused or failed connection.
 */
@Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = ThreadMode.SEPARATE_THREAD) // an error dialog left open
public class ServerStoreTest {

	/**
	 * The password the server is started with. Tests pass a different one to provoke a refused
	 * login.
	 */
	public static final String PASSWORD = "geheim";
	/**
	 * Port of the started server. The value 0 means not yet started, which dataServer checks.
	 */
	private static int port;

	/** Starts the data server stand-in in this JVM once, on a free port, and gives the port. */
	public static synchronized int dataServer() throws Exception {
		// port is set only after main returns, so a start that throws leaves 0 and the next call
		// tries again.
		if (port == 0) {
			int free = freePort();
			// The arguments are the port, the password and an absolute data directory under
			// target/datenserver.
			DataServerStandIn.main(new String[] { "" + free, PASSWORD, new File("target/datenserver").getAbsolutePath() });
			port = free;
		}
		return port;
	}

	public static int freePort() throws IOException {
		// Binding port 0 lets the operating system choose an unused port. Closing the socket at
		// once leaves that port with nothing listening, which the failed-connection tests rely on.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Stores the data server settings as the settings dialog's OK does and switches to location 1. */
	public static void useDataServer(int port, String password) {
		// These are the same keys useLocalStore removes. The port is stored as a string.
		TestLabel.PREFS.put("location", "1");
		TestLabel.PREFS.put("ip", "localhost");
		TestLabel.PREFS.put("port", "" + port);
		TestLabel.PREFS.put("password", password);
		DatabaseConnector.getConnector().setLocation(1);
	}

	/** Back to the local store and the stored settings without a server, as every test must leave them. */
	public static void useLocalStore() {
		// The connector is switched first. Then the location preference is set to 0 and every
		// server and DBMS key is removed.
		DatabaseConnector.getConnector().setLocation(0);
		TestLabel.PREFS.put("location", "0");
		for (String key : new String[] { "ip", "port", "password", "dbconnection", "dbusername", "dbpassword" }) {
			TestLabel.PREFS.remove(key);
		}
	}

	/**
	 * Runs the call in its own thread, answers the dialogs it opens one after the other and gives
	 * their texts. A dialog left open fails the test instead of blocking it.
	 */
	public static String withDialogs(Runnable call, String... buttons) throws Exception {
		// Each task gets a new daemon thread, so a call stuck behind an unanswered dialog cannot
		// keep the JVM alive.
		Executor thread = r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			t.start();
		};
		// Answers are set up one at a time. The next one starts only after Dialogs.text has
		// returned for the previous one, so the buttons are used in the order the dialogs appear.
		CompletableFuture<String> texts = CompletableFuture.supplyAsync(() -> {
			StringBuilder text = new StringBuilder();
			for (String button : buttons) {
				try {
					text.append(Dialogs.text(Dialogs.answer(button))).append('\n');
				} catch (Exception e) {
					// The checked exception is wrapped so it can leave the supplier. get below
					// then throws it as the cause of an ExecutionException.
					throw new CompletionException(e);
				}
			}
			return text.toString();
		}, thread);
		CompletableFuture<Void> done = CompletableFuture.runAsync(call, thread);
		// The texts are awaited first. If a dialog never appears or stays open, this get times out
		// after 60 seconds and fails the test instead of hanging.
		String text = texts.get(60, TimeUnit.SECONDS);
		// The call itself must then finish as well, and any exception it threw surfaces here.
		done.get(60, TimeUnit.SECONDS);
		return text;
	}

	/** All values of a case (person and sessions) that a copy must keep. */
	public static String describe(DataStore store, long personID) {
		// Neither the person id nor any session id is included, so a copy stored under new ids
		// still compares equal. Fields are joined without separators, and only sessions are
		// separated by " | ".
		Person p = store.getPerson(personID);
		StringBuilder s = new StringBuilder(p.getName() + Arrays.toString(p.getBirthDay()) + p.getSex() + p.getStreet()
				+ p.getStreetNumber() + p.getPlz() + p.getDomicile() + p.getComment());
		// Sessions are appended in the order getTestSessions returns them, so an equal string also
		// requires the copy to keep that order.
		for (TestSession t : store.getTestSessions(personID)) {
			s.append(" | ").append(Arrays.toString(t.getTestDay())).append(t.getTester()).append(t.getLocation())
					.append(Arrays.toString(t.getRawData())).append(Arrays.toString(t.getComments()))
					.append(t.isSignificance1()).append(t.isSignificance2()).append(t.isSignificance3())
					.append(t.isConfidence()).append(t.isComparison1()).append(t.isComparison2());
		}
		return s.toString();
	}

	@AfterEach
	public void backToLocal() {
		useLocalStore();
	}

	@Test
	public void personWithSessionIsCreatedEditedAndDeletedOnTheDataServer() throws Exception {
		useDataServer(dataServer(), PASSWORD);
		DataStore store = DatabaseConnector.getInstance();
		// With the right password, location 1 must give a connected ServerStore.
		assertTrue(store instanceof ServerStore && store.isConnected());

		long pid = store.insertPerson(LocalStoreTest.person("Gerd", "Graf", 1970, 4, 3));
		TestSession session = LocalStoreTest.session(2021, 2, 1, 9);
		session.setConfidence(true);
		long sid = store.insertTestSession(pid, session);
		assertEquals("3.4.1970", LocalStoreTest.label(store, pid).getBirthday());
		assertEquals("1.2.2021", store.getTestSessionLabels(pid).get(0).getLabel());
		TestSession stored = store.getTestSession(sid);
		assertArrayEquals(session.getRawData(), stored.getRawData());
		assertEquals("Beobachtung 8", stored.getComment(8));
		assertTrue(stored.isConfidence());

		Person person = store.getPerson(pid);
		person.setLastName("Groß");
		assertEquals("", store.updatePerson(person));
		assertEquals("Gerd Groß", LocalStoreTest.label(store, pid).getLabel());
		stored.setRawData(0, 2);
		assertEquals("", store.updateTestSession(stored));
		assertEquals(2, store.getTestSession(sid).getRawData(0));

		// Removing the person must also remove its sessions on the server: no label is left for
		// the person and none for its sessions.
		assertEquals("", store.removePerson(pid));
		assertNull(LocalStoreTest.label(store, pid));
		assertEquals(0, store.getTestSessionLabels(pid).size());
	}

	@Test
	public void sessionOnTheDataServerIsEvaluatedAndReported() throws Exception {
		// The program instance is used below to open the report of the stored session.
		WAIS4 program = Program.get();
		useDataServer(dataServer(), PASSWORD);
		DataStore store = DatabaseConnector.getInstance();
		long pid = store.insertPerson(LocalStoreTest.person("Hilde", "Horn", 1960, 5, 6));
		TestSession session = LocalStoreTest.session(2020, 7, 8, 11);
		long sid = store.insertTestSession(pid, session);

		// the stored session evaluates as the entered one
		TestSession normed = NormCalculator.normalize(sid);
		session.setPersonID(pid);
		TestSession expected = NormCalculator.normalize(session);
		assertEquals("", normed.getRemarks());
		// Born 6.5.1960 and tested 8.7.2020, the person is 60 years old.
		assertEquals(60, normed.getAge(0));
		assertNotEquals(-1, normed.getIndexData(0));
		assertArrayEquals(expected.getIndexData(), normed.getIndexData());
		assertEquals(expected.getIndexScale(4).getIndex(), normed.getIndexScale(4).getIndex());

		// The report is opened on the event thread. Its page field must read "1 / n" with n of at
		// least 1.
		SwingUtilities.invokeAndWait(() -> program.displayProtocol(sid));
		JTextField page = Program.waitFor(JTextField.class);
		assertTrue(page.getText().matches("1 / [1-9][0-9]*"), page.getText());
		store.removePerson(pid);
	}

	@Test
	public void refusedAndFailedConnectionsAskForTheSettings() throws Exception {
		int server = dataServer();
		// "Einstellungen ändern", the settings dialog warns of the data server, cancel
		String text = withDialogs(() -> useDataServer(server, "falsch"), "Einstellungen ändern", "OK", "Abbrechen");
		// A wrong password reaches the server and is refused, so the message names the password as
		// the reason.
		assertTrue(text.startsWith("Login nicht möglich\nDer Server ist erreichbar, aber das Programm kann sich nicht einloggen.\n"
				+ "Grund: Das Passwort ist nicht korrekt."), text);
		assertTrue(text.contains("Es besteht keine Verbindung zum Datenserver."), text);
		ServerStore store = (ServerStore) DatabaseConnector.getConnector().getServerStore();
		assertFalse(store.isConnected());
		// After the failure, the store keeps the reason text in getCause.
		assertEquals("Das Passwort ist nicht korrekt.", store.getCause());
		// Checked after each failure, so a dialog sequence does not leave blockDialog set.
		assertFalse(TestLabel.blockDialog);

		// A freed port with nothing listening makes the server unreachable, instead of refusing
		// the login.
		int closed = freePort();
		text = withDialogs(() -> useDataServer(closed, PASSWORD), "Einstellungen ändern", "OK", "Abbrechen");
		assertTrue(text.startsWith("Verbindungsfehler\nDer Server ist nicht erreichbar."), text);
		store = (ServerStore) DatabaseConnector.getConnector().getServerStore();
		assertFalse(store.isConnected());
		assertTrue(store.getCause().startsWith("Unter der angegebenen Adresse ist kein Server erreichbar."));
		assertFalse(TestLabel.blockDialog);
	}

	/** Both questions after a refused reconnect, each answered: change the settings, the warning, cancel. */
	private static final String[] SETTINGS_CANCELLED_TWICE = { "Einstellungen ändern", "OK", "Abbrechen",
			"Einstellungen ändern", "OK", "Abbrechen" };

	@Test
	public void changesLostWithTheConnectionAreReportedAsFailed() throws Exception {
		Program.get();
		useDataServer(dataServer(), PASSWORD);
		ServerStore store = (ServerStore) DatabaseConnector.getInstance();
		long pid = store.insertPerson(LocalStoreTest.person("Ida", "Igel", 1975, 6, 7));
		TestSession session = store.getTestSession(store.insertTestSession(pid, LocalStoreTest.session(2021, 3, 2, 8)));
		Person person = store.getPerson(pid);
		// get(null) succeeds only on a static field, so one Client is shared at class level.
		Field client = ServerStore.class.getDeclaredField("client");
		client.setAccessible(true);
		for (Supplier<String> change : Arrays.<Supplier<String>>asList(() -> store.updatePerson(person),
				() -> store.updateTestSession(session), () -> store.removeTestSession(session.getTestSessionID()))) {
			// Each round first reconnects with the right password, so every change starts from a
			// live connection.
			TestLabel.PREFS.put("password", PASSWORD);
			store.connect();
			// the server forgets the session, and the reconnect is refused
			((Client) client.get(null)).disconnect();
			TestLabel.PREFS.put("password", "falsch");
			String[] log = new String[1];
			// Two rounds of questions are answered, each by opening the settings, confirming the
			// warning and cancelling. The text the change returns is kept in log[0].
			withDialogs(() -> log[0] = change.get(), SETTINGS_CANCELLED_TWICE);
			// Depending on the change, the text must say the change was not taken over or was not
			// deleted.
			assertTrue(log[0].contains("nicht übernommen") || log[0].contains("nicht gelöscht"), log[0]);
		}
		// The right password is restored and the store reconnected, so the person can still be
		// removed from the server.
		TestLabel.PREFS.put("password", PASSWORD);
		store.connect();
		store.removePerson(pid);
	}

	@Test
	public void networkFailureWithoutReconnectAsksForTheSettings() throws Exception {
		Program.get();
		useDataServer(dataServer(), PASSWORD);
		ServerStore store = (ServerStore) DatabaseConnector.getInstance();
		// The listener is read from the private field so the test can report a network failure
		// without touching the network.
		Field field = ServerStore.class.getDeclaredField("connectionListener");
		field.setAccessible(true);
		ConnectionListener listener = (ConnectionListener) field.get(store);
		// The store is disconnected, and the wrong password makes the reconnect after the reported
		// loss fail.
		store.disconnect();
		TestLabel.PREFS.put("password", "falsch");
		String text = withDialogs(() -> listener.onConnectionLoss(ConnectionLossReason.NETWORK_FAILURE), SETTINGS_CANCELLED_TWICE);
		assertTrue(text.contains("Verbindung beendet\nEs gibt ein Verbindungsproblem. Der Server ist nicht mehr erreichbar."), text);
	}
}
