/*
 * Stand-in for the UI toolkit's dynamic wizard sequence (oracle.bali.ewt.wizard.dWizard
 * .WizardSequence): an ordered run of wizard pages that a wizard walks.
 */
package oracle.bali.ewt.wizard.dWizard;

import java.util.List;

import oracle.bali.ewt.wizard.WizardPage;

public abstract class WizardSequence
{
  /**
   * Appends the pages this sequence currently holds, in order.
   */
  public abstract void appendPages(List<WizardPage> pages);
}
