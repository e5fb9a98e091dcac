/*
 * Wraps a DataType element, which may hold a PlainType, BasicType or DeclaredType child.
 */
package oracle.wh.runtime.common.specification.xpdlowb;

import oracle.xml.parser.v2.XMLElement;

/** The DataType element of a script. */
public class XPDLOWBDataType extends XPDLOWBElement
{
  public XPDLOWBDataType(XMLElement element)
  {
    super(element);
  }

  /**
   * Each getter returns null when its child is absent, so a caller can test each one for null to
   * learn which kind the element holds.
   */
  public XPDLOWBPlainType getPlainType()
  {
    return child("PlainType", XPDLOWBPlainType::new);
  }

  public XPDLOWBBasicType getBasicType()
  {
    return child("BasicType", XPDLOWBBasicType::new);
  }

  public XPDLOWBDeclaredType getDeclaredType()
  {
    return child("DeclaredType", XPDLOWBDeclaredType::new);
  }
}
