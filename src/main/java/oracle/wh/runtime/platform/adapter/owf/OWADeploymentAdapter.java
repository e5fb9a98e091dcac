/*
 * Prepares a deployment for the owf adapter on top of the process-flow base adapter, which it
 * builds with an OWAFactory. prepare does nothing in recovery mode. Otherwise it walks each
 * requested object's scripts, builds a minimal HTML report and registers an empty deploy script
 * with that report through definePreparedScript, then enables 21004. unprepare only enables 21002.
 */
package oracle.wh.runtime.platform.adapter.owf;

import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.adapter.UpgradeAdapter;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentAdapter;
import oracle.wh.runtime.platform.service.util.TraceManager;

public class OWADeploymentAdapter extends PFADeploymentAdapter implements UpgradeAdapter
{
    /**
     * Constructs a new instance of this deployment adapter.
     */
    public OWADeploymentAdapter() {
        // The base adapter builds its objects through this factory, so the owf classes it returns
        // take part in every later deployment phase.
        super(new OWAFactory());
    }
    
    /**
     * Generates the resources required to execute deployment.
     * @param context the deployment context to be processed; must not be null.
     * @exception InfrastructureException if a critical problem occurs generating the resources.
     */
    public void prepare(DeploymentContext context)
        throws InfrastructureException {

        // Ignore preparation when running in recovery mode.
        if(context.inRecoveryMode()) return;
        
        // Start with no scripts.
        String report = "";
        String importString = "";
        String deployString = "";

        // Move through requested objects.
        ObjectDefinitions objectDefs = context.getObjectDefinitions();
        // The abort flag is checked before each object, so an abort stops the walk between objects
        // but never part way through one object's scripts.
        for(int objectIndex = 0; objectIndex < objectDefs.getNumberOfObjects() && !context.isAbortRequested(); objectIndex++) {
        
            // Move through scripts for this object.
            ObjectDefinition objectDef = objectDefs.getObjectDefinition(objectIndex);
            Scripts scripts = objectDef.getScripts();
            for(int scriptIndex = 0; scriptIndex < scripts.getNumberOfScripts(); scriptIndex++) {
            
                // Append definition.
                Script script = scripts.getScript(scriptIndex);
                // Each script's text is followed by a newline, so scripts "A" and "B" give
                // "A\nB\n".
                importString = importString + script.getText() + "\n";
            }
        }

        // The import string is not appended as the information exists in the deployment context object model.
        deployString = "";

        // Generate report header.
        try {
            report = "<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">\n";
            report = report+ "<html>\n";
            report = report+ "<body>\n";
        
            String line = null;
            String prevLine = null;
            report = report+ "</body>\n";
            report = report+ "</html>\n";
            
        } catch(Exception e) {
            TraceManager.trace(e);
            // On failure 21007 is enabled and the method returns before definePreparedScript, so
            // no prepared script is registered.
            context.enable(21007);
            return;
        }

        // Release the scripts.
        context.definePreparedScript(deployString, true, report, 23002);
        context.enable(21004);
    }

    /**
     * Undoes the preparation of the resources required to execute deployment.
     * @param context the deployment context to be processed; must not be null.
     * @exception InfrastructureException if a critical problem occurs generating the resources.
     */
    public void unprepare(DeploymentContext context)
        throws InfrastructureException {
        // Nothing is released here; unprepare only enables 21002.
        context.enable(21002);
    }
}
