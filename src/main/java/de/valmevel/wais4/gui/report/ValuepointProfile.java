/*
 * Draws a chart of scaled subtest values into an in-memory RGB image: one column per subtest,
 * grouped under scale headings, a vertical axis labelled 19 down to 1, and each value as a dot on
 * its row, with the dots of one group joined by lines. All drawing happens in the constructor
 * against a grid of precomputed points; the remaining methods only expose the finished image or
 * write it as PNG. The arrays scale, subtest and values are parallel: subtest[i] and values[i]
 * belong to scale[i].
 */
package de.valmevel.wais4.gui.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ValuepointProfile {

	private final BufferedImage image;
	private final Color blue = new Color(0.40f, 0.439f, 0.643f, 0.5f);

	public ValuepointProfile(String[] scale, String[][] subtest, int[][] values, int mode) {
		float widthFactor = 0.6f;
		int FACTOR = 60;
		// With FACTOR 60 every column is 36 pixels wide and every row 30 pixels high.
		int columnWidth = (int)(FACTOR * widthFactor);
		// length counts one axis column plus every subtest; subtest k, counted across all groups,
		// sits in grid column k + 1.
		int length = 1;
		for (int i = 0; i < subtest.length; i++) {
			length += subtest[i].length;
		}

		Point[][] coordinates = new Point[length + 1][26];

		for (int i = 0; i < coordinates.length; i++) {
			for (int j = 0; j < coordinates[i].length; j++) {
				coordinates[i][j] = new Point((int)(i * FACTOR * widthFactor), j * (int)(FACTOR * 0.5f));
			}
		}

		int columns = length;

		// For the sample in main, 15 subtests give length 16, an image 578 pixels wide, and 30 *
		// 23 + 15 = 705 pixels high.
		image = new BufferedImage((int)(columns * FACTOR * widthFactor) + 2, (int)(FACTOR * 0.5f) * 23 + 15, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.white);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2.setColor(blue);
		g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2.setFont(new Font("Dialog", Font.BOLD, 15));
		FontMetrics fm = g2.getFontMetrics();

		// The band lies behind the row of value 10: that row's dots span y 365 to 377, and the
		// band covers y 356 to 386 across all columns.
		g2.fillRect(coordinates[0][10].x - columnWidth / 4 * 3 - 2, coordinates[1][12].y - FACTOR / 6 + 6, columnWidth * (length + 1) - 6, FACTOR / 2);
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f));

		int index = 0;
		g2.setFont(new Font("Dialog", Font.PLAIN, 15));
		fm = g2.getFontMetrics();
		for (int i = 0; i < scale.length; i++) {
			for (int j = 0; j < subtest[i].length; j++) {
				int fw = fm.stringWidth(subtest[i][j]);
				g2.drawString(subtest[i][j], coordinates[index + 1][2].x + (columnWidth - fw) / 2, coordinates[index + 1][2].y - 6);

				// A value of -1 or below prints no number; 0 is printed but gets no dot further
				// down.
				if (values[i][j] > -1) {
					fw = fm.stringWidth("" + values[i][j]);
					g2.drawString("" + values[i][j], coordinates[index + 1][3].x + (columnWidth - fw) / 2, coordinates[index + 1][3].y - 10);
				}
				index++;
			}
			// Closes each group with a vertical line at the right edge of its last column.
			g2.drawLine(coordinates[index][0].x + columnWidth, coordinates[index][0].y - FACTOR, coordinates[index][23].x + columnWidth, coordinates[index][23].y - FACTOR / 2);
		}
		g2.drawLine(coordinates[0][0].x + columnWidth, coordinates[0][0].y - FACTOR, coordinates[0][23].x + columnWidth, coordinates[0][23].y - FACTOR / 2);
		g2.drawLine(coordinates[0][0].x + columnWidth, coordinates[0][0].y + 1, coordinates[length - 1][0].x + columnWidth, coordinates[length - 1][0].y + 1);
		g2.drawLine(coordinates[0][23].x + columnWidth, coordinates[0][23].y - FACTOR / 2, coordinates[length - 1][23].x + columnWidth, coordinates[length - 1][23].y - FACTOR / 2);

		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f));
		g2.drawLine(coordinates[0][2].x + columnWidth, coordinates[0][2].y, coordinates[length - 1][2].x + columnWidth, coordinates[length - 1][2].y);
		g2.drawLine(coordinates[0][3].x + columnWidth, coordinates[0][3].y, coordinates[length - 1][3].x + columnWidth, coordinates[length - 1][3].y);
		for (int i = 0; i < length; i++) {
			g2.drawLine(coordinates[i][2].x + columnWidth, coordinates[i][2].y, coordinates[i][3].x + columnWidth, coordinates[i][3].y);
		}

		fm = g2.getFontMetrics();
		// Rows 4 to 22 carry the labels 19 down to 1, the same mapping value = 23 - row that
		// places the dots.
		for (int i = 4; i < 23; i++) {
			String label = "" + (23 - i);
			int fw = fm.stringWidth(label) + 10;

			g2.drawString(label, coordinates[1][i].x - fw, coordinates[0][i].y - 15);
		}

		g2.setFont(new Font("Dialog", Font.BOLD, 18));
		fm = g2.getFontMetrics();
		index = 1;
		for (int i = 0; i < scale.length; i++) {
			int totalWidth = subtest[i].length * columnWidth;
			int fw = fm.stringWidth(scale[i]);

			g2.drawString(scale[i], coordinates[index][1].x + (totalWidth - fw) / 2, coordinates[index][1].y - 3);
			index += subtest[i].length;
		}

		g2.setColor(new Color(0.6f, 0.4f, 0.6f, 0.95f));
		g2.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f));
		index = 0;
		for (int i = 0; i < subtest.length; i++) {
			for (int j = 0; j < subtest[i].length; j++) {
				if (values[i][j] > 0) {
					// Maps value v to row 23 - v, so 19 lands on row 4 and 1 on row 22.
					int point = 5 + (18 - values[i][j]);
					if (j < subtest[i].length - 1) {
						// skip missing values to connect to the next existing point
						int k;
						// Scans forward within the same group for the next positive value,
						// stopping at the group's last subtest, so lines never cross groups. In
						// main's group {10, 0, 10}, k stops at 2 and the first and third dots are
						// joined.
						for (k = 1; values[i][j + k] <= 0 && subtest[i].length - 1 > j + k; k++);
						int point2 = 5 + (18 - values[i][j + k]);
						if (values[i][j + k] > 0) {
							g2.drawLine(coordinates[index + 1][point].x + columnWidth / 2 + 3, coordinates[index + 1][point].y - FACTOR / 2 + 10, coordinates[index + k + 1][point2].x + columnWidth / 2 + 3, coordinates[index + k + 1][point2].y - FACTOR / 2 + 10);
						}
					}

					g2.fillOval(coordinates[index + 1][point].x + columnWidth / 2 - 2, coordinates[index + 1][point].y - FACTOR / 2 + 5, 12, 12);
				}
				index++;
			}
		}

		g2.setColor(new Color(0x66, 0x70, 0xA4));
		// Draws a short tick on every value row of each subtest column.
		for (int i = 1; i < coordinates.length - 1; i++) {
			for (int j = 4; j < coordinates[i].length - 3; j++) {
				g2.drawLine(coordinates[i][j].x + columnWidth / 2 - 1, coordinates[i][j].y - FACTOR / 2 + 10, coordinates[i][j].x + columnWidth / 2 + 7, coordinates[i][j].y - FACTOR / 2 + 10);
			}
		}
		g2.dispose();
	}

	public void writeImageToPNG(File file) throws IOException {
		ImageIO.write(image, "png", file);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Renders sample data with four groups of 4, 5, 3 and 3 subtests and writes it to a fixed PNG
	 * path.
	 */
	public static void main(String[] args) {
		String[][] tests = new String[][]{{"GF", "WT", "AW", "AV"}, {"MT","MZ", "VP", "FW", "BE"}, {"ZN", "RD", "BZF"}, {"SYS", "ZST", "DT"}};
		String[] scale = new String[]{"SV", "WLD", "AGD", "VG"};

		int[][] values = new int[][]{{10, 5, 17, 3}, {12, 10, 8, 10, 12}, {10, 0, 10}, {10, 0, 10}};

		ValuepointProfile vp = new ValuepointProfile(scale, tests, values, 0);
		try {
			vp.writeImageToPNG(new File("d://temp/tmp_image1.png"));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
