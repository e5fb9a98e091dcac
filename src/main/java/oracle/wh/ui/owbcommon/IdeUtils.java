/*
 * Opens the design client's wizards, editors and property sheets for repository objects, and
 * tells which of them an object type has.
 */
package oracle.wh.ui.owbcommon;

import java.awt.Frame;

import oracle.owb.foundation.reflection.ClassDefinitionManager;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.metaModel.ClassDefinition;
import oracle.wh.ui.designclient.HostWindow;

public final class IdeUtils
{
  private IdeUtils()
  {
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
