/*
 * Plots T-values for every test session of one person, one series per session, on a 10 to 90 axis
 * with bands at 30, 40, 60 and 70. Both index scales and subtest scores are converted to T-values
 * here.
 */
package de.valmevel.wais4.gui.profile;

import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.TestLabel;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class TValueChart extends AbstractChart implements ChartCall {

	@Override
	public JFreeChart getChart(boolean scale) {
		if (personid < 0)
			return null;
		String xaxis = "Subtest";
		String yaxis = "T-Werte";
		if (scale) xaxis = "Skala";
		return createChart(createDataSet(scale), xaxis, yaxis, 30f, 40f,
				60f, 70f, 10f, 90f);
		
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
			series[i] = session[i].getTestDayLabel();
			
			NormCalculator.normalize(session[i]);
			
			if (scale) {
				IndexValue[] iv = session[i].getIndexScale();
				float[] indexValues = new float[iv.length];
				for (int j = 0; j < iv.length; j ++) {
					try {
						// Index values are rescaled from mean 100 and spread 15 to mean 50 and
						// spread 10: an index of 130 gives 50 + 2 * 10 = 70; -1 or an exception
						// stays missing.
						if(iv[j].getIndex() > -1)
							indexValues[j] = 50f + ((iv[j].getIndex() - 100f) / 15f) * 10f;
						else 
							indexValues[j] = -1f;
					} catch (Exception e) {
						indexValues[j] = -1f;
					}
				}
				for (int j = 0; j < indexValues.length; j++) {
					if (indexValues[j] > -1f)
						dataset.addValue(indexValues[j], series[i], category[j]);
					else
						dataset.addValue(null, series[i], category[j]);
				}
			}
			else {
				int[] integerValues = session[i].getIndexData();
				// Loops over the category labels, so getIndexData must return at least that many
				// entries.
				for (int j = 0; j < category.length; j++) {
					if (integerValues[j] > -1) {
						// Subtest scores with mean 10 and spread 3 map to T-values: a score of 4
						// gives 50 - 2 * 10 = 30.
						float data = 50f + ((integerValues[j] - 10f) / 3f) * 10f;
						dataset.addValue(data, series[i], category[j]);
					}
					else {
						dataset.addValue(null, series[i], category[j]);
					}
				}
				dataset.addValue(null, series[i], "");
			}
		}
		return dataset;
	}
}
