/*
 * Waits for a concurrent request through FND_CONCURRENT.WAIT_FOR_REQUEST, which returns once the
 * request has completed.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Runs FND_CONCURRENT functions on a connection the caller supplies and keeps. Each method
 * prepares an anonymous PL/SQL block, binds the request id first, registers the VARCHAR OUT
 * arguments, executes, and closes the statement in a finally block. The OUT values and the boolean
 * result stay inside the block, so a method returns normally unless the call raises an
 * SQLException.
 */
public class FND_Concurrent {
    private Connection m_connection = null;

    public FND_Concurrent(Connection connection) throws SQLException {
        m_connection = connection;
    }

    public void waitForRequest(long requestId) throws SQLException {
        CallableStatement stmt = m_connection.prepareCall(
            "DECLARE l_ret boolean; BEGIN l_ret := FND_CONCURRENT.WAIT_FOR_REQUEST(request_id => ?, interval => 1, " +
            "max_wait => 0, phase => ?, status => ?, dev_phase => ?, dev_status => ?, message => ?); END;");
        try {
            stmt.setLong(1, requestId);
            // Indexes 2 to 6 are phase, status, dev_phase, dev_status and message; every OUT
            // placeholder must be registered before execute.
            for (int i = 2; i <= 6; i++) {
                stmt.registerOutParameter(i, Types.VARCHAR);
            }
            stmt.execute();
        } finally {
            stmt.close();
        }
    }

    /** Cancels a pending or running request through FND_CONCURRENT.CANCEL_REQUEST. */
    public void cancelRequest(long requestId) throws SQLException {
        // Bind 2 is the OUT message, registered so the block can run.
        CallableStatement stmt = m_connection.prepareCall(
            "DECLARE l_ret boolean; BEGIN l_ret := FND_CONCURRENT.CANCEL_REQUEST(request_id => ?, message => ?); END;");
        try {
            stmt.setLong(1, requestId);
            stmt.registerOutParameter(2, Types.VARCHAR);
            stmt.execute();
        } finally {
            stmt.close();
        }
    }
}
