/*
 * The public definition of an object type, known by its script name; its name leads to the
 * repository's private definition.
 */
package oracle.owb.foundation.reflection;

public class ClassDefinition
{
  private final String m_name;
  private final String m_scriptName;

  ClassDefinition(String name, String scriptName)
  {
    m_name = name;
    m_scriptName = scriptName;
  }

  public String getName()
  {
    return m_name;
  }

  public String getScriptName()
  {
    return m_scriptName;
  }
}
