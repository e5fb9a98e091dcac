/*
 * Apps CM package node whose existence check is answered by the request set group of its
 * deployment context instead of by the package itself.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;

/**
 *  Class AppsCMPackage 
 *
 */

public class AppsCMPackage extends PFAPackage {

    /**
     *
     * The class constructor
     *
     * @param pdc supplied deployment context (see @ref PFADeploymentContext)
     *
     */
    public AppsCMPackage(PFADeploymentContext pdc) {
        super(pdc);
    }

    /**
     * Check if this package already exists.
     *
     * @return whether the package exists
     *
     * @throws PFADeploymentException in case of general functional errors
     */
    public boolean exists() throws PFADeploymentException {
        // The cast assumes the node was created under an AppsCMDeploymentContext.
        try {
            // Ask the request set group of this deployment context
            RequestSetGroup requestSetGroup = ((AppsCMDeploymentContext) getDeploymentContext()).getRequestSetGroup();
            return requestSetGroup.packageExists(this);
        } catch (Exception e) {
            // Every failure is rethrown as PFADeploymentException built from the exception's
            // toString, so the cause is not attached.
            throw new PFADeploymentException(e.toString());
        }
    }
}
