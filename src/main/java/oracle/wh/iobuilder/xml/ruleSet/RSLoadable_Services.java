/*
 * The rules of a rule set.
 */
package oracle.wh.iobuilder.xml.ruleSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class RSLoadable_Services
{
  private final Element m_element;

  RSLoadable_Services(Element element)
  {
    m_element = element;
  }

  /**
   * Builds a new list on each call, wrapping in an RSDerivation_Rule each element that
   * RSrule_set.children answers for "Derivation_Rule", in that order; with no such element the
   * iterator is empty.
   */
  public Iterator getDerivation_RuleList()
  {
    List rules = new ArrayList();
    List l = RSrule_set.children(m_element, "Derivation_Rule");
    for (int i = 0; i < l.size(); i++)
      rules.add(new RSDerivation_Rule((Element) l.get(i)));
    return rules.iterator();
  }
}
