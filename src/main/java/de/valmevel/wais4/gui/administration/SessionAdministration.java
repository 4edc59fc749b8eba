/*
 * Shows one person's read-only details beside a list of that person's stored test sessions, with
 * buttons to create, edit, delete, show or copy a session. The constructor loads the person and
 * the session labels from DatabaseConnector, builds every widget in initComponents and fills the
 * list. getPanel only arranges widgets that already exist, so it must come after construction.
 * sessionList and the list rows share positions, and index holds the selected position, which most
 * handlers turn into a session ID for the callback.
 */
package de.valmevel.wais4.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.SessionLabel;
import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.gui.SingleSelectionModel;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.gui.dataentry.DataEntryPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SessionAdministration
{
	/**
	 * Buttons pair by position with bLabel and actionListener; position 0 creates a session, and
	 * positions 1 to 6 act on the selected one.
	 */
	private final JButton[] button = new JButton[7];
	private final String[] bLabel = new String[] { "Neu", "Bearbeiten", "Löschen", "Anzeigen", "Speichern", "Drucken",
			"Zwischenablage" };
	private final ActionListener[] actionListener = new ActionListener[7];
	/**
	 * Selected list position, or -1 when nothing is selected; set by the selection model and reset
	 * after a delete.
	 */
	private int index = -1;
	private final JList list = new JList();
	private final JLabel[] label = new JLabel[9];
	private final JTextField[] textField = new JTextField[7];
	private final JScrollPane[] scrollPane = new JScrollPane[2];
	MainCallback callback;
	/**
	 * Replaced on every updateListBox call; entry i is the session shown in list row i.
	 */
	private ArrayList<SessionLabel> sessionList = new ArrayList<SessionLabel>();

	private long personid = -1;


	/**
	 * personid selects both the person whose details are shown and the sessions that are listed.
	 */
	public SessionAdministration(MainCallback callback, long personid)
	{
		this.callback = callback;
		this.personid = personid;
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		initComponents();
		updateListBox();
	}

	private void initComponents()
	{
		Person person = DatabaseConnector.getInstance().getPerson(personid);

		// Keeps index in step with the list: the new position is stored for the delete, show and
		// copy handlers, and the session buttons are enabled.
		ListSelectionModel selectionModel = new SingleSelectionModel()
		{
			
			private static final long serialVersionUID = 1L;

			@Override
			public void updateSingleSelection(int oldIndex, int newIndex)
			{
				index = newIndex;
				activateButtons(true);
			}
			
		};
		
		list.setSelectionModel(selectionModel);
		scrollPane[1] = new JScrollPane(list);
		scrollPane[1].setPreferredSize(new Dimension(130, 220));

		label[0] = new JLabel("Name");
		label[1] = new JLabel("Geburtsdatum");
		label[2] = new JLabel("Straße");
		label[3] = new JLabel("Ort");
		label[4] = new JLabel("Abschluss");
		label[5] = new JLabel("Geschlecht");
		label[6] = new JLabel("letzte Änderung");
		label[7] = new JLabel("Anmerkung");
		label[8] = new JLabel("Testergebnisse");

		// Opens an empty data entry for this person through the callback.
		actionListener[0] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.updateLayout(new DataEntryPanel(callback, personid), false);
			}
		};

		// Reopens the selected session for editing; it reads the list's selected index directly,
		// not the index field.
		actionListener[1] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.updateLayout(new DataEntryPanel(callback, personid, sessionList.get(list
						.getSelectedIndex()).getSessionID()), false);
			}
		};

		// Deletes only after the user confirms with Yes; any other answer leaves the session
		// untouched.
		actionListener[2] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int r = JOptionPane.showConfirmDialog(callback.getContentPane(),
						"Sollen die Testergebnisse wirklich gelöscht werden?", "Warnung!",
						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
				if (r == JOptionPane.YES_OPTION)
				{
					String log = DatabaseConnector.getInstance().removeTestSession(
							sessionList.get(index).getSessionID());
					// An empty string from removeTestSession means success; any other text is
					// shown as the error message.
					if (log.length() > 0)
					{
						JOptionPane.showMessageDialog(scrollPane[1], log, "Fehler beim Löschen",
								JOptionPane.ERROR_MESSAGE);
					}

					// The list is reloaded even after an error, and the selection is cleared
					// because row positions shift once a session is gone.
					updateListBox();
					index = -1;
					activateButtons(false);
				}

			}
		};

		// Passes the selected session's ID to the callback so it can show that session's protocol.
		actionListener[3] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				callback.displayProtocol(sessionList.get(index).getSessionID());
			}
		};

		actionListener[4] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		};

		actionListener[5] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		};

		actionListener[6] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Passes the selected session's ID to the callback's copyDraft.
				callback.copyDraft(sessionList.get(index).getSessionID());
			}
		};

		// Listener i is attached to button i, so the three arrays must stay in the same order.
		for (int i = 0; i < button.length; ++i)
		{
			button[i] = new JButton(bLabel[i]);
			button[i].addActionListener(actionListener[i]);
		}
		// Only "Neu" stays usable at start, because no session is selected yet.
		activateButtons(false);

		textField[0] = new JTextField(person.getName());
		textField[0].setEditable(false);
		textField[0].setPreferredSize(new Dimension(130, 25));

		textField[1] = new JTextField(person.getBirthDayString());
		textField[1].setEditable(false);
		textField[1].setPreferredSize(new Dimension(130, 25));

		// Street and number are joined with a space, so "Hauptstr" and "5" give "Hauptstr 5"; an
		// empty street leaves the field blank.
		String address1 = "";
		if (person.getStreet().length() > 0 && person.getStreetNumber().length() > -1)
			address1 = person.getStreet() + " " + person.getStreetNumber();

		textField[2] = new JTextField(address1);
		textField[2].setEditable(false);
		textField[2].setPreferredSize(new Dimension(130, 25));

		// The postcode is zero-padded to five digits, so 1067 and "Dresden" give "01067 Dresden";
		// a postcode of 0 or less is left out.
		DecimalFormat df0 = new DecimalFormat("00000");
		String address2 = "";
		if (person.getPlz() > 0)
			address2 = df0.format(person.getPlz()) + " ";
		if (person.getDomicile().length() > 0)
			address2 += person.getDomicile();
		textField[3] = new JTextField(address2);
		textField[3].setEditable(false);
		textField[3].setPreferredSize(new Dimension(130, 25));

		try
		{
			// Any exception here, such as a sex code outside SEX_ADJECTIVE, shows "---" instead.
			textField[5] = new JTextField(TestLabel.SEX_ADJECTIVE[person.getSex()]);
		} catch (Exception e1)
		{
			textField[5] = new JTextField("---");
		}
		textField[5].setEditable(false);
		textField[5].setPreferredSize(new Dimension(130, 25));

		try
		{
			// The last-change date is written out in full German form; if formatting fails, "---"
			// is shown.
			textField[6] = new JTextField(DateFormat.getDateInstance(DateFormat.FULL, Locale.GERMAN)
					.format(person.getModification()));
		} catch (Exception e1)
		{
			textField[6] = new JTextField("---");
		}
		textField[6].setEditable(false);
		textField[6].setPreferredSize(new Dimension(130, 25));

		// Font and background are copied from the text fields so the read-only comment looks like
		// them.
		JTextArea textArea = new JTextArea(person.getComment());
		textArea.setFont(textField[6].getFont());
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setBackground(textField[1].getBackground());
		scrollPane[0] = new JScrollPane(textArea);
		// The box keeps its size; a longer comment scrolls.
		scrollPane[0].setPreferredSize(new Dimension(130, 70));

		// Both scroll panes, for the comment and for the session list, only scroll vertically and
		// get the same light grey border.
		for (int i = 0; i < 2; ++i)
		{
			scrollPane[i].setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane[i].setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
	}

	public JPanel getPanel()
	{
		CellConstraints cc = new CellConstraints();

		// Odd rows from 3 to 17 hold content and even rows are gaps; column 1 holds labels, and
		// fields span columns 3 to 5.
		JPanel bBuilder = new JPanel(new FormLayout(
				"right:pref, 3dlu, left:pref, 3dlu, left:pref",
				"0px, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"
						+ ", pref, 3dlu, pref, 3dlu, pref:grow"));

		bBuilder.add(label[0], cc.xy(1, 3));
		bBuilder.add(label[1], cc.xy(1, 5));
		bBuilder.add(label[2], cc.xy(1, 7));
		bBuilder.add(label[3], cc.xy(1, 9));
		bBuilder.add(label[5], cc.xy(1, 11));
		bBuilder.add(label[6], cc.xy(1, 13));
		bBuilder.add(label[7], cc.xy(1, 15));
		bBuilder.add(label[8], cc.xy(1, 17));

		bBuilder.add(textField[0], cc.xyw(3, 3, 3));
		bBuilder.add(textField[1], cc.xyw(3, 5, 3));
		bBuilder.add(textField[2], cc.xyw(3, 7, 3));
		bBuilder.add(textField[3], cc.xyw(3, 9, 3));
		bBuilder.add(textField[5], cc.xyw(3, 11, 3));
		bBuilder.add(textField[6], cc.xyw(3, 13, 3));
		bBuilder.add(scrollPane[0], cc.xyw(3, 15, 3));

		// The stack lists create, edit and delete, then a separator, then show and copy.
		ButtonStackBuilder bStack = new ButtonStackBuilder();
		bStack.addFixed(button[0]);
		bStack.addRelatedGap();
		bStack.addFixed(button[1]);
		bStack.addRelatedGap();
		bStack.addFixed(button[2]);
		bStack.addFixed(new JSeparator());
		bStack.addFixed(button[3]);

		bStack.addRelatedGap();
		bStack.addFixed(button[6]);

		// Row 17 puts the session list in column 3 and the button stack in column 5, aligned to
		// the top of the list.
		bBuilder.add(scrollPane[1], cc.xy(3, 17, "center, fill"));
		bBuilder.add(bStack.getPanel(), cc.xy(5, 17, "center, top"));

		Border border = new TitledBorder("");
		border = BorderFactory.createTitledBorder(border, "Datenverwaltung", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14));
		bBuilder.setBorder(border);

		return bBuilder;
	}

	/**
	 * Starts at 1, so "Neu" is never disabled; buttons 1 to 6 follow whether a session is
	 * selected.
	 */
	private void activateButtons(boolean activation)
	{
		for (int i = 1; i < 7; ++i)
			button[i].setEnabled(activation);
	}
	
	/**
	 * Reloads the sessions from the database and shows their labels in the same order, keeping
	 * list rows and sessionList positions aligned.
	 */
	public void updateListBox()
	{
		list.removeAll();
		sessionList = DatabaseConnector.getInstance().getTestSessionLabels(personid);
		String[] data = new String[sessionList.size()];
		for (int i = 0; i < data.length; ++i)
			data[i] = sessionList.get(i).getLabel();
		list.setListData(data);
		list.repaint();
	}

}
