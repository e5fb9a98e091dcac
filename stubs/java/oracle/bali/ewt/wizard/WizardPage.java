/*
 * Stand-in for the UI toolkit's wizard page (oracle.bali.ewt.wizard.WizardPage): holds the page's
 * content component and the listeners told when the page is validated (left with Next).
 */
package oracle.bali.ewt.wizard;

import java.awt.Component;

import java.util.ArrayList;
import java.util.List;

public class WizardPage
{
  private Component _content;
  private List<WizardValidateListener> _validateListeners =
    new ArrayList<WizardValidateListener>();

  public WizardPage(Component content)
  {
    _content = content;
  }

  public Component getContent()
  {
    return _content;
  }

  public void addWizardValidateListener(WizardValidateListener listener)
  {
    _validateListeners.add(listener);
  }

  /**
   * Tells the listeners, in the order they were added, that the page was validated.
   */
  public void validatePage()
  {
    WizardEvent event = new WizardEvent(this);
    for (WizardValidateListener listener :
         new ArrayList<WizardValidateListener>(_validateListeners))
      listener.wizardValidatePage(event);
  }
}
