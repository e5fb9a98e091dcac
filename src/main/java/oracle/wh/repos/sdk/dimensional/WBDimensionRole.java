/*
 * A role a dimension plays for cubes (type DIMENSION_ROLE), such as the ship date of a time
 * dimension.
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceFCO;

public class WBDimensionRole extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBDimensionRole(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
