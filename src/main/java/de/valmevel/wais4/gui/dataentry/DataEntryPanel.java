/*
 * Builds the data-entry screen for one test session: four tabs for raw scores, behaviour
 * observations and two charts, above a row of four buttons. A new entry starts with sessionid -1
 * and the chart tabs disabled. The first successful save in storeData stores the inserted ID, so
 * later saves update that same record. Evaluating normalizes the saved session with NormCalculator
 * and fills both charts. The back button asks whether to save and then returns to the person
 * screen through the callback.
 */
package de.valmevel.wais4.gui.dataentry;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.TestSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * panel for constructing the test data entry gui
 */
public class DataEntryPanel extends JPanel
{
	private static final long serialVersionUID = 4189867325047557442L;

	/**
	 * Tab positions are fixed by init: 0 raw scores, 1 observations, 2 indexChart, 3 scaleChart.
	 */
	private final JTabbedPane tabbedPane = new JTabbedPane();

	private final SubtestData subtestData;
	private final BehavioralObservation behavioralObservation;
	private final IndexChart indexChart = new IndexChart();
	private final ScaleChart scaleChart = new ScaleChart();
	
	private final JButton[] button = new JButton[4];
	private static final String[] BUTTON_LABELS = new String[] { "Personenverwaltung", "Zurücksetzen", "Auswerten", "Protokoll"};
	
	/**
	 * -1 until the session has been inserted into the database, and the inserted ID afterwards.
	 */
	private long sessionid = -1;
	MainCallback callback;
	
	private long personid = -1;

	/**
	 * standard constructor, invoked for new entries
	 */
	public DataEntryPanel(MainCallback callback, long personid)
	{
		this.personid = personid;
		this.callback = callback;
		// The buttons must exist before init puts them in the button bar.
		initButtonPanel();
		subtestData = new SubtestData(personid);
		behavioralObservation = new BehavioralObservation();
		init();
	}
	
	/**
	 * previous test data are presented
	 */
	public DataEntryPanel(MainCallback callback, long personid, long sessionid)
	{
		this.personid = personid;
		this.callback = callback;
		// sessionid is set before init so that init enables the chart tabs for a stored session.
		this.sessionid = sessionid;
		initButtonPanel();
		TestSession session = DatabaseConnector.getInstance().getTestSession(sessionid);
		subtestData = new SubtestData(session);
		behavioralObservation = new BehavioralObservation(session);
		init();
		// Tab positions 2 and 3 are the charts added in init.
		tabbedPane.setEnabledAt(2, true);
		tabbedPane.setEnabledAt(3, true);
		try{
			NormCalculator.normalize(session);
			indexChart.setValues(session.getIndexData());
			int[] scales = new int[session.getIndexScale().length];
			for (int i = 0; i < scales.length; ++i)
				scales[i] = session.getIndexScale(i).getIndex();
			scaleChart.setValues(scales);						
		} catch(Exception e)
		{
			// charts stay unfilled if the stored data cannot be normalized
		}
	}

	/**
	 * routine to initialize the test gui
	 */
	private void init()
	{
		setName("dataentry");
		
		tabbedPane.addTab("Rohwerte", subtestData.getPanel());
		tabbedPane.addTab("Verhaltensbeobachtungen", behavioralObservation.getPanel());
		tabbedPane.addTab("Skalenwerte", indexChart.getPanel());
		tabbedPane.addTab("Indexwerte", scaleChart.getPanel());
		
		// Chart tabs are only usable once a session ID exists, since they show normalized stored
		// data.
		if (sessionid == -1)
		{
			tabbedPane.setEnabledAt(2, false);
			tabbedPane.setEnabledAt(3, false);
		}else{
			tabbedPane.setEnabledAt(2, true);
			tabbedPane.setEnabledAt(3, true);
		}
		
		FormLayout layout = new FormLayout("center:pref:grow",
				"pref:grow, 7dlu, center:pref, 8dlu");
		CellConstraints cc = new CellConstraints();

		setLayout(layout);
		add(tabbedPane, cc.xy(1, 1, "fill, fill"));

		ButtonBarBuilder builder = new ButtonBarBuilder();
		builder.addButton(button);
		add(builder.getPanel(), cc.xy(1, 3));
	}
	
	private void initButtonPanel()
	{

		ActionListener[] actionListener = new ActionListener[4];

		/* action for back button */
		actionListener[0] = new  ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Yes saves and goes back only if the input is valid; No goes back without saving;
				// closing the dialog stays on this screen.
				int r = JOptionPane.showConfirmDialog(tabbedPane, "Sollen die Eingaben gespeichert werden?", "Speichern?",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (r == JOptionPane.YES_OPTION)
				{
					TestSession session = storeData();
					if (session == null)
					{
						JOptionPane.showMessageDialog(tabbedPane, "Bitte überprüfen Sie die Eingaben.","Fehler",
								JOptionPane.ERROR_MESSAGE);
						tabbedPane.setSelectedIndex(0);
					}else{
						callback.administratePerson(personid);
					}
				}else if (r == JOptionPane.NO_OPTION){
					callback.administratePerson(personid);
				}
			}
			
		};

		/* action for reset button */
		actionListener[1] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tabbedPane.setSelectedIndex(0);
				subtestData.reset();
				behavioralObservation.resetData();
				// Tab enabling follows sessionid, so after a first save the chart tabs stay
				// enabled even though the inputs are cleared.
				if (sessionid == -1)
				{
					tabbedPane.setEnabledAt(2, false);
					tabbedPane.setEnabledAt(3, false);
				}else{
					tabbedPane.setEnabledAt(2, true);
					tabbedPane.setEnabledAt(3, true);
				}
			}
			
		};

		/* action for normalization button */
		actionListener[2] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Evaluating always saves first, so the charts reflect the data as stored.
				TestSession session = storeData();
				if (session == null)
				{
					JOptionPane.showMessageDialog(tabbedPane, "Bitte überprüfen Sie die Eingaben.","Fehler",
							JOptionPane.ERROR_MESSAGE);
					tabbedPane.setSelectedIndex(0);
				}else{
					tabbedPane.setEnabledAt(2, true);
					tabbedPane.setEnabledAt(3, true);
					int[] scaleData;
					NormCalculator.normalize(session);
					indexChart.setValues(session.getIndexData());
					scaleData = new int[session.getIndexScale().length];
					for (int i = 0; i < scaleData.length; ++i)
						scaleData[i] = session.getIndexScale(i).getIndex();
					scaleChart.setValues(scaleData);
					// The view jumps to the scaleChart tab only if the user was on one of the
					// input tabs.
					if (tabbedPane.getSelectedIndex() == 0 || tabbedPane.getSelectedIndex() == 1)
						tabbedPane.setSelectedIndex(3);
				}
			}
		};

		/* action for protocol button */
		actionListener[3] = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The protocol needs a stored session, so the data is saved first; it fails when
				// the input is invalid or insertion left sessionid at -1.
				TestSession session = storeData();
				if (sessionid < 0 || session == null)
				{
					JOptionPane.showMessageDialog(tabbedPane, "Bitte überprüfen Sie die Eingaben.","Fehler",
							JOptionPane.ERROR_MESSAGE);
					tabbedPane.setSelectedIndex(0);
					return;
				}
				if (sessionid > -1)
					callback.displayProtocol(sessionid);
			}
		};

		for (int i = 0; i < button.length; ++i)
		{
			button[i] = new JButton(BUTTON_LABELS[i]);
			button[i].addActionListener(actionListener[i]);
		}
	}
	
	/**
	 * routine to extract user input from the test data entry
	 * 
	 * @return the test session, or null if at least one data entry
	 * couldn't be evaluated 
	 */
	private TestSession storeData()
	{
		// A null from getData means some subtest input could not be read, so nothing is written.
		TestSession session = subtestData.getData();
		if (session == null)
			return session;

		session.setPersonID(personid);
		
		session.setComments(behavioralObservation.getComments());

		String log = "";
		if (sessionid == -1)
		{
			// insertTestSession returns the new ID, or -1 on failure; that return value becomes
			// sessionid, so later saves take the update branch.
			sessionid = DatabaseConnector.getInstance().insertTestSession(personid, session);
			if (sessionid == -1)
				log = "Die Testergebnisse konnten nicht in der Datenbank abgelegt werden.";
		}else{
			session.setTestSessionID(sessionid);
			// updateTestSession returns an empty string on success, otherwise an error text.
			log = DatabaseConnector.getInstance().updateTestSession(session);
		}
		// A database error is only reported here; the session is still returned, so callers
		// continue as if the input were valid.
		if (log.length() > 0)
			JOptionPane.showMessageDialog(tabbedPane, "Beim Speichern der Daten ist ein Fehler aufgetreten.\n\nFehlermeldung:\n" + log
					,"Speichern fehlgeschlagen", JOptionPane.INFORMATION_MESSAGE);
		
		return session;
	}
	
	/**
	 * routine to activate or deactivate the evaluation and protocol buttons
	 * 
	 * @param active  the activation status for the evaluation and protocol buttons
	 */
	public void activateButtons(boolean active)
	{
		// Turning the buttons off leaves the chart tabs as they are; only turning them on enables
		// the tabs.
		button[2].setEnabled(active);
		button[3].setEnabled(active);
		try
		{
			if (active)
			{
				tabbedPane.setEnabledAt(2, true);
				tabbedPane.setEnabledAt(3, true);
			}
		} catch (Exception e)
		{
			// chart tabs not available yet
			e.printStackTrace();
		}
	}

}
