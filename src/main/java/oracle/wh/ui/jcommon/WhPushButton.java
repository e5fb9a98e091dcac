/*
 * A push button of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JButton;

public class WhPushButton extends JButton
{
  public WhPushButton(String text)
  {
    super(text);
  }
}
