package de.valmevel.tools.gui.documents;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Document for strings of limited length.
 */
public class StringDocument extends PlainDocument {
	private static final long serialVersionUID=-633325567367322135L;
	
	/** Maximum number of characters that can be entered. */
	private int digits = 1;
	
	/** Component to which the document is attached. */
	private JTextComponent text = null;
	
	/**
	 * Creates a new string document.
	 * @param text Text component.
	 * @param digits Maximum number of characters allowed.
	 */
	public StringDocument(JTextComponent text, int digits) {
		this.digits = digits;
		this.text = text;
	}
	
	/*
	 * Inserts a string at the specified position.
	 * @param offset Position within the string.
	 * @param s Inserted string.
	 * @param attributeSet Attributes of the string.
	 */
	@Override
	public void insertString(int offset, String s, AttributeSet attributeSet) 
		throws BadLocationException 
	{
		 try {
			 // Only the total length matters: inserting "ab" into a 3-character field with digits
			 // 4 is rejected because 5 exceeds 4.
			 String t = text.getText()+s;
			 if (t.length()>digits) throw new Exception();
		} 
		 catch (Exception ex) {
			 Toolkit.getDefaultToolkit().beep();
			 return;
		 	}
		 
		 super.insertString(offset, s, attributeSet);
	}
}
