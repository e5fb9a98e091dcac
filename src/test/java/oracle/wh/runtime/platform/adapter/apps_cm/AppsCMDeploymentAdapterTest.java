/*
 * Sets up two databases through the thin JDBC driver: a runtime repository with its schema,
 * profiles, a service node and two application locations, and an applications schema with a
 * concurrent manager installed. It then starts the runtime service against them. Each test writes
 * a deployment with one object and one script into the audit tables, waits for the service to
 * finish it, and reads back the final status and messages. The applications side is checked
 * through its request set tables and by running the sets with the concurrent manager. The two
 * tests share one service and schema but deploy different package names.
 */
package oracle.wh.runtime.platform.adapter.apps_cm;

import static oracle.wh.runtime.platform.service.RunningService.nextId;
import static oracle.wh.runtime.platform.service.RunningService.query;
import static oracle.wh.runtime.platform.service.RunningService.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.wh.runtime.platform.service.RunningService;
import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryInstaller;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.apps.ConcurrentManager;

/**
 * Deploys process flow packages as request sets of the applications database stand-in through
 * deployment requests served by a running runtime service.
 */
public class AppsCMDeploymentAdapterTest
{
    /**
     * The working directory's absolute path, recorded as the service node's server-side home.
     */
    private static final String ROOT = new File("").getAbsolutePath();
    private static Connection s_repos;
    private static Connection s_apps;

    /**
     * Two flows of the seed's start and end activities: a start, a SQL*Plus task and a successful
     * end, linked by two transitions; a start and an end with warnings.
     */
    private static final String SALES =
        "<Package Id=\"SALES\" Name=\"Sales\"><WorkflowProcesses><WorkflowProcess Id=\"LOAD_FLOW\" Name=\"Load\"><Activities>" +
        "<Activity Id=\"START\"><Implementation><Tool Id=\"START\"/></Implementation></Activity>" +
        "<Activity Id=\"LOAD\"><Implementation><Tool Id=\"SQLPLUS\"><ActualParameters>" +
        "<ActualParameter>\"select 1 from dual\"</ActualParameter></ActualParameters></Tool></Implementation></Activity>" +
        "<Activity Id=\"DONE\"><Implementation><Tool Id=\"END_SUCCESS\"/></Implementation></Activity>" +
        "</Activities><Transitions>" +
        "<Transition Id=\"T1\" From=\"START\" To=\"LOAD\"/><Transition Id=\"T2\" From=\"LOAD\" To=\"DONE\"/>" +
        "</Transitions></WorkflowProcess><WorkflowProcess Id=\"WARN_FLOW\"><Activities>" +
        "<Activity Id=\"START\"><Implementation><Tool Id=\"START\"/></Implementation></Activity>" +
        "<Activity Id=\"WARNED\"><Implementation><Tool Id=\"END_WARNING\"/></Implementation></Activity>" +
        "</Activities><Transitions><Transition Id=\"T1\" From=\"START\" To=\"WARNED\"/></Transitions>" +
        "</WorkflowProcess></WorkflowProcesses></Package>";

    private static Connection login(String service, String user, String password) throws Exception
    {
        // Every connection goes to localhost port 1521; only the service name and the login
        // differ.
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + service, user, password);
    }

    /** A location of the applications database whose application is the one named. */
    private static void addStore(int id, String uoid, String application) throws Exception
    {
        // The uoid is stored both as the store's uoid and as its name.
        update(s_repos, "insert into wb_rt_stores (store_id, store_uoid, store_name) values (?, ?, ?)", id, uoid, uoid);
        String[][] _params = { { "Host", "localhost" }, { "Port", "1521" }, { "Service", "APPSDB" }, { "Schema", "APPS" },
                               { "Password", "apps" }, { "Application", application },
                               { "ApplicationUser", "SYSADMIN" }, { "Responsibility", "System Administrator" } };
        // Each parameter row is keyed id*100+i, so store 1 uses keys 100 to 107 and store 2 uses
        // 200 to 207.
        for (int i = 0; i < _params.length; i++)
            update(s_repos, "insert into wb_rt_store_parameters values (?, ?, ?, ?)", id * 100 + i, id, _params[i][0],
                   _params[i][1]);
    }

    @BeforeClass
    public static void startService() throws Exception
    {
        File _dir = Files.createTempDirectory("appscm-test").toFile();
        // The temp folder is set as a system property before any connection is made and is also
        // handed to the service when it starts.
        System.setProperty("oracle.standin.dir", _dir.getAbsolutePath());
        // Loading the driver class registers it with DriverManager for the thin-driver URLs built
        // in login().
        Class.forName("oracle.jdbc.driver.OracleDriver");
        // The administrator login on each service creates that side's user, rt on RTSVC and apps
        // on APPSDB, and is closed at once.
        Connection _sys = login("RTSVC", "SYS", "change_on_install");
        _sys.createStatement().execute("create user rt identified by rt");
        _sys.close();
        _sys = login("APPSDB", "SYS", "change_on_install");
        _sys.createStatement().execute("create user apps identified by apps");
        _sys.close();
        s_apps = login("APPSDB", "APPS", "apps");
        // The concurrent manager's objects are installed in the apps schema before anything is
        // deployed or run there.
        new ConcurrentManager(s_apps).install();

        s_repos = login("RTSVC", "RT", "rt");
        // The repository schema is installed first; then the runtime uoid is seeded and a service
        // node row added before the four profiles are processed.
        RuntimeRepositoryInstaller.install(s_repos);
        ProfileManager _profiles = new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false);
        _profiles.seedRuntimeUoid();
        // The node's instance number is taken from v$instance, and ROOT is stored as its
        // server-side home.
        update(s_repos, "insert into wb_rt_service_nodes (node_id, instance_number, host, port, service_name, " +
                       "server_side_home) select 1, instance_number, 'localhost', '1521', 'RTSVC', ? from v$instance", ROOT);
        // Profiles are read from the profile folder beside ProfileManager on the class path, in
        // this order; the last bears the same name as the adapter named in each deployment.
        for (String _name : new String[] { "RuntimePlatform.xml", "NativeExecution.xml", "OracleWorkflow.xml",
                                           "AppsConcurrentManager.xml" })
            _profiles.processProfile(new CdProfile(new InputStreamReader(ProfileManager.class.getResourceAsStream(
                "profile/" + _name)), false));
        // Both the exceptions and the messages property point at Runtime.log in the temp folder.
        update(s_repos, "update wb_rt_platform_properties set property_value = ? where property_path in " +
               "('property.RuntimePlatform.0.exceptions', 'property.RuntimePlatform.0.messages')",
               new File(_dir, "Runtime.log").getPath());
        // Store 1 names an application the tests expect to exist, and store 2 one that does not,
        // for the failure test.
        addStore(1, "APPS_UOID", "Application Object Library");
        addStore(2, "NO_APP_UOID", "No Such Application");

        // The service starts with the temp folder passed as ORACLE_STANDIN_DIR, only after the
        // repository, profiles and stores are in place.
        RunningService.exec(s_repos, "ORACLE_STANDIN_DIR=" + _dir.getAbsolutePath());
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        // s_apps is opened before s_repos, so a non-null s_repos means both connections exist and
        // the service may have been started.
        if (s_repos == null)
            return;
        s_apps.close();
        RunningService.stop(s_repos);
    }

    /**
     * Queues the deployment of one process flow package to the location and waits until the
     * service has run it; returns the package's final status and the messages reported.
     */
    private static String[] deploy(String storeUoid, String name, String xpdl, int action) throws Exception
    {
        // Three fresh ids from the repository key the deployment, its single object and its single
        // script.
        long _id = nextId(s_repos);
        long _objectId = nextId(s_repos);
        long _scriptId = nextId(s_repos);
        // The deployment names the adapter and the target store; the object at position 1 is a
        // ProcessFlowPackage with uoid name_UOID; the script at position 1 carries the action code
        // and the XPDL text.
        update(s_repos, "insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid) " +
                       "values (?, 'AppsConcurrentManager', ?)", _id, storeUoid);
        update(s_repos, "insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                       "object_name, object_uoid, object_type_name) values (?, ?, 1, ?, ?, 'ProcessFlowPackage')",
                       _objectId, _id, name, name + "_UOID");
        update(s_repos, "insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                       "position, script_name, action, script_text) values (?, ?, ?, 1, ?, ?, ?)",
                       _scriptId, _id, _objectId, name + ".xpdl", action, xpdl);
        // Blocks until the service has finished deployment _id, so the status read next is final.
        RunningService.waitFor(s_repos, _id);
        // Index 0 is the object's final status; index 1 is the messages, used as the failure text
        // of status assertions.
        return new String[] { query(s_repos, "select final_status from wb_rt_audit_deployed_objects where audit_object_id = ?",
                                    _objectId), RunningService.messages(s_repos, _id) };
    }

    /** Submits the set and runs the concurrent manager until the set has completed; gives its status. */
    private static String run(String set) throws Exception
    {
        // The set is submitted under application FND as SYSADMIN with the SYSTEM_ADMINISTRATOR
        // responsibility.
        long _id = RequestSet.submit(s_apps, "FND", set, "SYSADMIN", "SYSTEM_ADMINISTRATOR", false, 0L);
        // Phase and status codes are joined, so a result such as CC is phase C with status C.
        String _sql = "select phase_code || status_code from fnd_concurrent_requests where request_id = ?";
        ConcurrentManager _manager = new ConcurrentManager(s_apps);
        // The manager cycles at most 30 times and stops once the phase code starts with C; the
        // code is returned as it stands, even if 30 cycles were not enough.
        for (int i = 0; i < 30 && !query(s_apps, _sql, _id).startsWith("C"); i++)
            _manager.cycle();
        return query(s_apps, _sql, _id);
    }

    /** The stage of the set that follows the stage on the outcome (success_link, warning_link or error_link). */
    private static String next(String stage, String link) throws Exception
    {
        // The link column is joined into the text while the stage is bound, so only success_link,
        // warning_link or error_link may be passed; the query always reads set SALES.LOAD_FLOW and
        // gives null when no stage follows.
        return query(s_apps, "select n.stage_name from fnd_request_sets s, fnd_request_set_stages st, " +
                             "fnd_request_set_stages n where s.request_set_name = 'SALES.LOAD_FLOW' and " +
                             "st.request_set_id = s.request_set_id and st.stage_name = ? and " +
                             "n.request_set_stage_id = st." + link, stage);
    }

    /** The value the stage's program gets for its n-th parameter. */
    private static String argument(String stage, int n) throws Exception
    {
        // The n-th parameter is stored under column ATTRIBUTEn, so n = 10 reads ATTRIBUTE10.
        return query(s_apps, "select g.default_value from fnd_request_set_program_args g, fnd_request_set_programs p, " +
                             "fnd_request_set_stages st where st.stage_name = ? and p.request_set_stage_id = " +
                             "st.request_set_stage_id and g.request_set_program_id = p.request_set_program_id and " +
                             "g.application_column_name = ?", stage, "ATTRIBUTE" + n);
    }

    @Test
    public void processFlowBecomesRequestSetWithLinkedStages() throws Exception
    {
        // Action 6001 on SALES is expected to end with status 10001 and create set SALES.LOAD_FLOW
        // with three stages, one per activity.
        String[] _result = deploy("APPS_UOID", "SALES", SALES, 6001);
        assertEquals(_result[1], "10001", _result[0]);
        assertEquals("3", query(s_apps, "select count(*) from fnd_request_sets s, fnd_request_set_stages st where " +
                                        "s.request_set_name = 'SALES.LOAD_FLOW' and st.request_set_id = s.request_set_id"));
        assertEquals("START", query(s_apps, "select st.stage_name from fnd_request_set_stages st, fnd_request_sets s where " +
                                            "s.request_set_name = 'SALES.LOAD_FLOW' and st.request_set_id = s.request_set_id " +
                                            "and st.start_stage = 'Y'"));
        // Every outcome link leads the same way, START to LOAD to DONE, with nothing after DONE.
        for (String _link : new String[] { "success_link", "warning_link", "error_link" })
        {
            assertEquals("LOAD", next("START", _link));
            assertEquals("DONE", next("LOAD", _link));
            assertEquals(null, next("DONE", _link));
        }
        // the activity stage runs the task of its activity, the end stage ends with result 1 (success)
        assertEquals("LOAD_FLOW:LOAD", argument("LOAD", 10));
        assertEquals("ACTIVITY_TYPE_END", argument("DONE", 7));
        assertEquals("1", argument("DONE", 12));
        // The deployment is also expected to leave OWB_AR_PROC_FND valid in the apps schema.
        assertEquals("VALID", query(s_apps, "select status from user_objects where object_name = 'OWB_AR_PROC_FND'"));
        // each set ends as its end stage does, the first after its task stage has failed (the task is not deployed)
        assertEquals("CC", run("SALES.LOAD_FLOW"));
        assertEquals("CG", run("SALES.WARN_FLOW"));

        // Action 6002 is expected to end with 10003 and leave no SALES sets; deploying with 6001
        // again must then succeed, so the package can be created again after removal.
        _result = deploy("APPS_UOID", "SALES", SALES, 6002);
        assertEquals(_result[1], "10003", _result[0]);
        assertEquals("0", query(s_apps, "select count(*) from fnd_request_sets where request_set_name like 'SALES.%'"));
        _result = deploy("APPS_UOID", "SALES", SALES, 6001);
        assertEquals(_result[1], "10001", _result[0]);
    }

    @Test
    public void unknownApplicationFails() throws Exception
    {
        // The package is renamed OTHER so its sets cannot mix with the SALES ones, and it is
        // deployed to the store whose application does not exist; status 10004, messages naming
        // InvalidApplication and no OTHER set are expected.
        String[] _result = deploy("NO_APP_UOID", "OTHER", SALES.replace("\"SALES\"", "\"OTHER\""), 6001);
        assertEquals("10004", _result[0]);
        assertTrue(_result[1], _result[1].contains("InvalidApplication"));
        assertEquals(null, query(s_apps, "select request_set_name from fnd_request_sets where request_set_name like 'OTHER.%'"));
    }
}
