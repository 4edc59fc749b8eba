package de.valmevel.wais4.gui.normcalculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.valmevel.wais4.Program;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.AFIDiscprepanceTable;
import de.valmevel.wais4.data.TestSession;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * "Normtabellen": raw scores and an age band give the scaled and index scores "Auswerten"
 * gives for a person of that age.
 */
public class NormScalesTest {

	@Test
	public void normTablesAgreeWithTheEvaluationInEachAgeBand() throws Exception {
		final WAIS4 program = Program.get();
		// Born in 1900, so a session dated in the year 1900 + n belongs to a person aged about n.
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Olaf", "Ott", 1900, 1, 1));
		// a 72-year-old's session, evaluated as "Auswerten" does
		final TestSession session = LocalStoreTest.session(1972, 6, 1, 12);
		session.setPersonID(pid);
		NormCalculator.normalize(session);

		Program.menu(program, "Normtabellen");
		final JComboBox box = Program.find(program.getContentPane(), JComboBox.class);
		final List<JTextField> raw = new ArrayList<JTextField>();
		List<JTextField> shown = new ArrayList<JTextField>();
		// Editable fields take raw scores; read-only ones show 15 scaled scores, then 6 index
		// values.
		for (JTextField field : Program.all(program.getContentPane(), JTextField.class)) {
			(field.isEditable() ? raw : shown).add(field);
		}
		SwingUtilities.invokeAndWait(() -> {
			// The band is chosen before the raw scores are entered, so the values shown belong to
			// this band.
			box.setSelectedItem("Altersbereich 70 - 75 Jahre");
			for (int i = 0; i < 15; i++) {
				raw.get(i).setText("" + session.getRawData(i));
				raw.get(i).postActionEvent();
			}
		});
		assertEquals("Altersbereich 70 - 75 Jahre", box.getSelectedItem());
		for (int i = 0; i < 15; i++) {
			// BZF, FW and DT have no scaled score from 70 on: an empty field
			assertEquals(session.getIndexData(i) == -1 ? "" : "" + session.getIndexData(i), shown.get(i).getText());
		}
		for (int k = 0; k < 6; k++) {
			assertEquals("" + session.getIndexScale(k).getIndex(), shown.get(15 + k).getText());
		}

		// each entry is the age group the evaluation takes for the first age it names
		for (int i = 0; i < box.getItemCount(); i++) {
			// "Altersbereich 70 - 75 Jahre" splits to "70" at position 1.
			int age = Integer.parseInt(((String) box.getItemAt(i)).split(" ")[1]);
			TestSession s = LocalStoreTest.session(1900 + age, 6, 1, 12);
			s.setPersonID(pid);
			NormCalculator.normalize(s);
			// Entry i of the box must match age group i of the AFI table, so the box order follows
			// the table.
			assertEquals(AFIDiscprepanceTable.getCriticalValue(i, false), s.getAfiDifference().getCriticalValue(),
					(String) box.getItemAt(i));
		}

		// Leaves the norm tables view before its stored entries and the person are removed.
		SwingUtilities.invokeAndWait(() -> program.personAdministration());
		Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
		// Removes the band and the 15 raw scores the view left, so a later run starts empty.
		prefs.remove("normscaleage");
		for (int i = 0; i < 15; i++) {
			prefs.remove("normscale_" + i);
		}
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
