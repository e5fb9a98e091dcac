/*
 * Helpers shared by the product's screens.
 */
package oracle.wh.ui.common;

import java.awt.Component;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.ui.jcommon.WhAlert;

public class CommonUtils
{
  /**
   * Shows the exception's message in an error alert over the component's frame.
   */
  public static void error(Component comp, Exception e)
  {
    String message = e.getMessage() != null ? e.getMessage() : e.toString();
    new WhAlert(WindowUtils.parentFrame(comp), message, 0, 8).runAlert("Error");
  }
}
