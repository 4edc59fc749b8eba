/*
 * Builds a Swing panel with a title label above a JFreeChart bar chart of fifteen subtest scores.
 * Both constructors set indexValues first and then call initComponents, which passes
 * createDataset's output to createChart and places the result in the panel. setValues swaps in a
 * new array and rebuilds the whole chart. resetData rebuilds it from the array already held. The
 * chart has a fixed 1 to 19 value axis with three shaded score bands.
 */
package de.valmevel.wais4.gui.dataentry;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.wais4.data.TestLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * A panel with a bar chart for the subtest scores.
 * 
 */
public class IndexChart {

	/**
	 * Read by every call to createDataset. It may be shorter than fifteen entries, and any entry
	 * below zero is drawn as an empty column.
	 */
	private int[] indexValues;
	private final JPanel panel = new JPanel();
	private ChartPanel chartPanel;

	/**
	 * Erzeugt einen Indexchart mit Ergebniswerten
	 * 
	 * @param indexValues
	 */
	public IndexChart(int[] indexValues) {
		// This must be assigned before initComponents runs, because createDataset reads it. A null
		// array is not handled, since only index overruns are caught.
		this.indexValues = indexValues;
		initComponents();
	}

	/**
	 * Erzeugt einen Indexchart ohne Ergebniseingaben
	 */
	public IndexChart() {
		// An empty array gives a chart whose fifteen subtest columns are all empty.
		indexValues = new int[0];
		initComponents();
	}

	private void initComponents() {
		final JLabel title = new JLabel("Wertpunkte");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(300, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);

		// One growing column with three rows: the title, a fixed 12dlu gap, and the chart row,
		// which takes the extra height.
		final FormLayout layout = new FormLayout("pref:grow", "p, 12dlu, p:grow");
		final CellConstraints cc = new CellConstraints();

		panel.setLayout(layout);

		panel.add(title, cc.xy(1, 1, "center, center"));

		// Create the chart panel
		chartPanel = new ChartPanel(createChart(createDataset()));
		// Above these sizes the ChartPanel stops drawing at the larger size and scales its image
		// instead.
		chartPanel.setMaximumDrawHeight(1050);
		chartPanel.setMaximumDrawWidth(1680);

		panel.add(chartPanel, cc.xy(1, 3, "fill, fill"));

	}

	/**
	 * Liest die Eingabe für die Testergebnisse aus.
	 * 
	 * @return Testergebnisse
	 */
	private CategoryDataset createDataset() {

		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// Fifteen columns are always created, whatever the array length, so the axis labels stay
		// the same between updates.
		for (int nr = 0; nr < 15; nr++) {

			try {
				// For example, {10, -1} gives a bar of 10 for the first subtest and a gap for the
				// second. The other thirteen columns become gaps through the catch below.
				if (indexValues[nr] > -1) {
					dataset.addValue(indexValues[nr], "", TestLabel.SUBTEST_SHORT[nr]);
				} else {
					dataset.addValue(null, "", TestLabel.SUBTEST_SHORT[nr]);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				// This is reached when the array has fewer than fifteen entries.
				dataset.addValue(null, "", TestLabel.SUBTEST_SHORT[nr]);
			}

		}

		// Add an empty trailing column
		dataset.addValue(null, "", "");

		return dataset;

	}

	/**
	 * Test-Setter
	 * 
	 * @param indexValues
	 */
	public void setValues(int[] indexValues) {
		this.indexValues = indexValues;
		// A new chart object replaces the old one, so every styling step in createChart is applied
		// again.
		chartPanel.setChart(createChart(createDataset()));
		panel.revalidate();
	}

	/**
	 * Gibt einen konfigurierten Balkenchart für das Chartpanel zurück.
	 * 
	 * @param dataset
	 *            Daten, die gezeigt werden sollen
	 * @return Chart als JFreeChart Object
	 */
	private JFreeChart createChart(CategoryDataset dataset) {

		// This is a static default, so it must be set before createBarChart builds its renderer.
		// It gives flat bars instead of gradient ones.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());

		// Create the chart
		final JFreeChart chart = ChartFactory.createBarChart("", "Untertest", "Wertpunkte", dataset,
				PlotOrientation.VERTICAL, false, true, false);

		// Background color
		chart.setBackgroundPaint(panel.getBackground());

		// Get the plot and switch out the background colors
		final CategoryPlot plot = (CategoryPlot) chart.getPlot();

		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);

		// Set the range axis (y-axis)
		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// The ticks are whole numbers only, to match the integer scores.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		rangeAxis.setRange(1, 19);

		// The average band runs from 7 to 13 with alpha 100. The two bands around it are fainter
		// at alpha 50 and share its edges at 7 and 13.
		IntervalMarker target = new IntervalMarker(7, 13);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(13, 16);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(4, 7);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		final BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// There is only series 0, because every value is added under the same row key "".
		renderer.setSeriesPaint(0, new Color(0.20f, 0.60f, 0.70f));
		renderer.setDrawBarOutline(false);

		// The value is printed on each bar. Null entries get no bar and no label.
		final StandardCategoryItemLabelGenerator labelGenerator = new StandardCategoryItemLabelGenerator();
		renderer.setBaseItemLabelGenerator(labelGenerator);
		renderer.setBaseItemLabelsVisible(true);
		renderer.setShadowVisible(false);

		plot.setRenderer(renderer);
		return chart;

	}

	// Returns the panel containing the chart
	public JPanel getPanel() {
		return panel;
	}

	// Rebuilds the chart from the current values
	public void resetData() {
		// This does not clear the scores. It redraws from the current indexValues, just like
		// setValues without a new array.
		chartPanel.setChart(createChart(createDataset()));
		panel.revalidate();
	}
}
