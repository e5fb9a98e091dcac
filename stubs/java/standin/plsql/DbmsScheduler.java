/*
 * Stands in for the database's DBMS_SCHEDULER package: create_job, set_job_argument_value, enable
 * and drop_job. A job of type EXECUTABLE starts its program with its arguments as a real process
 * on this machine when it is enabled. A job of type STORED_PROCEDURE, enabled, calls its
 * procedure with its arguments in a session of the job's owner at start_date (now when null) and
 * then as its repeat_interval says (FREQ=YEARLY|MONTHLY|WEEKLY|DAILY|HOURLY|MINUTELY|SECONDLY;
 * INTERVAL=n), until end_date, for as long as the process that enabled it runs. Jobs are listed in
 * the caller's USER_SCHEDULER_JOBS while they exist; each run ends with a row in
 * USER_SCHEDULER_JOB_RUN_DETAILS (ERROR# 0, or the error of the failed run with its text in
 * ADDITIONAL_INFO) and, with auto_drop, removes the job once it has no more runs.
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
        String m_type;
        long m_start;
        String m_repeat;
        long m_end;
    }

    private static void createTables(Connection conn) throws SQLException
    {
        Statement stmt = conn.createStatement();
        try
        {
            stmt.execute("create table if not exists user_scheduler_jobs (job_name varchar2(128), job_type varchar2(16), " +
                         "job_action varchar2(4000), number_of_arguments number, enabled varchar2(5), auto_drop varchar2(5), " +
                         "state varchar2(15), comments varchar2(240), start_date timestamp, repeat_interval varchar2(4000), " +
                         "end_date timestamp, run_count number default 0, next_run_date timestamp)");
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

    /**
     * This stub ignores job_class, and it stores no job class for the job, unlike DBMS_SCHEDULER,
     * which places every job in a job class (DEFAULT_JOB_CLASS when none is given). It also lists
     * only the EXECUTABLE and STORED_PROCEDURE job types; any other type, including PLSQL_BLOCK,
     * which DBMS_SCHEDULER runs, is refused with ORA-27475.
     */
    public static void create_job(Connection conn, String job_name, String job_type, String job_action,
                                  int number_of_arguments, Object start_date, String repeat_interval, Object end_date,
                                  String job_class, boolean enabled, boolean auto_drop, String comments) throws SQLException
    {
        String _type = job_type == null ? "EXECUTABLE" : job_type.toUpperCase();
        if (!_type.equals("EXECUTABLE") && !_type.equals("STORED_PROCEDURE"))
            throw new SQLException("ORA-27475: job type " + job_type + " is not supported", "99999", 27475);
        createTables(conn);
        Job _job = new Job();
        _job.m_name = job_name.toUpperCase();
        _job.m_action = job_action;
        _job.m_autoDrop = auto_drop;
        _job.m_type = _type;
        _job.m_start = start_date == null ? System.currentTimeMillis() : millis(start_date);
        _job.m_end = end_date == null ? Long.MAX_VALUE : millis(end_date);
        _job.m_repeat = repeat_interval;
        if (repeat_interval != null)
            next(_job, _job.m_start);
        synchronized (s_jobs)
        {
            if (s_jobs.containsKey(key(conn, job_name)))
                throw new SQLException("ORA-27477: \"" + _job.m_name + "\" already exists", "99999", 27477);
            s_jobs.put(key(conn, job_name), _job);
        }
        update(conn, "insert into user_scheduler_jobs (job_name, job_type, job_action, number_of_arguments, enabled, " +
               "auto_drop, state, comments, start_date, repeat_interval, end_date, next_run_date) " +
               "values (?, ?, ?, ?, 'FALSE', ?, 'DISABLED', ?, ?, ?, ?, ?)",
               new Object[] { _job.m_name, _type, job_action, Integer.valueOf(number_of_arguments),
                              auto_drop ? "TRUE" : "FALSE", comments, new java.sql.Timestamp(_job.m_start), repeat_interval,
                              end_date == null ? null : new java.sql.Timestamp(_job.m_end),
                              new java.sql.Timestamp(_job.m_start) });
        if (enabled)
            enable(conn, job_name);
    }

    /** A time given as a date, a timestamp (with or without its zone) or their text. */
    private static long millis(Object time)
    {
        if (time instanceof java.util.Date)
            return ((java.util.Date) time).getTime();
        if (time instanceof java.time.OffsetDateTime)
            return ((java.time.OffsetDateTime) time).toInstant().toEpochMilli();
        if (time instanceof java.time.ZonedDateTime)
            return ((java.time.ZonedDateTime) time).toInstant().toEpochMilli();
        return java.sql.Timestamp.valueOf(time.toString()).getTime();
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
        // This stub does not check argument_position against the job's number_of_arguments, unlike
        // DBMS_SCHEDULER, which rejects a position outside that range. Runs pass the stored values
        // in position order, so a gap in the positions shifts every later value one place left.
        job(conn, job_name).m_arguments.put(Integer.valueOf(argument_position), argument_value);
    }

    /** The time of the run after the one at time, by the job's repeat interval (ORA-27465 when it has none to go by). */
    private static long next(Job job, long time) throws SQLException
    {
        String _freq = null;
        int _interval = 1;
        // Only FREQ and INTERVAL are read, and every other clause (BYDAY, BYHOUR, BYMINUTE and the
        // like) is skipped without error, unlike the DBMS_SCHEDULER calendar syntax, which applies
        // them. A PL/SQL date expression, which DBMS_SCHEDULER also accepts, finds no FREQ here,
        // so it ends in ORA-27465.
        for (String _part : job.m_repeat.split(";"))
        {
            String[] _pair = _part.split("=", 2);
            if (_pair.length == 2 && _pair[0].trim().equalsIgnoreCase("FREQ"))
                _freq = _pair[1].trim().toUpperCase();
            else if (_pair.length == 2 && _pair[0].trim().equalsIgnoreCase("INTERVAL"))
                _interval = Integer.parseInt(_pair[1].trim());
        }
        String[] _units = { "YEARLY", "MONTHLY", "WEEKLY", "DAILY", "HOURLY", "MINUTELY", "SECONDLY" };
        int[] _fields = { java.util.Calendar.YEAR, java.util.Calendar.MONTH, java.util.Calendar.WEEK_OF_YEAR,
                          java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.MINUTE,
                          java.util.Calendar.SECOND };
        for (int i = 0; i < _units.length; i++)
        {
            if (_units[i].equals(_freq) && _interval > 0)
            {
                java.util.Calendar _calendar = java.util.Calendar.getInstance();
                _calendar.setTimeInMillis(time);
                _calendar.add(_fields[i], _interval);
                return _calendar.getTimeInMillis();
            }
        }
        throw new SQLException("ORA-27465: invalid value " + job.m_repeat + " for attribute REPEAT_INTERVAL", "99999", 27465);
    }

    /**
     * This stub enables exactly one job name, unlike DBMS_SCHEDULER.ENABLE, which also takes a
     * comma-separated list. An EXECUTABLE job starts at once and runs a single time: its
     * start_date, repeat_interval and end_date are ignored, whereas DBMS_SCHEDULER would honour
     * them.
     */
    public static void enable(Connection conn, String name) throws SQLException
    {
        final Job _job = job(conn, name);
        if (_job.m_type.equals("STORED_PROCEDURE"))
        {
            schedule(conn, _job);
            return;
        }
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

    /**
     * Runs a stored procedure job at its times on a thread of its own, each run in a new session of
     * the job's owner (the caller).
     */
    private static void schedule(Connection conn, final Job job) throws SQLException
    {
        final String _user = conn.getMetaData().getUserName().toUpperCase();
        final String[] _login = new String[2];
        PreparedStatement _stmt = conn.prepareStatement("select (select password from sys.standin_users where username = ?), " +
                                                        "(select value from sys.standin_meta where name = 'db_name') from dual");
        try
        {
            _stmt.setString(1, _user);
            java.sql.ResultSet _rs = _stmt.executeQuery();
            _rs.next();
            _login[0] = _rs.getString(1);
            _login[1] = _rs.getString(2);
        }
        finally
        {
            _stmt.close();
        }
        update(conn, "update user_scheduler_jobs set enabled = 'TRUE', state = 'SCHEDULED' where job_name = ?",
               new Object[] { job.m_name });
        Thread _runner = new Thread("DBMS_SCHEDULER " + job.m_name) {
            public void run()
            {
                long _time = job.m_start;
                while (!job.m_dropped && _time >= 0 && _time <= job.m_end)
                {
                    if (System.currentTimeMillis() < _time)
                    {
                        try
                        {
                            Thread.sleep(Math.min(1000, _time - System.currentTimeMillis()));
                        }
                        catch (InterruptedException e)
                        {
                            return;
                        }
                        continue;
                    }
                    try
                    {
                        _time = job.m_repeat == null ? -1 : next(job, _time);
                        runProcedure(_user, _login, job, _time);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        };
        _runner.setDaemon(true);
        _runner.start();
    }

    /** One run of a stored procedure job, recorded in its owner's run details with the time of the next (-1: none). */
    private static void runProcedure(String user, String[] login, Job job, long nextTime) throws SQLException
    {
        Connection _session = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@" + login[1], user, login[0]);
        try
        {
            StringBuilder _call = new StringBuilder("begin ").append(job.m_action).append("(");
            for (int i = 0; i < job.m_arguments.size(); i++)
                _call.append(i == 0 ? "?" : ", ?");
            _call.append("); end;");
            long _start = System.currentTimeMillis();
            update(_session, "update user_scheduler_jobs set state = 'RUNNING' where job_name = ?", new Object[] { job.m_name });
            String _error = null;
            int _code = 0;
            java.sql.CallableStatement _stmt = _session.prepareCall(_call.toString());
            try
            {
                int _index = 0;
                for (Object _value : job.m_arguments.values())
                    _stmt.setObject(++_index, _value);
                _stmt.execute();
            }
            catch (SQLException e)
            {
                _code = e.getErrorCode() == 0 ? 1 : e.getErrorCode();
                _error = e.getMessage();
            }
            finally
            {
                _stmt.close();
            }
            boolean _more = nextTime >= 0 && nextTime <= job.m_end;
            synchronized (job)
            {
                if (job.m_dropped)
                    return;
                update(_session, "insert into user_scheduler_job_run_details (log_id, job_name, status, error#, " +
                       "actual_start_date, additional_info) values (?, ?, ?, ?, ?, ?)",
                       new Object[] { Long.valueOf(_start), job.m_name, _code == 0 ? "SUCCEEDED" : "FAILED",
                                      Integer.valueOf(_code), new java.sql.Timestamp(_start), _error });
                if (!_more && job.m_autoDrop)
                    drop(_session, user + "." + job.m_name, job);
                else
                    update(_session, "update user_scheduler_jobs set state = ?, run_count = run_count + 1, " +
                           "next_run_date = ? where job_name = ?",
                           new Object[] { _more ? "SCHEDULED" : "COMPLETED", _more ? new java.sql.Timestamp(nextTime) : null,
                                          job.m_name });
            }
        }
        finally
        {
            _session.close();
        }
    }

    private static void drop(Connection conn, String key, Job job) throws SQLException
    {
        synchronized (job)
        {
            job.m_dropped = true;
        }
        synchronized (s_jobs)
        {
            s_jobs.remove(key);
        }
        update(conn, "delete from user_scheduler_jobs where job_name = ?", new Object[] { job.m_name });
    }

    public static void drop_job(Connection conn, String job_name, boolean force) throws SQLException
    {
        Job _job = job(conn, job_name);
        // Only a live EXECUTABLE process counts as running here. A STORED_PROCEDURE job in the
        // middle of a run is dropped without ORA-27478 even when force is false, unlike
        // DBMS_SCHEDULER, which refuses to drop any running job unless force is set.
        if (_job.m_process != null && _job.m_process.isAlive())
        {
            if (!force)
                throw new SQLException("ORA-27478: job \"" + _job.m_name + "\" is running", "99999", 27478);
            _job.m_process.destroy();
        }
        drop(conn, key(conn, job_name), _job);
    }
}
