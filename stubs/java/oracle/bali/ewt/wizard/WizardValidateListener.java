/*
 * Stand-in for the UI toolkit's page validation listener
 * (oracle.bali.ewt.wizard.WizardValidateListener).
 */
package oracle.bali.ewt.wizard;

import java.util.EventListener;

public interface WizardValidateListener extends EventListener
{
  public void wizardValidatePage(WizardEvent event);
}
