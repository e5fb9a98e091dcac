/*
 * Lookups in the foundation tables of an applications database (applications, responsibilities,
 * users, languages, concurrent programs, request sets and concurrent requests) and in its data
 * dictionary, plus DDL run for the activity runner. The connection belongs to the caller.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FND_Utils {
    private Connection m_connection = null;

    public FND_Utils(Connection connection) throws SQLException {
        m_connection = connection;
    }

    /** The first column of the first row the query gives, or null when it gives none. */
    private String queryString(String sql, Object[] values) throws SQLException {
        PreparedStatement stmt = m_connection.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            stmt.close();
        }
    }

    private String queryRequired(String sql, Object[] values, String what) throws SQLException {
        String result = queryString(sql, values);
        if (result == null) {
            throw new SQLException(what + " not found");
        }
        return result;
    }

    public String getBaseLanguageCode() throws SQLException {
        return queryString("select language_code from fnd_languages where installed_flag = 'B'", new Object[0]);
    }

    /** An installed language other than the base language, or null when only the base one is. */
    public String getInstalledLanguageCode() throws SQLException {
        return queryString("select min(language_code) from fnd_languages where installed_flag = 'I'", new Object[0]);
    }

    /** The short name of the application of that name (or short name). */
    public String getApplicationShortName(String application) throws SQLException {
        return queryRequired("select application_short_name from fnd_application where application_name = ? " +
                             "or application_short_name = ?", new Object[] { application, application },
                             "Application " + application);
    }

    /** The key of the responsibility of that name (or key) in the application of that name (or short name). */
    public String getReponsibilityKey(String application, String responsibility) throws SQLException {
        return queryRequired("select r.responsibility_key from fnd_responsibility r, fnd_application a " +
                             "where a.application_id = r.application_id and (a.application_name = ? " +
                             "or a.application_short_name = ?) and (r.responsibility_name = ? " +
                             "or r.responsibility_key = ?)",
                             new Object[] { application, application, responsibility, responsibility },
                             "Responsibility " + responsibility);
    }

    public boolean isUser(String userName) throws SQLException {
        return queryString("select user_id from fnd_user where user_name = ?", new Object[] { userName }) != null;
    }

    /** Whether the user holds the responsibility of that key in the application of that short name. */
    public boolean isValidUserCredentials(String userName, String responsibilityKey, String applicationShortName)
        throws SQLException {
        return queryString("select u.user_id from fnd_user u, fnd_user_resp_groups g, fnd_responsibility r, " +
                           "fnd_application a where u.user_name = ? and g.user_id = u.user_id " +
                           "and r.responsibility_id = g.responsibility_id and r.responsibility_key = ? " +
                           "and a.application_id = r.application_id and a.application_short_name = ?",
                           new Object[] { userName, responsibilityKey, applicationShortName }) != null;
    }

    public boolean isRequesSetDeployed(String requestSetShortName, String applicationShortName) throws SQLException {
        return queryString("select s.request_set_id from fnd_request_sets s, fnd_application a " +
                           "where a.application_id = s.application_id and s.request_set_name = ? " +
                           "and a.application_short_name = ?",
                           new Object[] { requestSetShortName, applicationShortName }) != null;
    }

    public boolean isConcurrentProgEnabled(String programShortName, String applicationShortName) throws SQLException {
        return "Y".equals(queryString("select p.enabled_flag from fnd_concurrent_programs p, fnd_application a " +
                                      "where a.application_id = p.application_id and p.concurrent_program_name = ? " +
                                      "and a.application_short_name = ?",
                                      new Object[] { programShortName, applicationShortName }));
    }

    public ConcProgParamsIter getConcProgParamsIter(String applicationShortName, String requestSetShortName)
        throws SQLException {
        PreparedStatement stmt = m_connection.prepareStatement(
            "select p.concurrent_program_name, st.stage_name, g.application_column_name, g.default_value " +
            "from fnd_request_sets s, fnd_application a, fnd_request_set_stages st, fnd_request_set_programs sp, " +
            "fnd_concurrent_programs p, fnd_request_set_program_args g " +
            "where a.application_id = s.application_id and a.application_short_name = ? " +
            "and s.request_set_name = ? and st.request_set_id = s.request_set_id " +
            "and sp.request_set_stage_id = st.request_set_stage_id " +
            "and p.concurrent_program_id = sp.concurrent_program_id " +
            "and g.request_set_program_id = sp.request_set_program_id " +
            "order by st.display_sequence, sp.sequence, sp.request_set_program_id, g.application_column_name");
        try {
            stmt.setString(1, applicationShortName);
            stmt.setString(2, requestSetShortName);
            return new ConcProgParamsIter(stmt);
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
    }

    /** Whether the schema of the connection holds an object of that name and type (TABLE, PROCEDURE, ...). */
    public boolean isDatabaseObject(String name, String type) throws SQLException {
        return queryString("select object_name from user_objects where object_name = ? and object_type = ?",
                           new Object[] { name, type }) != null;
    }

    /**
     * Runs one DDL statement; rawText sends it without JDBC escape processing, which Java source
     * text with its braces needs.
     */
    public void runDDL(String ddl, boolean rawText) throws SQLException {
        Statement stmt = m_connection.createStatement();
        try {
            stmt.setEscapeProcessing(!rawText);
            stmt.execute(ddl);
        } finally {
            stmt.close();
        }
    }

    public SubmittedRequest getRequestData(long requestId) throws SQLException {
        PreparedStatement stmt = m_connection.prepareStatement(
            "select phase_code, status_code, completion_code, completion_text, description " +
            "from fnd_concurrent_requests where request_id = ?");
        try {
            stmt.setLong(1, requestId);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("Request " + requestId + " not found");
            }
            return new SubmittedRequest(requestId, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
                                        rs.getString(5));
        } finally {
            stmt.close();
        }
    }

    /** The ids of the requests the request started (a set's stages, a stage's programs), oldest first. */
    public long[] getSubRequestData(long requestId) throws SQLException {
        PreparedStatement stmt = m_connection.prepareStatement(
            "select request_id from fnd_concurrent_requests where parent_request_id = ? order by request_id");
        try {
            stmt.setLong(1, requestId);
            ResultSet rs = stmt.executeQuery();
            List ids = new ArrayList();
            while (rs.next()) {
                ids.add(Long.valueOf(rs.getLong(1)));
            }
            long[] result = new long[ids.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ((Long)ids.get(i)).longValue();
            }
            return result;
        } finally {
            stmt.close();
        }
    }

    /** Whether the request has yet to complete (pending, inactive or running). */
    public boolean isConcurrentProgramRunning(long requestId) throws SQLException {
        return !"C".equals(queryString("select phase_code from fnd_concurrent_requests where request_id = ?",
                                       new Object[] { Long.valueOf(requestId) }));
    }

    /** The request's status code (C normal, G warning, E error, D cancelled, ...). */
    public String getStatusCode(long requestId) throws SQLException {
        return queryRequired("select status_code from fnd_concurrent_requests where request_id = ?",
                             new Object[] { Long.valueOf(requestId) }, "Request " + requestId);
    }

    /** Ends the resubmission of a repeating request now. */
    public void resetRequestResubmitEndDate(long requestId) throws SQLException {
        PreparedStatement stmt = m_connection.prepareStatement(
            "update fnd_concurrent_requests set resubmit_end_date = sysdate where request_id = ?");
        try {
            stmt.setLong(1, requestId);
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
}
