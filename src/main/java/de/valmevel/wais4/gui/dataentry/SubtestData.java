/*
 * Builds the Swing form for entering one test session: test date, tester, location, six setting
 * combo boxes and 23 raw score fields laid out on a FormLayout grid. Both constructors build the
 * widgets, install the score documents with hover help, and set the focus order. The session
 * constructor then loads a stored TestSession into the form. getData checks the date and computes
 * the age from the person's stored birthday, then returns a new TestSession, or null if either
 * step fails. reset clears the form for the next entry.
 */
package de.valmevel.wais4.gui.dataentry;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.test.data.MyFocusTraversalPolicy;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.tools.math.DateException;
import de.valmevel.wais4.computation.AgeCalculator;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class SubtestData {

	private final JPanel editor = new JPanel();
	private final JLabel title = new JLabel("Testrohwerte");
	private final JDateChooser testDate = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');

	private JTextField testerField;
	private JTextField locationField;

	/**
	 * Year, month and day of the test, and the computed age; both are cached by checkAge, read by
	 * getData and cleared by reset.
	 */
	private int[] testday;
	private int[] age;

	private final JTextField[] dataField = new JTextField[23];
	private final JLabel[] dataLabel = new JLabel[23];

	/**
	 * Used to look up the birthday for the age calculation; sessionid stays -1 when no stored
	 * session was loaded.
	 */
	private long personid = -1;
	private long sessionid = -1;

	private final JTextPane helpArea = new JTextPane();

	/**
	 * In every combo box, index 0 stands for false and index 1 for true in the TestSession flags.
	 */
	private final JComboBox conf = new JComboBox(new String[] { "90%", "95%" });

	private final JComboBox comp1 = new JComboBox(new String[] { "Gesamtstichprobe", "Fähigkeitslevel" });
	private final JComboBox comp2 = new JComboBox(new String[] { "Gesamtmittelwert", "Mittelwert von SV & WLD" });

	private final JComboBox sig1 = new JComboBox(new String[] { ".15", ".05" });
	private final JComboBox sig2 = new JComboBox(new String[] { ".15", ".05" });
	private final JComboBox sig3 = new JComboBox(new String[] { ".15", ".05" });

	public SubtestData(long personid) {
		this.personid = personid;
		initComponents();
		activateFields();
		initRange();
	}

	public SubtestData(TestSession session) {
		this.personid = session.getPersonID();
		this.sessionid = session.getTestSessionID();
		initComponents();
		// initRange swaps each field's document but saves and restores its text, so the order
		// relative to activateFields does not lose input.
		initRange();
		activateFields();
		setValues(session);
	}

	private void initComponents() {
		testDate.setDate(new Date(System.currentTimeMillis()));
		testerField = new JTextField(16);
		locationField = new JTextField(16);
		helpArea.setEditable(false);
		helpArea.setBackground(editor.getBackground());
		helpArea.setPreferredSize(new Dimension(50, 200));
		helpArea.setBorder(null);
		helpArea.setVisible(true);
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		testDate.setToolTipText("Bitte geben Sie den Testdatum im Format TT.MM.JJJJ ein.");

		initSubtestdataFields();

		FormLayout layout = new FormLayout(
				"3dlu:grow, 140px:grow, 2dlu, 80px:grow, 10dlu, 140px:grow, 2dlu, 80px:grow, 10dlu, 140px:grow, 2dlu, 160px:grow, 3dlu:grow",
				"3dlu, p, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10px,"
						+ " 0px, 0px, 0px, 10dlu:grow, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref,"
						+ " 10dlu:grow, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu:grow, 3dlu");

		CellConstraints cc = new CellConstraints();

		editor.setLayout(layout);

		// Essentials
		editor.add(title, cc.xyw(2, 2, 11, "center, top"));
		editor.add(getSeparator("Angaben zur Testung"), cc.xyw(2, 4, 11));
		editor.add(new JLabel("Testdatum"), cc.xy(2, 6, "right, top"));
		editor.add(new JLabel("Testleiter"), cc.xy(2, 8, "right, top"));
		editor.add(new JLabel("Einrichtung"), cc.xy(2, 10, "right, top"));
		editor.add(testDate, cc.xy(4, 6, "fill, top"));
		editor.add(testerField, cc.xy(4, 8, "left, top"));
		editor.add(locationField, cc.xy(4, 10, "left, top"));

		// Grundeinstellungen
		editor.add(new JLabel("Konfidenzintervall"), cc.xy(6, 6, "right, top"));
		editor.add(new JLabel("Diskrepanzvergleiche - Sign."), cc.xy(6, 8, "right, top"));
		editor.add(new JLabel("Diskrepanzvergleiche - Grundlage"), cc.xy(6, 10, "right, top"));
		editor.add(conf, cc.xy(8, 6, "left, top"));
		editor.add(sig1, cc.xy(8, 8, "left, top"));
		editor.add(comp1, cc.xy(8, 10, "left, top"));

		editor.add(new JLabel("Stärken & Schwächen - Sign."), cc.xy(10, 6, "right, top"));
		editor.add(new JLabel("Stärken & Schwächen - Grundlage"), cc.xy(10, 8, "right, top"));
		editor.add(new JLabel("Prozessanalyse - Sign."), cc.xy(10, 10, "right, top"));
		editor.add(sig2, cc.xy(12, 6, "left, top"));
		editor.add(comp2, cc.xy(12, 8, "left, top"));
		editor.add(sig3, cc.xy(12, 10, "left, top"));

		// Rohwerte der Untertests
		editor.add(getSeparator("Testergebnisse der Untertests"), cc.xyw(2, 16, 11));
		// Five rows of three columns: indexes 0-4, 5-9 and 10-14 land in rows 18, 20, 22, 24 and
		// 26. For example, index 7 goes to column 8, row 22.
		for (int i = 0; i < 5; i++) {
			try {
				editor.add(dataLabel[i], cc.xy(2, 18 + (i * 2), "right, center"));
				editor.add(dataField[i], cc.xy(4, 18 + (i * 2), "left, center"));

				editor.add(dataLabel[i + 5], cc.xy(6, 18 + (i * 2), "right, center"));
				editor.add(dataField[i + 5], cc.xy(8, 18 + (i * 2), "left, center"));

				editor.add(dataLabel[i + 10], cc.xy(10, 18 + (i * 2), "right, center"));
				editor.add(dataField[i + 10], cc.xy(12, 18 + (i * 2), "left, center"));
			} catch (Exception e) {

			}
		}

		editor.add(getSeparator("Prozesswerte"), cc.xyw(2, 28, 11));
		// Process values: indexes 15-18 and 19-22 fill two columns on rows 30 to 36, leaving
		// columns 10-12 free for the help area.
		for (int i = 0; i < 4; i++) {
			editor.add(dataLabel[i + 15], cc.xy(2, 30 + (i * 2), "right, center"));
			editor.add(dataField[i + 15], cc.xy(4, 30 + (i * 2), "left, center"));

			editor.add(dataLabel[i + 19], cc.xy(6, 30 + (i * 2), "right, center"));
			editor.add(dataField[i + 19], cc.xy(8, 30 + (i * 2), "left, center"));

		}

		// The help area spans rows 30 to 39, so it sits beside all four process rows.
		editor.add(helpArea, cc.xywh(10, 30, 3, 10, "fill, fill"));

	}

	/**
	 * Returns false and leaves the cached age untouched if the date is invalid or the age
	 * calculation fails. The date helper has already shown its dialog in that case, and a
	 * DateException gets a dialog here with focus sent back to the date.
	 */
	private boolean checkAge() {
		int[] testday = getTestDate();
		if (testday == null) {
			return false;
		}
		int[] birthday = DatabaseConnector.getInstance().getPerson(personid).getBirthDay();
		int[] age;
		try {
			age = AgeCalculator.computeAge(birthday, testday);
		} catch (DateException e) {
			JOptionPane
					.showMessageDialog(
							editor,
							"Bei der Berechnung des Alters ist ein Fehler aufgetreten.\n\nFehlermeldung:\n"
									+ e.getMessage(), "Altersberechnung", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						testDate.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return false;
		}
		// Only a successful calculation updates the cache, so getData never sees an age that does
		// not match testday.
		this.age = age;
		this.testday = testday;
		editor.revalidate();
		return true;
	}

	private void setValues(TestSession session) {
		// TestSession stores the month 1-based and GregorianCalendar expects it 0-based: {2015, 3,
		// 7} becomes 7 March 2015.
		testDate.setDate(new Date(new GregorianCalendar(session.getTestDay(0), session.getTestDay(1) - 1, session
				.getTestDay(2)).getTimeInMillis()));
		testerField.setText(session.getTester());
		locationField.setText(session.getLocation());

		if (!session.isConfidence())
			conf.setSelectedIndex(0);
		else
			conf.setSelectedIndex(1);

		if (!session.isComparison1())
			comp1.setSelectedIndex(0);
		else
			comp1.setSelectedIndex(1);

		if (!session.isComparison2())
			comp2.setSelectedIndex(0);
		else
			comp2.setSelectedIndex(1);

		if (!session.isSignificance1())
			sig1.setSelectedIndex(0);
		else
			sig1.setSelectedIndex(1);

		if (!session.isSignificance2())
			sig2.setSelectedIndex(0);
		else
			sig2.setSelectedIndex(1);

		if (!session.isSignificance3())
			sig3.setSelectedIndex(0);
		else
			sig3.setSelectedIndex(1);

		// Fills the age and testday cache from the loaded date; any failure is reported by dialog
		// and not propagated.
		checkAge();

		int[] rawData = session.getRawData();
		// A value of -1 marks an empty score, which is what getData writes for blank or unparsable
		// fields, so those stay blank here.
		for (int i = 0; i < rawData.length; i++) {
			if (rawData[i] > -1)
				dataField[i].setText(rawData[i] + "");
		}
	}

	/**
	 * Sets the Tab order: date, tester and location, then the combo boxes row by row across the
	 * settings grid, then every enabled score field in index order.
	 */
	private void activateFields() {
		for (int i = 0; i < dataField.length; i++)
			dataField[i].setEnabled(true);

		ArrayList<Component> cList = new ArrayList<Component>();
		cList.add(testDate);
		cList.add(testerField);
		cList.add(locationField);

		cList.add(conf);
		cList.add(sig1);
		cList.add(comp1);
		cList.add(sig2);
		cList.add(comp2);
		cList.add(sig3);

		for (int i = 0; i < dataField.length; i++)
			if (dataField[i].isEnabled())
				cList.add(dataField[i]);

		editor.setFocusCycleRoot(true);
		Component[] myFocusOrderList = new Component[cList.size()];
		for (int i = 0; i < cList.size(); i++)
			myFocusOrderList[i] = cList.get(i);

		editor.setFocusTraversalPolicy(new MyFocusTraversalPolicy(myFocusOrderList));
		// Focus is requested later on the event thread, once the panel can take focus.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					testDate.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Must call checkAge first, because age and testday come only from its cache; returns null
	 * when validation fails.
	 */
	public TestSession getData() {
		TestSession session = new TestSession();
		boolean ageSuccess = checkAge();
		if (!ageSuccess) {
			return null;
		}
		for (int i = 0; i < dataField.length; i++) {
			// Blank or non-numeric text leaves -1, the marker for a missing score.
			int rawData = -1;
			try {
				rawData = Integer.parseInt(dataField[i].getText());
			} catch (NumberFormatException e) {

			}
			session.setRawData(i, rawData);
		}

		session.setAge(age);
		session.setTestDay(testday);
		session.setTester(testerField.getText());
		session.setLocation(locationField.getText());
		session.setSignificance1(sig1.getSelectedIndex() == 1);
		session.setSignificance2(sig2.getSelectedIndex() == 1);
		session.setSignificance3(sig3.getSelectedIndex() == 1);
		session.setConfidence(conf.getSelectedIndex() == 1);
		session.setComparison1(comp1.getSelectedIndex() == 1);
		session.setComparison2(comp2.getSelectedIndex() == 1);
		return session;
	}

	/**
	 * Only as many entries are created as TestLabel.SUBTEST holds, yet the later loops dereference
	 * all 23, so SUBTEST is expected to supply a label for each slot.
	 */
	private void initSubtestdataFields() {
		for (int i = 0; i < TestLabel.SUBTEST.length; i++) {
			dataLabel[i] = new JLabel(TestLabel.SUBTEST[i]);
			dataLabel[i].setToolTipText(TestLabel.SUBTEST[i]);
			dataField[i] = new JTextField(3);
		}
	}

	/**
	 * Adds the explanation above the range when one exists. With an empty explanation and a range
	 * of 26, the tip reads only "Wertebereich: 0 bis 26".
	 */
	private String getTip(int index) {
		if (TestLabel.SUBTEST_EXPLANATION[index].length() > 0)
			return TestLabel.SUBTEST_EXPLANATION[index] + "\n\n" + "Wertebereich: 0 bis "
					+ TestLabel.SUBTEST_RANGE[index];
		else
			return "Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE[index];
	}

	/**
	 * Installs an IntegerDocument bound to each subtest's SUBTEST_RANGE, the same upper limit the
	 * help tip shows, and hooks hover help onto both the field and its label.
	 */
	private void initRange() {
		for (int i = 0; i < dataField.length; i++) {
			// Replacing the document discards the field's content, so the text is saved here and
			// restored at the end of the loop.
			String value = dataField[i].getText();
			dataField[i].setDocument(new IntegerDocument(dataField[i], 3, TestLabel.SUBTEST_RANGE[i]));
			// The anonymous listeners need a final copy of the loop index.
			final int j = i;
			dataField[i].addMouseListener(new MouseAdapter() {

				@Override
				public void mouseEntered(MouseEvent e) {
					helpArea.setText(getTip(j));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					helpArea.setText("");
				}
			});
			dataLabel[i].addMouseListener(new MouseAdapter() {

				@Override
				public void mouseEntered(MouseEvent e) {
					helpArea.setText(getTip(j));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					helpArea.setText("");
				}
			});
			dataField[i].setText(value);
		}
	}

	public JPanel getPanel() {
		return editor;
	}

	/**
	 * Formats the chosen date as dd.MM.yyyy and splits it into year, month and day, so 07.03.2015
	 * gives {2015, 3, 7}. Any exception, from the conversion or the range checks, marks the
	 * chooser red, shows a dialog and returns null.
	 */
	private int[] getTestDate() {
		// Clears a red mark left by an earlier failed check.
		testDate.setBackground(Color.white);
		int[] testday = new int[3];
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			String[] date = dateFormat.format(testDate.getDate()).split("\\.");
			testday[0] = Integer.valueOf(date[2]);
			testday[1] = Integer.valueOf(date[1]);
			testday[2] = Integer.valueOf(date[0]);

			// Years outside 2010 to 2060 are rejected, along with month and day values outside
			// their basic bounds.
			if (testday[0] < 2010 || testday[0] > 2060)
				throw new Exception();
			if (testday[1] < 1 || testday[1] > 12)
				throw new Exception();
			if (testday[2] < 1 || testday[2] > 31)
				throw new Exception();

			return testday;
		} catch (Exception e) {
			testDate.setBackground(Color.red);
			JOptionPane.showMessageDialog(editor,
					"Bitte geben Sie ein gültiges Testdatum ein.\nDie Jahresangaben müssen zwischen 2010 und 2060 liegen.", "Datum fehlerhaft!", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/**
	 * Clears the entry fields and settings and drops the cached age and test date.
	 */
	public void reset() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					// Only a form with no loaded session gets today's date back; a loaded session
					// keeps its current date.
					if (sessionid == -1)
						testDate.setDate(new Date());
					testDate.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		testerField.setText("");
		locationField.setText("");

		sig1.setSelectedIndex(0);
		sig2.setSelectedIndex(0);
		sig3.setSelectedIndex(0);

		conf.setSelectedIndex(0);
		comp1.setSelectedIndex(0);
		comp2.setSelectedIndex(0);

		// Rebuilds the focus order and requests focus again after the reset.
		activateFields();
		for (int i = 0; i < dataField.length; i++)
			dataField[i].setText("");

		age = null;
		testday = null;
	}

	/**
	 * Returns a heading row: the label at its preferred width, then a horizontal line filling the
	 * rest of the width.
	 */
	private JPanel getSeparator(String text) {
		JPanel p = new JPanel(new FormLayout("pref, 3dlu, pref:grow", "pref"));
		p.add(new JLabel(text), CC.xy(1, 1));
		p.add(new JSeparator(), CC.xy(3, 1, "fill, center"));
		return p;
	}

}
