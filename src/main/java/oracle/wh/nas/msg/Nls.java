package oracle.wh.nas.msg;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*************************************
 *
 * Nls
 *
 * Texts of the name and address server in the default locale, looked up
 * first in the NameAddrRes bundles (status and labels), then in the
 * NameAddrExceptions bundles (NAS-nnnnn messages).  A key found in
 * neither is returned as it is.
 *
 *************************************/
public class Nls
{
  private static final String[] BUNDLES = {"oracle.wh.resource.nas.NameAddrRes",
                                           "oracle.wh.resource.nas.NameAddrExceptions"};

  public static String getNLSString(String key)
  {
    for (int i = 0; i < BUNDLES.length; i++)
    {
      try
      {
        return ResourceBundle.getBundle(BUNDLES[i]).getString(key);
      }
      catch (MissingResourceException e)
      {
        // try the next bundle
      }
    }
    return key;
  }

  public static String getNLSString(String key, Object[] args)
  {
    // The texts write apostrophes plainly; MessageFormat would take them as quotes
    String pattern = getNLSString(key).replace("'", "''");
    return new MessageFormat(pattern).format(args);
  }
}  // class Nls
