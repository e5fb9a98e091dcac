/*
 * Abstract node that adds an optional ordering index. The default constructor passes false for
 * both the multiple-source and multiple-target flags. initializeFrom copies the index along with
 * the node state.
 */
package oracle.wh.runtime.platform.adapter.processflow;

public abstract class PFAAssociation extends PFANode
{
  private Integer m_index = null;
  
  /** Creates a new PFAAssociation object */
  public PFAAssociation(PFADeploymentContext context)
  {
    super(context, false, false);
  }
  
  public PFAAssociation(PFADeploymentContext context, boolean useMultipleSources, 
                        boolean useMultipleTargets)
  {
    super(context, useMultipleSources, useMultipleTargets);
  }
  
  public void initializeFrom(PFAAssociation source)
  {
    super.initializeFrom(source);
    m_index = source.m_index;
  }
  
  public void setIndex(Integer index) throws PFADeploymentException
  {
    // Stored as given; null means no index.
    m_index = index;
  }
  
  public Integer getIndex()
  {
    return m_index;
  }
}
