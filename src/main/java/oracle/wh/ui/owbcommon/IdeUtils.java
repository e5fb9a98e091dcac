/*
 * Entry points of the design client that screens call: showing a wizard and a help topic.
 */
package oracle.wh.ui.owbcommon;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import oracle.wh.ui.common.help.HelpTopicDataItem;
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
    new WhAlert(null, "Help topic: " + topic, 1, 8).runAlert("Help");
  }
}
