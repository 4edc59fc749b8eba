package de.valmevel.wais4.gui.profile;

import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Represents a profile chart with subtest norm values
 * or index values.
 */
public class IndexChart extends AbstractChart implements ChartCall {

	@Override
	public JFreeChart getChart(boolean scale) {
		// No chart until setData has given a non-negative person id.
		if (personid < 0)
			return null;
		String xaxis = "Subtest";
		String yaxis = "Wertpunkte";
		if (scale) {
			xaxis = "Skala";
			yaxis = "Indexwerte";
			// Index values use 70/85/115/130 bands within 39 to 161; subtest scale points use
			// 4/7/13/16 within 1 to 19.
			return createChart(createDataSet(scale), xaxis, yaxis, 70f, 85f,
					115f, 130f, 39f, 161f);
		}
		return createChart(createDataSet(scale), xaxis, yaxis, 4f, 7f,
				13f, 16f, 1f, 19f);
	}

	/**
	 * Creates a category data set for all previous tests
	 * of the given person
	 * 
	 * @param scale Display index scale values instead of subtest values?
	 * @return the data set with one series per test session
	 */
	private CategoryDataset createDataSet(boolean scale) {
		// Reloads sessions on every call, one series per session labelled by its test day.
		session = DatabaseConnector.getInstance().getTestSessions(personid);
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String[] category;
		if (scale) {
			category = TestLabel.SCALE;
		}
		else {
			category = TestLabel.CENTRAL_SUBTEST;
		}
		
		String[] series = new String[session.length];
		
		for (int i = 0; i < series.length; i++) {
			series[i] = session[i].getTestDayLabel();
			// Sessions are normalized before their norm values are read.
			NormCalculator.normalize(session[i]);
			if (scale) {
				IndexValue[] iv = session[i].getIndexScale();
				float[] indexValues = new float[iv.length];
				for (int j = 0; j < iv.length; j++) {
					try {
						indexValues[j] = iv[j].getIndex();
					} catch (Exception e) {
						// A failing lookup counts as missing, so its bar is left out.
						indexValues[j] = -1;
					}
				}
				for (int j = 0; j < indexValues.length; j++) {
					// Values of -1 or below are stored as null so the bar is left out.
					if (indexValues[j] > -1)
						dataset.addValue(indexValues[j], series[i], category[j]);
					else
						dataset.addValue(null, series[i], category[j]);
				}
			}
			else {
				int[] integerValues = session[i].getIndexData();
				for (int j = 0; j < category.length; j++) {
					if (integerValues[j] > -1)
						dataset.addValue(integerValues[j], series[i], category[j]);
					else
						dataset.addValue(null, series[i], category[j]);
				}
				// An empty extra category with null value is added after the subtests.
				dataset.addValue(null, series[i], "");
			}		
		}
		return dataset;
	}
}
