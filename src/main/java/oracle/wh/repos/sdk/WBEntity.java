/*
 * A table-like object whose columns can be queried; derived objects are made from it.
 */
package oracle.wh.repos.sdk;

public class WBEntity extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBEntity(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
