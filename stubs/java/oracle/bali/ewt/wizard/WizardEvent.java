/*
 * Stand-in for the UI toolkit's wizard event (oracle.bali.ewt.wizard.WizardEvent); its source is
 * the page concerned.
 */
package oracle.bali.ewt.wizard;

import java.util.EventObject;

public class WizardEvent extends EventObject
{
  public WizardEvent(WizardPage page)
  {
    super(page);
  }
}
