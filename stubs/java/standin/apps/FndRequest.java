/*
 * Stands in for the FND_REQUEST package of an applications database: SUBMIT_REQUEST queues one
 * concurrent program with its arguments (up to 20) as a pending request for the concurrent
 * manager (standin.apps.ConcurrentManager), to start at start_time and repeat as FND_SUBMIT's
 * SET_REPEAT_OPTIONS said, and gives its id, or 0 with the failure's text left for FND_MESSAGE.GET.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;

public class FndRequest
{
    public static long submit_request(Connection conn, String application, String program, String description,
                                      String start_time, boolean sub_request,
                                      String argument1, String argument2, String argument3, String argument4, String argument5,
                                      String argument6, String argument7, String argument8, String argument9, String argument10,
                                      String argument11, String argument12, String argument13, String argument14, String argument15,
                                      String argument16, String argument17, String argument18, String argument19, String argument20)
        throws SQLException
    {
        Fnd.Session _session = Fnd.begin(conn);
        long _programId;
        try
        {
            _programId = Fnd.programId(conn, _session, program, application);
        }
        catch (SQLException e)
        {
            _session.m_messages.add(_session.m_programMessage);
            _session.m_programMessage = null;
            return 0;
        }
        String[] _arguments = { argument1, argument2, argument3, argument4, argument5, argument6, argument7, argument8, argument9,
                                argument10, argument11, argument12, argument13, argument14, argument15, argument16, argument17,
                                argument18, argument19, argument20 };
        long _id = Fnd.submit(conn, _session, -1, _programId, -1, -1, description, _arguments);
        Fnd.schedule(conn, _session, _id, start_time);
        return _id;
    }
}
