/*
 * Runs the runtime service end to end against local databases. Each test deploys a scheduled job
 * through deploy, which writes the deployment's audit rows and blocks in RunningService.waitFor,
 * and then checks what the adapter left in the applications schema or in the target schema.
 * startService must run first: it starts the service, opens the three shared static connections,
 * seeds the repository, and starts a background thread that cycles the concurrent manager. The
 * tests then share that state and the repository rows, whose ids come from nextId. To see a job
 * run, a test either queues an operator execution with execute or polls the target's scheduler
 * views with await.
 */
package oracle.wh.runtime.platform.adapter.scheduler;

import static oracle.wh.runtime.platform.service.RunningService.nextId;
import static oracle.wh.runtime.platform.service.RunningService.query;
import static oracle.wh.runtime.platform.service.RunningService.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.wh.runtime.platform.service.RunningService;
import oracle.wh.runtime.platform.service.install.ProfileManager;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.apps.ConcurrentManager;

/**
 * Deploys schedules of jobs through the scheduler adapters of the running service, as the design
 * client queues them: the job's object with its schedule, and the audited tasks of the job and its
 * activity.
 */
public class SchedulerAdaptersTest
{
    /**
     * Repository connection as user RT, opened in startService. deploy, execute and most queries
     * go through it, and stopService closes it after the other two.
     */
    private static Connection s_repos;
    /**
     * Target schema TGT, where the DBMSScheduler tests look for the created job and its objects.
     */
    private static Connection s_target;
    /**
     * APPS user on the applications database. It installs the concurrent manager and reads the
     * fnd_ tables that the AppsCMScheduler tests check.
     */
    private static Connection s_apps;
    /**
     * Background thread that cycles the concurrent manager every half second. It is a daemon and
     * is interrupted in stopService.
     */
    private static Thread s_manager;

    /**
     * Uses the thin driver against the local listener on port 1521, with the service name placed
     * after the last colon of the URL.
     */
    static Connection login(String service, String user, String password) throws Exception
    {
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + service, user, password);
    }

    /** Waits until the query gives the value, and fails with what it gives then when it never does. */
    static void await(String expected, Connection conn, String sql, Object... values) throws Exception
    {
        // Starts as null so the loop queries at least once. expected must not be null, since
        // equals is called on it.
        String _value = null;
        // At most 120 queries, each failed one followed by a 500 ms sleep, so roughly a minute.
        // The assignment inside the condition keeps the last answer, so the assert reports what
        // the final query gave.
        for (int i = 0; i < 120 && !expected.equals(_value = query(conn, sql, values)); i++)
            Thread.sleep(500);
        assertEquals(expected, _value);
    }

    /**
     * The job's and the activity's definitions (object types, the Shell operator's parameters),
     * and the scheduler profile, in the repository.
     */
    static void setUpRepository(Connection repos) throws Exception
    {
        // Processes the Scheduler profile, read from the classpath next to ProfileManager, against
        // the RT repository on the local RTSVC service. The definition rows below follow it.
        new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false).processProfile(
            new CdProfile(new InputStreamReader(ProfileManager.class.getResourceAsStream("profile/Scheduler.xml")), false));
        // Type ids 9001 and 9002 are the ones addTasks gives the job and its activity.
        update(repos, "insert into wb_rt_def_object_types values (9001, 'ScheduledJob')");
        update(repos, "insert into wb_rt_def_object_types values (9002, 'ShellTask')");
        // Parameter ids 9001 and 9002 are the ones the defaults in addTasks are stored against.
        update(repos, "insert into wb_rt_def_system_parameters values (9001, 'command')");
        update(repos, "insert into wb_rt_def_system_parameters values (9002, 'parameter_list')");
    }

    /**
     * The audited tasks of a job deployed to the location: the job's own and its activity, a
     * shell command.
     */
    static void addTasks(Connection repos, long objectId, long deploymentId, String job, String location,
                         String command) throws Exception
    {
        // One audit object per job in the deployment's unit, typed 9001 like the job's own task.
        update(repos, "insert into wb_rt_audit_objects (audit_object_id, audit_unit_id, object_uoid, object_type_id) " +
                      "values (?, ?, ?, 9001)", objectId, deploymentId, job + "_UOID");
        // Task name and type id for the job itself, then for its activity; the index also picks
        // each task's id below.
        String[][] _tasks = { { job, "9001" }, { job + "_ACTIVITY", "9002" } };
        for (int i = 0; i < _tasks.length; i++)
        {
            // Task ids derive from the object id. For example, object 42 gives task 420 for the
            // job and task 421 for the activity.
            long _task = objectId * 10 + i;
            // Takes the store by its location name and the operator named Shell. If either is
            // missing, the select yields no row and no task is inserted.
            update(repos, "insert into wb_rt_audit_tasks (audit_task_id, audit_object_id, execution_store_uoid, " +
                          "execution_operator_id, execution_object_uoid, execution_object_type_id, " +
                          "execution_object_store_uoid, task_name) select ?, ?, s.store_uoid, o.execution_operator_id, ?, ?, " +
                          "s.store_uoid, ? from wb_rt_stores s, wb_rt_def_execution_operators o where s.store_name = ? " +
                          "and o.operator_name = 'Shell'", _task, objectId, _tasks[i][0] + "_UOID",
                   Integer.valueOf(_tasks[i][1]), _tasks[i][0], location);
        }
        // Both defaults go on the activity's task, objectId * 10 + 1. Parameter 9001 gets /bin/sh,
        // and 9002 gets "|-c|" plus the command, so "exit 3" becomes "|-c|exit 3".
        update(repos, "insert into wb_rt_audit_parameter_deflts values (?, 9001, '/bin/sh')", objectId * 10 + 1);
        update(repos, "insert into wb_rt_audit_parameter_deflts values (?, 9002, ?)", objectId * 10 + 1, "|-c|" + command);
    }

    /**
     * Queues the deployment of the schedule of the job (action 6001 create, 6002 drop) to the store
     * through the adapter, with the job's tasks, and waits until the service has served it; gives
     * the script's status and the messages reported.
     */
    static String[] deploy(Connection repos, String adapter, String store, String job, int action, String schedule,
                           String command) throws Exception
    {
        // Three fresh ids, in order: the deployment, its deployed object, and the object's script.
        long _id = nextId(repos);
        long _object = nextId(repos);
        long _script = nextId(repos);
        update(repos, "insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                      "object_name, object_uoid, object_type_name) values (?, ?, 1, ?, ?, 'ScheduledJob')",
               _object, _id, job, job + "_UOID");
        // The script carries the requested action and the schedule XML as its text, and it starts
        // at audit_status 15005. Callers compare its final status with 15002 or 15004.
        update(repos, "insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, position, " +
                      "script_name, action, script_text, audit_status) values (?, ?, ?, 1, ?, ?, ?, 15005)",
               _script, _id, _object, job, action, schedule);
        // Resolves the store's name from its uoid, because addTasks matches stores by name.
        addTasks(repos, _object, _id, job, query(repos, "select store_name from wb_rt_stores where store_uoid = ?", store),
                 command);
        // Written after the object, script and tasks, so they are all in place when the deployment
        // row naming the adapter and store appears; waitFor then blocks on this id.
        update(repos, "insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid) values (?, ?, ?)",
               _id, adapter, store);
        RunningService.waitFor(repos, _id);
        // Element 0 is the script's final status and element 1 the deployment's messages. Tests
        // pass element 1 as the assert message, so a failure shows what the service reported.
        return new String[] { query(repos, "select audit_status from wb_rt_audit_scripts where audit_script_id = ?", _script),
                              RunningService.messages(repos, _id) };
    }

    /**
     * Puts an RRULE element in only when rrule is non-null, so the text "NULL" still gives one.
     * For example, schedule("FREQ=MINUTELY;INTERVAL=5", 1000) gives
     * <Schedule><RRULE>FREQ=MINUTELY;INTERVAL=5</RRULE><DTSTART>1000</DTSTART><DTEND>NULL</DTEND>...
     * with the time zone after it.
     */
    static String schedule(String rrule, long start)
    {
        return "<Schedule>" + (rrule == null ? "" : "<RRULE>" + rrule + "</RRULE>") + "<DTSTART>" + start +
               "</DTSTART><DTEND>NULL</DTEND><TZID>Europe/London</TZID></Schedule>";
    }

    @BeforeClass
    public static void startService() throws Exception
    {
        // The service starts before any connection is opened, and the repository is seeded once
        // for all tests.
        RunningService.start();
        s_repos = login("RTSVC", "RT", "rt");
        s_target = login("RTSVC", "TGT", "tgt");
        setUpRepository(s_repos);

        // an applications database with its concurrent manager running, whose APPS user also has a
        // login to the repository's database for the link back
        for (String _service : new String[] { "APPSDB", "RTSVC" })
        {
            // Creates the apps user as SYS on both databases. CREATE USER fails if the user
            // already exists, so databases that kept it from an earlier run fail here.
            Connection _sys = login(_service, "SYS", "change_on_install");
            _sys.createStatement().execute("create user apps identified by apps");
            _sys.close();
        }
        s_apps = login("APPSDB", "APPS", "apps");
        // Installs the manager's tables through the shared APPS connection before the thread
        // starts cycling them.
        new ConcurrentManager(s_apps).install();
        // The thread opens its own connection rather than sharing s_apps. An interrupt seen by the
        // loop check closes that connection, while an interrupt during sleep ends the thread
        // through the catch without closing it.
        s_manager = new Thread("concurrent manager") {
            public void run()
            {
                try
                {
                    Connection _conn = login("APPSDB", "APPS", "apps");
                    ConcurrentManager _manager = new ConcurrentManager(_conn);
                    while (!isInterrupted())
                    {
                        _manager.cycle();
                        Thread.sleep(500);
                    }
                    _conn.close();
                }
                catch (InterruptedException e)
                {
                    // stopped
                }
                catch (Exception e)
                {
                    // Any other failure, such as a refused login, is printed and ends the thread,
                    // and nothing cycles the manager after that.
                    e.printStackTrace();
                }
            }
        };
        // As a daemon, the thread does not keep the JVM alive if it is still running after
        // stopService.
        s_manager.setDaemon(true);
        s_manager.start();
        // Store 20, with uoid APPS_UOID and name APPS_LOC, is the location the AppsCMScheduler
        // tests deploy to and execute against.
        update(s_repos, "insert into wb_rt_stores (store_id, store_uoid, store_name) values (20, 'APPS_UOID', 'APPS_LOC')");
        // Name and value pairs for the store. The loop stores the eight pairs with ids 2000 to
        // 2007.
        String[][] _params = { { "Host", "localhost" }, { "Port", "1521" }, { "Service", "APPSDB" }, { "Schema", "APPS" },
                               { "Password", "apps" }, { "Application", "FND" }, { "ApplicationUser", "SYSADMIN" },
                               { "Responsibility", "System Administrator" } };
        for (int i = 0; i < _params.length; i++)
            update(s_repos, "insert into wb_rt_store_parameters values (?, 20, ?, ?)", 2000 + i, _params[i][0], _params[i][1]);
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        // The thread is only interrupted, not joined.
        if (s_manager != null)
            s_manager.interrupt();
        if (s_repos != null)
        {
            s_apps.close();
            s_target.close();
            s_repos.close();
        }
        // The service is stopped after the connections are closed.
        RunningService.stop();
    }

    /** The parameter's default, of the concurrent program of the job. */
    private static String parameter(String job, String name) throws Exception
    {
        // The adapter's program for a job carries a _CP suffix, e.g. HOURLY_CP for HOURLY. The
        // parameter is matched by its end-user column name.
        return query(s_apps, "select r.default_value from fnd_concurrent_program_params r, fnd_concurrent_programs p where " +
                             "p.concurrent_program_name = ? and r.concurrent_program_id = p.concurrent_program_id and " +
                             "r.end_user_column_name = ?", job + "_CP", name);
    }

    /**
     * Queues the operator's execution of the deployed job, with its tasks as deployed (the
     * warehouse object's), and waits until the service has run it; gives its result.
     */
    private static String execute(String job, String schedule) throws Exception
    {
        // 22001 is the command for a plain run; the other overload takes 22002 to stop.
        return execute(job, schedule, 22001);
    }

    /** As execute, with the command the execution is queued with (22002 asks it to stop). */
    private static String execute(String job, String schedule, int command) throws Exception
    {
        // A new warehouse object owns copies of the job's and the activity's audit tasks.
        long _object = nextId(s_repos);
        update(s_repos, "insert into wb_rt_warehouse_objects (warehouse_object_id) values (?)", _object);
        // Keeps only the newest audit task for each name, via max(audit_task_id) per task_name, so
        // a job deployed more than once runs with its latest tasks. Task ids are copied unchanged.
        update(s_repos, "insert into wb_rt_tasks (task_id, warehouse_object_id, execution_store_uoid, execution_operator_id, " +
                        "execution_object_uoid, execution_object_type_id, execution_object_store_uoid, task_name) select " +
                        "audit_task_id, ?, execution_store_uoid, execution_operator_id, execution_object_uoid, " +
                        "execution_object_type_id, execution_object_store_uoid, task_name from wb_rt_audit_tasks where " +
                        "task_name in (?, ?) and audit_task_id in (select max(audit_task_id) from wb_rt_audit_tasks " +
                        "group by task_name)", _object, job, job + "_ACTIVITY");
        long _id = nextId(s_repos);
        // Queues the execution on the AppsCMScheduler operator against store APPS_UOID, with the
        // schedule as object script and status 15001. If that operator is missing, the select
        // gives no row and nothing is queued.
        update(s_repos, "insert into wb_rt_audit_executions (audit_execution_id, execution_operator_id, task_name, object_id, " +
                        "object_uoid, object_name, object_store_uoid, object_script, audit_status, command) select ?, " +
                        "execution_operator_id, ?, ?, ?, ?, 'APPS_UOID', ?, 15001, ? from wb_rt_def_execution_operators " +
                        "where operator_name = 'AppsCMScheduler'", _id, job, _object, job + "_UOID", job, schedule,
                        Integer.valueOf(command));
        // Waits about a minute for status 15002. Any other status at the end fails here and shows
        // the status seen.
        await("15002", s_repos, "select audit_status from wb_rt_audit_executions where audit_execution_id = ?", _id);
        // Collects the execution's messages, each followed by a newline.
        StringBuffer _messages = new StringBuffer();
        PreparedStatement stmt = s_repos.prepareStatement("select message_text from wb_rt_audit_messages where audit_id = ?");
        stmt.setLong(1, _id);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
            _messages.append(rs.getString(1)).append('\n');
        stmt.close();
        // Result and return code are joined by '/' and followed by the messages. A clean run
        // therefore gives exactly "1/1", and a shell exit of 3 gives "3/3".
        return query(s_repos, "select return_result || '/' || return_code from wb_rt_audit_executions " +
                              "where audit_execution_id = ?", _id) + _messages;
    }

    @Test
    public void concurrentProgramRunsItsActivityAsOftenAsScheduled() throws Exception
    {
        // Starts now and repeats every five minutes.
        String _schedule = schedule("FREQ=MINUTELY;INTERVAL=5", System.currentTimeMillis());
        String[] _result = deploy(s_repos, "AppsCMScheduler", "APPS_UOID", "HOURLY", 6001, _schedule, "exit 0");
        // Messages come first as the assert's message, so a failed deploy shows what the service
        // reported.
        assertEquals(_result[1], "15002", _result[0]);
        // Names follow the job: executable HOURLY_CPE, program HOURLY_CP, execution file PHOURLY.
        assertEquals("I PHOURLY", query(s_apps, "select execution_method_code || ' ' || execution_file_name " +
                                               "from fnd_executables where executable_name = 'HOURLY_CPE'"));
        // The program has eight parameters; four of them are checked by value below.
        assertEquals("8", query(s_apps, "select count(*) from fnd_concurrent_program_params r, fnd_concurrent_programs p " +
                                        "where p.concurrent_program_name = 'HOURLY_CP' and r.concurrent_program_id = " +
                                        "p.concurrent_program_id"));
        assertEquals("-1", parameter("HOURLY", "owbExecutionAuditId"));
        assertEquals("HOURLY", parameter("HOURLY", "job_task_name"));
        assertEquals("HOURLY_ACTIVITY", parameter("HOURLY", "activity_task_name"));
        assertEquals("APPS_LOC", parameter("HOURLY", "activity_exec_loc_name"));

        // the request runs the activity through the service, and is queued again five minutes on
        assertEquals("1/1", execute("HOURLY", _schedule));
        // The activity ran as its own audited execution, found by its task name HOURLY_ACTIVITY.
        assertEquals("15002 1", query(s_repos, "select audit_status || ' ' || return_result from wb_rt_audit_executions " +
                                               "where task_name = 'HOURLY_ACTIVITY'"));
        String _requests = "from fnd_concurrent_requests r, fnd_concurrent_programs p where p.concurrent_program_name = " +
                           "'HOURLY_CP' and r.concurrent_program_id = p.concurrent_program_id";
        // By now there are two requests, the one that ran and its resubmission, with the
        // five-minute interval taken from INTERVAL=5.
        assertEquals("5 MINUTES 2", query(s_apps, "select max(resubmit_interval) || ' ' || max(resubmit_interval_unit_code) " +
                                                  "|| ' ' || count(*) " + _requests));
        // Exactly one request is pending and due more than four minutes from now.
        assertEquals("1", query(s_apps, "select count(*) " + _requests + " and phase_code = 'P' and " +
                                        "requested_start_date > current_timestamp + interval '4' minute"));

        // Action 6002 with the same schedule drops the job, after which the program is gone from
        // the applications schema.
        _result = deploy(s_repos, "AppsCMScheduler", "APPS_UOID", "HOURLY", 6002, _schedule, "exit 0");
        assertEquals(_result[1], "15002", _result[0]);
        assertEquals("0", query(s_apps, "select count(*) from fnd_concurrent_programs where concurrent_program_name = " +
                                        "'HOURLY_CP'"));
    }

    @Test
    public void failedActivityFailsTheRequest() throws Exception
    {
        // The text NULL still produces an RRULE element, unlike schedule(null, ...), and this
        // deploy is expected to succeed.
        String _schedule = schedule("NULL", System.currentTimeMillis());
        String[] _result = deploy(s_repos, "AppsCMScheduler", "APPS_UOID", "BROKEN", 6001, _schedule, "exit 3");
        assertEquals(_result[1], "15002", _result[0]);
        // The shell exits with 3, so both the result and the code are 3.
        assertEquals("3/3", execute("BROKEN", _schedule));
        // max reduces the job's requests to one value: status E followed by a completion text that
        // names both the activity and the job.
        assertEquals("E Task BROKEN_ACTIVITY of scheduled job BROKEN ended with result 3",
                     query(s_apps, "select max(r.status_code || ' ' || r.completion_text) from fnd_concurrent_requests r, fnd_concurrent_programs p " +
                                        "where p.concurrent_program_name = 'BROKEN_CP' and r.concurrent_program_id = " +
                                        "p.concurrent_program_id"));
    }

    @Test
    public void stoppedRequestIsCancelledAndFails() throws Exception
    {
        // Starts an hour from now, so the request is still pending when the stop arrives.
        String _schedule = schedule("NULL", System.currentTimeMillis() + 3600000L);
        String[] _result = deploy(s_repos, "AppsCMScheduler", "APPS_UOID", "LATER", 6001, _schedule, "exit 0");
        assertEquals(_result[1], "15002", _result[0]);
        // the request waits for its start an hour on when the execution is stopped
        assertEquals("3/3", execute("LATER", _schedule, 22002));
        // The cancelled request is expected with phase C and status D.
        assertEquals("CD", query(s_apps, "select max(r.phase_code || r.status_code) from fnd_concurrent_requests r, " +
                                         "fnd_concurrent_programs p where p.concurrent_program_name = 'LATER_CP' and " +
                                         "r.concurrent_program_id = p.concurrent_program_id"));
    }

    @Test
    public void scheduledJobRunsItsActivityUntilDropped() throws Exception
    {
        // Deploys to the target schema through the DBMSScheduler adapter, starting a second from
        // now and repeating every minute.
        String[] _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "NIGHTLY", 6001,
                                  schedule("FREQ=MINUTELY;INTERVAL=1", System.currentTimeMillis() + 1000), "exit 0");
        assertEquals(_result[1], "15002", _result[0]);
        // The job runs the stored procedure PNIGHTLY with 8 arguments and keeps the RRULE as its
        // repeat interval.
        assertEquals("STORED_PROCEDURE PNIGHTLY 8 FREQ=MINUTELY;INTERVAL=1",
                     query(s_target, "select job_type || ' ' || job_action || ' ' || number_of_arguments || ' ' || " +
                                     "repeat_interval from user_scheduler_jobs where job_name = 'NIGHTLY'"));
        // Three objects are created per job, named with prefixes P, V and S, and each must be
        // VALID.
        for (String _object : new String[] { "PNIGHTLY", "VNIGHTLY", "SNIGHTLY" })
            assertEquals(_object, "VALID", query(s_target, "select status from user_objects where object_name = ?", _object));
        // the first run starts the activity's task through the service
        await("SUCCEEDED", s_target, "select max(status) from user_scheduler_job_run_details where job_name = 'NIGHTLY'");
        assertEquals("15002 1", query(s_repos, "select audit_status || ' ' || return_result from wb_rt_audit_executions " +
                                               "where task_name = 'NIGHTLY_ACTIVITY'"));
        assertEquals("1", query(s_target, "select run_count from user_scheduler_jobs where job_name = 'NIGHTLY'"));

        // Drop uses an RRULE of NULL and start 0. Afterwards the job and all three objects must be
        // gone.
        _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "NIGHTLY", 6002, schedule("NULL", 0), "exit 0");
        assertEquals(_result[1], "15002", _result[0]);
        assertEquals("0", query(s_target, "select count(*) from user_scheduler_jobs where job_name = 'NIGHTLY'"));
        assertEquals("0", query(s_target, "select count(*) from user_objects where object_name in ('PNIGHTLY', 'VNIGHTLY', " +
                                          "'SNIGHTLY')"));
    }

    @Test
    public void failedActivityFailsTheRun() throws Exception
    {
        // No repeat rule, so after its one run the job is expected to be COMPLETED even though
        // that run FAILED.
        String[] _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "ONCE", 6001, schedule("NULL", 0), "exit 3");
        assertEquals(_result[1], "15002", _result[0]);
        await("FAILED", s_target, "select max(status) from user_scheduler_job_run_details where job_name = 'ONCE'");
        assertEquals("COMPLETED", query(s_target, "select state from user_scheduler_jobs where job_name = 'ONCE'"));
    }

    @Test
    public void scheduleWithoutRepeatRuleFails() throws Exception
    {
        // schedule(null, 0) leaves out the RRULE element altogether, and the DBMSScheduler adapter
        // refuses it.
        String[] _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "NORULE", 6001, schedule(null, 0), "exit 0");
        // The script ends at 15004, and the messages must name the missing RRULE.
        assertEquals(_result[1], "15004", _result[0]);
        assertTrue(_result[1], _result[1].contains("The schedule has no RRULE"));
        // The failure is also recorded on the deployed object, as final status 10004.
        assertEquals("10004", query(s_repos, "select final_status from wb_rt_audit_deployed_objects where object_name = 'NORULE'"));
    }
}
