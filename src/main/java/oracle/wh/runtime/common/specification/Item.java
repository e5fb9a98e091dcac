/*
 * Base of the items a deployment script is read into: each stands for one element of the script's
 * XML and hands that element out, so that the model objects linked to it can read further
 * children (extended attributes, expressions) themselves.
 */
package oracle.wh.runtime.common.specification;

import oracle.xml.parser.v2.XMLElement;

public abstract class Item
{
  public abstract XMLElement getXMLElement();
}
