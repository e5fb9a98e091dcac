/*
 * Removes a deployed package from the deployment target; each target's factory hands out its own.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.platform.adapter.InfrastructureException;

public abstract class PFADropHelper
{
  public abstract void drop(PFAPackage pkg)
    throws PFADeploymentException, InfrastructureException;
}
