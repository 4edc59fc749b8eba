/*
 * Plots percentile ranks for every test session of one person, one bar series per session, against
 * bands at 2, 16, 84 and 98 on a 0 to 100 axis. Index scales take the percentile stored in each
 * IndexValue; subtest scores are converted here.
 */
package de.valmevel.wais4.gui.profile;

import de.valmevel.tools.math.CDF;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class PRChart extends AbstractChart implements ChartCall {

	@Override
	public JFreeChart getChart(boolean scale) {
		if (personid < 0) 
			return null;
		String xaxis = "Subtest";
		String yaxis = "Prozentrang";
		if (scale) xaxis = "Skala";
		return createChart(createDataSet(scale), xaxis, yaxis,  2f, 16f,
				84f, 98f, 0f, 100f);
	}
	
	private CategoryDataset createDataSet(boolean scale) {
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
			NormCalculator.normalize(session[i]);
			series[i] = session[i].getTestDayLabel();
			if (scale) {
				// A value of -1 or a thrown exception marks a missing entry, which is added as
				// null so the category stays but has no bar.
				IndexValue[] iv = session[i].getIndexScale();
				float[] indexValues = new float[iv.length];
				for (int j = 0; j < iv.length; j++) {
						try {
							indexValues[j] = iv[j].getPercentValue();
						} catch (Exception e) {
							// A failing lookup counts as missing, so its bar is left out.
							indexValues[j] = -1;
						}
				}
				for (int j = 0; j < indexValues.length; j++) {
					if(indexValues[j] > -1)
						dataset.addValue(indexValues[j], series[i], category[j]);
					else
						dataset.addValue(null, series[i], category[j]);
				}
			}
			else {
				int[] integerValues = session[i].getIndexData();
				for (int j = 0; j < category.length; j++) {
					if (integerValues[j] > -1) {
						// Turns the subtest score into a z-score with mean 10 and spread 3, then
						// scales CDF.cdf of it by 100; a score of 13 gives z = 1.
						float data = (float) CDF.cdf(((integerValues[j] - 10f) / 3f))
								* 100f;
						dataset.addValue(data, series[i], category[j]);
					}
					else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				// Adds an empty category with no value at the end of each series.
				dataset.addValue(null, series[i], "");
			}
		}
		return dataset;
	}
}
