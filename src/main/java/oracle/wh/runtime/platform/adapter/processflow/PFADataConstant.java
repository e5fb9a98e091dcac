/*
 * Holds a constant's value as an object and reports it as text through toString, giving null while
 * no value is set.
 */
package oracle.wh.runtime.platform.adapter.processflow;

/**
 * PFADataConstant is a class which represents a constant value.
 */
public abstract class PFADataConstant extends PFADataStore {
  // The value of this constant
  protected Object m_value = null;

  /**
   * Creates a constant in the given deployment context.
   */
  public PFADataConstant(PFADeploymentContext context) {
    super(context);
  }

  /**
   * Gets the data value for this constant.
   *
   * @return The value of this constant.
   */
  public String getDataValue() {
    // Get the value and return it
    if (m_value == null) {
      return null;
    }
    return m_value.toString();
  }
}
