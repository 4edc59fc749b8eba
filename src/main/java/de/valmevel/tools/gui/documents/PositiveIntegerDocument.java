package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Kontrolliert Eingaben für positive Ganzzahlen.
 */
public class PositiveIntegerDocument extends PlainDocument {
	private static final long serialVersionUID=-633325567367322135L;
	
	/** Maximaler Wert, der eingetragen werden darf. */
	private int maximum = 0;
	
	/** Textfeld für das der Inhalt des Documents gesetzt wird. */
	private JTextField textfield = null;
	
	/**
	 * Creates a new positive integer document.
	 * @param textfield Textfeld das bearbeitet wird.
	 * @param maximum Der maximale Wert, der eingetragen werden darf.
	 */
	public PositiveIntegerDocument(JTextField textfield, int maximum) {
		this.maximum = maximum;
		this.textfield = textfield;
	}
	
	/*
	 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	@Override
	public void insertString(int offset, String s, AttributeSet attributeSet) 
		throws BadLocationException 
	{
		 try {
			 // The field text with s inserted at the offset is parsed; parse failure, overflow and a
			 // leading minus all fall into the catch.
			 int value = Integer.parseInt(new StringBuilder(textfield.getText()).insert(offset, s).toString());
			 // With the default maximum of 0 only the value 0 is accepted.
			 if (value<0 || value>maximum) throw new Exception();
		 	} 
		 catch (Exception ex) {
			 Toolkit.getDefaultToolkit().beep();
			 return;
		 	}
		 
		 super.insertString(offset, s, attributeSet);
	}
}
