/*
 * Deploys the scripts of a database link object into the schema of a location given by its
 * connection parameters, for adapters whose own target is no database schema. A link script
 * names the remote user as {{<link location>.User}}, which is read as that location's Schema
 * before the store parameters are filled in, as the database object adapter does. The object's
 * final status is the link's status in that schema.
 */
package oracle.wh.runtime.platform.adapter.odb;

import java.sql.Connection;
import java.sql.Statement;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.server.script.ScriptManager;

public class DeployDBLinkHelper {
    /**
     * Runs the object's scripts that are ready (15001 or 15005), each ending 15002 or, with its
     * error reported, 15004, and sets the object's final status. A failed login is reported and
     * leaves the status unknown (10004).
     */
    public static void deployDBLink(DeploymentContext context, ObjectDefinition objectDef,
                                    String host, String port, String service, String user,
                                    String netService, String passwd)
        throws InfrastructureException {
        Connection conn = null;
        try {
            conn = DatabaseConnectionFactory.open(netService, host, port, service, user, user, passwd);
        } catch (Exception except) {
            context.reportMessage(PlatformConstants.MESSAGE_ERROR, except);
            objectDef.setFinalStatus(10004);
            return;
        }
        try {
            Scripts scripts = objectDef.getScripts();
            for (int s = 0; s < scripts.getNumberOfScripts() && !context.isAbortRequested(); s++) {
                Script script = scripts.getScript(s);
                if ((script.getRunAuditStatus() != PlatformConstants.AUDIT_READY) && (script.getRunAuditStatus() != PlatformConstants.AUDIT_BUSY)) {
                    continue;
                }
                script.reportOperationStart();
                String text = script.getText();
                int at = text.indexOf(".User}}");
                if (at != -1) {
                    text = text.substring(0, at) + ".Schema}}" + text.substring(at + ".User}}".length());
                }
                text = context.replaceStoreParameters(script, text, "{{", "}}");
                int status = PlatformConstants.AUDIT_COMPLETE;
                try {
                    ScriptManager statements = new ScriptManager(text);
                    while (statements.nextStatement()) {
                        // Comments and SQL*Plus commands are no statements of the database.
                        if ((statements.getType() < 3) || (statements.getType() > 6)) {
                            continue;
                        }
                        Statement stmt = conn.createStatement();
                        try {
                            stmt.execute(statements.getStatement());
                        } finally {
                            stmt.close();
                        }
                    }
                } catch (Exception except) {
                    status = PlatformConstants.AUDIT_FAILED;
                    script.reportMessage(PlatformConstants.MESSAGE_ERROR, except);
                }
                script.reportOperationEnd(status);
            }
            int finalStatus = 10004;
            try {
                finalStatus = DatabaseObjectStatusManager.getObjectStatus(conn, objectDef.getName(), "DatabaseLink",
                                                                          objectDef.getImplTypeName(), user,
                                                                          context.getPlatformUser());
            } catch (Exception except) {
                context.reportMessage(7001, except);
            }
            objectDef.setFinalStatus(finalStatus);
        } finally {
            try {
                DatabaseConnectionFactory.close(conn);
            } catch (Exception except) {
                context.reportMessage(PlatformConstants.MESSAGE_ERROR, except);
            }
        }
    }
}
