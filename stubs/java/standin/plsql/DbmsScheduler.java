/*
 * Stands in for the database's DBMS_SCHEDULER package, for jobs of type EXECUTABLE: create_job,
 * set_job_argument_value, enable (which starts the job's program with its arguments as a real
 * process on this machine) and drop_job. Jobs are listed in the caller's USER_SCHEDULER_JOBS while
 * they exist; each run ends with a row in USER_SCHEDULER_JOB_RUN_DETAILS (ERROR# 0, or 27369 with
 * the exit code in ADDITIONAL_INFO) and, with auto_drop, removes the job.
 */
package standin.plsql;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DbmsScheduler
{
    private static final Map s_jobs = new HashMap();

    private static class Job
    {
        String m_name;
        String m_action;
        boolean m_autoDrop;
        Map m_arguments = new TreeMap();
        Process m_process;
        boolean m_dropped;
    }

    private static void createTables(Connection conn) throws SQLException
    {
        Statement stmt = conn.createStatement();
        try
        {
            stmt.execute("create table if not exists user_scheduler_jobs (job_name varchar2(128), job_type varchar2(16), " +
                         "job_action varchar2(4000), number_of_arguments number, enabled varchar2(5), auto_drop varchar2(5), " +
                         "state varchar2(15), comments varchar2(240))");
            stmt.execute("create table if not exists user_scheduler_job_run_details (log_id number, job_name varchar2(128), " +
                         "status varchar2(30), error# number, actual_start_date timestamp, run_duration interval day to second, " +
                         "additional_info varchar2(4000))");
        }
        finally
        {
            stmt.close();
        }
    }

    private static String key(Connection conn, String jobName) throws SQLException
    {
        return conn.getMetaData().getUserName().toUpperCase() + "." + jobName.toUpperCase();
    }

    private static void update(Connection conn, String sql, Object[] values) throws SQLException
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

    public static void create_job(Connection conn, String job_name, String job_type, String job_action,
                                  int number_of_arguments, Object start_date, String repeat_interval, Object end_date,
                                  String job_class, boolean enabled, boolean auto_drop, String comments) throws SQLException
    {
        if (job_type != null && !job_type.equalsIgnoreCase("EXECUTABLE"))
            throw new SQLException("ORA-27475: job type " + job_type + " is not supported", "99999", 27475);
        createTables(conn);
        Job _job = new Job();
        _job.m_name = job_name.toUpperCase();
        _job.m_action = job_action;
        _job.m_autoDrop = auto_drop;
        synchronized (s_jobs)
        {
            if (s_jobs.containsKey(key(conn, job_name)))
                throw new SQLException("ORA-27477: \"" + _job.m_name + "\" already exists", "99999", 27477);
            s_jobs.put(key(conn, job_name), _job);
        }
        update(conn, "insert into user_scheduler_jobs values (?, 'EXECUTABLE', ?, ?, 'FALSE', ?, 'DISABLED', ?)",
               new Object[] { _job.m_name, job_action, Integer.valueOf(number_of_arguments),
                              auto_drop ? "TRUE" : "FALSE", comments });
        if (enabled)
            enable(conn, job_name);
    }

    private static Job job(Connection conn, String jobName) throws SQLException
    {
        synchronized (s_jobs)
        {
            Job _job = (Job) s_jobs.get(key(conn, jobName));
            if (_job == null)
                throw new SQLException("ORA-27476: \"" + jobName.toUpperCase() + "\" does not exist", "99999", 27476);
            return _job;
        }
    }

    public static void set_job_argument_value(Connection conn, String job_name, int argument_position, String argument_value)
        throws SQLException
    {
        job(conn, job_name).m_arguments.put(Integer.valueOf(argument_position), argument_value);
    }

    public static void enable(Connection conn, String name) throws SQLException
    {
        final Job _job = job(conn, name);
        final Connection _conn = conn;
        final String _key = key(conn, name);
        List _command = new ArrayList();
        _command.add(_job.m_action);
        _command.addAll(_job.m_arguments.values());
        update(conn, "update user_scheduler_jobs set enabled = 'TRUE', state = 'RUNNING' where job_name = ?",
               new Object[] { _job.m_name });
        final long _start = System.currentTimeMillis();
        String _info = null;
        try
        {
            ProcessBuilder _builder = new ProcessBuilder(_command);
            _builder.redirectErrorStream(true);
            _job.m_process = _builder.start();
        }
        catch (Exception e)
        {
            _job.m_process = null;
            _info = "ORA-27370: job slave failed to launch a job of type EXECUTABLE: " + e.getMessage();
        }
        final String _launchError = _info;
        Thread _runner = new Thread("DBMS_SCHEDULER " + _job.m_name) {
            public void run()
            {
                int _code = -1;
                String _text = _launchError;
                try
                {
                    if (_job.m_process != null)
                    {
                        ByteArrayOutputStream _output = new ByteArrayOutputStream();
                        InputStream _in = _job.m_process.getInputStream();
                        _in.transferTo(_output);
                        _code = _job.m_process.waitFor();
                        if (_code != 0)
                            _text = "ORA-27369: job of type EXECUTABLE failed with exit code: " + _code + " " + _output.toString().trim();
                    }
                    synchronized (_conn)
                    {
                        if (!_job.m_dropped)
                        {
                            update(_conn, "insert into user_scheduler_job_run_details (log_id, job_name, status, error#, " +
                                   "actual_start_date, additional_info) values (?, ?, ?, ?, ?, ?)",
                                   new Object[] { Long.valueOf(_start), _job.m_name, _code == 0 ? "SUCCEEDED" : "FAILED",
                                                  Integer.valueOf(_code == 0 ? 0 : 27369), new java.sql.Timestamp(_start), _text });
                            if (_job.m_autoDrop)
                                drop(_conn, _key, _job);
                            else
                                update(_conn, "update user_scheduler_jobs set state = 'SUCCEEDED' where job_name = ?",
                                       new Object[] { _job.m_name });
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        _runner.setDaemon(true);
        _runner.start();
    }

    private static void drop(Connection conn, String key, Job job) throws SQLException
    {
        job.m_dropped = true;
        synchronized (s_jobs)
        {
            s_jobs.remove(key);
        }
        update(conn, "delete from user_scheduler_jobs where job_name = ?", new Object[] { job.m_name });
    }

    public static void drop_job(Connection conn, String job_name, boolean force) throws SQLException
    {
        Job _job = job(conn, job_name);
        if (_job.m_process != null && _job.m_process.isAlive())
        {
            if (!force)
                throw new SQLException("ORA-27478: job \"" + _job.m_name + "\" is running", "99999", 27478);
            _job.m_process.destroy();
        }
        drop(conn, key(conn, job_name), _job);
    }
}
