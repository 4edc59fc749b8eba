/*
 * Interactive normal-distribution calculator panel that shows one position on the curve at once as
 * Wertpunkte, z-Wert, T-Wert, Index-Wert, SW-Wert and Prozentrang, next to a chart. Input comes
 * from pressing Enter in any of the six text fields or from moving the slider. Each of these hands
 * a single number to the Compute object built with this panel. The public setters and
 * setDomainhairValue methods then write rounded, formatted values into the fields and move the
 * chart crosshairs. Ten charts are built once in the constructor, a density and a cumulative one
 * per scale, and the two combo boxes only swap which of them the shared ChartPanel shows; the
 * z-Wert density chart's x axis also sets the scale between z and slider position.
 */
package de.valmevel.wais4.gui.normcalculator;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.math.CDF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.NormalDistributionFunction2D;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

/**
 * Registers itself as the slider's ChangeListener in the constructor, so stateChanged receives
 * slider moves and nothing else.
 */
public class NormPanel extends JPanel implements ChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The three formats use the default locale's decimal symbols, so under a comma locale the
	 * fields show values like 1,5; the field listeners turn commas into dots before
	 * Double.parseDouble.
	 */
	private final DecimalFormat df1 = new DecimalFormat("0.0");
	private final DecimalFormat df2 = new DecimalFormat("0.00");
	private final DecimalFormat df3 = new DecimalFormat("0.000");
	
	private final JLabel evaluationLabel = new JLabel();
	/**
	 * The first index follows the Anzeige combo order (0 Wertpunkte, 1 z-Wert, 2 T-Wert, 3
	 * Index-Wert, 4 SW-Wert) and the second follows the Verteilung combo (0 density, 1
	 * cumulative); the combo listeners index it directly with the two selected indices.
	 */
	private final JFreeChart[][] chart = new JFreeChart[5][2];
	private final ChartPanel chartPanel;
	
	/**
	 * Positions 0 to 100000 map linearly onto the z-Wert chart's x axis from minus to plus its
	 * upper bound, so the start value 50000 is always z = 0.
	 */
	private final JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 100000, 50000);
	private final JFormattedTextField indexWert = new JFormattedTextField(df1);
	private final JFormattedTextField zWert = new JFormattedTextField(df3);
	private final JFormattedTextField TWert = new JFormattedTextField(df2);
	private final JFormattedTextField PRWert = new JFormattedTextField(df2);
	private final JFormattedTextField IQWert = new JFormattedTextField(df2);
	private final JFormattedTextField SWWert = new JFormattedTextField(df2);
	
	/**
	 * Built with this panel; every field listener and stateChanged forward exactly one parsed
	 * number to it.
	 */
	private final Compute compute = new Compute(this);
	/**
	 * Holds the constructor's Evaluation, which setInterpretation asks for the text shown in
	 * evaluationLabel.
	 */
	private Evaluation evaluation = new Evaluation();
	
	/**
	 * Reference range in z units as [lower, upper]; if either bound is NaN, no chart gets the blue
	 * marker. createChart reads it, so it must be filled before the charts are built.
	 */
	private final double[] normalRange = new double[2];


	/**
	 * id, helpset and title must be non-null because their length() is read, and the help panel is
	 * added only when all three are non-empty.
	 */
	public NormPanel(final Evaluation evaluation, String id, String helpset, String title, double lowerNormalRange, double upperNormalRange) {
		this.evaluation = evaluation;
		this.normalRange[0] = lowerNormalRange;
		this.normalRange[1] = upperNormalRange;

		setLayout(new FormLayout("8dlu, pref, 8dlu", "3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 8dlu"));
		CellConstraints cc = new CellConstraints();
		
		// Komponenten
		JLabel logolabel = new JLabel("Normwertrechner");
		logolabel.setFont(new Font("Dialog", Font.BOLD, 24));

		setPreferredSize(new Dimension(625, 530));
		setBackground(Color.white);
		
		// The initial texts are each scale's mean, all meaning z = 0, together with Prozentrang
		// 50%, matching the slider's middle position.
		indexWert.setText(df1.format(10L));
		indexWert.setToolTipText("Skala der WAIS-IV-Wertpunkt mit m = 10 und sd = 3");
		zWert.setText(df3.format(0L));
		zWert.setToolTipText("z-Wert-Skala mit m = 0 und sd = 1");
		TWert.setText(df2.format(50L));
		TWert.setToolTipText("T-Wert-Skala mit m = 50 und sd = 10");
		IQWert.setText(df2.format(100L));
		IQWert.setToolTipText("Index-Wert-Skala mit m = 100 und sd = 15");
		SWWert.setText(df2.format(100L));
		SWWert.setToolTipText("Standard-Wert-Skala mit m = 100 und sd = 10");
		PRWert.setText(df2.format(50L) + "%");
		
		PRWert.setToolTipText("Prozentränge geben den Anteil an Kindern und Jugendlichen an," +
				" die einen gleich hohen oder niedrigeren Wert erreichten.");
		
		final String[] comboBoxAuswahl = {"Wertpunkte", "z-Wert", "T-Wert", "Index-Wert", "SW-Wert"};
		final JComboBox anzeige = new JComboBox(comboBoxAuswahl);
		final String[] comboBoxVerteilung = {"Dichte", "kumulativ"};
		final JComboBox verteilung = new JComboBox(comboBoxVerteilung);
		anzeige.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Looks up the chart for the current pair of selections; both listeners do the
				// same lookup, so changing either box keeps the other's choice.
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);
			}
		});
		verteilung.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				chartPanel.setChart(chart[anzeige.getSelectedIndex()][verteilung.getSelectedIndex()]);
			}
		});
		
		JPanel anzeigenauswahl = new JPanel(new FormLayout("12dlu, pref, 3dlu, pref, 6dlu, pref, 3dlu, pref, pref:grow", "1dlu, pref, 1dlu"));
		anzeigenauswahl.setPreferredSize(new Dimension(550, 25));
		anzeigenauswahl.setBackground(Color.white);
		
		anzeigenauswahl.add(new JLabel("Anzeige"), cc.xy(2, 2));
		anzeigenauswahl.add(anzeige, cc.xy(4, 2));
		anzeigenauswahl.add(new JLabel("Verteilung"), cc.xy(6, 2));
		anzeigenauswahl.add(verteilung, cc.xy(8, 2));
		
		slider.addChangeListener(this);
		slider.setBackground(Color.white);
		slider.setFocusable(false);
		slider.setPreferredSize(new Dimension(540, 50));
		
		// Panel für die Anzeige der Werte
		JPanel wertepanel = new JPanel(new FormLayout("pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, "
				+ "5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 5dlu, pref:grow, 3dlu", "pref, 1dlu, "
				+ "pref"));
		wertepanel.setBackground(Color.white);
		
		// Labels
		wertepanel.add(new JLabel("Wertpunkte"), cc.xy(1, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("z-Wert"), cc.xy(3, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("T-Wert"), cc.xy(5, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("Index-Wert"), cc.xy(7, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("SW-Wert"), cc.xy(9, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		wertepanel.add(new JLabel("Prozentrang"), cc.xy(11, 1, CellConstraints.CENTER, CellConstraints.CENTER));
		
		//Textfelder
		wertepanel.add(indexWert, cc.xy(1,  3));
		wertepanel.add(zWert, cc.xy(3, 3));
		wertepanel.add(TWert, cc.xy(5, 3));
		wertepanel.add(IQWert, cc.xy(7, 3));
		wertepanel.add(SWWert, cc.xy(9, 3));
		wertepanel.add(PRWert, cc.xy(11, 3));
		
		indexWert.setColumns(5);
		zWert.setColumns(5);
		TWert.setColumns(5);
		IQWert.setColumns(5);
		SWWert.setColumns(5);
		PRWert.setColumns(5);
		
		indexWert.setHorizontalAlignment(JFormattedTextField.CENTER);
		zWert.setHorizontalAlignment(JFormattedTextField.CENTER);
		TWert.setHorizontalAlignment(JFormattedTextField.CENTER);
		IQWert.setHorizontalAlignment(JFormattedTextField.CENTER);
		SWWert.setHorizontalAlignment(JFormattedTextField.CENTER);
		PRWert.setHorizontalAlignment(JFormattedTextField.CENTER);
		
		indexWert.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Commas become dots so a value in a comma locale parses; text that is still not a
				// number makes Double.parseDouble throw NumberFormatException, and compute is not
				// called.
				String input = indexWert.getText().replaceAll(",", "\\.");
				final double value = Double.parseDouble(input);
				compute.inverserIndexWert(value);
			}
		});
		
		zWert.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String input = zWert.getText().replaceAll(",", "\\.");
				final double value = Double.parseDouble(input);
				compute.zWert(value);
			}
		});
		
		TWert.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String input = TWert.getText().replaceAll(",", "\\.");
				final double value = Double.parseDouble(input);
				compute.inverserTWert(value);
			}
		});
		
		IQWert.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String input = IQWert.getText().replaceAll(",", "\\.");
				final double value = Double.parseDouble(input);
				compute.inverserIQWert(value);
			}
		});
		
		SWWert.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String input = SWWert.getText().replaceAll(",", "\\.");
				final double value = Double.parseDouble(input);
				compute.inverserSWWert(value);
			}
		});
		
		PRWert.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String input = PRWert.getText().replaceAll(",", "\\.");
				// Keeps only digits and dots, so 84,13% becomes 84.13% and then 84.13; a minus
				// sign is stripped as well, so -5 parses as 5.
				input = input.replaceAll("[^0-9\\.]", ""); // alle anderen Zeichen ausfiltern (z.B. das %-Zeichen)
				final double value = Double.parseDouble(input);
				compute.inverserPRWert(value);
			}
		});
		
		JPanel helpButton = new JPanel(new FormLayout("pref, 4dlu", "pref"));
		helpButton.setBackground(Color.white);

		add(logolabel, cc.xy(2, 2, CellConstraints.CENTER, CellConstraints.CENTER));
		
		// Row 4 holds both the help panel (aligned right) and the Anzeige/Verteilung selectors
		// (aligned left), which share the cell by alignment.
		if(id.length() > 0 && helpset.length() > 0 && title.length() > 0) {
			add(helpButton, cc.xy(2, 4, CellConstraints.RIGHT, CellConstraints.BOTTOM));
		}
		
		add(anzeigenauswahl, cc.xy(2, 4, CellConstraints.LEFT, CellConstraints.BOTTOM));
		add(slider, cc.xy(2, 8, CellConstraints.RIGHT, CellConstraints.CENTER));
		add(wertepanel, cc.xy(2, 10, CellConstraints.FILL, CellConstraints.CENTER));
		add(evaluationLabel, cc.xy(2, 12, CellConstraints.LEFT, CellConstraints.CENTER));
		
		// Diagramme erzeugen
		chart[0][0] = createChart(10, 3, "Wertpunkte");
		chart[1][0] = createChart(0, 1, "z-Wert");
		chart[2][0] = createChart(50, 10, "T-Wert");
		chart[3][0] = createChart(100, 15, "Index-Wert");
		chart[4][0] = createChart(100, 10, "SW-Wert");
		chart[0][1] = createChart(10, 3, "Wertpunkte", "Prozentrang");
		chart[1][1] = createChart(0, 1, "z-Wert", "Prozentrang");
		chart[2][1] = createChart(50, 10, "T-Wert", "Prozentrang");
		chart[3][1] = createChart(100, 15, "Index-Wert", "Prozentrang");
		chart[4][1] = createChart(100, 10, "SW-Wert", "Prozentrang");
		
		for (int m = 0; m < chart.length; m++) {
			for (int n = 0; n < chart[m].length; n++) {
				chart[m][n].setAntiAlias(true);
			}
		}
		
		// Created only after all ten charts exist; the combo listeners dereference chartPanel, so
		// the setSelectedIndex calls below come after this assignment.
		chartPanel = new ChartPanel(chart[0][0]);

		anzeige.setSelectedIndex(0);
		verteilung.setSelectedIndex(0);
		
		chartPanel.setPreferredSize(new Dimension(600,300));
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		add(chartPanel, cc.xy(2, 6, CellConstraints.CENTER, CellConstraints.CENTER));				

	}

	/**
	 * Erzeugt einen neuen Graph mit den angegebenen Kenngrössen.
	 * 
	 * @post	Ein Graph mit den werten ist verfügbar.
	 * @param 	m		Mittelwert.
	 * @param 	sd		Standardabweichung.
	 * @param	xAchse	Bezeichnung der X-Achse.
	 * @param	yAchse	Bezeichnung der Y-Achse.
	 * @return	Graph.
	 */
	private JFreeChart createChart(double m, double sd, String xAchse, String yAchse) {
		
		// Cumulative variant: y is a Prozentrang from 0 to 100, so the reference marker in this
		// chart goes on the range axis rather than the domain axis.
		JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse, yAchse,
                createCummulativeDataset(m, sd), PlotOrientation.VERTICAL, false, true, false);
		
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = (XYPlot)chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		
		// Elemente auf dem Graph konfigurieren
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairValue(m);
		plot.setDomainCrosshairVisible(true);
		// Locked on data so the crosshair sits on a plotted point; the range crosshair is visible
		// only in this cumulative chart, whose y the setDomainhairValue methods also set.
		plot.setDomainCrosshairLockedOnData(true);
		plot.setRangeCrosshairVisible(true);
		
		// Anzeige des Referenzbereichs als blaue Markierung
		if(!Double.isNaN(normalRange[0]) && !Double.isNaN(normalRange[1])) {
			// Converts the z bounds with the same CDF.cdf call times 100 that produces the curve's
			// y values, so the band lines up with the plotted curve.
			double lowerRange = CDF.cdf(normalRange[0]) * 100d;
			double upperRange = CDF.cdf(normalRange[1]) * 100d;
			
			final IntervalMarker target = new IntervalMarker(lowerRange, upperRange);
			target.setPaint(new Color(150, 150, 255, 100));
			plot.addRangeMarker(target, Layer.BACKGROUND);
		}
		
		return chart;
	}
		
	private XYDataset createCummulativeDataset(double m, double sd) {
				
		XYSeries series = new XYSeries("kumulative Normal-Verteilung");
		
		double end = m + 3*sd;
		// The step is 6 sd / 1000; for example, m = 100 and sd = 15 run x from 55 to 145 in steps
		// of 0.09. Repeated addition of a double step can land just past end, so the series has
		// about 1000 or 1001 points.
		double fraction = ((m + 3*sd) - (m - 3*sd)) / 1000;
		
		for(double value = m - 3*sd; value <= end; value += fraction) {
			// x is turned into its z-score (x - m) / sd, so all five cumulative charts share one
			// curve shape and differ only in their x labels.
			series.add(value, CDF.cdf((value - m) / sd) * 100d);
		}
		
		return new XYSeriesCollection(series);
	}
		
	/**
	 * Erzeugt einen neuen Graph mit den angegebenen Kenngrössen.
	 * 
	 * @post	Ein Graph mit den werten ist verfügbar.
	 * @param 	m	Mittelwert.
	 * @param 	sd	Standardabweichung.
	 * @return	Graph.
	 */
	private JFreeChart createChart(double m, double sd, String xAchse) {
		// Density variant: y is the normal density, and the reference marker goes on the x axis.
		JFreeChart chart = ChartFactory.createXYLineChart(null, xAchse, "Wahrscheinlichkeitsdichte",
                createDataset(m, sd), PlotOrientation.VERTICAL, false, true, false);
		chart.setAntiAlias(true);
		chart.setBackgroundPaint(Color.white);

		// Elemente auf dem Graph konfigurieren
		XYPlot plot = (XYPlot)chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);

		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainCrosshairValue(m);
		plot.setDomainCrosshairVisible(true);
		// Not locked on data and without a range crosshair, so the density chart marks only an x
		// position.
		plot.setDomainCrosshairLockedOnData(false);
		plot.setRangeCrosshairVisible(false);
		
		// Anzeige des Referenzbereichs als blaue Markierung
		if(!Double.isNaN(normalRange[0]) && !Double.isNaN(normalRange[1])) {
			// Bounds in z units are rescaled to this chart's x; for example, -1 and 1 on the
			// Index-Wert chart (100, 15) give 85 to 115.
			double lowerRange = normalRange[0] * sd + m;
			double upperRange = normalRange[1] * sd + m;
			
			final IntervalMarker target = new IntervalMarker(lowerRange, upperRange);
			target.setPaint(new Color(150, 150, 255, 100));
			plot.addDomainMarker(target, Layer.BACKGROUND);
		}
		
		return chart;
	}
		
	/**
	 * Moves the x crosshair on both z-Wert charts and sets the cumulative chart's y crosshair to
	 * pr; the four sibling methods do the same for their own scale's chart pair only.
	 */
	public void setDomainhairValueZ(double z, double pr) {
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		plot.setDomainCrosshairValue(z);
		plot = (XYPlot) chart[1][1].getPlot();
		plot.setDomainCrosshairValue(z);
		plot.setRangeCrosshairValue(pr);
	}
	
	public void setDomainhairValueIndex(double index, double pr) {
		XYPlot plot = (XYPlot) chart[0][0].getPlot();
		plot.setDomainCrosshairValue(index);
		plot = (XYPlot) chart[0][1].getPlot();
		plot.setDomainCrosshairValue(index);
		plot.setRangeCrosshairValue(pr);
	}
	
	public void setDomainhairValueT(double t, double pr) {
		XYPlot plot = (XYPlot) chart[2][0].getPlot();
		plot.setDomainCrosshairValue(t);
		plot = (XYPlot) chart[2][1].getPlot();
		plot.setDomainCrosshairValue(t);
		plot.setRangeCrosshairValue(pr);
	}
	
	public void setDomainhairValueIQ(double iq, double pr) {
		XYPlot plot = (XYPlot) chart[3][0].getPlot();
		plot.setDomainCrosshairValue(iq);
		plot = (XYPlot) chart[3][1].getPlot();
		plot.setDomainCrosshairValue(iq);
		plot.setRangeCrosshairValue(pr);
	}
	
	public void setDomainhairValueSW(double sw, double pr) {
		XYPlot plot = (XYPlot) chart[4][0].getPlot();
		plot.setDomainCrosshairValue(sw);
		plot = (XYPlot) chart[4][1].getPlot();
		plot.setDomainCrosshairValue(sw);
		plot.setRangeCrosshairValue(pr);
	}
	
	
	public void setIndexWert(double index) {
		// Rounds to the shown precision first; for example, 12.345 becomes 123.45, then 123, then
		// 12.3.
		index = Math.round(index * (double) 10) / (double) 10;
		indexWert.setText(df1.format(index));
	}
	
	
	public void setZWert(double z) {
		// For example, 1.23456 times 1000 is 1234.56, which rounds to 1235 and gives 1.235.
		z = Math.round(z * (double)1000) / (double) 1000;
		zWert.setText(df3.format(z));
	}

	public void setTWert(double t) {
		t = Math.round(t * (double)100) / (double) 100;
		TWert.setText(df2.format(t));
	}

	public void setPRWert(double pr) {
		pr = Math.round(pr * (double)100) / (double) 100;
		// The percent sign is appended here and stripped again by the PRWert listener before
		// parsing.
		PRWert.setText(df2.format(pr) + "%");
	}

	public void setIQWert(double iq) {
		iq = Math.round(iq * (double)100) / (double) 100;
		IQWert.setText(df2.format(iq));
	}

	public void setSWWert(double sw) {
		sw = Math.round(sw * (double)100) / (double) 100;
		SWWert.setText(df2.format(sw));
	}
	
	
	/**
	 * Inverse of stateChanged: position = (z + c) / (2c) * maximum, where c is the z-Wert density
	 * chart's current upper x bound; with c = 3, z = 1.5 gives 4.5 / 6 * 100000 = 75000.
	 */
	public void setSlider(double z) {
		final XYPlot plot = (XYPlot) chart[1][0].getPlot();
		final ValueAxis domainAxis = plot.getDomainAxis();
		final double c = domainAxis.getUpperBound();
		
		double slide = (z+c) / (2*c) * (double)slider.getMaximum();
		
		// The cast truncates toward zero, and the default slider model clamps values outside 0 to
		// 100000. A changed position fires a ChangeEvent, so stateChanged passes the z recomputed
		// from that position to compute.zWert.
		slider.setValue((int)slide);
	}
	
	public void setInterpretation(double zValue) {
		// Shows whatever text evaluation returns for this z.
		evaluationLabel.setText(evaluation.getEvaluation(zValue));
	}

	
	/**
	 * Konstruiert eine Menge von Daten um den Graph zu holden.
	 * @param m	Mittelwert.
	 * @param sd	Standardabweichung.
	 * @return	Die Datenmenge.
	 */
	private XYDataset createDataset(double m, double sd) {
		
		Function2D normal = new NormalDistributionFunction2D(m, sd);
		// Takes 1000 evenly spaced samples of the normal density over m ± 3 sd, the same x span as
		// the cumulative dataset.
		return DatasetUtilities.sampleFunction2D(normal, m - 3*sd, m + 3*sd, 1000, "Normalverteilung");
	}
	
	@Override
	public void stateChanged(ChangeEvent event) {
		double slidervalue = slider.getValue();
		double range = slider.getMaximum();
		
		XYPlot plot = (XYPlot) chart[1][0].getPlot();
		ValueAxis domainAxis = plot.getDomainAxis();
		// Reads the upper bound on every event, so zooming the z-Wert density chart changes how
		// slider positions map to z.
		double c = domainAxis.getUpperBound();
		
		// Linear map of [0, maximum] to [-c, c]; with c = 3, position 75000 gives 0.75 * 6 - 3 =
		// 1.5, and position 50000 always gives 0.
		double z = (slidervalue/range * (double) 2 * c) - c;
		compute.zWert(z);
	}
}
