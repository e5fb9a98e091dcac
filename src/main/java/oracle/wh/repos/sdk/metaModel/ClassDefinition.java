/*
 * The repository's own definition of an object type (kept under its class name): the script name
 * it is known by, the type that holds it, and the design-client GUIs it has.
 */
package oracle.wh.repos.sdk.metaModel;

public class ClassDefinition
{
  private final String m_scriptName;
  private final String m_parentScriptName;
  private final String m_guis;

  public ClassDefinition(String scriptName, String parentScriptName, String guis)
  {
    m_scriptName = scriptName;
    m_parentScriptName = parentScriptName;
    m_guis = guis;
  }

  public String getScriptName()
  {
    return m_scriptName;
  }

  public String getParentScriptName()
  {
    return m_parentScriptName;
  }

  public boolean hasWizard()
  {
    return m_guis.indexOf("wizard") >= 0;
  }

  public boolean hasEditor()
  {
    return m_guis.indexOf("editor") >= 0;
  }

  public boolean hasPropertySheet()
  {
    return m_guis.indexOf("propertysheet") >= 0;
  }
}
