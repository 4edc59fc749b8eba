/*
 * Swing panel that paints one image centred horizontally, 10 px below the top, inside a grey
 * frame. It can also shade a strip along the image's left or right edge and draw a black arrow
 * triangle in it. The strip is one twentieth of the image width. Its x range is recomputed on each
 * paint into the left and right arrays, which getLeft and getRight expose. Those values are
 * therefore zero before the first paint with an image and follow the panel width afterwards.
 * setLeft, setRight and setHighlight change the shading state and repaint.
 */
package de.valmevel.wais4.gui.report;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

public class ImageComponent extends JPanel {

    private static final long serialVersionUID = -2077784274430624977L;

    private Image image = null;

    private boolean rightRect = false;
    private boolean leftRect = false;
    /**
     * Each array holds {start x, end x} of one edge strip, in panel coordinates.
     */
    private final int[] left = new int[2];
    private final int[] right = new int[2];
    private boolean highlight = false;

    public ImageComponent(final Image image) {
        this.image = image;
    }

    public ImageComponent() {

    }

    /**
     * Flushes the previous image before replacing it. The new image must be non-null with a known
     * size, since its width and height set the preferred size. The extra 20 px of height covers
     * the 10 px offset above the image and an equal gap below.
     */
    public void setImage(final Image image) {
        if (this.image != null) {
            this.image.flush();
        }
        this.image = image;
        setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null) + 20));
        revalidate();
        repaint();
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Painting works on a copy of the Graphics, so the rendering hints and the alpha composite
        // set below do not leak into later painting with g.
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (image != null) {
            // Example: a 400 px wide image in a 600 px wide panel gives margin 20 and imageX 100,
            // so left = {100, 120} and right = {480, 500}.
            final int margin = image.getWidth(null) / 20;
            final int imageX = (getWidth() - image.getWidth(null)) / 2;

            left[0] = imageX;
            left[1] = imageX + margin;

            right[1] = left[0] + image.getWidth(null);
            right[0] = right[1] - margin;

            g2.drawImage(image, imageX, 10, image.getWidth(null), image.getHeight(null), null);
            g2.setColor(Color.gray);
            g2.drawLine(imageX, 10, imageX + image.getWidth(null), 10);
            g2.drawLine(imageX, image.getHeight(null) + 10, imageX + image.getWidth(null), image.getHeight(null) + 10);

            g2.drawLine(imageX, 10, imageX, image.getHeight(null) + 10);
            g2.drawLine(image.getWidth(null) + imageX, 10, image.getWidth(null) + imageX, image.getHeight(null) + 10);

            // The composite set here also applies to the black arrow filled afterwards, so the
            // arrow shares the strip's 30 % or 10 % opacity. If both flags are set, only the left
            // strip and arrow are drawn.
            if (rightRect || leftRect) {
                if (highlight) {
                    g2.setComposite(AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER, 0.3f));
                } else {
                    g2.setComposite(AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER, 0.1f));
                }
                g2.setColor(Color.gray);
                if (leftRect) {
                    g2.fillRect(imageX, 10, margin, image.getHeight(null));
                } else if (rightRect) {
                    g2.fillRect(imageX + image.getWidth(null) - margin, 10, margin, image.getHeight(null));
                }

                g2.setColor(Color.black);
                g2.fill(this.getShape());
            }
        }
        // The border is painted with the original Graphics after the image, so it is not affected
        // by g2's composite.
        super.paintBorder(g);
        g2.dispose();
    }

    public void setRight(final boolean right) {
        if (right != rightRect) {
            rightRect = right;
            repaint();
        }

    }

    public void setLeft(final boolean left) {
        if (left != leftRect) {
            leftRect = left;
            repaint();
        }
    }

    /**
     * Returns 0 until paintComponent has run with an image. The index must be 0 or 1.
     */
    public int getLeft(final int index) {
        return left[index];
    }

    public int getRight(final int index) {
        return right[index];
    }

    /**
     * Repaints even when the value is unchanged, unlike setLeft and setRight.
     */
    public void setHighlight(final boolean h) {
        highlight = h;
        repaint();
    }

    /**
     * Builds the triangle inside the active strip. center is the image's vertical midpoint in
     * panel coordinates, and width is the strip width minus 10 px. On the left side the tip points
     * left at (left[0]+5, center+width/2), with the base at x = left[0]+width+5. On the right side
     * the base sits at right[0]+5 and the tip points right. With margin 20, width is 10, so the
     * left arrow spans x 105 to 115 and y center to center+10.
     */
    private Shape getShape() {
        final GeneralPath path = new GeneralPath();
        final int center = image.getHeight(null) / 2 + 10;
        final int width = left[1] - left[0] - 10;

        if (leftRect) {
            path.moveTo(left[0] + 5, width / 2 + center);
            path.lineTo(left[0] + width + 5, center);
            path.lineTo(left[0] + width + 5, width + center);
            path.lineTo(left[0] + 5, width / 2 + center);

        } else {
            path.moveTo(right[0] + 5, center);
            path.lineTo(right[0] + width + 5, width / 2 + center);
            path.lineTo(right[0] + 5, width + center);
            path.lineTo(right[0] + 5, center);

        }
        path.closePath();

        return path;
    }
}
