/*
 * Stand-in for the Discoverer end-user-layer builder (outside code; a native library). It logs in
 * to the database (the database stand-in) with a connect string "user/password@tns", where tns
 * is a connect descriptor "(DESCRIPTION=...)" or a net service name, and opens the end user layer
 * (EUL) of an owner, kept in that owner's schema. What it does is written to the log it is given.
 */
package oracle.disco.eul.builder;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.disco.eul.builder.proxy.JNIDiscovererBuilderProxy;

public class DiscovererBuilder
{
    private Connection m_connection;
    private String m_user;

    public DiscovererBuilder(String connectString, JNIDiscovererBuilderProxy proxy, Writer log) throws SQLException, IOException
    {
        int _slash = connectString.indexOf('/');
        int _at = connectString.lastIndexOf('@');
        if (_slash < 0 || _at < _slash)
            throw new SQLException("Invalid connect string; expected user/password@database");
        m_user = connectString.substring(0, _slash);
        String _tns = connectString.substring(_at + 1);
        Properties _props = new Properties();
        _props.put("user", m_user);
        _props.put("password", connectString.substring(_slash + 1, _at));
        try
        {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        }
        catch (ClassNotFoundException e)
        {
            throw new SQLException(e);
        }
        m_connection = DriverManager.getConnection((_tns.startsWith("(") ? "jdbc:oracle:thin:@" : "jdbc:oracle:oci:@") + _tns, _props);
        log.write("Connected to " + _tns + " as " + m_user.toUpperCase() + "\n");
        log.flush();
    }

    /**
     * The EUL of the owner, made in the owner's schema when the owner is the user logged in and
     * has none yet. A read-only EUL imports nothing.
     */
    public EulBuilder getEul(String owner, boolean readOnly, Writer log) throws SQLException, IOException
    {
        if (m_connection == null)
            throw new SQLException("Not connected");
        EulBuilder _eul = new EulBuilder(m_connection, owner.toUpperCase(), readOnly, owner.equalsIgnoreCase(m_user));
        log.write("Opened the End User Layer of " + owner.toUpperCase() + "\n");
        log.flush();
        return _eul;
    }

    public void disconnect() throws SQLException
    {
        if (m_connection != null)
            m_connection.close();
        m_connection = null;
    }
}
