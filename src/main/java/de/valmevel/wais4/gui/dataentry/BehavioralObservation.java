/*
 * Holds the free-text behaviour observations of a test session, one wrapped text area for each
 * caption in TestLabel.COMMENTS. A constructor fills the areas from a session or with empty text,
 * and getComments reads them back in the same order, so the array can be stored again with
 * setComments.
 */
package de.valmevel.wais4.gui.dataentry;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class BehavioralObservation
{
	private final JTextArea[] textArea = new JTextArea[TestLabel.COMMENTS.length];
	private final JLabel title = new JLabel("Verhaltensbeobachtungen");
	private final JScrollPane[] scrollPane = new JScrollPane[textArea.length];
	private final JPanel panel = new JPanel();

	public BehavioralObservation()
	{
		// Each area reads comments[i], so this array needs at least as many entries as
		// TestLabel.COMMENTS.
		String[] comments = new String[] {"", "", "", "", "", "", "", "", ""};
		
		initComponents();
		for (int i = 0; i < textArea.length; ++i)
			textArea[i].setText(comments[i]);
	}
	
	public BehavioralObservation(TestSession session)
	{
		// The session's comment array must have at least one entry per text area.
		String[] comments = session.getComments();
		initComponents();
		for (int i = 0; i < textArea.length; ++i)
			textArea[i].setText(comments[i]);
	}

	private void initComponents()
	{
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(400, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		
		for (int i = 0; i < textArea.length; ++i)
		{
			textArea[i] = new JTextArea();
			textArea[i].setLineWrap(true);
			textArea[i].setWrapStyleWord(true);

			scrollPane[i] = new JScrollPane(textArea[i]);
			scrollPane[i].setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane[i].setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane[i].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			// The small preferred height works because each area sits in a growing row and
			// stretches from there.
			scrollPane[i].setPreferredSize(new Dimension(900, 20));
		}

		// After the title and a gap, each observation takes four rows: caption, gap, growing text
		// area and separator. Nine such groups are defined.
		FormLayout layout = new FormLayout(
				"pref:grow",
				"p, 12dlu, p, 2dlu, p:grow, 6dlu" + ", p, 2dlu, p:grow, 6dlu" 
						+ ", p, 2dlu, p:grow, 6dlu" + ", p, 2dlu, p:grow, 6dlu"
						+ ", p, 2dlu, p:grow, 6dlu" + ", p, 2dlu, p:grow, 6dlu"
						+ ", p, 2dlu, p:grow, 6dlu" + ", p, 2dlu, p:grow, 6dlu"
						+ ", p, 2dlu, p:grow");
		CellConstraints cc = new CellConstraints();
		
		panel.setLayout(layout);
		panel.add(title, cc.xy(1, 1, "center, center"));
		for (int i = 0; i < textArea.length; ++i)
		{
			// For comment i the caption goes in row 4i+3 and its area in row 4i+5, so i=0 uses
			// rows 3 and 5, and i=8 uses rows 35 and 37.
			panel.add(new JLabel(TestLabel.COMMENTS[i]), cc.xy(1, i*4 + 3, "fill, center"));
			panel.add(scrollPane[i], cc.xy(1, i*4 + 5, "fill, fill"));
		}
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public String[] getComments()
	{
		// Returns a new array in COMMENTS order, matching the order the constructors used to fill
		// the areas.
		String[] data = new String[textArea.length];
		for (int i = 0; i < textArea.length; ++i)
			data[i] = textArea[i].getText();
		return data;
	}
	
	public void resetData()
	{
		for (int i = 0; i < textArea.length; ++i)
			textArea[i].setText("");
	}

}
