/*
 * The modal window a wizard or a wizard dialog runs in.
 */
package oracle.wh.ui.jcommon;

import java.awt.Window;

import javax.swing.JDialog;

public class WizardContainer extends JDialog
{
  public WizardContainer(Window owner, String title)
  {
    super(owner, title, ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }
}
