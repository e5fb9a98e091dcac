/*
 * The stored parameter values of the programs of a request set, one row per parameter, grouped by
 * program in the order of the set's stages: the program, its stage, the parameter's application
 * column (ATTRIBUTEn, n counting from 1) and its default value.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConcProgParamsIter {
    private PreparedStatement m_statement = null;
    private ResultSet m_resultSet = null;

    ConcProgParamsIter(PreparedStatement statement) throws SQLException {
        m_statement = statement;
        m_resultSet = statement.executeQuery();
    }

    public boolean next() throws SQLException {
        return m_resultSet.next();
    }

    public String getConcurrentProgramName() throws SQLException {
        return m_resultSet.getString(1);
    }

    public String getStageName() throws SQLException {
        return m_resultSet.getString(2);
    }

    public String getApplicationColumnName() throws SQLException {
        return m_resultSet.getString(3);
    }

    public String getDefaultValue() throws SQLException {
        return m_resultSet.getString(4);
    }

    public void close() throws SQLException {
        m_statement.close();
    }
}
