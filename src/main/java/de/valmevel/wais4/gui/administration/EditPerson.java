/*
 * Builds a Swing form that creates a new person record or edits an existing one, and hands the
 * result to an AdminCallback. Both constructors first store the callback and the save listener,
 * then call initComponents, which creates the three buttons and wires them to cancel, reset and
 * save. The edit constructor then loads the person from the DatabaseConnector and fills every
 * field. getPanel lays the shared components out on a new panel. storeData checks the input and
 * calls insert or update depending on personid, which switches from -1 to the new id after the
 * first successful insert.
 */
package de.valmevel.wais4.gui.administration;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.toedter.calendar.JDateChooser;

import de.valmevel.test.interfaces.AdminCallback;
import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.tools.gui.documents.StringDocument;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Die Klasse EditPerson bietet das Formular zum Anlegen oder Ändern einer
 * Person.
 *
 */
public class EditPerson {

	/* -- Datenelemente der Klasse ------------------------------------- */

	private final JButton[] button = new JButton[3];

	private final JTextField forename = new JTextField(30);
	private final JTextField lastname = new JTextField(30);
	/**
	 * Turned red by storeData or getBirthDate when the birth date is rejected, and back to black
	 * at the start of each check.
	 */
	private final JLabel birthLabel = new JLabel(
			"Geburtsdatum");
	private final JLabel nameLabel1 = new JLabel("Vorname");
	private final JLabel nameLabel2 = new JLabel("Nachname");
	/**
	 * Package-private; the pattern and mask both use day.month.four-digit-year, which is the
	 * format getBirthDate later parses back from the chosen date.
	 */
	final JDateChooser birth = new JDateChooser("dd.MM.yyyy", "##.##.####", '-');

	private final JTextField street = new JTextField(22);
	private final JTextField streetNumber = new JTextField(4);
	private final JTextField plz = new JTextField(5);
	private final JTextField domicile = new JTextField(21);
	private final JLabel modificationLabel = new JLabel("letzte Änderung");
	private final JTextField mod = new JTextField(30);
	/**
	 * The selected index itself is stored as the person's sex, so the order of
	 * TestLabel.SEX_ADJECTIVE must match the stored values.
	 */
	private final JComboBox sexBox = new JComboBox(TestLabel.SEX_ADJECTIVE);
	private final JTextPane annotation = new JTextPane();

	private final JScrollPane scrollPane = new JScrollPane(annotation);

	/**
	 * Entry i is attached to button[i] in initComponents, so index 0 is cancel, 1 is reset and 2
	 * is save, matching BUTTON.
	 */
	private final ActionListener[] actionListener = new ActionListener[3];

	/**
	 * Der AdminCallback benachrichtigt das AdminPanel, von dem aus diese Maske
	 * aufgerufen wird, wenn der Prozess fehlerfrei abgeschlossen ist.
	 */
	final AdminCallback call;

	/*
	 * Die Beschriftung der Buttons
	 */
	private final static String[] BUTTON = { "Abbrechen", "Zurücksetzen",
			"Übernehmen" };

	/*
	 * Die eindeutige ID der Person (-1 bedeutet, dass eine neue Person
	 * eingetragen werden soll).
	 */
	private long personid = -1;

	/* -- Konstruktoren ------------------------------------------------ */

	/**
	 * Standardkonstruktor, der zum Anlegen einer neuen Person dient.
	 * 
	 * @param aCall
	 */
	public EditPerson(AdminCallback aCall) {
		call = aCall;
		// Must be set before initComponents, because the button loop there reads all three
		// listener slots.
		actionListener[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				storeData();
			}
		};
		// The modification date is hidden for a new person, since there is none yet.
		modificationLabel.setVisible(false);
		mod.setVisible(false);
		initComponents();
		// Queued on the event thread, so the focus request runs after construction rather than
		// while the form is still being built.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				forename.requestFocus();
			}
		});

	}

	/**
	 * Konstruktor für Änderung der Datenbankdaten einer bereits bestehenden
	 * Person.
	 * 
	 * @param aCall
	 */
	public EditPerson(AdminCallback aCall, final long personid) {
		call = aCall;
		this.personid = personid;
		actionListener[2] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// storeData notifies the AdminPanel itself
				storeData();
			}
		};
		initComponents();

		// The person is loaded only after initComponents, so the date limits and input documents
		// are already in place when the fields are filled.
		Person person = DatabaseConnector.getInstance().getPerson(personid);
		modificationLabel.setVisible(true);
		mod.setVisible(true);
		// getModification is treated as milliseconds and shown as a long German date, for example
		// "7. März 1985".
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);
		mod.setText(df.format(new Date(person.getModification())));

		forename.setText(person.getFirstName());
		lastname.setText(person.getLastName());
		street.setText(person.getStreet());
		// An empty street number leaves the field blank instead of writing an empty string.
		if (person.getStreetNumber().length() > 0)
			streetNumber.setText("" + person.getStreetNumber());
		// A postal code of zero or less is treated as absent; others are zero-padded to five
		// digits, e.g. 1234 becomes "01234".
		if (person.getPlz() > 0) {
			DecimalFormat df0 = new DecimalFormat("00000");
			plz.setText(df0.format(person.getPlz()));
		}
		domicile.setText(person.getDomicile());
		// The array holds year, month and day; {1985, 3, 7} becomes "7.3.1985", which the lenient
		// day.month.year parser accepts.
		int[] birthday = person.getBirthDay();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try {
			birth.setDate(dateFormat.parse(birthday[2] + "." + birthday[1]
					+ "." + birthday[0]));
		} catch (ParseException e1) {
			// On a parse failure the chooser stays empty and the rest of the form is still filled.
			e1.printStackTrace();
		}
		sexBox.setSelectedIndex(person.getSex());

		annotation.setText(person.getComment());
	}

	/*
	 * Prüft die Eingaben und speichert die Person in der Datenbank.
	 */
	private boolean storeData() {
		// Collects name validation errors so all missing names are marked red before the method
		// beeps and refuses to save.
		boolean success = true;
		Person person = new Person();
		person.setId(personid);

		// Resets the label colors so only the problems from this attempt stay highlighted.
		nameLabel1.setForeground(Color.black);
		nameLabel2.setForeground(Color.black);
		birthLabel.setForeground(Color.black);
		int[] birthday = new int[3];
		// A date outside the accepted range is reported inside getBirthDate, which returns null;
		// any exception thrown from it instead is reported here with a separate dialog.
		try {
			birthday = getBirthDate();
		} catch (Exception e1) {
			birthLabel.setForeground(Color.red);
			success = false;
			JOptionPane
					.showMessageDialog(
							scrollPane,
							"Die Angaben zum Geburtstag sind fehlerhaft oder fehlen ganz.\nBitte überprüfen Sie das Datum.",
							"Geburtstag", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// getBirthDate hat bereits einen Fehlerdialog angezeigt
		if (birthday == null) {
			birthLabel.setForeground(Color.red);
			return false;
		}

		// Empty first or last names do not stop the mapping below; they only prevent the database
		// call at the end.
		if (forename.getText().length() == 0) {
			nameLabel1.setForeground(Color.red);
			success = false;
		}

		if (lastname.getText().length() == 0) {
			nameLabel2.setForeground(Color.red);
			success = false;
		}

		person.setFirstName(forename.getText());
		person.setLastName(lastname.getText());
		person.setBirthDay(birthday);
		person.setStreet(street.getText());
		person.setSex(sexBox.getSelectedIndex());
		person.setComment(annotation.getText());
		// Errors from setting the street number are ignored, so that field never blocks saving.
		try {
			person.setStreetNumber(streetNumber.getText());
		} catch (Exception e) {
		}
		// An empty or non-numeric postal code makes parseInt throw, and setPlz is then skipped.
		try {
			person.setPlz(Integer.parseInt(plz.getText()));
		} catch (Exception e) {
		}
		person.setStreet(street.getText());
		person.setDomicile(domicile.getText());

		if (success) {
			String log = "";
			// A negative id means a new person: insertPerson returns the new id, or -1 on failure,
			// and storing it here makes later saves on this form call updatePerson.
			if (personid < 0) {
				personid = DatabaseConnector.getInstance().insertPerson(person);
				if (personid == -1)
					log = "Beim Einfügen der Person in die Datenbank ist ein Fehler aufgetreten.";
			} else
				log = DatabaseConnector.getInstance().updatePerson(person);
			// updatePerson returns an error text, and an empty string means success; the insert
			// branch sets its own message only when the id is -1.
			if (log.length() > 0) {
				JOptionPane.showMessageDialog(scrollPane, log,
						"Speicherfehler", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				// Only a successful save notifies the admin panel, passing the stored person's id.
				call.administration(personid);
				return true;
			}
		}
		Toolkit.getDefaultToolkit().beep();
		return false;
	}

	/**
	 * Erstellt das Panel und gibt es zurück.
	 */
	public JPanel getPanel() {
		CellConstraints cc = new CellConstraints();
		// Column 1 holds labels, column 3 the inputs; the odd rows from 3 to 21 carry content and
		// the others are spacing.
		FormLayout layout = new FormLayout(
				"right:pref, 10dlu, left:pref:grow",
				"3dlu, 0px, pref, 3dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 25dlu"
						+ ", pref, 3dlu, pref, 25dlu, pref, 25dlu, pref");
		ButtonBarBuilder buttonPanel = new ButtonBarBuilder();
		buttonPanel.addButton(button);

		// Each call builds a new panel around the same component instances.
		JPanel pBuilder = new JPanel(layout);
		pBuilder.add(nameLabel1, cc.xy(1, 3));
		pBuilder.add(forename, cc.xy(3, 3, "left, center"));
		pBuilder.add(nameLabel2, cc.xy(1, 5));
		pBuilder.add(lastname, cc.xy(3, 5, "left, center"));
		pBuilder.add(birthLabel, cc.xy(1, 7));
		pBuilder.add(birth, cc.xy(3, 7, "fill, center"));
		JPanel adress1 = new JPanel(new FormLayout("pref, 3dlu, pref, 3dlu, pref", "pref"));
		adress1.add(street, cc.xy(1, 1));
		adress1.add(new JLabel("Nr."), cc.xy(3, 1));
		adress1.add(streetNumber, cc.xy(5, 1));
		JPanel adress2 = new JPanel(new FormLayout("pref, 3dlu, pref, 3dlu, pref", "pref"));
		adress2.add(plz, cc.xy(1, 1));
		adress2.add(new JLabel("Ort"), cc.xy(3, 1));
		adress2.add(domicile, cc.xy(5, 1));
		pBuilder.add(new JLabel("Straße"), cc.xy(1, 9));
		pBuilder.add(adress1, cc.xy(3, 9, "left, center"));
		pBuilder.add(new JLabel("PLZ"), cc.xy(1, 11));
		pBuilder.add(adress2, cc.xy(3, 11, "left, center"));
		pBuilder.add(new JLabel("Geschlecht"), cc.xy(1, 13));
		pBuilder.add(sexBox, cc.xy(3, 13, "left, center"));
		pBuilder.add(modificationLabel, cc.xy(1, 15));
		pBuilder.add(mod, cc.xy(3, 15, "left, center"));
		pBuilder.add(new JLabel("Anmerkungen"), cc.xy(1, 17, "left, center"));
		// The comment area and the button bar span all three columns.
		pBuilder.add(scrollPane, cc.xyw(1, 19, 3));
		pBuilder.add(buttonPanel.getPanel(), cc.xyw(1, 21, 3, "center, center"));
		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "personenbezogene Daten", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14));
		pBuilder.setBorder(border);
		return pBuilder;
	}

	/* -- Methoden zum Initialisieren der grafischen Oberflaeche ---- */

	/*
	 * Erstellt und initialisiert die grafischen Komponenten
	 */
	private void initComponents() {
		// The chooser's selectable range runs from 1900 to 2100, wider than the 1910 to 2030 years
		// getBirthDate accepts.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		try {
			birth.setMinSelectableDate(dateFormat.parse("1.1.1900"));
			birth.setMaxSelectableDate(dateFormat.parse("1.1.2100"));
		} catch (ParseException e1) {
		}
		birth
				.setToolTipText("Bitte geben Sie den Geburtstag des Kindes im Format TT.MM.JJJJ ein.");
		forename.setToolTipText("Bitte geben Sie den Vornamen des Kindes ein.");
		lastname.setToolTipText("Bitte geben Sie den Nachnamen des Kindes ein.");
		// The postal code and street number fields get custom documents that control what can be
		// typed into them.
		plz.setDocument(new IntegerDocument(plz, 5, 99999));
		streetNumber.setDocument(new StringDocument(streetNumber, 5));
		actionListener[1] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		};
		actionListener[0] = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				call.back();
			}
		};
		// Disabled because the modification date is display only and is never read back by
		// storeData.
		mod.setEnabled(false);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		scrollPane.setPreferredSize(new Dimension(300, 100));
		// Creates the buttons here so each is bound to the listener at the same index.
		for (int i = 0; i < button.length; i++) {
			button[i] = new JButton(BUTTON[i]);
			button[i].addActionListener(actionListener[i]);
		}
	}

	/**
	 * Setzt alle Eingabefelder zurück, so dass eine neue Person eingetragen
	 * werden kann.
	 */
	private void reset() {
		forename.setText("");
		lastname.setText("");
		// The cleared form saves a new person, also after editing an existing one.
		personid = -1;
		// Clearing the chooser means the next save needs a newly chosen date.
		birth.setDate(null);
		street.setText("");
		streetNumber.setText("");
		plz.setText("");
		domicile.setText("");
		sexBox.setSelectedIndex(0);
		annotation.setText("");
	}

	/**
	 * Erstellt aus dem Datum im JDateChooser ein Array mit 3 Integerwerten,
	 * wobei the[0] = Jahr, the[1] = Monat und the[2] = Tag. Liegt das Datum
	 * außerhalb des gültigen Bereichs, wird ein Fehlerdialog erzeugt und
	 * null zurückgegeben. Für Dezember gilt also z.B.
	 * <code>the[1]</code> == 12.
	 * 
	 * @return Das Array mit den Geburtsdaten.
	 */
	public int[] getBirthDate() {
		// Clears any earlier error color before the new check.
		birthLabel.setForeground(Color.black);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		// Formats the chosen date and splits on a literal dot, e.g. "07.03.1985" gives {"07",
		// "03", "1985"}, stored as {1985, 3, 7}.
		String[] date = dateFormat.format(birth.getDate()).split("\\.");
		int[] birthday = new int[3];
		try {
			birthday[0] = Integer.valueOf(date[2]);
			birthday[1] = Integer.valueOf(date[1]);
			birthday[2] = Integer.valueOf(date[0]);
			// Years outside 1910 to 2030 and out-of-range months or days all jump to the error
			// dialog and a null result.
			if (birthday[0] < 1910 || birthday[0] > 2030)
				throw new Exception();
			if (birthday[1] < 1 || birthday[1] > 12)
				throw new Exception();
			if (birthday[2] < 1 || birthday[2] > 31)
				throw new Exception();
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(
							scrollPane,
							"Die Datumsangabe scheint fehlerhaft zu sein, oder sie liegt "
									+ "außerhalb des gültigen Bereichs.\n"
									+ "Bitte beachten Sie, dass Datumsangaben vor "
									+ "dem 1.1.1910 nicht zulässig sind.\n"
									+ "Bitte überprüfen Sie die Angabe.",
							"Datum fehlerhaft", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return birthday;
	}

}
