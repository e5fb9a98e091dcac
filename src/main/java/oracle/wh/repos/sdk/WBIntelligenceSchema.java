/*
 * A business definition module: the business-intelligence objects (folders, drill paths, business
 * areas) derived from the design objects.
 */
package oracle.wh.repos.sdk;

public class WBIntelligenceSchema extends WBApplication
{
  protected WBIntelligenceSchema(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }
}
