/*
 * Stands in for the concurrent manager of an applications database, and sets up the database's
 * FND tables (fnd_tables.sql: the FND application, the SYSADMIN user with the System Administrator
 * responsibility, the base language US) in the schema of the user it logs in as. Then, every
 * standin.apps.sleep milliseconds (default 1000), it moves the pending requests on: a request set
 * starts with its start stage, a stage request starts its programs, each program request runs its
 * executable (a PL/SQL stored procedure called with errbuf, retcode and the request's arguments;
 * retcode 0 completes it normally, 1 with a warning, 2 with an error), a stage completes with the
 * worst status of its programs and hands on to the stage its success, warning or error link names,
 * and the set completes with the status of its last stage. A program request waits for its requested
 * start date; one with repeat options is queued again for its next start once it has completed,
 * until its resubmit end date. Phases: P pending, R running,
 * C completed. Usage: ConcurrentManager <connect string> <user> <password>, where the connect
 * string is host:port:sid or a TNS descriptor; it runs until it is stopped.
 */
package standin.apps;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

public class ConcurrentManager
{
    private final Connection m_conn;

    public ConcurrentManager(Connection conn)
    {
        m_conn = conn;
    }

    static String phaseName(String code)
    {
        return "P".equals(code) ? "PENDING" : "R".equals(code) ? "RUNNING" : "C".equals(code) ? "COMPLETE" : "INACTIVE";
    }

    static String statusName(String code)
    {
        return "G".equals(code) ? "WARNING" : "E".equals(code) ? "ERROR" : "D".equals(code) ? "CANCELLED" :
               "X".equals(code) ? "TERMINATED" : "NORMAL";
    }

    /** Creates the FND tables and their first rows where they are missing. */
    public void install() throws Exception
    {
        InputStream _in = ConcurrentManager.class.getResourceAsStream("fnd_tables.sql");
        String _script = new String(_in.readAllBytes(), StandardCharsets.UTF_8);
        _in.close();
        Statement _stmt = m_conn.createStatement();
        try
        {
            StringBuilder _statement = new StringBuilder();
            for (String _line : _script.split("\n"))
            {
                if (_line.startsWith("--"))
                    continue;
                _statement.append(_line).append('\n');
                if (_line.trim().endsWith(";"))
                {
                    String _sql = _statement.toString().trim();
                    _stmt.execute(_sql.substring(0, _sql.length() - 1));
                    _statement.setLength(0);
                }
            }
        }
        finally
        {
            _stmt.close();
        }
    }

    private List ids(String sql) throws SQLException
    {
        return Fnd.rows(m_conn, sql);
    }

    private static Long id(Object row)
    {
        return Long.valueOf(((Number) ((Object[]) row)[0]).longValue());
    }

    private void setPhase(Long requestId, String phase, String status, String text) throws SQLException
    {
        Fnd.update(m_conn, "update fnd_concurrent_requests set phase_code = ?, status_code = ?, completion_text = ?, " +
                   "completion_code = ?, actual_start_date = coalesce(actual_start_date, current_timestamp), " +
                   "actual_completion_date = case when ? = 'C' then current_timestamp end where request_id = ?",
                   phase, status, text, "C".equals(phase) ? statusName(status) : null, phase, requestId);
    }

    /** One pass over the requests. */
    public void cycle() throws SQLException
    {
        for (Iterator it = ids("select request_id, parent_request_id, request_set_stage_id from fnd_concurrent_requests " +
                               "where phase_code = 'R' and request_set_stage_id is not null and " +
                               "concurrent_program_id is null").iterator(); it.hasNext();)
        {
            Object[] _stage = (Object[]) it.next();
            completeStage(id(_stage), Long.valueOf(((Number) _stage[1]).longValue()),
                          Long.valueOf(((Number) _stage[2]).longValue()));
        }
        for (Iterator it = ids("select request_id from fnd_concurrent_requests where phase_code = 'P' and " +
                               "concurrent_program_id is not null and (requested_start_date is null or " +
                               "requested_start_date <= current_timestamp) order by request_id").iterator(); it.hasNext();)
        {
            Long _request = id(it.next());
            runProgram(_request);
            resubmit(_request);
        }
        for (Iterator it = ids("select request_id from fnd_concurrent_requests where phase_code = 'P' and " +
                               "request_set_stage_id is not null and concurrent_program_id is null").iterator(); it.hasNext();)
            setPhase(id(it.next()), "R", "R", null);
        for (Iterator it = ids("select request_id, request_set_id from fnd_concurrent_requests where phase_code = 'P' " +
                               "and request_set_stage_id is null and request_set_id is not null").iterator(); it.hasNext();)
        {
            Object[] _set = (Object[]) it.next();
            Long _setRequest = id(_set);
            setPhase(_setRequest, "R", "R", null);
            long _start = Fnd.number(m_conn, "select min(request_set_stage_id) from fnd_request_set_stages where " +
                                     "request_set_id = ? and start_stage = 'Y'", _set[1]);
            if (_start < 0)
                _start = Fnd.number(m_conn, "select request_set_stage_id from fnd_request_set_stages where " +
                                    "request_set_id = ? order by display_sequence limit 1", _set[1]);
            if (_start < 0)
                setPhase(_setRequest, "C", "E", "The request set has no stages");
            else
                startStage(_setRequest, ((Number) _set[1]).longValue(), _start);
        }
    }

    /** Queues a stage of a running set and its programs, with the arguments submitted for the stage or else its defaults. */
    private void startStage(Long setRequest, long setId, long stageId) throws SQLException
    {
        Fnd.Session _manager = new Fnd.Session();
        String _name = Fnd.text(m_conn, "select user_stage_name from fnd_request_set_stages where request_set_stage_id = ?",
                                Long.valueOf(stageId));
        long _stageRequest = Fnd.submit(m_conn, _manager, setRequest.longValue(), -1, setId, stageId, _name, null);
        List _programs = Fnd.rows(m_conn, "select request_set_program_id, concurrent_program_id from " +
                                  "fnd_request_set_programs where request_set_stage_id = ? order by sequence",
                                  Long.valueOf(stageId));
        for (Iterator it = _programs.iterator(); it.hasNext();)
        {
            Object[] _program = (Object[]) it.next();
            List _args = Fnd.rows(m_conn, "select argument_number, argument_value from fnd_conc_request_arguments " +
                                  "where request_id = ? and request_set_stage_id = ?", setRequest, Long.valueOf(stageId));
            if (_args.isEmpty())
                _args = Fnd.rows(m_conn, "select cast(substring(application_column_name, 10) as int), default_value " +
                                 "from fnd_request_set_program_args where request_set_program_id = ?", _program[0]);
            int _count = (int) Fnd.number(m_conn, "select count(*) from fnd_concurrent_program_params where " +
                                          "concurrent_program_id = ?", _program[1]);
            String[] _arguments = new String[_count];
            for (Iterator a = _args.iterator(); a.hasNext();)
            {
                Object[] _arg = (Object[]) a.next();
                int _n = ((Number) _arg[0]).intValue();
                if (_n >= 1 && _n <= _count)
                    _arguments[_n - 1] = (String) _arg[1];
            }
            String _program_name = Fnd.text(m_conn, "select user_concurrent_program_name from fnd_concurrent_programs " +
                                            "where concurrent_program_id = ?", _program[1]);
            Fnd.submit(m_conn, _manager, _stageRequest, ((Number) _program[1]).longValue(), -1, -1, _program_name,
                       _arguments);
        }
    }

    /** Completes a running stage whose programs have all completed, and starts the stage its link names or ends the set. */
    private void completeStage(Long stageRequest, Long setRequest, Long stageId) throws SQLException
    {
        List _programs = Fnd.rows(m_conn, "select phase_code, status_code from fnd_concurrent_requests where " +
                                  "parent_request_id = ?", stageRequest);
        String _status = "C";
        for (Iterator it = _programs.iterator(); it.hasNext();)
        {
            Object[] _program = (Object[]) it.next();
            if (!"C".equals(_program[0]))
                return;
            if ("E".equals(_program[1]) || ("G".equals(_program[1]) && !"E".equals(_status)))
                _status = (String) _program[1];
        }
        setPhase(stageRequest, "C", _status, null);
        String _link = "C".equals(_status) ? "success_link" : "G".equals(_status) ? "warning_link" : "error_link";
        long _next = Fnd.number(m_conn, "select " + _link + " from fnd_request_set_stages where request_set_stage_id = ?",
                                stageId);
        if (_next < 0)
            setPhase(setRequest, "C", _status, null);
        else
            startStage(setRequest, Fnd.number(m_conn, "select request_set_id from fnd_request_set_stages where " +
                                              "request_set_stage_id = ?", stageId), _next);
    }

    /** Runs a pending program request's executable. */
    private void runProgram(Long requestId) throws SQLException
    {
        setPhase(requestId, "R", "R", null);
        List _exe = Fnd.rows(m_conn, "select e.execution_method_code, e.execution_file_name, p.concurrent_program_id " +
                             "from fnd_concurrent_requests r, fnd_concurrent_programs p, fnd_executables e where " +
                             "r.request_id = ? and p.concurrent_program_id = r.concurrent_program_id and " +
                             "e.executable_id = p.executable_id", requestId);
        if (_exe.isEmpty() || !"I".equals(((Object[]) _exe.get(0))[0]))
        {
            setPhase(requestId, "C", "E", "The stand-in runs only PL/SQL stored procedure executables");
            return;
        }
        Object[] _row = (Object[]) _exe.get(0);
        List _args = Fnd.rows(m_conn, "select argument_value from fnd_conc_request_arguments where request_id = ? " +
                              "order by argument_number", requestId);
        // the arguments of the program's parameters; a request submitted alone carries all twenty
        int _count = (int) Fnd.number(m_conn, "select count(*) from fnd_concurrent_program_params where " +
                                      "concurrent_program_id = ?", _row[2]);
        if (_args.size() > _count)
            _args = _args.subList(0, _count);
        StringBuilder _call = new StringBuilder("begin ").append(_row[1]).append("(?, ?");
        for (int i = 0; i < _args.size(); i++)
            _call.append(", ?");
        _call.append("); end;");
        String _status;
        String _text;
        FndGlobal.s_request.set(requestId);
        try
        {
            CallableStatement _stmt = m_conn.prepareCall(_call.toString());
            try
            {
                _stmt.registerOutParameter(1, Types.VARCHAR);
                _stmt.registerOutParameter(2, Types.INTEGER);
                for (int i = 0; i < _args.size(); i++)
                    _stmt.setString(i + 3, (String) ((Object[]) _args.get(i))[0]);
                _stmt.execute();
                int _code = _stmt.getInt(2);
                _status = _code == 0 ? "C" : _code == 1 ? "G" : "E";
                _text = _stmt.getString(1);
            }
            finally
            {
                _stmt.close();
            }
        }
        catch (SQLException e)
        {
            _status = "E";
            _text = e.getMessage();
        }
        finally
        {
            FndGlobal.s_request.remove();
        }
        setPhase(requestId, "C", _status, _text == null || _text.length() <= 240 ? _text : _text.substring(0, 240));
    }

    /**
     * Queues the next run of a completed repeating program request: its repeat interval after its
     * start (or its completion, type END), unless that is past its resubmit end date.
     */
    private void resubmit(Long requestId) throws SQLException
    {
        List _rows = Fnd.rows(m_conn, "select resubmit_interval, resubmit_interval_unit_code, resubmit_interval_type_code, " +
                              "coalesce(requested_start_date, actual_start_date), actual_completion_date, resubmit_end_date, " +
                              "concurrent_program_id, description, requested_by, responsibility_id from fnd_concurrent_requests " +
                              "where request_id = ? and resubmit_interval is not null", requestId);
        if (_rows.isEmpty())
            return;
        Object[] _row = (Object[]) _rows.get(0);
        String[] _units = { "MINUTES", "HOURS", "DAYS", "MONTHS" };
        int[] _fields = { java.util.Calendar.MINUTE, java.util.Calendar.HOUR_OF_DAY, java.util.Calendar.DAY_OF_MONTH,
                          java.util.Calendar.MONTH };
        java.util.Calendar _next = java.util.Calendar.getInstance();
        _next.setTime((java.util.Date) ("END".equals(_row[2]) ? _row[4] : _row[3]));
        for (int i = 0; i < _units.length; i++)
            if (_units[i].equals(_row[1]))
                _next.add(_fields[i], ((Number) _row[0]).intValue());
        if (_row[5] != null && _next.getTime().after((java.util.Date) _row[5]))
            return;
        List _args = Fnd.rows(m_conn, "select argument_value from fnd_conc_request_arguments where request_id = ? " +
                              "order by argument_number", requestId);
        String[] _arguments = new String[_args.size()];
        for (int i = 0; i < _arguments.length; i++)
            _arguments[i] = (String) ((Object[]) _args.get(i))[0];
        Fnd.Session _owner = new Fnd.Session();
        _owner.m_userId = ((Number) _row[8]).longValue();
        _owner.m_respId = ((Number) _row[9]).longValue();
        long _id = Fnd.submit(m_conn, _owner, -1, ((Number) _row[6]).longValue(), -1, -1, (String) _row[7], _arguments);
        Fnd.update(m_conn, "update fnd_concurrent_requests set requested_start_date = ?, resubmit_interval = ?, " +
                   "resubmit_interval_unit_code = ?, resubmit_interval_type_code = ?, resubmit_end_date = ? " +
                   "where request_id = ?", new java.sql.Timestamp(_next.getTimeInMillis()), _row[0], _row[1], _row[2],
                   _row[5], Long.valueOf(_id));
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 3)
        {
            System.out.println("Usage: ConcurrentManager <connect string> <user> <password>");
            System.exit(1);
        }
        Class.forName("oracle.jdbc.driver.OracleDriver");
        Connection _conn = DriverManager.getConnection("jdbc:oracle:thin:@" + args[0], args[1], args[2]);
        ConcurrentManager _manager = new ConcurrentManager(_conn);
        _manager.install();
        long _sleep = Long.getLong("standin.apps.sleep", 1000L).longValue();
        System.out.println("Concurrent manager started for " + args[1] + "@" + args[0]);
        while (true)
        {
            _manager.cycle();
            Thread.sleep(_sleep);
        }
    }
}
