/*
 * Entry points of the design client that screens call: showing a wizard and a help topic; and,
 * for repository objects, opening their wizards, editors and property sheets and telling which of
 * them an object type has.
 */
package oracle.wh.ui.owbcommon;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import oracle.owb.foundation.reflection.ClassDefinitionManager;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.metaModel.ClassDefinition;
import oracle.wh.ui.common.help.HelpTopicDataItem;
import oracle.wh.ui.designclient.HostWindow;
import oracle.wh.ui.jcommon.WhAlert;

public class IdeUtils
{
  /**
   * Runs the wizard the definition describes, over the given frame, and returns once it has
   * closed. It may be called again on the same definition while one of its wizards is open.
   */
  public static OWBWizard showWizard(final OWBWizardDefinition def, Object context,
                                     final Frame parent, Object extra)
  {
    if (!def.securityCheck(parent) || !def.concurrencyStart(parent))
      return null;
    if (SwingUtilities.isEventDispatchThread())
    {
      OWBWizard wizard = new OWBWizard(def, parent);
      wizard.run();
      return wizard;
    }
    final OWBWizard[] wizard = new OWBWizard[1];
    try
    {
      SwingUtilities.invokeAndWait(() -> {
        wizard[0] = new OWBWizard(def, parent);
        wizard[0].run();
      });
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    return wizard[0];
  }

  /**
   * Names the help topic; the product's help content is not part of this program.
   */
  public static void showHelpTopic(HelpTopicDataItem topic)
  {
    new WhAlert(null, "Help topic: " + topic, 1, WhAlert.OK).runAlert("Help");
  }

  public static boolean supportsWizard(ClassDefinition cd)
  {
    return cd.hasWizard();
  }

  public static boolean supportsEditor(ClassDefinition cd)
  {
    return cd.hasEditor();
  }

  public static boolean supportsEditor(WBContext context)
  {
    ClassDefinition cd = definitionOf(context);
    return cd != null && cd.hasEditor();
  }

  public static boolean supportsPropertySheet(WBContext context)
  {
    ClassDefinition cd = definitionOf(context);
    return cd != null && cd.hasPropertySheet();
  }

  /**
   * Opens the wizard that creates an object of the type in the parent context.
   */
  public static void showWizard(ClassDefinition cd, WBContext parent, Frame frame, Object unused)
  {
    HostWindow.openCreate(HostWindow.WIZARD, cd.getScriptName(), parent, frame);
  }

  /**
   * Opens the editor on a new object of the type in the parent context.
   */
  public static void showEditor(ClassDefinition cd, WBContext parent, Frame frame)
  {
    HostWindow.openCreate(HostWindow.EDITOR, cd.getScriptName(), parent, frame);
  }

  public static void showEditor(WBContext context, Frame frame)
  {
    HostWindow.openOn(HostWindow.EDITOR, context, frame);
  }

  public static void showPropertySheet(WBContext context, Frame frame)
  {
    HostWindow.openOn(HostWindow.PROPERTY_SHEET, context, frame);
  }

  private static ClassDefinition definitionOf(WBContext context)
  {
    if (context == null)
      return null;
    ClassDefinitionManager cdm = ClassDefinitionManager.getInstance();
    oracle.owb.foundation.reflection.ClassDefinition publicCD =
      cdm.getClassDefinitionByScriptName(new String[] {context.getType().getPhysicalName()});
    return (publicCD == null) ? null : cdm.getPrivateClassDefinition(publicCD.getName());
  }
}
