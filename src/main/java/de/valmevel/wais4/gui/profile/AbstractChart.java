/*
 * Builds the shared bar chart for the profile charts. Subclasses store a person id through
 * setData, load that person's test sessions into a category dataset, and hand it to createChart
 * with their axis titles, band limits and axis range. createChart draws one bar series per session
 * on a white plot with three shaded background bands, for below-average, average and above-average
 * scores, a fixed value axis and a legend on the right.
 */
package de.valmevel.wais4.gui.profile;

import de.valmevel.wais4.data.TestSession;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public abstract class AbstractChart {

	/**
	 * Negative means no person is chosen; the subclasses' getChart returns null until setData
	 * stores an id.
	 */
	long personid = -1;
	/**
	 * Overwritten by each subclass's createDataSet with the sessions loaded for personid.
	 */
	TestSession[] session;

	public void setData(long personid) {
		this.personid = personid;
	}

	/**
	 * Placeholder that each subclass overrides; scale true selects index scales instead of
	 * subtests.
	 */
	public JFreeChart getChart(boolean scale) {
		return null;
	}

	protected JFreeChart createChart(CategoryDataset dataset, String xaxis, String yaxis,
										float lowerbound1, float lowerbound2,
										float upperbound1, float upperbound2,
										float minimum, float maximum) {
		
		// The default bar painter is static and applies to renderers created later, so it is set
		// before createBarChart builds this chart's renderer.
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		JFreeChart chart = ChartFactory.createBarChart(
				"", xaxis, yaxis, dataset,
				PlotOrientation.VERTICAL, true, true, false);

		chart.setBackgroundPaint(null);
		
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);
		
		NumberAxis rangeAxis = ((NumberAxis) plot.getRangeAxis());
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// Fixes the axis to minimum..maximum instead of fitting it to the data, so charts with the
		// same bounds line up.
		rangeAxis.setRange(minimum, maximum);
		
		// The bands need rising bounds, lowerbound1 < lowerbound2 < upperbound1 < upperbound2; for
		// T-values, 30, 40, 60 and 70 give the bands 30-40, 40-60 and 60-70.
		IntervalMarker target = new IntervalMarker(lowerbound1, lowerbound2);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);
		
		target = new IntervalMarker(lowerbound2, upperbound1);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		// Twice the alpha of the two outer bands, so the average range shows darker.
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);
		
		target = new IntervalMarker(upperbound1, upperbound2);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("\u00fcberdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		// disable bar outlines...
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setItemMargin(0.1);
		
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		
		// disable drop-shadow...
		renderer.setShadowVisible(false);
		
		// set standard bar painter...
		BarRenderer.setDefaultBarPainter(new StandardBarPainter());
		plot.setRenderer(renderer);

		// rotate the xlabels to be readable...
		CategoryAxis domainAxis = plot.getDomainAxis();
		// Tilts category labels upward by pi/6, which is 30 degrees, so long subtest names fit.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0));

		// place legend on the right side...
		LegendTitle legend = chart.getLegend();
		if (legend != null) {
			legend.setPosition(RectangleEdge.RIGHT);
		}
		return chart;
	}
}
