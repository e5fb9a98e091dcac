/*
 * Stand-in for the UI toolkit's wizard component (oracle.bali.ewt.wizard.BaseWizard): a plain Swing
 * panel that the wizard framework extends with its page area and buttons.
 */
package oracle.bali.ewt.wizard;

import javax.swing.JPanel;

public class BaseWizard extends JPanel
{
}
