/*
 * Entry point of the design-repository API: the object factory with its naming switches, the tree
 * factory, the root of the repository's objects, and the services registered by the client that
 * is connected to the repository.
 */
package oracle.wh.repos.sdk;

import java.util.HashMap;
import java.util.Map;

import oracle.owb.foundation.reflection.ClassDefinitionManager;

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

    private final Map m_aceTypes = new HashMap();
    private final TypeServices m_typeServices = new TypeServices();

    /**
     * The metamodel type CMP<X>, defined when a script type's model class is WB<X>; each gets its
     * element id when first asked for.
     */
    public synchronized ACEType getACEType(String name) throws CMPException
    {
      ACEType type = (ACEType) m_aceTypes.get(name);
      if (type == null)
      {
        if (!name.startsWith("CMP") || ClassDefinitionManager.getInstance()
                                         .getPrivateClassDefinition("WB" + name.substring(3)) == null)
          throw new CMPException("The repository has no type " + name + ".");
        type = new ACEType(m_aceTypes.size() + 1);
        m_aceTypes.put(name, type);
      }
      return type;
    }

    public TypeServices getTypeServices()
    {
      return m_typeServices;
    }
  }

  public static final class ACEType
  {
    private final int m_elementId;

    ACEType(int elementId)
    {
      m_elementId = elementId;
    }

    public int getElementId()
    {
      return m_elementId;
    }
  }

  public static final class TypeServices
  {
    /**
     * The name of the model class of the type with this script name, or null.
     */
    public String locateClass(String scriptName)
    {
      Class c = WBTypeImpl.modelClass(scriptName);
      return (c == null) ? null : c.getName();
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
