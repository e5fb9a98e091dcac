/*
 * A level of a dimension: its LEVEL_ATTRIBUTE objects, bound to the table its BOUND_TABLE property
 * names (in the dimension's module). RELATIONSHIP_COLUMN names the column of that table holding
 * the parent level's key, RELATIONSHIP_FOREIGN_KEY the table's foreign key to it.
 */
package oracle.wh.repos.sdk.dimensional;

import java.util.ArrayList;
import java.util.List;

import oracle.wh.repos.sdk.WBAttribute;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBContextImpl;
import oracle.wh.repos.sdk.WBType;

import oracle.wh.repos.sdk.WBDerivationSourceFCO;
import oracle.wh.repos.sdk.WBDerivationSourceSCO;
import oracle.wh.repos.sdk.WBDerivedFCO;
import oracle.wh.repos.sdk.WBEntity;
import oracle.wh.repos.sdk.WBForeignKey;

public class WBLevel extends WBContextImpl implements WBDerivationSourceFCO
{
  protected WBLevel(WBType type, String name, WBContext parent)
  {
    super(type, name, parent);
  }

  public WBEntity getBindingEntity()
  {
    WBContext table = lookup("BOUND_TABLE", getParent().getParent());
    return (table instanceof WBEntity) ? (WBEntity) table : null;
  }

  public WBLevelAttribute[] getLevelAttributes()
  {
    return (WBLevelAttribute[]) childrenOf(WBLevelAttribute.class, new WBLevelAttribute[0]);
  }

  /**
   * The folders and drill paths derived from this level, in every business definition module.
   */
  public WBDerivedFCO[] getWBDerivedFCOs()
  {
    WBContext[] derived = getDerivedObjects();
    List list = new ArrayList();
    for (int i = 0; i < derived.length; i++)
      if (derived[i] instanceof WBDerivedFCO)
        list.add(derived[i]);
    return (WBDerivedFCO[]) list.toArray(new WBDerivedFCO[0]);
  }

  public WBAttribute getLevelRelationshipBindingColumn(WBHierarchy hierarchy)
  {
    return column(getProperty("RELATIONSHIP_COLUMN"));
  }

  public WBDerivationSourceSCO getLevelRelationshipBindingForeignKey(WBHierarchy hierarchy)
  {
    WBContext key = lookup("RELATIONSHIP_FOREIGN_KEY", getBindingEntity());
    return (key instanceof WBForeignKey) ? (WBForeignKey) key : null;
  }

  /**
   * The hierarchy's skip-level relationship from this level, or null.
   */
  public WBSkipLevelRelationship getSkipLevelRelationship(WBHierarchy hierarchy)
  {
    WBSkipLevelRelationship[] rels = hierarchy.getSkipLevelRelationships();
    for (int i = 0; i < rels.length; i++)
      if (rels[i].getChildLevel() == this)
        return rels[i];
    return null;
  }

  public WBLevel getSkipLevelInHierarchy(WBHierarchy hierarchy)
  {
    WBSkipLevelRelationship rel = getSkipLevelRelationship(hierarchy);
    return (rel == null) ? null : rel.getParentLevel();
  }

  public WBAttribute getSkipLevelRelationshipBindingColumn(WBHierarchy hierarchy)
  {
    WBSkipLevelRelationship rel = getSkipLevelRelationship(hierarchy);
    return (rel == null) ? null : column(rel.getProperty("BOUND_COLUMN"));
  }

  /**
   * The column of the bound table of that name.
   */
  WBAttribute column(String name)
  {
    WBContext column = (name == null || getBindingEntity() == null) ? null
                       : getBindingEntity().findChild(name.trim());
    return (column instanceof WBAttribute) ? (WBAttribute) column : null;
  }
}
