/*
 * Basic data type named by a native type, whose child elements include data constants as well as
 * the superclass bags. The joined bag list is built on first request and cached in a static field.
 * The constant class is loaded by name once and kept in its own static field.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public class PFABasicType extends PFADataType
{

  private static Class[] m_childBags = null;

  public PFABasicType(final PFADeploymentContext context, 
                      final String nativeType)
  {
    super(context, nativeType);
  }

  public Class[] getChildBags()
  {
    if (m_childBags != null)
    return m_childBags;
    Class[] _bags = {
      (dataConstantClass != null ? dataConstantClass : (dataConstantClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFADataConstant")))
    };
    Class[] _superList = super.getChildBags();
    // The superclass bags are joined when present; otherwise only the constant bag is used.
    if (_superList != null)
    m_childBags = PFANode.joinClassBags(_bags, _superList);
    else
    m_childBags = _bags;
    return m_childBags;
  }

  static Class dataConstantClass;
  /**
   * A missing class becomes NoClassDefFoundError so callers need not handle a checked exception.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


}
