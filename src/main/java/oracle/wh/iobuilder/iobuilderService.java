/*
 * Base of the derivation services and rules: their messages. A message is a key of the iobuilder
 * bundle (iobuilderRes) formatted with its arguments, or plain text, which passes unchanged.
 * Warnings (level 2) and errors (level 3) go to standard error; information (levels 0 and 1)
 * only while the system property oracle.wh.debug is true.
 */
package oracle.wh.iobuilder;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class iobuilderService
{
  public static final int INFO = 0;
  public static final int WARNING = 2;
  public static final int ERROR = 3;

  private static final String BUNDLE = "oracle.wh.iobuilder.iobuilderRes";

  protected void message(int level, String keyOrText, Object... args)
  {
    String text = getText(keyOrText, args);
    if (level >= WARNING)
      System.err.println((level >= ERROR ? "Error: " : "Warning: ") + text);
    else if (Boolean.getBoolean("oracle.wh.debug"))
      System.out.println(text);
  }

  /**
   * The text of a bundle key with its arguments, or the given text when it is no key.
   */
  public static String getText(String keyOrText, Object[] args)
  {
    String pattern;
    try
    {
      pattern = ResourceBundle.getBundle(BUNDLE).getString(keyOrText);
    }
    catch (MissingResourceException e)
    {
      return keyOrText;
    }
    return MessageFormat.format(pattern, (args == null) ? new Object[0] : args);
  }
}
