/*
 * A <Parameter> of a rule set or rule: its name, Java type, default value, the texts shown for it,
 * its flags and its list of values (<LOV> children).
 */
package oracle.wh.iobuilder.xml.ruleSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class RSParameter
{
  private final Element m_element;

  public RSParameter(Element element)
  {
    m_element = element;
  }

  public String getName()
  {
    return RSrule_set.attribute(m_element, "Name");
  }

  public String getType()
  {
    return RSrule_set.attribute(m_element, "Type");
  }

  public String getDefault_Value()
  {
    return RSrule_set.attribute(m_element, "Default_Value");
  }

  public String getDescription()
  {
    return RSrule_set.attribute(m_element, "Description");
  }

  public String getTool_Tip()
  {
    return RSrule_set.attribute(m_element, "Tool_Tip");
  }

  public String getMandatory()
  {
    return RSrule_set.attribute(m_element, "Mandatory");
  }

  public String getDisplay()
  {
    return RSrule_set.attribute(m_element, "Display");
  }

  public String getDisplay_Name()
  {
    return RSrule_set.attribute(m_element, "Display_Name");
  }

  public String getAdvanced()
  {
    return RSrule_set.attribute(m_element, "Advanced");
  }

  public Iterator getLOVList()
  {
    List values = new ArrayList();
    List l = RSrule_set.children(m_element, "LOV");
    for (int i = 0; i < l.size(); i++)
      values.add(new RSLOV((Element) l.get(i)));
    return values.iterator();
  }
}
