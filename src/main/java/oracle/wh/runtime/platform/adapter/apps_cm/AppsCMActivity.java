/*
 * Apps CM activity node. It runs the inherited phase actions first and then handles two of its
 * own: in the build phase it adds itself to the request set group held by its deployment context,
 * and in phase 2 it transfers the exit code to the return value.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivity;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;

/**
 * Class AppsCMActivity represents an Apps CM Process Activity.
 */
public class AppsCMActivity extends PFAActivity {
    /**
     * The class constructor.
     * 
     * @param context the proc flow deployment context.
     */
    public AppsCMActivity(PFADeploymentContext context) {
        super(context);

    }

    /**
     * Entry point for the template actions.
     * 
     * @param phases the phases
     * @param data aux data
     * @throws PFADeploymentException if an error occurs during any observable
     *             deployment action performed by the platform.
     * @throws oracle.wh.runtime.platform.adapter.InfrastructureException if an
     *             infrastructure error occurs.
     */
    public void runPhase(int[] phases, Object data) throws PFADeploymentException, InfrastructureException {
        // The superclass actions for every phase run before any Apps CM action below.
        super.runPhase(phases, data);

        // Phases are handled in array order, and values other than 201 and 2 are ignored here.
        for (int i = 0; i < phases.length; i++) {
            switch (phases[i]) {
            case 201: // build request set
                build();
                break;
            case 2: // transfer exit code to return
                transferExitCodeToReturn();
                break;
            }
        }
    }

    /**
     * The cast requires the node to have been created under an AppsCMDeploymentContext; every
     * build call adds to the one group that context holds.
     */
    public void build() throws PFADeploymentException, InfrastructureException {
        RequestSetGroup requestSetGroup = ((AppsCMDeploymentContext) getDeploymentContext()).getRequestSetGroup();

        requestSetGroup.add(this);
    }
}
