package de.valmevel.tools.misc;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPrintPage;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.JOptionPane;

/**
 * Druckt eine PDF-Datei: der Druckdialog wird angezeigt, die Seiten zeichnet PDF-Renderer.
 */
public class PDFPrinter {

	/**
	 * All work happens in the constructor; errors are logged and shown to the user, not thrown.
	 */
	public PDFPrinter(File file) {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			FileChannel fc = raf.getChannel();
			// The whole file is mapped read-only; PDFFile parses from this buffer.
			ByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			PDFFile pdfFile = new PDFFile(buf);

			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(file.getName());
			PageFormat format = job.defaultPage();
			// PDFPrintPage turns a page format narrower than high to landscape; a doubled width
			// keeps the pages upright and full size.
			Paper paper = format.getPaper();
			paper.setImageableArea(0, 0, paper.getWidth() * 2, paper.getHeight());
			format.setPaper(paper);
			Book book = new Book();
			// Every page uses the same modified format.
			book.append(new PDFPrintPage(pdfFile), format, pdfFile.getNumPages());
			job.setPageable(book);
			// Printing starts only if the user confirms the dialog.
			if (job.printDialog()) {
				job.print();
			}
		} catch (IOException | PrinterException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Das Dokument konnte nicht gedruckt werden.\nFehlermeldung: "
					+ e.getLocalizedMessage(), "Fehler beim Drucken", JOptionPane.ERROR_MESSAGE);
		}
	}
}
