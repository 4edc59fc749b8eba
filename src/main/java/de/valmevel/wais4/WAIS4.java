/*
 * Runs the main window of the evaluation program and answers every navigation and file action the
 * frame and its panels request through the callback interface. The constructor shows the frame
 * with a waiting panel, then a background thread sets up the user directory and error log, opens
 * the database connection, queues the person administration view on the Swing thread and loads the
 * norm tables. Most actions replace the frame's content panel; updateLayout can remember one panel
 * in backupPanel, which back() restores. save() writes cases as a sequence of serialized
 * containers, and importDataBase() reads that same sequence back until end of file. end() stores
 * window geometry and database location in the user preferences, closes the error log and exits
 * the JVM.
 */
package de.valmevel.wais4;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.downloadmanager.DownloadInterface;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.tools.gui.Message;
import de.valmevel.tools.gui.WaitingPanel;
import de.valmevel.wais4.computation.Aggregator;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.DraftGenerator;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.DataContainer;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;
import de.valmevel.wais4.gui.ApplicationFrame;
import de.valmevel.wais4.gui.DataSelection;
import de.valmevel.wais4.gui.administration.DataTransfer;
import de.valmevel.wais4.gui.administration.PersonAdministration;
import de.valmevel.wais4.gui.dataentry.DataEntryPanel;
import de.valmevel.wais4.gui.normcalculator.Evaluation;
import de.valmevel.wais4.gui.normcalculator.NormFrame;
import de.valmevel.wais4.gui.profile.ChartManager;
import de.valmevel.wais4.gui.report.ReportGenerator;
import de.valmevel.wais4.gui.report.ReportViewer;
import de.valmevel.wais4.gui.settings.SettingsDialog;
import de.valmevel.wais4.help.HelpManager;
import de.valmevel.wais4.icons.IconManager;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class WAIS4 implements MainCallback, DownloadInterface, PreferenceChangeListener {

	/**
	 * Shown in the about dialog joined with dots, so the three elements 2, 1 and 0 display as
	 * "2.1.0".
	 */
	private final int VERSION[] = { 2, 1, 0 };
	/**
	 * Opened in the system browser by checkForUpdates and repeated in its error message when the
	 * browser cannot be started.
	 */
	private final String HOMEPAGE = "https://www.testsoftware.example/wais4.html";

	private final ApplicationFrame frame;
	/**
	 * Only updateLayout with savePanel set to true replaces this panel, and back() shows it. Until
	 * then back() shows an empty panel.
	 */
	private JPanel backupPanel = new JPanel();
	/**
	 * Both log streams are set only by configurePath on the startup thread. They stay null if the
	 * log file cannot be opened, and end() swallows the resulting exception when it tries to close
	 * them.
	 */
	private FileOutputStream fileErrorStream;
	private PrintStream errorStream;
	/**
	 * The same user node is read for the location, registered for change events in the constructor
	 * and written by end().
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);

	/*
	 * Demoversion?
	 */
	public static final boolean DEMO = false;

	/**
	 * Konstruktor. Initialisiert alle Variablen und Komponenten der
	 * Benutzeroberfläche und startet das Laden aus der Datenbank im Hintergrund
	 */
	public WAIS4() {
		// The frame gets this object as its callback, so its menu actions come back to the methods
		// below.
		frame = new ApplicationFrame(this);

		setWaitingCursor(true);

		// Beginne mit der Erzeugung der Benutzeroberfläche
		try {
			frame.setMinimumSize(new Dimension(600, 500));
			// The window opens maximized. The minimum size set just before it limits how far the
			// user can shrink it later.
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);
			frame.pack();
			frame.validate();
			frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			String text = "Das Anwendungsfenster konnte nicht gestartet werden.";
			Message.displayError(frame, "Fehler bei der Initialisierung!", text, e);
			// Returning here skips the database startup and the preference listener, so no further
			// work is done after a failed window start.
			return;
		}

		// Datenbankverbindung starten
		setWaitingCursor(true);
		// The growing empty first and last columns and rows keep the waiting panel centered in
		// cell (2, 2), whatever the window size.
		JPanel bPanel = new JPanel(new FormLayout("0px:grow, pref, 0px:grow", "0px:grow, pref, 0px:grow"));
		CellConstraints cc = new CellConstraints();
		bPanel.add(new WaitingPanel(true, "Die Datenbank wird initialisiert..."), cc.xy(2, 2));
		frame.changePanel(bPanel);

		// Registered before the connection thread starts, so a later change of the server setting
		// is handled by preferenceChange.
		prefs.addPreferenceChangeListener(this);

		// Database setup runs off the Swing thread so the window stays responsive while the
		// waiting panel is shown. The order matters: the user directory and the error log exist
		// before the connector is created.
		new Thread() {
			@Override
			public void run() {
				// Festlegen des Speicherpfades für die Datenbank
				configurePath();

				// Datenbankverbindung starten
				DatabaseConnector.getInstance();
				// The stored location defaults to 0 when no value has been saved. end() writes it
				// back on exit.
				DatabaseConnector.getConnector().setLocation(prefs.getInt("location", 0));

				// Benutzeroberfläche im Event-Dispatch-Thread initialisieren
				SwingUtilities.invokeLater(new Runnable() {
					// Queued on the Swing thread once the connector exists. It replaces the
					// waiting panel with the administration view and resets the cursor while the
					// norm tables are still loading below.
					@Override
					public void run() {
						personAdministration();
						setWaitingCursor(false);
					}
				});

				// Normwerttabellen im Hintergrund laden
				NormCalculator.initialize();
			}
		}.start();

		// This runs on the Swing thread right after the thread starts, before the connection is
		// ready. It enables data transfer only when the stored location is greater than 0.
		frame.setDataTransferEnabled(TestLabel.PREFS.getInt("location", 0) > 0);
	}

	/**
	 * Konfiguration der Pfade
	 */
	private void configurePath() {
		// Datenbankpfad festlegen
		String userDirectory = TestLabel.getUserDir();

		if (!new File(userDirectory).exists()) {
			new File(userDirectory).mkdir();
		}

		// Fehlerdatei festlegen
		try {
			// The log is opened in append mode, so entries collect across program runs. After
			// System.setErr every later stack trace, including those printed by this class, goes
			// to this file instead of the console.
			fileErrorStream = new FileOutputStream(userDirectory + File.separator + "error.log", true);
			errorStream = new PrintStream(fileErrorStream);
			System.setErr(errorStream);
		} catch (FileNotFoundException e) {
			// If the log cannot be opened, stderr stays unchanged and both stream fields stay
			// null.
			e.printStackTrace();
		}
	}

	/**
	 * Methode zum Importieren einer Datenbank in die Hauptdatenbank
	 * 
	 * @return <code>true</code>, wenn die Datenbank importiert wurde
	 *         <code>false</code>, wenn eine leere Datenbank angelegt wurde
	 */
	@Override
	@SuppressWarnings("resource")
	public boolean importDataBase(File file) {
		// A null file is treated like a failed import, and the caller gets false.
		if (file == null) {
			return false;
		}

		// Liste mit Fällen in der Datenbank auslesen, damit Doppelungen von
		// Fällen erkannt werden können
		ArrayList<PersonLabel> personLabels = DatabaseConnector.getInstance().getPersonLabels();
		// The labels are built once, before reading, in the same text form as the label built for
		// each imported person. Duplicate detection is an exact string match against this list, so
		// two matching cases inside the same file are never checked against each other.
		ArrayList<String> labelList = new ArrayList<String>(personLabels.size());

		for (int i = 0; i < personLabels.size(); i++) {
			labelList.add(personLabels.get(i).getLabel() + " (geboren am " + personLabels.get(i).getBirthday() + ")");
		}

		// The filter allows only the container, person and session classes plus strings. The final
		// "!*" rejects every other class, and the stream then throws an InvalidClassException,
		// which is an IOException and ends up in the outer catch.
		try (FileInputStream fileStream = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fileStream)) {
			// Nur die Klassen zulassen, die save() in eine Export-Datei schreibt
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(DataContainer.class.getName() + ";"
					+ Person.class.getName() + ";" + TestSession.class.getName() + ";java.lang.String;!*"));

			// Boolean, ob das Ende der Datei erreicht wurde und Zähler für die
			// Anzahl an Fällen in der Datenbank
			boolean eof = false;
			// Counts read attempts, including skipped entries, to cap the loop at one million
			// reads.
			int number = 0;

			// The loop normally ends at the EOFException that follows the last object written by
			// save().
			while (!eof && number < 1000000) {
				try {
					// The counter is raised before the read, so entries the user declines still
					// count toward the cap.
					number++;

					// Eintrag einlesen
					Object object = in.readObject();

					// Objects that are not containers, or that hold no person, are skipped without
					// a message.
					if (object instanceof DataContainer && ((DataContainer) object).getPerson() != null) {
						// Wenn der Fall in der Liste enthalten ist, muss der
						// Nutzer entscheiden, ob der Eintrag dennoch übernommen
						// werden soll
						Person person = ((DataContainer) object).getPerson();
						// Example: first name "A", last name "B" and birthday parts 3, 5 and 1980
						// (indices 2, 1, 0) give "A B (geboren am 3.5.1980)". A prompt appears
						// only if a stored label and birthday produce exactly this text.
						String label = person.getFirstName() + " " + person.getLastName() + " (geboren am "
								+ person.getBirthDay(2) + "." + person.getBirthDay(1)
								+ "." + person.getBirthDay(0) + ")";
						if (labelList.contains(label)) {
							// Only an explicit yes continues with the import. The continue below
							// skips this case and reads the next object.
							int result = JOptionPane.showConfirmDialog(frame,
									"In der Datenbank befindet sich bereits ein Fall " + label + ".\n"
											+ "Soll der Eintrag dennoch aus der externen Datei importiert werden?",
									"Fall importieren?", JOptionPane.YES_NO_OPTION);
							// Nur "Ja" übernimmt den Fall; Schließen der Frage zählt als "Nein"
							if (result != JOptionPane.YES_OPTION) {
								continue;
							}
						}

						// The database assigns a new id to the person, and every session of the
						// container is stored under that new id rather than under any id saved in
						// the file.
						long id = DatabaseConnector.getInstance().insertPerson(((DataContainer) object).getPerson());
						// A container whose session array is null adds only the person.
						if (((DataContainer) object).getSession() != null) {
							for (int i = 0; i < ((DataContainer) object).getSession().length; i++) {
								DatabaseConnector.getInstance().insertTestSession(id,
										((DataContainer) object).getSession(i));
							}
						}
					}
				}

				catch (EOFException e) {
					// EOFException is the expected end of the data. Any other IOException in the
					// middle of the file leaves the cases inserted so far in place and reaches the
					// outer catch.
					eof = true;
				}

				catch (ClassNotFoundException e) {
					// An unknown class is logged, and reading goes on with the next object.
					e.printStackTrace();
				}
			}

			// Streams schliessen
			in.close();
			fileStream.close();

			// True whenever the file was read to its end, even if it held no cases or the user
			// declined all of them.
			return true;

		}

		catch (IOException e) {
			// Every IOException lands here, including a missing file and a class rejected by the
			// filter. The message then announces a new database, and false is returned.
			Message.displayInfo(frame, "Datenbank nicht gefunden!",
					"<html><h1>Kein Zugriff auf die Datenbank</h1>"
							+ "<p>Die Datenbank konnte nicht geöffnet werden. Sie ist möglicherweise bereits von einem anderen Programm geöffnet.</p>"
							+ "<p>Eine neue Datenbank wird angelegt.</p>");

			// Neue Datenbank anlegen
			return false;
		}
	}

	/**
	 * Hauptroutine zum Starten des Programms
	 */
	public static void main(String[] args) {
		// The screen menu bar property has to be set before any Swing class is initialized, so it
		// is set before the first invokeLater.
		if (TestLabel.MAC) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
		// The look and feel is set on the Swing thread before the window is built, so every
		// component uses it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					new WAIS4();
				} catch (Exception e) {
					// If the look and feel or the constructor throws, only the stack trace is
					// printed and no window appears.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Methode f&uuml;r &Uuml;ber-das-Programm-Dialog
	 */
	@Override
	public void about() {
		// Column 2 holds the logo, column 4 the contact text. The version and library table in row
		// 4 spans columns 2 to 5, and the button sits in row 6.
		JPanel pBuilder = new JPanel(
				new FormLayout("3dlu, 200px, 10dlu, 300px, 3dlu", "10dlu, pref, 20dlu, pref, 3dlu, pref, 10dlu"));
		pBuilder.add(new JLabel(IconManager.getImageIcon("customer_logo.png")), CC.xy(2, 2, "center, top"));
		pBuilder.add(new JLabel("<html>Deutsche Adaption des WAIS-IV:<br>" + "<b>M. Mustermann (Herausgeber)</b><br>"
				+ "<br>Auswertungssoftware:<br>" + "<b>E. & K. Beispiel<br>" + "http://www.testsoftware.example</b><br>"
				+ "<br>Vertrieb und Kontakt:<br>" + "<b>Beispielverlag GmbH</b><br>" + "Musterstraße 1<br>"
				+ "12345 Musterstadt<br>" + "<br>URL: http://www.verlag.example<br>"
				+ "E-Mail: info@verlag.example<br>" + "Tel.: +49 (0) 00 00 000 0-0<br>" + "FAX.: +49 (0) 00 00 000 0-10<br>"
				+ "<br>"), CC.xy(4, 2, "fill, top"));
		// The product version comes from VERSION. The runtime details are read from system
		// properties at the moment the dialog opens.
		pBuilder.add(new JLabel(
				"<html><small><b>Produkt-Version: " + VERSION[0] + "." + VERSION[1] + "." + VERSION[2]
						+ "<br>Version der Java-Runtime: " + System.getProperty("java.version")
						+ "<br>Pfad zur Java-Runtime: " + System.getProperty("java.home") + "<br>Hersteller der Runtime: "
						+ System.getProperty("java.vendor") + "</b><br><br>"
						+ "Das Auswertungsprogramm beinhaltet Software-Bibliotheken der folgenden Open-Source-Projekte:<br>"
						+ "<table border=1><tr><td><small><center>Bibliothek</center></small></td><td><small><center>Version</center></small></td><td><small><center>Homepage</center></small></td><td><small><center>Lizenz</center></small></td></tr>"
						+ "<tr><td><small><center>JGoodies Forms<br>JGoodies Common</center></small></td>"
						+ "<td><small><center>1.8.0<br>1.8.1</center></small></td>"
						+ "<td><small><center>http://www.jgoodies.com/</center></small></td>"
						+ "<td><small><center>BSD</center></small></td></tr>"
						+ "<tr><td><small><center>JFreeChart<br>JCommon</center></small></td>"
						+ "<td><small><center>1.0.17<br>1.0.22</center></small></td>"
						+ "<td><small><center>http://www.jfree.org/jfreechart</center></small></td>"
						+ "<td><small><center>LGPL</center></small></td></tr>"
						+ "<tr><td><small><center>JExcelAPI</center></small></td><td><small><center>2.6.12</center></small></td><td><small><center>https://sourceforge.net/projects/jexcelapi/</center></small></td><td><small><center>LGPL</center></small></td></tr>"
						+ "<tr><td><small><center>MariaDB</center></small></td>"
						+ "<td><small><center>2.4.3</center></small></td>"
						+ "<td><small><center>https://mariadb.com/</center></small></td>"
						+ "<td><small><center>LGPL</center></small></td></tr>"
						+ "<tr><td><small><center>PostgreSQL</center></small></td>"
						+ "<td><small><center>42.2.6</center></small></td>"
						+ "<td><small><center>https://jdbc.postgresql.org/</center></small></td>"
						+ "<td><small><center>BSD-2-Clause</center></small></td></tr>"
						+ "<tr><td><small><center>iText</center></small></td>" + "<td><small><center>2.1.7</center></small></td>"
						+ "<td><small><center>http://www.itext.com</center></small></td>"
						+ "<td><small><center>LGPL</center></small></td></tr>"
						+ "<tr><td><small><center>JCalendar</center></small></td>" + "<td><small><center>1.4</center></small></td>"
						+ "<td><small><center>http://www.toedter.com/en/jcalendar/</center></small></td>"
						+ "<td><small><center>LGPL</center></small></td></tr>"
						+ "<tr><td><small><center>PDF-Renderer</center></small></td>"
						+ "<td><small><center>0.9.1</center></small></td>"
						+ "<td><small><center>http://java.net/projects/pdf-renderer</center></small></td>"
						+ "<td><small><center>LGPL</center></small></td></tr>"
						+ "<tr><td><small><center>H2</center></small></td>" + "<td><small><center>1.4.185</center></small></td>"
						+ "<td><small><center>http://www.h2database.com/</center></small></td>"
						+ "<td><small><center>MPL</center></small></td></tr>"
						+ "<tr><td><small><center>SQL Server</center></small></td><td><small><center>8.4.1.0</center></small></td><td><small><center>https://go.microsoft.com/fwlink/?linkid=833577</center></small></td><td><small><center>MIT</center></small></td></tr>"
						+ "<tr><td><small><center>JavaHelp</center></small></td>" + "<td><small><center>2.0.5</center></small></td>"
						+ "<td><small><center>http://javahelp.java.net/</center></small></td>"
						+ "<td><small><center>GPL (with<br>classpath exception)</center></small></td></tr>"
						+ "<tr><td><small><center>Crystal Project (Icons)</center></small></td>"
						+ "<td><small><center></center></small></td>"
						+ "<td><small><center>http://www.everaldo.com/crystal/</center></small></td>"
						+ "<td><small><center>LGPL</center></small></td></tr>" + "</table><br>"
						+ "<br>Die Lizenzen werden auf Anfrage zur Verfügung gestellt.<br><br>" + "<b>Dateipfad zur Datenbank:</b> " + TestLabel.getUserDir()
						+ "</small>"),
				CC.xyw(2, 4, 4, "fill, fill"));

		// Opens the same user directory that holds the database and error.log.
		JButton dir = new JButton("Arbeitsverzeichnis öffnen");
		dir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FileUtil.openDirectory(TestLabel.getUserDir());
			}
		});
		pBuilder.add(dir, CC.xyw(2, 6, 4, "right, center"));

		Message.displayAboutBox(frame, "Über das Programm ...", pBuilder, JOptionPane.INFORMATION_MESSAGE, 550, 350);
	}

	/**
	 * Update-Prüfung
	 */
	@Override
	public void checkForUpdates() {
		try {
			// Any failure, whether the desktop is unsupported, the URI is invalid or the browser
			// does not start, shows the address for manual use.
			Desktop.getDesktop().browse(new URI(HOMEPAGE));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame,
					"Die Update-Seite konnte nicht aufgerufen werden.\n" + "Informationen zu Programm-Updates finden Sie unter \n"
							+ HOMEPAGE,
					"Fehler beim Starten des Browsers", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Methode zum Aggregieren der Daten in einer einzigen Textdatei
	 */
	@Override
	public void aggregate(long[] personIDs) {
		// Dateiauswahl
		javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(
				"TAB-getrennte Text-Datei", "txt");
		// The suggested file lies in the last directory used, which is kept in TestLabel.path.
		String file = TestLabel.path + File.separator + "wais4-data.txt";

		// The normal cursor is restored before the modal dialog opens.
		setWaitingCursor(false);
		file = FileDialog.showFileSaveDialog(frame, file, filter);
		// An empty string means the dialog was cancelled.
		if (file.equals("")) {
			return;
		}
		// Remembers the chosen directory for the next save dialog.
		TestLabel.path = new File(file).getParent();

		// Speichere jetzt die Dateien
		boolean ok = false;
		try {
			try {
				// Any exception from Aggregator gets its own message and ends the method. A false
				// result from saveText is turned into an IOException below, so it shows the
				// write-error message instead.
				ok = FileUtil.saveText(new File(file), Aggregator.aggregate(personIDs));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Beim Aggregieren der Daten ist ein Fehler aufgetreten.",
						"Fehler beim Aggregieren", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!ok) {
				throw new java.io.IOException();
			} else {
				JOptionPane.showMessageDialog(frame, "Das Aggregieren wurde erfolgreich abgeschlossen.", "Aggregieren beendet",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (java.io.IOException e) {
			JOptionPane.showMessageDialog(frame,
					"Beim Versuch, in die Datei " + file.toString()
							+ "\nzu schreiben ist ein Fehler aufgetreten.\n\n"
							+ "Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen Programm geöffnet oder schreibgeschützt ist.",
					"Fehler beim Schreibzugriff!", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Starte die Personenverwaltung
	 */
	@Override
	public void personAdministration() {
		// Used after startup, backup, restore, a server change and a failed transfer view to
		// rebuild the administration panel from the database.
		frame.changePanel(new PersonAdministration(this, false).getPanel());
	}

	/**
	 * Starte den Normwerttaschenrechner
	 */
	@Override
	public void calculator() {
		// The rating texts are added with numeric keys in falling order from 2 to -5. The last key
		// is negative infinity, which no finite value lies below.
		Evaluation evaluation = new Evaluation();
		evaluation.add(2d, "<html><b>Bewertung:</b> weit überdurchschnittlich");
		evaluation.add(1d, "<html><b>Bewertung:</b> überdurchschnittlich");
		evaluation.add(-1d, "<html><b>Bewertung:</b> durchschnittlich");
		evaluation.add(-2d, "<html><b>Bewertung:</b> unterdurchschnittlich");
		evaluation.add(-5d, "<html><b>Bewertung:</b> weit unterdurchschnittlich");
		evaluation.add(Double.NEGATIVE_INFINITY, "<html><b>Bewertung:</b> sehr niedrig");
		new NormFrame(evaluation, "normwertrechner", "", "WAIS-IV-Auswertungsprogramm", -1d, 1d);
	}

	/**
	 * Methode für die Anzeige eines Testberichts
	 */
	@Override
	public void displayProtocol(long id) {
		// A negative id means no session was given, so the selection dialog opens instead of a
		// report.
		if (id < 0) {
			DataSelection.getInstance(this);
			DataSelection.display();
			return;
		}

		try {
			// Prüfe, ob der Protokollbetrachter innerhalb der Anwendung oder
			// extern verwendet werden muss
			int viewerSetting = Preferences.userNodeForPackage(WAIS4.class).getInt("viewer", 0);
			// Setting 0 (also the default) shows the report inside the main window. Any other
			// value writes a PDF to a temporary file and opens it with the system application.
			if (viewerSetting == 0) {
				ReportViewer report = new ReportViewer(id, getReference());
				JPanel rP = report.getPanel();
				rP.revalidate();
				frame.changePanel(rP, report.getToolBar());
			} else {
				// The normalized session supplies the person id used to load the person for the
				// report.
				TestSession session = NormCalculator.normalize(id);
				Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());
				File file = File.createTempFile("WAIS4_Protokoll", ".pdf");
				// The temporary PDF is removed when the JVM exits normally.
				file.deleteOnExit();
				new ReportGenerator(person, session, file);
				try {
					Desktop.getDesktop().open(file);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(frame,
							"Die Datei konnte nicht im externen Programm geöffnet werden.", "Fehler",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (IOException e) {
			// Reached only by IOExceptions, such as a temporary file that cannot be created. A
			// failure to open the finished file is handled by the inner catch.
			JOptionPane.showMessageDialog(frame,
					"Es konnte keine temporäre Datei zur Generierung des Protokolls angelegt werden.", "Schreibfehler",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Starte das Anzeigen des Hilfe-Systems
	 */
	@Override
	public void help() {
		try {
			// Each call opens a new help window, starting at the topic with id "einleitung".
			JHelp helpViewer = new JHelp(HelpManager.getHelpSet());
			helpViewer.setCurrentID("einleitung");

			JFrame help = new JFrame();
			help.setTitle("WAIS-Auswertungsprogramm");
			help.setIconImage(IconManager.getImage("help_small.png"));
			help.setSize(900, 600);
			help.getContentPane().add(helpViewer);
			// Closing the help window only disposes of it and leaves the program running.
			help.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			help.setLocationByPlatform(true);
			help.setVisible(true);
		}

		catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Beim Starten der Hilfe ist ein Fehler aufgetreten.");
			e.printStackTrace();
		}
	}

	/**
	 * Legt einen neuen Fall an
	 */
	@Override
	public void newPerson() {
		// The same administration panel as in personAdministration, but with the flag set to true.
		frame.changePanel(new PersonAdministration(this, true).getPanel());
	}

	/**
	 * Fall speichern
	 */
	@Override
	public boolean save(File file, long[] index) {
		setWaitingCursor(true);

		// Returns false only when the file is null and no ids are given. A file with an empty id
		// array is still written, holding only the stream header, and importDataBase later reads
		// it as an empty import that returns true.
		if (file == null && index.length == 0) {
			// nichts zu tun
			setWaitingCursor(false);
			return false;
		}

		// Objectstreams anlegen
		try (FileOutputStream fileStream = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(fileStream)) {

			// Each id becomes one serialized container of a person and all of that person's
			// sessions. importDataBase relies on exactly this sequence of objects, read until end
			// of file.
			for (int i = 0; i < index.length; i++) {
				// Falldaten auslesen
				Person person = DatabaseConnector.getInstance().getPerson(index[i]);
				TestSession sessions[] = DatabaseConnector.getInstance().getTestSessions(index[i]);

				// ... speichern
				DataContainer container = new DataContainer(person, sessions);
				// Only container, person, session and string objects may appear in this stream,
				// because the import filter rejects every other class.
				out.writeObject(container);
			}

			// Objekte zurückschreiben und Streams schließen
			out.flush();
			fileStream.flush();
			out.close();
			fileStream.close();
		}

		catch (IOException ex) {
			Message.displayAlert(frame, "Fehler!", "<html><h1>Fehler beim Schreibzugriff</h1>"
					+ "<p>Beim Versuch, in die Datei " + file.toString() + " zu schreiben ist ein Fehler aufgetreten.</p>"
					+ "<p>Bitte überprüfen Sie, ob die Datei nicht bereits von einem anderen "
					+ "Programm geöffnet oder schreibgeschützt ist.</p>");
			// The cursor is reset on the error path as well as after success.
			setWaitingCursor(false);
			return false;
		}

		setWaitingCursor(false);
		return true;
	}

	/**
	 * Beende das Programm
	 */
	@Override
	public void end() {
		try {
			// Both stores are disconnected inside one try block. If the local store throws, the
			// server store is not disconnected, and the exception is ignored so that shutdown
			// continues.
			DatabaseConnector.getConnector().getLocalStore().disconnect();
			DatabaseConnector.getConnector().getServerStore().disconnect();
		} catch (Exception e) {
			// ignore exception
		}

		// Lege die aktuelle Bildschirmposition ab
		prefs.put("posx", String.valueOf((int) frame.getLocation().getX()));
		prefs.put("posy", String.valueOf((int) frame.getLocation().getY()));
		prefs.put("width", String.valueOf(frame.getWidth()));
		prefs.put("height", String.valueOf(frame.getHeight()));
		// Counts as maximized only when the window is maximized both horizontally and vertically.
		prefs.put("maximized", String.valueOf(frame.getExtendedState() == Frame.MAXIMIZED_BOTH));
		// The current location is saved so the next start, at the connector setup and at the
		// transfer switch, uses it again.
		prefs.putInt("location", DatabaseConnector.getConnector().getLocation());

		try {
			// Closing the log fails if configurePath could not open it. That exception is ignored
			// as well.
			errorStream.flush();
			errorStream.close();
			fileErrorStream.flush();
			fileErrorStream.close();
		} catch (Exception e) {
			// ignore
		}

		// Ends the JVM, which also deletes any files marked with deleteOnExit.
		System.exit(0);
	}

	/**
	 * Gehe zurück zum Backup-Panel
	 */
	@Override
	public void back() {
		// Shows the panel last saved by updateLayout. It is an empty panel if none was saved.
		frame.changePanel(backupPanel);
	}

	/**
	 * Ändere das Panel
	 */
	@Override
	public void updateLayout(JPanel panel, boolean savePanel) {
		if (savePanel) {
			// Only a saved panel can later be returned to with back().
			backupPanel = panel;
		}
		frame.changePanel(panel);
	}

	/**
	 * Gib das Haupt-Panel des Frame zurück.
	 */
	@Override
	public JPanel getContentPane() {
		// Returns the frame's main content panel rather than a panel created here.
		return frame.getPane();
	}

	/**
	 * Gib das Frame zurück
	 */
	@Override
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Methode, um den Cursor temporär auf "Warten" zu stellen.
	 * 
	 * @param wait
	 *            <code>true</code>, um den Wartecursor zu aktivieren,
	 *            <code>false</code>, um ihn zu deaktivieren
	 */
	public void setWaitingCursor(boolean wait) {
		if (wait) {
			// The cursor is set on the frame, so it applies over the whole window.
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Methode, um eine Durchschnittsprofil anzuzeigen
	 */
	@Override
	public void chart() {
		// Each call builds a new chart panel.
		frame.changePanel(new ChartManager().getPanel());
	}

	/**
	 * Text in die Zwischenablage kopieren
	 */
	@Override
	public void copyDraft(final long sessionID) {
		setWaitingCursor(true);

		// The draft is built later on the Swing thread. The cursor reset below runs at once,
		// before this Runnable has run.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JTextPane tPane = new JTextPane();
				tPane.setText(DraftGenerator.generateDraft(sessionID));
				// copy() transfers only the selected text, so everything is selected first to put
				// the whole draft on the system clipboard.
				tPane.selectAll();
				tPane.copy();
			}
		});

		setWaitingCursor(false);
	}

	/**
	 * Return instance variable
	 */
	public MainCallback getReference() {
		// Hands out this object as the callback, for instance to the report viewer.
		return this;
	}

	@Override
	public void settings() {
		// Opens the settings dialog on the same preferences node that this class listens to.
		new SettingsDialog(frame, Preferences.userNodeForPackage(WAIS4.class), TestLabel.REGISTRY_PORT, false);
	}

	@Override
	public void startDownload(String filename) {
		// Asks whether to install now. Any answer other than yes, including closing the dialog,
		// leaves the downloaded file alone.
		int result = JOptionPane.showConfirmDialog(frame,
				"Der Download ist komplett.\nSoll das Programm nun geschlossen und das Update installiert werden?",
				"Update installieren?", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			try {
				// Lege einen temporären Speicherort an, um das Programm
				// anschließend zu installieren
				File tempFile = File.createTempFile("wais4_update", ".exe");
				File source = new File(filename);
				// Both the downloaded file and its copy are marked for deletion when the JVM
				// exits.
				source.deleteOnExit();
				tempFile.deleteOnExit();

				// Kopiere die Datei in den neuen Ordner, starte die Einrichtung
				// der neuen Version und schließe das Programm
				FileUtil.copyFile(source, tempFile);
				// The installer is started before end() calls System.exit, so the program is
				// closing while the installer runs.
				Desktop.getDesktop().open(tempFile);
				end();
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(frame, "Das Update konnte nicht gestartet werden.");
			}
		}
	}

	// Methode, um eine Personen-ID aufzurufen
	@Override
	public void administratePerson(long personID) {
		// Opens the administration panel for one stored person, given by id.
		frame.changePanel(new PersonAdministration(this, personID).getPanel());
	}

	@Override
	public void administrateSession(long sessionID) {
		// Loads the session only to find the ids of its person and session for the data entry
		// panel.
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionID);
		frame.changePanel(new DataEntryPanel(this, session.getPersonID(), session.getTestSessionID()));
	}

	// Methode für ein Backup der Datenbank
	@Override
	public void backup() {
		// Reads the same preference node as the field and uses "path" for the backup and restore
		// directory, falling back to TestLabel.path.
		Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
		javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(
				"DB-Datei", "db");
		String filename = FileDialog.showFileSaveDialog(frame,
				prefs.get("path", TestLabel.path) + File.separator + "wais4_datenbank.db", filter);
		// An empty name means the dialog was cancelled.
		if (filename.equals("")) {
			return;
		}

		// Adds the extension when the user typed a name without it.
		if (!filename.endsWith(".db")) {
			filename += ".db";
		}

		DatabaseConnector.getConnector().backup(filename);
		// The directory is remembered for the next backup or restore dialog.
		prefs.put("path", new File(filename).getParent());

		// View flush
		personAdministration();
	}

	// Backup einspielen
	@Override
	public void restore() {
		Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
		// Any answer other than yes, whether no, cancel or closing the dialog, aborts before a
		// file is chosen.
		int result = JOptionPane.showConfirmDialog(frame,
				"Beim Einspielen einer Datenbank wird eine bereits vorhandene Datenbank ersetzt.\n"
						+ "Die bereits vorhandenen Fälle gehen auf diese Weise verloren.\n\n"
						+ "Sind Sie sich sicher, dass Sie die vorhandene Datenbank überspielen wollen?",
				"Datenbank einspielen?", JOptionPane.YES_NO_CANCEL_OPTION);

		if (result != JOptionPane.YES_OPTION) {
			return;
		}

		javax.swing.filechooser.FileNameExtensionFilter filter = new javax.swing.filechooser.FileNameExtensionFilter(
				"DB-Datei", "db");
		String filename = FileDialog.showFileOpenDialog(frame, prefs.get("path", TestLabel.path), filter);
		if (filename.equals("")) {
			return;
		}

		// A file that does not exist is refused before the connector replaces the current
		// database.
		if (!new File(filename).exists()) {
			JOptionPane.showMessageDialog(frame, "Die Datei existiert nicht. Das Einspielen wird abgebrochen.",
					"Fehler!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Replaces the current database with the chosen file. The administration view below is
		// then rebuilt to show the restored cases.
		DatabaseConnector.getConnector().restore(filename);
		prefs.put("path", new File(filename).getParent());

		// View flush
		personAdministration();
	}

	/**
	 * Starte den Dialog zum Übertragen von Fällen
	 */
	@Override
	public void transfer() {
		try {
			// If the transfer panel cannot be built for any reason, the administration view is
			// shown instead.
			frame.changePanel(new DataTransfer().getPanel());
		} catch (Exception e) {
			personAdministration();
		}
	}

	/*
	 * Listener, der Änderungen an den Benutzereinstellungen beobachtet und
	 * Änderungen an der Datenbank durchführt
	 */
	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		String key = evt.getKey();
		// Only the "serverChange" key triggers a reaction. Its value is used only in the check
		// below.
		if (key.equals("serverChange")) {
			// The new location is read from the stored "location" entry, defaulting to 0, not from
			// this event.
			int location = prefs.getInt("location", 0);
			DatabaseConnector.getConnector().setLocation(location);
			// Wurde die Einstellung beim Verbinden erneut geändert, übernimmt das nächste Ereignis
			if (!evt.getNewValue().equals(prefs.get("serverChange", ""))) return;
			// Data transfer is enabled only when the connector reports a location greater than 0.
			frame.setDataTransferEnabled(DatabaseConnector.getConnector().getLocation() > 0);
			JOptionPane.showMessageDialog(frame, "Die Datenbankeinstellungen wurden geändert.",
					"Datenbankeinstellungen", JOptionPane.INFORMATION_MESSAGE);
			personAdministration();
		}
	}

}
