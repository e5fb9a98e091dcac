package oracle.wh.runtime.platform.adapter.scheduler;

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

/**
 * Deploys schedules of jobs through the scheduler adapters of the running service, as the design
 * client queues them: the job's object with its schedule, and the audited tasks of the job and its
 * activity.
 */
public class SchedulerAdaptersTest
{
    private static Connection s_repos;
    private static Connection s_target;

    static Connection login(String service, String user, String password) throws Exception
    {
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + service, user, password);
    }

    static void update(Connection conn, String sql, Object... values) throws Exception
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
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

    /** Waits until the query gives the value, and fails with what it gives then when it never does. */
    static void await(String expected, Connection conn, String sql, Object... values) throws Exception
    {
        String _value = null;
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
        new ProfileManager("localhost", "1521", "RTSVC", "RT", "rt", false, false).processProfile(
            new CdProfile(new InputStreamReader(ProfileManager.class.getResourceAsStream("profile/Scheduler.xml")), false));
        update(repos, "insert into wb_rt_def_object_types values (9001, 'ScheduledJob')");
        update(repos, "insert into wb_rt_def_object_types values (9002, 'ShellTask')");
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
        update(repos, "insert into wb_rt_audit_objects (audit_object_id, audit_unit_id, object_uoid, object_type_id) " +
                      "values (?, ?, ?, 9001)", objectId, deploymentId, job + "_UOID");
        String[][] _tasks = { { job, "9001" }, { job + "_ACTIVITY", "9002" } };
        for (int i = 0; i < _tasks.length; i++)
        {
            long _task = objectId * 10 + i;
            update(repos, "insert into wb_rt_audit_tasks (audit_task_id, audit_object_id, execution_store_uoid, " +
                          "execution_operator_id, execution_object_uoid, execution_object_type_id, " +
                          "execution_object_store_uoid, task_name) select ?, ?, s.store_uoid, o.execution_operator_id, ?, ?, " +
                          "s.store_uoid, ? from wb_rt_stores s, wb_rt_def_execution_operators o where s.store_name = ? " +
                          "and o.operator_name = 'Shell'", _task, objectId, _tasks[i][0] + "_UOID",
                   Integer.valueOf(_tasks[i][1]), _tasks[i][0], location);
        }
        update(repos, "insert into wb_rt_audit_parameter_deflts values (?, 9001, '/bin/sh')", objectId * 10 + 1);
        update(repos, "insert into wb_rt_audit_parameter_deflts values (?, 9002, ?)", objectId * 10 + 1, "|-c|" + command);
    }

    static long nextId(Connection repos) throws Exception
    {
        return Long.parseLong(query(repos, "select wb_rt_audit_seq.nextval from dual"));
    }

    /**
     * Queues the deployment of the schedule of the job (action 6001 create, 6002 drop) to the store
     * through the adapter, with the job's tasks, and waits until the service has served it; gives
     * the script's status and the messages reported.
     */
    static String[] deploy(Connection repos, String adapter, String store, String job, int action, String schedule,
                           String command) throws Exception
    {
        long _id = nextId(repos);
        long _object = nextId(repos);
        long _script = nextId(repos);
        update(repos, "insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                      "object_name, object_uoid, object_type_name) values (?, ?, 1, ?, ?, 'ScheduledJob')",
               _object, _id, job, job + "_UOID");
        update(repos, "insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, position, " +
                      "script_name, action, script_text, audit_status) values (?, ?, ?, 1, ?, ?, ?, 15005)",
               _script, _id, _object, job, action, schedule);
        addTasks(repos, _object, _id, job, query(repos, "select store_name from wb_rt_stores where store_uoid = ?", store),
                 command);
        update(repos, "insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid) values (?, ?, ?)",
               _id, adapter, store);
        for (int i = 0; i < 240 && query(repos, "select audit_status from wb_rt_audit_deployments where " +
                                         "audit_deployment_id = ? and audit_status in (15002, 15004)", _id) == null; i++)
            Thread.sleep(250);
        StringBuffer _messages = new StringBuffer();
        PreparedStatement stmt = repos.prepareStatement("select message_text from wb_rt_audit_messages where audit_id in " +
                                                        "(?, ?, ?) order by created_on");
        stmt.setLong(1, _id);
        stmt.setLong(2, _object);
        stmt.setLong(3, _script);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
            _messages.append(rs.getString(1)).append('\n');
        stmt.close();
        return new String[] { query(repos, "select audit_status from wb_rt_audit_scripts where audit_script_id = ?", _script),
                              _messages.toString() };
    }

    static String schedule(String rrule, long start)
    {
        return "<Schedule>" + (rrule == null ? "" : "<RRULE>" + rrule + "</RRULE>") + "<DTSTART>" + start +
               "</DTSTART><DTEND>NULL</DTEND><TZID>Europe/London</TZID></Schedule>";
    }

    @BeforeClass
    public static void startService() throws Exception
    {
        RunningService.start();
        s_repos = login("RTSVC", "RT", "rt");
        s_target = login("RTSVC", "TGT", "tgt");
        setUpRepository(s_repos);
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        if (s_repos != null)
        {
            s_target.close();
            s_repos.close();
        }
        RunningService.stop();
    }

    @Test
    public void scheduledJobRunsItsActivityUntilDropped() throws Exception
    {
        String[] _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "NIGHTLY", 6001,
                                  schedule("FREQ=MINUTELY;INTERVAL=1", System.currentTimeMillis() + 1000), "exit 0");
        assertEquals(_result[1], "15002", _result[0]);
        assertEquals("STORED_PROCEDURE PNIGHTLY 8 FREQ=MINUTELY;INTERVAL=1",
                     query(s_target, "select job_type || ' ' || job_action || ' ' || number_of_arguments || ' ' || " +
                                     "repeat_interval from user_scheduler_jobs where job_name = 'NIGHTLY'"));
        for (String _object : new String[] { "PNIGHTLY", "VNIGHTLY", "SNIGHTLY" })
            assertEquals(_object, "VALID", query(s_target, "select status from user_objects where object_name = ?", _object));
        // the first run starts the activity's task through the service
        await("SUCCEEDED", s_target, "select max(status) from user_scheduler_job_run_details where job_name = 'NIGHTLY'");
        assertEquals("15002 1", query(s_repos, "select audit_status || ' ' || return_result from wb_rt_audit_executions " +
                                               "where task_name = 'NIGHTLY_ACTIVITY'"));
        assertEquals("1", query(s_target, "select run_count from user_scheduler_jobs where job_name = 'NIGHTLY'"));

        _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "NIGHTLY", 6002, schedule("NULL", 0), "exit 0");
        assertEquals(_result[1], "15002", _result[0]);
        assertEquals("0", query(s_target, "select count(*) from user_scheduler_jobs where job_name = 'NIGHTLY'"));
        assertEquals("0", query(s_target, "select count(*) from user_objects where object_name in ('PNIGHTLY', 'VNIGHTLY', " +
                                          "'SNIGHTLY')"));
    }

    @Test
    public void failedActivityFailsTheRun() throws Exception
    {
        String[] _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "ONCE", 6001, schedule("NULL", 0), "exit 3");
        assertEquals(_result[1], "15002", _result[0]);
        await("FAILED", s_target, "select max(status) from user_scheduler_job_run_details where job_name = 'ONCE'");
        assertEquals("COMPLETED", query(s_target, "select state from user_scheduler_jobs where job_name = 'ONCE'"));
    }

    @Test
    public void scheduleWithoutRepeatRuleFails() throws Exception
    {
        String[] _result = deploy(s_repos, "DBMSScheduler", "TGT_UOID", "NORULE", 6001, schedule(null, 0), "exit 0");
        assertEquals(_result[1], "15004", _result[0]);
        assertTrue(_result[1], _result[1].contains("The schedule has no RRULE"));
    }
}
