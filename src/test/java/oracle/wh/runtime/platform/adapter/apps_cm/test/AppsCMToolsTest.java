/*
 * Sets up a runtime repository and an applications schema with a concurrent manager that a daemon
 * thread cycles about once a second. It writes one properties file for both tools and starts each
 * tool in its own JVM with that file. The first test checks what AppsCMTest leaves in the schema.
 * The second follows a submitted set through RequestMonitor's output, pausing the manager until
 * the monitor has shown the set. s_paused is the only state the test thread shares with the
 * manager thread, which is why it is volatile.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.wh.runtime.platform.service.RunningService;
import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.apps.ConcurrentManager;

/**
 * Runs AppsCMTest and RequestMonitor as their users start them, against an applications database
 * stand-in served by its concurrent manager and a runtime repository.
 */
public class AppsCMToolsTest
{
    private static RuntimeRepositoryFixture s_repos;
    private static Connection s_apps;
    private static File s_props;
    /** While set, the concurrent manager leaves the requests as they are. */
    private static volatile boolean s_paused;

    private static Connection login(String user, String password) throws Exception
    {
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:APPSDB", user, password);
    }

    @BeforeClass
    public static void setUp() throws Exception
    {
        s_repos = new RuntimeRepositoryFixture();
        Connection _sys = login("SYS", "change_on_install");
        _sys.createStatement().execute("create user apps identified by apps");
        _sys.close();
        s_apps = login("APPS", "apps");
        // The manager thread gets its own connection instead of sharing s_apps with the test
        // thread's queries.
        final ConcurrentManager _manager = new ConcurrentManager(login("APPS", "apps"));
        _manager.install();
        Thread _thread = new Thread("concurrent manager") {
            public void run()
            {
                try
                {
                    // Loops until the JVM exits; any exception, an interrupt included, ends the
                    // loop after its trace is printed.
                    while (true)
                    {
                        if (!s_paused)
                            _manager.cycle();
                        Thread.sleep(1000);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // A daemon thread, so the endless loop does not keep the test JVM running.
        _thread.setDaemon(true);
        _thread.start();

        // The properties file is written into the repository fixture's folder.
        s_props = new File(s_repos.dir, "appscm.properties");
        FileWriter _out = new FileWriter(s_props);
        String[][] _values = { { "m_apps_username", "APPS" }, { "m_apps_password", "apps" },
                               { "m_application", "Application Object Library" },
                               { "m_connect_string", "localhost:1521:APPSDB" }, { "m_cpe_schema_name", "APPS" },
                               { "m_output_file", new File(s_repos.dir, "appscm.log").getPath() },
                               { "m_rtrUsername", RuntimeRepositoryFixture.USER },
                               { "m_rtrPassword", RuntimeRepositoryFixture.PASSWORD },
                               { "m_rtrHost", RuntimeRepositoryFixture.HOST }, { "m_rtrPort", RuntimeRepositoryFixture.PORT },
                               { "m_rtrServiceName", s_repos.service }, { "m_exec_apps_user", "SYSADMIN" },
                               { "m_exec_apps_responsibility", "System Administrator" },
                               { "m_java_source_filename", new File(
                                 "src/main/resources/oracle/wh/runtime/platform/adapter/apps_cm/runner/OWB_AR_JAVA.sqlj")
                                 .getAbsolutePath() },
                               { "m_drop_test_set", "TRUE" }, { "m_create_activity_runner", "TRUE" },
                               { "m_create_test_set", "TRUE" }, { "m_execute_test_set", "TRUE" },
                               { "m_object_uoid", "OBJECT_UOID" }, { "m_location_uoid", "LOCATION_UOID" } };
        // Backslashes are doubled because a properties reader treats a single one as an escape; a
        // path written C:\tmp would otherwise lose it, so it is written as C:\\tmp.
        for (int i = 0; i < _values.length; i++)
            _out.write(_values[i][0] + "=" + _values[i][1].replace("\\", "\\\\") + "\n");
        _out.close();
    }

    /**
     * Runs the tool's main in a new JVM with this class path and the same folder property, passing
     * the properties file as its only argument; output and errors arrive merged on the process
     * input stream.
     */
    private static Process start(Class main) throws Exception
    {
        List<String> _command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
            System.getProperty("java.class.path"), "-Doracle.standin.dir=" + s_repos.dir.getAbsolutePath(),
            main.getName(), s_props.getPath()));
        return new ProcessBuilder(_command).redirectErrorStream(true).start();
    }

    private static String query(String sql, Object... values) throws Exception
    {
        return RunningService.query(s_apps, sql, values);
    }

    /** Runs AppsCMTest, which registers the runner, (re)creates the test set and submits it; gives the request id. */
    private static long submitTestSet() throws Exception
    {
        Process _process = start(AppsCMTest.class);
        // All output is read before waitFor, so the child cannot block on a full pipe while the
        // test waits for it to exit.
        String _output = new String(_process.getInputStream().readAllBytes());
        _process.waitFor();
        // The request id comes from the first staticExecuteSet requestId= line; if there is none,
        // the assertion shows the whole output.
        Matcher _id = Pattern.compile("staticExecuteSet requestId= (\\d+)").matcher(_output);
        assertTrue(_output, _id.find());
        return Long.parseLong(_id.group(1));
    }

    @Test
    public void appsCMTestRegistersRunnerCreatesAndSubmitsSet() throws Exception
    {
        long _requestId = submitTestSet();
        assertEquals("Y", query("select enabled_flag from fnd_concurrent_programs where concurrent_program_name = 'OWB_AR_CP'"));
        assertEquals("VALID", query("select status from user_objects where object_name = 'OWB_AR_PROC_FND'"));
        // three stages: start -> file exists on success or warning, start -> end on error, file exists -> end
        assertEquals("3", query("select count(*) from fnd_request_set_stages st, fnd_request_sets s where " +
                                "s.request_set_id = st.request_set_id and s.request_set_name = ?",
                                "OWB_APPS_CM_TEST_PKG1.PFLOW1"));
        // The start stage's three links are read by joining the stage table three times; the
        // expected text lists the success, warning and error targets in that order.
        assertEquals("St_File_Exists_short/St_File_Exists_short/St_End_short",
                     query("select n.stage_name || '/' || w.stage_name || '/' || e.stage_name " +
                           "from fnd_request_set_stages st, fnd_request_set_stages n, fnd_request_set_stages w, " +
                           "fnd_request_set_stages e where st.stage_name = 'St_Start_short' and st.start_stage = 'Y' " +
                           "and n.request_set_stage_id = st.success_link and w.request_set_stage_id = st.warning_link " +
                           "and e.request_set_stage_id = st.error_link"));
        // The request id printed by the tool must belong to the test set.
        assertEquals("OWB_APPS_CM_TEST_PKG1.PFLOW1", query("select s.request_set_name from fnd_concurrent_requests r, " +
                                                          "fnd_request_sets s where r.request_id = ? and " +
                                                          "s.request_set_id = r.request_set_id", _requestId));
    }

    @Test
    public void requestMonitorFollowsSubmittedSetUntilItCompletes() throws Exception
    {
        long _requestId = submitTestSet();
        // the set's start stage records its request in the runtime repository
        for (int i = 0; i < 240 && !String.valueOf(_requestId).equals(s_repos.queryString(
                 "select text_value from wb_rt_context_attributes where attribute_name = 'APPS_AUDIT_EXECUTION_ID'")); i++)
            Thread.sleep(250);
        // the set waits until the monitor has shown it once, then runs on to its end
        s_paused = true;
        // The manager is paused before the monitor starts, so the set is still in progress when
        // the monitor first reports it.
        final Process _monitor = start(RequestMonitor.class);
        // The watchdog kills the monitor after two minutes, so a monitor that never reports
        // completion cannot hold the test; it returns quietly when interrupted.
        Thread _watchdog = new Thread() {
            public void run()
            {
                try
                {
                    Thread.sleep(120000);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                _monitor.destroy();
            }
        };
        _watchdog.setDaemon(true);
        _watchdog.start();
        StringBuilder _output = new StringBuilder();
        try
        {
            BufferedReader _in = new BufferedReader(new InputStreamReader(_monitor.getInputStream()));
            String _line;
            // Reading stops at this request's completion line or when the monitor's output ends.
            while ((_line = _in.readLine()) != null)
            {
                _output.append(_line).append('\n');
                // The first line starting with SET resumes the manager, so the set can move on
                // once the monitor has shown it.
                if (_line.startsWith("SET "))
                    s_paused = false;
                if (_line.equals("requestId: " + _requestId + " has COMPLETED"))
                    break;
            }
        }
        finally
        {
            // Resuming the manager, stopping the watchdog and killing the monitor happen on every
            // path, so a failed read does not leave the manager paused.
            s_paused = false;
            _watchdog.interrupt();
            _monitor.destroy();
        }
        String _text = _output.toString();
        // The monitor must have shown the set in phase R and then in phase C with status C, even
        // though its activity stage ends in error, as checked next.
        assertTrue(_text, _text.contains("SET     requestId:" + _requestId + " phaseCode= R"));
        assertTrue(_text, _text.contains("SET     requestId:" + _requestId + " phaseCode= C statusCode= C"));
        // the activity's task is not deployed, so its stage ends in error and the set goes on to its end stage
        assertTrue(_text, Pattern.compile("    CP  requestId:\\d+ phaseCode= C statusCode= E description= OWB Activity " +
                                          "Runner CP completionCode= ERROR completionText= Task PFLOW1:FILE_EXISTS is " +
                                          "not deployed").matcher(_text).find());
        assertTrue(_text, _text.contains("has COMPLETED"));
    }
}
