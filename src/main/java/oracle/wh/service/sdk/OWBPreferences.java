/*
 * User preferences of the product's client programs.
 */
package oracle.wh.service.sdk;

import javax.swing.UIManager;

public class OWBPreferences
{
  /**
   * Sets the look and feel named by the system property swing.defaultlaf, or else the system's.
   */
  public static void setLookAndFeel()
  {
    try
    {
      String laf = System.getProperty("swing.defaultlaf");
      UIManager.setLookAndFeel(laf != null ? laf : UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e)
    {
      // keep the current look and feel
    }
  }
}
