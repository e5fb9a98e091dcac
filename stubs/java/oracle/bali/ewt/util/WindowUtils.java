/*
 * Stand-in for the window helpers of Oracle's Swing toolkit (oracle.bali.ewt.util.WindowUtils),
 * over plain AWT.
 */
package oracle.bali.ewt.util;

import java.awt.Window;

public final class WindowUtils
{
  private WindowUtils()
  {
  }

  /**
   * Centres the window on the screen.
   */
  public static void centerWindow(Window window)
  {
    window.setLocationRelativeTo(null);
  }
}
