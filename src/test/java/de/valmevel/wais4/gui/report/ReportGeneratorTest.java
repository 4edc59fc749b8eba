/*
 * Writes PDF reports for inserted sessions with ReportGenerator and inspects them in two ways.
 * Text is read with the com.lowagie PdfReader and PdfTextExtractor, and pixels come from rendering
 * the first page with com.sun.pdfview. report first evaluates the stored session with
 * NormCalculator.normalize, then writes the file under target. The second test writes one report
 * with default settings and one with the "color" and "analysis2" preferences off. It sets both
 * back in a finally block.
 */
package de.valmevel.wais4.gui.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.LocalStoreTest;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.computation.NormCalculatorTest;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * The PDF report of a session and the display settings that change it.
 */
public class ReportGeneratorTest {

	private static File report(long sessionID, String name) {
		// Loads and evaluates the session by its id. The person is then fetched by the session's
		// person id.
		TestSession session = NormCalculator.normalize(sessionID);
		File file = new File("target", name);
		// The constructor writes the file, and the generator object itself is not kept.
		new ReportGenerator(DatabaseConnector.getInstance().getPerson(session.getPersonID()), session, file);
		return file;
	}

	private static String text(File file) throws Exception {
		PdfReader reader = new PdfReader(file.getPath());
		StringBuilder text = new StringBuilder();
		// PDF pages are numbered from 1.
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(i)).append('\n');
		}
		reader.close();
		// Every run of whitespace becomes one space, so phrases broken across lines still match
		// the contains checks.
		return text.toString().replaceAll("\\s+", " ");
	}

	/** Pixels of the first page, as the viewer draws it, that are not gray. */
	private static int colouredPixels(File file) throws Exception {
		PDFPage page = new PDFFile(ByteBuffer.wrap(Files.readAllBytes(file.toPath()))).getPage(1);
		Rectangle2D box = page.getBBox();
		// Rendered at the size of the bounding box, one pixel per unit of the box.
		BufferedImage image = (BufferedImage) page.getImage((int) box.getWidth(), (int) box.getHeight(), box, null,
				true, true);
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
				// A pixel counts as coloured when its channels differ by more than 8. For example
				// (200, 200, 210) differs by 10 and counts, while (128, 130, 127) differs by 3 and
				// counts as gray.
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 8) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void reportHoldsTheIndexValues() throws Exception {
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Paul", "Pohl", 1966, 6, 6));
		TestSession session = LocalStoreTest.session(2020, 5, 4, 14);
		long sid = DatabaseConnector.getInstance().insertTestSession(pid, session);

		String text = text(report(sid, "report-test.pdf"));
		int[] expected = NormCalculatorTest.indices(session.getRawData());
		for (int k = 0; k < 5; k++) {
			// The sentence with the expected index value and an opening parenthesis must appear
			// for each of the five scales. The scale name is the failure message.
			assertTrue(text.contains("Paul Pohl erzielte in diesem Index einen Indexwert von " + expected[k] + " ("),
					TestLabel.SCALE[k]);
		}
		DatabaseConnector.getInstance().removePerson(pid);
	}

	@Test
	public void grayscaleAndLeftOutSectionChangeTheReport() throws Exception {
		long pid = DatabaseConnector.getInstance().insertPerson(LocalStoreTest.person("Rita", "Roth", 1966, 6, 6));
		long sid = DatabaseConnector.getInstance().insertTestSession(pid, LocalStoreTest.session(2020, 5, 4, 14));
		Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
		File colour = report(sid, "report-colour.pdf");
		// as the settings tab "Darstellung" stores them
		prefs.putBoolean("color", false);
		// With analysis2 off, the section "F. Diskrepanzvergleiche" is missing from the report, as
		// the asserts below require.
		prefs.putBoolean("analysis2", false);
		File gray;
		try {
			gray = report(sid, "report-gray.pdf");
		} finally {
			// Restored even if writing the report throws, so later reports are in colour with all
			// sections again.
			prefs.putBoolean("color", true);
			prefs.putBoolean("analysis2", true);
		}
		assertTrue(colouredPixels(colour) > 0);
		// The gray report must have no pixel over the threshold.
		assertEquals(0, colouredPixels(gray));
		assertTrue(text(colour).contains("F. Diskrepanzvergleiche"));
		assertFalse(text(gray).contains("F. Diskrepanzvergleiche"));
		// Without that section the report must still contain "Kurzreport".
		assertTrue(text(gray).contains("Kurzreport"));
		DatabaseConnector.getInstance().removePerson(pid);
	}
}
