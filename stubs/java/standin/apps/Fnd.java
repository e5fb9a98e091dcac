/*
 * Part of the applications database stand-in (stands in for the foundation layer of an
 * applications database): what the FND_* package classes share - the state each database session
 * keeps between calls (the applications context of FND_GLOBAL, the request set being submitted
 * through FND_SUBMIT, the messages of failed calls) and small SQL helpers over the FND tables of
 * fnd_tables.sql, which are in the schema of the session's user.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class Fnd
{
    static final class Session
    {
        long m_userId = -1;
        long m_respId = -1;
        long m_respApplId = -1;
        String m_programMessage;
        LinkedList m_messages = new LinkedList();
        long m_setId = -1;
        /** Programs given by SUBMIT_PROGRAM for the set: { stage name, program name, String[] arguments } */
        List m_programs = new ArrayList();
        /** Repeat options SET_REPEAT_OPTIONS gave for the next request: { interval, unit, type, end time } */
        Object[] m_repeat;
    }

    private static final Map s_sessions = new HashMap();

    private Fnd()
    {
    }

    /** The state of the caller's session. */
    static Session session(Connection conn) throws SQLException
    {
        String _key = conn.getMetaData().getURL() + "#" + text(conn, "select session_id() from dual");
        synchronized (s_sessions)
        {
            Session _session = (Session) s_sessions.get(_key);
            if (_session == null)
            {
                _session = new Session();
                s_sessions.put(_key, _session);
            }
            return _session;
        }
    }

    /** Starts a call of FND_PROGRAM or FND_SET: the message of an earlier failure is dropped. */
    static Session begin(Connection conn) throws SQLException
    {
        Session _session = session(conn);
        _session.m_programMessage = null;
        return _session;
    }

    /** A failure of an FND_PROGRAM or FND_SET call, whose text FND_PROGRAM.MESSAGE then gives. */
    static SQLException fail(Session session, String text)
    {
        session.m_programMessage = text;
        return new SQLException("ORA-20000: " + text, "99999", 20000);
    }

    static String text(Connection conn, String sql, Object... values) throws SQLException
    {
        PreparedStatement _stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                _stmt.setObject(i + 1, values[i]);
            ResultSet _rs = _stmt.executeQuery();
            return _rs.next() ? _rs.getString(1) : null;
        }
        finally
        {
            _stmt.close();
        }
    }

    static long number(Connection conn, String sql, Object... values) throws SQLException
    {
        String _value = text(conn, sql, values);
        return _value == null ? -1 : Long.parseLong(_value);
    }

    static List rows(Connection conn, String sql, Object... values) throws SQLException
    {
        PreparedStatement _stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                _stmt.setObject(i + 1, values[i]);
            ResultSet _rs = _stmt.executeQuery();
            List _rows = new ArrayList();
            int _columns = _rs.getMetaData().getColumnCount();
            while (_rs.next())
            {
                Object[] _row = new Object[_columns];
                for (int i = 0; i < _columns; i++)
                    _row[i] = _rs.getObject(i + 1);
                _rows.add(_row);
            }
            return _rows;
        }
        finally
        {
            _stmt.close();
        }
    }

    static int update(Connection conn, String sql, Object... values) throws SQLException
    {
        PreparedStatement _stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                _stmt.setObject(i + 1, values[i]);
            return _stmt.executeUpdate();
        }
        finally
        {
            _stmt.close();
        }
    }

    static long nextId(Connection conn) throws SQLException
    {
        return number(conn, "select fnd_s.nextval from dual");
    }

    /** The id of the application of that short name, or a failure naming it. */
    static long applicationId(Connection conn, Session session, String shortName) throws SQLException
    {
        long _id = number(conn, "select application_id from fnd_application where application_short_name = ?", shortName);
        if (_id < 0)
            throw fail(session, "Invalid application " + shortName);
        return _id;
    }

    static long programId(Connection conn, Session session, String shortName, String application) throws SQLException
    {
        long _id = number(conn, "select p.concurrent_program_id from fnd_concurrent_programs p, fnd_application a " +
                          "where a.application_id = p.application_id and p.concurrent_program_name = ? " +
                          "and a.application_short_name = ?", shortName, application);
        if (_id < 0)
            throw fail(session, "Concurrent program " + application + " " + shortName + " does not exist");
        return _id;
    }

    static long setId(Connection conn, Session session, String shortName, String application) throws SQLException
    {
        long _id = number(conn, "select s.request_set_id from fnd_request_sets s, fnd_application a " +
                          "where a.application_id = s.application_id and s.request_set_name = ? " +
                          "and a.application_short_name = ?", shortName, application);
        if (_id < 0)
            throw fail(session, "Request set " + application + " " + shortName + " does not exist");
        return _id;
    }

    static long stageId(Connection conn, Session session, long setId, String stage) throws SQLException
    {
        long _id = number(conn, "select request_set_stage_id from fnd_request_set_stages where request_set_id = ? " +
                          "and stage_name = ?", Long.valueOf(setId), stage);
        if (_id < 0)
            throw fail(session, "Stage " + stage + " does not exist");
        return _id;
    }

    /** A time as the FND packages take it, DD-MON-YYYY HH24:MI:SS, or null. */
    static java.sql.Timestamp time(String text) throws SQLException
    {
        if (text == null || text.trim().length() == 0)
            return null;
        try
        {
            return new java.sql.Timestamp(new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", java.util.Locale.ENGLISH)
                                          .parse(text.trim()).getTime());
        }
        catch (java.text.ParseException e)
        {
            throw new SQLException("ORA-01843: not a valid time: " + text, "22008", 1843);
        }
    }

    /** Gives a submitted request its requested start time and the repeat options the session set for it. */
    static void schedule(Connection conn, Session session, long requestId, String startTime) throws SQLException
    {
        Object[] _repeat = session.m_repeat != null ? session.m_repeat : new Object[4];
        session.m_repeat = null;
        update(conn, "update fnd_concurrent_requests set requested_start_date = ?, resubmit_interval = ?, " +
               "resubmit_interval_unit_code = ?, resubmit_interval_type_code = ?, resubmit_end_date = ? where request_id = ?",
               time(startTime), _repeat[0], _repeat[1], _repeat[2], _repeat[3], Long.valueOf(requestId));
    }

    /** Inserts a pending request and its arguments and gives its id. */
    static long submit(Connection conn, Session session, long parentId, long programId, long setId, long stageId,
                       String description, String[] arguments) throws SQLException
    {
        long _id = nextId(conn);
        update(conn, "insert into fnd_concurrent_requests (request_id, parent_request_id, phase_code, status_code, " +
               "description, concurrent_program_id, request_set_id, request_set_stage_id, requested_by, " +
               "responsibility_id, request_date) values (?, ?, 'P', 'I', ?, ?, ?, ?, ?, ?, current_timestamp)",
               Long.valueOf(_id), parentId < 0 ? null : Long.valueOf(parentId), description,
               programId < 0 ? null : Long.valueOf(programId), setId < 0 ? null : Long.valueOf(setId),
               stageId < 0 ? null : Long.valueOf(stageId), Long.valueOf(session.m_userId), Long.valueOf(session.m_respId));
        if (arguments != null)
            for (int i = 0; i < arguments.length; i++)
                update(conn, "insert into fnd_conc_request_arguments values (?, null, ?, ?)", Long.valueOf(_id),
                       Integer.valueOf(i + 1), arguments[i]);
        return _id;
    }
}
