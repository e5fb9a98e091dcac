/*
 * The assistant's strings, from the AssistantResources bundle.
 */
package oracle.wh.service.impl.assistant;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AssistantUtil
{
  private static final String BUNDLE = "oracle.wh.service.impl.assistant.AssistantResources";

  /**
   * The string of the key; the key itself when the bundle has none.
   */
  public static String translate(String key)
  {
    try
    {
      return ResourceBundle.getBundle(BUNDLE).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  /**
   * The string of the key with its {0}, {1}, ... replaced by the arguments.
   */
  public static String translate(String key, Object[] args)
  {
    return MessageFormat.format(translate(key), args);
  }

  /**
   * The string of a key that ends in its message id (e.g. alert_name_length_INS0032), preceded
   * by that id.
   */
  public static String translateID(String key)
  {
    int at = key.lastIndexOf('_');
    String id = at >= 0 ? key.substring(at + 1) : "";
    return id.startsWith("INS") ? id + ": " + translate(key) : translate(key);
  }
}
