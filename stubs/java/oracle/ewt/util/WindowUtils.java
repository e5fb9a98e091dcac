/*
 * Stand-in for the older UI toolkit's window helpers (oracle.ewt.util.WindowUtils).
 */
package oracle.ewt.util;

import java.awt.Component;
import java.awt.Frame;

public class WindowUtils
{
  public static Frame parentFrame(Component comp)
  {
    return oracle.bali.ewt.util.WindowUtils.parentFrame(comp);
  }
}
