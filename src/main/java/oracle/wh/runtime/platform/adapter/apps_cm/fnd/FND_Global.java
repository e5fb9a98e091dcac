/*
 * Sets the applications context of the session (user, responsibility and its application) through
 * FND_GLOBAL.APPS_INITIALIZE, which takes their ids; the ids are looked up by name first.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Sets the session's applications context in two steps on the caller's connection. A query first
 * turns the user name, responsibility key and application short name into ids; then an anonymous
 * block passes those ids to FND_GLOBAL.APPS_INITIALIZE. The query statement is closed before the
 * second statement is prepared, so only one is open at a time.
 */
public class FND_Global {
    private Connection m_connection = null;

    public FND_Global(Connection connection) throws SQLException {
        m_connection = connection;
    }

    public void appsInitialize(String userName, String applicationShortName, String responsibilityKey)
        throws SQLException {
        PreparedStatement query = m_connection.prepareStatement(
            "select u.user_id, r.responsibility_id, r.application_id from fnd_user u, fnd_responsibility r, " +
            "fnd_application a where u.user_name = ? and r.responsibility_key = ? " +
            "and a.application_id = r.application_id and a.application_short_name = ?");
        long userId, responsibilityId, applicationId;
        try {
            query.setString(1, userName);
            // Binds follow the query's placeholder order, not the method's argument order: the
            // responsibility key is bound second and the application short name third.
            query.setString(2, responsibilityKey);
            query.setString(3, applicationShortName);
            ResultSet rs = query.executeQuery();
            // No row means the names do not match, including a responsibility that belongs to a
            // different application; if several rows match, only the first is read.
            if (!rs.next()) {
                throw new SQLException("Invalid user or responsibility: " + userName + " " + responsibilityKey + " " +
                                       applicationShortName);
            }
            userId = rs.getLong(1);
            responsibilityId = rs.getLong(2);
            // The application id is the responsibility's own; fnd_application is joined only to
            // check the short name.
            applicationId = rs.getLong(3);
        } finally {
            // Closing the statement also closes its result set, which is why the ids are copied
            // into locals inside the try.
            query.close();
        }
        CallableStatement stmt = m_connection.prepareCall(
            "BEGIN FND_GLOBAL.APPS_INITIALIZE(user_id => ?, resp_id => ?, resp_appl_id => ?); END;");
        try {
            stmt.setLong(1, userId);
            stmt.setLong(2, responsibilityId);
            stmt.setLong(3, applicationId);
            stmt.execute();
        } finally {
            stmt.close();
        }
    }
}
