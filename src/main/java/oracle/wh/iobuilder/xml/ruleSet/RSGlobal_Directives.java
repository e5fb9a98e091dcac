/*
 * The rule set's global parameters.
 */
package oracle.wh.iobuilder.xml.ruleSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class RSGlobal_Directives
{
  private final Element m_element;

  RSGlobal_Directives(Element element)
  {
    m_element = element;
  }

  /**
   * Builds a new list on each call, wrapping in an RSParameter each element that
   * RSrule_set.children answers for the tag "Parameter", in that order; with no such element the
   * iterator is empty.
   */
  public Iterator getParameterList()
  {
    List params = new ArrayList();
    List l = RSrule_set.children(m_element, "Parameter");
    for (int i = 0; i < l.size(); i++)
      params.add(new RSParameter((Element) l.get(i)));
    return params.iterator();
  }
}
