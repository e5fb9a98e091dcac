package oracle.wh.runtime.platform.service;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The runtime service that ServiceTest starts, for the tests of other packages' adapters: its
 * location TGT_UOID (schema and user TGT, password tgt) takes deployments queued as a client
 * queues them.
 */
public class RunningService
{
    public static void start() throws Exception
    {
        ServiceTest.startService();
        ServiceTest.update("insert into wb_rt_store_parameters values (6, 1, 'User', 'TGT')");
    }

    public static void stop() throws Exception
    {
        ServiceTest.stopService();
    }

    public static String query(String sql, Object... values) throws Exception
    {
        return ServiceTest.query(ServiceTest.s_repos, sql, values);
    }

    /**
     * Queues a deployment through the adapter: each object is {name, type, script text...}, its
     * scripts ready to run (15005). Waits until the service has served it and returns its id.
     */
    public static long deploy(String adapter, String operation, String[]... objects) throws Exception
    {
        long _id = Service.nextAuditId(ServiceTest.s_repos);
        for (int o = 0; o < objects.length; o++)
        {
            long _object = Service.nextAuditId(ServiceTest.s_repos);
            ServiceTest.update("insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                               "object_name, object_type_name) values (?, ?, ?, ?, ?)", _object, _id, o, objects[o][0], objects[o][1]);
            for (int s = 2; s < objects[o].length; s++)
                ServiceTest.update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                                   "position, script_name, script_text, audit_status) values (?, ?, ?, ?, ?, ?, 15005)",
                                   Service.nextAuditId(ServiceTest.s_repos), _id, _object, s, objects[o][0], objects[o][s]);
        }
        ServiceTest.update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid, operation) " +
                           "values (?, ?, 'TGT_UOID', ?)", _id, adapter, operation);
        return waitFor(_id);
    }

    /** Queues the deployment again with another operation (an upgrade's deploy after prepare). */
    public static long redo(long id, String operation) throws Exception
    {
        ServiceTest.update("update wb_rt_audit_deployments set operation = ?, audit_status = 15001 where audit_deployment_id = ?",
                           operation, id);
        return waitFor(id);
    }

    private static long waitFor(long id) throws Exception
    {
        for (int i = 0; i < 120; i++)
        {
            String _status = query("select audit_status from wb_rt_audit_deployments where audit_deployment_id = ?", id);
            if ("15002".equals(_status) || "15004".equals(_status))
                return id;
            Thread.sleep(250);
        }
        throw new AssertionError("deployment " + id + " did not end");
    }

    /** The messages reported for the deployment and for its objects and scripts. */
    public static String messages(long id) throws Exception
    {
        StringBuffer _text = new StringBuffer();
        PreparedStatement stmt = ServiceTest.s_repos.prepareStatement(
            "select message_text from wb_rt_audit_messages where audit_id = ? or audit_id in " +
            "(select audit_object_id from wb_rt_audit_deployed_objects where audit_deployment_id = ?) or audit_id in " +
            "(select audit_script_id from wb_rt_audit_scripts where audit_deployment_id = ?)");
        stmt.setLong(1, id);
        stmt.setLong(2, id);
        stmt.setLong(3, id);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
            _text.append(rs.getString(1)).append('\n');
        stmt.close();
        return _text.toString();
    }
}
