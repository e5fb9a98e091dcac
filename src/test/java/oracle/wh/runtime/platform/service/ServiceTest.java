/*
 * Starts one runtime service on a freshly installed repository schema and drives it the way a
 * client does, through repository tables only. Each test inserts an audit execution row and its
 * parameter rows, marks the row queued, and polls until the service moves it to one of two end
 * statuses. It then reads results, output parameters, files and messages back from the audit
 * tables. startService must run before any helper, since every helper writes through the shared
 * connection s_repos. Tests that change platform properties or the target store's password restore
 * them in finally blocks, because later tests and TransportableTablespaceTest share the same
 * running service.
 */
package oracle.wh.runtime.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    /**
     * Thin-driver URL for service RTSVC on localhost:1521; login uses it for every user, so the
     * repository (RT) and target (TGT) schemas live in the same database.
     */
    private static final String URL =
        "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=localhost)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=RTSVC)))";
    /**
     * new File("") resolves against the working directory, so the stubs paths and the node's
     * server_side_home are only right when tests run from the project root.
     */
    static final String ROOT = new File("").getAbsolutePath();
    /**
     * Temporary directory made anew by each startService; it holds the runtime log, recorder
     * scripts, scheduled output and the ocm home.
     */
    static File s_dir;
    /**
     * Repository connection shared by all helpers; it stays null until startService logs in as RT,
     * and stopService checks for that.
     */
    static Connection s_repos;
    /**
     * The value RunningService.exec returned; startsServiceThroughItsCallSpec expects it to be 1.
     */
    private static int s_started;

    /**
     * Opens a new connection on every call; the caller owns it and must close it.
     */
    static Connection login(String user, String password) throws Exception
    {
        Properties _props = new Properties();
        _props.put("user", user);
        _props.put("password", password);
        return DriverManager.getConnection(URL, _props);
    }

    /**
     * The finally block closes the statement even when the SQL fails, for example when a user
     * already exists, while the exception still reaches the caller.
     */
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

    /**
     * Passes the statement and its bind values to Service.update on s_repos, so it can only be
     * used after startService has set that connection.
     */
    static void update(String sql, Object... values) throws Exception
    {
        Service.update(s_repos, sql, values);
    }

    /**
     * Values bind positionally from 1, so query(conn, "... where id = ?", 7) binds 7 to the first
     * marker. Only the first column of the first row is returned, as a string; extra rows are
     * ignored, and null comes back when there are no rows. Closing the statement also closes its
     * result set.
     */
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

    /**
     * Only changes a row that already exists, which the processed profiles create; an unknown path
     * updates nothing and raises no error.
     */
    static void setProperty(String path, String value) throws Exception
    {
        update("update wb_rt_platform_properties set property_value = ? where property_path = ?", value, path);
    }

    /**
     * The order is required: the users are created as SYS before RT logs in, the repository is
     * installed before anything is inserted into its tables, and the store and properties are in
     * place before the service is started at the end.
     */
    @BeforeClass
    public static void startService() throws Exception
    {
        s_dir = Files.createTempDirectory("service-test").toFile();
        // The temp directory path is published as a system property before the driver loads or any
        // connection opens.
        System.setProperty("oracle.standin.dir", s_dir.getAbsolutePath());
        Class.forName("oracle.jdbc.driver.OracleDriver");
        // The SYS password comes from a system property, with a default when it is unset.
        Connection _sys = login("SYS", System.getProperty("oracle.standin.sys.password", "change_on_install"));
        execute(_sys, "create user rt identified by rt");
        execute(_sys, "create user tgt identified by tgt");
        execute(_sys, "grant connect, resource to tgt");
        _sys.close();

        // Every later repository read and write goes through this one RT connection.
        s_repos = login("RT", "rt");
        RuntimeRepositoryInstaller.install(s_repos);
        ProfileManager _profiles = new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false);
        _profiles.seedRuntimeUoid();
        // the service node of this instance; this build is its runtime home
        update("insert into wb_rt_service_nodes (node_id, instance_number, host, port, service_name, server_side_home) " +
               "select 1, instance_number, 'localhost', '1521', 'RTSVC', ? from v$instance", ROOT);
        // Each profile is read from the profile folder next to ProfileManager and processed in
        // turn.
        for (String _name : new String[] { "RuntimePlatform.xml", "NativeExecution.xml" })
            _profiles.processProfile(new CdProfile(new java.io.InputStreamReader(ProfileManager.class.getResourceAsStream(
                "profile/" + _name)), false));
        // the log and the stand-in programs are set for this machine
        setProperty("property.RuntimePlatform.0.exceptions", new File(s_dir, "Runtime.log").getPath());
        // Exceptions and messages both go to the same Runtime.log in the temp directory.
        setProperty("property.RuntimePlatform.0.messages", new File(s_dir, "Runtime.log").getPath());
        // sqlPlusTaskKeepsTargetPasswordOffCommandLine swaps this property for a recorder script
        // and sets it back to this same path.
        setProperty("property.RuntimePlatform.0.NativeExecution.SQLPlus.sqlplus_exe_default", ROOT + "/stubs/bin/sqlplus");
        // Store 1, with uoid TGT_UOID, is the target store: queue names it as object_store_uoid,
        // and SQLPlus tasks select it with odb_store_uoid.
        update("insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) values (1, 'TGT_UOID', 'TGT', '10.2')");
        String[][] _params = { { "Host", "localhost" }, { "Port", "1521" }, { "Service", "RTSVC" }, { "Schema", "TGT" },
                               { "Password", "tgt" } };
        // Parameter ids are i + 1, giving 1 to 5; trickleFeedWhoseLoginFailsEndsFailed later
        // inserts ids 6 and 7 so the keys do not clash.
        for (int i = 0; i < _params.length; i++)
            update("insert into wb_rt_store_parameters values (?, 1, ?, ?)", i + 1, _params[i][0], _params[i][1]);

        // a change-management home holding the Tcl shell stand-in, for upgrade deployments
        File _ocmBin = new File(s_dir, "ocm/bin");
        // mkdirs creates both ocm and ocm/bin. The fresh temp directory means the symbolic link
        // created next cannot already exist.
        _ocmBin.mkdirs();
        Files.createSymbolicLink(new File(_ocmBin, "oratclsh").toPath(), new File(ROOT, "stubs/bin/oratclsh").toPath());

        // The environment string carries the temp directory and OCM_HOME, which is
        // _ocmBin.getParent(), that is s_dir/ocm, the home whose bin holds the oratclsh link.
        s_started = RunningService.exec(s_repos, "ORACLE_STANDIN_DIR=" + s_dir.getAbsolutePath() + " OCM_HOME=" +
                                                 _ocmBin.getParent());
    }

    /**
     * Stops the service that startService started.
     */
    @AfterClass
    public static void stopService() throws Exception
    {
        // If startService failed before logging in as RT, there is no connection and nothing to
        // stop.
        if (s_repos != null)
            RunningService.stop(s_repos);
    }

    /** Queues a task as a client does and waits until the service has run it. */
    private static long run(String operator, String input, String... systemParameters) throws Exception
    {
        // Passes no object name and no custom parameters, so the execution row's object_name and
        // object_uoid are null.
        return waitFor(queue(operator, input, null, null, systemParameters));
    }

    /**
     * Queues a task executing the named object of the target store (TGT_UOID): its parameters are
     * the system ones given as name, value and the custom ones as name, mode, type, value; it is
     * made ready once they are in.
     */
    private static long queue(String operator, String input, String objectName, String[][] customParameters,
                              String... systemParameters) throws Exception
    {
        // The id is taken from the audit sequence as a string through query and then parsed.
        long _id = Long.parseLong(query(s_repos, "select wb_rt_audit_seq.nextval from dual"));
        // This is an insert-select on the operators table. If operator_name matches no operator,
        // no row is inserted, the later status update changes nothing, and waitFor times out. The
        // object id is fixed at 7, and objectName fills both the uoid and the name.
        update("insert into wb_rt_audit_executions (audit_execution_id, execution_operator_id, task_name, task_input, " +
               "object_id, object_uoid, object_name, object_store_uoid, audit_status) select ?, execution_operator_id, " +
               "'TEST_TASK', ?, 7, ?, ?, 'TGT_UOID', 0 from wb_rt_def_execution_operators where operator_name = ?",
               _id, input, objectName, objectName, operator);
        // systemParameters come as name, value pairs. ("command", "/bin/sh", "parameter_list",
        // "…") inserts two rows, and an odd count fails at i + 1 with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < systemParameters.length; i += 2)
            update("insert into wb_rt_audit_parameters (audit_execution_id, parameter_name, input_value) values (?, ?, ?)",
                   _id, systemParameters[i], systemParameters[i + 1]);
        // A null customParameters skips this loop; each row gives name, mode, type and value in
        // that order.
        for (int i = 0; customParameters != null && i < customParameters.length; i++)
            update("insert into wb_rt_audit_parameters (audit_execution_id, parameter_kind, parameter_name, parameter_mode, " +
                   "parameter_type, input_value) values (?, 'CUSTOM', ?, ?, ?, ?)", _id, customParameters[i][0],
                   customParameters[i][1], customParameters[i][2], customParameters[i][3]);
        // Setting the status after every parameter row is in keeps the service from picking up a
        // task with only part of its parameters.
        update("update wb_rt_audit_executions set audit_status = 15001 where audit_execution_id = ?", _id);
        return _id;
    }

    /** Waits until the service has run the queued task. */
    static long waitFor(long _id) throws Exception
    {
        // Polls 120 times, 500 ms apart, so about 60 s at most; a missing row reads as null and
        // just keeps the loop waiting.
        for (int i = 0; i < 120; i++)
        {
            String _status = query(s_repos, "select audit_status from wb_rt_audit_executions where audit_execution_id = ?", _id);
            // Both end statuses return, so a task that ended badly still comes back here, and
            // assertResult judges it.
            if ("15002".equals(_status) || "15004".equals(_status))
                return _id;
            Thread.sleep(500);
        }
        throw new AssertionError("task " + _id + " did not end");
    }

    /** Checks the task's result number and code; the messages it reported explain a failure. */
    static void assertResult(String expected, long id) throws Exception
    {
        // Every message of the task is appended after a newline; the text only serves as the
        // failure message of the assertion below.
        String _messages = "";
        PreparedStatement stmt = s_repos.prepareStatement("select message_text from wb_rt_audit_messages where audit_id = ?");
        stmt.setLong(1, id);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
            _messages = _messages + "\n" + rs.getString(1);
        stmt.close();
        // Compares "return_result/return_code", for example "1/0"; Oracle's || treats a null part
        // as empty, so a missing code reads as "1/".
        assertEquals(_messages, expected, query(s_repos, "select return_result || '/' || return_code " +
                                                         "from wb_rt_audit_executions where audit_execution_id = ?", id));
    }

    /**
     * Checks both the value exec returned and the repository's service_available procedure, each
     * expected to give 1.
     */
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
        // The task input is fed to the command's standard input: cat copies it into
        // ShellOutputStream, and the exit code lands in the result_code output parameter.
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
        // With success_threshold 2, exit 2 gives result 1 with code 2, while exit 3, above the
        // threshold, gives result 3 with code 3.
        assertResult("1/2", run("Shell", null, "command", "/bin/sh", "parameter_list", ",-c,exit 2",
                                "success_threshold", "2"));
        assertResult("3/3", run("Shell", null, "command", "/bin/sh", "parameter_list", ",-c,exit 3",
                                "success_threshold", "2"));
    }

    @Test
    public void shellTaskRunsThroughScheduler() throws Exception
    {
        // Switching the shell security constraint to SCHEDULER makes the service run the command a
        // different way; the finally block sets it back to NATIVE_JAVA so later shell tests are
        // unaffected even when an assertion fails.
        String _path = "property.RuntimePlatform.0.NativeExecution.Shell.security_constraint";
        setProperty(_path, "SCHEDULER");
        try
        {
            File _out = new File(s_dir, "scheduled.txt");
            // The scheduled run's effect is checked through the file it writes into the temp
            // directory.
            assertResult("1/0", run("Shell", null, "command", "/bin/sh", "parameter_list",
                                    ",-c,echo done > " + _out.getPath()));
            assertEquals("done", new String(Files.readAllBytes(_out.toPath())).trim());
            // Under the scheduler, a failing exit 4 reports result 3 with a return code that is
            // not the exit status itself.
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
        // The script is the task input; odb_store_uoid selects store 1, and the script commits
        // before exit so the rows can be seen from another session.
        long _id = run("SQLPlus", "create table sales (id number, amount number);\n" +
                                  "insert into sales values (1, 10);\ninsert into sales values (2, 20);\n" +
                                  "commit;\nexit\n", "odb_store_uoid", "TGT_UOID");
        assertResult("1/0", _id);
        // Reads through a separate TGT login: amounts 10 and 20 sum to 30.
        Connection _target = login("TGT", "tgt");
        assertEquals("30", query(_target, "select to_char(sum(amount)) from sales"));
        _target.close();
        assertTrue(query(s_repos, "select file_text from wb_rt_audit_files where audit_id = ? and file_name = 'SQLPlusOutputStream'",
                         _id).contains("1 row created."));
    }

    @Test
    public void sqlPlusTaskKeepsTargetPasswordOffCommandLine() throws Exception
    {
        // The recorder writes the arguments sqlplus receives into sqlplus.args in the temp
        // directory.
        File _args = new File(s_dir, "sqlplus.args");
        String _path = "property.RuntimePlatform.0.NativeExecution.SQLPlus.sqlplus_exe_default";
        // The default sqlplus path is replaced by the recorder script; the finally block puts the
        // original back before the file is checked.
        setProperty(_path, argumentRecorder("sqlplus", _args));
        try
        {
            assertResult("1/0", run("SQLPlus", "select 1 from dual;\nexit\n", "odb_store_uoid", "TGT_UOID"));
        }
        finally
        {
            setProperty(_path, ROOT + "/stubs/bin/sqlplus");
        }
        // The recorded command line must not contain the target's user/password pair.
        assertFalse(new String(Files.readAllBytes(_args.toPath())).contains("TGT/tgt"));
    }

    /** A script that writes the arguments it is given to the file, then runs the stand-in program. */
    static String argumentRecorder(String program, File args) throws Exception
    {
        // The script is named after the program, for example sqlplus-args.sh. echo "$@" overwrites
        // the args file on each run, and exec replaces the shell with the program under
        // ROOT/stubs/bin, passing the same arguments unchanged.
        File _script = new File(s_dir, program + "-args.sh");
        Files.write(_script.toPath(), ("#!/bin/sh\necho \"$@\" > " + args.getPath() + "\nexec " + ROOT + "/stubs/bin/" +
                                       program + " \"$@\"\n").getBytes());
        // Without the executable bit the service could not launch the script through the property
        // path.
        _script.setExecutable(true);
        return _script.getPath();
    }

    /**
     * Gives the output value of the named parameter of the execution, or null when there is no
     * such row.
     */
    private static String output(long id, String parameter) throws Exception
    {
        return query(s_repos, "select output_value from wb_rt_audit_parameters where audit_execution_id = ? " +
                              "and parameter_name = ?", id, parameter);
    }

    /** Waits until the status function of the target schema gives the value for the name, or fails. */
    private static void awaitStatus(String value, String function, String name) throws Exception
    {
        // The function name is spliced into the call text and must return VARCHAR for one string
        // argument. The loop calls it up to 120 times, 250 ms apart, about 30 s in all.
        // assertEquals after the loop reports the last value seen when it never matched.
        Connection _target = login("TGT", "tgt");
        try
        {
            CallableStatement _call = _target.prepareCall("{? = call " + function + "(?)}");
            _call.registerOutParameter(1, Types.VARCHAR);
            _call.setString(2, name);
            for (int i = 0; i < 120; i++)
            {
                _call.execute();
                if (value.equals(_call.getString(1)))
                    break;
                Thread.sleep(250);
            }
            assertEquals(value, _call.getString(1));
            _call.close();
        }
        finally
        {
            _target.close();
        }
    }

    @Test
    public void plsqlMappingResultFollowsItsReturnValue() throws Exception
    {
        Connection _target = login("TGT", "tgt");
        // The Java source reads the map under key 2 and writes "PARAM_NAME=PARAM_VALUE x<factor>"
        // into the OUT slot. It returns 1 for a negative factor and 0 otherwise. The assertion
        // below shows that this map pairs AUDIT_ID with the execution id.
        execute(_target, "create or replace and compile java source named \"Sales\" as public class Sales { " +
                         "public static int main(java.util.Map env, String factor, String[] result) { " +
                         "java.util.Map audit = (java.util.Map) env.get(Integer.valueOf(2)); " +
                         "result[0] = audit.get(\"PARAM_NAME\") + \"=\" + audit.get(\"PARAM_VALUE\") + \" x\" + factor; " +
                         "return Integer.parseInt(factor) < 0 ? 1 : 0; } }");
        execute(_target, "create or replace package load_sales as function main(p_env wb_rt_mapaudit.wb_rt_name_values, " +
                         "p_factor varchar2, p_result out varchar2) return number " +
                         "as language java name 'Sales.main(java.util.Map, java.lang.String, java.lang.String[]) return int'; end;");
        _target.close();
        // Rows are name, mode, type and value; P_RESULT is given no input value.
        String[][] _params = { { "P_FACTOR", "3001", "0", "3" }, { "P_RESULT", "3002", "0", null } };
        long _id = waitFor(queue("PLSQL", null, "LOAD_SALES", _params, "procedure_name", "MAIN", "audit_level", "COMPLETE"));
        assertResult("1/0", _id);
        assertEquals("AUDIT_ID=" + _id + " x3", output(_id, "P_RESULT"));
        // Setting the factor to -1 makes main return 1, and the task then ends with result 3 and
        // code 1.
        _params[0][3] = "-1";
        assertResult("3/1", waitFor(queue("PLSQL", null, "LOAD_SALES", _params, "procedure_name", "MAIN")));
        // a data auditor runs as its mapping does
        _id = waitFor(queue("DataAuditor", null, "LOAD_SALES", new String[][] { { "P_FACTOR", "3001", "0", "2" },
                                                                              { "P_RESULT", "3002", "0", null } },
                            "procedure_name", "MAIN"));
        assertResult("1/0", _id);
        assertEquals("AUDIT_ID=" + _id + " x2", output(_id, "P_RESULT"));
    }

    @Test
    public void plsqlFunctionAndProcedureOfLibraryPassInAndOutParameters() throws Exception
    {
        Connection _target = login("TGT", "tgt");
        // scale multiplies the value by 2 when twice is true, writes it to note and negates flag.
        // addTax computes amount * (100 + rate) / 100 in integers, so 100 at rate 20 gives 120.
        execute(_target, "create or replace and compile java source named \"Lib\" as public class Lib { " +
                         "public static String scale(String value, boolean twice, String[] note, boolean[] flag) { " +
                         "note[0] = String.valueOf(Integer.parseInt(value) * (twice ? 2 : 1)); flag[0] = !flag[0]; return \"OK\"; } " +
                         "public static void addTax(String[] amount, String rate) { " +
                         "amount[0] = String.valueOf(Integer.parseInt(amount[0]) * (100 + Integer.parseInt(rate)) / 100); } }");
        execute(_target, "create or replace package lib as " +
                         "function scale(p_value varchar2, p_twice boolean, p_note out varchar2, p_flag in out boolean) " +
                         "return varchar2 as language java name " +
                         "'Lib.scale(java.lang.String, boolean, java.lang.String[], boolean[]) return java.lang.String'; " +
                         "procedure add_tax(p_amount in out varchar2, p_rate varchar2) " +
                         "as language java name 'Lib.addTax(java.lang.String[], java.lang.String)'; end;");
        _target.close();
        // a function: its result is the status; the boolean IN OUT parameter passes through a variable
        long _id = waitFor(queue("PLSQLFunction", null, "SCALE", new String[][] {
            { "P_VALUE", "3001", "0", "21" }, { "P_TWICE", "3001", "2001", "yes" }, { "P_NOTE", "3002", "0", null },
            { "P_FLAG", "3003", "2001", "0" }, { "SCALE", "3002", "0", null } },
            "package_name", "LIB", "function_name", "SCALE", "use_return_as_status", "true", "odb_store_uoid", "TGT_UOID"));
        // The value "yes" for P_TWICE took the doubling path, 21 * 2 = 42. The flag given as "0"
        // comes back as TRUE after negation.
        assertResult("1/1", _id);
        assertEquals("42", output(_id, "P_NOTE"));
        assertEquals("TRUE", output(_id, "P_FLAG"));
        assertEquals("OK", output(_id, "SCALE"));
        // a procedure on the store of the executed object, with an IN OUT value in a declared variable
        _id = waitFor(queue("PLSQLProcedure", null, "ADD_TAX", new String[][] {
            { "P_AMOUNT", "3003", "2002", "100" }, { "P_RATE", "3001", "0", "20" } },
            "package_name", "LIB", "procedure_name", "ADD_TAX"));
        // With no odb_store_uoid here, the procedure runs on the store of the executed object; 100
        // at rate 20 gives 120.
        assertResult("1/1", _id);
        assertEquals("120", output(_id, "P_AMOUNT"));
        // the procedure operator runs a function too, its result going to the parameter named as it
        _id = waitFor(queue("PLSQLProcedure", null, "SCALE", new String[][] {
            { "P_VALUE", "3001", "0", "5" }, { "P_TWICE", "3001", "2001", "no" }, { "P_NOTE", "3002", "0", null },
            { "P_FLAG", "3003", "2001", "1" }, { "SCALE", "3002", "0", null } },
            "package_name", "LIB", "procedure_name", "SCALE"));
        // "no" for P_TWICE leaves 5 undoubled, and the function result lands in the parameter
        // named SCALE.
        assertResult("1/1", _id);
        assertEquals("5", output(_id, "P_NOTE"));
        assertEquals("OK", output(_id, "SCALE"));
    }

    @Test
    public void changeSetAndCaptureRunUntilAborted() throws Exception
    {
        // Each pair is an operator name and the target package whose get_status reports that
        // task's state for CS_ORDERS.
        String[][] _tasks = { { "ChangeSet", "maintain_changeset" }, { "StreamsCapture", "maintain_capture" } };
        for (int i = 0; i < _tasks.length; i++)
        {
            // The task is queued without waiting, because it keeps running until it is told to
            // stop.
            long _id = queue(_tasks[i][0], null, "CS_ORDERS", null);
            awaitStatus("EXECUTING", _tasks[i][1] + ".get_status", "CS_ORDERS");
            // Once the target reports EXECUTING, writing the command column on the execution row
            // asks the running task to end; it then ends with result 1 and code 1, and the target
            // reports STOPPED.
            update("update wb_rt_audit_executions set command = 22002 where audit_execution_id = ?", _id);
            assertResult("1/1", waitFor(_id));
            awaitStatus("STOPPED", _tasks[i][1] + ".get_status", "CS_ORDERS");
        }
    }

    @Test
    public void trickleFeedMapRunsUntilItsApplyProcessStops() throws Exception
    {
        // The apply process name is passed as a system parameter and is the name the target's
        // status and stop functions take.
        long _id = queue("TrickleFeed", null, "TF_ORDERS", null, "apply_process_name", "TF_APPLY");
        awaitStatus("EXECUTING", "wb_rt_tf_map_operations.get_status", "TF_APPLY");
        // While running, the map is registered against its apply process in the repository.
        assertEquals("TF_ORDERS", query(s_repos, "select map_name from wb_rt_tf_apply_processes where apply_name = 'TF_APPLY'"));
        Connection _target = login("TGT", "tgt");
        // Stopping the apply process from the target side, not through the repository, is what
        // ends the task here.
        CallableStatement _call = _target.prepareCall("{? = call wb_rt_tf_map_operations.stop_map(?)}");
        _call.registerOutParameter(1, Types.INTEGER);
        _call.setString(2, "TF_APPLY");
        _call.execute();
        assertEquals(1, _call.getInt(1));
        _target.close();
        assertResult("1/1", waitFor(_id));
    }

    @Test
    public void trickleFeedWhoseLoginFailsEndsFailed() throws Exception
    {
        // Store 2 points at schema TGT with a password that does not match; parameter ids 6 and 7
        // follow store 1's ids 1 to 5.
        update("insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) values (2, 'RUNAS_UOID', 'RUNAS', '10.2')");
        update("insert into wb_rt_store_parameters values (6, 2, 'Schema', 'TGT')");
        update("insert into wb_rt_store_parameters values (7, 2, 'Password', 'wrong')");
        long _id = waitFor(queue("TrickleFeed", null, "TF_ORDERS", null, "apply_process_name", "TF_APPLY",
                                 "executed_by_location_uoid", "RUNAS_UOID"));
        // Of the two statuses waitFor accepts, this task must end with 15004.
        assertEquals("15004", query(s_repos, "select audit_status from wb_rt_audit_executions where audit_execution_id = ?", _id));
    }

    @Test
    public void dataProfileOfTwoTablesRecordsResultsOfBoth() throws Exception
    {
        Connection _target = login("TGT", "tgt");
        // CUSTOMERS gets three rows, two from US, with five-letter names; ORDERS gets two rows,
        // one with a negative amount.
        execute(_target, "create table customers (id number, name varchar2(30), country varchar2(2))");
        execute(_target, "insert into customers values (1, 'Smith', 'US')");
        execute(_target, "insert into customers values (2, 'Jones', 'GB')");
        execute(_target, "insert into customers values (3, 'Brown', 'US')");
        execute(_target, "create table orders (id number, customer_id number, amount number)");
        execute(_target, "insert into orders values (10, 1, 50)");
        execute(_target, "insert into orders values (11, 2, -5)");
        _target.close();
        // Both tables are listed under invocation PRF_RUN with profile id 5 and table ids 1 and 2;
        // the task names PRF_RUN as its object.
        update("insert into wb_rtv_dp_tableinfo (invocation_uoid, profiled, prf_id, tab_id, table_name) " +
               "values ('PRF_RUN', 0, 5, 1, 'CUSTOMERS')");
        update("insert into wb_rtv_dp_tableinfo (invocation_uoid, profiled, prf_id, tab_id, table_name) " +
               "values ('PRF_RUN', 0, 5, 2, 'ORDERS')");
        // The rule is attached to table id 2, ORDERS, so only its rows are checked against amount
        // > 0.
        update("insert into wb_rt_dp_rules values ('PRF_RUN', 2, 'POSITIVE_AMOUNT', 'amount > 0')");
        assertResult("1/0", waitFor(queue("DataProfile", null, "PRF_RUN", null)));
        // Both table rows must have been marked profiled with 2.
        assertEquals("2", query(s_repos, "select count(*) from wb_rtv_dp_tableinfo where invocation_uoid = 'PRF_RUN' and profiled = 2"));
        // column_name is coalesced to '-', so results for a whole table are matched with '-'.
        String _result = "select result_value from wb_rt_dp_results where prf_id = 5 and tab_id = ? and analysis = ? " +
                         "and coalesce(column_name, '-') = ? and result_name = ?";
        // Worked numbers: CUSTOMERS has 3 rows, unique IDs and 2 US rows, and all 3 names fit the
        // "Aaaaa" pattern; ORDERS has 2 rows and 1 of them meets the rule.
        assertEquals("3", query(s_repos, _result, 1, "LOAD", "-", "ROW_COUNT"));
        assertEquals("Y", query(s_repos, _result, 1, "STRUCTURE", "ID", "UNIQUE"));
        assertEquals("2", query(s_repos, _result, 1, "DOMAIN", "COUNTRY", "US"));
        assertEquals("3", query(s_repos, _result, 1, "PATTERN", "NAME", "Aaaaa"));
        assertEquals("2", query(s_repos, _result, 2, "LOAD", "-", "ROW_COUNT"));
        assertEquals("1", query(s_repos, _result, 2, "RULE", "-", "POSITIVE_AMOUNT"));
    }

    @Test
    public void dataProfileWhoseLoginFailsReportsTheLoginError() throws Exception
    {
        update("insert into wb_rtv_dp_tableinfo (invocation_uoid, profiled, prf_id, tab_id, table_name) " +
               "values ('PRF_DENIED', 0, 6, 1, 'CUSTOMERS')");
        // Store 1's password is made wrong only for this queue; the finally block restores it so
        // later tests that log in through store 1 still work.
        String _password = "update wb_rt_store_parameters set parameter_value = ? where store_id = 1 and parameter_name = 'Password'";
        update(_password, "wrong");
        long _id;
        try
        {
            _id = waitFor(queue("DataProfile", null, "PRF_DENIED", null));
        }
        finally
        {
            update(_password, "tgt");
        }
        // The task's messages must include ORA-01017, the database's invalid username/password
        // error.
        assertEquals("1", query(s_repos, "select count(*) from wb_rt_audit_messages where audit_id = ? and " +
                                         "message_text like '%ORA-01017%'", _id));
    }

    @Test
    public void deploymentOfAnUnregisteredAdapterIsReported() throws Exception
    {
        // A deployment row naming an adapter that has no registration; the service reads its id
        // from the audit sequence like executions.
        long _id = Long.parseLong(query(s_repos, "select wb_rt_audit_seq.nextval from dual"));
        update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name) values (?, 'NoSuchAdapter')", _id);
        // Polls up to 60 times, 500 ms apart, but does not fail when time runs out; the message
        // check below decides.
        for (int i = 0; i < 60 && !"15004".equals(query(s_repos, "select audit_status from wb_rt_audit_deployments " +
                                                                 "where audit_deployment_id = ?", _id)); i++)
            Thread.sleep(500);
        // String.valueOf turns a missing message into "null", so the check fails as an assertion
        // and not with a NullPointerException.
        assertTrue(String.valueOf(query(s_repos, "select message_text from wb_rt_audit_messages where audit_id = ?", _id))
                   .contains("No row for " + _id));
    }
}
