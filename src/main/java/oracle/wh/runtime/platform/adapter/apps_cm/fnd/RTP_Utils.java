/*
 * Runtime-side helpers of the concurrent-manager tools: SQL tracing of a session, and the id of
 * the request set request last started for the runtime repository, which the activity runner's
 * start stage keeps in the repository's APPS_AUDIT_EXECUTION_ID context attribute.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class RTP_Utils {
    public static final String APPS_AUDIT_EXECUTION_ID = "APPS_AUDIT_EXECUTION_ID";

    private Connection m_connection = null;

    public RTP_Utils(Connection connection) throws SQLException {
        m_connection = connection;
    }

    public void alterSessionToTrace() throws SQLException {
        Statement stmt = m_connection.createStatement();
        try {
            stmt.execute("ALTER SESSION SET SQL_TRACE = TRUE");
        } finally {
            stmt.close();
        }
    }

    public long getRequestId() throws SQLException {
        PreparedStatement stmt = m_connection.prepareStatement(
            "select text_value from wb_rt_context_attributes where attribute_name = ?");
        try {
            stmt.setString(1, APPS_AUDIT_EXECUTION_ID);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("No request set request has started");
            }
            return Long.parseLong(rs.getString(1).trim());
        } finally {
            stmt.close();
        }
    }
}
