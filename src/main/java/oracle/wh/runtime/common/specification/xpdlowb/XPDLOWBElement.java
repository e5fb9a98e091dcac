/*
 * Common base of the XPDL 1.0 binding with OWB: extended attributes: one item over one XML element,
 * with the lookups the element classes share. Attributes and texts that are absent read as null;
 * child elements are matched by tag name among direct children only.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Function;

import oracle.wh.runtime.common.specification.Item;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class XPDLOWBElement extends Item
{
  private XMLElement m_element;

  public XPDLOWBElement(XMLElement element)
  {
    m_element = element;
  }

  public XMLElement getXMLElement()
  {
    return m_element;
  }

  /**
   * The attribute's value, or null when the element does not carry it.
   */
  protected String attribute(String name)
  {
    return m_element.hasAttribute(name) ? m_element.getAttribute(name) : null;
  }

  /**
   * The value attribute when there is one, else the element's own text, trimmed; null when empty.
   */
  protected String value()
  {
    String _value = attribute("Value");
    if (_value == null)
    {
      _value = m_element.getText().trim();
      if (_value.length() == 0)
        _value = null;
    }
    return _value;
  }

  protected <T> T child(String tagName, Function<XMLElement, T> wrap)
  {
    NodeList _nl = m_element.getChildrenByTagName(tagName);
    return _nl.getLength() > 0 ? wrap.apply((XMLElement)_nl.item(0)) : null;
  }

  protected <T> Iterator<T> children(String tagName, Function<XMLElement, T> wrap)
  {
    ArrayList<T> _list = new ArrayList<T>();
    NodeList _nl = m_element.getChildrenByTagName(tagName);
    for (int i = 0; i < _nl.getLength(); i++)
      _list.add(wrap.apply((XMLElement)_nl.item(i)));
    return _list.iterator();
  }

  public String toString()
  {
    String _id = attribute("Id");
    return m_element.getTagName() + (_id != null ? " " + _id : "");
  }
}
