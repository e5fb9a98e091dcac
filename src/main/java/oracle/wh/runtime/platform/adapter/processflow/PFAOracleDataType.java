/*
 * A data type whose values are shown on the database in a display format (null when it has none).
 */
package oracle.wh.runtime.platform.adapter.processflow;

public interface PFAOracleDataType
{
  public String getOracleDisplayFormat();
}
