/*
 * Single-method callback passing one boolean flag for button activation.
 */
package de.valmevel.test.interfaces;

public interface DataEntryCallback
{
  public void activateButtons(boolean val);
}
