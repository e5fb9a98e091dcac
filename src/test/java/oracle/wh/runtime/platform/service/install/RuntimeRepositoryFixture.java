/*
 * Builds a new runtime repository for each instance. It creates a temporary directory and
 * publishes its path in the oracle.standin.dir system property, then creates the RT_OWNER user as
 * SYS and runs RuntimeRepositoryInstaller as that owner. Each helper opens its own connection with
 * the fixed credentials and closes it before returning.
 */
package oracle.wh.runtime.platform.service.install;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A fresh database stand-in folder with a runtime repository created by the install script.
 */
public class RuntimeRepositoryFixture
{
    public static final String HOST = "localhost";
    public static final String PORT = "1521";
    public static final String USER = "RT_OWNER";
    public static final String PASSWORD = "rt_owner";

    /**
     * Counts fixtures in this JVM so each instance gets its own service name: rtrepos1, rtrepos2
     * and so on.
     */
    private static int s_count;

    public final File dir;
    public final String service = "rtrepos" + (++s_count);

    public RuntimeRepositoryFixture() throws SQLException, IOException
    {
        dir = Files.createTempDirectory("rtrepos").toFile();
        // The property is JVM-wide, so each new fixture replaces the directory set by the one
        // before it.
        System.setProperty("oracle.standin.dir", dir.getAbsolutePath());
        Connection sys = ProfileManager.connect(HOST, PORT, service, "SYS", "change_on_install");
        try
        {
            // The owner must exist before the installer can run under its own connection.
            sys.createStatement().execute("create user " + USER + " identified by " + PASSWORD);
        }
        finally
        {
            sys.close();
        }
        Connection owner = connect();
        try
        {
            RuntimeRepositoryInstaller.install(owner);
        }
        finally
        {
            owner.close();
        }
    }

    public ProfileManager newProfileManager(boolean propertyUpdate, boolean upsertMode) throws SQLException
    {
        return new ProfileManager(HOST, PORT, service, USER, PASSWORD, propertyUpdate, upsertMode);
    }

    public Connection connect() throws SQLException
    {
        return ProfileManager.connect(HOST, PORT, service, USER, PASSWORD);
    }

    /**
     * Registers the service node as ServiceInstaller does, and returns its server-side home.
     */
    public String initializeServiceNode() throws SQLException
    {
        // Runs with propertyUpdate and upsertMode both false, then reads back the home that was
        // recorded.
        newProfileManager(false, false).initializeServiceNode();
        return queryString("select server_side_home from wb_rt_service_nodes");
    }

    public String queryString(String sql) throws SQLException
    {
        Connection conn = connect();
        try
        {
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            // Returns the first column of the first row, or null when the query returns no rows.
            return rset.next() ? rset.getString(1) : null;
        }
        finally
        {
            conn.close();
        }
    }

    /**
     * Runs one statement on a new connection that is closed afterwards, even on failure.
     */
    public void execute(String sql) throws SQLException
    {
        Connection conn = connect();
        try
        {
            conn.createStatement().execute(sql);
        }
        finally
        {
            conn.close();
        }
    }
}
