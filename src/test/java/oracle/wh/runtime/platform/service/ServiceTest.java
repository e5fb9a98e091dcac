package oracle.wh.runtime.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryInstaller;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs tasks through a runtime service started, as the repository starts it, by
 * Util.execRuntimeService through its call spec.
 */
public class ServiceTest
{
    private static final String URL =
        "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=localhost)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=RTSVC)))";
    private static final String ROOT = new File("").getAbsolutePath();
    private static File s_dir;
    static Connection s_repos;
    private static int s_started;

    static Connection login(String user, String password) throws Exception
    {
        Properties _props = new Properties();
        _props.put("user", user);
        _props.put("password", password);
        return DriverManager.getConnection(URL, _props);
    }

    private static void execute(Connection conn, String sql) throws Exception
    {
        Statement stmt = conn.createStatement();
        try
        {
            stmt.execute(sql);
        }
        finally
        {
            stmt.close();
        }
    }

    static void update(String sql, Object... values) throws Exception
    {
        Service.update(s_repos, sql, values);
    }

    static String query(Connection conn, String sql, Object... values) throws Exception
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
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

    private static void setProperty(String path, String value) throws Exception
    {
        update("update wb_rt_platform_properties set property_value = ? where property_path = ?", value, path);
    }

    @BeforeClass
    public static void startService() throws Exception
    {
        s_dir = Files.createTempDirectory("service-test").toFile();
        System.setProperty("oracle.standin.dir", s_dir.getAbsolutePath());
        Class.forName("oracle.jdbc.driver.OracleDriver");
        Connection _sys = login("SYS", System.getProperty("oracle.standin.sys.password", "change_on_install"));
        execute(_sys, "create user rt identified by rt");
        execute(_sys, "create user tgt identified by tgt");
        _sys.close();

        s_repos = login("RT", "rt");
        RuntimeRepositoryInstaller.install(s_repos);
        ProfileManager _profiles = new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false);
        _profiles.seedRuntimeUoid();
        // the service node of this instance; this build is its runtime home
        update("insert into wb_rt_service_nodes (node_id, instance_number, host, port, service_name, server_side_home) " +
               "select 1, instance_number, 'localhost', '1521', 'RTSVC', ? from v$instance", ROOT);
        for (String _name : new String[] { "RuntimePlatform.xml", "NativeExecution.xml" })
            _profiles.processProfile(new CdProfile(new java.io.InputStreamReader(ProfileManager.class.getResourceAsStream(
                "profile/" + _name)), false));
        // the log and the stand-in programs are set for this machine
        setProperty("property.RuntimePlatform.0.exceptions", new File(s_dir, "Runtime.log").getPath());
        setProperty("property.RuntimePlatform.0.messages", new File(s_dir, "Runtime.log").getPath());
        setProperty("property.RuntimePlatform.0.NativeExecution.SQLPlus.sqlplus_exe_default", ROOT + "/stubs/bin/sqlplus");
        update("insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) values (1, 'TGT_UOID', 'TGT', '10.2')");
        String[][] _params = { { "Host", "localhost" }, { "Port", "1521" }, { "Service", "RTSVC" }, { "Schema", "TGT" },
                               { "Password", "tgt" } };
        for (int i = 0; i < _params.length; i++)
            update("insert into wb_rt_store_parameters values (?, 1, ?, ?)", i + 1, _params[i][0], _params[i][1]);

        String _command = query(s_repos, "select property_value from wb_rt_platform_properties where property_path = ?",
                                "property.RuntimePlatform.0.service_command").replace("%RTHOME%", ROOT);
        CallableStatement _call = s_repos.prepareCall("{? = call wb_rt_service_control.exec_runtime_service(?, ?)}");
        _call.registerOutParameter(1, Types.INTEGER);
        _call.setString(2, "env ORACLE_STANDIN_DIR=" + s_dir.getAbsolutePath() + " " + _command);
        _call.setString(3, "localhost 1521 RTSVC RT rt\n");
        _call.execute();
        s_started = _call.getInt(1);
        _call.close();
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        if (s_repos == null)
            return;
        update("update wb_rt_service_nodes set stop_requested = 1");
        for (int i = 0; i < 60 && !"0".equals(query(s_repos, "select max(is_available) from wb_rt_service_nodes")); i++)
            Thread.sleep(500);
        s_repos.close();
    }

    /** Queues a task as a client does and waits until the service has run it. */
    private static long run(String operator, String input, String... systemParameters) throws Exception
    {
        long _id = Long.parseLong(query(s_repos, "select wb_rt_audit_seq.nextval from dual"));
        update("insert into wb_rt_audit_executions (audit_execution_id, execution_operator_id, task_name, task_input) " +
               "select ?, execution_operator_id, 'TEST_TASK', ? from wb_rt_def_execution_operators where operator_name = ?",
               _id, input, operator);
        for (int i = 0; i < systemParameters.length; i += 2)
            update("insert into wb_rt_audit_parameters (audit_execution_id, parameter_name, input_value) values (?, ?, ?)",
                   _id, systemParameters[i], systemParameters[i + 1]);
        for (int i = 0; i < 120; i++)
        {
            String _status = query(s_repos, "select audit_status from wb_rt_audit_executions where audit_execution_id = ?", _id);
            if ("15002".equals(_status) || "15004".equals(_status))
                return _id;
            Thread.sleep(500);
        }
        throw new AssertionError("task " + _id + " did not end");
    }

    /** Checks the task's result number and code; the messages it reported explain a failure. */
    private static void assertResult(String expected, long id) throws Exception
    {
        String _messages = "";
        PreparedStatement stmt = s_repos.prepareStatement("select message_text from wb_rt_audit_messages where audit_id = ?");
        stmt.setLong(1, id);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
            _messages = _messages + "\n" + rs.getString(1);
        stmt.close();
        assertEquals(_messages, expected, query(s_repos, "select return_result || '/' || return_code " +
                                                         "from wb_rt_audit_executions where audit_execution_id = ?", id));
    }

    @Test
    public void startsServiceThroughItsCallSpec() throws Exception
    {
        assertEquals(1, s_started);
        CallableStatement _call = s_repos.prepareCall("{call service_available(?)}");
        _call.registerOutParameter(1, Types.INTEGER);
        _call.execute();
        assertEquals(1, _call.getInt(1));
        _call.close();
    }

    @Test
    public void shellTaskRunsCommandWithInputAndRecordsOutput() throws Exception
    {
        long _id = run("Shell", "hello from stdin", "command", "/bin/sh", "parameter_list", "|-c|cat; exit 0");
        assertResult("1/0", _id);
        assertEquals("hello from stdin", query(s_repos, "select file_text from wb_rt_audit_files where audit_id = ? " +
                                                        "and file_name = 'ShellOutputStream'", _id).trim());
        assertEquals("0", query(s_repos, "select output_value from wb_rt_audit_parameters where audit_execution_id = ? " +
                                         "and parameter_name = 'result_code'", _id));
    }

    @Test
    public void shellExitAboveThresholdFails() throws Exception
    {
        assertResult("1/2", run("Shell", null, "command", "/bin/sh", "parameter_list", ",-c,exit 2",
                                "success_threshold", "2"));
        assertResult("3/3", run("Shell", null, "command", "/bin/sh", "parameter_list", ",-c,exit 3",
                                "success_threshold", "2"));
    }

    @Test
    public void shellTaskRunsThroughScheduler() throws Exception
    {
        String _path = "property.RuntimePlatform.0.NativeExecution.Shell.security_constraint";
        setProperty(_path, "SCHEDULER");
        try
        {
            File _out = new File(s_dir, "scheduled.txt");
            assertResult("1/0", run("Shell", null, "command", "/bin/sh", "parameter_list",
                                    ",-c,echo done > " + _out.getPath()));
            assertEquals("done", new String(Files.readAllBytes(_out.toPath())).trim());
            assertResult("3/27369", run("Shell", null, "command", "/bin/sh", "parameter_list", ",-c,exit 4"));
        }
        finally
        {
            setProperty(_path, "NATIVE_JAVA");
        }
    }

    @Test
    public void sqlPlusTaskFillsTargetTable() throws Exception
    {
        long _id = run("SQLPlus", "create table sales (id number, amount number);\n" +
                                  "insert into sales values (1, 10);\ninsert into sales values (2, 20);\n" +
                                  "commit;\nexit\n", "odb_store_uoid", "TGT_UOID");
        assertResult("1/0", _id);
        Connection _target = login("TGT", "tgt");
        assertEquals("30", query(_target, "select to_char(sum(amount)) from sales"));
        _target.close();
        assertTrue(query(s_repos, "select file_text from wb_rt_audit_files where audit_id = ? and file_name = 'SQLPlusOutputStream'",
                         _id).contains("1 row created."));
    }

    @Test
    public void deploymentOfAnUnregisteredAdapterIsReported() throws Exception
    {
        long _id = Long.parseLong(query(s_repos, "select wb_rt_audit_seq.nextval from dual"));
        update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name) values (?, 'NoSuchAdapter')", _id);
        for (int i = 0; i < 60 && !"15004".equals(query(s_repos, "select audit_status from wb_rt_audit_deployments " +
                                                                 "where audit_deployment_id = ?", _id)); i++)
            Thread.sleep(500);
        assertTrue(String.valueOf(query(s_repos, "select message_text from wb_rt_audit_messages where audit_id = ?", _id))
                   .contains("No row for " + _id));
    }
}
