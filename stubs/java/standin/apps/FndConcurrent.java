/*
 * Stands in for the FND_CONCURRENT package of an applications database: WAIT_FOR_REQUEST polls a
 * request every interval seconds until it has completed (or max_wait seconds have passed, 0 for no
 * limit) and gives its phase and status by name and code; CANCEL_REQUEST cancels a request that
 * has not completed.
 */
package standin.apps;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class FndConcurrent
{
    /** Cancels a request that has not completed (status D); false with a message for one that has. */
    public static boolean cancel_request(Connection conn, long request_id, String[] message) throws SQLException
    {
        int _rows = Fnd.update(conn, "update fnd_concurrent_requests set phase_code = 'C', status_code = 'D', " +
                               "completion_code = 'CANCELLED', actual_completion_date = current_timestamp " +
                               "where request_id = ? and phase_code <> 'C'", Long.valueOf(request_id));
        message[0] = _rows == 0 ? "Request " + request_id + " has completed or does not exist" : null;
        return _rows > 0;
    }

    public static boolean wait_for_request(Connection conn, long request_id, int interval, int max_wait,
                                           String[] phase, String[] status, String[] dev_phase, String[] dev_status,
                                           String[] message) throws SQLException
    {
        long _end = System.currentTimeMillis() + max_wait * 1000L;
        while (true)
        {
            List _rows = Fnd.rows(conn, "select phase_code, status_code, completion_text from fnd_concurrent_requests " +
                                  "where request_id = ?", Long.valueOf(request_id));
            if (_rows.isEmpty())
            {
                message[0] = "Request " + request_id + " not found";
                return false;
            }
            Object[] _row = (Object[]) _rows.get(0);
            dev_phase[0] = ConcurrentManager.phaseName((String) _row[0]);
            dev_status[0] = ConcurrentManager.statusName((String) _row[1]);
            phase[0] = dev_phase[0].substring(0, 1) + dev_phase[0].substring(1).toLowerCase();
            status[0] = dev_status[0].substring(0, 1) + dev_status[0].substring(1).toLowerCase();
            message[0] = (String) _row[2];
            if ("C".equals(_row[0]) || (max_wait > 0 && System.currentTimeMillis() >= _end))
                return "C".equals(_row[0]);
            try
            {
                Thread.sleep(Math.max(1, interval) * 1000L);
            }
            catch (InterruptedException e)
            {
                return false;
            }
        }
    }
}
