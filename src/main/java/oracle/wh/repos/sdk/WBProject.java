/*
 * A project of the design repository: its modules and collections.
 */
package oracle.wh.repos.sdk;

public class WBProject extends WBContextImpl
{
  protected WBProject(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
