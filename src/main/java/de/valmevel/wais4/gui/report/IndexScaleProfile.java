/*
 * Draws a chart of numeric values into an in-memory RGB image while the constructor runs;
 * afterwards the image can only be read or saved as PNG. Each entry of scale gets a column with a
 * header cell for its text, a cell for its value, and a vertical axis graduated from 160 at the
 * top to 40 at the bottom in steps of 5. Values are plotted as filled dots joined by lines.
 * lowerValues and upperValues become short horizontal marks joined by a vertical bar. Any value of
 * zero or less counts as absent and is not drawn. All positions derive from one grid of points.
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

public class IndexScaleProfile {

    /**
     * coordinates[i][j] is column i (0 to scale.length) and row j (0 to 28), at x = 185i and y =
     * 41j - 30. Row 4 stands for 160, and each row further down is 5 less, so row 28 is 40.
     */
    private final Point[][] coordinates;

    private static final int FACTOR = 100;

    private static final BasicStroke MINIMUM_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND, 10.0f);
    private static final BasicStroke MEDIUM_STROKE = new BasicStroke(4.0f, BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND, 10.0f);

    private final BufferedImage image;

    private final Color highlight;

    public IndexScaleProfile(final String[] scale, final int[] values, final int[] lowerValues,
            final int[] upperValues) {
        highlight = new Color(0.5f, 0.3f, 0.5f, 0.8f);

        coordinates = new Point[scale.length + 1][29];
        for (int i = 0; i < scale.length + 1; i++) {
            for (int j = 0; j < 29; j++) {
                coordinates[i][j] = new Point((int) ((i * FACTOR) * 1.85f), j * 41 - 30);
            }
        }

        final int scaleCount = scale.length;

        // The width allows 200 px per scale plus 40. The 1148 px height reaches past row 28 at y
        // 1118.
        image = new BufferedImage((FACTOR * 2 * scaleCount) + 40, 1148, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2 = image.createGraphics();

        g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2.setColor(Color.white);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());



        // Draws a translucent band across the columns from y 576 to 601. It encloses the tick for
        // value 100, which sits at y 591 on row 16.
        g2.setColor(new Color(0.4f, .439f, 0.643f, .5f));
        g2.fillRect(coordinates[0][15].x + 15, coordinates[1][15].y - 11 + 2, (int) (FACTOR * scaleCount * 2.1) - 38,
                25);

        g2.setColor(Color.black);
        g2.setStroke(MEDIUM_STROKE);

        // The header consists of separators between neighbouring columns over rows 1 to 3, the two
        // outer verticals at x 100 and 185n + 100 running to the bottom, and horizontal rules at
        // rows 1, 2, 3 and 28. Scale texts go between rows 1 and 2, values between rows 2 and 3.
        for (int i = 1; i < scale.length; i++) {
            g2.drawLine(coordinates[i][1].x + FACTOR, coordinates[i][1].y - 1, coordinates[i][3].x + FACTOR,
                    coordinates[i][3].y - 3);
        }

        g2.drawLine(coordinates[scale.length][0].x + FACTOR, coordinates[scale.length][1].y,
                coordinates[scale.length][28].x + FACTOR, coordinates[scale.length][28].y - 10);
        g2.drawLine(coordinates[0][0].x + FACTOR, coordinates[0][1].y, coordinates[0][28].x + FACTOR,
                coordinates[0][28].y - 10);

        g2.drawLine(coordinates[0][1].x + FACTOR, coordinates[0][1].y - 2, coordinates[scale.length][1].x + FACTOR,
                coordinates[scale.length][1].y - 2);
        g2.drawLine(coordinates[0][28].x + FACTOR, coordinates[0][28].y - 8, coordinates[scale.length][28].x + FACTOR,
                coordinates[scale.length][28].y - 8);

        g2.drawLine(coordinates[0][2].x + FACTOR, coordinates[0][2].y, coordinates[scale.length][2].x + FACTOR,
                coordinates[scale.length][2].y);
        g2.drawLine(coordinates[0][3].x + FACTOR, coordinates[0][3].y - 3, coordinates[scale.length][3].x + FACTOR,
                coordinates[scale.length][3].y - 3);

        g2.setStroke(MINIMUM_STROKE);
        // Column i's axis runs at x = 185i + 195 from y 130 to 1083. Its ticks are drawn further
        // down at y = 41j - 65.
        for (int i = 0; i < scale.length; i++) {
            g2.drawLine(coordinates[i][4].x + 170 + 25, coordinates[i][4].y - 50 + 16, coordinates[i][28].x + 170 + 25,
                    coordinates[i][28].y - 50 + 15);
        }

        g2.setFont(new Font("Dialog", Font.BOLD, 28));
        FontMetrics fm = g2.getFontMetrics();
        // This is the offset from a row line to the text baseline, derived from the 28 pt font's
        // line height.
        final int height = 70 - fm.getHeight();

        for (int i = 0; i < scale.length; i++) {
            // Centres the text in a 100 px slot that starts at 185i + 140.
            final int width = 130 + ((100 - fm.stringWidth(scale[i])) / 2);
            g2.drawString(scale[i], coordinates[i][2].x + width + 10, coordinates[i][2].y - (height / 2) + 4);
        }

        for (int i = 0; i < values.length; i++) {
            try {
                // Non-positive values leave the value cell empty. An entry beyond the scale.length
                // + 1 columns throws, and the empty catch skips it.
                if (values[i] > 0) {
                    final int width = 120 + ((100 - fm.stringWidth(values[i] + "")) / 2);
                    g2.drawString(values[i] + "", coordinates[i][3].x + width + 20, coordinates[i][3].y
                            - (height / 2) + 4);
                }
            } catch (final Exception e) {
            }
        }

        g2.setFont(new Font("Dialog", Font.PLAIN, 25));
        fm = g2.getFontMetrics();

        // label starts at 160 on row 4 and drops by 5 per row, reaching 40 on row 28. Only
        // multiples of 10 are printed, giving 13 labels (160, 150, ..., 40), but every row gets a
        // tick on every axis.
        int label = 160;
        for (int i = 4; i < 29; i++) {
            if (label % 10 == 0) {
                final int width = ((75 - (fm.stringWidth(label + ""))) / 2) + 8;
                g2.drawString(label + "", coordinates[0][i].x + width, coordinates[0][i].y - 25 - 4);
            }
            label -= 5;
            for (int j = 0; j < scale.length; j++) {
                g2.drawLine(coordinates[j][i].x + 170 + 20, coordinates[j][i].y - 50 + 15, coordinates[j][i].x + 170
                        + 30, coordinates[j][i].y - 50 + 15);
            }
        }

        int point1;
        int point2;
        int row1;
        int row2;

        g2.setStroke(MEDIUM_STROKE);
        g2.setColor(highlight);

        for (int i = 1; i < values.length; i++) {
            final int value1 = values[i - 1];
            final int value2 = values[i];

            try {
                if (value1 > 0 && value2 > 0) {

                    // Maps a value to a y offset of 41 px per 5 points below 160, truncated by
                    // integer division; for example, 100 gives 60*41/5 = 492. Segments are drawn
                    // only between two positive neighbours. The x position does not depend on the
                    // row, so row1 and row2 only index into coordinates. A value below 35 or above
                    // 179 pushes the row outside 0 to 28, and the caught exception skips that
                    // segment.
                    point1 = (160 - values[i - 1]) * 41 / 5 + 105;
                    point2 = (160 - values[i]) * 41 / 5 + 105;
                    row1 = 35 - (value1 / 5);
                    row2 = 35 - (value2 / 5);

                    g2.drawLine(coordinates[i - 1][row1].x + 170 + 25, coordinates[i - 1][3].y + point1 - 100,
                            coordinates[i][row2].x + 170 + 25, coordinates[i][3].y + point2 - 100);

                }
            } catch (final Exception e) {
            }
        }

        // Each column gets a mark at each positive bound, a vertical bar when both bounds are
        // positive, then the value's 20 px dot. If lowerValues or upperValues is shorter than
        // scale, the failing access throws. The catch then ends that column's drawing, so its dot
        // is not drawn.
        for (int i = 0; i < scale.length; i++) {
            try {
                g2.setColor(highlight);

                if (lowerValues[i] > 0) {
                    point1 = (160 - lowerValues[i]) * 41 / 5 + 100;
                    g2.drawLine(coordinates[i][3].x + 170 + 15, coordinates[i][3].y + point1 - 100 + 6,
                            coordinates[i][3].x + 170 + 35, coordinates[i][3].y + point1 - 100 + 6);
                }

                if (upperValues[i] > 0) {
                    point1 = (160 - upperValues[i]) * 41 / 5 + 100;
                    g2.drawLine(coordinates[i][3].x + 170 + 15, coordinates[i][3].y + point1 - 100 + 6,
                            coordinates[i][3].x + 170 + 35, coordinates[i][3].y + point1 - 100 + 6);
                }

                if (lowerValues[i] > 0 && upperValues[i] > 0) {
                    point1 = (160 - lowerValues[i]) * 41 / 5 + 100;
                    point2 = (160 - upperValues[i]) * 41 / 5 + 100;
                    g2.drawLine(coordinates[i][3].x + 170 + 24, coordinates[i][3].y + point1 - 100 + 6,
                            coordinates[i][3].x + 170 + 24, coordinates[i][3].y + point2 - 100 + 6);
                }

                if (values[i] > 0) {
                    // For a value of 160, the dot's top is at y 90 and its centre at y 100, beside
                    // the row-4 tick at y 99.
                    point1 = (160 - values[i]) * 41 / 5 + 100;
                    g2.fillOval(coordinates[i][3].x + 170 + 15, coordinates[i][3].y + point1 - 100 - 3, 20, 20);
                }
            } catch (final Exception e) {
            }
        }

        g2.dispose();
    }

    public void writeImageToPNG(final File file) throws IOException {
        ImageIO.write(image, "png", file);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * Returns the BufferedImage held in the field, so drawing on the result also changes later PNG
     * output.
     */
    public Image getImage() {
        return image;
    }
}
