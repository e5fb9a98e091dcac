/*
 * A navigation tree over the design repository, rooted at one object, as the design client's
 * dialogs receive it.
 */
package oracle.wh.repos.sdk;

public class WBTree
{
  private final WBContext m_root;

  WBTree(WBContext root)
  {
    m_root = root;
  }

  public WBContext getRootContext()
  {
    return m_root;
  }
}
