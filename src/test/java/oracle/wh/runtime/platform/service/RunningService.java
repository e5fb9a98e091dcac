package oracle.wh.runtime.platform.service;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

/**
 * A runtime service serving a fresh runtime repository (on a thread of the test), with one target
 * location TGT_UOID (schema TGT, password tgt), to which deployments are queued as a client
 * queues them.
 */
public class RunningService
{
    public final RuntimeRepositoryFixture repos;
    public final Connection connection;
    private final Thread m_thread;

    public RunningService() throws Exception
    {
        repos = new RuntimeRepositoryFixture();
        Connection _sys = DatabaseConnectionFactory.connectUsingNVP(RuntimeRepositoryFixture.HOST, RuntimeRepositoryFixture.PORT,
                                                                    repos.service, "SYS", "SYS", "change_on_install");
        _sys.createStatement().execute("create user tgt identified by tgt");
        _sys.close();
        repos.initializeServiceNode();
        ProfileManager _profiles = repos.newProfileManager(false, false);
        _profiles.processProfile(new CdProfile(new InputStreamReader(ProfileManager.class.getResourceAsStream(
            "profile/RuntimePlatform.xml")), false));
        connection = repos.connect();
        update("insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) values (1, 'TGT_UOID', 'TGT', '10.2')");
        String[][] _params = { { "Host", RuntimeRepositoryFixture.HOST }, { "Port", RuntimeRepositoryFixture.PORT },
                               { "Service", repos.service }, { "Schema", "TGT" }, { "User", "TGT" }, { "Password", "tgt" } };
        for (int i = 0; i < _params.length; i++)
            update("insert into wb_rt_store_parameters values (?, 1, ?, ?)", i + 1, _params[i][0], _params[i][1]);

        final Service _service = new Service(RuntimeRepositoryFixture.HOST, RuntimeRepositoryFixture.PORT, repos.service,
                                             RuntimeRepositoryFixture.USER, RuntimeRepositoryFixture.PASSWORD);
        m_thread = new Thread() {
            public void run()
            {
                try
                {
                    _service.run();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        m_thread.start();
    }

    public void stop() throws Exception
    {
        update("update wb_rt_service_nodes set stop_requested = 1");
        m_thread.join(30000);
        connection.close();
    }

    public void update(String sql, Object... values) throws Exception
    {
        Service.update(connection, sql, values);
    }

    public String query(String sql, Object... values) throws Exception
    {
        PreparedStatement stmt = connection.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Queues a deployment through the adapter: each object is {name, type, script text...}, its
     * scripts ready to run (15005). Waits until the service has served it and returns its id.
     */
    public long deploy(String adapter, String operation, String[]... objects) throws Exception
    {
        long _id = Service.nextAuditId(connection);
        for (int o = 0; o < objects.length; o++)
        {
            long _object = Service.nextAuditId(connection);
            update("insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, object_name, " +
                   "object_type_name) values (?, ?, ?, ?, ?)", _object, _id, o, objects[o][0], objects[o][1]);
            for (int s = 2; s < objects[o].length; s++)
                update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, position, " +
                       "script_name, script_text, audit_status) values (?, ?, ?, ?, ?, ?, 15005)",
                       Service.nextAuditId(connection), _id, _object, s, objects[o][0], objects[o][s]);
        }
        update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid, operation) " +
               "values (?, ?, 'TGT_UOID', ?)", _id, adapter, operation);
        return waitFor(_id);
    }

    /** Queues the deployment again with another operation (an upgrade's deploy after prepare). */
    public long redo(long id, String operation) throws Exception
    {
        update("update wb_rt_audit_deployments set operation = ?, audit_status = 15001 where audit_deployment_id = ?",
               operation, id);
        return waitFor(id);
    }

    private long waitFor(long id) throws Exception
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

    /** The messages reported for the audit id and for the objects and scripts below it. */
    public String messages(long id) throws Exception
    {
        StringBuffer _text = new StringBuffer();
        PreparedStatement stmt = connection.prepareStatement(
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
