/*
 * Stands in for the FND_MESSAGE package of an applications database: GET gives the text of the
 * session's latest message and takes it off the stack, or null when there is none.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;

public class FndMessage
{
    public static String get(Connection conn) throws SQLException
    {
        Fnd.Session _session = Fnd.session(conn);
        return _session.m_messages.isEmpty() ? null : (String) _session.m_messages.removeLast();
    }
}
