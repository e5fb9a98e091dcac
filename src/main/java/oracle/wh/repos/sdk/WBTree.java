/*
 * A navigation tree over the design repository, rooted at one object and named by its kind
 * (PROJECT, ...), as the design client's dialogs receive it.
 */
package oracle.wh.repos.sdk;

public class WBTree
{
  private final WBContext m_root;
  private final String m_treeType;

  WBTree(WBContext root, String treeType)
  {
    m_root = root;
    m_treeType = treeType;
  }

  public WBContext getRootContext()
  {
    return m_root;
  }

  public String getTreeType()
  {
    return m_treeType;
  }
}
