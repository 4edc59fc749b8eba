/*
 * Opens a window holding one NormPanel built from the given evaluation, ID, help set and normal
 * range. The constructor packs the window, shows it right away and disposes of it on close without
 * ending the program.
 */
package de.valmevel.wais4.gui.normcalculator;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import de.valmevel.wais4.icons.IconManager;

/**
 * Fenster des Normwertrechners.
 */
public class NormFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public NormFrame(Evaluation evaluation, String id, String helpset, String title, double lowerNormalRange, double upperNormalRange) {
		super(title);
		setIconImage(IconManager.getImage("calculator_small.png"));
		getContentPane().add(new NormPanel(evaluation, id, helpset, title, lowerNormalRange, upperNormalRange));
		pack();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLocationByPlatform(true);
		setVisible(true);
	}
}
