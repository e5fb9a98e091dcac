/*
 * Stand-in for the UI toolkit's empty sequence (oracle.bali.ewt.wizard.dWizard.NullSequence).
 */
package oracle.bali.ewt.wizard.dWizard;

import java.util.List;

import oracle.bali.ewt.wizard.WizardPage;

public class NullSequence extends WizardSequence
{
  private static final NullSequence s_instance = new NullSequence();

  public static WizardSequence getWizardSequence()
  {
    return s_instance;
  }

  public void appendPages(List<WizardPage> pages)
  {
  }
}
