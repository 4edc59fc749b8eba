/*
 * Shows a modal dialog with two lists: the people from the DatabaseConnector, and the test
 * sessions of the selected person. Choosing a session closes the dialog and passes its session ID
 * to the callback's displayProtocol. One instance is kept in a static field. getInstance builds it
 * once, and the static display reloads the people and opens the dialog. The label lists follow the
 * same order as the persons and sessions fields, which is how a selected row is mapped back to an
 * ID.
 */
package de.valmevel.wais4.gui;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.data.SessionLabel;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.AscendingPersonComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog zur direkten Auswahl eines Protokolls: Personen des aktuellen Speicherorts und die
 * Testsitzungen der gewählten Person. Die Wahl einer Sitzung zeigt ihr Protokoll über den Callback an.
 */
public class DataSelection {

	/**
	 * Set by the first getInstance call; display reads it directly, so getInstance must run before
	 * display.
	 */
	private static DataSelection instance = null;
	private final MainCallback callback;
	private final JDialog dialog;
	private final JList<String> personList = new JList<String>();
	private final JList<String> sessionList = new JList<String>();
	private final JButton display = new JButton("Protokoll anzeigen");
	/**
	 * Kept in the order of the personList rows, so a row index picks the person directly.
	 */
	private ArrayList<PersonLabel> persons = new ArrayList<PersonLabel>();
	/**
	 * Same order as the sessionList rows; replaced on every updateSessions call.
	 */
	private ArrayList<SessionLabel> sessions = new ArrayList<SessionLabel>();

	private DataSelection(MainCallback callback) {
		this.callback = callback;
		// Modal, so setVisible in display blocks until cancel or select disposes the dialog.
		dialog = new JDialog(callback.getFrame(), "Protokoll direkt anwählen", true);
		personList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sessionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		personList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events while the selection is still changing, so sessions
				// are loaded once per change.
				if(!e.getValueIsAdjusting())
					updateSessions();
			}
		});
		sessionList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// The button works only while a session row is selected; updateSessions turns it
				// off again after reloading.
				display.setEnabled(sessionList.getSelectedIndex() >= 0);
			}
		});
		sessionList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Checks the selection as well, because a double-click can happen while no row is
				// selected.
				if(e.getClickCount() == 2 && sessionList.getSelectedIndex() >= 0)
					select();
			}
		});
		display.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});
		JButton cancel = new JButton("Abbrechen");
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		CellConstraints cc = new CellConstraints();
		JPanel panel = new JPanel(new FormLayout("5dlu, 150dlu, 5dlu, 100dlu, 5dlu",
				"5dlu, pref, 3dlu, fill:200dlu:grow, 5dlu, pref, 5dlu"));
		panel.add(new JLabel("Person"), cc.xy(2, 2));
		panel.add(new JLabel("Testsitzung"), cc.xy(4, 2));
		panel.add(new JScrollPane(personList), cc.xy(2, 4, "fill, fill"));
		panel.add(new JScrollPane(sessionList), cc.xy(4, 4, "fill, fill"));
		panel.add(new ButtonBarBuilder().addGlue().addButton(display, cancel).build(), cc.xyw(2, 6, 3));
		dialog.setContentPane(panel);
		// Enter triggers the display button, which does nothing while it is disabled.
		dialog.getRootPane().setDefaultButton(display);
		dialog.pack();
	}

	/**
	 * Later calls return the first instance and ignore their callback argument.
	 */
	public static DataSelection getInstance(MainCallback callback) {
		if(instance == null)
			instance = new DataSelection(callback);
		return instance;
	}

	/**
	 * Liest die Personen neu ein und zeigt den Dialog.
	 */
	public static void display() {
		instance.persons = DatabaseConnector.getInstance().getPersonLabels();
		// Sorting happens before the labels are built, so the list rows and persons keep the same
		// order.
		Collections.sort(instance.persons, new AscendingPersonComparator());
		Vector<String> labels = new Vector<String>();
		for(PersonLabel p : instance.persons)
			labels.add(p.getLastname() + ", " + p.getFirstname() + " (geboren am " + p.getBirthday() + ")");
		instance.personList.setListData(labels);
		// Loads the sessions of whatever person row is selected, or empties the session list when
		// none is.
		instance.updateSessions();
		instance.dialog.setLocationRelativeTo(instance.callback.getFrame());
		instance.dialog.setVisible(true);
	}

	/**
	 * Zeigt die Testsitzungen der gewählten Person.
	 */
	private void updateSessions() {
		sessions = new ArrayList<SessionLabel>();
		if(personList.getSelectedIndex() >= 0)
			sessions = DatabaseConnector.getInstance().getTestSessionLabels(persons.get(personList.getSelectedIndex()).getId());
		Vector<String> labels = new Vector<String>();
		for(SessionLabel s : sessions)
			labels.add("Testsitzung vom " + s.getLabel());
		sessionList.setListData(labels);
		// Reset here because the new session list has no selection yet.
		display.setEnabled(false);
	}

	/**
	 * Schließt den Dialog und zeigt das Protokoll der gewählten Sitzung.
	 */
	private void select() {
		if(sessionList.getSelectedIndex() < 0)
			return;
		// The ID is read before dispose, and dispose runs before the callback, so the modal dialog
		// is closed when the protocol is shown.
		long sessionID = sessions.get(sessionList.getSelectedIndex()).getSessionID();
		dialog.dispose();
		callback.displayProtocol(sessionID);
	}
}
