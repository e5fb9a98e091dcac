/*
 * A hierarchy of a dimension: the levels its LEVELS property lists (comma-separated, top first) and
 * its SKIP_LEVEL relationships. DEFAULT_DISPLAY (true or false) marks the hierarchy shown first.
 */
package oracle.wh.repos.sdk.dimensional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceFCO;

public class WBHierarchy extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBHierarchy(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  private final Map m_usages = new HashMap();

  /**
   * One usage per level name listed, the same object on every call; a name that is no level of
   * the dimension gives a usage without a level.
   */
  public synchronized WBHierarchyLevelUsage[] getHierarchyLevelUsages()
  {
    String levels = getProperty("LEVELS");
    if (levels == null || levels.trim().length() == 0)
      return new WBHierarchyLevelUsage[0];
    String[] names = levels.split(",");
    WBHierarchyLevelUsage[] usages = new WBHierarchyLevelUsage[names.length];
    for (int i = 0; i < names.length; i++)
    {
      String name = names[i].trim().toUpperCase();
      WBContext level = getParent().findChild(name);
      usages[i] = (WBHierarchyLevelUsage) m_usages.get(name);
      if (usages[i] == null || usages[i].getReferencedLevel() != level)
      {
        usages[i] = new WBHierarchyLevelUsage(this, (level instanceof WBLevel) ? (WBLevel) level : null);
        m_usages.put(name, usages[i]);
      }
    }
    return usages;
  }

  public WBLevel[] getLevels()
  {
    WBHierarchyLevelUsage[] usages = getHierarchyLevelUsages();
    List levels = new ArrayList();
    for (int i = 0; i < usages.length; i++)
      if (usages[i].getReferencedLevel() != null)
        levels.add(usages[i].getReferencedLevel());
    return (WBLevel[]) levels.toArray(new WBLevel[0]);
  }

  public WBSkipLevelRelationship[] getSkipLevelRelationships()
  {
    return (WBSkipLevelRelationship[]) childrenOf(WBSkipLevelRelationship.class,
                                                  new WBSkipLevelRelationship[0]);
  }

  public boolean isDefaultDisplay()
  {
    return getBooleanProperty("DEFAULT_DISPLAY", false);
  }
}
