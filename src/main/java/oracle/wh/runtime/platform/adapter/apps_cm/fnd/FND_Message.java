/*
 * Reads the applications message stack through FND_MESSAGE.GET, which gives the text of the
 * message last put there (and takes it off), or null when there is none.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class FND_Message {
    private Connection m_connection = null;

    public FND_Message(Connection connection) throws SQLException {
        m_connection = connection;
    }

    public String get() throws SQLException {
        CallableStatement stmt = m_connection.prepareCall("BEGIN ? := FND_MESSAGE.GET; END;");
        try {
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.execute();
            return stmt.getString(1);
        } finally {
            stmt.close();
        }
    }
}
