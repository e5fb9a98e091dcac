/*
 * A running wizard: the optional welcome page, the pages of the definition's sequence and the
 * summary page, walked with Back and Next in a modal window. Next runs the page's onExit first and
 * then validates the page, so a dynamic sequence chooses the following pages from what onExit
 * stored; the page list is worked out again after each validation. Finish runs the page's onExit
 * and the definition's onFinish, Cancel its onCancel; either closes the window and then calls
 * onWizardCompleted.
 */
package oracle.wh.ui.owbcommon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.util.WindowUtils;
import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.bali.ewt.wizard.dWizard.WizardSequence;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.ui.common.CommonUtils;
import oracle.wh.ui.jcommon.WizardContainer;

public class OWBWizard extends BaseWizard
{
  private OWBWizardDefinition m_definition;
  private WizardContainer m_dialog;
  private WizardSequence m_sequence;
  private WizardPage m_welcomePage;
  private WizardPage m_summaryPage;
  private List<WizardPage> m_pages = new ArrayList<WizardPage>();
  private WizardPage m_current;
  private boolean m_cancelled = true;

  private CardLayout m_cards = new CardLayout();
  private JPanel m_pageArea = new JPanel(m_cards);
  private JLabel m_title = new JLabel();
  private JButton m_back;
  private JButton m_next;
  private JButton m_finish;
  private JButton m_cancel;
  private JButton m_help;

  OWBWizard(OWBWizardDefinition def, Frame parent)
  {
    m_definition = def;
    m_dialog = new WizardContainer(parent, def.getWizardTitle());
    if (def.getWizardIcon() != null)
      m_dialog.setIconImage(def.getWizardIcon());

    boolean showWelcome = def.getShowWizardWelcome();
    WizardValidateListener listener = new WizardValidateListener()
    {
      public void wizardValidatePage(WizardEvent event)
      {
        updateButtons();
      }
    };
    m_sequence = def.getWizardSequence(this, listener);
    if (showWelcome)
      m_welcomePage = def.getWelcomePage();
    OWBWizardPanel summary = def.getSummaryPanel();
    if (summary != null)
      m_summaryPage = def.makeWizardPage(false, summary, this, listener);

    m_back = _button("< Back", e -> back());
    m_next = _button("Next >", e -> next());
    m_finish = _button("Finish", e -> finish());
    m_cancel = _button(OWBWizardDefinition.translate(9, "CancelButton"), e -> cancel());
    m_help = _button(OWBWizardDefinition.translate(9, "HelpButton"), e -> help());
    m_back.setName("Back");
    m_next.setName("Next");
    m_finish.setName("Finish");
    m_cancel.setName("Cancel");

    setLayout(new BorderLayout());
    m_title.setFont(m_title.getFont().deriveFont(Font.BOLD, 14f));
    m_title.setBorder(new EmptyBorder(8, 10, 8, 10));
    add(m_title, BorderLayout.NORTH);
    m_pageArea.setBorder(new EmptyBorder(5, 5, 5, 5));
    add(m_pageArea, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(m_help);
    buttons.add(m_back);
    buttons.add(m_next);
    buttons.add(m_finish);
    buttons.add(m_cancel);
    add(buttons, BorderLayout.SOUTH);

    m_dialog.setContentPane(this);
    m_dialog.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        cancel();
      }
    });
  }

  private JButton _button(String text, java.awt.event.ActionListener action)
  {
    JButton button = new JButton(text);
    button.addActionListener(action);
    return button;
  }

  /**
   * Shows the wizard and returns when it has closed.
   */
  void run()
  {
    Runnable outerListener = m_definition.m_mandatory.setListener(() -> updateButtons());
    m_definition.pushWizardDialog(m_dialog);
    try
    {
      _refreshPages();
      if (!m_pages.isEmpty())
        _show(m_pages.get(0));
      Dimension size = m_definition.getPreferredSize();
      m_dialog.setSize(size != null ? size : new Dimension(640, 480));
      WindowUtils.centerWindow(m_dialog, m_dialog.getOwner());
      m_dialog.setVisible(true);
    }
    finally
    {
      m_definition.m_mandatory.setListener(outerListener);
      m_definition.popWizardDialog(m_dialog);
      m_dialog.dispose();
    }
    m_definition.onWizardCompleted(m_cancelled);
  }

  private void _refreshPages()
  {
    List<WizardPage> pages = new ArrayList<WizardPage>();
    if (m_welcomePage != null)
      pages.add(m_welcomePage);
    if (m_sequence != null)
      m_sequence.appendPages(pages);
    if (m_summaryPage != null)
      pages.add(m_summaryPage);
    m_pages = pages;
  }

  private void _show(WizardPage page)
  {
    m_current = page;
    Component content = page.getContent();
    String title = m_definition.getWizardTitle();
    if (content instanceof OWBWizardPanel)
    {
      OWBWizardPanel panel = (OWBWizardPanel)content;
      panel.m_mandatory.setListener(() -> updateButtons());
      title = panel.getTitle();
      try
      {
        panel.onEnter();
      }
      catch (CMPException e)
      {
        CommonUtils.error(m_dialog, e);
      }
    }
    String name = String.valueOf(System.identityHashCode(page));
    if (content.getParent() != m_pageArea)
      m_pageArea.add(content, name);
    m_cards.show(m_pageArea, name);
    m_title.setText(title);
    updateButtons();
    m_pageArea.revalidate();
    m_pageArea.repaint();
    if (content instanceof OWBWizardPanel &&
        ((OWBWizardPanel)content).getDefaultComponent() != null)
      ((OWBWizardPanel)content).getDefaultComponent().requestFocusInWindow();
  }

  void updateButtons()
  {
    if (m_current == null)
      return;
    int index = m_pages.indexOf(m_current);
    Component content = m_current.getContent();
    boolean filled = !(content instanceof OWBWizardPanel) ||
      ((OWBWizardPanel)content).m_mandatory.areFilled();
    m_back.setEnabled(index > 0);
    m_next.setEnabled(index >= 0 && index < m_pages.size() - 1 && filled);
    m_finish.setEnabled(m_definition.m_mandatory.areFilled());
    m_help.setEnabled(content instanceof OWBWizardPanel &&
                      ((OWBWizardPanel)content).getHelpTopic() != null);
  }

  /**
   * Runs the current page's onExit; false when the page keeps the user.
   */
  private boolean _leave()
  {
    Component content = m_current.getContent();
    if (!(content instanceof OWBWizardPanel))
      return true;
    try
    {
      return ((OWBWizardPanel)content).onExit();
    }
    catch (CMPException e)
    {
      CommonUtils.error(m_dialog, e);
      return false;
    }
  }

  void next()
  {
    WizardPage page = m_current;
    if (!_leave())
      return;
    page.validatePage();
    _refreshPages();
    int index = m_pages.indexOf(page);
    if (index >= 0 && index < m_pages.size() - 1)
      _show(m_pages.get(index + 1));
    else
      updateButtons();
  }

  void back()
  {
    int index = m_pages.indexOf(m_current);
    if (index > 0)
      _show(m_pages.get(index - 1));
  }

  void finish()
  {
    if (!_leave())
      return;
    try
    {
      m_definition.onFinish();
    }
    catch (CMPException e)
    {
      CommonUtils.error(m_dialog, e);
      return;
    }
    m_cancelled = false;
    m_dialog.setVisible(false);
  }

  void cancel()
  {
    m_definition.onCancel();
    m_cancelled = true;
    m_dialog.setVisible(false);
  }

  private void help()
  {
    Component content = m_current == null ? null : m_current.getContent();
    if (content instanceof OWBWizardPanel)
      IdeUtils.showHelpTopic(((OWBWizardPanel)content).getHelpTopic());
  }
}
