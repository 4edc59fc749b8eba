package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Kontrolliert Eingaben für positive Ganzzahlen mit einer begrenzten Anzahl an Ziffern. Die Prüfung
 * des Wertebereichs übernimmt {@link PositiveIntegerDocument}.
 */
public class IntegerDocument extends PositiveIntegerDocument {
	private static final long serialVersionUID = 2960425312465701873L;

	/** Maximale Anzahl an Ziffern. */
	private final int digits;

	/**
	 * @param textfield Textfeld das bearbeitet wird.
	 * @param digits Maximale Anzahl an Ziffern.
	 * @param maximum Der maximale Wert, der eingetragen werden darf.
	 */
	public IntegerDocument(JTextField textfield, int digits, int maximum) {
		super(textfield, maximum);
		this.digits = digits;
	}

	@Override
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
		// Counts the whole document plus the insertion: with digits = 5, "6553" accepts one more
		// digit, "65535" rejects any. Text longer than allowed is rejected whole, with a beep,
		// before the range check in the superclass runs.
		if (getLength() + s.length() > digits) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offset, s, attributeSet);
	}
}
