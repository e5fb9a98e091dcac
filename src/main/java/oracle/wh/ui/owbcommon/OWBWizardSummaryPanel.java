/*
 * The last page of a wizard: a summary of named nodes, each with rows of name and value.
 */
package oracle.wh.ui.owbcommon;

import java.awt.BorderLayout;

import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.deprecated.WizardSummaryPanel;

public class OWBWizardSummaryPanel extends OWBWizardPanel
{
  private WizardSummaryPanel m_summary = new WizardSummaryPanel();

  public OWBWizardSummaryPanel(OWBWizardDefinition def, HelpTopicDataItem helpTopic,
                               String titleKey, Object header, Object description,
                               Object image, Object icon, int nameWidth, int nlsId)
  {
    super(def, titleKey, titleKey, helpTopic, nlsId);
    setLayout(new BorderLayout());
    add(m_summary, BorderLayout.CENTER);
  }

  public void clearNodes()
  {
    m_summary.clearNodes();
  }

  public void addOrReplaceNode(String name, String[][] properties)
  {
    m_summary.addOrReplaceNode(name, properties);
  }
}
