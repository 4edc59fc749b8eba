package de.valmevel.test.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

/**
 * This file implements a custom global focus-transversal-policy
 * 
 * 
 */
public class MyFocusTraversalPolicy extends FocusTraversalPolicy
{
  /**
   * The list of all components to be focused understanding this focus
   * transversaion policy. Step by step
   */
  private Component[] myFocusOrder;

  /**
   * The array is kept as passed, not copied, so changes to it by the caller change the traversal
   * order. It must hold at least one non-null component, because the first/last/default lookups
   * index it directly.
   */
  public MyFocusTraversalPolicy(Component[] myFocusOrder)
  {
    this.myFocusOrder = myFocusOrder;
  }

  /**
   * Returns the next component for focus transversal.
   * 
   * @param c
   *          The currently focused component.
   * @return The next component for the focus transversal policy, if found. "null"
   *         otherwise.
   */
  private Component nextFocusableComponent(Component c)
  {
    int i = 0;
    boolean found = false;
    Component next = null;

    // Linear search by equals; with duplicate entries only the first occurrence is found, so focus
    // cannot advance past a later duplicate.
    while (i < myFocusOrder.length && !found)
    {
      if (myFocusOrder[i].equals(c))
      {
        found = true;
      }
      else
      {
        i++;
      }
    }
    // A component that is not in the list yields null, which Swing treats as having no next
    // component.
    if (found)
    {
      // The order wraps around: after the last component comes the first one again.
      if (i == myFocusOrder.length - 1)
      {
        next = myFocusOrder[0];
      }
      else
      {
        next = myFocusOrder[i + 1];
      }
    }
    return next;
  }

  /**
   * Returns the previous component for focus transversal.
   * 
   * @param c
   *          The currently focused component.
   * @return The previous component for the focus transversal policy, if found.
   *         "null" otherwise.
   */
  private Component previousFocusableComponent(Component c)
  {
    int i = 0;
    boolean found = false;
    Component prev = null;

    while (i < myFocusOrder.length && !found)
    {
      if (myFocusOrder[i].equals(c))
      {
        found = true;
      }
      else
      {
        i++;
      }
    }
    if (found)
    {
      // Wraps backwards: before the first component comes the last one.
      if (i == 0)
      {
        prev = myFocusOrder[myFocusOrder.length - 1];
      }
      else
      {
        prev = myFocusOrder[i - 1];
      }
    }
    return prev;
  }

  public Component getComponentAfter(Container focusCycleRoot,
    Component aComponent)
  {
    return nextFocusableComponent(aComponent);
  }

  public Component getComponentBefore(Container focusCycleRoot,
    Component aComponent)
  {
    return previousFocusableComponent(aComponent);
  }

  public Component getDefaultComponent(Container focusCycleRoot)
  {
    // Throws ArrayIndexOutOfBoundsException if the focus order array is empty.
    return myFocusOrder[0];
  }

  public Component getInitialComponent(Window window)
  {
    return myFocusOrder[0];
  }

  public Component getFirstComponent(Container focusCycleRoot)
  {
    return myFocusOrder[0];
  }

  public Component getLastComponent(Container focusCycleRoot)
  {
    return myFocusOrder[myFocusOrder.length - 1];
  }

}
