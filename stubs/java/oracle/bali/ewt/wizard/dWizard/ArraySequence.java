/*
 * Stand-in for the UI toolkit's fixed page sequence (oracle.bali.ewt.wizard.dWizard.ArraySequence).
 */
package oracle.bali.ewt.wizard.dWizard;

import java.util.List;

import oracle.bali.ewt.wizard.WizardPage;

public class ArraySequence extends WizardSequence
{
  private WizardPage[] _pages;

  public ArraySequence(WizardPage[] pages)
  {
    _pages = pages;
  }

  public void appendPages(List<WizardPage> pages)
  {
    for (WizardPage page : _pages)
      pages.add(page);
  }
}
