/*
 * The modal window a wizard or a wizard dialog runs in. It blocks the windows of its own owner
 * chain only, so a modeless window that a page opens on its own (not owned by the wizard) stays
 * usable.
 */
package oracle.wh.ui.jcommon;

import java.awt.Window;

import javax.swing.JDialog;

public class WizardContainer extends JDialog
{
  public WizardContainer(Window owner, String title)
  {
    super(owner, title, ModalityType.DOCUMENT_MODAL);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }
}
