/*
 * Stands in for the FND_GLOBAL package of an applications database: APPS_INITIALIZE sets the
 * session's user, responsibility and application by id; USER_ID gives the user; CONC_REQUEST_ID
 * gives the concurrent request whose program runs on this thread (set by the concurrent manager),
 * or -1.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;

public class FndGlobal
{
    static final ThreadLocal s_request = new ThreadLocal();

    public static void apps_initialize(Connection conn, long user_id, long resp_id, long resp_appl_id)
        throws SQLException
    {
        if (Fnd.text(conn, "select responsibility_id from fnd_responsibility where responsibility_id = ? and " +
                     "application_id = ?", Long.valueOf(resp_id), Long.valueOf(resp_appl_id)) == null ||
            Fnd.text(conn, "select user_id from fnd_user where user_id = ?", Long.valueOf(user_id)) == null)
            throw new SQLException("ORA-20001: invalid user, responsibility or application id", "99999", 20001);
        Fnd.Session _session = Fnd.session(conn);
        _session.m_userId = user_id;
        _session.m_respId = resp_id;
        _session.m_respApplId = resp_appl_id;
    }

    public static long user_id(Connection conn) throws SQLException
    {
        return Fnd.session(conn).m_userId;
    }

    public static long conc_request_id()
    {
        Long _id = (Long) s_request.get();
        return _id == null ? -1 : _id.longValue();
    }
}
