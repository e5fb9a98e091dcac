/*
 * Stands in for the Data Pump import client (impdp) of a 10g database, for network imports: it
 * logs in to the database stand-in (user/password@connect as the first argument, USERID=, or the
 * first line of standard input), reads KEY=VALUE arguments and the PARFILE, and copies tables
 * from the database the NETWORK_LINK reaches into the one it logged in to, their owners renamed by
 * REMAP_SCHEMA=source:target. TRANSPORT_TABLESPACES=ts,... plugs those read-only tablespaces in
 * with their tables and rows, the TRANSPORT_DATAFILES (copied beforehand) becoming their data
 * files, and leaves them read only; SCHEMAS=s,... copies the tables of those schemas. It prints
 * what impdp prints (its ORA- errors, ". . imported" lines, "Job ... successfully completed at")
 * on standard error and exits 0, or 1 when the job failed.
 */
package standin.impdp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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

public class Impdp
{
    public static void main(String[] args) throws Exception
    {
        System.exit(new Impdp().run(args));
    }

    private PrintStream m_out = System.err;
    private Map m_params = new HashMap();
    private Map m_remap = new HashMap();
    private Connection m_connection;
    private String m_link;

    /** Thrown with the Oracle error that ends the job. */
    private static class Failure extends Exception
    {
        Failure(String message)
        {
            super(message);
        }
    }

    int run(String[] args) throws Exception
    {
        String _login = null;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].indexOf('=') < 0 && _login == null)
                _login = args[i];
            else
                parameter(args[i]);
        }
        if (m_params.containsKey("PARFILE"))
        {
            BufferedReader _in = new BufferedReader(new FileReader((String) m_params.get("PARFILE")));
            for (String _line = _in.readLine(); _line != null; _line = _in.readLine())
                if (_line.trim().length() > 0 && !_line.trim().startsWith("#"))
                    parameter(_line.trim());
            _in.close();
        }
        if (_login == null)
            _login = (String) m_params.get("USERID");
        if (_login == null)
            _login = new BufferedReader(new InputStreamReader(System.in)).readLine();
        m_out.println("\nImport: Release 10.2.0.1.0 - Production on " + new SimpleDateFormat("EEEE, dd MMMM, yyyy HH:mm:ss").format(new Date()));
        m_out.println();
        try
        {
            m_connection = login(_login == null ? "" : _login.trim());
        }
        catch (SQLException e)
        {
            m_out.println("UDI-00008: operation generated ORACLE error " + e.getErrorCode());
            m_out.println(e.getMessage());
            return 1;
        }
        m_out.println("Connected to: Oracle Database 10g Enterprise Edition Release 10.2.0.1.0 - Production");
        boolean _transport = m_params.containsKey("TRANSPORT_TABLESPACES");
        String _job = "\"" + user() + "\".\"SYS_IMPORT_" + (_transport ? "TRANSPORTABLE" : "SCHEMA") + "_01\"";
        try
        {
            m_link = (String) m_params.get("NETWORK_LINK");
            if (m_link == null)
                throw new Failure("ORA-39001: invalid argument value: only network imports (NETWORK_LINK) are run here");
            m_out.println("Starting " + _job + ":  " + user() + "/******** " + String.join(" ", args));
            if (_transport)
                plugIn(list("TRANSPORT_TABLESPACES"), list("TRANSPORT_DATAFILES"));
            else
            {
                List _schemas = list("SCHEMAS");
                for (int i = 0; i < _schemas.size(); i++)
                    copyTables(tables("owner", (String) _schemas.get(i)), null);
            }
            m_connection.commit();
            m_out.println("Job " + _job + " successfully completed at " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
            return 0;
        }
        catch (Failure e)
        {
            m_out.println(e.getMessage());
        }
        catch (SQLException e)
        {
            m_out.println(e.getMessage());
        }
        m_connection.rollback();
        m_out.println("Job " + _job + " stopped due to fatal error at " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
        return 1;
    }

    /** KEY=VALUE; REMAP_SCHEMA may be given several times. */
    private void parameter(String text)
    {
        int _eq = text.indexOf('=');
        if (_eq < 0)
            return;
        String _key = text.substring(0, _eq).trim().toUpperCase();
        String _value = text.substring(_eq + 1).trim();
        if (_key.equals("REMAP_SCHEMA") && _value.indexOf(':') > 0)
            m_remap.put(_value.substring(0, _value.indexOf(':')).trim().toUpperCase(),
                        _value.substring(_value.indexOf(':') + 1).trim().toUpperCase());
        else
            m_params.put(_key, _value);
    }

    /** The values of a list parameter, without the quotes around each. */
    private List list(String key)
    {
        List _values = new ArrayList();
        String _text = (String) m_params.get(key);
        if (_text == null)
            return _values;
        _text = _text.replaceAll("^\\(|\\)$", "");
        String[] _parts = _text.split(",");
        for (int i = 0; i < _parts.length; i++)
        {
            String _value = _parts[i].trim().replaceAll("^[\"']|[\"']$", "");
            if (_value.length() > 0)
                _values.add(_value);
        }
        return _values;
    }

    private Connection login(String login) throws SQLException
    {
        Class<?> _driver;
        try
        {
            _driver = Class.forName("oracle.jdbc.driver.OracleDriver");
        }
        catch (ClassNotFoundException e)
        {
            throw new SQLException("no Oracle driver: " + e.getMessage());
        }
        Properties _props = new Properties();
        if (login.toUpperCase().endsWith(" AS SYSDBA"))
        {
            _props.put("internal_logon", "SYSDBA");
            login = login.substring(0, login.length() - " as sysdba".length()).trim();
        }
        int _at = login.indexOf('@');
        String _credentials = _at < 0 ? login : login.substring(0, _at);
        int _slash = _credentials.indexOf('/');
        _props.put("user", _slash < 0 ? _credentials : _credentials.substring(0, _slash));
        _props.put("password", _slash < 0 ? "" : _credentials.substring(_slash + 1));
        Connection _conn = DriverManager.getConnection("jdbc:oracle:thin:@" + (_at < 0 ? "" : login.substring(_at + 1)), _props);
        _conn.setAutoCommit(false);
        return _conn;
    }

    private String user() throws SQLException
    {
        return query("select user from dual");
    }

    private String query(String sql, Object... values) throws SQLException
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

    private void execute(String sql) throws SQLException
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

    /**
     * The tablespaces, read only at the source and new here, are made over the data files, and
     * their tables are created in them with their rows.
     */
    private void plugIn(List tablespaces, List datafiles) throws Exception
    {
        m_out.println("Processing object type TRANSPORTABLE_EXPORT/PLUGTS_BLK");
        for (int i = 0; i < tablespaces.size(); i++)
        {
            String _name = ((String) tablespaces.get(i)).toUpperCase();
            String _status = query("select status from dba_tablespaces@" + m_link + " where tablespace_name = ?", _name);
            if (_status == null)
                throw new Failure("ORA-00959: tablespace '" + _name + "' does not exist");
            if (!_status.equals("READ ONLY"))
                throw new Failure("ORA-29335: tablespace '" + _name + "' is not read only");
            if (query("select count(*) from dba_tablespaces where tablespace_name = ?", _name).equals("1"))
                throw new Failure("ORA-29349: tablespace '" + _name + "' already exists");
        }
        StringBuffer _files = new StringBuffer();
        for (int i = 0; i < datafiles.size(); i++)
        {
            String _file = (String) datafiles.get(i);
            if (!new File(_file).isFile())
                throw new Failure("ORA-19505: failed to identify file \"" + _file + "\"");
            _files.append(i == 0 ? "" : ", ").append("'").append(_file.replace("'", "''")).append("' reuse");
        }
        List _tables = new ArrayList();
        for (int i = 0; i < tablespaces.size(); i++)
        {
            String _name = ((String) tablespaces.get(i)).toUpperCase();
            execute("create tablespace " + _name + (_files.length() > 0 ? " datafile " + _files : ""));
            _files.setLength(0);
            _tables.add(tables("tablespace_name", _name));
        }
        m_out.println("Processing object type TRANSPORTABLE_EXPORT/TABLE");
        for (int i = 0; i < tablespaces.size(); i++)
            copyTables((List) _tables.get(i), ((String) tablespaces.get(i)).toUpperCase());
        for (int i = 0; i < tablespaces.size(); i++)
            execute("alter tablespace " + ((String) tablespaces.get(i)).toUpperCase() + " read only");
    }

    /** Owner and name of the source tables whose column has the value. */
    private List tables(String column, String value) throws SQLException
    {
        List _tables = new ArrayList();
        PreparedStatement stmt = m_connection.prepareStatement("select owner, table_name from dba_tables@" + m_link +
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

    /** Creates each table, its owner remapped, with the source's columns (in the tablespace, if named) and rows. */
    private void copyTables(List tables, String tablespace) throws Exception
    {
        for (int t = 0; t < tables.size(); t++)
        {
            String[] _table = (String[]) tables.get(t);
            String _owner = m_remap.containsKey(_table[0]) ? (String) m_remap.get(_table[0]) : _table[0];
            if (query("select count(*) from dba_users where username = ?", _owner).equals("0"))
                throw new Failure("ORA-29342: user " + _owner + " does not exist in the database");
            String _target = "\"" + _owner + "\".\"" + _table[1] + "\"";
            Statement _source = m_connection.createStatement();
            try
            {
                ResultSet rs = _source.executeQuery("select * from \"" + _table[0] + "\".\"" + _table[1] + "\"@" + m_link);
                ResultSetMetaData _meta = rs.getMetaData();
                StringBuffer _create = new StringBuffer("create table ").append(_target).append(" (");
                StringBuffer _insert = new StringBuffer("insert into ").append(_target).append(" values (");
                for (int c = 1; c <= _meta.getColumnCount(); c++)
                {
                    String _type = _meta.getColumnTypeName(c);
                    if (_type.startsWith("CHARACTER"))
                        _type = _type + "(" + _meta.getPrecision(c) + ")";
                    else if (_type.equals("NUMERIC"))
                        _type = _type + "(" + _meta.getPrecision(c) + ", " + _meta.getScale(c) + ")";
                    else if (_type.equals("TIMESTAMP"))
                        _type = _type + "(" + _meta.getScale(c) + ")";
                    _create.append(c > 1 ? ", " : "").append('"').append(_meta.getColumnName(c)).append("\" ").append(_type)
                           .append(_meta.isNullable(c) == ResultSetMetaData.columnNoNulls ? " not null" : "");
                    _insert.append(c > 1 ? ", ?" : "?");
                }
                _create.append(")").append(tablespace == null ? "" : " tablespace " + tablespace);
                execute(_create.toString());
                PreparedStatement _rows = m_connection.prepareStatement(_insert.append(")").toString());
                int _count = 0;
                while (rs.next())
                {
                    for (int c = 1; c <= _meta.getColumnCount(); c++)
                        _rows.setObject(c, rs.getObject(c));
                    _rows.executeUpdate();
                    _count++;
                }
                _rows.close();
                m_out.println(". . imported " + _target + "  " + _count + " rows");
            }
            finally
            {
                _source.close();
            }
        }
    }
}
