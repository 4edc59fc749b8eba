/*
 * Shows two lists of people, one from the local DataStore and one from the server DataStore, with
 * buttons that copy the selected people and all their test sessions from one store to the other.
 * Both lists are filled by updateLists, which sorts each person list in place before building
 * labels, so a selected row index is also an index into localPersons or serverPersons. After each
 * copy both lists are read again, and a message reports how many cases were copied. getPanel
 * builds the layout and keeps the panel as the parent for that message.
 */
package de.valmevel.wais4.gui.administration;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.wais4.computation.DataStore;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.data.AscendingPersonComparator;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Kopiert Fälle (Person mit allen Testsitzungen) zwischen der lokalen Datenbank und dem
 * Server-Speicherort.
 */
public class DataTransfer
{
	private final JLabel				title			= new JLabel("Datentransfer");
	private final JList<String>			localList		= new JList<String>();
	private final JList<String>			serverList		= new JList<String>();
	private final JButton				toServer		= new JButton("Kopieren >>");
	private final JButton				toLocal			= new JButton("<< Kopieren");
	/**
	 * Both stores are fetched once, when the object is built, and are used for every later copy.
	 */
	private final DataStore				localStore		= DatabaseConnector.getConnector().getLocalStore();
	private final DataStore				serverStore		= DatabaseConnector.getConnector().getServerStore();
	/**
	 * Sorted in place by labels to match the localList row order; replaced on each updateLists
	 * call.
	 */
	private ArrayList<PersonLabel>		localPersons;
	private ArrayList<PersonLabel>		serverPersons;
	/**
	 * Null until getPanel has run; copy uses it as the parent of its message.
	 */
	private JPanel						panel;
	
	
	
	public DataTransfer()
	{
		// Several cases can be copied in one click.
		localList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		serverList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		toServer.setToolTipText("Die gewählten lokalen Fälle auf den Server kopieren");
		toServer.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Reads the current list and its selected rows at click time, so copy sees the
				// refresh done after earlier clicks.
				copy(localStore, serverStore, localPersons, localList.getSelectedIndices());
			}
		});
		toLocal.setToolTipText("Die gewählten Fälle des Servers in die lokale Datenbank kopieren");
		toLocal.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				copy(serverStore, localStore, serverPersons, serverList.getSelectedIndices());
			}
		});
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		// Fills both lists right away, so the panel shows data as soon as getPanel is called.
		updateLists();
	}
	
	
	
	/**
	 * Builds a new panel on every call and replaces the stored one.
	 */
	public JPanel getPanel()
	{
		CellConstraints cc = new CellConstraints();
		
		ButtonStackBuilder buttonStack = new ButtonStackBuilder();
		buttonStack.addButton(toServer);
		buttonStack.addRelatedGap();
		buttonStack.addButton(toLocal);
		
		// The right-hand heading depends on the stored location: 1 gives the server name, and any
		// other value gives the plain database label.
		String server = TestLabel.PREFS.getInt("location", 0) == 1 ? "Pearson-Datenserver" : "Datenbank";
		PanelBuilder panelBuilder1 =
				new PanelBuilder(new FormLayout("3dlu, 180dlu, 8dlu, p, 8dlu, 180dlu, 3dlu",
						"3dlu, pref, 3dlu, fill:400px:grow, 8dlu"));
		panelBuilder1.addLabel("Lokale Datenbank", cc.xy(2, 2));
		panelBuilder1.addLabel(server, cc.xy(6, 2));
		panelBuilder1.add(new JScrollPane(localList), cc.xy(2, 4, "fill, fill"));
		panelBuilder1.add(buttonStack.build(), cc.xy(4, 4, "center, center"));
		panelBuilder1.add(new JScrollPane(serverList), cc.xy(6, 4, "fill, fill"));
		JPanel panel1 = panelBuilder1.getPanel();
		panel1.setBorder(BorderFactory.createTitledBorder(null, "Fälle kopieren", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 14)));
		
		PanelBuilder panelBuilder2 = new PanelBuilder(	new FormLayout(
															"0px:grow, pref, 0px:grow",
															"p, 10dlu, pref:grow"));
		panelBuilder2.add(title, cc.xy(2, 1, "center, center"));
		panelBuilder2.add(panel1, cc.xy(2, 3, "center, fill"));
		
		panel = panelBuilder2.getPanel();
		panel.setBackground(TestLabel.BACKGROUND);
		panel.setOpaque(true);
		return panel;
	}
	
	
	
	/**
	 * Liest die Fälle beider Speicherorte neu ein.
	 */
	private void updateLists()
	{
		localPersons = localStore.getPersonLabels();
		serverPersons = serverStore.getPersonLabels();
		localList.setListData(labels(localPersons));
		serverList.setListData(labels(serverPersons));
	}
	
	
	
	private Vector<String> labels(ArrayList<PersonLabel> persons)
	{
		// Sorts the caller's list itself rather than a copy; copy relies on this to map selected
		// rows back to people.
		Collections.sort(persons, new AscendingPersonComparator());
		Vector<String> labels = new Vector<String>();
		for(PersonLabel p : persons)
			labels.add(p.getLastname() + ", " + p.getFirstname() + " (geboren am " + p.getBirthday() + ")");
		return labels;
	}
	
	
	
	/**
	 * Kopiert die gewählten Fälle wie beim Import: erst die Person, dann alle ihre Testsitzungen
	 * unter der neuen ID.
	 */
	private void copy(DataStore source, DataStore target, ArrayList<PersonLabel> persons, int[] indices)
	{
		// With nothing selected there is no copy, no refresh and no message.
		if(indices.length == 0)
			return;
		for(int i = 0; i < indices.length; i++)
		{
			long id = persons.get(indices[i]).getId();
			// The target assigns its own ID, which can differ from the source ID, so the sessions
			// below are inserted under newId.
			long newId = target.insertPerson(source.getPerson(id));
			// Sessions are still read from the source by the old ID.
			TestSession[] sessions = source.getTestSessions(id);
			for(int j = 0; j < sessions.length; j++)
				target.insertTestSession(newId, sessions[j]);
		}
		// Reloads and re-sorts both sides, so the copied people appear and the indices stay valid
		// for the next click.
		updateLists();
		// Example: three selected rows give "3 Fälle wurden kopiert.", and one row gives the
		// singular text.
		JOptionPane.showMessageDialog(	panel,
										indices.length == 1 ? "Der Fall wurde kopiert." : indices.length + " Fälle wurden kopiert.",
										"Datentransfer",
										JOptionPane.INFORMATION_MESSAGE);
	}
}
