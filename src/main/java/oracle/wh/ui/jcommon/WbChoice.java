/*
 * A drop-down choice of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JComboBox;

public class WbChoice extends JComboBox<Object>
{
  public WbChoice()
  {
    super();
  }

  /**
   * Selects the item with the given text.
   */
  public void select(String item)
  {
    for (int i = 0; i < getItemCount(); i++)
    {
      if (String.valueOf(getItemAt(i)).equals(item))
      {
        setSelectedIndex(i);
        return;
      }
    }
  }
}
