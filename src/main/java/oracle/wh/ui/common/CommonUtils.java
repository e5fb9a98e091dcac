/*
 * Helpers shared by the product's screens.
 */
package oracle.wh.ui.common;

import java.awt.Component;

import javax.swing.AbstractButton;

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
    new WhAlert(WindowUtils.parentFrame(comp), message, 0, WhAlert.OK).runAlert("Error");
  }

  /**
   * Gives the button the text, with the character after an ampersand, if any, as its mnemonic.
   */
  public static void setMnemonicAndAccelerator(AbstractButton button, String text)
  {
    int at = text.indexOf('&');
    if (at >= 0 && at < text.length() - 1)
    {
      button.setText(text.substring(0, at) + text.substring(at + 1));
      button.setMnemonic(text.charAt(at + 1));
    }
    else
      button.setText(text);
  }
}
