/*
 * Base class for parameters that carry a value object and can be handled by a ParameterVisitor.
 * The constructor binds a parameter to its DataProvider and takes a new ID from that provider's
 * source ID provider. Both fields are set only through private setters called from the
 * constructor, so they are fixed once construction ends. Subclasses supply the value and the
 * visitor dispatch.
 */
package oracle.olapi.data.source;

/**
 *
 * This class defines a Parameter with a value object.
 * A Parameter can be described by a ParameterVisitor.
 * 
 */
public abstract class Parameter 
{

  /**
   * The ID of this Parameter.
   * 
   */
  private String m_ID = null;

  /**
   * The <CODE>DataProvider</CODE> this <CODE>Parameter</CODE> belongs to.
   * 
   */
  private DataProvider m_DataProvider = null;

  /**
   * Creates a Parameter for the given provider and assigns it a new ID.
   * 
   * @param provider
   *          the <CODE>DataProvider</CODE> to which this <CODE>Parameter</CODE>
   *          belongs to
   */
  protected Parameter(DataProvider provider)
  {
    // The provider must be stored first; the next line also dereferences it, so a null provider
    // throws NullPointerException there.
    setDataProvider(provider);
    // Each constructed Parameter asks the provider for a new parameter ID rather than receiving
    // one from the caller.
    setID(provider._getSourceIDProvider().createParameterID());
  }
  
  /**
   * Subclasses dispatch to the matching visitor method, and arg and the return value pass through
   * unchanged.
   */
  public abstract Object acceptVisitor(ParameterVisitor parameterVisitor, Object arg);

  /**
   * Read accessor for attribute dataProvider.
   * 
   * @return DataProvider The current dataProvider.
   * @see #m_DataProvider
   */
  public final DataProvider getDataProvider()
  {
    // Always the provider given to the constructor.
    return m_DataProvider;
  }

  /**
   * Read accessor for attribute m_ID.
   * 
   * @return <CODE>String</CODE> the ID of this <CODE>Parameter</CODE>
   */
  public final String getID()
  {
    // Always the ID created in the constructor.
    return m_ID;
  }

  /**
   * Returns whatever value the subclass holds; the base class does not store a value of its own.
   */
  public abstract Object getValueObject();

  /**
   * Setter method for attribute dataProvider.
   * 
   * @param d
   *          DataProvider the new dataProvider.
   */
  private final void setDataProvider(DataProvider d)
  {
    // Called only from the constructor.
    m_DataProvider = d;
  }

  /**
   * Setter method for attribute m_ID.
   * 
   * @param s
   *          <CODE>String</CODE> the new ID of this <CODE>Parameter</CODE>
   */
  private final void setID(String s)
  {
    // Called only from the constructor.
    m_ID = s;
  }

}
