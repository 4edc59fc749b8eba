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
 * A panel with a bar chart for the index values.
 * 
 */
public class ScaleChart {

	private final JPanel panel = new JPanel();
	ChartPanel chartPanel;

	/**
	 * Erzeugt einen Indexchart mit Ergebniswerten
	 * 
	 * @param scaleValues
	 */
	public ScaleChart(int[] scaleValues) {
		// initComponents must run before setValues, because setValues writes into chartPanel,
		// which is created there.
		initComponents();
		setValues(scaleValues);
	}

	/**
	 * Erzeugt einen Indexchart ohne Ergebniseingaben
	 */
	public ScaleChart() {
		initComponents();
	}

	private void initComponents() {
		final JLabel title = new JLabel("Indexwerte");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(300, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);

		final FormLayout layout = new FormLayout("pref:grow", "p, 12dlu, p:grow");
		final CellConstraints cc = new CellConstraints();

		panel.setLayout(layout);

		panel.add(title, cc.xy(1, 1, "center, center"));

		// Create the chart panel
		chartPanel = new ChartPanel(createChart(createDataset(new int[] { -1, -1, -1, -1, -1 })));
		chartPanel.setMaximumDrawHeight(1050);
		chartPanel.setMaximumDrawWidth(1680);

		panel.add(chartPanel, cc.xy(1, 3, "fill, fill"));
	}

	/**
	 * Liest die Eingabe für die Testergebnisse aus.
	 * 
	 * @return Testergebnisse
	 */
	private CategoryDataset createDataset(int[] values) {

		final DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		// Reads exactly five values; unlike IndexChart there is no out-of-bounds handling here, so
		// an array with fewer than five entries throws. TestLabel.SCALE needs at least five
		// labels.
		for (int i = 0; i < 5; i++) {
			// A null value keeps the scale's category with no bar, so a missing index leaves a gap
			// at its position.
			if (values[i] > -1)
				dataset.addValue(values[i], "", TestLabel.SCALE[i]);
			else
				dataset.addValue(null, "", TestLabel.SCALE[i]);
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
		// The values are not stored; each call builds a new chart from the given array alone.
		chartPanel.setChart(createChart(createDataset(indexValues)));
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

		// Sets a global JFreeChart default that also applies to bar charts created later anywhere
		// in the process.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());

		// Create the chart
		final JFreeChart chart = ChartFactory.createBarChart("", "Index", "Indexwert", dataset, PlotOrientation.VERTICAL, false,
				true, false);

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
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// The axis is fixed at 35 to 165, so index values outside that range are clipped.
		rangeAxis.setRange(35, 165);

		// Marker für die Indexbereiche
		// Durchschnittlich
		IntervalMarker target = new IntervalMarker(85, 115);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		// Überdurchschnittlich
		target = new IntervalMarker(115, 130);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		// Unterdurchschnittlich
		target = new IntervalMarker(70, 85);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		final BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, new Color(0.20f, 0.70f, 0.60f));
		renderer.setDrawBarOutline(false);

		final StandardCategoryItemLabelGenerator labelGenerator = new StandardCategoryItemLabelGenerator();
		renderer.setBaseItemLabelGenerator(labelGenerator);
		renderer.setBaseItemLabelsVisible(true);
		renderer.setShadowVisible(false);

		plot.setRenderer(renderer);
		return chart;
	}

	// Gibt das Panel mit dem Chart zurück
	public JPanel getPanel() {
		return panel;
	}

	// Resettet den Chart auf leere Daten
	public void resetData() {
		// Unlike IndexChart.resetData, this clears the chart by drawing five empty columns.
		chartPanel.setChart(createChart(createDataset(new int[] { -1, -1, -1, -1, -1 })));
		panel.revalidate();
	}
}
