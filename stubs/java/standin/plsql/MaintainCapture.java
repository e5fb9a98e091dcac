/*
 * Stands in for the MAINTAIN_CAPTURE package a deployment creates in a target schema to run a
 * Streams capture (registered in plsql-packages.properties): the same states as a change set's
 * (MaintainChangeset), kept for captures.
 */
package standin.plsql;

import java.sql.Connection;
import java.sql.SQLException;

public class MaintainCapture
{
    public static String get_status(Connection conn, String name) throws SQLException
    {
        return MaintainChangeset.status(conn, "CAPTURE", name);
    }

    public static int startup(Connection conn, String name) throws SQLException
    {
        return MaintainChangeset.startup(conn, "CAPTURE", name);
    }

    public static int stop(Connection conn, String name) throws SQLException
    {
        return MaintainChangeset.stop(conn, "CAPTURE", name);
    }
}
