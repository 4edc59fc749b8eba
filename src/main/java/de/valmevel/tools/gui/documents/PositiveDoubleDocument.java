package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for double values.
 */
public class PositiveDoubleDocument extends PlainDocument {

	private static final long serialVersionUID = -4507680654340326555L;

	/** Textfield used by this document. */
	private JTextField jtTxt = null;
	
	/** Maximum allowed value. */
	private double maximum = Double.MAX_VALUE;
	
	/**
	 * Creates a new positive double document.
	 * @param txt Textfield used by this document.
	 * @param max Maximum allowed value.
	 */
	public PositiveDoubleDocument(JTextField txt, double max) {
		super();
		maximum = max;
		jtTxt = txt;
	}

	/*
	 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	 @Override
	 public void insertString(int offset, String s, AttributeSet attributeSet)
		      throws BadLocationException {
		 try {
			 // The candidate text is the field's current text with s inserted at the offset; a comma
			 // is accepted as the decimal separator by turning the first one into a point.
			 String text = new StringBuilder(jtTxt.getText()).insert(offset, s).toString().replaceFirst(",", ".");

			 // Verhindern, dass Wert anfangs leer ist
			 if (text.length() == 0) {
				 // An empty result cannot be parsed, so it is let through instead of beeping.
				 super.insertString(offset, s, attributeSet);
				 return;
			 }

			 // Verhindern, dass ein "-" eingefügt wird
			 if (s.equals("-")) throw new Exception();

			 // Wert in Double wandeln und prüfen
			 double value = Double.parseDouble(text);

			 // Double.compare treats -0.0 as below zero, so a lone "-0" is rejected; NaN compares
			 // above every value and is rejected too.
			 if (Double.compare(value, 0.0)<0 || Double.compare(value, maximum)>0)
				 throw new Exception();
		 } catch (Exception ex) {
			 // Any parse failure or range violation ends here: the insert is dropped and only a
			 // beep signals it.
			 Toolkit.getDefaultToolkit().beep();
			 return;
		 }

		 super.insertString(offset, s, attributeSet);
	}
}
