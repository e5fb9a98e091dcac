/*
 * A page of a wizard: the wizard calls onEnter each time the page is shown and onExit when the
 * user leaves it with Next or Finish (false keeps the user on the page). Next stays disabled
 * while a component given to setMandatory is empty.
 */
package oracle.wh.ui.owbcommon;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.wh.repos.sdk.CMPException;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;

public abstract class OWBWizardPanel extends JPanel
{
  private OWBWizardDefinition m_definition;
  private String m_titleKey;
  private HelpTopicDataItem m_helpTopic;
  private int m_nlsId;
  MandatoryFields m_mandatory = new MandatoryFields();

  public OWBWizardPanel(OWBWizardDefinition def, String titleKey, String descKey,
                        HelpTopicDataItem helpTopic, int nlsId)
  {
    m_definition = def;
    m_titleKey = titleKey;
    m_helpTopic = helpTopic;
    m_nlsId = nlsId;
  }

  public OWBWizardDefinition getWizardDefinition()
  {
    return m_definition;
  }

  public String getTitle()
  {
    return OWBWizardDefinition.translate(m_nlsId, m_titleKey);
  }

  public HelpTopicDataItem getHelpTopic()
  {
    return m_helpTopic;
  }

  public void onEnter() throws CMPException
  {
  }

  public boolean onExit() throws CMPException
  {
    return true;
  }

  public Component getDefaultComponent()
  {
    return null;
  }

  public void setMandatory(JComponent field)
  {
    m_mandatory.add(field);
  }

  public void error(Exception e)
  {
    CommonUtils.error(this, e);
  }
}
