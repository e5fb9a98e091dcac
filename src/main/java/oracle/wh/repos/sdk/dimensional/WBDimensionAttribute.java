/*
 * The dimension attribute a level attribute implements, known by its OLAP type (SHORT_DESCRIPTION,
 * LONG_DESCRIPTION, ..., or none).
 */
package oracle.wh.repos.sdk.dimensional;

public class WBDimensionAttribute
{
  private final String m_olapType;

  WBDimensionAttribute(String olapType)
  {
    m_olapType = olapType;
  }

  public String getOLAPDimensionAttributeType()
  {
    return m_olapType;
  }
}
