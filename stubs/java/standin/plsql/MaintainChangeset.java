/*
 * Stands in for the MAINTAIN_CHANGESET package a deployment creates in a target schema to run a
 * change-data-capture change set (registered in plsql-packages.properties): startup sets the
 * change set EXECUTING, stop sets it STOPPED, get_status tells which. The states are rows of the
 * caller's USER_CHANGE_SETS, committed at once so that every session sees them.
 */
package standin.plsql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MaintainChangeset
{
    public static String get_status(Connection conn, String name) throws SQLException
    {
        return status(conn, "CHANGE SET", name);
    }

    public static int startup(Connection conn, String name) throws SQLException
    {
        return startup(conn, "CHANGE SET", name);
    }

    public static int stop(Connection conn, String name) throws SQLException
    {
        return stop(conn, "CHANGE SET", name);
    }

    /** EXECUTING or STOPPED; one never started is STOPPED. */
    static String status(Connection conn, String kind, String name) throws SQLException
    {
        createTable(conn);
        PreparedStatement stmt = conn.prepareStatement("select status from user_change_sets where set_kind = ? " +
                                                       "and set_name = ?");
        try
        {
            stmt.setString(1, kind);
            stmt.setString(2, name.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : "STOPPED";
        }
        finally
        {
            stmt.close();
        }
    }

    /** 1 once it executes, 0 when it already did. */
    static int startup(Connection conn, String kind, String name) throws SQLException
    {
        if ("EXECUTING".equals(status(conn, kind, name)))
            return 0;
        if (update(conn, "update user_change_sets set status = 'EXECUTING' where set_kind = ? and set_name = ?",
                   kind, name) == 0)
            update(conn, "insert into user_change_sets (set_kind, set_name, status) values (?, ?, 'EXECUTING')",
                   kind, name);
        return 1;
    }

    /** 1 once it stopped, 0 when it was not executing. */
    static int stop(Connection conn, String kind, String name) throws SQLException
    {
        createTable(conn);
        return update(conn, "update user_change_sets set status = 'STOPPED' where set_kind = ? and set_name = ? " +
                            "and status = 'EXECUTING'", kind, name);
    }

    private static void createTable(Connection conn) throws SQLException
    {
        Statement stmt = conn.createStatement();
        try
        {
            stmt.execute("create table if not exists user_change_sets (set_kind varchar2(30), set_name varchar2(128), " +
                         "status varchar2(30))");
        }
        finally
        {
            stmt.close();
        }
    }

    private static int update(Connection conn, String sql, String kind, String name) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            stmt.setString(1, kind);
            stmt.setString(2, name.toUpperCase());
            int rows = stmt.executeUpdate();
            conn.commit();
            return rows;
        }
        finally
        {
            stmt.close();
        }
    }
}
