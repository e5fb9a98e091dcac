/*
 * A check box of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JCheckBox;

public class WhCheckbox extends JCheckBox
{
  public WhCheckbox(String text, boolean selected)
  {
    super(text, selected);
  }
}
