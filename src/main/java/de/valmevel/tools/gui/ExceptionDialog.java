package de.valmevel.tools.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A Dialog showing an error message and the stack-trace filed by an exception
 * or an error with any {@link Throwable}-instance.
 * 
 * 
 * 
 */
public class ExceptionDialog extends JDialog
{
  private static final long serialVersionUID = -1151527859276869985L;

  /**
   * The width of this dialog in pixels.
   */
  private int dialogWidth = 500;

  /**
   * The height of this dialog in pixels.
   */
  private int dialogHeight = 300;

  /**
   * Construct the error dialog using the given Throwable and a text describing
   * the problem (stored in the error text area). The Throwable/Exception/Error
   * will be evaluated for its stack-trace given in a scroll-able text area.
   * 
   * @param errorLabelText
   *          The title of this error panel
   * @param errorDescription
   *          The error description showing the cause of the exception and
   *          offering a possible solution.
   * @param e
   *          The exception (or error) thrown. This will be evaluated for its
   *          stack-trace and cause to show it the user.
   */
  public ExceptionDialog(String errorLabelText, String errorDescription,
    Throwable e)
  {
    setSize(dialogWidth, dialogHeight);
    StringWriter errors = new StringWriter();
    // The full stack trace, including causes, is printed into a string for the text area; a null
    // Throwable throws NullPointerException here.
    e.printStackTrace(new PrintWriter(errors));

    JLabel iconLabel = new JLabel();
    JTextArea errorTextArea = new JTextArea("");
    JTextArea exceptionTextArea = new JTextArea("");
    // This scroll pane is replaced below by one wrapping the exception text area; only the second
    // one is added to the dialog.
    JScrollPane exceptionTextAreaSP = new JScrollPane();
    JButton okButton = new JButton("OK");
    JPanel topPanel = new JPanel(new BorderLayout());

    errorTextArea.setText("\n" + errorDescription + "\n");
    exceptionTextArea.setText(errors.toString());
    exceptionTextAreaSP = new JScrollPane(exceptionTextArea);

    iconLabel.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
    iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
    okButton.addActionListener(new ActionListener()
    {
      // The parameter e here hides the constructor's Throwable e.
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The dialog is only hidden, not disposed, so the caller may show it again or must dispose
        // it.
        setVisible(false);
      }
    });

    errorTextArea.setLineWrap(true);
    errorTextArea.setWrapStyleWord(true);
    errorTextArea.setEditable(false);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    // Gives the description area the label's background so it reads like a message rather than an
    // input field.
    errorTextArea.setBackground(iconLabel.getBackground());
    topPanel.add(iconLabel, BorderLayout.WEST);

    JPanel p = new JPanel(new BorderLayout());
    p.add(errorTextArea, BorderLayout.NORTH);
    // Added at CENTER, the stack trace takes all space left over by the description above it.
    p.add(exceptionTextAreaSP);
    topPanel.add(p);
    add(topPanel);
    // The button row is added at SOUTH of the content pane; topPanel went to the default CENTER
    // position.
    add(buttonPanel, BorderLayout.SOUTH);
    setTitle(errorLabelText);
    // Modal, so setVisible(true) blocks the caller until OK is pressed or the window is closed.
    setModal(true);
    setLocationByPlatform(true);
  }
}
