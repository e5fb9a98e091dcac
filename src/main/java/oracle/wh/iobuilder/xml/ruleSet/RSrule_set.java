/*
 * A rule-set document, read with the JDK's DOM parser: <rule_set Version="..."> holding
 * <Global_Directives> (the global <Parameter>s, each with its <LOV> values) and
 * <Loadable_Services> (the <Derivation_Rule>s, each naming its JarFile and XMLFile).
 */
package oracle.wh.iobuilder.xml.ruleSet;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RSrule_set
{
  private final Element m_root;

  public RSrule_set(Reader reader, boolean validate) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(validate);
    m_root = factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
    if (!m_root.getTagName().equals("rule_set"))
      throw new IllegalArgumentException("Not a rule set: <" + m_root.getTagName() + ">");
  }

  public String getVersion()
  {
    return attribute(m_root, "Version");
  }

  public RSGlobal_Directives getGlobal_Directives()
  {
    List l = children(m_root, "Global_Directives");
    return l.isEmpty() ? null : new RSGlobal_Directives((Element) l.get(0));
  }

  public RSLoadable_Services getLoadable_Services()
  {
    List l = children(m_root, "Loadable_Services");
    return l.isEmpty() ? null : new RSLoadable_Services((Element) l.get(0));
  }

  /**
   * The attribute's value, or null when the element lacks it.
   */
  static String attribute(Element e, String name)
  {
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  /**
   * The child elements of that tag, in document order.
   */
  static List children(Element e, String tag)
  {
    List list = new ArrayList();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).getTagName().equals(tag))
        list.add(n);
    return list;
  }
}
