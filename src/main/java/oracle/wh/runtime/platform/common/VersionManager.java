/*
 * The version of the runtime platform service, as its trace files name it.
 */
package oracle.wh.runtime.platform.common;

public final class VersionManager
{
  private static final String VERSION = "10.2.0.1";

  private VersionManager()
  {
  }

  public static String getVersion()
  {
    return VERSION;
  }
}
