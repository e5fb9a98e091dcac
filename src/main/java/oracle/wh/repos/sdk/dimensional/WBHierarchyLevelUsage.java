/*
 * A level's place in a hierarchy.
 */
package oracle.wh.repos.sdk.dimensional;

import oracle.wh.repos.sdk.WBDerivationSourceSCO;

public class WBHierarchyLevelUsage implements WBDerivationSourceSCO
{
  private final WBHierarchy m_hierarchy;
  /**
   * Null when the name listed in the hierarchy's LEVELS property matches no level of its
   * dimension.
   */
  private final WBLevel m_level;

  WBHierarchyLevelUsage(WBHierarchy hierarchy, WBLevel level)
  {
    m_hierarchy = hierarchy;
    m_level = level;
  }

  public WBLevel getReferencedLevel()
  {
    return m_level;
  }

  public String toString()
  {
    // Joins the hierarchy name and the level name with a dot, and prints "?" for a usage without a
    // level, giving for example "H1.?".
    return m_hierarchy.getName() + "." + (m_level == null ? "?" : m_level.getName());
  }
}
