/*
 * Callback contract for a Swing main window: it exposes the JFrame and content JPanel and triggers
 * the program's actions. These include person and session handling by long ids, saving ids to a
 * File, database import, backup, restore, charts, settings and layout updates.
 */
package de.valmevel.test.interfaces;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

public interface MainCallback
{
  public JFrame getFrame();

  public JPanel getContentPane();

  public void newPerson();

  public void personAdministration();

  public void back();

  public void end();

  public boolean save(File file, long[] id);

  public void checkForUpdates();

  public void about();

  public void help();

  public void displayProtocol(long id);

  public void administrateSession(long id);

  public void administratePerson(long id);

  public boolean importDataBase(File file);

  public void copyDraft(long sessionID);

  public void chart();

  public void backup();

  public void restore();

  public void settings();

  public void calculator();

  public void transfer();

  /**
   * Called with the ids of the persons whose sessions are combined.
   */
  public void aggregate(long[] personIDs);

  public void updateLayout(JPanel contentPanel, boolean visible);
}
