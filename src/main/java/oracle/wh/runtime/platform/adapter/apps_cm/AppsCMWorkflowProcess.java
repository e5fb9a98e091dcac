/*
 * Deploys a process-flow workflow process into an apps_cm request set group. It reacts to two
 * phase codes after the inherited PFAWorkflowProcess handling has run: 201 adds the process to the
 * context's RequestSetGroup, and 2 calls the inherited transferExitCodeToReturn. The deployment
 * context must be an AppsCMDeploymentContext for build to succeed.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;

public class AppsCMWorkflowProcess extends PFAWorkflowProcess
{
    /** Constructor
      *
      * @param deploymentContext <code>PFADeploymentContext</code>
      */
    public AppsCMWorkflowProcess(PFADeploymentContext deploymentContext)
    {
        super(deploymentContext);
    }

    /** Executes the phases of this process
      *
      * @param phases <code>int[]</code> The phases that need to be executed
      * @param item <code>Object</code> The item for which the phases are to 
      * be run
      *
      * @exception PFADeploymentException In case of an error during the runPhase 
      * operation.
      * @exception InfrastructureException In case of an error communicating
      * with the infrastructure.
      */
    public void runPhase(int[] phases, Object item) throws 
        PFADeploymentException, InfrastructureException
    {
        // The base process handles the whole phase list first, so the cases below always run after
        // the inherited work for the same call.
        super.runPhase(phases, item);
       
        // Phases run in array order; for a list {2, 201}, transferExitCodeToReturn runs before
        // build.
        for (int i = 0; i < phases.length; i++)
        {
            switch (phases[i])
            {
                // build phase
                case 201:
                    build();
                    break;
               // Phase 2 has no apps_cm-specific build work and only delegates to the inherited
               // exit-code handling.
               case 2:
                    transferExitCodeToReturn();
                    break;
                default: 
                    break;
            }
        }
    }

    /** Build 
      * 
      * Add this Process to the Request Set Group.
      *
      * @exception PFADeploymentException In case of an error during the runPhase 
      * operation.
      * @exception InfrastructureException In case of an error communicating
      * with the infrastructure.
      */
    public void build() throws PFADeploymentException, InfrastructureException
    {
        // The cast assumes the process was created with an AppsCMDeploymentContext; any other
        // context type throws ClassCastException here.
        final AppsCMDeploymentContext deploymentContext = (AppsCMDeploymentContext)getDeploymentContext();
        RequestSetGroup requestSetGroup = deploymentContext.getRequestSetGroup();
        
        // Adds the process to the same group that AppsCMProcessTransition.build fills from this
        // context.
        requestSetGroup.add(this);
    }
}
