/*
 * A type of design-repository object, known by its script name (TABLE, ORACLE_MODULE, ...). A type
 * whose definition names a model class of this package or of .dimensional (WBCube, WBQueryObject,
 * ...) has its objects created as that class, and it is also of the repository's metamodel types
 * CMP<X> for that class WB<X> and each of its superclasses (a COLLECTION, class WBCatalog, is a
 * CMPCatalog).
 */
package oracle.wh.repos.sdk;

import oracle.owb.foundation.reflection.ClassDefinition;
import oracle.owb.foundation.reflection.ClassDefinitionManager;

class WBTypeImpl implements WBType
{
  private static final String[] s_packages = {"oracle.wh.repos.sdk.", "oracle.wh.repos.sdk.dimensional."};

  private final String m_physicalName;

  WBTypeImpl(String physicalName)
  {
    m_physicalName = physicalName;
  }

  public String getPhysicalName()
  {
    return m_physicalName;
  }

  public boolean isOfType(String typeName)
  {
    if (m_physicalName.equalsIgnoreCase(typeName))
      return true;
    if (!typeName.startsWith("CMP"))
      return false;
    for (Class c = modelClass(m_physicalName); c != null; c = c.getSuperclass())
      if (c.getSimpleName().equals("WB" + typeName.substring(3)))
        return true;
    return false;
  }

  /**
   * The model class of the type with this script name, or null for a type without one.
   */
  static Class modelClass(String scriptName)
  {
    ClassDefinition cd = ClassDefinitionManager.getInstance()
                           .getClassDefinitionByScriptName(new String[] {scriptName});
    if (cd == null)
      return null;
    for (int i = 0; i < s_packages.length; i++)
    {
      try
      {
        Class c = Class.forName(s_packages[i] + cd.getName());
        if (WBContextImpl.class.isAssignableFrom(c))
          return c;
      }
      catch (ClassNotFoundException e)
      {
      }
    }
    return null;
  }

  public String toString()
  {
    return m_physicalName;
  }
}
