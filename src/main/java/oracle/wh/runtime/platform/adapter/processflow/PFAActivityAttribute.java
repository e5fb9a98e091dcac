/*
 * Binds an activity attribute to its specification item. After the parent link, an
 * actual-parameter or extended-attribute item supplies a value. That value is resolved into this
 * attribute's data source using the attribute's current data type and mode.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBActualParameter;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;

public class PFAActivityAttribute extends PFAParameter 
    implements PFADeployable
{

  public PFAActivityAttribute(PFADeploymentContext context)
  {
    super(context);
  }

  public void linkItem(Item item) throws PFADeploymentException
  {
    // The parent link runs first, so the value resolution below reads getDataType() and getMode()
    // as they stand after it.
    super.linkItem(item);
    if (item != null)
    {
      // Each cast is tried on its own and a failed cast is swallowed, so an item of any other type
      // leaves the data source unchanged.
      try
      {
        XPDLOWBActualParameter _linkedActualParameter = (XPDLOWBActualParameter)item;
        setDataSource(resolveDataValue(_linkedActualParameter.getValue(), 
                                       getDataType(), getMode()));
      }
      catch (ClassCastException _cce)
      { }
      
      try
      {
        XPDLOWBExtendedAttribute _linkedExtendedAttribute = (XPDLOWBExtendedAttribute)item;
        setDataSource(resolveDataValue(
                        _linkedExtendedAttribute.getValue(), 
                        getDataType(), getMode()));
      }
      catch (ClassCastException _cce)
      { }
      
    }
  }  
  
  public PFADataType resolveDataType(String xpdlDataType)
    throws PFADeploymentException
  {
    // A null or zero-length type name gives null instead of being passed on to the superclass.
    if (xpdlDataType != null && xpdlDataType.length() != 0)
    return super.resolveDataType(xpdlDataType);
    else
    return null;
  }

}
