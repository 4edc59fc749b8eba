/*
 * Builds the fonts, colours, paragraphs and table cells used to lay out PDF report content with
 * iText, in either a coloured or a grey-scale scheme. The scheme is fixed per instance: the
 * "color" user preference is read once when the object is created, and the constructor then
 * recolours the Font objects and swaps the colour fields to match. Every get method creates a new
 * Paragraph or PdfPCell from these fields, so all cells built by one instance follow the same
 * scheme. Most cell factories wrap a paragraph factory and differ only in which borders and
 * backgrounds they set.
 */
package de.valmevel.wais4.gui.report;

import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import de.valmevel.wais4.WAIS4;

import java.awt.Color;
import java.util.prefs.Preferences;

public class ITextFormats {

    /**
     * The Font references are final but the objects are mutable. The constructor sets their
     * colours after these initialisers run. Each instance creates its own fonts, so one instance's
     * scheme never changes another's.
     */
    public final Font BIG_HEADLINE = new Font(Font.HELVETICA, 20, Font.BOLD);

    public final Font HEADLINE = new Font(Font.HELVETICA, 12, Font.BOLD);
    public final Font SMALL_HEADLINE = new Font(Font.HELVETICA, 8, Font.BOLD);
    public final Font HUGE_TEXT = new Font(Font.HELVETICA, 30, Font.BOLD);

    public final Font BIG_TEXT = new Font(Font.HELVETICA, 11, Font.NORMAL);
    public final Font BIG_TEXT_WHITE = new Font(Font.HELVETICA, 11, Font.NORMAL);

    public final Font WHITE_TABLE_HEADLINE = new Font(Font.HELVETICA, 8, Font.BOLD);

    public final Font TEXT = new Font(Font.HELVETICA, 8, Font.NORMAL);
    public final Font REPORT_TEXT = new Font(Font.HELVETICA, 9, Font.NORMAL);
    public final Font COLORED_TEXT = new Font(Font.HELVETICA, 8, Font.NORMAL);

    public final Font TEXT_UNDERLINE = new Font(Font.HELVETICA, 8, Font.NORMAL | Font.UNDERLINE);
    public final Font TEXT_ITALICS = new Font(Font.HELVETICA, 8, Font.NORMAL | Font.ITALIC);
    public final Font TEXT_BOLD = new Font(Font.HELVETICA, 8, Font.BOLD);
    /**
     * Gets the dark headline colour only in colour mode. In grey-scale mode its colour is never
     * set, so it keeps the Font default.
     */
    public final Font TEXT_BOLD_COLORED = new Font(Font.HELVETICA, 8, Font.BOLD);
    public final Font BOLD_TEXT = new Font(Font.HELVETICA, 8, Font.BOLD);

    public final Font SMALL_TEXT = new Font(Font.HELVETICA, 7, Font.NORMAL);
    public final Font VERY_SMALL_TEXT = new Font(Font.HELVETICA, 2, Font.NORMAL);
    public final Font MEDIUM_TEXT = new Font(Font.HELVETICA, 7, Font.NORMAL);
    public final Font FOOTER = new Font(Font.HELVETICA, 6, Font.NORMAL | Font.ITALIC);


    /**
     * These colour fields are not final because the grey-scale branch of the constructor replaces
     * them. LIGHT_GRAY is already set when the constructor copies it, since all field initialisers
     * run before the constructor body.
     */
    public Color HEADLINE_COLOR_DARK = new Color(102, 112, 164);
    public Color HEADLINE_COLOR_LIGHT = new Color(173, 188, 223);
    public Color BACKGROUND_COLOR_DARK = new Color(102, 112, 164);
    public Color BACKGROUND_COLOR_LIGHT = new Color(173, 188, 223);

    public Color LIGHT_GRAY = new Color(215, 215, 215);
    public Color ULTRALIGHT_GRAY = new Color(240, 240, 240);

    /**
     * Read from the user Preferences node of WAIS4's package. A missing key gives true, so colour
     * mode is the default. Because it is an initialiser, the value is ready when the constructor
     * branches on it.
     */
    private final boolean color = Preferences.userNodeForPackage(WAIS4.class).getBoolean("color", true);

    public ITextFormats() {
        // In grey-scale, headline and accent colours become black and the white-on-dark fonts turn
        // black. The backgrounds become light greys at 0.75 and 0.95 intensity, so black text
        // stays readable on them.
        if (color == false) {
            HEADLINE_COLOR_DARK = Color.BLACK;
            HEADLINE_COLOR_LIGHT = LIGHT_GRAY;
            BIG_TEXT_WHITE.setColor(Color.BLACK);
            WHITE_TABLE_HEADLINE.setColor(Color.BLACK);

            HUGE_TEXT.setColor(Color.black);
            BIG_TEXT.setColor(Color.black);

            COLORED_TEXT.setColor(Color.black);
            BACKGROUND_COLOR_DARK = new Color(.75f, .75f, .75f);
            BACKGROUND_COLOR_LIGHT = new Color(.95f, .95f, .95f);

        } else {
            BIG_TEXT_WHITE.setColor(Color.WHITE);
            WHITE_TABLE_HEADLINE.setColor(Color.WHITE);
            HUGE_TEXT.setColor(HEADLINE_COLOR_DARK);
            BIG_TEXT.setColor(Color.black);
            COLORED_TEXT.setColor(HEADLINE_COLOR_DARK);
            TEXT_BOLD_COLORED.setColor(HEADLINE_COLOR_DARK);
        }
        // This runs after either branch, so the three headline fonts take whichever
        // HEADLINE_COLOR_DARK was chosen above: black in grey-scale, (102,112,164) in colour.
        HEADLINE.setColor(HEADLINE_COLOR_DARK);
        BIG_HEADLINE.setColor(HEADLINE_COLOR_DARK);
        SMALL_HEADLINE.setColor(HEADLINE_COLOR_DARK);
    }

    /**
     * Builds a left-aligned 12 pt bold headline. The overload below takes an iText Element
     * alignment constant instead.
     */
    public Paragraph getHeadline(final String text) {
        final Paragraph p = new Paragraph(text, HEADLINE);
        p.setAlignment(Element.ALIGN_LEFT);
        return p;
    }

    public Paragraph getHeadline(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, HEADLINE);
        p.setAlignment(alignment);
        return p;
    }


    /**
     * Big headlines default to centred, whereas getHeadline defaults to left.
     */
    public Paragraph getBigHeadline(final String text) {
        final Paragraph p = new Paragraph(text, BIG_HEADLINE);
        p.setAlignment(Element.ALIGN_CENTER);
        return p;
    }

    public Paragraph getBigHeadline(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, BIG_HEADLINE);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getSmallHeadline(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, SMALL_HEADLINE);
        p.setAlignment(alignment);
        return p;
    }

    /**
     * This and the following paragraph factories share one pattern: a new Paragraph in a single
     * font with the given Element alignment.
     */
    public Paragraph getText(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, TEXT);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getReportText(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, REPORT_TEXT);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getTextBold(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, TEXT_BOLD);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getTextItalics(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, TEXT_ITALICS);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getBigText(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, BIG_TEXT);
        p.setAlignment(alignment);
        return p;
    }

    /**
     * Uses the 8 pt bold WHITE_TABLE_HEADLINE font. That font is white in colour mode and black in
     * grey-scale, so the text stays readable on the BACKGROUND_COLOR_DARK fill of
     * getHeadlineCellWhite.
     */
    public Paragraph getBigTextWhite(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, WHITE_TABLE_HEADLINE);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getHugeText(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, HUGE_TEXT);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getVerySmallText(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, VERY_SMALL_TEXT);
        p.setAlignment(alignment);
        return p;
    }

    public Paragraph getSmallText(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, SMALL_TEXT);
        p.setAlignment(alignment);
        return p;
    }

    /**
     * Every side gets a white border, so on a white page the cell looks borderless while keeping
     * the default border width. getBorderlessCell instead sets the width to zero.
     */
    public PdfPCell getCellContent(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getText(text, alignment));
        cell.setBorderColor(Color.WHITE);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    /**
     * Uses the same 11 pt BIG_TEXT paragraph as getHeadlineCell(String), but with caller-chosen
     * alignment and the default border colour in both schemes.
     */
    public PdfPCell getHeadlineCell(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getBigText(text, alignment));
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    public PdfPCell getCellContenItalic(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getTextItalics(text, alignment));
        cell.setBorderColor(Color.WHITE);
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    /**
     * Uses 7 pt text and leaves the border widths and colours at the iText defaults.
     */
    public PdfPCell getBorderCellSmall(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getSmallText(text, alignment));
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    public PdfPCell getBorderCell(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getText(text, alignment));
        cell.setHorizontalAlignment(alignment);
        return cell;
    }

    /**
     * All sides are first coloured white, then the bottom alone gets BACKGROUND_COLOR_DARK at 0.5
     * pt. The result is a thin bottom rule that stands out against a white page.
     */
    public PdfPCell getBottomBorderCell(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getText(text, alignment));
        cell.setHorizontalAlignment(alignment);
        cell.setBorderWidthBottom(0.5f);
        cell.setBorderColor(Color.white);
        cell.setBorderColorBottom(BACKGROUND_COLOR_DARK);
        return cell;
    }

    /**
     * Bold accent text on the light background colour. The only border is a 1 pt bottom rule in
     * BACKGROUND_COLOR_DARK; the other three widths are zeroed.
     */
    public PdfPCell getLightBorderCell(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, TEXT_BOLD_COLORED);
        p.setAlignment(alignment);

        final PdfPCell cell = new PdfPCell(p);
        cell.setHorizontalAlignment(alignment);
        cell.setBackgroundColor(BACKGROUND_COLOR_LIGHT);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthTop(0.0f);
        cell.setBorderWidthBottom(1.0f);
        cell.setBorderColorBottom(BACKGROUND_COLOR_DARK);

        return cell;
    }

    /**
     * Mirrors getLightBorderCell: the 1 pt rule is on the top edge, and the bottom width is zeroed
     * instead.
     */
    public PdfPCell getLightBorderCell2(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, TEXT_BOLD_COLORED);
        p.setAlignment(alignment);

        final PdfPCell cell = new PdfPCell(p);
        cell.setHorizontalAlignment(alignment);
        cell.setBackgroundColor(BACKGROUND_COLOR_LIGHT);
        cell.setBorderWidthLeft(0.0f);
        cell.setBorderWidthRight(0.0f);
        cell.setBorderWidthBottom(0.0f);
        cell.setBorderWidthTop(1.0f);
        cell.setBorderColorTop(BACKGROUND_COLOR_DARK);

        return cell;
    }

    /**
     * A zero width on every side means no border is drawn, whatever the border colour.
     */
    public PdfPCell getBorderlessCell(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getText(text, alignment));
        cell.setHorizontalAlignment(alignment);
        cell.setBorderWidth(0);
        return cell;
    }

    /**
     * Builds the same cell as getCellContent: TEXT font with a white border on all sides.
     */
    public PdfPCell getCell(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getText(text, alignment));
        cell.setHorizontalAlignment(alignment);
        cell.setBorderColor(Color.white);
        return cell;
    }

    /**
     * Like getCell, but the text uses COLORED_TEXT. That font is the dark headline colour in
     * colour mode and black in grey-scale.
     */
    public PdfPCell getColoredTextCell(final String text, final int alignment) {
        final Paragraph p = new Paragraph(text, COLORED_TEXT);
        p.setAlignment(alignment);
        final PdfPCell cell = new PdfPCell(p);
        cell.setHorizontalAlignment(alignment);
        cell.setBorderColor(Color.white);
        return cell;
    }

    /**
     * Bold text on the light background colour, with the default border.
     */
    public PdfPCell getBorderCellBold(final String text, final int alignment) {
        final PdfPCell cell = new PdfPCell(getTextBold(text, alignment));
        cell.setHorizontalAlignment(alignment);
        cell.setBackgroundColor(BACKGROUND_COLOR_LIGHT);
        return cell;
    }

    /**
     * Centres a BIG_TEXT paragraph. Only in grey-scale is the border forced black; colour mode
     * keeps iText's default border colour.
     */
    public PdfPCell getHeadlineCell(final String text) {
        final PdfPCell cell = new PdfPCell(getBigText(text, Element.ALIGN_CENTER));

        if (color == false) {
            cell.setBorderColor(Color.BLACK);
        }
        return cell;
    }

    /**
     * Zeroes the left, right and top widths, leaving only the bottom border to underline the small
     * headline. That border is black in grey-scale and BACKGROUND_COLOR_DARK in colour.
     */
    public PdfPCell getSmallHeadlineCell(final String text) {
        final PdfPCell cell = new PdfPCell(getSmallHeadline(text, Element.ALIGN_CENTER));

        if (color == false) {
            cell.setBorderColor(Color.BLACK);
        } else {
            cell.setBorderColor(BACKGROUND_COLOR_DARK);
        }
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthTop(0);
        return cell;
    }

    /**
     * The cell has a dark background and a white border, with its text centred both horizontally
     * and vertically.
     */
    public PdfPCell getHeadlineCellWhite(final String text) {
        final PdfPCell cell = new PdfPCell(getBigTextWhite(text, Element.ALIGN_CENTER));
        cell.setBorderColor(Color.WHITE);
        cell.setBackgroundColor(BACKGROUND_COLOR_DARK);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return cell;
    }
}
