/*
 * A table of an Oracle module; its COLUMN objects are its columns.
 */
package oracle.wh.repos.sdk;

public class WBTable extends WBEntity
{
  protected WBTable(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
