/*
 * Stand-in for the installer's alert dialogs (host): there is no installer window here, so the
 * alert is written to standard error and to the installer log.
 */
package oracle.sysman.oii.oiif.oiifm;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

public class OiifmAlert
{
    public static void displayAlert(String title, String message, int width, int height, int type)
    {
        System.err.println(title + ": " + message);
        OiiolTextLogger.appendText(title + ": " + message);
    }

    public static void displayError(String message)
    {
        displayAlert("Error", message, 0, 0, 0);
    }
}
