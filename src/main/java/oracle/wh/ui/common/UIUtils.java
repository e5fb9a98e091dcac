/*
 * Layout helpers shared by the product's screens.
 */
package oracle.wh.ui.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

public class UIUtils
{
  /**
   * Adds the component to a GridBagLayout container with the given constraints.
   */
  public static void addComponent(Container container, Component comp, int gridx, int gridy,
                                  int gridwidth, int gridheight, double weightx,
                                  double weighty, int anchor, int fill, Insets insets)
  {
    GridBagConstraints gbc = new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
                                                    weightx, weighty, anchor, fill, insets,
                                                    0, 0);
    container.add(comp, gbc);
  }
}
