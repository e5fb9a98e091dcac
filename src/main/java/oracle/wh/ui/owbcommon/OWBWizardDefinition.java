/*
 * What a wizard is made of: its pages (getWizardSequence, with an optional welcome page and a
 * summary page), its title and images, and what it does on Finish and Cancel. IdeUtils.showWizard
 * runs it. Finish is enabled only while every component given to setMandatory holds a value.
 */
package oracle.wh.ui.owbcommon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import java.io.InputStream;

import java.net.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import oracle.bali.ewt.util.WindowUtils;
import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.bali.ewt.wizard.WizardValidateListener;
import oracle.bali.ewt.wizard.dWizard.WizardSequence;
import oracle.wh.repos.sdk.CMPException;
import oracle.wh.repos.sdk.WBElement;
import oracle.wh.repos.sdk.WBType;
import oracle.wh.ui.jcommon.WizardContainer;

public abstract class OWBWizardDefinition
{
  /**
   * Maps the string-module numbers that definitions, pages and dialogs are built with to the
   * resource bundles holding their strings.
   */
  private static Properties s_modules;
  private static OWBWizardDefinition s_current;

  private int m_nlsId;
  MandatoryFields m_mandatory = new MandatoryFields();
  private List<WizardContainer> m_dialogs = new ArrayList<WizardContainer>();

  public OWBWizardDefinition(int nlsId, boolean modeless)
  {
    m_nlsId = nlsId;
  }

  /**
   * The string of the given key in the bundle of the given string module; the key itself when
   * there is none.
   */
  static String translate(int nlsId, String key)
  {
    if (key == null)
      return null;
    try
    {
      synchronized (OWBWizardDefinition.class)
      {
        if (s_modules == null)
        {
          s_modules = new Properties();
          InputStream in = OWBWizardDefinition.class.getResourceAsStream("nls-modules.properties");
          try
          {
            s_modules.load(in);
          }
          finally
          {
            if (in != null)
              in.close();
          }
        }
      }
      String bundle = s_modules.getProperty(String.valueOf(nlsId));
      if (bundle != null)
        return ResourceBundle.getBundle(bundle).getString(key);
    }
    catch (MissingResourceException e)
    {
      // no string for this key
    }
    catch (Exception e)
    {
      // no string module table
    }
    return key;
  }

  /**
   * The definition of the wizard that shows the component, or else of the wizard opened last.
   */
  static OWBWizardDefinition definitionOf(Component comp)
  {
    for (Component c = comp; c != null; c = c.getParent())
    {
      if (c instanceof OWBWizardPanel)
        return ((OWBWizardPanel)c).getWizardDefinition();
    }
    return s_current;
  }

  public String translateNLS(String key)
  {
    return translate(m_nlsId, key);
  }

  /**
   * The image whose resource path is the string of the key; null when there is none.
   */
  public Image getIconFromNLS(String key)
  {
    String path = translateNLS(key);
    URL url = path == null ? null : getClass().getResource(path);
    return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
  }

  public void setMandatory(JComponent field)
  {
    m_mandatory.add(field);
  }

  public WizardPage makeWizardPage(boolean isWelcome, OWBWizardPanel panel, BaseWizard wizard,
                                   WizardValidateListener listener)
  {
    WizardPage page = new WizardPage(panel);
    if (listener != null)
      page.addWizardValidateListener(listener);
    return page;
  }

  /**
   * The window of the wizard, or of the dialog run from it, that is open now.
   */
  public WizardContainer getWizardDialog()
  {
    synchronized (m_dialogs)
    {
      return m_dialogs.isEmpty() ? null : m_dialogs.get(m_dialogs.size() - 1);
    }
  }

  public Frame getWizardDialogFrame()
  {
    return WindowUtils.parentFrame(getWizardDialog());
  }

  void pushWizardDialog(WizardContainer dialog)
  {
    synchronized (m_dialogs)
    {
      m_dialogs.add(dialog);
    }
    s_current = this;
  }

  void popWizardDialog(WizardContainer dialog)
  {
    synchronized (m_dialogs)
    {
      m_dialogs.remove(dialog);
    }
  }

  protected WBElement createObjectImpl(String name) throws CMPException
  {
    return null;
  }

  public WBType getObjectType() throws CMPException
  {
    return null;
  }

  public String getClassName()
  {
    return getClass().getName();
  }

  public String getWizardTitle()
  {
    return "";
  }

  public boolean securityCheck(Frame parentFrame)
  {
    return true;
  }

  public boolean securityCheck()
  {
    return true;
  }

  public boolean concurrencyStart(Frame parentFrame)
  {
    return true;
  }

  public Image getWizardImage()
  {
    return null;
  }

  public Image getWizardIcon()
  {
    return null;
  }

  public abstract WizardSequence getWizardSequence(BaseWizard wizard,
                                                   WizardValidateListener listener);

  public WizardPage getWelcomePage()
  {
    return null;
  }

  public OWBWizardPanel getSummaryPanel()
  {
    return null;
  }

  public OWBWizardPanel[] getWizardPanels()
  {
    return null;
  }

  public void produceRefresh() throws CMPException
  {
  }

  public void onFinish() throws CMPException
  {
  }

  public void onCancel() throws CMPException
  {
  }

  /**
   * Called once the wizard's window has closed, after Finish or Cancel.
   */
  public void onWizardCompleted(boolean wasCanceled)
  {
  }

  public boolean getShowWizardWelcome()
  {
    return false;
  }

  public void setShowWizardWelcome(boolean show)
  {
  }

  public boolean isOperationSuccessful()
  {
    return false;
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(640, 480);
  }
}
