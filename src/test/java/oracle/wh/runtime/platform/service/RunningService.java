package oracle.wh.runtime.platform.service;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The runtime service that ServiceTest starts, for the tests of other packages' adapters: its
 * location TGT_UOID (schema and user TGT, password tgt) takes deployments queued as a client
 * queues them. A test class that extends it has it running while its tests run; the helpers
 * taking a connection also serve the tests that start a service of their own.
 */
public class RunningService
{
    @BeforeClass
    public static void start() throws Exception
    {
        ServiceTest.startService();
        ServiceTest.update("insert into wb_rt_store_parameters values (6, 1, 'User', 'TGT')");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ServiceTest.stopService();
    }

    public static Connection login(String user, String password) throws Exception
    {
        return ServiceTest.login(user, password);
    }

    public static void update(Connection conn, String sql, Object... values) throws Exception
    {
        Service.update(conn, sql, values);
    }

    public static String query(Connection conn, String sql, Object... values) throws Exception
    {
        return ServiceTest.query(conn, sql, values);
    }

    public static String query(String sql, Object... values) throws Exception
    {
        return query(ServiceTest.s_repos, sql, values);
    }

    public static long nextId(Connection repos) throws Exception
    {
        return Service.nextAuditId(repos);
    }

    /**
     * Starts the service of the repository through its call spec, as the repository starts it, in
     * the environment given (name=value ...); gives what the call returns.
     */
    public static int exec(Connection repos, String environment) throws Exception
    {
        String _command = query(repos, "select property_value from wb_rt_platform_properties where property_path = ?",
                                "property.RuntimePlatform.0.service_command").replace("%RTHOME%", ServiceTest.ROOT);
        CallableStatement _call = repos.prepareCall("{? = call wb_rt_service_control.exec_runtime_service(?, ?)}");
        _call.registerOutParameter(1, Types.INTEGER);
        _call.setString(2, "env " + environment + " " + _command);
        _call.setString(3, "localhost 1521 RTSVC RT rt\n");
        _call.execute();
        int _ret = _call.getInt(1);
        _call.close();
        return _ret;
    }

    /** Asks the service of the repository to stop, waits until it has, and closes the connection. */
    public static void stop(Connection repos) throws Exception
    {
        update(repos, "update wb_rt_service_nodes set stop_requested = 1");
        for (int i = 0; i < 60 && !"0".equals(query(repos, "select max(is_available) from wb_rt_service_nodes")); i++)
            Thread.sleep(500);
        repos.close();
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
        return waitFor(ServiceTest.s_repos, _id);
    }

    /** Queues the deployment again with another operation (an upgrade's deploy after prepare). */
    public static long redo(long id, String operation) throws Exception
    {
        ServiceTest.update("update wb_rt_audit_deployments set operation = ?, audit_status = 15001 where audit_deployment_id = ?",
                           operation, id);
        return waitFor(ServiceTest.s_repos, id);
    }

    /** Waits until the service has served the deployment, successfully or not. */
    public static long waitFor(Connection repos, long id) throws Exception
    {
        for (int i = 0; i < 480; i++)
        {
            String _status = query(repos, "select audit_status from wb_rt_audit_deployments where audit_deployment_id = ?", id);
            if ("15002".equals(_status) || "15004".equals(_status))
                return id;
            Thread.sleep(250);
        }
        throw new AssertionError("deployment " + id + " did not end");
    }

    /** The messages reported for the deployment and for its objects and scripts. */
    public static String messages(long id) throws Exception
    {
        return messages(ServiceTest.s_repos, id);
    }

    public static String messages(Connection repos, long id) throws Exception
    {
        StringBuffer _text = new StringBuffer();
        PreparedStatement stmt = repos.prepareStatement(
            "select message_text from wb_rt_audit_messages where audit_id = ? or audit_id in " +
            "(select audit_object_id from wb_rt_audit_deployed_objects where audit_deployment_id = ?) or audit_id in " +
            "(select audit_script_id from wb_rt_audit_scripts where audit_deployment_id = ?) order by created_on");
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
