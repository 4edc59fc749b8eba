/*
 * Callback contract that supplies an editor panel, administers by id, and navigates back.
 */
package de.valmevel.test.interfaces;

import javax.swing.JPanel;

public interface AdminCallback
{
  public JPanel getEditorPanel();

  public void administration(long id);

  public void back();
}
