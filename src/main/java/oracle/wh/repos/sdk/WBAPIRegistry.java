/*
 * Entry point of the design-repository API: the object factory with its naming switches, the tree
 * factory, the root of the repository's objects, and the services registered by the client that
 * is connected to the repository.
 */
package oracle.wh.repos.sdk;

public final class WBAPIRegistry
{
  private static final APIFactory s_apiFactory = new APIFactory();
  private static final TreeFactory s_treeFactory = new TreeFactory();
  private static final WBContext s_root = new WBContextImpl(new WBTypeImpl("REPOSITORY"), "", null);
  private static WBSecurityControl s_securityControl;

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

  public static void setSecurityControl(WBSecurityControl control)
  {
    s_securityControl = control;
  }

  /**
   * The security service of the connected repository; fails when no client has registered one.
   */
  public static WBSecurityControl getSecurityControl() throws CMPException
  {
    if (s_securityControl == null)
      throw new CMPException("Not connected to a design repository.");
    return s_securityControl;
  }

  /**
   * The object factory's naming switches. Each object here has one name, so switching between
   * physical and logical names leaves nothing to change.
   */
  public static final class APIFactory
  {
    public void setPhysicalNameUsed(boolean used)
    {
    }

    public void setPropagateLogicalNameToPhysical(boolean propagate)
    {
    }

    public void setPropagatePhysicalNameToLogical(boolean propagate)
    {
    }
  }

  public static final class TreeFactory
  {
    public WBTree createTreeContext(WBContext context, String treeType)
    {
      return new WBTree(context);
    }
  }
}
