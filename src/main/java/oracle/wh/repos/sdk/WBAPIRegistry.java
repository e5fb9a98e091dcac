/*
 * Entry point of the design-repository API: the object factory with its naming switches, the tree
 * factory, and the root of the repository's objects.
 */
package oracle.wh.repos.sdk;

public final class WBAPIRegistry
{
  private static final APIFactory s_apiFactory = new APIFactory();
  private static final TreeFactory s_treeFactory = new TreeFactory();
  private static final WBContext s_root = new WBContext(new WBType("REPOSITORY"), "", null);

  private WBAPIRegistry()
  {
  }

  public static APIFactory getAPIFactory()
  {
    return s_apiFactory;
  }

  public static TreeFactory getTreeFactory()
  {
    return s_treeFactory;
  }

  /**
   * The repository itself; the projects are its children.
   */
  public static WBContext getRepositoryRoot()
  {
    return s_root;
  }

  /**
   * Creates objects and decides whether their physical or logical names are used and propagated.
   */
  public static final class APIFactory
  {
    private boolean m_physicalNameUsed = false;
    private boolean m_logicalToPhysical = true;
    private boolean m_physicalToLogical = true;

    public void setPhysicalNameUsed(boolean used)
    {
      m_physicalNameUsed = used;
    }

    public boolean isPhysicalNameUsed()
    {
      return m_physicalNameUsed;
    }

    public void setPropagateLogicalNameToPhysical(boolean propagate)
    {
      m_logicalToPhysical = propagate;
    }

    public void setPropagatePhysicalNameToLogical(boolean propagate)
    {
      m_physicalToLogical = propagate;
    }
  }

  public static final class TreeFactory
  {
    public WBTree createTreeContext(WBContext context, String treeType)
    {
      return new WBTree(context, treeType);
    }
  }
}
