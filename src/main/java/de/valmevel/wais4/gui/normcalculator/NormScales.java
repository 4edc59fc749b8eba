/*
 * Swing panel where the user enters raw scores for fifteen subtests by text field or slider, picks
 * an age band, and sees the derived per-subtest values and six scale values in read-only fields
 * and in two bar charts. Every edit writes the raw text, and also the age choice, to user
 * Preferences, so the constructor can restore them on the next start. Each change goes through
 * calculateNorms, which builds a fresh TestSession from the text fields, hands it with the age
 * index to NormCalculator.normalizeQuick, writes the results back and rebuilds both charts.
 * getPanel only arranges components that the constructor has already built.
 */
package de.valmevel.wais4.gui.normcalculator;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.valmevel.tools.gui.documents.IntegerDocument;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class NormScales {

	/**
	 * The selected position, not the text, is passed as the age to normalizeQuick and saved under
	 * "normscaleage", so reordering entries changes which band a saved index selects.
	 */
	private final JComboBox ageBox = new JComboBox(new String[] { "Altersbereich 16 - 18 Jahre",
			"Altersbereich 18 - 20 Jahre", "Altersbereich 20 - 25 Jahre", "Altersbereich 25 - 30 Jahre",
			"Altersbereich 30 - 35 Jahre", "Altersbereich 35 - 45 Jahre", "Altersbereich 45 - 55 Jahre",
			"Altersbereich 55 - 65 Jahre", "Altersbereich 65 - 70 Jahre", "Altersbereich 70 - 75 Jahre", "Altersbereich 75 - 80 Jahre",
			"Altersbereich 80 - 85 Jahre", "Altersbereich 85 - 90 Jahre" });

	/**
	 * Editable raw-score inputs; entry i belongs with slider[i] and indexField[i].
	 */
	private final JTextField[] subtestField = new JTextField[15];
	/**
	 * Read-only per-subtest results filled by calculateNorms.
	 */
	private final JTextField[] indexField = new JTextField[15];
	/**
	 * Read-only results for the six scales, matching TestLabel.SCALE2.
	 */
	private final JTextField[] scaleField = new JTextField[6];

	private final JSlider[] slider = new JSlider[15];

	/**
	 * Entry 0 shows the subtest chart and entry 1 the scale chart; both start with no chart and
	 * have one set on every recalculation.
	 */
	private final ChartPanel[] chart = new ChartPanel[2];
	private final Color color = UIManager.getColor("Panel.background");

	/**
	 * Keys used in this node are "normscale_0" to "normscale_14" and "normscaleage".
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);

	/**
	 * The anonymous listeners refer to slider[index] before that slider exists, which is safe only
	 * because they run after construction; calculateNorms is called last, once every field, slider
	 * and chart panel is set up.
	 */
	public NormScales() {
		for (int i = 0; i < scaleField.length; i++) {
			scaleField[i] = new JTextField(4);
			scaleField[i].setEditable(false);
			scaleField[i].setToolTipText("Indexwert der Skala " + TestLabel.SCALE2[i]);
		}
		for (int i = 0; i < indexField.length; i++) {
			indexField[i] = new JTextField(4);
			indexField[i].setEditable(false);
			indexField[i].setToolTipText("Wertpunkt des Untertest " + TestLabel.SUBTEST[i]);
		}
		chart[0] = new ChartPanel(null);
		chart[0].setBackground(color);
		chart[0].setPreferredSize(new Dimension(400, 600));
		chart[1] = new ChartPanel(null);
		chart[1].setBackground(color);
		chart[1].setPreferredSize(new Dimension(200, 600));
		for (int i = 0; i < subtestField.length; i++) {
			final int index = i;
			subtestField[i] = new JTextField(3);
			// The tooltip and the slider both use SUBTEST_RANGE[i] as the upper bound, so field
			// and slider cover the same span.
			subtestField[i].setDocument(new IntegerDocument(subtestField[i], 3, TestLabel.SUBTEST_RANGE[i]));
			subtestField[i]
					.setToolTipText(TestLabel.SUBTEST[i] + "; Wertebereich: 0 bis " + TestLabel.SUBTEST_RANGE[i]);
			// A value never saved comes back as the empty string, leaving the field blank and its
			// slider at 0.
			subtestField[i].setText(prefs.get("normscale_" + i, ""));
			subtestField[i].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Pressing Enter on a blank field writes "0" so that the field, the stored
					// preference and the slider all agree on 0.
					int value = 0;
					if (subtestField[index].getText().length() > 0) {
						value = Integer.parseInt(subtestField[index].getText());
					} else {
						subtestField[index].setText("0");
					}
					prefs.put("normscale_" + index, subtestField[index].getText());
					// JSlider keeps its value within its minimum and maximum, so a typed number
					// above the range moves the knob only to the end.
					slider[index].setValue(value);
					calculateNorms();
				}
			});

			slider[i] = new JSlider(0, TestLabel.SUBTEST_RANGE[i]);
			slider[i].setMajorTickSpacing(10);
			// The field, preference and norms are updated only when the mouse button is released,
			// so dragging does not recompute at each intermediate position.
			slider[i].addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent event) {
					subtestField[index].setText("" + slider[index].getValue());
					prefs.put("normscale_" + index, subtestField[index].getText());
					calculateNorms();
				}
			});
			// Puts the slider at the restored raw value so both controls start in step.
			if (subtestField[i].getText().length() > 0) {
				slider[i].setValue(Integer.parseInt(subtestField[i].getText()));
			} else {
				slider[i].setValue(0);
			}
		}
		// The age was saved as a string via put; getInt parses it back, falling back to 0, the
		// first band, if nothing was saved.
		ageBox.setSelectedIndex(prefs.getInt("normscaleage", 0));
		ageBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				prefs.put("normscaleage", "" + ageBox.getSelectedIndex());
				calculateNorms();
			}
		});
		// Fills the result fields and charts from the restored values before the panel is first
		// shown.
		calculateNorms();
	}

	/**
	 * One category per SUBTEST_SHORT entry; a negative value, or a position past the end of
	 * indexValues, is added as null so that category has no bar. Example: {10, -1} yields a bar of
	 * 10 for the first subtest and empty slots for the rest.
	 */
	private void setIndexChart(int[] indexValues) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < 15; i++) {
			try {
				if (indexValues[i] > -1) {
					dataset.addValue(indexValues[i], "", TestLabel.SUBTEST_SHORT[i]);
				} else {
					dataset.addValue(null, "", TestLabel.SUBTEST_SHORT[i]);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				dataset.addValue(null, "", TestLabel.SUBTEST_SHORT[i]);
			}
		}

		JFreeChart chart = ChartFactory.createBarChart("", "Untertest", "Wertpunkte", dataset,
				PlotOrientation.VERTICAL, false, true, false);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units, since the plotted values are whole numbers.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// A fixed range keeps bar heights comparable from one recalculation to the next.
		rangeAxis.setRange(0, 19);

		IntervalMarker target;

		// Three background bands: 4 to 7, 7 to 13 and 13 to 16; the middle band is drawn more
		// opaque (alpha 100 against 50).
		target = new IntervalMarker(7.0, 13.0);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(13.0, 16.0);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(4.0, 7.0);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, new Color(.2f, .6f, .7f));
		renderer.setDrawBarOutline(false);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);
		plot.setRenderer(renderer);
		// No chart background paint, so the panel background set in the constructor shows through.
		chart.setBackgroundPaint(null);
		// Replaces the whole chart rather than updating the old dataset.
		this.chart[0].setChart(chart);
	}

	/**
	 * Expects at least six entries in indexValues, none of them null; as in setIndexChart, a
	 * negative index becomes a null gap.
	 */
	private void setScaleChart(IndexValue[] indexValues) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < 6; i++) {
			if (indexValues[i].getIndex() > -1) {
				dataset.addValue(indexValues[i].getIndex(), "", TestLabel.SCALE2[i]);
			} else {
				dataset.addValue(null, "", TestLabel.SCALE2[i]);
			}
		}

		JFreeChart chart = ChartFactory.createBarChart("", "Index", "Indexwert", dataset, PlotOrientation.VERTICAL,
				false, true, false);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setDomainGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setForegroundAlpha(0.85f);

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setUpperMargin(0.15);
		// Fixed range 35 to 165, with bands 70 to 85, 85 to 115 and 115 to 130 added below.
		rangeAxis.setRange(35, 165);

		IntervalMarker target;

		target = new IntervalMarker(85.0, 115.0);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 100));
		target.setLabel("durchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(115.0, 130.0);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("überdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		target = new IntervalMarker(70.0, 85.0);
		target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		target.setLabelTextAnchor(TextAnchor.TOP_RIGHT);
		target.setPaint(new Color(150, 150, 255, 50));
		target.setLabel("unterdurchschnittlich");
		plot.addRangeMarker(target, Layer.BACKGROUND);

		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setSeriesPaint(0, new Color(.2f, .7f, .6f));
		renderer.setDrawBarOutline(false);
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setShadowVisible(false);
		plot.setRenderer(renderer);
		chart.setBackgroundPaint(null);
		this.chart[1].setChart(chart);
	}

	/**
	 * Columns: 2 names, 4 raw fields, 6 and 10 the range labels around the 100px slider in 8, 12 a
	 * vertical separator, 14 results, 16 and 18 the growing charts. There are 57 row specs in all.
	 */
	public JPanel getPanel() {
		CellConstraints cc = new CellConstraints();
		PanelBuilder panel = new PanelBuilder(new FormLayout(
				"15dlu, pref, 3dlu, pref, 5dlu, pref, 1dlu, 100px, 1dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, "
						+ "pref:grow, 3dlu, pref:grow, 15dlu",
				"10dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, "
						+ "1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, "
						+ "1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu, 15dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, "
						+ "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu:grow, 10dlu"));
		JLabel title = new JLabel("Abfrage der Normwerte");
		title.setFont(new Font("Dialog", Font.BOLD, 28));
		title.setPreferredSize(new Dimension(350, 60));
		title.setHorizontalAlignment(SwingConstants.CENTER);

		// Spanning 17 columns from column 2 reaches column 18, so the title and age box are
		// centred over the charts too.
		panel.add(title, cc.xyw(2, 2, 17, "center, center"));
		panel.add(ageBox, cc.xyw(2, 4, 17, "center, center"));
		panel.addLabel("Untertest", cc.xy(2, 6, "center, center"));
		panel.addLabel("Rohwert", cc.xy(4, 6, "center, center"));
		panel.addLabel("Bereich", cc.xyw(6, 6, 5, "center, center"));
		panel.addLabel("Wertpunkt", cc.xy(14, 6, "center, center"));
		panel.addSeparator("", cc.xyw(2, 8, 14, "fill, center"));
		JSeparator sep = new JSeparator();
		sep.setOrientation(SwingConstants.VERTICAL);
		// Rows 6 to 39 cover the header and every subtest row.
		panel.add(sep, cc.xywh(12, 6, 1, 34, "center, fill"));
		// Subtest i sits in row 10 + 2i, so i = 0 to 14 uses rows 10 to 38 with 1dlu rows between;
		// adding a subtest needs two more row specs and larger spans below.
		for (int i = 0; i < subtestField.length; i++) {
			panel.addLabel(TestLabel.SUBTEST_SHORT[i], cc.xy(2, 10 + i * 2, "right, center"));
			panel.add(subtestField[i], cc.xy(4, 10 + i * 2, "center, center"));
			panel.addLabel("0", cc.xy(6, 10 + i * 2, "right, center"));
			panel.add(slider[i], cc.xy(8, 10 + i * 2, "fill, center"));
			panel.addLabel("" + TestLabel.SUBTEST_RANGE[i], cc.xy(10, 10 + i * 2, "left, center"));
			panel.add(indexField[i], cc.xy(14, 10 + i * 2, "center, center"));
		}
		panel.addLabel("Index", cc.xy(2, 41, "center, center"));
		panel.addLabel("Indexwert", cc.xy(14, 41, "center, center"));
		panel.addSeparator("", cc.xyw(2, 43, 14, "fill, center"));
		JSeparator sep2 = new JSeparator();
		sep2.setOrientation(SwingConstants.VERTICAL);
		panel.add(sep2, cc.xywh(12, 41, 1, 15, "center, fill"));
		// Scale i sits in row 45 + 2i, i.e. rows 45 to 55, matching the 15-row separator that
		// starts at row 41.
		for (int i = 0; i < scaleField.length; i++) {
			panel.addLabel(TestLabel.SCALE_LONG2[i], cc.xyw(2, 45 + i * 2, 9, "right, center"));
			panel.add(scaleField[i], cc.xy(14, 45 + i * 2, "center, center"));
		}
		// 52 rows from row 6 end at row 57, the bottom margin, so the charts fill the full height
		// next to both tables.
		panel.add(chart[0], cc.xywh(16, 6, 1, 52, "fill, fill"));
		panel.add(chart[1], cc.xywh(18, 6, 1, 52, "fill, fill"));
		return panel.getPanel();
	}

	/**
	 * A blank field counts as a raw score of 0 here, but its text stays blank.
	 */
	private void calculateNorms() {
		int age = ageBox.getSelectedIndex();
		TestSession session = new TestSession();
		for (int i = 0; i < subtestField.length; i++) {
			int value = 0;
			if (subtestField[i].getText().length() > 0) {
				value = Integer.parseInt(subtestField[i].getText());
			}
			session.setRawData(i, value);
		}
		NormCalculator.normalizeQuick(session, age);
		for (int i = 0; i < indexField.length; i++) {
			// The fields hide results of 0 or below, while the charts drop only negative ones, so
			// a 0 is blank in the field yet still a data point in the chart.
			if (session.getIndexData(i) > 0) {
				indexField[i].setText("" + session.getIndexData(i));
			} else {
				indexField[i].setText("");
			}
		}
		for (int i = 0; i < scaleField.length; i++) {
			if (session.getIndexScale(i).getIndex() > 0) {
				scaleField[i].setText("" + session.getIndexScale(i).getIndex());
			} else {
				scaleField[i].setText("");
			}
		}
		// setIndexChart reads 15 positions and puts a gap wherever this array is shorter.
		setIndexChart(session.getIndexData());
		// The six scale results are copied into an array because setScaleChart takes them as one
		// array.
		IndexValue[] iv = new IndexValue[6];
		for (int i = 0; i < iv.length; i++) {
			iv[i] = session.getIndexScale(i);
		}
		setScaleChart(iv);
	}
}
