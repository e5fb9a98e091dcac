/*
 * Layout constants of the product's dialogs.
 */
package oracle.wh.ui.jcommon;

import java.awt.GridBagConstraints;

public class DialogConstants
{
  /**
   * Constraints that let a dialog's content fill the whole dialog.
   */
  public static GridBagConstraints getGBC()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    return gbc;
  }
}
