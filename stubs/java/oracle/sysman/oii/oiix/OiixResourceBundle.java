/*
 * Stand-in for the installer's string lookup (outside code): reads a key from a resource bundle,
 * by default oracle.sysman.oii.oiir.OiirRuntimeRes, and fills {n} arguments with MessageFormat.
 */
package oracle.sysman.oii.oiix;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class OiixResourceBundle
{
    private static final String DEFAULT_BUNDLE = "oracle.sysman.oii.oiir.OiirRuntimeRes";

    public static String getString(String key)
    {
        return getString(DEFAULT_BUNDLE, key);
    }

    public static String getString(String key, Object[] args)
    {
        return getString(DEFAULT_BUNDLE, key, args);
    }

    public static String getString(String bundle, String key)
    {
        return ResourceBundle.getBundle(bundle).getString(key);
    }

    public static String getString(String bundle, String key, Object[] args)
    {
        return MessageFormat.format(getString(bundle, key), args);
    }
}
