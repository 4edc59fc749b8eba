/*
 * Builds a PDF result report for one person's test session with the iText library and writes it to
 * a file. The main constructor runs the whole build. generateReport opens an A4 document and lays
 * out sections A to E in two columns through a ColumnText on the direct content. It then adds the
 * analysis sections F to L, the remarks, the behaviour comments and a short prose report with
 * document.add, each part switched on or off by a user preference. Each getSection method builds
 * and returns one table or chart image from the session's stored scores, using ITextFormats for
 * fonts, colors and pre-styled cells. A second instance, made with the one-argument constructor,
 * is registered as the page event handler: onOpenDocument creates its font and page-count
 * template, onEndPage draws each footer, and onCloseDocument writes the final page count into the
 * template shared by every footer.
 */
package de.valmevel.wais4.gui.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfCell;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.valmevel.tools.gui.ImageTools;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.data.DifferenceValue;
import de.valmevel.wais4.data.DiscrepanceValue;
import de.valmevel.wais4.data.IndexValue;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Extends PdfPageEventHelper so that an instance can receive the writer's page events. The
 * generating instance and the event instance are separate objects, and only the event instance
 * ever gets helv and total set.
 */
public class ReportGenerator extends PdfPageEventHelper {
	/**
	 * The tested person. Names, birthday and footer text are read from it, so it is set on both
	 * the generating instance and the page-event instance.
	 */
	private final Person person;

	/**
	 * Session whose raw, scaled and index scores fill every section. It stays null in the
	 * page-event instance, whose event methods never read it.
	 */
	private TestSession session;
	/**
	 * Target of the single FileOutputStream opened in generateReport.
	 */
	private File file;
	/**
	 * Style helper that supplies the fonts, colors, paragraphs and pre-styled cells used by every
	 * section, so the look is changed there rather than here.
	 */
	private final ITextFormats itext = new ITextFormats();
	/**
	 * One decimal place, used for percent ranks and base rates. The decimal separator follows the
	 * default locale, so 12.34 prints as 12.3 or 12,3.
	 */
	private static final DecimalFormat df1 = new DecimalFormat("0.0");
	/**
	 * Two decimal places, used for critical values, deviations and means, so 9.8 prints as 9.80.
	 */
	private static final DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * Zero-pads to at least two digits, so a month of 5 prints as 05 in section A.
	 */
	private static final DecimalFormat df00 = new DecimalFormat("00");

	/**
	 * Page-count placeholder. It is created in onOpenDocument and placed on every footer by
	 * onEndPage while still empty. onCloseDocument fills it once, when the total is known.
	 */
	protected PdfTemplate total;
	/**
	 * User preferences that switch report parts and color output on or off. Each read passes its
	 * own default, and the code here always uses true.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
	/**
	 * Helvetica font for the footer. It is created in onOpenDocument, so footer drawing depends on
	 * that event having run first on the same instance.
	 */
	protected BaseFont helv;

	/**
	 * Builds the report as a side effect: the file is written before the constructor returns.
	 * Failures are shown in dialogs and are not thrown to the caller.
	 */
	public ReportGenerator(Person person, TestSession session, File file) {
		this.file = file;
		this.person = person;
		this.session = session;

		// All three fields must be assigned before this call, because generation reads person,
		// session and file.
		generateReport();
	}

	/**
	 * Constructor for the Dummy class, only used for printing header and footer.
	 * 
	 * @param person
	 */
	public ReportGenerator(Person person) {
		// session and file stay null here. helv and total stay unset until the writer calls
		// onOpenDocument on this instance.
		this.person = person;
	}

	/**
	 * Writes every enabled part in a fixed order: the two-column overview, the analysis, remarks,
	 * comments and the short report. The "analysis1", "analysis2", "remarks", "comments" and
	 * "report" preferences each switch one part off. A missing preference counts as true.
	 * FileNotFoundException and DocumentException are reported in a dialog; the document is closed
	 * in every case.
	 */
	private void generateReport() {
		// A4 with 30 pt margins on each side, which leaves a text area 595 - 60 = 535 pt wide for
		// the column arithmetic below.
		Document document = new Document(PageSize.A4);
		document.setMargins(30, 30, 30, 30);

		try {
			// If the file cannot be opened for writing, the FileOutputStream throws
			// FileNotFoundException, and the first catch block reports it.
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			// A fresh one-argument instance handles page events, so the helv and total it sets in
			// onOpenDocument are the ones its onEndPage and onCloseDocument use.
			writer.setPageEvent(new ReportGenerator(person));
			document.addAuthor("Beispielverlag GmbH");
			// The test date in the title is written as getTestDay(2), (1) and (0), that is day,
			// month, year, with no zero padding.
			document.addTitle("WAIS-IV Testergebnisse von " + person.getName() + ", Testergebnis vom "
					+ session.getTestDay(2) + "." + session.getTestDay(1) + "." + session.getTestDay(0));
			document.addCreationDate();

			// Opening fires onOpenDocument on the event instance, so the footer font and template
			// exist before any page ends.
			document.open();
			// Page one: the left column gets the title, names and sections B and C; the right
			// column gets sections A, D and E.
			if (prefs.getBoolean("analysis1", true)) {
				// Code for two columns Partition

				float gutter = 20;
				int size = 2;
				float widthperc1 = 1;

				// With these margins both column widths come to (535 - 20) / 2 = 257.5 pt. The
				// widthperc factor scales a column as a share of that width.
				float colwidth1 = (document.right() - document.left() - (size - 1) * gutter) * widthperc1 / size;

				float widthperc2 = 1;

				float colwidth2 = (document.right() - document.left() - (size - 1) * gutter) * widthperc2 / size;
				float[] columnLefts = new float[size];

				// columnLefts[k] holds the left x-coordinate of column k. It is left
				// + k * (colwidth + gutter), so column 1 starts 277.5 pt right of the margin.
				for (int k = 0; k < size; k++) {
					columnLefts[k] = document.left() + (colwidth1 + gutter) * k;
				}

				// create a PdfContentByte from the writer
				PdfContentByte cb = writer.getDirectContent();

				// create a ColumnText object
				ColumnText ct = new ColumnText(cb);

				// Set where the text for the left column starts, how much vertical space
				// is between each row of text, the maximum height of the text and the
				// maximum width of the text
				ct.setLeading(0, 1.5f);
				// Formatting of the text column.
				ct.setSimpleColumn(document.left(), 0, document.right(), document.top());
				// Index into columnLefts. It starts at 0 for the left column and is advanced once,
				// to 1, for the right column.
				int actualColumn = 0; // first Column

				// The left column spans from the bottom margin to the top margin and is 257.5 pt
				// wide; this call replaces the full-width column set just before it.
				ct.setSimpleColumn(columnLefts[actualColumn], document.bottom(), columnLefts[actualColumn] + colwidth1,
						document.top());

				// Sections of Personal Information

				if (prefs.getBoolean("analysis1", true)) {
					Paragraph pAfter;
					Chunk cAfter;
					// The registered-mark chunk is built here, but it is appended only to the next
					// paragraph, after the long scale name.
					pAfter = itext.getHugeText("WAIS-IV", Element.ALIGN_CENTER);
					cAfter = new Chunk("®", itext.SMALL_TEXT);
					ct.addElement(pAfter);
					// Each go() lays out the pending elements in the current column, below what
					// was written before, so the order of addElement calls is the order on the
					// page.
					ct.go();

					pAfter = itext.getSmallHeadline("WECHSLER ADULT INTELLIGENCE SCALE - FORTH EDITION ",
							Element.ALIGN_CENTER);
					pAfter.add(cAfter);
					ct.addElement(pAfter);
					ct.go();

					ct.addElement(itext.getSmallHeadline("Deutsche Version hg. von H. Beispiel", Element.ALIGN_CENTER));
					ct.go();

					// Paragraphs holding only newlines serve as vertical spacers between the
					// blocks.
					ct.addElement(itext.getText("\n", Element.ALIGN_LEFT));
					ct.go();

					ct.addElement(itext.getText("\n", Element.ALIGN_LEFT));
					ct.go();

					ct.addElement(
							itext.getText("Name der Testperson: " + person.getFirstName() + " " + person.getLastName(),
									Element.ALIGN_LEFT));
					ct.go();

					ct.addElement(itext.getText("Testleiter/-in: " + session.getTester(), Element.ALIGN_LEFT));
					ct.go();

					// section B

					ct.addElement(itext.getText("\n\n", Element.ALIGN_LEFT));
					ct.go();
					// Tables set to 100 percent width fill the full column width.
					ct.addElement(getSectionB());
					ct.go();

					// section C

					ct.addElement(itext.getText("\n\n", Element.ALIGN_LEFT));
					ct.go();
					ct.addElement(getSectionC());
					ct.go();

					// switch Columns

					actualColumn++;
					// The right column starts 277.5 pt right of the left margin, and its top sits
					// 20 pt below the top margin. Later go() calls fill it from that top downward.
					ct.setSimpleColumn(columnLefts[actualColumn], document.bottom(), columnLefts[actualColumn] + colwidth2,
							document.top() - 20);

					// section A

					ct.addElement(getSectionA());
					ct.go();

					// section D

					ct.addElement(itext.getText("\n", Element.ALIGN_LEFT));
					ct.go();
					ct.addElement(itext.getBigText("D. Untertest-Wertpunkt-Profil", Element.ALIGN_LEFT));
					ct.go();
					ct.addElement(itext.getText("\n", Element.ALIGN_LEFT));
					ct.go();
					// getSectionD returns a chart image, or null when building it failed.
					ct.addElement(getSectionD());
					ct.go();

					// section E

					ct.addElement(itext.getBigText("E. Profil der Index-Werte und des Gesamt-IQ", Element.ALIGN_LEFT));
					ct.go();
					ct.addElement(itext.getText("\n", Element.ALIGN_LEFT));
					ct.go();
					// The index profile chart closes the right column.
					ct.addElement(getSectionE());
					ct.go();
				}
			}

			// Analysis 2

			if (prefs.getBoolean("analysis2", true)) {
				// The column text was drawn on the first page's direct content, outside the
				// document flow. Flow content added without this break would therefore start at
				// the top of that same page.
				document.newPage();
				document.add(itext.getHeadline("Analyse", Element.ALIGN_LEFT));
				document.add(itext.getSmallText("\n", Element.ALIGN_LEFT));
				document.add(itext.getBigText("F. Diskrepanzvergleiche", Element.ALIGN_LEFT));
				document.add(itext.getVerySmallText("\n", Element.ALIGN_LEFT));
				document.add(getSectionF());
				// Names the comparison basis. It is the ability level only when comparison1 is set
				// and scale 4 has a positive index. With comparison1 set and no such index, it is
				// the whole sample plus a pointer to the remarks. Otherwise it is the whole
				// sample.
				String comp = "der Gesamtstichprobe";

				if (session.isComparison1()) {
					if (session.getIndexScale()[4].getIndex() > 0)
						comp = "des Fähigkeitslevels";
					else
						comp = "der Gesamtstichprobe (bitte beachten Sie die Anmerkungen)";
				}
				// The printed significance level is .05 when significance1 is set, and .15
				// otherwise.
				String sign = ".15";
				if (session.isSignificance1())
					sign = ".05";

				document.add(itext.getSmallText(
						"Die Berechnung der Diskrepanzvergleiche erfolgte auf einem Signifikanzniveau von " + sign
								+ " auf der Basis " + comp + ".\n",
						Element.ALIGN_LEFT));
				document.add(itext.getBigText("G. Bestimmung von Stärken und Schwächen", Element.ALIGN_LEFT));
				document.add(itext.getVerySmallText("\n", Element.ALIGN_LEFT));
				document.add(getSectionG());

				// The basis for section G is the mean of the 10 subtests, or the mean of SV and
				// WLD when comparison2 is set. Its level comes from significance2.
				comp = "des Gesamtmittelwerts der 10 Untertests";
				if (session.isComparison2())
					comp = "des Mittelwerts von SV und WLD";

				sign = ".15";
				if (session.isSignificance2())
					sign = ".05";

				document.add(itext.getSmallText(
						"Die Bestimmung der Stärken und Schwächen erfolgte auf einem Signifikanzniveau von " + sign
								+ " auf der Basis " + comp + ".\n\n",
						Element.ALIGN_LEFT));

				// section H
				document.add(getSectionH());
				document.add(itext.getSmallText("\n", Element.ALIGN_LEFT));
				document.add(getProcessSection());
			}

			// The remarks page is added only when the preference is on and the remark text is not
			// empty.
			if (prefs.getBoolean("remarks", true) && session.getRemarks().length() > 0) {
				document.newPage();
				addRemarks(document);
			}

			// The comments page needs isComment() to be true as well as the preference.
			if (prefs.getBoolean("comments", true) && session.isComment()) {
				document.newPage();
				addComments(document);
			}

			// When enabled, the short report always starts on a page of its own.
			if (prefs.getBoolean("report", true)) {
				document.newPage();
				addReport(document);
			}
		} catch (FileNotFoundException e) {

			// The error is only reported here. The constructor still returns normally, and the
			// finally block closes the document.
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);

		} catch (DocumentException e) {

			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Closing the document triggers onCloseDocument, which fills in the total page count
			// on every footer. After an error it still ends the file, so no stream stays open.
			document.close();
		}
	}

	/**
	 * Runs once as the document closes, after the last page has ended. One is subtracted from the
	 * writer's current page number to give the count that is printed. Every footer refers to this
	 * one template, so every page shows the same total.
	 */
	public void onCloseDocument(PdfWriter writer, Document document) {

		total.beginText();
		total.setFontAndSize(helv, 8);
		// The template origin is the point that onEndPage places right after the "von " label.
		total.setTextMatrix(0, 0);
		total.showText(String.valueOf(writer.getPageNumber() - 1));
		total.endText();

	}

	public void onEndPage(PdfWriter writer, Document document) {

		PdfContentByte cb = writer.getDirectContent();
		// saveState and restoreState keep this footer's font and text settings from leaking into
		// other drawing on the page.
		cb.saveState();
		String text = "Seite " + writer.getPageNumber() + " von ";
		float textBase = document.bottom() - 8;
		// The label is shifted left by its own width plus the width of one "0" digit at 8 pt. It
		// therefore ends one digit-width before the right margin, and the count template is placed
		// in that gap.
		float textSize = helv.getWidthPoint(text, 8);
		float adjust = helv.getWidthPoint("0", 8);

		cb.beginText();
		cb.setFontAndSize(helv, 8);
		cb.setTextMatrix(document.right() - textSize - adjust, textBase);
		cb.showText(text);
		cb.setTextMatrix(document.left(), textBase);
		cb.showText("© 2018 Beispielverlag GmbH, 1. Auflage 2013; Musterstadt - Protokollbogen von "
				+ person.getFirstName() + " " + person.getLastName());
		cb.endText();
		// This adds the shared template while it is still empty; the digits appear only after
		// onCloseDocument fills it.
		cb.addTemplate(total, document.right() - adjust, textBase);
		cb.restoreState();

	}

	/**
	 * Runs when the document opens, before any page ends, and creates the two resources that
	 * onEndPage needs on this instance.
	 */
	public void onOpenDocument(PdfWriter writer, Document document) {
		total = writer.getDirectContent().createTemplate(100, 100);
		// The bounding box reaches to -20 on both axes, so anything drawn slightly left of or
		// below the template origin still falls inside it.
		total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
		try {
			helv = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
		} catch (Exception e) {
			// A page event method cannot throw checked exceptions, so font-loading errors are
			// wrapped in iText's unchecked ExceptionConverter.
			throw new ExceptionConverter(e);
		}
	}

	/**
	 * Builds the table that converts raw scores to scaled scores for 15 subtests. Each row holds
	 * the name, the raw score and five score cells. activeCell[i][j] for j from 1 to 5 decides
	 * whether score cell j shows the row's scaled score or is a dark filler. Column 0 of
	 * activeCell is never read by the loop. For example, row 0 is
	 * {true,false,true,false,false,true}, so its score appears in cells 2 and 5, while cells 1, 3
	 * and 4 are dark.
	 */
	private PdfPTable getSectionB() {
		boolean[][] activeCell = { { true, false, true, false, false, true },
				{ true, true, false, false, false, true }, { true, false, false, true, false, true },
				{ true, false, true, false, false, true }, { true, true, false, false, false, true },
				{ true, false, false, true, false, true }, { true, false, false, false, true, true },
				{ true, false, true, false, false, true }, { true, true, false, false, false, true },
				{ true, false, false, false, true, true }, { true, false, false, true, false, true },
				{ true, false, true, false, false, true }, { true, true, false, false, false, true },
				{ true, false, false, false, true, true }, { true, false, true, false, false, true } };

		// Seven columns: the name (2.8), the raw score (1) and five score columns, the last of
		// which is wider (1.4).
		float[] colsWidth = { 2.8f, 1, 1, 1, 1, 1, 1.4f };

		PdfPTable table = new PdfPTable(colsWidth); // a table with seven columns
		table.setWidthPercentage(100);

		// The headline spans all seven columns and keeps only its bottom border.
		PdfPCell cell = itext.getHeadlineCell("B. Umrechnung der Rohwerte in Wertpunkte"); // cell as headline
		cell.setColspan(7);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);

		table.addCell(cell);

		cell = itext.getHeadlineCellWhite("Untertest");
		table.addCell(cell);
		cell = itext.getHeadlineCellWhite("Roh-\nwert");
		table.addCell(cell);
		cell = itext.getHeadlineCellWhite("Wertpunkte");
		cell.setColspan(6);
		table.addCell(cell);

		for (int i = 0; i < 15; i++) {
			String raw = "";
			String index = "";

			// A negative raw or scaled score marks missing data, and its cell stays blank.
			if (session.getRawData(i) > -1)
				raw = "" + session.getRawData(i);

			// Scaled scores of rows 10 to 14 are put in parentheses, so 9 prints as (9). Rows 0 to
			// 9 print the number as is.
			if (session.getIndexData(i) > -1 && i < 10)
				index = "" + session.getIndexData(i);
			else if (session.getIndexData(i) > -1)
				index = "(" + session.getIndexData(i) + ")";

			// Rows 0 to 9 use the plain cell style and rows 10 to 14 the colored text style. Rows
			// 10, 11 and 13 get an asterisk that refers to the age footnote added under the table.
			if (i < 10)
				cell = itext.getCell(TestLabel.SUBTEST[i] + " (" + TestLabel.SUBTEST_SHORT[i] + ")", Element.ALIGN_LEFT);

			else if (i == 10 || i == 11 || i == 13)
				cell = itext.getColoredTextCell(TestLabel.SUBTEST[i] + " (" + TestLabel.SUBTEST_SHORT[i] + ")*",
						Element.ALIGN_LEFT);

			else
				cell = itext.getColoredTextCell(TestLabel.SUBTEST[i] + " (" + TestLabel.SUBTEST_SHORT[i] + ")",
						Element.ALIGN_LEFT);

			cell.setFixedHeight(20);
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell.setBorderWidthBottom(0.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			table.addCell(cell);

			cell = itext.getCell(raw, Element.ALIGN_CENTER);
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			cell.setBorderWidthBottom(0.5f);
			cell.setBorderWidthLeft(0);
			cell.setBorderWidthRight(0.5f);
			cell.setBorderColorRight(itext.BACKGROUND_COLOR_LIGHT);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			table.addCell(cell);

			for (int j = 1; j < activeCell[i].length; j++) {
				if (activeCell[i][j]) {
					cell = itext.getCell(index, Element.ALIGN_CENTER);
					cell.setBorderWidthBottom(0.5f);
					cell.setBorderWidthTop(0.5f);
					cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
					// Cells in score columns 4 and 5, and every cell of the last row, get a light
					// bottom border. Column 4 also gets a light right border.
					if (j >= 4 || i == 14)
						cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
					if (j == 4)
						cell.setBorderColorRight(itext.BACKGROUND_COLOR_LIGHT);

					table.addCell(cell);
				} else {
					PdfPCell pCell = itext.getCell("", Element.ALIGN_CENTER);

					pCell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
					table.addCell(pCell);
				}

			}

		}

		// The sum row starts with a label spanning the name and raw columns. It is followed by one
		// cell per entry of TestLabel.SCALE.
		cell = itext.getSmallHeadlineCell("Wertpunktsumme");
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setBorderWidthBottom(0);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		cell.setColspan(2);
		cell.setFixedHeight(20);
		table.addCell(cell);

		for (int i = 0; i < TestLabel.SCALE.length; i++) {
			String text = " ";
			// A sum of 0 or below stays blank here. Section C, in contrast, prints any sum above
			// -1, including 0.
			if (session.getIndexScale(i).getSumm() > 0)
				text = "" + session.getIndexScale(i).getSumm();

			cell = itext.getSmallHeadlineCell(text);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			cell.setBorderWidthLeft(0.5f);
			cell.setBorderWidthRight(0.5f);
			cell.setBorderColorLeft(Color.white);
			cell.setBorderColorRight(Color.white);
			cell.setBorderWidthBottom(0);
			cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
			table.addCell(cell);
		}

		// The footnote for the starred rows spans the name and raw columns of the last row.
		cell = itext.getCell("* nur 16-69 Jahre", Element.ALIGN_LEFT);
		cell.setBorderWidthLeft(0);
		cell.setBorderWidthRight(0);
		cell.setBorderWidthTop(0);
		cell.setColspan(2);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		// The scale abbreviations sit under the sums, in the same order, so sum i and label i line
		// up.
		for (int i = 0; i < TestLabel.SCALE.length; i++) {
			cell = itext.getSmallHeadlineCell(TestLabel.SCALE[i]);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
			table.addCell(cell);
		}

		return table;
	}

	/**
	 * Builds the table that converts scale sums into index values, percent ranks and confidence
	 * intervals for six scales. They are matched to getIndexScale(0) to (5) by position. The
	 * five-element cell array is refilled for every row and then styled and added in one inner
	 * loop.
	 */
	private PdfPTable getSectionC(){
		PdfPCell[] cell = new PdfPCell[] {new PdfPCell(),new PdfPCell(),new PdfPCell(),new PdfPCell(),new PdfPCell()};

		PdfPCell uCell = itext.getBorderCell(" ", Element.ALIGN_CENTER);
		uCell.setBackgroundColor(itext.LIGHT_GRAY);

		float[] colsWidth = {3, 1.5f, 1, 1,2};
		PdfPTable table = new PdfPTable(colsWidth);
		table.setWidthPercentage(100);

		// The headline spans all five columns and keeps only its bottom border.
		PdfPCell cell1 =itext.getHeadlineCell("C. Umrechnung der Wertpunktsummen\nin Index-Werte und Gesamt-IQ" ); // set as headline
		cell1.setColspan(5);
		cell1.setBorderWidthTop(0);
		cell1.setBorderWidthLeft(0);
		cell1.setBorderWidthRight(0);

		table.addCell(cell1);
		//second headline

		PdfPCell cell0  = itext.getHeadlineCellWhite("Indizes"); //Header
		cell0.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell0.setVerticalAlignment(Element.ALIGN_BOTTOM);
		cell0.setBorderWidth(0.5f);
		cell0.setBorderColor(Color.white);

		table.addCell(cell0);
		//Ende Indizes

		cell0 = itext.getHeadlineCellWhite("Wert-\npunkt-\nsumme");
		cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell0.setBorderWidth(0.5f);
		cell0.setBorderColor(Color.white);

		table.addCell(cell0);

		cell0 = itext.getHeadlineCellWhite("IQ-Wert"); 
		cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell0.setBorderWidth(0.5f);
		cell0.setBorderColor(Color.white);
		table.addCell(cell0);

		cell0 = itext.getHeadlineCellWhite("Pro-\nzent-\nrang"); 
		cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell0.setBorderWidth(0.5f);
		cell0.setBorderColor(Color.white);

		table.addCell(cell0);

		// The column heading and the interval bounds both follow isConfidence(): 95% goes with
		// level 1, and 90% with level 0.
		String confidence="Vertrauens-\nintervall ";
		
		if (session.isConfidence())
			confidence+="95%";
		else
			confidence+="90%";

		cell0 = itext.getHeadlineCellWhite(confidence);
		cell0.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell0.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell0.setBorderWidth(0.5f);
		cell0.setBorderColor(Color.white);
		table.addCell(cell0);

		//Array of fully long scale names
		String[] SCALE_LONG={"Sprachverständnis","Wahrnehmungsgebun-\ndenes Logisches Denken","Arbeitsgedächtnis","Verarbeitungs-\ngeschwindigkeit","Gesamt-IQ","Allgemeiner Fähigkeitsindex (AFI)"};

		int level=0;

		if (session.isConfidence())
			level=1;

		for (int i=0; i<SCALE_LONG.length; i++){

			cell[0]=itext.getCell(SCALE_LONG[i], Element.ALIGN_LEFT);

			String text=" ";
			// The sum is printed when it is above -1. For scales 0, 1, 4 and 5 an asterisk follows
			// when getInterpolatedScale reports the scale as interpolated, giving for example "45
			// *".
			if (session.getIndexScale(i).getSumm()>-1) {
				cell[1]=itext.getCell(""+session.getIndexScale(i).getSumm(), Element.ALIGN_CENTER);
				text =session.getIndexScale(i).getSumm()+"";
				if (i==0||i==1||i==4||i==5){ //if a interpolated-symbol is needed write a *
					if (session.getInterpolatedScale(i))
						text+=" *";
				}
			}
			cell[1]=itext.getCell(text, Element.ALIGN_CENTER);

			text=" ";
			if (session.getIndexScale(i).getIndex()>-1)
				text=session.getIndexScale(i).getIndex()+"";
			cell[2]= itext.getCell(text, Element.ALIGN_CENTER);

			// The percent rank uses mode 1, so a modificator of -1 or 1 adds "<" or ">", for
			// example "< 0.1".
			if(session.getIndexScale(i).getPercentValue()>=0){
				cell[3] = itext.getCell(this.getPRText(session.getIndexScale(i).getPercentValue(), 1,session.getIndexScale(i).getModificator()), Element.ALIGN_CENTER);
			}else
				cell[3] = itext.getCell("", Element.ALIGN_CENTER);

			// Both bounds default to -1. Any exception from the getters leaves them at -1, and the
			// cell stays blank, as it does when either bound is negative. Otherwise the cell reads
			// "lower-upper", for example 95-107.
			int uppervalue=-1;
			int lowervalue=-1;

			try{
				uppervalue=session.getIndexScale(i).getConfidenceMax(level);
				lowervalue=session.getIndexScale(i).getConfidenceMin(level);
			}catch (Exception e){}

			if (uppervalue>=0 && lowervalue >= 0)
				cell[4] = itext.getCell(lowervalue+"-"+uppervalue, Element.ALIGN_CENTER);
			else
				cell[4] = itext.getCell("", Element.ALIGN_CENTER);



			// Columns 1 and 3, the sum and the percent rank, are shaded. Rows 4 and 5 get a
			// heavier dark bottom border.
			for (int j=0; j<cell.length; j++){
				if (j==1 || j==3)
					cell[j].setBackgroundColor(itext.HEADLINE_COLOR_LIGHT);

				cell[j].setBorderWidthLeft(0);
				cell[j].setBorderWidthRight(0);
				if(i>=4){
					cell[j].setBorderWidthBottom(1);
					cell[j].setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
				}

				cell[j].setFixedHeight(20);
				cell[j].setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

				table.addCell(cell[j]);

			}


		}

		// The footnote row is added only when at least one of the starred scales was interpolated.
		if (session.getInterpolatedScale(0)||session.getInterpolatedScale(1)||session.getInterpolatedScale(4)||session.getInterpolatedScale(5)){
			cell[0]=itext.getBorderlessCell("* Skala wurde hochgerechnet", Element.ALIGN_RIGHT);
			cell[0].setColspan(5);

			table.addCell(cell[0]);

		}
		return table;

	}



	/**
	 * Builds the age table. It has rows for test date, birth date and age, each split into year,
	 * month and day columns.
	 */
	private PdfPTable getSectionA(){

		float[] colwidth = {2, 1, 1, 1};  // first column twice the width of the other columns

		PdfPTable table = new PdfPTable(colwidth);

		//Cell set Personal Information
		table.setWidthPercentage(100);
		// The headline fills the first column, and the next cell spans the other three, which
		// completes the row.
		PdfPCell cell = itext.getHeadlineCell("A. Lebensalter", Element.ALIGN_LEFT);
		cell.setBorder(Rectangle.NO_BORDER);
		table.addCell(cell);

		cell =itext.getHeadlineCellWhite("Berechnung des Lebensalters");
		cell.setBorderWidth(0.5f);
		cell.setBorderColor(Color.white);

		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setColspan(3);
		table.addCell(cell);

		//Cell set date

		cell = itext.getCellContent("", Element.ALIGN_CENTER);
		cell.setBorderWidth(0.5f);
		cell.setBorderColor(Color.white);
		table.addCell(cell);

		cell =itext.getBorderCellBold("Jahr", Element.ALIGN_CENTER);
		cell.setBorderWidth(0.5f);
		cell.setBorderColor(Color.white);
		table.addCell(cell);

		cell =itext.getBorderCellBold("Monat", Element.ALIGN_CENTER);
		cell.setBorderWidth(0.5f);
		cell.setBorderColor(Color.white);
		table.addCell(cell);

		cell =itext.getBorderCellBold("Tag", Element.ALIGN_CENTER);
		cell.setBorderWidth(0.5f);
		cell.setBorderColor(Color.white);
		table.addCell(cell);

		// In all three arrays, index 0 is the year, 1 the month and 2 the day, matching the column
		// headings.
		int[] testday = session.getTestDay();
		int[] age = session.getAge();
		int[] birthday = person.getBirthDay();


		cell = itext.getBorderCell("Testdatum", Element.ALIGN_CENTER);
		cell.setBackgroundColor(Color.white);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		// The year prints unpadded; month and day go through df00.
		cell = itext.getBorderCell(testday[0]+"", Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell(df00.format(testday[1]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell(df00.format(testday[2]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell("Geburtsdatum", Element.ALIGN_CENTER);
		cell.setBackgroundColor(Color.white);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);

		table.addCell(cell);

		cell = itext.getBorderCell(birthday[0]+"", Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell(df00.format(birthday[1]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell(df00.format(birthday[2]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(.5f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);





		cell = itext.getBorderCell("Lebensalter", Element.ALIGN_CENTER);
		cell.setBorderWidthRight(0);
		cell.setBackgroundColor(Color.white);
		cell.setBorderColor(Color.white);
		// A thicker 1 pt dark bottom border closes the table under the age row.
		cell.setBorderWidthBottom(1f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);



		table.addCell(cell);

		// All three age parts are zero padded, so an age of 7 prints as 07.
		cell = itext.getBorderCell(df00.format(age[0]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(1f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell(df00.format(age[1]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(1f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		cell = itext.getBorderCell(df00.format(age[2]), Element.ALIGN_CENTER);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.setBorderColor(Color.white);
		cell.setBorderWidthBottom(1f);
		cell.setBorderColorBottom(itext.BACKGROUND_COLOR_DARK);
		table.addCell(cell);

		return table;
	}

	/**
	 * Builds the scaled-score profile chart as an image. tests, scale and values run in parallel:
	 * group k belongs to scale k, and values[k][m] is the scaled score for tests[k][m]. For
	 * example, the first group takes scores 1, 4, 8 and 12 from getIndexData.
	 */
	private Image getSectionD(){

		String[][] tests ={{"GF","WT","AW","AV"},{"MT","MZ","VP","FW","BE"},{"ZN","RD","BZF"},{"SYS","ZST","DT"}};
		String[] scale = {"SV","WLD","AGD","VG"};
		int[][] values = {{session.getIndexData(1),session.getIndexData(4),session.getIndexData(8),session.getIndexData(12)},
				{session.getIndexData(0),session.getIndexData(3),session.getIndexData(7),session.getIndexData(11),session.getIndexData(14)},
				{session.getIndexData(2),session.getIndexData(5),session.getIndexData(10)},
				{session.getIndexData(6),session.getIndexData(9),session.getIndexData(13)}};


            
		ValuepointProfile vp = new ValuepointProfile(scale,tests,values,0);
		try {
			// With the "color" preference off, the chart bitmap is converted to gray before it is
			// embedded. Color is the default.
			boolean color = prefs.getBoolean("color", true);
			Image image;

			if (!(color))
				image = Image.getInstance(ImageTools.convertToGray(vp.getImage()), null);
			else
				image = Image.getInstance(vp.getImage(), null);

			return image;
		} catch (IOException e) {
			// After the dialog, control falls through to the final return, so the caller receives
			// null.
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);

		} catch (BadElementException e) {
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);

		}
		return null;
	}


	/**
	 * Builds the index profile chart for the four indices and the full-scale IQ. Each point
	 * carries its confidence bounds at the level chosen by isConfidence().
	 */
	private Image getSectionE(){
		String[] scale ={"SV","WLD","AGD","VG","Gesamt-IQ"};
		int[] values = {session.getIndexScale(0).getIndex(),session.getIndexScale(1).getIndex(),session.getIndexScale(2).getIndex(),session.getIndexScale(3).getIndex(),session.getIndexScale(4).getIndex()};
		int level=0;
		if (session.isConfidence())
			level=1;
		// The lower and upper bounds follow the same scale order, 0 to 4, as values and scale.
		int[] lowerValues = {session.getIndexScale(0).getConfidenceMin(level),session.getIndexScale(1).getConfidenceMin(level),session.getIndexScale(2).getConfidenceMin(level),session.getIndexScale(3).getConfidenceMin(level),session.getIndexScale(4).getConfidenceMin(level)};
		int[] upperValues = {session.getIndexScale(0).getConfidenceMax(level),session.getIndexScale(1).getConfidenceMax(level),session.getIndexScale(2).getConfidenceMax(level),session.getIndexScale(3).getConfidenceMax(level),session.getIndexScale(4).getConfidenceMax(level)};


		IndexScaleProfile isp = new IndexScaleProfile(scale,values,lowerValues,upperValues);
		try {
			boolean color = prefs.getBoolean("color", true);
			Image image;

			if (!(color))
				image = Image.getInstance(ImageTools.convertToGray(isp.getImage()), null);
			else
				image = Image.getInstance(isp.getImage(), null);

			return image;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);

		} catch (BadElementException e) {
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetretene. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
					"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);

		}

		return null;
	}

	/**
	 * Writes the remark text as an unnumbered list with one item per line of getRemarks(). A
	 * DocumentException is reported in a dialog, and the rest of the report still runs.
	 */
	private void addRemarks(Document document) {

		try {

			document.add(itext.getHeadline("\nAnmerkungen zur Testauswertung\n"));
			document.add(itext.getText("Bei der Testauswertung wurden folgende Aspekte berücksichtigt:", Element.ALIGN_LEFT));
			String[] problems = session.getRemarks().split("\n");
			// An unnumbered list with a 10 pt indent for the item symbol.
			List list = new List(false,10f);

			for (int i = 0; i < problems.length; i++) {
				ListItem listItem=new ListItem(problems[i],itext.TEXT);
				list.add(listItem);
			}
			document.add(list);

		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
							"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Writes one heading and one text block for each non-empty comment. comments[i] is labelled
	 * with TestLabel.COMMENTS[i], so the two arrays are matched by index.
	 */
	private void addComments(Document document) {

		try {
			document.add(itext.getBigHeadline("Verhaltensbeobachtungen", Element.ALIGN_LEFT));
			document.add(itext.getSmallText("\n",Element.ALIGN_LEFT));

			String[] comments = session.getComments();
			for (int i = 0; i < comments.length; i++) {
				if (comments[i].length() > 0) {
					document.add(itext.getHeadline(TestLabel.COMMENTS[i] + "\n"));
					document.add(itext.getText(comments[i] + "\n\n\n", Element.ALIGN_LEFT));
					document.add(itext.getSmallText("\n",Element.ALIGN_LEFT));

				}
			}

		} catch (DocumentException e) {
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
							"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Builds the discrepancy comparison table as a two-column outer table. The narrow left column
	 * holds a blank corner and then rotated level labels. The wide right column holds nested
	 * tables: the header, rows 0 to 6 of getScaleDifference for the index level, and rows 7 and 8
	 * for the subtest level. getScaleDifference therefore has to supply at least nine entries.
	 */
	private PdfPTable getSectionF() {
		float[] firstCol = { 0.7f };
		PdfPTable borderTable = new PdfPTable(new float[] { 0.7f, 7.1f });
		borderTable.setWidthPercentage(100);
		// The default cell style applies to the cells the outer table creates around each nested
		// table.
		borderTable.getDefaultCell().setBorderColor(Color.WHITE);

		PdfPCell cell;
		cell = itext.getHeadlineCell(" ", Element.ALIGN_LEFT);
		cell.setBorderWidth(0);
		cell.setBorderColor(Color.WHITE);
		cell.setVerticalAlignment(PdfCell.ALIGN_TOP);

		PdfPTable nestedTable0a;

		nestedTable0a = new PdfPTable(firstCol);
		nestedTable0a.addCell(cell);
		borderTable.addCell(nestedTable0a);

		float[] colsWidth = { 4, 1, 1, 1, 1, 1.2f, 1.2f };

		PdfPTable nestedTable0;
		nestedTable0 = new PdfPTable(colsWidth);
		nestedTable0.setWidthPercentage(100);

		String[] headline = { "Index/Untertest", "Wert 1", "Wert 2", "Differenz", "Kritischer\nWert",
				"Signifikante\nDifferenz", "Grundrate\n" };

		for (int i = 0; i < headline.length; i++) {
			cell = itext.getHeadlineCellWhite(headline[i]);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

			nestedTable0.addCell(cell);
		}

		borderTable.addCell(nestedTable0);

		DifferenceValue[] scaleDifference = session.getScaleDifference();
		PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth) };

		PdfPTable[] colTable = { new PdfPTable(firstCol), new PdfPTable(firstCol) };

		Paragraph p;
		p = new Paragraph("Index-\nebene", itext.WHITE_TABLE_HEADLINE);

		cell = new PdfPCell(p);

		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		// The label is rotated 90 degrees so that it reads upward alongside that level's rows.
		cell.setRotation(90);
		colTable[0].addCell(cell);
		borderTable.addCell(colTable[0]);
		for (int i = 0; i < 7; i++) {
			// missing becomes true as soon as either value is negative. From then on, the
			// difference, critical value, significance and base rate of that row stay blank.
			boolean missing = false;

			cell = itext.getBorderCell(scaleDifference[i].getScale1() + " - " + scaleDifference[i].getScale2(),
					PdfCell.ALIGN_LEFT);
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (scaleDifference[i].getValue1() > -1)
				cell = itext.getBorderCell(scaleDifference[i].getValue1() + "", PdfCell.ALIGN_CENTER);
			else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
				missing = true;
			}
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);

			nestedTable[0].addCell(cell);

			if (scaleDifference[i].getValue2() > -1)
				cell = itext.getBorderCell(scaleDifference[i].getValue2() + "", PdfCell.ALIGN_CENTER);
			else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
				missing = true;
			}
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (scaleDifference[i].getValue1() > -1 && scaleDifference[i].getValue2() > -1)
				cell = itext.getBorderCell(scaleDifference[i].getDifference() + "", PdfCell.ALIGN_CENTER);
			else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
				missing = true;
			}
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);

			nestedTable[0].addCell(cell);

			if (!missing && scaleDifference[i].getCriticalValue() > -1)
				cell = itext.getBorderCell(df2.format(scaleDifference[i].getCriticalValue()), PdfCell.ALIGN_CENTER);
			else
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (!missing)
				cell = itext.getBorderCell(scaleDifference[i].significanceText(), PdfCell.ALIGN_CENTER);
			else
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);

			nestedTable[0].addCell(cell);

			// A base rate is shown only for complete rows whose rate is 0 or more. If the absolute
			// difference is above 40 and the rate is positive, "< " marks it as a bound: a
			// difference of -45 with a rate of 0.1 gives "< 0.1%". A significance text of "Nein"
			// clears it again.
			String baserate = "";
			if (!missing && scaleDifference[i].getBaserate() >= 0) {
				if (Math.abs(scaleDifference[i].getDifference()) > 40 && scaleDifference[i].getBaserate() > 0)
					baserate = "< ";
				baserate += df1.format(scaleDifference[i].getBaserate()) + "%";
			}

			if (scaleDifference[i].significanceText().equals("Nein"))
				baserate = "";
				cell = itext.getBorderCell(baserate, PdfCell.ALIGN_CENTER);
		    cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
		    cell.setFixedHeight(16);
		    cell.setBorderColor(Color.WHITE);
		    cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

		}

		borderTable.addCell(nestedTable[0]);
		// Fresh nested tables for the subtest level. The column header is not repeated there.
		nestedTable[0] = new PdfPTable(colsWidth);
		nestedTable[1] = new PdfPTable(colsWidth);

		colTable[0] = new PdfPTable(firstCol);
		colTable[1] = new PdfPTable(firstCol);

		p = new Paragraph("Unter-\ntest-\nebene", itext.WHITE_TABLE_HEADLINE);

		cell = new PdfPCell(p);
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorderColor(Color.WHITE);
		cell.setRotation(90);
		colTable[0].addCell(cell);
		borderTable.addCell(colTable[0]);

		// The subtest rows label the pair with the small border cell. Their base rate also
		// requires isSignificant(), and it never gets the "< " marker.
		for (int i = 7; i < 9; i++) {

			boolean missing = false;

			cell = itext.getBorderCellSmall(scaleDifference[i].getScale1() + " - " + scaleDifference[i].getScale2(),
					PdfCell.ALIGN_LEFT);
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (scaleDifference[i].getValue1() > -1)
				cell = itext.getBorderCell(scaleDifference[i].getValue1() + "", PdfCell.ALIGN_CENTER);
			else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
				missing = true;
			}

			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (scaleDifference[i].getValue2() > -1)
				cell = itext.getBorderCell(scaleDifference[i].getValue2() + "", PdfCell.ALIGN_CENTER);
			else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
				missing = true;
			}

			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (scaleDifference[i].getValue1() > -1 && scaleDifference[i].getValue2() > -1)
				cell = itext.getBorderCell(scaleDifference[i].getDifference() + "", PdfCell.ALIGN_CENTER);
			else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
				missing = true;
			}
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);

			nestedTable[0].addCell(cell);

			if (!missing && scaleDifference[i].getCriticalValue() > -1) {
				cell = itext.getBorderCell(df2.format(scaleDifference[i].getCriticalValue()), PdfCell.ALIGN_CENTER);
			} else {
				cell = itext.getBorderCell("", PdfCell.ALIGN_CENTER);
			}

			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);

			if (!missing){
				cell = itext.getBorderCell(scaleDifference[i].significanceText(), PdfCell.ALIGN_CENTER);
			}else{
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
			}

			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);

			nestedTable[0].addCell(cell);

			String baserate = "";
			if (!missing && scaleDifference[i].getBaserate() >= 0 && scaleDifference[i].isSignificant())
				baserate += df1.format(scaleDifference[i].getBaserate()) + "%";

			cell = itext.getBorderCell(baserate, PdfCell.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
			cell.setFixedHeight(16);
			cell.setBorderColor(Color.WHITE);
			cell.setBorderWidthBottom(.5f);
			cell.setBorderColorBottom(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);


		}

		borderTable.addCell(nestedTable[0]);

		return borderTable;
	}

	/**
	 * Builds the strengths-and-weaknesses table, with one row per entry of getDiscSubTest(). A
	 * negative value or mean stays blank, and so does an infinite deviation or critical value,
	 * which marks a figure that was not computed.
	 */
	private PdfPTable getSectionG() {
		PdfPCell cell;

		float[] colsWidth = { 2.2f, 1, 1, 1, 1.2f, 1.3f, 1.5f };

		PdfPTable nestedTable0;
		nestedTable0 = new PdfPTable(colsWidth);
		nestedTable0.setWidthPercentage(100);

		String[] headline = { "Untertest", "Untertest-\nWertpunkt", "Wertpunkt-\nmittel", "Abweichung zum Mittelwert",
				"Kritischer Wert", "Stärke\noder\nSchwäche", "Grundrate" };

		for (int i = 0; i < headline.length; i++) {
			cell = itext.getHeadlineCellWhite(headline[i]);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

			nestedTable0.addCell(cell);
		}

		DiscrepanceValue[] dV = session.getDiscSubTest();

		for (int i = 0; i < dV.length; i++) {

			nestedTable0.addCell(itext.getBottomBorderCell(dV[i].getLabel1(), Element.ALIGN_LEFT));

			String text = " ";
			if (dV[i].getValue1() > -1)
				text = dV[i].getValue1() + "";

			nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));

			text = " ";
			if (dV[i].getScaleMean() > -1)
				text = df2.format(dV[i].getScaleMean());

			nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));

			text = " ";

			if (!Float.isInfinite((dV[i].getDeviation())))
				text = df2.format(dV[i].getDeviation());

			nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));

			text = " ";

			if (!Float.isInfinite((dV[i].getCriticalValue()))) {
				text = df2.format(dV[i].getCriticalValue());

			}
			cell = itext.getBottomBorderCell(text, Element.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);

			nestedTable0.addCell(cell);

			text = " ";
			// A label appears only when the deviation is finite, its absolute value exceeds the
			// critical value, and the critical value is above negative infinity; the sign of the
			// deviation picks the label. Example: a deviation of -3.20 against a critical value of
			// 2.50 gives Schwäche, while +1.00 gives no label.
			if (!Float.isInfinite(dV[i].getDeviation())
					&& Math.abs(dV[i].getDeviation()) > dV[i].getCriticalValue()
					&& dV[i].getCriticalValue() > Float.NEGATIVE_INFINITY) {
				if (dV[i].getDeviation() < 0)
					text = "Schwäche";
				else
					text = "Stärke";
			}

			nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));

			if (!Float.isInfinite(dV[i].getDeviation())
					&& Math.abs(dV[i].getDeviation()) > dV[i].getCriticalValue()
					&& dV[i].getCriticalValue() > Float.NEGATIVE_INFINITY) {

				// The base-rate column shows getResult() under the same condition as the label,
				// and a single space otherwise.
				text = dV[i].getResult();
			} else
				text = " ";

			cell = itext.getBottomBorderCell(text, Element.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable0.addCell(cell);

		}

		return nestedTable0;
	}

	/**
	 * Builds the means table for all 10 subtests, the 3 SV subtests and the 3 WLD subtests. Each
	 * mean array holds the sum at index 0 and the mean at index 1, and negative entries stay
	 * blank.
	 */
	private PdfPTable getSectionH(){
		PdfPCell cell;

		double[][] mean=new double[3][];
		mean[0]=session.getMeanCoreTestValues();
		mean[1]=session.getMeanSVTestValues();
		mean[2]=session.getMeanWLDValues();



		float[] colsWidth = {1, 1,1,2};

		PdfPTable nestedTable0;
		nestedTable0 = new PdfPTable(colsWidth);
		nestedTable0.setWidthPercentage(100);

		String[] headline = { "H.", "Alle 10 Untertests", "3 Untertests des Index SV", "3 Untertests des Index WLD"
		};

		for (int i = 0; i < headline.length; i++) {
			if (i==0){
				// The first header cell holds the section letter, borderless, instead of a dark
				// column title.
				cell = itext.getHeadlineCell("H.", Element.ALIGN_LEFT);
				cell.setBorderWidth(0);
				cell.setBorderColor(Color.WHITE);
				cell.setVerticalAlignment(PdfCell.ALIGN_TOP);
			}
			else  {
				cell = itext.getHeadlineCellWhite(headline[i]);
				cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
				cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

			}
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);

			nestedTable0.addCell(cell);
		}



		String text=" ";
		nestedTable0.addCell(itext.getBottomBorderCell("Summe der Wertpunkte", Element.ALIGN_LEFT));

		text=" ";
		// Sums are cast to int, which drops any fraction, so 98.0 prints as 98.
		if (mean[0][0]>=0)
			text=(int)mean[0][0]+"";
		nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));
		text=" ";
		if (mean[1][0]>=0)
			text=(int)mean[1][0]+"";
		nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));
		text=" ";
		if (mean[2][0]>=0)
			text=(int)mean[2][0]+"";
		nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));

		nestedTable0.addCell(itext.getBottomBorderCell("Anzahl der Untertests", Element.ALIGN_LEFT));

		// The divisors are fixed text and are not read from the session.
		nestedTable0.addCell(itext.getBottomBorderCell("÷ 10", Element.ALIGN_CENTER));
		nestedTable0.addCell(itext.getBottomBorderCell("÷ 3", Element.ALIGN_CENTER));
		nestedTable0.addCell(itext.getBottomBorderCell("÷ 3", Element.ALIGN_CENTER));

		nestedTable0.addCell(itext.getBottomBorderCell("Mittelwert", Element.ALIGN_LEFT));

		text=" ";
		if (mean[0][1]>=0)
			text=df2.format(mean[0][1])+"";
		nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));
		text=" ";
		if (mean[1][1]>=0)
			text=df2.format(mean[1][1])+"";
		nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));
		text=" ";
		if (mean[2][1]>=0)
			text=df2.format(mean[2][1])+"";
		nestedTable0.addCell(itext.getBottomBorderCell(text, Element.ALIGN_CENTER));

		return nestedTable0;

	}

	/**
	 * Lays out the process block as a three-column table. Row one holds the title cell and the two
	 * halves of section I. Row two holds section J across all three columns. Row three holds
	 * section K, followed by section L across two columns. Every cell uses a 2 pt border in its
	 * background color, so the block reads as one shaded panel.
	 */
	private PdfPTable getProcessSection(){
		float[] colsWidth = {1.2f,1,1}; 
		PdfPTable table = new PdfPTable(colsWidth); // a table with three columns
		table.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell();

		cell.setBorderWidth(2);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.addElement(itext.getHeadline("Prozessanalyse"));

		Paragraph pAfter;
		Chunk cAfter;

		pAfter = itext.getBigText("  ", Element.ALIGN_LEFT);
		cAfter = new Chunk("I.",itext.BIG_TEXT);
		pAfter.add(cAfter);

		cAfter = new Chunk(" Umrechnung der Rohwerte in Wertpunkte",itext.BOLD_TEXT);
		pAfter.add(cAfter);
		cell.addElement(pAfter);

		cell.addElement(itext.getVerySmallText("\n", Element.ALIGN_LEFT));
		table.addCell(cell);

		cell = new PdfPCell();

		cell.setBorderWidth(2);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.addElement(this.getSectionI(0));
		table.addCell(cell);

		cell = new PdfPCell();
		cell.setBorderWidth(2);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.addElement(this.getSectionI(1));
		table.addCell(cell);

		cell = new PdfPCell();
		cell.setColspan(3);
		cell.setBorderWidth(2);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.addElement(this.getSectionJ());
		table.addCell(cell);

		cell = new PdfPCell();
		cell.setBorderWidth(2);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.addElement(this.getSectionK());
		table.addCell(cell);

		cell = new PdfPCell();
		cell.setColspan(2);
		cell.setBorderWidth(2);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		cell.setBackgroundColor(itext.ULTRALIGHT_GRAY);
		cell.addElement(this.getSectionL());
		table.addCell(cell);

		return table;

	}

	/**
	 * Lists two process scores with their raw and scaled values. Mode 1 takes entries 17 and 18;
	 * any other mode takes 15 and 16.
	 */
	private PdfPTable getSectionI(int mode){
		float[] colsWidth = {2,1,1}; 

		PdfPTable nestedTable; 
		nestedTable = new PdfPTable(colsWidth);
		nestedTable.setWidthPercentage(100);

		PdfPCell cell = new PdfPCell(itext.getHeadlineCellWhite("Prozess-Wert"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Rohwert"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Wert-\npunkt"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		nestedTable.addCell(cell);

		int beginn=15,end=17;
		if (mode==1){
			beginn=17;
			end=19;
		}

		String text ="";
		for (int i=beginn;i<end;i++){
			cell = itext.getBorderCellSmall(TestLabel.SUBTEST[i], Element.ALIGN_LEFT);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text="";
			// 0 is printed as a valid score here; only negative values stay blank.
			if (session.getRawData(i)>=0)
				text=session.getRawData(i)+"";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text="";
			if (session.getIndexData(i)>=0)
				text=session.getIndexData(i)+"";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);
		}


		return nestedTable;

	}

	/**
	 * Builds the process-level discrepancy table in the same outer layout as section F. The corner
	 * holds "J.", and a single rotated label covers all rows of getProcessDifference().
	 */
	private PdfPTable getSectionJ(){

		DifferenceValue[] diff =session.getProcessDifference(); 

		float[] firstCol = { 0.7f };
		PdfPTable borderTable = new PdfPTable(new float[] { 0.7f, 7.1f });
		borderTable.setWidthPercentage(100);
		borderTable.getDefaultCell().setBorderColor(itext.ULTRALIGHT_GRAY);

		PdfPCell cell;
		cell = itext.getHeadlineCell("J.", Element.ALIGN_LEFT);
		cell.setBorderWidth(0);
		cell.setVerticalAlignment(PdfCell.ALIGN_TOP);

		PdfPTable nestedTable0a;

		nestedTable0a = new PdfPTable(firstCol);
		nestedTable0a.addCell(cell);
		borderTable.addCell(nestedTable0a);

		float[] colsWidth = { 3, 1, 1, 1, 1, 1.2f, 1.2f };

		PdfPTable nestedTable0;
		nestedTable0 = new PdfPTable(colsWidth);
		nestedTable0.setWidthPercentage(100);

		String[] headline = { "Untertest", "Wert 1", "Wert 2", "Differenz", "Kritischer\nWert",
				"Signifikante\nDifferenz", "Grundrate" };

		// The critical-value heading also states the level: .05 when significance3 is set, and .15
		// otherwise.
		if (session.isSignificance3())
			headline[4]+="\n.05";
		else
			headline[4]+="\n.15";

		for (int i = 0; i < headline.length; i++) {
			cell = itext.getHeadlineCellWhite(headline[i]);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
			cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
			cell.setBorderColor(Color.WHITE);

			nestedTable0.addCell(cell);
		}

		borderTable.addCell(nestedTable0);

		PdfPTable[] nestedTable = { new PdfPTable(colsWidth), new PdfPTable(colsWidth) };
		PdfPTable[] colTable = { new PdfPTable(firstCol), new PdfPTable(firstCol) };

		Paragraph p = new Paragraph("Prozess-\nebene", itext.WHITE_TABLE_HEADLINE);

		cell = new PdfPCell(p);
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setRotation(90);
		cell.setBorderColor(Color.WHITE);
		colTable[0].addCell(cell);
		borderTable.addCell(colTable[0]);


		for (int i = 0; i < diff.length; i++) {

			boolean missing = false;


			cell = itext.getBorderCellSmall(diff[i].getScale1() + " - " + diff[i].getScale2(), PdfCell.ALIGN_LEFT);
			cell.setBorderColor(Color.WHITE);
			cell.setFixedHeight(18);
			nestedTable[0].addCell(cell);


			// The values and the difference print only when both values are 0 or above. Otherwise
			// all three cells are blank and missing is set.
			if (diff[i].getValue1() > -1 && diff[i].getValue2() > -1) {
				cell = itext.getBorderCell(diff[i].getValue1() + "", PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);

			} else {
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
				missing = true;
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);

			}

			if (diff[i].getValue1() > -1 && diff[i].getValue2() > -1) {
				cell = itext.getBorderCell(diff[i].getValue2() + "", PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);

			} else {
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
				missing = true;
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);

			}

			if (diff[i].getValue1() > -1 && diff[i].getValue2() > -1) {
				cell = itext.getBorderCell(diff[i].getDifference() + "", PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);
			} else {
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
				missing = true;
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);

			}

			if (!missing && diff[i].getCriticalValue() > -1) {
				cell = itext.getBorderCell(df2.format(diff[i].getCriticalValue()), PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
				nestedTable[0].addCell(cell);
			} else {
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
				nestedTable[0].addCell(cell);
			}

			if (!missing) {
				cell = itext.getBorderCell(diff[i].significanceText(), PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);
			} else {
				cell = itext.getBorderCell(" ", PdfCell.ALIGN_CENTER);
				cell.setBorderColor(Color.WHITE);
				nestedTable[0].addCell(cell);
			}

			// A difference whose absolute value is below the critical value also hides the base
			// rate, while one equal to it still shows it. Example: a difference of 3 against a
			// critical value of 4.5 hides it.
			if (Math.abs(diff[i].getDifference())<diff[i].getCriticalValue())
				missing=true;

			String baserate = "";
			if (!missing && diff[i].getBaserate() >= 0) {
				// Here a difference above 40 adds "< " without the positive-rate condition that
				// section F uses.
				if (Math.abs(diff[i].getDifference()) > 40)
					baserate = "< ";
				baserate += df1.format(diff[i].getBaserate())+"%";
			}

			if (baserate.length()==0){
				baserate = " ";
			}

			cell = itext.getBorderCell(baserate, PdfCell.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable[0].addCell(cell);


		}
		borderTable.addCell(nestedTable[0]);

		return borderTable;

	}

	/**
	 * Writes the short prose report. It starts with an intro paragraph giving name, birth date,
	 * test date and age. A numbered list follows with one entry per TestLabel.SCALE_LONG label,
	 * and a closing paragraph covers the AFI. A DocumentException is reported in a dialog.
	 */
	private void addReport(Document document) {

		try {
			document.add(itext.getBigHeadline("Kurzreport\n\n"));
			StringBuilder text = new StringBuilder();

			text.append(person.getFirstName() + " " + person.getLastName() +

					", geboren am " + person.getBirthDay(2) + "." + person.getBirthDay(1) + "." + person.getBirthDay(0) +

					", wurde am " + session.getTestDay(2) + "." + session.getTestDay(1) + "."
					+ session.getTestDay(0)

					+ " mit der Wechsler Adult Intelligence Scale - Fourth Edition (WAIS-IV; Deutsche Übersetzung und Adaptation) getestet. ");

			// Only the years and months of the age are stated; days are left out.
			text.append("Das Testalter betrug zum Testzeitpunkt " + session.getAge(0) + " Jahre und "
					+ session.getAge(1) + " Monat(e).\n\n");
			text.append("Dabei wurden die folgenden Ergebnisse erzielt:\n");
			Paragraph paragraph = itext.getReportText(text.toString(), Element.ALIGN_LEFT);
			document.add(paragraph);

			/**
			 * Section 1
			 */

			IndexValue[] iv = session.getIndexScale();
			// A numbered list with a 20 pt indent for the numbers.
			List list = new List(true,20f);

			String itemText;
			// isConfidence() picks both the bound level (1 or 0) and the percentage printed with
			// it (95 or 90), so the two always agree.
			int level=0;
			int confidence=90;

			if(session.isConfidence()){
				level=1;
				confidence=95;
			}
			ListItem item;

			for (int i=0; i<TestLabel.SCALE_LONG.length; i++){
				// index defaults to -1. An exception from iv[i], for example when iv has fewer
				// entries than there are labels, keeps that value, and the item reads "Keine
				// Ergebnisse vorhanden."
				int index=-1;
				try{
					index=iv[i].getIndex();
				}catch (Exception e){}


				if (index<0)
					item= new ListItem(TestLabel.SCALE_LONG[i].replaceAll("-\n", "")+": Keine Ergebnisse vorhanden.\n\n", itext.TEXT);

				else{
					// replaceAll removes hyphen-newline breaks, so a label like
					// "Verarbeitungs-\ngeschwindigkeit" is joined back into one word for running
					// text.
					itemText=TestLabel.SCALE_LONG[i].replaceAll("-\n", "")+": ";
					if (TestLabel.SHORT_SCALE_EXPLANATION[i].length()>0)
						itemText+=TestLabel.SHORT_SCALE_EXPLANATION[i]+" ";
					String pr = "";

					// The percent rank uses mode 0, with words, for example "über 99.9". A
					// negative rank leaves the text empty.
					if (iv[i].getPercentValue()>=0)
						pr= getPRText(iv[i].getPercentValue(),0,iv[i].getModificator());

					itemText+=person.getFirstName()+" "+person.getLastName() +
							" erzielte in diesem Index einen Indexwert von "
							+ iv[i].getIndex()+ " ("
							+confidence+ "%-Vertrauensintervall: " +
							iv[i].getConfidenceMin(level) + " - " +
							iv[i].getConfidenceMax(level) + "). Dieses Ergebnis entspricht einem Prozentrang von "
							+ pr + ". Dabei handelt es sich um ein "
							+ TestLabel.getFlectedInterpretation2(iv[i].getIndex()) + " Ergebnis.";

					itemText+="\n\n";
					item= new ListItem(itemText, itext.REPORT_TEXT);
				}

				list.add(item);

			}

			document.add(list);
			document.add(itext.getText("\n\n\n", Element.ALIGN_TOP));

			/**
			 * Section 2
			 */

			document.add(itext.getHeadline("Allgemeiner Fähigkeitsindex (AFI)\n\n"));

			String afiExplanation = "Der 'Allgemeine Fähigkeitsindex' stellt wie der Gesamt-IQ eine Einschätzung der allgemeinen Leistungsfähigkeit dar, verzichtet jedoch auf die Berücksichtigung von Arbeitsgedächtnis und Verarbeitungsgeschwindigkeit. Er kann dazu verwendet werden, um durch den Vergleich mit dem Gesamt-IQ den Einfluss des Arbeitsgedächtnisses und der Verarbeitungsgeschwindigkeit auf das Leistungsniveau zu ermitteln. Der Allgemeine Fähigkeitsindex ist eine optionale Erweiterung der Ergebnisdarstellung, der weniger sensitiv gegenüber Einflüssen von AGD und VG ist als der Gesamt-IQ. Das zuverlässigste Ergebnis für die allgemeinen kognitiven Fähigkeiten einer Person stellt der Gesamt-IQ dar.";

			itemText="";
			// The explanation and the result sentence appear only for a positive AFI index.
			// Otherwise only the no-result sentence is written.
			if (afiExplanation.length()>0 && session.getAFI().getIndex()>0)
				itemText+=afiExplanation+" ";

			if (session.getAFI().getIndex()>0){

				itemText+="Im Allgemeinen Fähigkeitsindex (AFI) wurde ein Indexwert von "
						+ session.getAFI().getIndex()
						+ " ("+confidence+"%-Vertrauensintervall: "
						+ session.getAFI().getConfidenceMin(level) + " - "
						+ session.getAFI().getConfidenceMax(level)
						+ ") erzielt. Dieses Ergebnis entspricht einem Prozentrang von "
						+ getPRText(session.getAFI().getPercentValue(), 0,session.getAFI().getModificator()) +
						". Dabei handelt es sich um ein "
						+ TestLabel.getFlectedInterpretation2(session.getAFI().getIndex()) +
						" Ergebnis.";

			}else {
				itemText+=" Es liegen keine Ergebnisse vor.";
			}

			paragraph = itext.getReportText(itemText,Element.ALIGN_LEFT);
			document.add(paragraph);



		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null,
					"Bei der Erstellung des Protokolls ist ein Fehler aufgetreten. Das Protokoll kann nicht angezeigt werden.\n\n Fehlermeldung:\n"
							+ e.getLocalizedMessage(),
							"Fehler bei der Protokoll-Generierung", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Formats a percent rank to one decimal. A modificator of -1 prefixes "unter" or "<", 1
	 * prefixes "über" or ">", and any other value adds nothing. mode 0 picks the word and mode 1
	 * the symbol, so mode has to be 0 or 1 whenever a prefix is used. Example: pr 12.34, mode 0,
	 * modificator 1 gives "über 12.3".
	 */
	private String getPRText(float pr, int mode, int modificator){
		String[][] mod={{"unter","<"},{"über",">"}};
		String percent=df1.format(pr);
		if (modificator==-1)
			percent=mod[0][mode]+" "+percent;
		else if (modificator==1)
			percent=mod[1][mode]+" "+percent;
		return percent;
	}

	/**
	 * Lists process entries 19 to 22 with their raw score and base rate. The stored value is
	 * divided by 10 and formatted to one decimal, so 125 prints as 12.5%. Negative values stay
	 * blank.
	 */
	private PdfPTable getSectionK(){
		float[] colsWidth = {2.5f,1,1.3f}; 
		PdfPTable nestedTable; 
		nestedTable = new PdfPTable(colsWidth);
		nestedTable.setWidthPercentage(100);

		Paragraph pAfter;
		Chunk cAfter;
		pAfter = itext.getBigText(" K. ", Element.ALIGN_LEFT);
		cAfter = new Chunk("Umrechnung der Rohwerte in Grundrate",itext.BOLD_TEXT);
		pAfter.add(cAfter);

		PdfPCell cell = new PdfPCell();
		cell.addElement(pAfter);
		cell.setColspan(3);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Prozess-Wert"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Rohwert"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Grundrate"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		cell.setBorderColor(Color.WHITE);
		nestedTable.addCell(cell);

		String text ="";
		for (int i=19;i<23;i++){
			cell = itext.getBorderCellSmall(TestLabel.SUBTEST[i]+" ("+TestLabel.SUBTEST_SHORT[i]+")", Element.ALIGN_LEFT);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text=" ";
			if (session.getRawData(i)>=0)
				text=session.getRawData(i)+"";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text=" ";

			if (session.getIndexData(i)>=0)
				text=df1.format(session.getIndexData(i)/10f)+"%";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);
		}
		return nestedTable;
	}

	/**
	 * Lists the first three entries of getLongestSpanDifference() with both values, their
	 * difference and the base rate. The difference needs both values to be 0 or above. The base
	 * rate prints whenever it is 0 or above, for example "4.0 %", regardless of the values.
	 */
	private PdfPTable getSectionL(){
		float[] colsWidth = {1.4f,1,1,1,1}; 
		PdfPTable nestedTable; 
		nestedTable = new PdfPTable(colsWidth);
		nestedTable.setWidthPercentage(100);

		Paragraph pAfter;
		Chunk cAfter;
		pAfter = itext.getBigText(" L. ", Element.ALIGN_LEFT);
		cAfter = new Chunk("Rohwert Diskrepanzvergleich",itext.BOLD_TEXT);
		pAfter.add(cAfter);

		PdfPCell cell = new PdfPCell();
		cell.addElement(pAfter);
		cell.setColspan(5);
		cell.setBorderColor(itext.ULTRALIGHT_GRAY);
		nestedTable.addCell(cell);



		cell = new PdfPCell(itext.getHeadlineCellWhite("Vergleich"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Wert 1"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Wert 2"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Differenz"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		nestedTable.addCell(cell);

		cell = new PdfPCell(itext.getHeadlineCellWhite("Grundrate"));
		cell.setBackgroundColor(itext.BACKGROUND_COLOR_DARK);
		nestedTable.addCell(cell);

		String text =" ";
		DifferenceValue[] diff = session.getLongestSpanDifference(); 
		for (int i=0; i<3; i++){
			cell = itext.getBorderCellSmall(diff[i].getScale1()+" - "+diff[i].getScale2(), Element.ALIGN_LEFT);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);
			text=" ";
			if (diff[i].getValue1()>=0)
				text=diff[i].getValue1()+"";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text=" ";
			if (diff[i].getValue2()>=0)
				text=diff[i].getValue2()+"";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text=" ";
			if (diff[i].getValue1()>=0&&diff[i].getValue2()>=0)
				text=diff[i].getDifference()+"";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			nestedTable.addCell(cell);

			text=" ";
			if (diff[i].getBaserate()>=0)
				text=df1.format(diff[i].getBaserate())+" %";
			cell = itext.getBorderCellSmall(text, Element.ALIGN_CENTER);
			cell.setBorderColor(Color.WHITE);
			cell.setBackgroundColor(itext.BACKGROUND_COLOR_LIGHT);
			nestedTable.addCell(cell);
		}


		return nestedTable;
	}
	
	

}
