/*
 * Date-time basic type keyed "DATETIME" over the native type "DATE", with a calendar constant as
 * its default value. A scope lookup that finds nothing creates a new calendar constant child,
 * typed by this type and given the key as its value when one is passed. Lookups therefore never
 * return null.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFACalendarType extends PFABasicType 
  implements PFAOracleDataType
{

	public PFACalendarType (PFADeploymentContext context)
	{
		super(context, "DATE");
		// A deployment failure while setting the key or default is swallowed, leaving the type
		// without them.
		try
		{
			setKey("DATETIME");
			this.setDefaultValue(getFactory().getCalendarConstant(context));
		}
		catch (PFADeploymentException pde)
		{
		}
	}

  /**
   * Date with 24-hour time, to the second.
   */
  public String getOracleDisplayFormat() { return "YYYY-MM-DD HH24:MI:SS"; }

  public PFAElement getFromScope(Class ofClass, String key, boolean tryParent) 
    throws PFADeploymentException
  {
	  PFAElement _ret = super.getFromScope(ofClass, key, tryParent);
	  if (_ret == null)
	  {
		 PFACalendarConstant _constant = getFactory().getCalendarConstant(getDeploymentContext());
		 // Each miss adds a new child constant before it is returned.
		 addChild(_constant);
		 _constant.setDataType(this);
		 if (key != null)
			 _constant.setValue(key);
		 _ret = _constant;
	  }
	  return _ret; 
  }

}
