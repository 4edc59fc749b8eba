/*
 * setData picks a person; getChart then builds its chart.
 */
package de.valmevel.wais4.gui.profile;

import org.jfree.chart.JFreeChart;

public interface ChartCall {

	public void setData(long id);
	public JFreeChart getChart(boolean scale);
}
