/*
 * Time hierarchy member that keeps its position, parent and time extent as typed properties:
 * level, value hierarchy and parent level as object references, the parent as a local string, and
 * timespan, end date and precedence as integers. Its value is its name. When the provider uses
 * unique values, the value converter turns that name into a unique value, scoped by the level if
 * one is set and otherwise by the value hierarchy. The end date is stored as whole seconds and
 * rebuilt as milliseconds on read.
 */
package oracle.olapi.metadata.mdm;

import java.util.Date;

public class MdmTimeMember extends MdmSource
  implements MdmMember
{
  public MdmTimeMember(MdmMetadataProvider provider)
  {
    super(provider);
  }

  /**
   * Only visitors that implement Mdm10_1_0_3_ObjectVisitor can handle time members; any other
   * visitor gets null rather than an exception.
   */
  public Object acceptVisitor(MdmObjectVisitor visitor, Object state) {
    Mdm10_1_0_3_ObjectVisitor v1_0_3;
    try {
      v1_0_3 = (Mdm10_1_0_3_ObjectVisitor)visitor;
    }
    catch (ClassCastException e) {
      return null;
    }
    return v1_0_3.visitMdmTimeMember(this, state);
  }

  public Date getEndDate() {
    // The stored seconds are multiplied by 1000L, so the product is computed as a long and does
    // not wrap; with the default of 0 the result is zero milliseconds.
    return new Date(getPropertyIntegerValue("EndDate", 0) * 1000L);
  }
  public MdmLevel getLevel() {
    return (MdmLevel)getPropertyObjectValue("LevelRef");
  }

  /**
   * A member without a level reports depth 0.
   */
  public int getLevelDepth() {
    if (getLevel() == null) {
      return 0;
    }
    return getLevel().getLevelDepth();
  }

  public String getLocalValue()
  {
    return getName();
  }

  /**
   * Prefers the level's dimension; without a level, the value hierarchy must be set.
   */
  public MdmPrimaryDimension getOwnerDimension() {
    if (getLevel() != null) {
      return getLevel().getPrimaryDimension();
    }
    return getValueHierarchy().getPrimaryDimension();
  }

  public MdmLevel getParentLevel() {
    return (MdmLevel)getPropertyObjectValue("ParentLevelRef");
  }

  public String getParentLocalValue() {
    return getPropertyStringValue("Parent");
  }

  /**
   * The parent is converted against the parent level, not this member's level; a null parent stays
   * null.
   */
  public String getParentValue() {
    String luv = getParentLocalValue();

    if ((luv != null) && (getMetadataProvider().usingUniqueValues())) {
      MdmMetadataProvider provider = getMetadataProvider();
      if (provider.usingUniqueValues()) {
        return provider.getValueConverter()
          .convertLocalValueToUniqueValue(provider, getParentLevel(), luv);
      }
      return luv;
    }

    return luv;
  }

  public int getPrecedence()
  {
    // 10 is passed as the default when the property is absent.
    return getPropertyIntegerValue("Precedence", 10);
  }

  public int getTimeSpan() {
    return getPropertyIntegerValue("Timespan", 0);
  }

  public String getValue() {
    String localValue = getLocalValue();
    MdmMetadataProvider provider = getMetadataProvider();
    if (provider.usingUniqueValues()) {
      if (getLevel() != null) {
        return provider.getValueConverter()
          .convertLocalValueToUniqueValue(provider, getLevel(), localValue);
      }
      return provider.getValueConverter().convertLocalValueToUniqueValue(
        provider, getValueHierarchy(), localValue);
    }

    return localValue;
  }

  public MdmValueHierarchy getValueHierarchy() {
    return (MdmValueHierarchy)getPropertyObjectValue("ValueHierRef");
  }

  protected String getXMLTagName() {
    return "MdmTimeMember";
  }

  /**
   * As in MdmSource, names match by reference. Parent is a string property, the references are
   * object properties, and the three numbers are integer properties.
   */
  protected boolean initializeProperty(String name, String value) {
    if (name == "Parent") {
      createStringProperty(name, value);
      return true;
    }
    if ((name == "LevelRef") || (name == "ValueHierRef") || 
      (name == "ParentLevelRef"))
    {
      createObjectProperty(name, value);
      return true;
    }
    if ((name == "Timespan") || (name == "EndDate") || 
      (name == "Precedence"))
    {
      createIntegerProperty(name, value);
      return true;
    }

    return super.initializeProperty(name, value);
  }

  public void setEndDate(Date endDate) {
    // Milliseconds are divided by 1000 and cast to int, so sub-second parts are dropped: 1500 ms
    // is stored as 1 and read back as 1000 ms.
    setPropertyIntegerValue("EndDate", (int)(endDate.getTime() / 1000L));
  }

  public void setLevel(MdmLevel level) {
    setPropertyObjectValue("LevelRef", level);
  }

  public void setParentLevel(MdmLevel level) {
    setPropertyObjectValue("ParentLevelRef", level);
  }

  public void setParentLocalValue(String parent) {
    setPropertyStringValue("Parent", parent);
  }

  public void setPrecedence(int precedence)
  {
    setPropertyIntegerValue("Precedence", precedence);
  }

  public void setTimeSpan(int timeSpan) {
    setPropertyIntegerValue("Timespan", timeSpan);
  }

  public void setValueHierarchy(MdmValueHierarchy valueHierarchy) {
    setPropertyObjectValue("ValueHierRef", valueHierarchy);
  }
}
