/*
 * Deploys process flow packages written as XPDL to a Workflow schema and checks the Workflow
 * tables that get filled. Audit rows are inserted for a running runtime service to pick up.
 * startService creates the RT and OWF schemas, installs the repository and three profiles, and
 * registers location OWF_UOID with its connection parameters. It then installs the Workflow tables
 * and hands the temporary directory to RunningService.exec. All tests rely on this one setup and
 * share both static connections. request queues one package with its process flows, waits, and
 * returns four strings in a fixed order, which the tests compare with row counts taken through
 * count and snapshot.
 */
package oracle.wh.runtime.platform.adapter.owf;

import static oracle.wh.runtime.platform.service.RunningService.login;
import static oracle.wh.runtime.platform.service.RunningService.nextId;
import static oracle.wh.runtime.platform.service.RunningService.query;
import static oracle.wh.runtime.platform.service.RunningService.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.wh.runtime.platform.service.RunningService;
import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryInstaller;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deploys process flow packages to the Workflow stand-in through deployment requests served by a
 * running runtime service.
 */
public class OWADeploymentAdapterTest
{
    /**
     * The remote test swaps RTSVC for WFDB in this descriptor to reach a second database.
     */
    private static final String URL =
        "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=localhost)(PROTOCOL=tcp)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=RTSVC)))";
    /**
     * Recorded as the service node's server-side home and used to locate the Workflow install
     * script, so tests must run from the project root.
     */
    private static final String ROOT = new File("").getAbsolutePath();
    /**
     * Repository connection as RT. request and every audit query go through it, and stopService
     * passes it to RunningService.stop.
     */
    private static Connection s_repos;
    private static Connection s_owf;

    /** Three activities (start, a SQL*Plus task and a successful end) and two transitions. */
    private static final String SALES =
        "<Package Id=\"SALES\" Name=\"Sales\"><WorkflowProcesses>" +
        "<WorkflowProcess Id=\"LOAD_FLOW\" Name=\"Load\"><Activities>" +
        "<Activity Id=\"START\"><Route/></Activity>" +
        "<Activity Id=\"LOAD\"><Implementation><Tool Id=\"SQLPLUS\"><ActualParameters>" +
        "<ActualParameter>\"select 1 from dual\"</ActualParameter></ActualParameters></Tool></Implementation></Activity>" +
        "<Activity Id=\"DONE\"><Implementation><Tool Id=\"END_SUCCESS\"/></Implementation></Activity>" +
        "</Activities><Transitions>" +
        "<Transition Id=\"T1\" From=\"START\" To=\"LOAD\"/><Transition Id=\"T2\" From=\"LOAD\" To=\"DONE\"/>" +
        "</Transitions></WorkflowProcess></WorkflowProcesses></Package>";

    @BeforeClass
    public static void startService() throws Exception
    {
        File _dir = Files.createTempDirectory("owf-test").toFile();
        // Set before any connection is made; the same path is handed to the service at the end of
        // setup.
        System.setProperty("oracle.standin.dir", _dir.getAbsolutePath());
        Class.forName("oracle.jdbc.driver.OracleDriver");
        // The SYS password can be overridden with the oracle.standin.sys.password system property.
        Connection _sys = login("SYS", System.getProperty("oracle.standin.sys.password", "change_on_install"));
        for (String _sql : new String[] { "create user rt identified by rt", "create user owf identified by owf",
                                          "create role OWB_O_RT", "grant OWB_O_RT to owf" })
            _sys.createStatement().execute(_sql);
        _sys.close();

        s_repos = login("RT", "rt");
        // The repository tables must exist before the runtime UOID is seeded and before the rows
        // below are inserted.
        RuntimeRepositoryInstaller.install(s_repos);
        ProfileManager _profiles = new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false);
        _profiles.seedRuntimeUoid();
        // Registers node 1 with the instance number read from v$instance, so the row matches the
        // instance actually connected.
        update(s_repos, "insert into wb_rt_service_nodes (node_id, instance_number, host, port, service_name, " +
                       "server_side_home) select 1, instance_number, 'localhost', '1521', 'RTSVC', ? from v$instance", ROOT);
        // Processes the three profiles, in this order, from the profile folder beside
        // ProfileManager.
        for (String _name : new String[] { "RuntimePlatform.xml", "NativeExecution.xml", "OracleWorkflow.xml" })
            _profiles.processProfile(new CdProfile(new InputStreamReader(ProfileManager.class.getResourceAsStream(
                "profile/" + _name)), false));
        update(s_repos, "update wb_rt_platform_properties set property_value = ? where property_path in " +
               "('property.RuntimePlatform.0.exceptions', 'property.RuntimePlatform.0.messages')",
               new File(_dir, "Runtime.log").getPath());
        // Location 1, whose UOID OWF_UOID is the one deploy targets; its five parameters follow.
        update(s_repos, "insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) " +
                       "values (1, 'OWF_UOID', 'OWF', '2.6')");
        String[][] _params = { { "Host", "localhost" }, { "Port", "1521" }, { "Service", "RTSVC" }, { "Schema", "OWF" },
                               { "Password", "owf" } };
        for (int i = 0; i < _params.length; i++)
            update(s_repos, "insert into wb_rt_store_parameters values (?, 1, ?, ?)", i + 1, _params[i][0],
                           _params[i][1]);

        s_owf = login("OWF", "owf");
        install(s_owf);

        // The directory is passed in NAME=value form only after the repository, the location and
        // the Workflow schema are all in place.
        RunningService.exec(s_repos, "ORACLE_STANDIN_DIR=" + _dir.getAbsolutePath());
    }

    /** Makes the Workflow schema, as its owner installs it. */
    private static void install(Connection owner) throws Exception
    {
        String _install = new String(Files.readAllBytes(Paths.get(ROOT, "stubs/resources/standin/workflow/wf_install.sql")));
        // Whole-line "--" comments are removed in multiline mode before splitting on ';', so a ';'
        // inside such a comment cannot cut a statement. Blank pieces, such as the one after the
        // last ';', are skipped.
        for (String _sql : _install.replaceAll("(?m)^--.*$", "").split(";"))
            if (_sql.trim().length() > 0)
                owner.createStatement().execute(_sql.trim());
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        // If startService failed before s_repos was set, there is nothing to stop.
        if (s_repos == null)
            return;
        s_owf.close();
        RunningService.stop(s_repos);
    }

    private static String[] deploy(String name, String xpdl, int action, String... processes) throws Exception
    {
        return request("DEPLOY", "OWF_UOID", name, xpdl, action, processes);
    }

    /**
     * Queues the operation on one process flow package (with its process flows as child objects
     * with empty scripts) for the location, with the script's action, and waits until the service
     * has run it; returns the final statuses of its objects, the messages reported, the
     * deployment's state and the report of its prepared script.
     */
    private static String[] request(String operation, String store, String name, String xpdl, int action,
                                    String... processes)
        throws Exception
    {
        // Three ids are drawn in order for the deployment, the package object and its script. Each
        // process flow draws one more below, while its script id comes from wb_rt_audit_seq.
        long _id = nextId(s_repos);
        long _objectId = nextId(s_repos);
        long _scriptId = nextId(s_repos);
        update(s_repos, "insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid, operation) " +
                       "values (?, 'OracleWorkflow', ?, ?)", _id, store, operation);
        // The package is object position 1, with a UOID built from the name, such as SALES_UOID.
        update(s_repos, "insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                       "object_name, object_uoid, object_type_name) values (?, ?, 1, ?, ?, 'ProcessFlowPackage')",
                       _objectId, _id, name, name + "_UOID");
        update(s_repos, "insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                       "position, script_name, action, script_text) values (?, ?, ?, 1, ?, ?, ?)",
                       _scriptId, _id, _objectId, name + ".xpdl", action, xpdl);
        // Each process flow becomes a child of the package, with a one-space script that carries
        // the same action.
        for (String _process : processes)
        {
            long _processId = nextId(s_repos);
            update(s_repos, "insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, " +
                   "parent_audit_object_id, position, object_name, object_type_name) values (?, ?, ?, 1, ?, 'ProcessFlow')",
                   _processId, _id, _objectId, _process);
            update(s_repos, "insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                   "position, script_name, action, script_text) values (wb_rt_audit_seq.nextval, ?, ?, 1, ?, ?, ' ')",
                   _id, _processId, _process, action);
        }
        // Statuses are read only after the service has finished with this deployment.
        RunningService.waitFor(s_repos, _id);
        // Index 0 lists the final statuses ordered by object id, with '-' for a null status, so
        // "10001,10001" is the package and then its process flow. Index 1 holds the messages,
        // index 2 the upgrade state, and index 3 the impact report of the script named
        // PreparedScript.
        return new String[] { query(s_repos, "select listagg(nvl(to_char(final_status), '-'), ',') within group " +
                                             "(order by audit_object_id) from wb_rt_audit_deployed_objects " +
                                             "where audit_deployment_id = ?", _id), RunningService.messages(s_repos, _id),
                              query(s_repos, "select upgrade_state from wb_rt_audit_deployments where audit_deployment_id = ?", _id),
                              query(s_repos, "select impact_report from wb_rt_audit_scripts where audit_deployment_id = ? " +
                                             "and script_name = 'PreparedScript'", _id) };
    }

    private static String count(String sql, Object... values) throws Exception
    {
        // The argument is a table name, optionally followed by a where clause, as in
        // count("wf_item_types where name = 'SALES'").
        return query(s_owf, "select count(*) from " + sql, values);
    }

    /** Rows of every Workflow table, in one line. */
    private static String snapshot() throws Exception
    {
        // Appends "table=count " for each of the ten tables in a fixed order, so two snapshots are
        // equal only when every count matches.
        String _ret = "";
        for (String _table : new String[] { "wf_item_types", "wf_item_attributes", "wf_activities", "wf_activity_attributes",
                                            "wf_messages", "wf_lookup_types", "wf_lookups", "wf_process_activities",
                                            "wf_activity_attr_values", "wf_activity_transitions" })
            _ret = _ret + _table + "=" + count(_table) + " ";
        return _ret;
    }

    @Test
    public void packageIsDeployedAndReplaced() throws Exception
    {
        // LOAD_FLOW is passed as a child object, so two statuses come back.
        String[] _result = deploy("SALES", SALES, 6003, "LOAD_FLOW");
        assertEquals(_result[1], "10001,10001", _result[0]);
        assertEquals("1", count("wf_item_types where name = 'SALES'"));
        assertEquals("1", count("wf_activities where item_type = 'SALES' and name = 'LOAD_FLOW' and type = 'PROCESS' " +
                                "and end_date is null"));
        String _version = query(s_owf, "select version from wf_activities where item_type = 'SALES' and name = 'LOAD_FLOW' " +
                                       "and end_date is null");
        String _activities = "wf_process_activities where process_item_type = 'SALES' and process_name = 'LOAD_FLOW' " +
                             "and process_version = ?";
        assertEquals("3", count(_activities, _version));
        assertEquals("START", query(s_owf, "select start_end from " + _activities + " and instance_label = 'START'", _version));
        assertEquals("SQLPLUS", query(s_owf, "select activity_name from " + _activities + " and instance_label = 'LOAD'",
                                      _version));
        // The two transitions are counted by their source being a process activity of this
        // version.
        assertEquals("2", count("wf_activity_transitions where from_process_activity in (select instance_id from " +
                                _activities + ")", _version));

        String _current = "wf_activities where item_type = 'SALES' and end_date is null";
        String _names = query(s_owf, "select listagg(name, ',') within group (order by name) from " + _current);

        // Redeploying with no child gives a single status. It must keep the activity names, raise
        // the version by one and leave one current LOAD_FLOW.
        _result = deploy("SALES", SALES, 6003);
        assertEquals(_result[1], "10001", _result[0]);
        // the activities keep their names (and so their TLAs), as read back from the schema
        assertEquals(_names, query(s_owf, "select listagg(name, ',') within group (order by name) from " + _current));
        String _newVersion = query(s_owf, "select version from wf_activities where item_type = 'SALES' and " +
                                          "name = 'LOAD_FLOW' and end_date is null");
        assertEquals(Integer.parseInt(_version) + 1, Integer.parseInt(_newVersion));
        assertEquals("3", count(_activities, _newVersion));
        assertEquals("1", count("wf_activities where item_type = 'SALES' and name = 'LOAD_FLOW' and end_date is null"));
    }

    @Test
    public void prepareDefinesReportAndUnprepareReleases() throws Exception
    {
        String[] _result = request("PREPARE", "OWF_UOID", "SALES", SALES, 6003);
        assertEquals(_result[1], "21004", _result[2]);
        assertTrue(_result[3], _result[3].contains("<html>"));
        assertEquals("21002", request("UNPREPARE", "OWF_UOID", "SALES", SALES, 6003)[2]);
    }

    @Test
    public void workflowInAnotherDatabaseCallsBackThroughLinkAndSynonym() throws Exception
    {
        // A shadow user with role OWB_O_RT is created in the repository database, to be named by
        // the remote location's ShadowUser parameter.
        Connection _sys = login("SYS", System.getProperty("oracle.standin.sys.password", "change_on_install"));
        for (String _sql : new String[] { "create user owfproxy identified by owfproxy", "grant OWB_O_RT to owfproxy" })
            _sys.createStatement().execute(_sql);
        _sys.close();
        // OWF is created in the WFDB database as SYS, and the Workflow schema is installed there
        // as OWF, as in startService.
        Connection _remote = DriverManager.getConnection(URL.replace("RTSVC", "WFDB"), "SYS", "change_on_install");
        _remote.createStatement().execute("create user owf identified by owf");
        _remote.close();
        _remote = DriverManager.getConnection(URL.replace("RTSVC", "WFDB"), "OWF", "owf");
        install(_remote);
        // Location 2 (REMOTE_UOID) has the same five parameters as location 1, with service WFDB,
        // plus ShadowUser and ShadowPassword.
        update(s_repos, "insert into wb_rt_stores (store_id, store_uoid, store_name, store_type_version) " +
               "values (2, 'REMOTE_UOID', 'REMOTE', '2.6')");
        String[][] _params = { { "Host", "localhost" }, { "Port", "1521" }, { "Service", "WFDB" }, { "Schema", "OWF" },
                               { "Password", "owf" }, { "ShadowUser", "OWFPROXY" }, { "ShadowPassword", "owfproxy" } };
        for (int i = 0; i < _params.length; i++)
            update(s_repos, "insert into wb_rt_store_parameters values (?, 2, ?, ?)", i + 11, _params[i][0], _params[i][1]);

        String[] _result = request("DEPLOY", "REMOTE_UOID", "SALES", SALES, 6003);
        assertEquals(_result[1], "10001", _result[0]);
        assertEquals("3", query(_remote, "select count(*) from wf_process_activities where process_item_type = 'SALES'"));
        // The callback synonym is named after the package and must resolve through a database link
        // named WB_LK_SALES.
        assertTrue(query(_remote, "select db_link from user_synonyms where synonym_name = 'SALES_WB_RTI_WORKFLOW_UTIL'")
                   .endsWith("@WB_LK_SALES"));
        _remote.close();
    }

    @Test
    public void dropRemovesItemType() throws Exception
    {
        // The replace gives the package Id GONE, drops its Name, and adds type declaration
        // GONE_CODES with one enumeration value, which yields the lookup checked below.
        String _xpdl = SALES.replace("\"SALES\" Name=\"Sales\">", "\"GONE\"><TypeDeclarations><TypeDeclaration " +
                                     "Id=\"GONE_CODES\"><EnumerationType><EnumerationValue Name=\"ONE\"/>" +
                                     "</EnumerationType></TypeDeclaration></TypeDeclarations>");
        deploy("GONE", _xpdl, 6003);
        assertEquals("1", count("wf_item_types where name = 'GONE'"));
        assertEquals("1", count("wf_lookups where lookup_type = 'GONE_CODES'"));
        // Deploying again with action 6002 is expected to leave no lookup type, item type,
        // activity or process activity for GONE.
        deploy("GONE", _xpdl, 6002);
        assertEquals("0", count("wf_lookup_types where item_type = 'GONE'"));
        assertEquals("0", count("wf_item_types where name = 'GONE'"));
        assertEquals("0", count("wf_activities where item_type = 'GONE'"));
        assertEquals("0", count("wf_process_activities where process_item_type = 'GONE'"));
    }

    @Test
    public void unknownActivityTypeFailsAndLeavesSchema() throws Exception
    {
        // SALES is deployed first so that the snapshot holds rows a failed deployment might
        // disturb.
        deploy("SALES", SALES, 6003);
        String _before = snapshot();
        // The package is renamed BAD so this is not a redeploy of SALES, and the LOAD tool becomes
        // NO_SUCH, an activity the lookup cannot find.
        String[] _result = deploy("BAD", SALES.replace("\"SALES\"", "\"BAD\"").replace("\"SQLPLUS\"", "\"NO_SUCH\""), 6003);
        assertEquals("10004", _result[0]);
        assertTrue(_result[1], _result[1].contains("FailedtoLookupProcessActivityRPE2033"));
        // Every Workflow table count is unchanged, so the failed deployment left nothing behind.
        assertEquals(_before, snapshot());
    }

    @Test
    public void conditionalTransitionBecomesSwitch() throws Exception
    {
        String _xpdl =
            "<Package Id=\"CHOOSE\"><WorkflowProcesses><WorkflowProcess Id=\"PICK\"><Activities>" +
            "<Activity Id=\"CHECK\"><Route/></Activity><Activity Id=\"YES\"><Route/></Activity>" +
            "<Activity Id=\"NO\"><Route/></Activity></Activities><Transitions>" +
            "<Transition Id=\"TO_YES\" From=\"CHECK\" To=\"YES\"><Condition Type=\"CONDITION\">" +
            "<Xpression>sysdate &gt; trunc(sysdate)</Xpression></Condition></Transition>" +
            "<Transition Id=\"TO_NO\" From=\"CHECK\" To=\"NO\"><Condition Type=\"OTHERWISE\"/></Transition>" +
            "</Transitions></WorkflowProcess></WorkflowProcesses></Package>";
        String[] _result = deploy("CHOOSE", _xpdl, 6003);
        assertEquals(_result[1], "10001", _result[0]);
        // The process version is taken with max(version) instead of by a null end_date.
        String _activities = "wf_process_activities where process_item_type = 'CHOOSE' and process_name = 'PICK' and " +
                             "process_version = (select max(version) from wf_activities where item_type = 'CHOOSE' and " +
                             "name = 'PICK')";
        // The three route activities plus one SWITCH activity make four.
        assertEquals("4", count(_activities));
        String _switch = query(s_owf, "select instance_id from " + _activities + " and activity_name = 'SWITCH'");
        // The condition is stored as text with the expression between "WHEN (" and ") THEN", and
        // the regex extracts that part; the XML &gt; is expected back as >.
        assertEquals("sysdate > trunc(sysdate)", query(s_owf, "select text_value from wf_activity_attr_values where " +
                                                        "process_activity_id = ? and name = 'CFG:CONDITION'", _switch)
                     .replaceAll(".*WHEN \\((.*)\\) THEN.*", "$1").trim());
        // The transition from the switch to YES is expected to carry result code RESULT_001.
        assertEquals("RESULT_001", query(s_owf, "select result_code from wf_activity_transitions where " +
                                                "from_process_activity = ? and to_process_activity = (select instance_id " +
                                                "from " + _activities + " and instance_label = 'YES')", _switch));
    }
}
