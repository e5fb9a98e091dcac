/*
 * Stand-in for the UI toolkit's series of sequences (oracle.bali.ewt.wizard.dWizard
 * .SequenceSeries): the pages of each sequence, one sequence after the other.
 */
package oracle.bali.ewt.wizard.dWizard;

import java.util.List;

import oracle.bali.ewt.wizard.WizardPage;

public class SequenceSeries extends WizardSequence
{
  private WizardSequence[] _sequences;

  public SequenceSeries(WizardSequence[] sequences)
  {
    _sequences = sequences;
  }

  public void appendPages(List<WizardPage> pages)
  {
    for (WizardSequence sequence : _sequences)
      sequence.appendPages(pages);
  }
}
