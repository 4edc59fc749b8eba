/*
 * Exercises the store from DatabaseConnector.getInstance() on persons and sessions, the refusal of
 * ages out of range by AgeCalculator, and backup and restore through
 * DatabaseConnector.getConnector(). Backup and restore report through dialogs, which are answered
 * by Dialogs.answer or ServerStoreTest.withDialogs. The static builders person and session are
 * shared with the other tests here. Update and remove calls are expected to give "" when they
 * succeed.
 */
package de.valmevel.wais4.computation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.tools.math.DateException;
import de.valmevel.wais4.Dialogs;
import de.valmevel.wais4.Program;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Persons and sessions in the local store, as the administration panels use it, and the
 * backup of the local database.
 */
public class LocalStoreTest {

	/**
	 * Builds a complete person with a fixed address and sex 1; the birthday is given as {year,
	 * month, day} and the modification time is the current one.
	 */
	public static Person person(String first, String last, int year, int month, int day) {
		Person person = new Person();
		person.setFirstName(first);
		person.setLastName(last);
		person.setBirthDay(new int[] { year, month, day });
		person.setComment("");
		person.setSex(1);
		person.setStreet("Hauptstraße");
		person.setStreetNumber("1");
		person.setPlz(12345);
		person.setDomicile("Musterstadt");
		person.setModification(System.currentTimeMillis());
		return person;
	}

	/**
	 * Every one of the 23 raw scores is raw capped by SUBTEST_RANGE[i], so a large value such as
	 * 999 gives each subtest's maximum. The nine observations read "Beobachtung 0" to "Beobachtung
	 * 8".
	 */
	public static TestSession session(int year, int month, int day, int raw) {
		TestSession session = new TestSession();
		session.setTestDay(new int[] { year, month, day });
		session.setTester("Tester");
		session.setLocation("Praxis");
		int[] rawData = new int[23];
		for (int i = 0; i < rawData.length; i++) {
			rawData[i] = Math.min(raw, de.valmevel.wais4.data.TestLabel.SUBTEST_RANGE[i]);
		}
		session.setRawData(rawData);
		String[] comments = new String[9];
		for (int i = 0; i < comments.length; i++) {
			comments[i] = "Beobachtung " + i;
		}
		session.setComments(comments);
		session.setModification(System.currentTimeMillis());
		return session;
	}

	/**
	 * Searches the labels for the id and gives null when the person no longer exists.
	 */
	static PersonLabel label(DataStore store, long id) {
		for (PersonLabel label : store.getPersonLabels()) {
			if (label.getId() == id) {
				return label;
			}
		}
		return null;
	}

	@Test
	public void personIsCreatedEditedAndDeleted() {
		DataStore store = DatabaseConnector.getInstance();
		long id = store.insertPerson(person("Anna", "Adler", 1990, 3, 7));
		// Birthdays are labelled as day.month.year without leading zeros.
		assertEquals("7.3.1990", label(store, id).getBirthday());

		Person person = store.getPerson(id);
		person.setLastName("Bauer");
		// Only the last name changes, and the label follows it.
		assertEquals("", store.updatePerson(person));
		assertEquals("Anna Bauer", label(store, id).getLabel());

		assertEquals("", store.removePerson(id));
		assertNull(label(store, id));
	}

	@Test
	public void sessionKeepsRawScoresAndObservations() {
		DataStore store = DatabaseConnector.getInstance();
		long pid = store.insertPerson(person("Bernd", "Berg", 1980, 1, 1));
		long sid = store.insertTestSession(pid, session(2020, 5, 4, 12));

		TestSession stored = store.getTestSession(sid);
		// The stored session keeps the id of its person.
		assertEquals(pid, stored.getPersonID());
		assertArrayEquals(session(2020, 5, 4, 12).getRawData(), stored.getRawData());
		assertEquals("Beobachtung 8", stored.getComment(8));
		// A session's label is its test date, in the same format as birthdays.
		assertEquals("4.5.2020", store.getTestSessionLabels(pid).get(0).getLabel());

		// Changes the raw score of subtest 0 and reads it back from the store.
		stored.setRawData(0, 3);
		assertEquals("", store.updateTestSession(stored));
		assertEquals(3, store.getTestSession(sid).getRawData(0));
		assertEquals("", store.removeTestSession(sid));
		assertEquals(0, store.getTestSessionLabels(pid).size());
		store.removePerson(pid);
	}

	@Test
	public void impossibleAgeIsRefusedWithItsReason() {
		// An age under 16 is refused, and so is an age of 100 years; for that case the message
		// states the computed age.
		DateException young = assertThrows(DateException.class,
				() -> AgeCalculator.computeAge(new int[] { 2010, 1, 1 }, new int[] { 2020, 1, 1 }));
		assertTrue(young.getMessage().startsWith("Das Alter der getesten Person liegt unter 16 Jahren."));
		DateException old = assertThrows(DateException.class,
				() -> AgeCalculator.computeAge(new int[] { 1920, 1, 1 }, new int[] { 2020, 1, 1 }));
		assertTrue(old.getMessage().contains("beträgt 100 Jahre, 0 Monate und 0 Tage"));
	}

	@Test
	public void backupIsRestored() throws Exception {
		long id = DatabaseConnector.getInstance().insertPerson(person("Clara", "Christ", 1970, 2, 2));
		File backup = new File("target/backup-test.db");

		// Armed before backup, whose confirmation has to mention "gesichert".
		CompletableFuture<String> done = Dialogs.answer("OK");
		DatabaseConnector.getConnector().backup(backup.getPath());
		assertTrue(Dialogs.text(done).contains("gesichert"));

		// Removing the person after the backup lets the restore show that it brings the person
		// back with the same id.
		DatabaseConnector.getInstance().removePerson(id);
		assertNull(label(DatabaseConnector.getInstance(), id));

		done = Dialogs.answer("OK");
		DatabaseConnector.getConnector().restore(backup.getPath());
		assertTrue(Dialogs.text(done).contains("eingespielt"));
		assertEquals("Clara Christ", label(DatabaseConnector.getInstance(), id).getLabel());
		DatabaseConnector.getInstance().removePerson(id);
	}

	@Test
	public void damagedDatabaseIsReplacedWhenTheUserAgrees() throws Exception {
		// Started first, so that the dialogs have the program's main frame.
		Program.get();
		File backup = new File("target/backup-before-damage.db");
		File damaged = new File("target/backup-damaged.db");
		// A usable backup is taken first, so that the last step can put the earlier data back.
		ServerStoreTest.withDialogs(() -> DatabaseConnector.getConnector().backup(backup.getPath()), "OK");
		// A zip with a single entry of the database's file name, filled with zero bytes, which the
		// restore cannot open as a database.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(damaged))) {
			zip.putNextEntry(new ZipEntry("wais4_database.mv.db"));
			zip.write(new byte[8192]);
		}

		// restoring the damaged file: "Soll die Datenbank-Datei gelöscht werden?" - "Ja"
		String text = ServerStoreTest.withDialogs(() -> DatabaseConnector.getConnector().restore(damaged.getPath()), "OK", "Ja");
		// The answers go "OK" to the warning, then "Ja" to deleting the database file.
		assertTrue(text.contains("Die Datenbank ist möglicherweise beschädigt."), text);
		DataStore store = DatabaseConnector.getInstance();
		// After agreeing, the store is empty and accepts new persons.
		assertEquals(0, store.getPersonLabels().size());
		long id = store.insertPerson(person("Dora", "Dach", 1975, 6, 7));
		assertEquals("Dora Dach", label(store, id).getLabel());

		// Restores the backup taken above, so later tests see the data as before.
		ServerStoreTest.withDialogs(() -> DatabaseConnector.getConnector().restore(backup.getPath()), "OK");
	}
}
