/*
 * Deploys a process-flow transition into an apps_cm request set group. When build phase 201
 * appears among the requested phases, the transition adds itself to the RequestSetGroup held by
 * the deployment context. This happens only after the inherited PFATransition handling of the same
 * phase list has run.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeployable;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFATransition;

public class AppsCMProcessTransition extends PFATransition implements PFADeployable
{
    /** Constructor
      *
      * @param deploymentContext <code>PFADeploymentContext</code>
      */
    public AppsCMProcessTransition(PFADeploymentContext deploymentContext)
    {
        super(deploymentContext);
    }

    /** Executes the build phases of this transition
      *
      * @param phases <code>int[]</code> The phases that need to be executed
      * @param item <code>Object</code> The item for which the phases are to 
      * be run
      * @exception PFADeploymentException In case of an error during the runPhase 
      * operation.
      * @exception InfrastructureException In case of an error communicating
      * with the infrastructure.
      */
    public void runPhase(int[] phases, Object item) throws 
        PFADeploymentException, InfrastructureException
    {
        // The base transition handles the whole phase list first, so build below always runs after
        // the inherited work for the same call.
        super.runPhase(phases, item);
       
        // Phases are handled in array order, and each occurrence of 201 calls build, and so add,
        // once more.
        for (int i = 0; i < phases.length; i++)
        {
            switch (phases[i])
            {
                // build phase
                case 201:
                    build();
                    break;                    
                // Other phase codes need nothing beyond what super.runPhase already did.
                default: 
                    break;
            }
        }
    }
   
    /** Build 
      *
      * Add this transition to the Request Set Group.
      * 
      * @exception PFADeploymentException In case of an error during the runPhase 
      * operation.
      * @exception InfrastructureException In case of an error communicating
      * with the infrastructure.
      */
    public void build() throws PFADeploymentException, InfrastructureException
    {
        // The cast assumes this transition was created with an AppsCMDeploymentContext; any other
        // context type throws ClassCastException here.
        AppsCMDeploymentContext deploymentContext = 
          (AppsCMDeploymentContext)getDeploymentContext();
        RequestSetGroup requestSetGroup = deploymentContext.getRequestSetGroup();
        
        // The group is shared through the deployment context, so transitions and the workflow
        // process built in the same deployment land in the same group.
        requestSetGroup.add(this);
    }
}
