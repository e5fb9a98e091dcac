/*
 * The type of a design repository element, known by its script name (TABLE, ORACLE_MODULE, ...).
 */
package oracle.wh.repos.sdk;

public interface WBType
{
  public String getPhysicalName();

  public boolean isOfType(String typeName);
}
