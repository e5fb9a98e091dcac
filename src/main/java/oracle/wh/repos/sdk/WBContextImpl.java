/*
 * An object of the design repository: its type, its name, its owner and the objects it holds,
 * with the property values set on it. The repository's objects form one tree under
 * WBAPIRegistry.getRepositoryRoot(). An object of a type with a model class (WBCube, WBQueryObject,
 * ...) is created as that class. The physical name is the object's name and the logical (business)
 * name its LOGICAL_NAME property. An object derived from another keeps its source (and dimension
 * role), and the source keeps the objects derived from it.
 */
package oracle.wh.repos.sdk;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wh.repos.sdk.exceptions.WBLengthException;
import oracle.wh.repos.sdk.exceptions.WBNameSpaceException;

public class WBContextImpl implements WBContext, WBElement
{
  public static final int MAX_PHYSICAL_NAME_LENGTH = 30;
  public static final int MAX_LOGICAL_NAME_LENGTH = 200;

  private static int s_nextId = 1;

  private final int m_id;
  private final WBType m_type;
  private String m_name;
  private final WBContext m_parent;
  private final List m_children = new ArrayList();
  private final Map m_properties = new LinkedHashMap();
  private final Map m_references = new HashMap();
  private final List m_derivedObjects = new ArrayList();
  private Object m_derivationSource = null;
  private Object m_derivationRole = null;

  protected WBContextImpl(WBType type, String name, WBContext parent)
  {
    synchronized (WBContextImpl.class)
    {
      m_id = s_nextId++;
    }
    m_type = type;
    m_name = name;
    m_parent = parent;
  }

  public int getId()
  {
    return m_id;
  }

  public WBType getType()
  {
    return m_type;
  }

  /**
   * Returns the repository object this context stands for.
   */
  public Object instantiate()
  {
    return this;
  }

  public synchronized String getName()
  {
    return m_name;
  }

  public String getObjectName()
  {
    return getName();
  }

  /**
   * Renames the object, unless its owner holds another object of that name.
   */
  public void setName(String name)
  {
    boolean taken;
    synchronized ((m_parent == null) ? (Object) this : m_parent)
    {
      WBContext other = (m_parent == null) ? null : m_parent.findChild(name);
      taken = other != null && other != this;
      if (!taken)
        synchronized (this)
        {
          m_name = name;
        }
    }
    if (taken)
      throw new IllegalArgumentException("An object named " + name + " already exists in "
                                         + m_parent.getPath() + ".");
  }

  public WBContext getParent()
  {
    return m_parent;
  }

  /**
   * The path from the repository root, //PROJECT/MODULE/OBJECT.
   */
  public String getPath()
  {
    if (m_parent == null)
      return "/";
    String parentPath = m_parent.getPath();
    return (parentPath.equals("/") ? "//" : parentPath + "/") + getName();
  }

  public synchronized WBContext[] getChildren()
  {
    return (WBContext[]) m_children.toArray(new WBContext[0]);
  }

  /**
   * Finds a held object by name (names are compared without regard to case, as the scripting
   * language does).
   */
  public synchronized WBContext findChild(String name)
  {
    for (int i = 0; i < m_children.size(); i++)
    {
      WBContext child = (WBContext) m_children.get(i);
      if (child.getName().equalsIgnoreCase(name))
        return child;
    }
    return null;
  }

  /**
   * Creates an object of the given type inside this one.
   */
  public synchronized WBContext createChild(String typeName, String name) throws CMPException
  {
    if (name == null || name.trim().length() == 0)
      throw new CMPException("A name is required for the new " + typeName + ".");
    if (findChild(name) != null)
      throw new CMPException("An object named " + name + " already exists in " + getPath() + ".");
    WBType type = new WBTypeImpl(typeName);
    WBContext child;
    try
    {
      Class cls = WBTypeImpl.modelClass(typeName);
      if (cls == null)
        child = new WBContextImpl(type, name, this);
      else
      {
        Constructor c = cls.getDeclaredConstructor(new Class[] {WBType.class, String.class,
                                                                WBContext.class});
        c.setAccessible(true);
        child = (WBContext) c.newInstance(new Object[] {type, name, this});
      }
    }
    catch (Exception e)
    {
      throw new CMPException("Cannot create the " + typeName + " " + name + ": " + e);
    }
    m_children.add(child);
    return child;
  }

  public void setProperty(String name, String value)
  {
    if (name.equalsIgnoreCase("NAME"))
      setName(value);
    else
      synchronized (this)
      {
        m_properties.put(name.toUpperCase(), value);
      }
  }

  public synchronized String getProperty(String name)
  {
    if (name.equalsIgnoreCase("NAME"))
      return m_name;
    return (String) m_properties.get(name.toUpperCase());
  }

  public synchronized String[] getPropertyNames()
  {
    return (String[]) m_properties.keySet().toArray(new String[0]);
  }

  public WBContext getContext()
  {
    return this;
  }

  public int getElementId()
  {
    return m_id;
  }

  public String getPhysicalName()
  {
    return getName();
  }

  /**
   * Renames the object; the name is at most 30 characters and unique in its owner.
   */
  public void setPhysicalName(String name) throws CMPException
  {
    if (name.length() > MAX_PHYSICAL_NAME_LENGTH)
      throw new WBLengthException("The name " + name + " is longer than "
                                  + MAX_PHYSICAL_NAME_LENGTH + " characters.");
    try
    {
      setName(name);
    }
    catch (IllegalArgumentException e)
    {
      throw new WBNameSpaceException(e.getMessage());
    }
  }

  public String getLogicalName()
  {
    String name = getProperty("LOGICAL_NAME");
    return (name == null) ? getName() : name;
  }

  /**
   * Sets the business name; it is at most 200 characters and no other object of the same class in
   * the owner has it.
   */
  public void setLogicalName(String name) throws CMPException
  {
    if (name.length() > MAX_LOGICAL_NAME_LENGTH)
      throw new WBLengthException("The business name " + name + " is longer than "
                                  + MAX_LOGICAL_NAME_LENGTH + " characters.");
    WBContext[] siblings = (m_parent == null) ? new WBContext[0] : m_parent.getChildren();
    for (int i = 0; i < siblings.length; i++)
      if (siblings[i] != this && siblings[i].getClass() == getClass()
          && ((WBElement) siblings[i]).getLogicalName().equals(name))
        throw new WBNameSpaceException("An object with the business name " + name
                                       + " already exists in " + m_parent.getPath() + ".");
    setProperty("LOGICAL_NAME", name);
  }

  public String getDescription()
  {
    return getProperty("DESCRIPTION");
  }

  public void setDescription(String description)
  {
    setProperty("DESCRIPTION", description);
  }

  protected boolean getBooleanProperty(String name, boolean defaultValue)
  {
    String value = getProperty(name);
    return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
  }

  /**
   * Points the named relation at another object (or at none); the PROPERTY of that name shows the
   * object's path.
   */
  protected synchronized void setReference(String name, Object target)
  {
    if (target == null)
    {
      m_references.remove(name);
      m_properties.remove(name);
    }
    else
    {
      m_references.put(name, target);
      m_properties.put(name, (target instanceof WBContext) ? ((WBContext) target).getPath()
                                                           : target.toString());
    }
  }

  protected synchronized Object getReference(String name)
  {
    return m_references.get(name);
  }

  /**
   * The object a property names: an absolute path (//PROJECT/...), or a path relative to scope.
   */
  protected WBContext lookup(String property, WBContext scope)
  {
    String value = getProperty(property);
    if (value == null || scope == null)
      return null;
    return lookupPath(value.trim(), scope);
  }

  protected static WBContext lookupPath(String path, WBContext scope)
  {
    WBContext context = scope;
    if (path.startsWith("//"))
    {
      context = WBAPIRegistry.getRepositoryRoot();
      path = path.substring(2);
    }
    String[] parts = path.split("/");
    for (int i = 0; i < parts.length && context != null; i++)
      if (parts[i].length() > 0)
        context = context.findChild(parts[i]);
    return context;
  }

  /**
   * The held objects of a model class, in the order they were created.
   */
  protected Object[] childrenOf(Class cls, Object[] array)
  {
    WBContext[] children = getChildren();
    List list = new ArrayList();
    for (int i = 0; i < children.length; i++)
      if (cls.isInstance(children[i]))
        list.add(children[i]);
    return list.toArray(array);
  }

  /**
   * Records that this object was derived from source, for the dimension role (or none).
   */
  public void setDerivationSource(Object source, Object role)
  {
    Object oldSource = m_derivationSource;
    if (oldSource instanceof WBContextImpl)
      synchronized (oldSource)
      {
        ((WBContextImpl) oldSource).m_derivedObjects.remove(this);
      }
    m_derivationSource = source;
    m_derivationRole = role;
    if (source instanceof WBContextImpl)
      synchronized (source)
      {
        ((WBContextImpl) source).m_derivedObjects.add(this);
      }
  }

  public Object getDerivationSource()
  {
    return m_derivationSource;
  }

  public Object getDerivationRole()
  {
    return m_derivationRole;
  }

  /**
   * The objects derived from this one.
   */
  public synchronized WBContext[] getDerivedObjects()
  {
    return (WBContext[]) m_derivedObjects.toArray(new WBContext[0]);
  }

  public String toString()
  {
    return m_type + " " + getPath();
  }
}
