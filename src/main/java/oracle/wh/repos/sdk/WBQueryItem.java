/*
 * An item (type ITEM) of a folder: its expression over other items (through its ITEM_REFERENCE
 * objects), data type, width, position and placement.
 */
package oracle.wh.repos.sdk;

public class WBQueryItem extends WBContextImpl implements WBDerivedSCO
{
  protected WBQueryItem(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public String getDataType()
  {
    return getProperty("DATA_TYPE");
  }

  public void setDataType(String dataType)
  {
    // A null data type is ignored and the stored DATA_TYPE stays as it was; the other setters here
    // hand null on to setProperty unchanged.
    if (dataType != null)
      setProperty("DATA_TYPE", dataType);
  }

  public int getMaxDataWidth()
  {
    String width = getProperty("MAX_DATA_WIDTH");
    // A missing MAX_DATA_WIDTH reads as 0, and blanks around the text are trimmed, so " 30 " gives
    // 30; text that is not a whole number makes parseInt throw NumberFormatException.
    return (width == null) ? 0 : Integer.parseInt(width.trim());
  }

  public void setMaxDataWidth(int width)
  {
    // Stored as decimal text, the form that getMaxDataWidth parses back.
    setProperty("MAX_DATA_WIDTH", String.valueOf(width));
  }

  public String getDefaultRollupFunction()
  {
    return getProperty("DEFAULT_AGGREGATE");
  }

  public void setDefaultRollupFunction(String function)
  {
    setProperty("DEFAULT_AGGREGATE", function);
  }

  public void setAttributePosition(int position)
  {
    // Also stored as decimal text; nothing in this class reads POSITION back.
    setProperty("POSITION", String.valueOf(position));
  }

  public void setColumnItem(boolean columnItem)
  {
    // Booleans are stored as the text "true" or "false", as setHidden does too.
    setProperty("COLUMN_ITEM", String.valueOf(columnItem));
  }

  public void setDefaultPlacement(String placement)
  {
    setProperty("DEFAULT_PLACEMENT", placement);
  }

  public void setExpressionText(String expression)
  {
    setProperty("EXPRESSION", expression);
  }

  public void setHidden(boolean hidden)
  {
    setProperty("HIDDEN", String.valueOf(hidden));
  }

  public void setRelatedAttribute(WBDerivationSourceSCO attribute)
  {
    setReference("RELATED_ATTRIBUTE", attribute);
  }
}
