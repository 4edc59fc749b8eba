/*
 * Generates the PDF protocol for one test session into a temporary file and shows it one page at a
 * time in a Swing panel, with a toolbar and a context menu. The constructor loads the normalized
 * session and its person, has ReportGenerator write the PDF, then initViewer parses every page
 * into the page array before initComponents wires buttons, popup, mouse and key bindings. Every
 * navigation path changes only pageNum and calls setPage, which wraps the index, clamps the zoom
 * stored in user preferences and re-renders the current page. A host places the toolbar and panel
 * through their getters.
 */
package de.valmevel.wais4.gui.report;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.valmevel.test.interfaces.MainCallback;
import de.valmevel.tools.file.FileDialog;
import de.valmevel.tools.file.FileUtil;
import de.valmevel.tools.misc.PDFPrinter;
import de.valmevel.wais4.WAIS4;
import de.valmevel.wais4.computation.DatabaseConnector;
import de.valmevel.wais4.computation.NormCalculator;
import de.valmevel.wais4.data.Person;
import de.valmevel.wais4.data.TestLabel;
import de.valmevel.wais4.data.TestSession;
import de.valmevel.wais4.icons.IconManager;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ReportViewer {

	/**
	 * Shows the rendered page image and receives the mouse and key bindings; the x ranges read
	 * through getLeft and getRight act as page-turn strips.
	 */
	private final ImageComponent panel = new ImageComponent();
	/**
	 * Temporary PDF written by ReportGenerator; rendering, printing, external opening and saving
	 * all use this one file, which is removed when the JVM exits.
	 */
	private final File file;
	/**
	 * Zero-based index into page; handlers may push it to -1 or to page.length, and setPage wraps
	 * it back before any array access.
	 */
	private int pageNum = 0;
	private PDFPage[] page;
	/**
	 * Persists the zoom value under the key dpi and the last save folder under the key path across
	 * runs.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(WAIS4.class);
	private final MainCallback callback;
	private final JToolBar toolbar = new JToolBar();
	private final TestSession session;
	/**
	 * Suggested save name only; copyProtocol's local variable of the same name holds the path the
	 * user actually chose.
	 */
	private String filename = "";
	private final JTextField pageField = new JTextField(4);

	/**
	 * Order matters: the PDF must be written before initViewer parses it, and page must be filled
	 * before initComponents calls setPage. A person with first name A and last name B gets the
	 * suggested name A_B-WAIS4.pdf.
	 */
	public ReportViewer(long sessionid, final MainCallback callback) throws IOException {
		this.callback = callback;
		this.session = NormCalculator.normalize(sessionid);
		Person person = DatabaseConnector.getInstance().getPerson(session.getPersonID());

		this.filename = person.getFirstName() + "_" +
		                person.getLastName() + "-WAIS4.pdf";

		file = File.createTempFile("WAIS4_Protokoll", ".pdf");
		file.deleteOnExit();
		// Only the side effect of writing the PDF into file is needed; no reference to the
		// generator is kept.
		new ReportGenerator(person, session, file);
		initViewer();
		initComponents();
	}

	public JToolBar getToolBar() {
		return toolbar;
	}

	private void initComponents() {
		setPage();
		pageField.setEditable(false);
		pageField.setPreferredSize(new Dimension(50, 28));
		pageField.setMaximumSize(new Dimension(50, 28));
		pageField.setHorizontalAlignment(SwingConstants.CENTER);

		// buttontext, buttonicon and action are index-aligned: entry i labels toolbar button i and
		// menu item i, and both run action[i]. The toolbar and popup pick entries by these
		// indices, so reordering one array means reordering all three and the add calls below.
		String[] buttontext = {"Personenverwaltung", "Daten bearbeiten", "Speichern", "Drucken", "externes Programm", "Verkleinern", "Vergrößern", "Anfang", "Vorherige Seite", "Nächste Seite", "Letzte Seite"};
		String[] buttonicon = {"new_big.png", "edit_big.png", "save_big.png", "print_big.png", "pdf_big.png", "zoomout_big.png", "zoomin_big.png", "begin_big.png", "back_big.png", "next_big.png", "end_big.png"};

		JButton[] buttons = new JButton[buttontext.length];
		JMenuItem[] contextButtons = new JMenuItem[buttontext.length];

		ActionListener[] action = new ActionListener[buttontext.length];
		action[0] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				callback.administratePerson(session.getPersonID());
			}
		};
		action[1] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				callback.administrateSession(session.getTestSessionID());
			}
		};
		action[2] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyProtocol();
			}
		};
		action[3] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				new PDFPrinter(file);
			}
		};
		action[4] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().open(file);
				}
				catch (IOException ex) {
					JOptionPane.showMessageDialog(panel, "Die Datei konnte nicht im externen Programm geöffnet werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		// Raising the value shrinks the page, because setPage divides the page size by it: 60
		// becomes 70 and the page gets smaller. The float is stored as a string, which getFloat
		// parses back.
		action[5] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				float dpi = prefs.getFloat("dpi", 60.0f);
				dpi += 10;
				prefs.put("dpi", "" + dpi);
				setPage();
			}
		};
		// Lowering the value enlarges the page; setPage clamps it to the range 37 to 130 and
		// writes the clamped value back.
		action[6] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				float dpi = prefs.getFloat("dpi", 60.0f);
				dpi -= 10;
				prefs.put("dpi", "" + dpi);
				setPage();
			}
		};
		action[7] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum = 0;
				setPage();
			}
		};
		// Stepping past either end is allowed here: -1 or page.length is wrapped by setPage to the
		// last or first page.
		action[8] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum--;
				setPage();
			}
		};
		action[9] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum++;
				setPage();
			}
		};
		action[10] = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum = page.length - 1;
				setPage();
			}
		};

		for (int i = 0; i < buttontext.length; i++) {
			contextButtons[i] = new JMenuItem(buttontext[i]);
			contextButtons[i].addActionListener(action[i]);
			buttons[i] = new JButton(IconManager.getImageIcon(buttonicon[i]));
			buttons[i].setToolTipText(buttontext[i]);
			buttons[i].addActionListener(action[i]);
		}
		if (TestLabel.MAC) {
			for (int i = 0; i < buttontext.length; i++) {
				buttons[i].putClientProperty("JButton.buttonType", "");
			}
		}

		toolbar.add(buttons[0]);
		toolbar.add(buttons[1]);
		toolbar.add(buttons[2]);
		toolbar.add(buttons[3]);
		toolbar.add(buttons[4]);
		toolbar.addSeparator();
		toolbar.add(buttons[5]);
		toolbar.add(buttons[6]);
		toolbar.addSeparator();
		toolbar.add(buttons[7]);
		toolbar.add(buttons[8]);
		toolbar.add(pageField);
		toolbar.add(buttons[9]);
		toolbar.add(buttons[10]);

		// The popup offers only a subset of the toolbar: page turning, zoom, editing, saving and
		// printing.
		final JPopupMenu popup = new JPopupMenu();
		popup.add(contextButtons[8]);
		popup.add(contextButtons[9]);
		popup.addSeparator();
		popup.add(contextButtons[5]);
		popup.add(contextButtons[6]);
		popup.addSeparator();
		popup.add(contextButtons[1]);
		popup.add(contextButtons[2]);
		popup.add(contextButtons[3]);

		// The popup check runs on both press and release because platforms differ in which of the
		// two events is the popup trigger.
		panel.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				panel.setHighlight(false);
				if (e.isPopupTrigger()) {
					doPop(e);
				}
				// Pressing inside a strip only highlights it; the page turns on release.
				if ((e.getX() > panel.getLeft(0) && e.getX() < panel.getLeft(1))) {
					panel.setHighlight(true);
				}
				else if (e.getX() > panel.getRight(0) && e.getX() < panel.getRight(1)) {
					panel.setHighlight(true);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				panel.setHighlight(false);
				if (e.isPopupTrigger()) {
					doPop(e);
				}
				else if ((e.getX() > panel.getLeft(0) && e.getX() < panel.getLeft(1))) {
					pageNum--;
					setPage();
				}
				else if (e.getX() > panel.getRight(0) && e.getX() < panel.getRight(1)) {
					pageNum++;
					setPage();
				}
			}

			private void doPop(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});

		// WHEN_IN_FOCUSED_WINDOW makes the keys work even when the panel itself lacks focus; each
		// name such as beginn only needs to match its ActionMap entry.
		ActionMap am = panel.getActionMap();
		InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "back");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "beginn");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");

		am.put("back", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum--;
				setPage();
			}
		});

		am.put("next", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum++;
				setPage();
			}
		});

		am.put("beginn", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum = 0;
				setPage();
			}
		});

		am.put("end", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum = page.length - 1;
				setPage();
			}
		});

		// Hovering sets the flag for the strip under the pointer; a position outside both strips
		// clears both flags.
		panel.addMouseMotionListener(new MouseMotionAdapter() {

			@Override
			public void mouseMoved(MouseEvent e) {

				if ((e.getX() > panel.getLeft(0) && e.getX() < panel.getLeft(1))) {
					panel.setLeft(true);
				}
				else if (e.getX() > panel.getRight(0) && e.getX() < panel.getRight(1)) {
					panel.setRight(true);
				}
				else {
					panel.setRight(false);
					panel.setLeft(false);
				}
			}
		});
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Maps the whole file read-only and lets PDFFile parse it; the library numbers pages from 1,
	 * so page[i] holds page i + 1.
	 */
	private void initViewer() throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel fc = raf.getChannel()) {
			ByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
			PDFFile pdfFile = new PDFFile(buf);

			page = new PDFPage[pdfFile.getNumPages()];
			for (int i = 0; i < page.length; i++) {
				page[i] = pdfFile.getPage(i + 1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Beim Versuch, das Protokoll anzuzeigen, ist ein Fehler aufgetreten.\n\n Fehlermeldung:\n" + e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			// Without pages there is nothing to show: the constructor fails and the caller keeps
			// its current panel.
			throw new IOException(e);
		}
	}

	/**
	 * Wraps the index first: with 3 pages, pageNum 3 becomes 0 and -1 becomes 2, so turning past
	 * either end cycles round.
	 */
	private void setPage() {
		float dpi = prefs.getFloat("dpi", 60.0f);
		if (pageNum >= page.length) {
			pageNum = 0;
		}
		else if (pageNum < 0) {
			pageNum = page.length - 1;
		}

		// Clamps the zoom to 37 to 130 and stores the clamped value, so repeated clicks at a limit
		// keep it there.
		if (dpi < 37) {
			dpi = 37;
			prefs.put("dpi", "" + dpi);
		}
		else if (dpi > 130) {
			dpi = 130;
			prefs.put("dpi", "" + dpi);
		}

		pageField.setText("" + (pageNum + 1) + " / " + page.length);
		Rectangle2D r2d = page[pageNum].getBBox();
		double width = r2d.getWidth();
		double height = r2d.getHeight();

		// Page size in points is divided by dpi and multiplied by the screen resolution: a
		// 595-point-wide page at dpi 60 on a 96 dpi screen renders about 952 pixels wide.
		width /= dpi;
		height /= dpi;

		int res = Toolkit.getDefaultToolkit().getScreenResolution();
		width *= res;
		height *= res;
		// Renders the bounding box clip into an image of the computed size; the final true makes
		// the call wait until rendering is finished.
		Image image = page[pageNum].getImage((int) width, (int) height, r2d, null, true, true);
		panel.setImage(image);
		// Re-registers the same four key bindings as initComponents on every render, replacing the
		// entries stored under the same names.
		ActionMap am = panel.getActionMap();
		InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "back");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "next");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "beginn");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");

		am.put("back", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum--;
				setPage();
			}
		});

		am.put("next", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum++;
				setPage();
			}
		});

		am.put("beginn", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum = 0;
				setPage();
			}
		});

		am.put("end", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				pageNum = page.length - 1;
				setPage();
			}
		});
	}

	/**
	 * Opens the save dialog in the last used folder, falling back to TestLabel.path, with the
	 * suggested name prefilled, then copies the temporary PDF there and remembers the chosen
	 * folder.
	 */
	private void copyProtocol() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF-Datei", "pdf");
		String filename = FileDialog.showFileSaveDialog(callback.getFrame(), prefs.get("path", TestLabel.path) + File.separator + this.filename, filter);
		// An empty result means the dialog was cancelled, so nothing is copied and the stored
		// folder stays unchanged.
		if (filename.equals("")) {
			return;
		}
		// A name typed without the extension gets it appended: report becomes report.pdf.
		if (!filename.endsWith(".pdf")) {
			filename += ".pdf";
		}
		FileUtil.copyFile(file, new File(filename));
		prefs.put("path", new File(filename).getParent());
	}
}
