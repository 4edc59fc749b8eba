/*
 * Copies two local cases to the data server through the transfer view and one of them back, then
 * compares each copy with its source using ServerStoreTest.describe. Cases are found by last name,
 * because copies get new ids. remove deletes every case with this test's names from a store: it
 * runs on both stores before the test and again after it, so leftovers of an aborted run do not
 * change the counts. copy selects list entries by their prefix, sets up the answer to the OK
 * dialog and presses the button on the event thread.
 */
package de.valmevel.wais4.gui.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.wais4.Dialogs;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DataStore;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.computation.ServerStoreTest;
import de.valmevel.wais4.data.TestSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

/**
 * "Datentransfer": cases are copied with all their sessions from the local store to the data
 * server and back.
 */
@Timeout(value = 2, unit = TimeUnit.MINUTES, threadMode = ThreadMode.SEPARATE_THREAD) // a dialog left open
public class DataTransferTest {

	/** The ids of the cases with this last name. */
	private static List<Long> ids(DataStore store, String lastname) {
		// Collects every case with that last name, so an original and its copies in one store are
		// all returned.
		List<Long> ids = new ArrayList<>();
		for (PersonLabel label : store.getPersonLabels()) {
			if (label.getLastname().equals(lastname)) {
				ids.add(label.getId());
			}
		}
		return ids;
	}

	/** Removes this test's cases, also those a failed run left. */
	private static void remove(DataStore store) {
		for (String lastname : new String[] { "Kranich", "Lerche" }) {
			for (long id : ids(store, lastname)) {
				store.removePerson(id);
			}
		}
	}


	/** Selects the cases in the list, presses the button and gives the program's message. */
	private static String copy(JList<?> list, String button, String... cases) throws Exception {
		// For each case, the last list entry that begins with its text is chosen.
		int[] indices = new int[cases.length];
		for (int c = 0; c < cases.length; c++) {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i).toString().startsWith(cases[c])) {
					indices[c] = i;
				}
			}
		}
		for (JButton b : Program.all(list.getRootPane(), JButton.class)) {
			if (button.equals(b.getText())) {
				// The OK answer is set up before the click is queued, so the confirmation that
				// follows gets answered and its text returned.
				CompletableFuture<String> message = Dialogs.answer("OK");
				// The selection and the click run on the event thread, while this thread waits for
				// the dialog's text.
				SwingUtilities.invokeLater(() -> {
					list.setSelectedIndices(indices);
					b.doClick();
				});
				return Dialogs.text(message);
			}
		}
		// A button that is not found fails the test with its label as the message.
		throw new AssertionError(button);
	}

	@AfterEach
	public void removeCases() {
		// The server store is cleaned only when it exists and is connected. After that the test
		// returns to the local location.
		remove(DatabaseConnector.getConnector().getLocalStore());
		DataStore server = DatabaseConnector.getConnector().getServerStore();
		if (server != null && server.isConnected()) {
			remove(server);
		}
		ServerStoreTest.useLocalStore();
	}

	@Test
	public void casesAreCopiedToTheServerAndBack() throws Exception {
		WAIS4 program = Program.get();
		ServerStoreTest.useDataServer(ServerStoreTest.dataServer(), ServerStoreTest.PASSWORD);
		DataStore localStore = DatabaseConnector.getConnector().getLocalStore();
		DataStore serverStore = DatabaseConnector.getConnector().getServerStore();
		remove(localStore);
		remove(serverStore);
		long k = localStore.insertPerson(LocalStoreTest.person("Kim", "Kranich", 1991, 11, 12));
		TestSession session = LocalStoreTest.session(2021, 6, 7, 8);
		session.setSignificance1(true);
		localStore.insertTestSession(k, session);
		localStore.insertTestSession(k, LocalStoreTest.session(2022, 8, 9, 13));
		long l = localStore.insertPerson(LocalStoreTest.person("Lea", "Lerche", 1979, 1, 2));
		localStore.insertTestSession(l, LocalStoreTest.session(2019, 3, 4, 5));

		SwingUtilities.invokeAndWait(() -> program.transfer());
		List<JList> lists = Program.all(program.getFrame().getContentPane(), JList.class);
		// The second line of the message carries the count. Both cases were selected in the left
		// list.
		assertEquals("2 Fälle wurden kopiert.", copy(lists.get(0), "Kopieren >>", "Kranich, Kim", "Lerche, Lea").split("\n")[1]);
		assertEquals(ServerStoreTest.describe(localStore, k), ServerStoreTest.describe(serverStore, ids(serverStore, "Kranich").get(0)));
		assertEquals(ServerStoreTest.describe(localStore, l), ServerStoreTest.describe(serverStore, ids(serverStore, "Lerche").get(0)));

		// Copying back gives a second Kranich case in the local store.
		assertEquals("Der Fall wurde kopiert.", copy(lists.get(1), "<< Kopieren", "Kranich, Kim").split("\n")[1]);
		List<Long> copies = ids(localStore, "Kranich");
		// Removing the source id leaves only the copy, which must match the original field for
		// field.
		copies.remove(Long.valueOf(k));
		assertEquals(1, copies.size());
		assertEquals(ServerStoreTest.describe(localStore, k), ServerStoreTest.describe(localStore, copies.get(0)));
	}
}
