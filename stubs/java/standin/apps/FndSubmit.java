/*
 * Stands in for the FND_SUBMIT package of an applications database: SET_REQUEST_SET names the set
 * the session submits, SUBMIT_PROGRAM gives the arguments of a program of one of its stages (up to
 * 20), and SUBMIT_SET queues the set as a pending request for the concurrent manager
 * (standin.apps.ConcurrentManager) and gives its id; SET_REPEAT_OPTIONS sets how the session's next
 * request repeats. A failing function returns false (or 0) and
 * leaves its text for FND_MESSAGE.GET.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

public class FndSubmit
{
    private static boolean failed(Fnd.Session session, SQLException e)
    {
        session.m_messages.add(session.m_programMessage != null ? session.m_programMessage : e.getMessage());
        session.m_programMessage = null;
        return false;
    }

    public static boolean set_request_set(Connection conn, String application, String request_set) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        _session.m_programs.clear();
        try
        {
            _session.m_setId = Fnd.setId(conn, _session, request_set, application);
            return true;
        }
        catch (SQLException e)
        {
            _session.m_setId = -1;
            return failed(_session, e);
        }
    }

    public static boolean submit_program(Connection conn, String application, String program, String stage,
                                         String argument1, String argument2, String argument3, String argument4, String argument5,
                                         String argument6, String argument7, String argument8, String argument9, String argument10,
                                         String argument11, String argument12, String argument13, String argument14, String argument15,
                                         String argument16, String argument17, String argument18, String argument19, String argument20)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        try
        {
            if (_session.m_setId < 0)
                throw Fnd.fail(_session, "No request set to submit: call SET_REQUEST_SET first");
            Fnd.programId(conn, _session, program, application);
            Fnd.stageId(conn, _session, _session.m_setId, stage);
        }
        catch (SQLException e)
        {
            return failed(_session, e);
        }
        String[] _arguments = { argument1, argument2, argument3, argument4, argument5, argument6, argument7, argument8, argument9,
                                argument10, argument11, argument12, argument13, argument14, argument15, argument16, argument17,
                                argument18, argument19, argument20 };
        _session.m_programs.add(new Object[] { stage, program, _arguments });
        return true;
    }

    /**
     * Repeat options of the session's next request: every repeat_interval repeat_unit (MINUTES,
     * HOURS, DAYS, MONTHS) from its START or END, until repeat_end_time (DD-MON-YYYY HH24:MI:SS).
     */
    public static boolean set_repeat_options(Connection conn, String repeat_time, int repeat_interval, String repeat_unit,
                                             String repeat_type, String repeat_end_time) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        _session.m_repeat = new Object[] { Integer.valueOf(repeat_interval), repeat_unit,
                                           repeat_type == null ? "START" : repeat_type, Fnd.time(repeat_end_time) };
        return true;
    }

    /** Queues the set named by SET_REQUEST_SET with the arguments SUBMIT_PROGRAM gave, and gives its request id. */
    public static long submit_set(Connection conn, String start_time, boolean sub_request) throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        if (_session.m_setId < 0)
        {
            _session.m_messages.add("No request set to submit: call SET_REQUEST_SET first");
            return 0;
        }
        String _name = Fnd.text(conn, "select user_request_set_name from fnd_request_sets where request_set_id = ?",
                                Long.valueOf(_session.m_setId));
        long _id = Fnd.submit(conn, _session, -1, -1, _session.m_setId, -1, _name, null);
        for (Iterator it = _session.m_programs.iterator(); it.hasNext();)
        {
            Object[] _program = (Object[]) it.next();
            Long _stageId = Long.valueOf(Fnd.stageId(conn, _session, _session.m_setId, (String) _program[0]));
            String[] _arguments = (String[]) _program[2];
            for (int i = 0; i < _arguments.length; i++)
                Fnd.update(conn, "insert into fnd_conc_request_arguments values (?, ?, ?, ?)", Long.valueOf(_id),
                           _stageId, Integer.valueOf(i + 1), _arguments[i]);
        }
        _session.m_setId = -1;
        _session.m_programs.clear();
        return _id;
    }
}
