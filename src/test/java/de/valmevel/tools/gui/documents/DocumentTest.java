package de.valmevel.tools.gui.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Number fields (e.g. the data server's port in the settings): a digit typed before others is
 * checked as the number it makes.
 */
public class DocumentTest {

	@Test
	public void insertIsCheckedWhereItGoes() throws Exception {
		JTextField port = new JTextField();
		port.setDocument(new IntegerDocument(port, 5, 65535));
		port.setText("7000");
		// The whole resulting text is checked: "1" before "7000" gives 17000, which is within
		// 65535, so it is kept.
		port.getDocument().insertString(0, "1", null);
		assertEquals("17000", port.getText());
		port.setText("2766");
		// "7" before "2766" would give 72766, above 65535, so the insert is refused.
		port.getDocument().insertString(0, "7", null);
		assertEquals("2766", port.getText());

		JTextField value = new JTextField();
		value.setDocument(new PositiveDoubleDocument(value, 10));
		value.setText("0,5");
		// "1" before "0,5" would give "10,5", above 10, so it is refused.
		value.getDocument().insertString(0, "1", null);
		assertEquals("0,5", value.getText());
	}
}
