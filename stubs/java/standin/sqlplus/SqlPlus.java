/*
 * Stands in for the SQL*Plus command-line client. Arguments: [-S] [user/password[@connect] [AS
 * SYSDBA] | /NOLOG] [@file [args]]; without a login the first input line is the login. It runs
 * the script file, then standard input, against the database stand-in: SQL and PL/SQL statements
 * (split by ScriptManager) over JDBC, and the commands CONNECT, EXIT/QUIT [n|SUCCESS|FAILURE|
 * WARNING|SQL.SQLCODE], WHENEVER SQLERROR EXIT ...|CONTINUE, PROMPT, SPOOL, @file; other commands
 * (SET, SHOW, COLUMN, ...) are accepted and ignored. It prints what SQL*Plus prints for each
 * statement and exits with the code EXIT gives (0 at the end of input).
 */
package standin.sqlplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.wh.runtime.server.script.ScriptManager;

public class SqlPlus
{
    public static void main(String[] args) throws Exception
    {
        SqlPlus _plus = new SqlPlus();
        System.exit(_plus.run(args));
    }

    private Connection m_connection;
    private PrintStream m_out = System.out;
    private PrintStream m_spool = null;
    private String m_errorExit = null;
    private boolean m_silent = false;

    /** Thrown to end the run with an exit code. */
    private static class Exit extends RuntimeException
    {
        Exit(int code)
        {
            super(null, null, false, false);
            m_code = code;
        }

        int m_code;
    }

    int run(String[] args) throws IOException
    {
        List _rest = new ArrayList();
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-S") || args[i].equalsIgnoreCase("-SILENT"))
                m_silent = true;
            else if (!args[i].startsWith("-") || args[i].length() == 1)
                _rest.add(args[i]);
        }
        if (!m_silent)
            print("\nSQL*Plus: Release 10.2.0.1.0 - Production\n");

        BufferedReader _stdin = new BufferedReader(new InputStreamReader(System.in));
        try
        {
            String _login = null;
            String _file = null;
            int i = 0;
            if (i < _rest.size() && !((String) _rest.get(i)).startsWith("@"))
            {
                _login = (String) _rest.get(i++);
                if (i + 1 < _rest.size() && ((String) _rest.get(i)).equalsIgnoreCase("AS"))
                {
                    _login = _login + " AS " + _rest.get(i + 1);
                    i += 2;
                }
            }
            if (i < _rest.size())
                _file = ((String) _rest.get(i)).substring(1);
            if (_login == null)
                _login = _stdin.readLine();
            if (_login != null && !_login.equalsIgnoreCase("/NOLOG"))
                connect(_login);
            if (_file != null)
                runFile(_file);
            runScript(_stdin);
            return exitCode("0");
        }
        catch (Exit e)
        {
            return e.m_code;
        }
        finally
        {
            disconnect();
        }
    }

    private void print(String text)
    {
        m_out.println(text);
        if (m_spool != null)
            m_spool.println(text);
    }

    private void connect(String login)
    {
        disconnect();
        String _user = login.trim();
        Properties _props = new Properties();
        int _as = _user.toUpperCase().indexOf(" AS ");
        if (_as > 0)
        {
            _props.put("internal_logon", _user.substring(_as + 4).trim().toLowerCase());
            _user = _user.substring(0, _as).trim();
        }
        String _connect = null;
        int _at = _user.indexOf('@');
        if (_at >= 0)
        {
            _connect = _user.substring(_at + 1);
            _user = _user.substring(0, _at);
        }
        int _slash = _user.indexOf('/');
        _props.put("user", _slash >= 0 ? _user.substring(0, _slash) : _user);
        _props.put("password", _slash >= 0 ? _user.substring(_slash + 1) : "");

        String _url;
        if (_connect == null || _connect.length() == 0)
            _url = "jdbc:oracle:oci:@";
        else if (_connect.startsWith("(") || _connect.startsWith("//") || _connect.indexOf(':') > 0)
            _url = "jdbc:oracle:thin:@" + _connect;
        else
            _url = "jdbc:oracle:oci:@" + _connect;
        try
        {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            m_connection = DriverManager.getConnection(_url, _props);
            m_connection.setAutoCommit(false);
            if (!m_silent)
                print("\nConnected.\n");
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        catch (SQLException e)
        {
            error(e);
        }
    }

    private void disconnect()
    {
        if (m_connection != null)
        {
            try
            {
                m_connection.commit();
                m_connection.close();
            }
            catch (SQLException e)
            {
                // nothing left to report to
            }
            m_connection = null;
        }
    }

    private void runFile(String name) throws IOException
    {
        File _file = new File(name);
        if (!_file.exists() && name.indexOf('.') < 0)
            _file = new File(name + ".sql");
        if (!_file.exists())
        {
            print("SP2-0310: unable to open file \"" + name + "\"");
            return;
        }
        Reader _reader = new FileReader(_file);
        try
        {
            runScript(new BufferedReader(_reader));
        }
        finally
        {
            _reader.close();
        }
    }

    /**
     * Reads the script line by line: a line that starts a command at a statement boundary is run
     * as a command; other lines gather into SQL text that ends with ';' or a '/' line (a PL/SQL
     * block only with '/').
     */
    private void runScript(BufferedReader reader) throws IOException
    {
        StringBuffer _sql = new StringBuffer();
        boolean _block = false;
        String _line;
        while ((_line = reader.readLine()) != null)
        {
            String _trimmed = _line.trim();
            if (_sql.length() == 0)
            {
                if (_trimmed.length() == 0)
                    continue;
                if (isCommand(_trimmed))
                {
                    command(_trimmed);
                    continue;
                }
                _block = startsBlock(_trimmed);
            }
            if (_trimmed.equals("/"))
            {
                if (_block)
                    _sql.append(_line).append('\n'); // ScriptManager ends a PL/SQL block at its slash
                execute(_sql.toString());
                _sql.setLength(0);
                continue;
            }
            // Lines go to the database as written: '&' substitution variables are never replaced,
            // whereas SQL*Plus, with its default SET DEFINE ON, substitutes them or prompts for
            // their values.
            _sql.append(_line).append('\n');
            if (!_block && _trimmed.endsWith(";"))
            {
                execute(_sql.toString());
                _sql.setLength(0);
            }
        }
        if (_sql.toString().trim().length() > 0)
            execute(_sql.toString());
    }

    private static final String[] COMMANDS =
    { "EXIT", "QUIT", "WHENEVER", "PROMPT", "SPOOL", "CONNECT", "CONN", "SET", "SHOW", "COLUMN", "COL", "DEFINE",
      "UNDEFINE", "REM", "REMARK", "TTITLE", "BTITLE", "BREAK", "COMPUTE", "CLEAR", "PAUSE", "ACCEPT", "VARIABLE",
      "PRINT", "HOST", "TIMING", "DISCONNECT" };

    private static boolean isCommand(String line)
    {
        if (line.startsWith("@"))
            return true;
        String _word = line.split("[\\s;]+")[0].toUpperCase();
        for (int i = 0; i < COMMANDS.length; i++)
            if (COMMANDS[i].equals(_word))
                return true;
        return false;
    }

    private static boolean startsBlock(String line)
    {
        String _text = line.toUpperCase().replaceAll("\\s+", " ");
        return _text.startsWith("BEGIN") || _text.startsWith("DECLARE")
            || _text.matches("^CREATE (OR REPLACE )?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER|TYPE)\\b.*");
    }

    private void command(String line) throws IOException
    {
        String _text = line.endsWith(";") ? line.substring(0, line.length() - 1).trim() : line;
        String[] _words = _text.split("\\s+");
        String _word = _words[0].toUpperCase();
        if (_text.startsWith("@"))
            runFile(_text.substring(_text.startsWith("@@") ? 2 : 1).trim().split("\\s+")[0]);
        else if (_word.equals("EXIT") || _word.equals("QUIT"))
            throw new Exit(exitCode(_words.length > 1 ? _words[1] : "0"));
        else if (_word.equals("WHENEVER") && _words.length > 2 && _words[1].equalsIgnoreCase("SQLERROR"))
            m_errorExit = _words[2].equalsIgnoreCase("EXIT") ? (_words.length > 3 ? _words[3] : "FAILURE") : null;
        else if (_word.equals("PROMPT"))
            print(_text.length() > 6 ? _text.substring(7) : "");
        else if (_word.equals("SPOOL"))
            spool(_words.length > 1 ? _words[1] : "OFF");
        else if (_word.equals("CONNECT") || _word.equals("CONN"))
            connect(_text.substring(_words[0].length()).trim());
        else if (_word.equals("DISCONNECT"))
            disconnect();
    }

    private int m_lastError = 0;

    private int exitCode(String word)
    {
        String _word = word.toUpperCase();
        if (_word.equals("SUCCESS"))
            return 0;
        if (_word.equals("FAILURE"))
            return 1;
        if (_word.equals("WARNING"))
            return 2;
        if (_word.equals("SQL.SQLCODE"))
            return m_lastError;
        try
        {
            return Integer.parseInt(_word);
        }
        catch (NumberFormatException e)
        {
            return 1;
        }
    }

    private void spool(String name) throws IOException
    {
        if (m_spool != null)
            m_spool.close();
        m_spool = null;
        if (!name.equalsIgnoreCase("OFF") && !name.equalsIgnoreCase("OUT"))
            m_spool = new PrintStream(new FileOutputStream(name.indexOf('.') < 0 ? name + ".lst" : name), true);
    }

    private void execute(String text)
    {
        if (m_connection == null)
        {
            print("SP2-0640: Not connected");
            return;
        }
        ScriptManager _statements = new ScriptManager(text);
        while (_statements.nextStatement())
        {
            int _type = _statements.getType();
            if (_type == ScriptManager.TYPE_COMMENT)
                continue;
            String _sql = _statements.getStatement();
            try
            {
                runStatement(_type, _sql);
            }
            catch (SQLException e)
            {
                error(e);
            }
        }
    }

    private void runStatement(int type, String sql) throws SQLException
    {
        String _upper = sql.trim().toUpperCase().replaceAll("\\s+", " ");
        String _first = _upper.split("[ (]")[0];
        Statement _stmt = m_connection.createStatement();
        try
        {
            if (_first.equals("SELECT") || _first.equals("WITH"))
            {
                printRows(_stmt.executeQuery(sql));
            }
            else if (_first.equals("COMMIT"))
            {
                m_connection.commit();
                print("\nCommit complete.\n");
            }
            else if (_first.equals("ROLLBACK"))
            {
                m_connection.rollback();
                print("\nRollback complete.\n");
            }
            else if (type == ScriptManager.TYPE_PROCEDURE_BLOCK && !_first.equals("CREATE"))
            {
                _stmt.execute(sql);
                print("\nPL/SQL procedure successfully completed.\n");
            }
            else if (_first.equals("INSERT") || _first.equals("UPDATE") || _first.equals("DELETE") || _first.equals("MERGE"))
            {
                int _rows = _stmt.executeUpdate(sql);
                String _verb = _first.equals("INSERT") ? "created" : _first.equals("DELETE") ? "deleted"
                             : _first.equals("MERGE") ? "merged" : "updated";
                print("\n" + _rows + (_rows == 1 ? " row " : " rows ") + _verb + ".\n");
            }
            else
            {
                _stmt.execute(sql);
                // No statement warnings are read, so a unit that the database creates with
                // compilation errors, without raising an exception, still gets feedback such as
                // "Procedure created.", whereas SQL*Plus prints "Warning: Procedure created with
                // compilation errors."
                print("\n" + feedback(_upper) + "\n");
            }
        }
        finally
        {
            _stmt.close();
        }
    }

    /** "Table created.", "View dropped.", "Grant succeeded." ... from the statement's words. */
    private static String feedback(String upper)
    {
        String[] _words = upper.split("[ (;]+");
        String _verb = _words[0];
        if (_verb.equals("GRANT") || _verb.equals("REVOKE"))
            return capitalize(_verb) + " succeeded.";
        int i = 1;
        while (i < _words.length && (_words[i].equals("OR") || _words[i].equals("REPLACE") || _words[i].equals("UNIQUE")
               || _words[i].equals("BITMAP") || _words[i].equals("GLOBAL") || _words[i].equals("TEMPORARY")
               || _words[i].equals("PUBLIC") || _words[i].equals("FORCE") || _words[i].equals("NOFORCE")))
            i++;
        String _object = (i < _words.length) ? _words[i] : "Statement";
        if (_object.equals("MATERIALIZED") || _object.equals("DATABASE"))
            _object = _object + " " + (i + 1 < _words.length ? _words[i + 1] : "");
        String _past = _verb.equals("CREATE") ? "created" : _verb.equals("DROP") ? "dropped" : _verb.equals("ALTER") ? "altered"
                     : _verb.equals("TRUNCATE") ? "truncated" : _verb.equals("COMMENT") ? "created" : "processed";
        if (_verb.equals("COMMENT"))
            _object = "Comment";
        return capitalize(_object) + " " + _past + ".";
    }

    private static String capitalize(String word)
    {
        return word.substring(0, 1) + word.substring(1).toLowerCase();
    }

    private void printRows(ResultSet rs) throws SQLException
    {
        ResultSetMetaData _meta = rs.getMetaData();
        int _columns = _meta.getColumnCount();
        List _rows = new ArrayList();
        int[] _widths = new int[_columns];
        String[] _heads = new String[_columns];
        for (int c = 0; c < _columns; c++)
        {
            _heads[c] = _meta.getColumnLabel(c + 1).toUpperCase();
            _widths[c] = _heads[c].length();
        }
        boolean[] _numeric = new boolean[_columns];
        for (int c = 0; c < _columns; c++)
        {
            int _type = _meta.getColumnType(c + 1);
            _numeric[c] = _type == java.sql.Types.NUMERIC || _type == java.sql.Types.DECIMAL || _type == java.sql.Types.INTEGER
                          || _type == java.sql.Types.BIGINT || _type == java.sql.Types.SMALLINT || _type == java.sql.Types.DOUBLE;
        }
        while (rs.next())
        {
            String[] _row = new String[_columns];
            for (int c = 0; c < _columns; c++)
            {
                java.math.BigDecimal _number = _numeric[c] ? rs.getBigDecimal(c + 1) : null;
                _row[c] = (_number != null) ? _number.stripTrailingZeros().toPlainString() : rs.getString(c + 1);
                if (_row[c] == null)
                    _row[c] = "";
                // Each width is that of the widest heading or value. SQL*Plus instead sizes a
                // character column by its declared length and a number column by NUMWIDTH, which
                // is 10 by default.
                _widths[c] = Math.max(_widths[c], _row[c].length());
            }
            _rows.add(_row);
        }
        rs.close();
        if (_rows.isEmpty())
        {
            print("\nno rows selected\n");
            return;
        }
        StringBuffer _head = new StringBuffer();
        StringBuffer _rule = new StringBuffer();
        for (int c = 0; c < _columns; c++)
        {
            _head.append(pad(_heads[c], _widths[c], _numeric[c])).append(c + 1 < _columns ? " " : "");
            _rule.append("-".repeat(_widths[c])).append(c + 1 < _columns ? " " : "");
        }
        print("");
        // The heading and its rule are printed once, above all the rows, whereas SQL*Plus repeats
        // them on each page of PAGESIZE lines, which is 14 by default.
        print(_head.toString());
        print(_rule.toString());
        for (int r = 0; r < _rows.size(); r++)
        {
            String[] _row = (String[]) _rows.get(r);
            StringBuffer _line = new StringBuffer();
            for (int c = 0; c < _columns; c++)
                _line.append(pad(_row[c], _widths[c], _numeric[c])).append(c + 1 < _columns ? " " : "");
            print(_line.toString());
        }
        int _n = _rows.size();
        // The count is printed for any result of two or more rows, whereas SQL*Plus, under its
        // default SET FEEDBACK 6, reports it only from six rows up.
        print(_n == 1 ? "" : "\n" + _n + " rows selected.\n");
    }

    /** Numbers are aligned right, other values left. */
    private static String pad(String text, int width, boolean right)
    {
        String _fill = text.length() >= width ? "" : " ".repeat(width - text.length());
        return right ? _fill + text : text + _fill;
    }

    /** Prints the error as SQL*Plus does; under WHENEVER SQLERROR EXIT it ends the run. */
    private void error(SQLException e)
    {
        m_lastError = e.getErrorCode();
        String _message = e.getMessage();
        if (_message == null || !_message.startsWith("ORA-"))
            _message = String.format("ORA-%05d: %s", Integer.valueOf(m_lastError), _message);
        print("ERROR at line 1:");
        print(_message);
        print("");
        if (m_errorExit != null)
        {
            try
            {
                if (m_connection != null)
                    m_connection.rollback();
            }
            catch (SQLException e2)
            {
                // the exit code says enough
            }
            throw new Exit(exitCode(m_errorExit));
        }
    }
}
