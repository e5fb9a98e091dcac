/*
 * Loads runtime service profiles into the runtime repository for ServiceInstaller. It logs in as
 * the repository owner, seeds the runtime's unique identifier, registers the service node of the
 * database instance and writes each profile property into wb_rt_platform_properties. A plain load
 * inserts every property; update mode rewrites the values already there (and adds missing ones);
 * upsert mode adds only the missing ones and keeps the rest. In property values {RuntimeHome}
 * stands for the node's server-side home and {RuntimeVersion} for the runtime's version.
 */
package oracle.wh.runtime.platform.service.install;

import java.io.File;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;
import oracle.wh.runtime.platform.common.VersionManager;
import oracle.wh.runtime.platform.service.install.profile.CdProfile;

public class ProfileManager
{
    public static final String RUNTIME_UOID_PATH = "property.RuntimePlatform.0.uoid";

    private Connection m_connection;
    private String     m_host;
    private String     m_port;
    private String     m_service;
    private String     m_password;
    private boolean    m_propertyUpdate;
    private boolean    m_upsertMode;

    public ProfileManager(String host, String port, String service, String user, String password,
                          boolean propertyUpdate, boolean upsertMode)
        throws SQLException
    {
        m_host = host;
        m_port = port;
        m_service = service;
        m_password = password;
        m_propertyUpdate = propertyUpdate;
        m_upsertMode = upsertMode;
        m_connection = connect(host, port, service, user, password);
    }

    /**
     * Logs in to the repository with the thin driver.
     */
    static Connection connect(String host, String port, String service, String user, String password)
        throws SQLException
    {
        return DatabaseConnectionFactory.connectUsingNVP(host, port, service, user, user, password);
    }

    /**
     * Gives the runtime its unique identifier, once.
     */
    public void seedRuntimeUoid() throws SQLException
    {
        if (readProperty(RUNTIME_UOID_PATH) == null)
        {
            String uoid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            insertProperty(RUNTIME_UOID_PATH, uoid);
        }
    }

    /**
     * Registers the service node of the current database instance: its host, port and service
     * name, the database server's home as its server-side home, and the runtime version. Then the
     * repository key is made (once) and the platform configuration, the owner's password, is stored
     * encrypted under it.
     */
    public void initializeServiceNode() throws SQLException
    {
        int instanceNumber = queryInt("select instance_number from v$instance");
        String home = callFunction("{? = call wb_rti_util.get_oracle_home}");
        String version = VersionManager.getVersion();
        // The database server shares this machine's file system: the home gets the admin folder
        // that holds the repository key file.
        new File(home, "owb" + File.separator + "bin" + File.separator + "admin").mkdirs();

        PreparedStatement stmt = m_connection.prepareStatement(
            "update wb_rt_service_nodes set host = ?, port = ?, service_name = ?, " +
            "server_side_home = ?, runtime_version = ? where instance_number = ?");
        int count;
        try
        {
            stmt.setString(1, m_host);
            stmt.setString(2, m_port);
            stmt.setString(3, m_service);
            stmt.setString(4, home);
            stmt.setString(5, version);
            stmt.setInt(6, instanceNumber);
            count = stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
        if (count == 0)
        {
            stmt = m_connection.prepareStatement(
                "insert into wb_rt_service_nodes(node_id, instance_number, host, port, service_name, " +
                "server_side_home, runtime_version, is_available) " +
                "values(wb_rt_platform_catalog_seq.nextval, ?, ?, ?, ?, ?, ?, 0)");
            try
            {
                stmt.setInt(1, instanceNumber);
                stmt.setString(2, m_host);
                stmt.setString(3, m_port);
                stmt.setString(4, m_service);
                stmt.setString(5, home);
                stmt.setString(6, version);
                stmt.executeUpdate();
            }
            finally
            {
                stmt.close();
            }
        }

        call("{call wb_rti_util.set_key}", null);
        call("{call wb_rti_util.set_platform_config(?)}", m_password);
    }

    /**
     * Writes the profile's properties as the mode asks.
     */
    public void processProfile(CdProfile profile) throws SQLException
    {
        String home = null;
        for (Iterator it = profile.getProperties().entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)it.next();
            String path = profile.getPropertyPath((String)entry.getKey());
            String value = (String)entry.getValue();
            if (value.indexOf("{RuntimeHome}") >= 0)
            {
                if (home == null)
                {
                    home = queryString("select min(server_side_home) from wb_rt_service_nodes");
                }
                value = value.replace("{RuntimeHome}", String.valueOf(home));
            }
            value = value.replace("{RuntimeVersion}", VersionManager.getVersion());

            if (m_propertyUpdate)
            {
                if (updateProperty(path, value) == 0)
                {
                    insertProperty(path, value);
                }
            }
            else if (m_upsertMode)
            {
                if (readProperty(path) == null)
                {
                    insertProperty(path, value);
                }
            }
            else
            {
                insertProperty(path, value);
            }
        }
    }

    private String readProperty(String path) throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement(
            "select property_path from wb_rt_platform_properties where property_path = ?");
        try
        {
            stmt.setString(1, path);
            ResultSet rset = stmt.executeQuery();
            try
            {
                return rset.next() ? rset.getString(1) : null;
            }
            finally
            {
                rset.close();
            }
        }
        finally
        {
            stmt.close();
        }
    }

    private void insertProperty(String path, String value) throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement(
            "insert into wb_rt_platform_properties(property_path, property_value) values(?, ?)");
        try
        {
            stmt.setString(1, path);
            stmt.setCharacterStream(2, new StringReader(value), value.length());
            stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    private int updateProperty(String path, String value) throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement(
            "update wb_rt_platform_properties set property_value = ? where property_path = ?");
        try
        {
            stmt.setCharacterStream(1, new StringReader(value), value.length());
            stmt.setString(2, path);
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    private void call(String sql, String argument) throws SQLException
    {
        CallableStatement stmt = m_connection.prepareCall(sql);
        try
        {
            if (argument != null)
            {
                stmt.setString(1, argument);
            }
            stmt.execute();
        }
        finally
        {
            stmt.close();
        }
    }

    private String callFunction(String sql) throws SQLException
    {
        CallableStatement stmt = m_connection.prepareCall(sql);
        try
        {
            stmt.registerOutParameter(1, Types.VARCHAR);
            stmt.execute();
            return stmt.getString(1);
        }
        finally
        {
            stmt.close();
        }
    }

    private int queryInt(String sql) throws SQLException
    {
        return Integer.parseInt(queryString(sql));
    }

    private String queryString(String sql) throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement(sql);
        try
        {
            ResultSet rset = stmt.executeQuery();
            try
            {
                if (!rset.next())
                {
                    throw new SQLException("No row: " + sql);
                }
                return rset.getString(1);
            }
            finally
            {
                rset.close();
            }
        }
        finally
        {
            stmt.close();
        }
    }
}
