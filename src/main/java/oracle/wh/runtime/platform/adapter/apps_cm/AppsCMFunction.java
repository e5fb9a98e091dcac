/*
 * Apps CM function node, an application that can be deployed. After the inherited phase actions it
 * only transfers the exit code to the return value in phase 2. Unlike activities it never adds
 * itself to the request set group.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplication;
import oracle.wh.runtime.platform.adapter.processflow.PFADeployable;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;

/**
 * Class AppsCMFunction represents an Apps CM Process Function.
 */
public class AppsCMFunction extends PFAApplication implements PFADeployable {
    /**
     * The class constructor.
     * 
     * @param context the proc flow deployment context.
     */
    public AppsCMFunction(PFADeploymentContext context) {
        // The context passed in is what the inherited phase actions use.
        super(context);

    }

    /**
     * The class constructor.
     *
     * @param context the proc flow deployment context.
     * @param routeType the route type
     */
    public AppsCMFunction (PFADeploymentContext context, String routeType) {
        // Passes the route type on to PFAApplication together with the context.
        super(context, routeType);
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
        // Inherited phase actions run before the exit code transfer below.
        super.runPhase(phases, data);

        // Phases run in array order; every phase except 2 is left to the superclass.
        for (int i = 0; i < phases.length; i++) {
            switch (phases[i]) {
            case 2: // transfer exit code to return
                transferExitCodeToReturn();
                break;
            }
        }
    }
}
