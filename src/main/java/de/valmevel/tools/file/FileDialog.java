package de.valmevel.tools.file;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * The FileDialog class is a central file save/open-class.
 * 
 * 
 * 
 */
public class FileDialog
{

  /**
   * Opens a new file saving dialog (i.e. {@link JFileChooser}) for saving the
   * drafts, data set, or other. Will return the absolute file path to save the
   * file.<br>
   * 
   * 
   * @param parent
   *          The parent frame of this in-/export action.
   * @param filename
   *          The directory path, default filename, and extension of the file to
   *          save. To be set correctly before! An empty filename will store the
   *          file path in the default directory, i.e. the home directory.
   * @param filter
   *          The filter for file name extensions to be used for saving the file.
   *          This will be the fixed description of the file format.
   * @return The absolute file path to be used for creating a {@link FileWriter},
   *         or an empty string if canceled.
   */
  public static String showFileSaveDialog(JFrame parent, String filename,
    FileNameExtensionFilter filter)
  {
    // Throws NullPointerException on a null filename; only the empty string selects the default
    // directory.
    if (filename.equals(""))
    {
      filename = FileSystemView.getFileSystemView().getDefaultDirectory()
          .toString();
    }
    File f = new File(filename);
    JFileChooser jfc = new JFileChooser();
    jfc.setFileFilter(filter);
    // The second setSelectedFile below repeats this call for existing files and changes nothing.
    jfc.setSelectedFile(f);
    if (f.exists())
      jfc.setSelectedFile(f);

    int ret = jfc.showSaveDialog(parent);

    if (ret == JFileChooser.APPROVE_OPTION)
    {
      File sel = jfc.getSelectedFile();
      // If the user refuses to overwrite, the dialog is opened again with the chosen path, so it
      // starts in the chosen directory.
      if (isWriteable(parent, sel))
      {
        return jfc.getSelectedFile().toString();
      }
      else
      {
        // Each refusal adds one recursion level; it ends only when the user accepts, picks a new
        // name or cancels.
        return showFileSaveDialog(parent, sel.getPath(), filter);
      }
    }
    // An empty string, never null, signals cancel, so callers must test for "" before using the
    // result.
    return "";
  }

  /**
   * Opens a new file saving dialog (i.e. {@link JFileChooser}) for saving the
   * drafts, data set, or other. Will return the absolute file path to save the
   * file.<br>
   * 
   * 
   * @param parent
   *          The parent frame of this in-/export action.
   * @param filename
   *          The directory path, default filename, and extension of the file to
   *          save. To be set correctly before! An empty filename will store the
   *          file path in the default directory, i.e. the home directory.
   * @param filter
   *          The filters for file name extensions to be offered for saving the
   *          file.
   * @return The file path for the name of the file, and the description of the
   *         extension filter. As array of <code>{fileName, filterDescription}
   *          </code>, or an empty array if the dialog was canceled.
   */
  public static String[] showFileSaveDialog(JFrame parent, String filename,
    FileNameExtensionFilter[] filter)
  {
    if (filename.equals(""))
    {
      filename = FileSystemView.getFileSystemView().getDefaultDirectory()
          .toString();
    }
    File f = new File(filename);
    JFileChooser jfc = new JFileChooser();
    for (int i = 0; i < filter.length; i++)
      jfc.addChoosableFileFilter(filter[i]);
    // Only the given filters are offered, so the returned description always belongs to one of
    // them; the "all files" choice is removed.
    jfc.setAcceptAllFileFilterUsed(false);
    jfc.setSelectedFile(f);

    int ret = jfc.showSaveDialog(parent);

    if (ret == JFileChooser.APPROVE_OPTION)
    {
      File sel = jfc.getSelectedFile();
      // Neither method appends the filter's extension; a name typed without extension is returned
      // as typed.
      if (isWriteable(parent, sel))
        return new String[] { jfc.getSelectedFile().toString(),
            jfc.getFileFilter().getDescription() };
      else
        return showFileSaveDialog(parent, sel.getPath(), filter);
    }
    // Cancel gives an empty array, so callers must check its length before reading the two
    // elements.
    return new String[] {};
  }

  /**
   * Opens a new file open dialog (i.e. {@link JFileChooser}) for getting the
   * path of the file to open for a draft, or data set.<br>
   * 
   * 
   * @param parent
   *          The parent frame of this in-/export action.
   * @param filename
   *          The directory path, and default filename. If an extension is
   *          given, this will be selected as filter option.
   * @param filter
   *          The filter for file name extensions for a file.
   * @return The path of the file to import, or an empty string if the dialog
   *         was canceled.
   */
  public static String showFileOpenDialog(JFrame parent, String filename,
    FileNameExtensionFilter filter)
  {
    if (filename.equals(""))
    {
      filename = FileSystemView.getFileSystemView().getDefaultDirectory()
          .toString();
    }
    File f = new File(filename);
    JFileChooser jfc = new JFileChooser();
    jfc.setFileFilter(filter);
    jfc.setSelectedFile(f);
    if (f.exists())
      jfc.setSelectedFile(f);

    int ret = jfc.showOpenDialog(parent);

    if (ret == JFileChooser.APPROVE_OPTION)
    {
      // No overwrite check is done for opening; the file is not checked for existence either.
      return jfc.getSelectedFile().toString();
    }
    return "";
  }

  /**
   * Opens a new file open dialog (i.e. {@link JFileChooser}) for getting the
   * paths of one or more files. This is typically useful for statistical
   * evaluation procedures.<br>
   * 
   * 
   * @param parent
   *          The parent frame of this in-/export action.
   * @param filename
   *          The directory path, and default filename. If an extension is
   *          given, this will be selected as filter option.
   * @param filter
   *          The filter for file name extensions for a file.
   * @return The files to import, or an empty array if the dialog was
   *         canceled.
   */
  public static File[] showMultiFileOpenDialog(JFrame parent, String filename,
    FileNameExtensionFilter filter)
  {
    if (filename.equals(""))
    {
      filename = FileSystemView.getFileSystemView().getDefaultDirectory()
          .toString();
    }
    File f = new File(filename);
    JFileChooser jfc = new JFileChooser();
    jfc.setMultiSelectionEnabled(true);
    jfc.setFileFilter(filter);
    jfc.setSelectedFile(f);
    if (f.exists())
      jfc.setSelectedFile(f);

    int ret = jfc.showOpenDialog(parent);

    if (ret == JFileChooser.APPROVE_OPTION)
    {
      // With multi-selection enabled, getSelectedFiles returns every chosen file.
      return jfc.getSelectedFiles();
    }
    return new File[] {};
  }

  /**
   * Verifies if the file may be written to, asking the user before an
   * existing file is overwritten.
   * 
   * @param f
   *          The file to verify.
   * @return True, if everything ok, false otherwise.
   */
  private static boolean isWriteable(JFrame parent, File f)
  {
    if (f.exists())
    {
      // Existing files need the user's consent; a new file is accepted without any check of
      // directory permissions.
      return setQuestionDialog(
        parent,
        "Es existiert bereits eine Datei mit diesem Namen. Soll die bestehende Datei überschrieben werden?");
    }
    return true;
  }

  /**
   * Shows a question dialog with a basic text via
   * {@link JOptionPane#showOptionDialog(Component, Object, String, int, int, Icon, Object[], Object)}
   * and gets the answer, i.e. yes (<code>true</code>) or no
   * (<code>false</code>).
   * 
   * @param parent
   *          The parent-frame.
   * @param s
   *          The text to show. A line-wrap via \n is possible.
   * @return true if the option was accepted, false to cancel the operation.
   */
  public static boolean setQuestionDialog(JFrame parent, String s)
  {
    Object[] options = { "Ja", "Nein" };
    // The initial value "Yes" is not among the options, so no button is preselected as default.
    int res = JOptionPane.showOptionDialog(parent, s, "",
      JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
      options, "Yes");

    // Only the explicit "Ja" answer returns true; closing the dialog (CLOSED_OPTION) counts as
    // no and cancels the overwrite.
    if (res != JOptionPane.YES_OPTION)
      return false;
    return true;
  }

}
