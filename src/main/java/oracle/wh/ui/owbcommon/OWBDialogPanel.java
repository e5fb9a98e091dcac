/*
 * The content of a wizard's modal dialog. runDialog calls onEnter, then shows the panel in its own
 * window with OK, Cancel and Help; while it runs, the wizard definition's getWizardDialog is that
 * window. OK calls onExit and, when it returns true, finished, which closes the window. OK stays
 * disabled while a component given to setMandatory is empty.
 */
package oracle.wh.ui.owbcommon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.jcommon.WizardContainer;

public abstract class OWBDialogPanel extends JPanel
{
  private String m_titleKey;
  private HelpTopicDataItem m_helpTopic;
  private int m_nlsId;
  private MandatoryFields m_mandatory = new MandatoryFields();
  private OWBWizardDefinition m_definition;
  private WizardContainer m_container;
  private boolean m_accepted;

  public OWBDialogPanel(String titleKey, HelpTopicDataItem helpTopic, int nlsId,
                        boolean resizable)
  {
    m_titleKey = titleKey;
    m_helpTopic = helpTopic;
    m_nlsId = nlsId;
  }

  public Dimension getInitialSize()
  {
    return null;
  }

  public Component getDefaultComponent()
  {
    return null;
  }

  public void onEnter() throws CMPException
  {
  }

  public boolean onExit() throws CMPException
  {
    return true;
  }

  /**
   * Called after onExit accepted the dialog; closes the dialog's window.
   */
  public void finished()
  {
    if (m_container != null)
      m_container.dispose();
  }

  public void setMandatory(JComponent field)
  {
    m_mandatory.add(field);
  }

  /**
   * The definition of the wizard the dialog was run from.
   */
  public OWBWizardDefinition getWizardDefinition()
  {
    return m_definition;
  }

  /**
   * Runs the dialog over the given component and returns whether it was accepted with OK.
   */
  public boolean runDialog(Component parent) throws CMPException
  {
    m_definition = OWBWizardDefinition.definitionOf(parent);
    Window owner = parent instanceof Window ? (Window)parent :
      SwingUtilities.getWindowAncestor(parent);
    if (owner == null && m_definition != null)
      owner = m_definition.getWizardDialog();
    m_container = new WizardContainer(owner, OWBWizardDefinition.translate(m_nlsId, m_titleKey));
    m_accepted = false;
    final WizardContainer container = m_container;

    final JButton ok = new JButton(OWBWizardDefinition.translate(m_nlsId, "OkButton"));
    JButton cancel = new JButton(OWBWizardDefinition.translate(m_nlsId, "CancelButton"));
    JButton help = new JButton(OWBWizardDefinition.translate(m_nlsId, "HelpButton"));
    ok.addActionListener(e -> accept());
    cancel.addActionListener(e -> container.dispose());
    help.addActionListener(e -> IdeUtils.showHelpTopic(m_helpTopic));
    help.setEnabled(m_helpTopic != null);
    container.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        container.dispose();
      }
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(help);
    buttons.add(ok);
    buttons.add(cancel);
    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(new EmptyBorder(5, 5, 5, 5));
    content.add(this, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    container.setContentPane(content);
    container.getRootPane().setDefaultButton(ok);
    m_mandatory.setListener(() -> ok.setEnabled(m_mandatory.areFilled()));

    if (m_definition != null)
      m_definition.pushWizardDialog(container);
    try
    {
      onEnter();
      ok.setEnabled(m_mandatory.areFilled());
      container.pack();
      Dimension size = getInitialSize();
      if (size != null)
        container.setSize(size);
      WindowUtils.centerWindow(container, owner);
      Component focus = getDefaultComponent();
      if (focus != null)
        focus.requestFocusInWindow();
      container.setVisible(true);
    }
    finally
    {
      m_mandatory.setListener(null);
      if (m_definition != null)
        m_definition.popWizardDialog(container);
      container.dispose();
    }
    return m_accepted;
  }

  private void accept()
  {
    try
    {
      if (onExit())
      {
        m_accepted = true;
        finished();
        if (m_container.isDisplayable())
          m_container.dispose();
      }
    }
    catch (CMPException e)
    {
      CommonUtils.error(this, e);
    }
  }
}
