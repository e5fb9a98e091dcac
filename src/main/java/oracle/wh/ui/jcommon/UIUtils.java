/*
 * Accessibility helpers of the product's UI kit.
 */
package oracle.wh.ui.jcommon;

import java.awt.Component;

import javax.accessibility.AccessibleContext;

public class UIUtils
{
  /**
   * Hands a description to assistive technology through the component's accessible context.
   */
  public static void speakWizardDescription(Component comp, String description)
  {
    AccessibleContext context = comp.getAccessibleContext();
    if (context != null)
      context.setAccessibleDescription(description);
  }
}
