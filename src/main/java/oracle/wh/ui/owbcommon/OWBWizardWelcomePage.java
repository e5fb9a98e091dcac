/*
 * Builds a wizard's welcome page: its title, an introduction, the steps the wizard goes through,
 * what Finish does, and a check box that sets whether the page is shown next time.
 */
package oracle.wh.ui.owbcommon;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.wizard.WizardPage;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WhCheckbox;
import oracle.wh.ui.jcommon.WhMultiLineLabel;

public class OWBWizardWelcomePage
{
  public static WizardPage makeWelcomePage(final OWBWizardDefinition def, String title,
                                           String intro, String[] steps, String finishText,
                                           String checkboxText, HelpTopicDataItem helpTopic)
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setName("WelcomePage");
    JPanel text = new JPanel();
    text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
    text.setBorder(new EmptyBorder(10, 10, 10, 10));
    text.add(new WhMultiLineLabel(title));
    text.add(new WhMultiLineLabel(intro));
    if (steps != null)
    {
      for (String step : steps)
        text.add(new WhMultiLineLabel("    " + step));
    }
    text.add(new WhMultiLineLabel(finishText));
    panel.add(text, BorderLayout.CENTER);
    final WhCheckbox showNextTime = new WhCheckbox(checkboxText, true);
    showNextTime.addItemListener(e -> def.setShowWizardWelcome(showNextTime.isSelected()));
    panel.add(showNextTime, BorderLayout.SOUTH);
    return new WizardPage(panel);
  }
}
