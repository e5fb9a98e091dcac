/*
 * Stand-in for the UI toolkit's button bar (oracle.bali.ewt.button.ButtonBar): a row of buttons
 * with a small gap between them.
 */
package oracle.bali.ewt.button;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ButtonBar extends JPanel
{
  public ButtonBar()
  {
    super(new FlowLayout(FlowLayout.CENTER, 5, 0));
  }
}
