/*
 * One <LOV> value of a parameter.
 */
package oracle.wh.iobuilder.xml.ruleSet;

import org.w3c.dom.Element;

public class RSLOV
{
  private final Element m_element;

  /**
   * The constructor is package-private, so instances come from this package, as
   * RSParameter.getLOVList makes one for each LOV element.
   */
  RSLOV(Element element)
  {
    m_element = element;
  }

  /**
   * Each getter reads its attribute afresh through RSrule_set.attribute, so a change to the
   * element shows at the next call.
   */
  public String getDisplay_Name()
  {
    return RSrule_set.attribute(m_element, "Display_Name");
  }

  public String getValue()
  {
    return RSrule_set.attribute(m_element, "Value");
  }

  public String getTool_Tip()
  {
    return RSrule_set.attribute(m_element, "Tool_Tip");
  }

  public String getDescription()
  {
    return RSrule_set.attribute(m_element, "Description");
  }

  /**
   * Answers the attribute's raw text rather than a boolean, so callers decide how it is read.
   */
  public String getAdvanced()
  {
    return RSrule_set.attribute(m_element, "Advanced");
  }
}
