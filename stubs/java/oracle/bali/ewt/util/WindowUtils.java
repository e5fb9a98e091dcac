/*
 * Stand-in for the UI toolkit's window helpers (oracle.bali.ewt.util.WindowUtils).
 */
package oracle.bali.ewt.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;

public class WindowUtils
{
  /**
   * The frame that holds the component, directly or through its dialogs' owners; null if none.
   */
  public static Frame parentFrame(Component comp)
  {
    while (comp != null && !(comp instanceof Frame))
      comp = comp.getParent();
    return (Frame)comp;
  }

  public static void centerWindow(Window window, Component over)
  {
    window.setLocationRelativeTo(over != null && over.isShowing() ? over : null);
  }

  public static void centerWindow(Window window)
  {
    centerWindow(window, null);
  }
}
