/*
 * Part of the stand-ins for the database's export and import clients (exp, imp, impdp): what they
 * share. The login is user/password[@connect] [as sysdba] as the first argument, USERID=, or the
 * first line of standard input; other arguments and the lines of the PARFILE are KEY=VALUE. They
 * print on standard error, as the adapter that runs them reads it, and work on the database
 * stand-in through oracle.jdbc.driver.OracleDriver.
 */
package standin.transport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

abstract class TransportClient
{
    protected PrintStream m_out = System.err;
    protected Map m_params = new HashMap();
    protected Connection m_connection;
    /** The arguments as given, for the job's start line. */
    protected String m_arguments = "";
    private String m_login;

    /** Thrown with the Oracle error that ends the run. */
    static class Failure extends Exception
    {
        Failure(String message)
        {
            super(message);
        }
    }

    /** Reads the arguments and the parameter file; the login comes first, or with USERID. */
    protected void readParameters(String[] args) throws IOException
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].indexOf('=') < 0 && m_login == null)
                m_login = args[i];
            else
            {
                parameter(args[i]);
                m_arguments = m_arguments + " " + args[i];
            }
        }
        if (m_params.containsKey("PARFILE"))
        {
            BufferedReader _in = new BufferedReader(new FileReader((String) m_params.get("PARFILE")));
            for (String _line = _in.readLine(); _line != null; _line = _in.readLine())
                if (_line.trim().length() > 0 && !_line.trim().startsWith("#"))
                    parameter(_line.trim());
            _in.close();
        }
        if (m_login == null)
            m_login = (String) m_params.get("USERID");
    }

    /** KEY=VALUE; the value of a key given again is added after a comma. */
    protected void parameter(String text)
    {
        int _eq = text.indexOf('=');
        if (_eq < 0)
            return;
        String _key = text.substring(0, _eq).trim().toUpperCase();
        String _value = text.substring(_eq + 1).trim();
        m_params.put(_key, m_params.containsKey(_key) ? m_params.get(_key) + "," + _value : _value);
    }

    /** The values of a list parameter: (a, 'b') or a,b give a and b. */
    protected List list(String key)
    {
        List _values = new ArrayList();
        String _text = (String) m_params.get(key);
        if (_text == null)
            return _values;
        String[] _parts = _text.replaceAll("^\\(|\\)$", "").split(",");
        for (int i = 0; i < _parts.length; i++)
        {
            String _value = _parts[i].trim().replaceAll("^[\"']|[\"']$", "");
            if (_value.length() > 0)
                _values.add(_value);
        }
        return _values;
    }

    /** Source to target names of a user map: REMAP_SCHEMA=a:b, or FROMUSER=a,... with TOUSER=b,.... */
    protected Map userMap()
    {
        Map _map = new HashMap();
        List _remaps = list("REMAP_SCHEMA");
        for (int i = 0; i < _remaps.size(); i++)
        {
            String _remap = ((String) _remaps.get(i)).toUpperCase();
            if (_remap.indexOf(':') > 0)
                _map.put(_remap.substring(0, _remap.indexOf(':')), _remap.substring(_remap.indexOf(':') + 1));
        }
        List _from = list("FROMUSER");
        List _to = list("TOUSER");
        for (int i = 0; i < _from.size() && i < _to.size(); i++)
            _map.put(((String) _from.get(i)).toUpperCase(), ((String) _to.get(i)).toUpperCase());
        return _map;
    }

    protected static String now(String pattern)
    {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Logs in with the login given, or the one read from standard input. */
    protected void login() throws IOException, SQLException
    {
        String _login = m_login != null ? m_login : new BufferedReader(new InputStreamReader(System.in)).readLine();
        _login = _login == null ? "" : _login.trim();
        try
        {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        }
        catch (ClassNotFoundException e)
        {
            throw new SQLException("no Oracle driver: " + e.getMessage());
        }
        Properties _props = new Properties();
        if (_login.toUpperCase().endsWith(" AS SYSDBA"))
        {
            _props.put("internal_logon", "SYSDBA");
            _login = _login.substring(0, _login.length() - " as sysdba".length()).trim();
        }
        int _at = _login.indexOf('@');
        String _credentials = _at < 0 ? _login : _login.substring(0, _at);
        int _slash = _credentials.indexOf('/');
        _props.put("user", _slash < 0 ? _credentials : _credentials.substring(0, _slash));
        _props.put("password", _slash < 0 ? "" : _credentials.substring(_slash + 1));
        m_connection = DriverManager.getConnection("jdbc:oracle:thin:@" + (_at < 0 ? "" : _login.substring(_at + 1)), _props);
        m_connection.setAutoCommit(false);
    }

    protected String user() throws SQLException
    {
        return query("select user from dual");
    }

    protected String query(String sql, Object... values) throws SQLException
    {
        PreparedStatement stmt = m_connection.prepareStatement(sql);
        try
        {
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            stmt.close();
        }
    }

    protected void execute(String sql) throws SQLException
    {
        Statement stmt = m_connection.createStatement();
        try
        {
            stmt.execute(sql);
        }
        finally
        {
            stmt.close();
        }
    }

    /** Owner and name of the tables (of the database the suffix, e.g. @link, names) whose column has the value. */
    protected List tables(String suffix, String column, String value) throws SQLException
    {
        List _tables = new ArrayList();
        PreparedStatement stmt = m_connection.prepareStatement("select owner, table_name from dba_tables" + suffix +
                                                               " where " + column + " = ? order by owner, table_name");
        try
        {
            stmt.setString(1, value.toUpperCase());
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
                _tables.add(new String[] { rs.getString(1), rs.getString(2) });
        }
        finally
        {
            stmt.close();
        }
        return _tables;
    }

    /** The column list of a CREATE TABLE for the columns of the result. */
    protected static String columns(ResultSetMetaData meta) throws SQLException
    {
        StringBuffer _columns = new StringBuffer("(");
        for (int c = 1; c <= meta.getColumnCount(); c++)
        {
            String _type = meta.getColumnTypeName(c);
            if (_type.startsWith("CHARACTER"))
                _type = _type + "(" + meta.getPrecision(c) + ")";
            else if (_type.equals("NUMERIC"))
                _type = _type + "(" + meta.getPrecision(c) + ", " + meta.getScale(c) + ")";
            else if (_type.equals("TIMESTAMP"))
                _type = _type + "(" + meta.getScale(c) + ")";
            _columns.append(c > 1 ? ", " : "").append('"').append(meta.getColumnName(c)).append("\" ").append(_type)
                    .append(meta.isNullable(c) == ResultSetMetaData.columnNoNulls ? " not null" : "");
        }
        return _columns.append(")").toString();
    }

    /**
     * Creates the table of the owner (who must exist) with the columns, in the tablespace if one is
     * named, and inserts the rows; prints the ". . imported" line.
     */
    protected void createTable(String owner, String name, String columns, String tablespace, List rows)
        throws SQLException, Failure
    {
        if (query("select count(*) from dba_users where username = ?", owner).equals("0"))
            throw new Failure("ORA-29342: user " + owner + " does not exist in the database");
        String _target = "\"" + owner + "\".\"" + name + "\"";
        execute("create table " + _target + " " + columns + (tablespace == null ? "" : " tablespace " + tablespace));
        for (int r = 0; r < rows.size(); r++)
        {
            Object[] _row = (Object[]) rows.get(r);
            StringBuffer _insert = new StringBuffer("insert into ").append(_target).append(" values (");
            for (int c = 0; c < _row.length; c++)
                _insert.append(c > 0 ? ", ?" : "?");
            PreparedStatement stmt = m_connection.prepareStatement(_insert.append(")").toString());
            try
            {
                for (int c = 0; c < _row.length; c++)
                    stmt.setObject(c + 1, _row[c]);
                stmt.executeUpdate();
            }
            finally
            {
                stmt.close();
            }
        }
        m_out.println(". . importing table " + _target + "  " + rows.size() + " rows imported");
    }

    /** The rows of a result, each an array of its column values. */
    protected static List rows(ResultSet rs) throws SQLException
    {
        List _rows = new ArrayList();
        int _count = rs.getMetaData().getColumnCount();
        while (rs.next())
        {
            Object[] _row = new Object[_count];
            for (int c = 0; c < _count; c++)
                _row[c] = rs.getObject(c + 1);
            _rows.add(_row);
        }
        return _rows;
    }

    /** The status of a tablespace (of the database the suffix names), or ORA-00959 when it does not exist. */
    protected String tablespaceStatus(String suffix, String name) throws SQLException, Failure
    {
        String _status = query("select status from dba_tablespaces" + suffix + " where tablespace_name = ?", name);
        if (_status == null)
            throw new Failure("ORA-00959: tablespace '" + name + "' does not exist");
        return _status;
    }

    /**
     * Makes the tablespaces, new here, over the data files (copied beforehand; in order, each
     * tablespace takes as many as its count, the number it has at the source), creates their tables
     * (owner, name, columns, rows; owners mapped) and leaves them read only, as a plugged-in
     * tablespace arrives.
     */
    protected void plugIn(List tablespaces, int[] counts, List datafiles, List[] tables, Map users) throws SQLException, Failure
    {
        for (int i = 0; i < tablespaces.size(); i++)
            if (query("select count(*) from dba_tablespaces where tablespace_name = ?", tablespaces.get(i)).equals("1"))
                throw new Failure("ORA-29349: tablespace '" + tablespaces.get(i) + "' already exists");
        for (int i = 0; i < datafiles.size(); i++)
        {
            String _file = (String) datafiles.get(i);
            if (!new java.io.File(_file).isFile())
                throw new Failure("ORA-19505: failed to identify file \"" + _file + "\"");
        }
        for (int i = 0, _next = 0; i < tablespaces.size(); i++)
        {
            StringBuffer _files = new StringBuffer();
            for (int f = 0; f < counts[i] && _next < datafiles.size(); f++)
                _files.append(f == 0 ? " datafile " : ", ").append("'").append(((String) datafiles.get(_next++)).replace("'", "''"))
                      .append("' reuse");
            execute("create tablespace " + tablespaces.get(i) + _files);
            for (int t = 0; t < tables[i].size(); t++)
            {
                Object[] _table = (Object[]) tables[i].get(t);
                String _owner = users.containsKey(_table[0]) ? (String) users.get(_table[0]) : (String) _table[0];
                createTable(_owner, (String) _table[1], (String) _table[2], (String) tablespaces.get(i), (List) _table[3]);
            }
        }
        for (int i = 0; i < tablespaces.size(); i++)
            execute("alter tablespace " + tablespaces.get(i) + " read only");
    }

    /** The number of data files of each tablespace (of the database the suffix names). */
    protected int[] datafileCounts(String suffix, List tablespaces) throws SQLException
    {
        int[] _counts = new int[tablespaces.size()];
        for (int i = 0; i < _counts.length; i++)
            _counts[i] = Integer.parseInt(query("select count(*) from dba_data_files" + suffix + " where tablespace_name = ?",
                                                tablespaces.get(i)));
        return _counts;
    }

    /**
     * The tables of each tablespace (of the database the suffix names) as owner, name, columns and
     * rows; every tablespace must be read only.
     */
    protected List[] tablespaceTables(String suffix, List tablespaces) throws SQLException, Failure
    {
        List[] _result = new List[tablespaces.size()];
        for (int i = 0; i < tablespaces.size(); i++)
        {
            String _name = (String) tablespaces.get(i);
            if (!tablespaceStatus(suffix, _name).equals("READ ONLY"))
                throw new Failure("ORA-29335: tablespace '" + _name + "' is not read only");
            _result[i] = new ArrayList();
            List _tables = tables(suffix, "tablespace_name", _name);
            for (int t = 0; t < _tables.size(); t++)
                _result[i].add(table(suffix, (String[]) _tables.get(t)));
        }
        return _result;
    }

    /** Owner, name, columns and rows of the table. */
    protected Object[] table(String suffix, String[] table) throws SQLException
    {
        Statement stmt = m_connection.createStatement();
        try
        {
            ResultSet rs = stmt.executeQuery("select * from \"" + table[0] + "\".\"" + table[1] + "\"" + suffix);
            return new Object[] { table[0], table[1], columns(rs.getMetaData()), rows(rs) };
        }
        finally
        {
            stmt.close();
        }
    }
}
