/*
 * Represents a data object node in a process flow, carrying a PFADataType, an immutability flag
 * and its node key as its value. resolveDataType turns an XPDL type description into a type. It
 * searches the element scope first and then falls back to the deployment context's engine alias
 * mapping. Both ends of a data source connect only through PFADataLink, plus whatever the parent
 * allows as children.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBBasicType;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDataType;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBDeclaredType;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBPlainType;

/**
 * PFADataSource is basically a node in a process flow diagram that represent a
 * data object.
 */
public abstract class PFADataSource extends PFANode {
  // Static lists of source and target bags
  private static Class m_sourceBags[] = null;

  private static Class m_targetBags[] = null;

  // Data type of this data object.
  private PFADataType m_dataType = null;

  // Whether this data source is immutable.
  private boolean m_immutable = false;

  /**
   * Creates a data source in the given deployment context.
   */
  public PFADataSource(PFADeploymentContext context) {
    super(context, false, true);
  }

  /**
   * Initializes <code>this</code> with the content of <code>source</code>.
   *
   * @param source
   *          The <code>PFADataSource</code> this is to be initialized from.
   */
  public void initializeFrom(PFADataSource source) {
    // The data type reference is shared with source, not duplicated.
    super.initializeFrom(source);
    m_dataType = source.m_dataType;
    m_immutable = source.m_immutable;
  }

  /**
   * Sets the data type this entry belongs to.
   *
   * @param dataType The PFADataType object used by this data object.
   */
  public void setDataType(PFADataType dataType) {
    m_dataType = dataType;
  }

  /**
   * This method returns the data type of this object.
   *
   * @return The PFADataType object that represents this data object
   */
  public PFADataType getDataType() {
    return m_dataType;
  }

  /**
   * Resolves the data type named by the plain, basic or declared type of the
   * given XPDL data type.
   */
  public PFADataType resolveDataType(XPDLOWBDataType dataType)
      throws PFADeploymentException {
    String xpdlDataType = null; // The data type to look up.

    // A missing XPDL type returns null here. A present type with none of its three forms set
    // instead reaches the String overload with null and raises RPE2013.
    if (dataType == null) {
      return null;
    }

    // Take the type name from whichever type form is set.
    XPDLOWBPlainType plainType = dataType.getPlainType();
    // Plain type wins over basic, and basic over declared; a declared type contributes its id
    // rather than a type name.
    if (plainType != null) {
      xpdlDataType = plainType.getType();
    } else {
      XPDLOWBBasicType basicType = dataType.getBasicType();
      if (basicType != null) {
        xpdlDataType = basicType.getType();
      } else {
        XPDLOWBDeclaredType declaredType = dataType.getDeclaredType();
        if (declaredType != null) {
          xpdlDataType = declaredType.getId();
        }
      }
    }
    return resolveDataType(xpdlDataType);
  }

  public PFADataType resolveDataType(String xpdlDataType)
      throws PFADeploymentException {
    if (xpdlDataType == null) {
      // There is no datatype so error off
      throw new PFADeploymentException("FailedToDeployMissingDatatypeRPE2013");
    }

    // Since there is a datatype lets see if we can resolve it
    PFAElement returnedType = getFromScope(PFADataType.class,
        xpdlDataType, true);

    // If the name is not a type in scope, the alias mapping supplies another name and resolution
    // starts over with it. For example, an unknown A mapped to B resolves to B's type, while an
    // unmapped A raises RPE2014 naming A.
    if (returnedType == null) {
      // If it was not found look up the type in the
      // engine alias mapper.
      String lookedUpDataType = getDeploymentContext().lookupEAValue(
          xpdlDataType);
      if (lookedUpDataType == null) {
        // Blow up this type is unknown.
        Object[] params = { xpdlDataType };
        throw new PFADeploymentException(
            "FailedToDeployUnsupportedDatatypeRPE2014", params);
      }
      returnedType = resolveDataType(lookedUpDataType);
    }

    return (PFADataType) returnedType;
  }

  /**
   * Returns the data value for this data source. This method is used to
   * polymorphically get the data value of a data object. The prime data for
   * this object is the node key.
   *
   * @return The same thing as getKey
   */
  public String getDataValue() {
    return getKey();
  }

  /**
   * This method gets the native type of this data object from its data type.
   *
   * @return The native type of the data type, or null if no data type is set.
   */
  public String getNativeType() {
    PFADataType _type = getDataType();
    // The type is null until setDataType or initializeFrom supplies one; resolveDataType returns
    // its result without storing it.
    if (_type == null) {
      return null;
    }
    return _type.getNativeType();
  }

  /**
   * This method returns whether the data object is immutable
   *
   * @return Whether the data object is immutable
   */
  public boolean getImmutable() {
    return m_immutable;
  }

  /**
   * This method sets whether the data object is immutable
   *
   * @param setting
   *          Whether the data object is immutable
   */
  public void setImmutable(boolean setting) {
    m_immutable = setting;
  }

  /**
   * Sources and targets are both limited to PFADataLink plus the parent's child bags. Each static
   * cache is filled once and shared with subclasses that inherit these methods.
   */
  public Class[] getTargetBags() {
    if (m_targetBags != null) {
      return m_targetBags;
    }
    Class[] _bags = { PFADataLink.class };
    Class[] _superList = super.getChildBags();
    if (_superList != null) {
      m_targetBags = PFANode.joinClassBags(_bags, _superList);
    } else {
      m_targetBags = _bags;
    }
    return m_targetBags;
  }

  public Class[] getSourceBags() {
    if (m_sourceBags != null) {
      return m_sourceBags;
    }
    Class[] _bags = { PFADataLink.class };
    Class[] _superList = super.getChildBags();
    if (_superList != null) {
      m_sourceBags = PFANode.joinClassBags(_bags, _superList);
    } else {
      m_sourceBags = _bags;
    }
    return m_sourceBags;
  }
}
