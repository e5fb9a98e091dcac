/*
 * Models a data-flow edge whose one source and one target are data nodes, kept in the generic
 * source and target lists inherited from PFALink. The getters read the first entry of those lists,
 * and the bag methods say which node classes may sit at each end.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;

/**
 * PFADataLink represents a data flow relationship between two nodes.
 */

public class PFADataLink extends PFALink {
  /**
   * Both bag arrays are static, so each is built on its first call and then shared by every
   * PFADataLink.
   */
  private static Class m_sourceBags[] = null;

  private static Class m_targetBags[] = null;

  /**
   * Creates a data link in the given deployment context.
   */
  public PFADataLink(PFADeploymentContext context) {
    super(context);
  }

  /**
   * Set the output data object for the data flow relation.
   *
   * @param data
   *          The output data object for the data flow relation.
   */
  public void setToDataStore(PFADataStore data) {
    addTarget(data);
  }

  /**
   * Gets the output data object for the this entry - there can be only one!
   *
   * @return The result data object.
   */
  public PFADataStore getToDataStore() {
    Iterator _targets = getAllTargets();
    // Only the first target is returned. With no target, next() throws NoSuchElementException per
    // the Iterator contract, and a target that is not a PFADataStore fails the cast.
    return (PFADataStore) _targets.next();
  }

  /**
   * Set the input data object for the data flow relation.
   *
   * @param data
   *          The input data object for the data flow relation.
   */
  public void setFromDataStore(PFADataStore data) {
    addSource(data);
  }

  /**
   * Gets the input data object for the this entry - there can be only one!
   *
   * @return The source data object.
   */
  public PFADataStore getFromDataStore() {
    Iterator _sources = getAllSources();
    // Same rule as the target side: the first source wins, and an empty list or a non-PFADataStore
    // entry fails here.
    return (PFADataStore) _sources.next();
  }

  public Class[] getSourceBags() {
    if (m_sourceBags != null) {
      return m_sourceBags;
    }
    Class[] _bags = { PFADataSource.class };
    // Both ends append the parent's child bags, not its source or target bags, to the one class
    // allowed at that end.
    Class[] _superList = super.getChildBags();
    if (_superList != null) {
      m_sourceBags = PFANode.joinClassBags(_bags, _superList);
    } else {
      m_sourceBags = _bags;
    }
    return m_sourceBags;
  }

  public Class[] getTargetBags() {
    if (m_targetBags != null) {
      return m_targetBags;
    }
    Class[] _bags = { PFADataStore.class };
    Class[] _superList = super.getChildBags();
    if (_superList != null) {
      m_targetBags = PFANode.joinClassBags(_bags, _superList);
    } else {
      m_targetBags = _bags;
    }
    return m_targetBags;
  }
}
