/*
 * A type of design-repository object, known by its script name (TABLE, ORACLE_MODULE, ...).
 */
package oracle.wh.repos.sdk;

class WBTypeImpl implements WBType
{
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
    return m_physicalName.equalsIgnoreCase(typeName);
  }

  public String toString()
  {
    return m_physicalName;
  }
}
