/*
 * Swing helpers of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class OWBSwingHelper
{
  /**
   * Shows or hides the component on the event thread; from another thread it waits until that is
   * done, so showing a modal dialog blocks until it is hidden again.
   */
  public static void makeVisible(final Component comp, final boolean visible)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      comp.setVisible(visible);
      return;
    }
    try
    {
      SwingUtilities.invokeAndWait(() -> comp.setVisible(visible));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
}
