/*
 * A radio button of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JRadioButton;

public class WhRadioButton extends JRadioButton
{
  public WhRadioButton(String text, boolean selected)
  {
    super(text, selected);
  }
}
