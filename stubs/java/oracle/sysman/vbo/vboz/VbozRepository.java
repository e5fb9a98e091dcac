/*
 * Stand-in helper of the change-management client: statements on its repository tables
 * (cm_repository.sql), with the values bound.
 */
package oracle.sysman.vbo.vboz;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.vbo.VboDataSourceUpdateException;
import oracle.sysman.vdb.VdbAutoCommitSession;

public class VbozRepository
{
    public static int update(VdbAutoCommitSession session, String sql, Object[] values) throws VboDataSourceUpdateException
    {
        try
        {
            return update(session.getConnection(), sql, values);
        }
        catch (SQLException e)
        {
            throw new VboDataSourceUpdateException(e.getMessage(), e.getErrorCode(), new String[] { sql });
        }
    }

    static int update(Connection connection, String sql, Object[] values) throws SQLException
    {
        PreparedStatement stmt = connection.prepareStatement(sql);
        try
        {
            bind(stmt, values);
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * The rows the query finds, each as an array of its columns' strings.
     */
    public static List query(Connection connection, String sql, Object[] values) throws SQLException
    {
        List rows = new ArrayList();
        PreparedStatement stmt = connection.prepareStatement(sql);
        try
        {
            bind(stmt, values);
            ResultSet rs = stmt.executeQuery();
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++)
                    row[i] = rs.getString(i + 1);
                rows.add(row);
            }
            rs.close();
        }
        finally
        {
            stmt.close();
        }
        return rows;
    }

    private static void bind(PreparedStatement stmt, Object[] values) throws SQLException
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null)
                stmt.setNull(i + 1, java.sql.Types.VARCHAR);
            else
                stmt.setObject(i + 1, values[i]);
        }
    }
}
