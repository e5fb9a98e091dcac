/*
 * An object of the design repository: its type, its name, its owner and the objects it holds,
 * with the property values set on it. The repository's objects form one tree under
 * WBAPIRegistry.getRepositoryRoot().
 */
package oracle.wh.repos.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WBContextImpl implements WBContext
{
  private static int s_nextId = 1;

  private final int m_id;
  private final WBType m_type;
  private String m_name;
  private final WBContext m_parent;
  private final List m_children = new ArrayList();
  private final Map m_properties = new LinkedHashMap();

  WBContextImpl(WBType type, String name, WBContext parent)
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
    WBContext other = (m_parent == null) ? null : m_parent.findChild(name);
    if (other != null && other != this)
      throw new IllegalArgumentException("An object named " + name + " already exists in "
                                         + m_parent.getPath() + ".");
    synchronized (this)
    {
      m_name = name;
    }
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
    WBContext child = new WBContextImpl(new WBTypeImpl(typeName), name, this);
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

  public String toString()
  {
    return m_type + " " + getPath();
  }
}
