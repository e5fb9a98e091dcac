/*
 * A <Derivation_Rule> of a rule set: the JAR holding the rule and the XML file describing it.
 */
package oracle.wh.iobuilder.xml.ruleSet;

import org.w3c.dom.Element;

public class RSDerivation_Rule
{
  private final Element m_element;

  RSDerivation_Rule(Element element)
  {
    m_element = element;
  }

  public String getJarFile()
  {
    return RSrule_set.attribute(m_element, "JarFile");
  }

  public String getXMLFile()
  {
    return RSrule_set.attribute(m_element, "XMLFile");
  }
}
