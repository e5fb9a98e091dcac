/*
 * Stand-in for the change-management client's database session: a JDBC connection in
 * auto-commit mode to the database stand-in, opened with a connect descriptor or a net service
 * name.
 */
package oracle.sysman.vdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class VdbAutoCommitSession
{
    private Connection m_connection;

    public VdbAutoCommitSession(String user, String password, String descriptor)
        throws VdbSQLException, VdbLostConnectionException
    {
        // a descriptor "(DESCRIPTION=...)" is reached with the thin driver, a net service name
        // with OCI
        String url = descriptor.trim().startsWith("(") ? "jdbc:oracle:thin:@" + descriptor : "jdbc:oracle:oci:@" + descriptor;
        try
        {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            m_connection = DriverManager.getConnection(url, user, password);
            m_connection.setAutoCommit(true);
        }
        catch (ClassNotFoundException e)
        {
            throw new VdbLostConnectionException(new SQLException(e.toString(), "08001", 17002));
        }
        catch (SQLException e)
        {
            // a refused connection (17002) is a lost connection, a refused login a SQL error
            if (e.getErrorCode() == 17002)
                throw new VdbLostConnectionException(e);
            throw new VdbSQLException(e, null);
        }
    }

    public Connection getConnection()
    {
        return m_connection;
    }

    public void close()
    {
        try
        {
            m_connection.close();
        }
        catch (SQLException e)
        {
            // already closed or broken
        }
    }
}
