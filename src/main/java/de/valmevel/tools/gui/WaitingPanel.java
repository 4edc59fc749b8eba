package de.valmevel.tools.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Panel mit einem laufenden Fortschrittsbalken und einem Hinweistext.
 */
public class WaitingPanel extends JPanel {
	private static final long serialVersionUID = 6286497404212187652L;

	/**
	 * @param indeterminate <code>true</code> für einen durchlaufenden Balken ohne Fortschrittswert
	 * @param text Hinweistext unter dem Balken
	 */
	public WaitingPanel(boolean indeterminate, String text) {
		// 5 pixels of vertical gap between the bar and the text.
		super(new BorderLayout(0, 5));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(indeterminate);
		add(bar, BorderLayout.CENTER);
		add(new JLabel(text, JLabel.CENTER), BorderLayout.SOUTH);
	}
}
