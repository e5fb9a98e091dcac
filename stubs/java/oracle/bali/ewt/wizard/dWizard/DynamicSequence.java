/*
 * Stand-in for the UI toolkit's dynamic sequence (oracle.bali.ewt.wizard.dWizard.DynamicSequence):
 * a sequence whose pages are those of the sequence chooseSequence returns; the choice is made the
 * first time the pages are asked for and again on each rechooseSequence.
 */
package oracle.bali.ewt.wizard.dWizard;

import java.util.List;

import oracle.bali.ewt.wizard.WizardPage;

public abstract class DynamicSequence extends WizardSequence
{
  private WizardSequence _chosen;

  public DynamicSequence()
  {
  }

  protected abstract WizardSequence chooseSequence();

  public void rechooseSequence()
  {
    _chosen = chooseSequence();
  }

  public void appendPages(List<WizardPage> pages)
  {
    if (_chosen == null)
      _chosen = chooseSequence();
    if (_chosen != null)
      _chosen.appendPages(pages);
  }
}
