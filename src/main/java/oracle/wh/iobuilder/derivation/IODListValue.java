/*
 * One value of a parameter's list of values, with the name shown for it.
 */
package oracle.wh.iobuilder.derivation;

/**
 * Every field is final and set once in the constructor; the getters only read them back.
 */
public class IODListValue
{
  private final String m_displayName;
  private final Object m_value;
  private final String m_toolTip;
  private final String m_description;
  private final boolean m_advanced;

  /**
   * No argument is checked, so any may be null, and its getter then returns null.
   */
  public IODListValue(String displayName, Object value, String toolTip, String description,
                      boolean advanced)
  {
    m_displayName = displayName;
    m_value = value;
    m_toolTip = toolTip;
    m_description = description;
    m_advanced = advanced;
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  /**
   * The value is typed Object, so a caller casts it to whatever type it expects.
   */
  public Object getValue()
  {
    return m_value;
  }

  public String getToolTip()
  {
    return m_toolTip;
  }

  public String getDescription()
  {
    return m_description;
  }

  public boolean isAdvanced()
  {
    return m_advanced;
  }
}
