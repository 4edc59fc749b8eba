/*
 * Builds the profile chart screen. Three combo boxes pick a person, a scale (subtests or indices)
 * and a chart type, and any change redraws one ChartPanel. Choosing a scale refills the chart-type
 * box from chartLabels. createChartPanel maps the selections to a person id, an entry of the chart
 * array and the scale flag. getPanel lays out the title, the selector row and the chart.
 */
package de.valmevel.wais4.gui.profile;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.test.data.PersonLabel;
import de.valmevel.wais4.computation.DatabaseConnector;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ChartManager {

	private final JComboBox personBox;
	
	/**
	 * The row index equals the scale box index; the entries after "---" must follow the order of
	 * the chart array.
	 */
	private final String[][] chartLabels = {
			{"---"},
			{"---", "Wertpunkte", "T-Werte", "Prozentr\u00e4nge"},
			{"---", "Indexwerte", "T-Werte", "Prozentr\u00e4nge"}};
	
	private final JComboBox chartBox = new JComboBox(chartLabels[0]);
	
	private final JComboBox scaleBox = new JComboBox(new String[] {"---", "Untertests", "Indizes"});
	
		
	/**
	 * Chart type index k (k >= 1) picks chart[k - 1]: IndexChart, TValueChart or PRChart.
	 */
	private final AbstractChart[] chart = {
			
			new IndexChart(),
			new TValueChart(),
			new PRChart()
	};
	
	private final JLabel title = new JLabel("Profildiagramm"); //$NON-NLS-1$
	private final ChartPanel panel = new ChartPanel(null);
	
	/**
	 * Loaded once when the manager is built; personBox entry i maps to names.get(i - 1), so the
	 * list must not change afterwards.
	 */
	ArrayList<PersonLabel> names = DatabaseConnector.getInstance().getPersonLabels();
	
	public ChartManager() {
		String[] persons = new String[names.size() + 1];
		persons[0] = "---";
		for(int i = 0; i < names.size(); i ++) {
			persons[i+1] = names.get(i).getFirstname()  + " " + names.get(i).getLastname();
		}
		personBox = new JComboBox(persons);
		personBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createChartPanel();
			}		
		});
	
		chartBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createChartPanel();
			}		
		});
		
		scaleBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selecting "---" (index 0) leaves only "---" in the chart-type box, so no chart
				// can be drawn until a scale is chosen.
				chartBox.removeAllItems();
				for(int k = 0; k < chartLabels[scaleBox.getSelectedIndex()].length; k ++) {
					chartBox.addItem(chartLabels[scaleBox.getSelectedIndex()][k]);
				}
				createChartPanel();
			}		
		});
		
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setBackground(Color.WHITE);
	    // All boxes start at "---", so this first call leaves the panel empty.
	    createChartPanel();
	    panel.setBorder(BorderFactory.createEtchedBorder());
	    panel.setMaximumDrawHeight(1050);
	    panel.setMaximumDrawWidth(1680);
	}
	
	public JPanel getPanel() {
		CellConstraints cc = new CellConstraints();
	    JPanel boxBuilder = new JPanel(new FormLayout("pref, 3dlu, pref, 20dlu, pref, 3dlu, pref, 20dlu, pref, 3dlu, pref",
	    													"pref"));
	    boxBuilder.add(new JLabel("Name"), cc.xy(1, 1, "right, center"));
	    boxBuilder.add(personBox, cc.xy(3, 1, "left, center"));
	    boxBuilder.add(new JLabel("Skala"), cc.xy(5, 1, "right, center"));
	    boxBuilder.add(scaleBox, cc.xy(7, 1, "left, center"));
	    boxBuilder.add(new JLabel("Diagrammtyp"), cc.xy(9, 1, "right, center"));
	    boxBuilder.add(chartBox, cc.xy(11, 1, "left, center"));
	    
	    JPanel pBuilder = new JPanel(new FormLayout("3dlu, pref:grow, 3dlu",
	    		"3dlu, pref, 15dlu, pref, 10dlu, fill:max(500px;p):grow, 3dlu"));
	    pBuilder.add(title, cc.xy(2, 2, "center, center"));
	    pBuilder.add(boxBuilder, cc.xy(2, 4, "center, center"));
	    pBuilder.add(panel, cc.xy(2, 6, "fill, fill"));
	    return pBuilder;
	}
	
	private void createChartPanel() {
		JFreeChart diagram = null;
		
		// Index 0 is the "---" entry and -1 means no selection, for example while chartBox is
		// being refilled; both clear the panel by setting a null chart.
		if(personBox.getSelectedIndex() < 1 || chartBox.getSelectedIndex() < 1
				|| scaleBox.getSelectedIndex() < 1) {
			diagram = null;
		}
		else {
			boolean scale = false;
			// Scale box index 2 (Indizes) asks the chart for index-scale values; index 1 asks for
			// subtests.
			if(scaleBox.getSelectedIndex() == 2) {
				scale = true;
			}
			long id = names.get(personBox.getSelectedIndex()-1).getId();
			int chartIndex = chartBox.getSelectedIndex() - 1;
			chart[chartIndex].setData(id);
			diagram = chart[chartIndex].getChart(scale);
		}
	    panel.setChart(diagram);
		panel.setBorder(BorderFactory.createEtchedBorder());
	    panel.setMaximumDrawHeight(1050);
	    panel.setMaximumDrawWidth(1680);
	    panel.repaint();
	}
}
