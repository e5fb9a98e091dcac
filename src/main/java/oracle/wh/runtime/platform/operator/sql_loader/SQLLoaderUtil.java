/*
 * Repository work shared by the SQL*Loader operators (native and through Enterprise Manager) and
 * the SAP operator: the generated code of a deployed map (its SQL*Loader control file, or the ABAP
 * report of an SAP map), the analysis of a SQL*Loader log into the map's audit rows, and the return
 * code and result of the task execution.
 */
package oracle.wh.runtime.platform.operator.sql_loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SQLLoaderUtil
{
    private static final Pattern REJECTED = Pattern.compile("Record (\\d+): Rejected - Error on table ([^,]+)(?:, column ([^.]+))?\\.");
    private static final Pattern TOTAL = Pattern.compile("Total logical records (read|rejected|discarded):\\s*(\\d+)");
    private static final Pattern LOADED = Pattern.compile("\\s*(\\d+) Rows? successfully loaded\\.");

    private SQLLoaderUtil()
    {
    }

    /**
     * The code generated for a deployed object of the given type: the SQL*Loader control file of
     * a map, or the ABAP report of an SAP map. Null when nothing is deployed under that uoid.
     */
    public static String getControlFile(Connection platformConn, String objectUoid, String typeName)
        throws SQLException
    {
        PreparedStatement stmt = platformConn.prepareStatement(
            "select generated_script from wb_rt_warehouse_objects where object_uoid = ? and upper(object_type_name) = upper(?) " +
            "order by warehouse_object_id desc");
        try
        {
            stmt.setString(1, objectUoid);
            stmt.setString(2, typeName);
            ResultSet rs = stmt.executeQuery();
            String _text = rs.next() ? rs.getString(1) : null;
            rs.close();
            return _text;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Reads a SQL*Loader log: the rows read, loaded, rejected and discarded, and each rejected
     * record with its table, column and error. With audit on, they become the map's audit row
     * (wb_rt_audit, keyed by the execution's audit id) and its error rows (wb_rt_errors).
     * Callers pass null as auditDetail; nothing beyond the log is recorded.
     *
     * @return the number of rejected records, which the operators hold against the errors limit.
     */
    public static int analyzeLogFile(Reader log, Connection platformConn, long auditId, String mapName,
                                     String purgeGroup, String mapUoid, Object auditDetail, boolean audit)
        throws SQLException, IOException
    {
        long _read = 0;
        long _loaded = 0;
        long _discarded = 0;
        long _rejected = -1;
        List _errors = new ArrayList();   // String[] {record, table, column, message}

        BufferedReader _reader = new BufferedReader(log);
        String[] _error = null;
        for (String _line = _reader.readLine(); _line != null; _line = _reader.readLine())
        {
            Matcher _m = REJECTED.matcher(_line);
            if (_m.find())
            {
                _error = new String[] { _m.group(1), _m.group(2).trim(), _m.group(3), "" };
                _errors.add(_error);
                continue;
            }
            if (_error != null)
            {
                // the message lines that follow a rejected record, up to a blank line
                if (_line.trim().length() == 0)
                    _error = null;
                else
                    _error[3] = (_error[3].length() == 0) ? _line.trim() : _error[3] + " " + _line.trim();
                continue;
            }
            _m = LOADED.matcher(_line);
            if (_m.matches())
            {
                _loaded += Long.parseLong(_m.group(1));
                continue;
            }
            _m = TOTAL.matcher(_line);
            if (_m.find())
            {
                long _count = Long.parseLong(_m.group(2));
                if (_m.group(1).equals("read"))
                    _read = _count;
                else if (_m.group(1).equals("rejected"))
                    _rejected = _count;
                else
                    _discarded = _count;
            }
        }
        // a log cut short by an error has no totals: its rejected records count
        if (_rejected < 0)
            _rejected = _errors.size();

        if (audit)
        {
            update(platformConn, "delete from wb_rt_errors where rta_id = ?", new Object[] { Long.valueOf(auditId) });
            update(platformConn, "delete from wb_rt_audit where rte_id = ?", new Object[] { Long.valueOf(auditId) });
            update(platformConn,
                   "insert into wb_rt_audit (rte_id, rta_status, rta_lob_name, rta_lob_uoid, rta_purge_group, rta_select, " +
                   "rta_insert, rta_discard, rta_errors) values (?, 1, ?, ?, ?, ?, ?, ?, ?)",
                   new Object[] { Long.valueOf(auditId), mapName, mapUoid, purgeGroup, Long.valueOf(_read), Long.valueOf(_loaded),
                                  Long.valueOf(_discarded), Long.valueOf(_rejected) });
            for (int i = 0; i < _errors.size(); i++)
            {
                String[] _row = (String[]) _errors.get(i);
                update(platformConn,
                       "insert into wb_rt_errors (rta_id, rte_rowkey, rte_dest_table, rte_dest_column, rte_sqlerrm) " +
                       "values (?, ?, ?, ?, ?)",
                       new Object[] { Long.valueOf(auditId), Long.valueOf(_row[0]), _row[1], _row[2], _row[3] });
            }
            if (!platformConn.getAutoCommit())
                platformConn.commit();
        }
        return (int) _rejected;
    }

    /**
     * The return code recorded for the task execution (sqlldr's exit code), or null.
     */
    public static Integer getReturnCode(Connection platformConn, long auditId)
        throws SQLException
    {
        PreparedStatement stmt = platformConn.prepareStatement(
            "select return_code from wb_rt_audit_executions where audit_execution_id = ?");
        try
        {
            stmt.setLong(1, auditId);
            ResultSet rs = stmt.executeQuery();
            Integer _code = null;
            if (rs.next())
            {
                int _value = rs.getInt(1);
                if (!rs.wasNull())
                    _code = Integer.valueOf(_value);
            }
            rs.close();
            return _code;
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Sets the task execution's result. The repository keeps the number; the text is its name
     * (SQLLoader.RESULT_Failure for 3, ...), recorded with the map's audit row.
     */
    public static void updateReturnResult(Connection platformConn, long auditId, String result, int resultNumber)
        throws SQLException
    {
        update(platformConn, "update wb_rt_audit_executions set return_result = ? where audit_execution_id = ?",
               new Object[] { Integer.valueOf(resultNumber), Long.valueOf(auditId) });
        update(platformConn, "update wb_rt_audit set rta_result = ? where rte_id = ?",
               new Object[] { result, Long.valueOf(auditId) });
        if (!platformConn.getAutoCommit())
            platformConn.commit();
    }

    private static int update(Connection conn, String sql, Object[] values)
        throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }
}
