/*
 * The design client's user preferences.
 */
package oracle.wh.service.sdk;

import javax.swing.UIManager;

public final class OWBPreferences
{
  private static boolean s_lookAndFeelSet = false;

  private OWBPreferences()
  {
  }

  /**
   * Sets the Swing look and feel the client's windows use, once per process.
   */
  public static synchronized void setLookAndFeel()
  {
    if (s_lookAndFeelSet)
      return;
    s_lookAndFeelSet = true;
    try
    {
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
