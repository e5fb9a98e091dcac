/*
 * A plain label of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JLabel;

public class WhLabel extends JLabel
{
  public WhLabel()
  {
    super();
  }

  public WhLabel(String text)
  {
    super(text);
  }
}
