/*
 * Deploys BI Beans presentations into the BI catalog of the target location. Each script of an
 * object is a Presentation XML document; the adapter opens a connection to the location's schema
 * (store parameters Host, Port, Service or NetServiceName, Schema, ConnectAs, Password), hands it
 * to a BIBeansPresentationDeployerImpl, which binds each presentation (crosstab, table or graph of
 * a cube) under its name, and disconnects, which closes the connection. Scripts waiting to run
 * (15005) are deployed, those set to skip (15001) end as skipped (15003). A failure is reported
 * with its BIBeans message key; the object then ends failed (10004), else done (10001).
 */
package oracle.wh.runtime.platform.adapter.bibeans;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.AuditableItem;
import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public class BIBeansDeploymentAdapter implements DeploymentAdapter
{
    public BIBeansDeploymentAdapter()
    {
    }

    public void deploy(DeploymentContext context) throws InfrastructureException
    {
        Store store = context.getStore();
        String schema = store.getParameter("Schema");
        Connection conn;
        try
        {
            conn = DatabaseConnectionFactory.open(store.getParameter("NetServiceName"), store.getParameter("Host"),
                                                  store.getParameter("Port"), store.getParameter("Service"), schema,
                                                  store.getParameter("ConnectAs"), store.getParameter("Password"));
        }
        catch (SQLException e)
        {
            context.reportMessage(PlatformConstants.MESSAGE_ERROR, e);
            setFinal(context, 10004);
            return;
        }

        BIBeansPresentationDeployer deployer = new BIBeansPresentationDeployerImpl();
        Hashtable env = new Hashtable();
        env.put("connection", conn);
        try
        {
            deployer.init(env, schema);
        }
        catch (BIBeansException e)
        {
            report(context, e);
            setFinal(context, 10004);
            try
            {
                DatabaseConnectionFactory.close(conn);
            }
            catch (SQLException ignore)
            {
                context.trace(ignore);
            }
            return;
        }

        try
        {
            ObjectDefinitions objectDefs = context.getObjectDefinitions();
            for (int t = 0; t < objectDefs.getNumberOfObjects() && !context.isAbortRequested(); t++)
            {
                ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
                int objStatus = 10001;
                Scripts scripts = objectDef.getScripts();
                for (int s = 0; s < scripts.getNumberOfScripts(); s++)
                {
                    Script script = scripts.getScript(s);
                    if (script.getRunAuditStatus() == PlatformConstants.AUDIT_READY)
                    {
                        script.reportOperationEnd(15003);
                    }
                    else if (script.getRunAuditStatus() == PlatformConstants.AUDIT_BUSY)
                    {
                        script.reportOperationStart();
                        try
                        {
                            deployer.setXML(script.getText());
                            script.reportOperationEnd(PlatformConstants.AUDIT_COMPLETE);
                        }
                        catch (BIBeansException e)
                        {
                            report(script, e);
                            script.reportOperationEnd(PlatformConstants.AUDIT_FAILED);
                            objStatus = 10004;
                        }
                    }
                }
                objectDef.setFinalStatus(objStatus);
            }
        }
        finally
        {
            try
            {
                deployer.disconnect();
            }
            catch (BIBeansException e)
            {
                report(context, e);
            }
        }
    }

    /**
     * Reports the exception's key with the message of its cause.
     */
    private static void report(AuditableItem item, BIBeansException e)
        throws InfrastructureException
    {
        item.reportMessage(PlatformConstants.MESSAGE_ERROR, e.getMessage(), (e.getCause() == null) ? null : new Object[] { e.getCause() });
    }

    private void setFinal(DeploymentContext context, int objStatus) throws InfrastructureException
    {
        ObjectDefinitions objectDefs = context.getObjectDefinitions();
        for (int t = 0; t < objectDefs.getNumberOfObjects(); t++)
            objectDefs.getObjectDefinition(t).setFinalStatus(objStatus);
    }

    public void abort()
    {
    }
}
