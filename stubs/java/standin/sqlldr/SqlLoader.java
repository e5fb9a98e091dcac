/*
 * Stand-in for SQL*Loader (the sqlldr program; stubs/bin/sqlldr starts it). It takes sqlldr's
 * keyword=value arguments (values may keep their double quotes), reads the control file
 * (ControlFile), connects with userid=user/password@connect (a userid without the password takes
 * it, as sqlldr's prompt does, from the first line of standard input) through the database
 * stand-in's oracle.jdbc.driver.OracleDriver, loads the data file's records into the table,
 * writes rejected records to the bad file and all-null ones to the discard file (if one is
 * named), and writes a log in SQL*Loader's wording. Exit code 0: all rows loaded; 2: some rows
 * rejected or discarded, or the load stopped at the error limit; 1: a command-line, control-file,
 * file or login error.
 */
package standin.sqlldr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.driver.OracleDriver;

/**
 * Loads each record with its own single-row INSERT and commits after every ROWS loaded rows.
 * Unlike sqlldr, it sends no bind arrays, so BINDSIZE only reaches the log and READSIZE goes
 * nowhere. DIRECT=TRUE changes the log's wording, but the rows still go in through conventional
 * INSERTs rather than a direct path load.
 */
public class SqlLoader
{
    private static final String RELEASE = "10.2.0.1.0";

    private static final int EX_SUCC = 0;
    private static final int EX_FAIL = 1;
    /**
     * Only three exit codes exist here, unlike sqlldr on Unix, which also returns 3 (EX_FTL) for
     * fatal errors that this code reports as 1.
     */
    private static final int EX_WARN = 2;

    /** The keywords in the order positional arguments take them. */
    private static final List KEYWORDS = Arrays.asList(new String[] {
        "userid", "control", "log", "bad", "data", "discard", "discardmax", "skip", "load", "errors",
        "rows", "bindsize", "silent", "direct", "parfile", "parallel", "file", "skip_unusable_indexes",
        "skip_index_maintenance", "commit_discontinued", "readsize", "external_table", "columnarrayrows",
        "streamsize", "multithreading", "resumable", "resumable_name", "resumable_timeout", "date_cache" });

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern BIND = Pattern.compile(":(\"[^\"]+\"|[A-Za-z_][A-Za-z0-9_$#]*)");
    private static final Set NUMERIC_TYPES = new HashSet(Arrays.asList(new Integer[] {
        Integer.valueOf(Types.NUMERIC), Integer.valueOf(Types.DECIMAL), Integer.valueOf(Types.INTEGER),
        Integer.valueOf(Types.BIGINT), Integer.valueOf(Types.SMALLINT), Integer.valueOf(Types.TINYINT),
        Integer.valueOf(Types.DOUBLE), Integer.valueOf(Types.FLOAT), Integer.valueOf(Types.REAL) }));

    private Map         _args = new HashMap();
    private PrintWriter _log;
    private Writer      _bad;
    private Writer      _discard;

    public static void main(String[] args)
    {
        System.exit(new SqlLoader().run(args));
    }

    public int run(String[] args)
    {
        Date began = new Date();
        long cpu = _cpuMillis();
        System.out.println();
        System.out.println("SQL*Loader: Release " + RELEASE + " - Production on " + _date(began));
        System.out.println();
        try
        {
            _parseArguments(args);
        }
        catch (IllegalArgumentException e)
        {
            System.out.println("SQL*Loader-100: Syntax error on command-line");
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            return EX_FAIL;
        }
        String control = _arg("control");
        // A missing control keyword gives a syntax error here, even when no arguments were given
        // at all; sqlldr run with no arguments prints its usage help instead.
        if (control == null)
        {
            System.out.println("SQL*Loader-100: Syntax error on command-line");
            System.out.println("No control file given: control=<file>");
            return EX_FAIL;
        }
        control = _withExtension(control, ".ctl");
        List controlLines;
        try
        {
            controlLines = _readLines(control, Charset.defaultCharset());
        }
        catch (IOException e)
        {
            System.out.println("SQL*Loader-500: Unable to open file (" + control + ")");
            System.out.println("SQL*Loader-553: file not found");
            return EX_FAIL;
        }
        String logPath = _arg("log");
        logPath = (logPath == null) ? _baseName(control) + ".log" : _withExtension(logPath, ".log");
        try
        {
            _log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logPath), Charset.defaultCharset()), true);
        }
        catch (IOException e)
        {
            System.out.println("SQL*Loader-522: lfiopn failed for file (" + logPath + ")");
            return EX_FAIL;
        }
        try
        {
            _log.println();
            _log.println("SQL*Loader: Release " + RELEASE + " - Production on " + _date(began));
            _log.println();
            return _load(control, controlLines, began, cpu);
        }
        finally
        {
            _close(_bad);
            _close(_discard);
            _log.close();
        }
    }

    /** Reports a fatal error on the console and in the log. */
    private int _fail(String message)
    {
        System.out.println(message);
        _log.println(message);
        return EX_FAIL;
    }

    private int _load(String control, List controlLines, Date began, long cpu)
    {
        ControlFile cf;
        try
        {
            cf = ControlFile.parse(controlLines);
        }
        catch (ControlFile.SyntaxError e)
        {
            return _fail(e.getMessage());
        }
        // the command line overrides the control file's OPTIONS
        Map options = new HashMap(cf.options);
        options.putAll(_args);

        String dataPath = _arg("data");
        if (dataPath == null)
            dataPath = cf.infile;
        boolean inline = "*".equals(dataPath);
        if (dataPath == null)
            dataPath = _baseName(control) + ".dat";
        else if (!inline)
            dataPath = _withExtension(dataPath, ".dat");
        String badPath = _arg("bad") != null ? _arg("bad") : cf.badFile;
        badPath = (badPath != null) ? _withExtension(badPath, ".bad") : _baseName(inline ? control : dataPath) + ".bad";
        String discardPath = _arg("discard") != null ? _arg("discard") : cf.discardFile;
        if (discardPath != null)
            discardPath = _withExtension(discardPath, ".dsc");

        long skip, load, errors, rows, bindsize, discardMax;
        try
        {
            skip       = _number(options, "skip", 0);
            load       = _number(options, "load", Long.MAX_VALUE);
            errors     = _number(options, "errors", 50);
            rows       = _number(options, "rows", 64);
            bindsize   = _number(options, "bindsize", 256000);
            discardMax = _number(options, "discardmax", Long.MAX_VALUE);
        }
        catch (NumberFormatException e)
        {
            return _fail("SQL*Loader-100: Syntax error on command-line\n" + e.getMessage());
        }
        boolean direct = "true".equalsIgnoreCase(String.valueOf(options.get("direct")));

        _log.println("Control File:   " + control);
        if (cf.characterSet != null)
            _log.println("Character Set " + cf.characterSet + " specified for all input.");
        _log.println("Data File:      " + (inline ? control : dataPath));
        _log.println("  Bad File:     " + badPath);
        _log.println("  Discard File: " + (discardPath == null ? " none specified" : discardPath));
        _log.println(" ");
        _log.println(discardMax == Long.MAX_VALUE ? " (Allow all discards)" : " (Allow " + discardMax + " discards)");
        _log.println();
        _log.println("Number to load: " + (load == Long.MAX_VALUE ? "ALL" : String.valueOf(load)));
        _log.println("Number to skip: " + skip);
        _log.println("Errors allowed: " + errors);
        if (!direct)
            _log.println("Bind array:     " + rows + " rows, maximum of " + bindsize + " bytes");
        // This line is always "none specified", whatever the control file holds; sqlldr logs its
        // CONTINUEIF or CONCATENATE setting here.
        _log.println("Continuation:    none specified");
        _log.println("Path used:      " + (direct ? "Direct" : "Conventional"));
        _log.println();

        // the data
        List records;
        try
        {
            records = inline ? (cf.data == null ? new ArrayList() : cf.data) : _readLines(dataPath, _charset(cf.characterSet));
        }
        catch (IOException e)
        {
            return _fail("SQL*Loader-500: Unable to open file (" + dataPath + ")\nSQL*Loader-553: file not found");
        }

        Connection conn;
        try
        {
            conn = _connect(_arg("userid"));
        }
        catch (SQLException e)
        {
            return _fail("SQL*Loader-128: unable to begin a session\n" + _oracleMessage(e));
        }
        try
        {
            return _loadTable(conn, cf, records, dataPath, badPath, discardPath, skip, load, errors, rows, discardMax, began, cpu);
        }
        catch (SQLException e)
        {
            return _fail("SQL*Loader-704: Internal error: " + _oracleMessage(e));
        }
        finally
        {
            try
            {
                conn.close();
            }
            catch (SQLException e)
            {
            }
        }
    }

    private int _loadTable(Connection conn, ControlFile cf, List records, String dataPath, String badPath,
                           String discardPath, long skip, long load, long errors, long rows, long discardMax,
                           Date began, long cpu)
        throws SQLException
    {
        // describe the table
        Map types = new HashMap();
        Statement st = conn.createStatement();
        try
        {
            ResultSet rs = st.executeQuery("SELECT * FROM " + cf.table + " WHERE 1 = 0");
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++)
                types.put(md.getColumnName(i).toUpperCase(), Integer.valueOf(md.getColumnType(i)));
            rs.close();
        }
        catch (SQLException e)
        {
            st.close();
            return _fail("SQL*Loader-941: Error during describe of table " + cf.tableLabel + "\n" + _oracleMessage(e));
        }
        List columns = cf.columns;
        for (int i = 0; i < columns.size(); i++)
        {
            ControlFile.Column c = (ControlFile.Column)columns.get(i);
            if (!c.filler && !types.containsKey(_unquote(c.name).toUpperCase()))
            {
                st.close();
                return _fail("SQL*Loader-466: Column " + c.label + " does not exist in table " + cf.tableLabel + ".");
            }
        }

        // The wording "loaded from every logical record" is fixed; sqlldr prints the table's WHEN
        // condition here when it has one.
        _log.println("Table " + cf.tableLabel + ", loaded from every logical record.");
        _log.println("Insert option in effect for this table: " + cf.method);
        if (cf.trailingNullCols)
            _log.println("TRAILING NULLCOLS option in effect");
        _log.println();
        _logColumns(cf);
        _log.println();

        conn.setAutoCommit(false);
        if (cf.method.equals("INSERT"))
        {
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + cf.table);
            rs.next();
            boolean empty = rs.getLong(1) == 0;
            rs.close();
            if (!empty)
            {
                st.close();
                return _fail("SQL*Loader-601: For INSERT option, table must be empty.  Error on table " + cf.tableLabel);
            }
        }
        else if (cf.method.equals("REPLACE"))
            st.executeUpdate("DELETE FROM " + cf.table);
        else if (cf.method.equals("TRUNCATE"))
            st.executeUpdate("TRUNCATE TABLE " + cf.table);
        st.close();

        // INSERT INTO t (cols) VALUES (binds); binds lists the field each ? takes, or the mask
        // (a one-element array) of a DATE or TIMESTAMP field
        List binds = new ArrayList();
        StringBuffer names = new StringBuffer(), values = new StringBuffer();
        for (int i = 0; i < columns.size(); i++)
        {
            ControlFile.Column c = (ControlFile.Column)columns.get(i);
            if (c.filler)
                continue;
            if (names.length() > 0)
            {
                names.append(", ");
                values.append(", ");
            }
            names.append(c.name);
            if (c.sysdate)
                values.append("SYSDATE");
            else if (c.expression != null)
            {
                Matcher m = BIND.matcher(c.expression);
                StringBuffer sb = new StringBuffer();
                while (m.find())
                {
                    String ref = m.group(1);
                    binds.add(ref.startsWith("\"") ? _unquote(ref) : ref.toUpperCase());
                    m.appendReplacement(sb, "?");
                }
                m.appendTail(sb);
                values.append(sb);
            }
            else if (c.mask != null)
            {
                values.append(c.datatype.equals("TIMESTAMP") ? "TO_TIMESTAMP(?, ?)" : "TO_DATE(?, ?)");
                binds.add(c.label);
                binds.add(new String[] { c.mask });
            }
            else
            {
                values.append("?");
                binds.add(c.label);
            }
        }
        PreparedStatement insert = conn.prepareStatement("INSERT INTO " + cf.table + " (" + names + ") VALUES (" + values + ")");

        long read = 0, skipped = 0, loaded = 0, rejected = 0, discarded = 0, allNull = 0, uncommitted = 0;
        boolean stopped = false;
        String stopMessage = null;
        for (int n = 0; n < records.size(); n++)
        {
            String record = (String)records.get(n);
            if (skipped < skip)
            {
                skipped++;
                continue;
            }
            if (read >= load)
                break;
            read++;
            long recordNo = skipped + read;

            Map fields = new LinkedHashMap();
            String error = _split(cf, record, recordNo, fields);
            if (error == null && _allNull(cf, fields))
            {
                allNull++;
                discarded++;
                _log.println("Record " + recordNo + ": Discarded - all columns null.");
                if (discardPath != null)
                    _discard = _append(_discard, discardPath, record);
                if (discarded > discardMax)
                {
                    stopMessage = "MAXIMUM DISCARD COUNT EXCEEDED - Above statistics reflect partial run.";
                    stopped = true;
                    break;
                }
                continue;
            }
            if (error == null)
                error = _checkNumbers(cf, fields, types, recordNo);
            if (error == null)
            {
                try
                {
                    for (int i = 0; i < binds.size(); i++)
                    {
                        Object b = binds.get(i);
                        insert.setString(i + 1, (b instanceof String[]) ? ((String[])b)[0] : (String)fields.get(b));
                    }
                    insert.executeUpdate();
                    loaded++;
                    uncommitted++;
                }
                catch (SQLException e)
                {
                    error = "Record " + recordNo + ": Rejected - Error on table " + cf.tableLabel + ".\n" + _oracleMessage(e);
                }
            }
            if (error != null)
            {
                rejected++;
                _log.println(error);
                _log.println();
                _bad = _append(_bad, badPath, record);
                if (rejected > errors)
                {
                    stopMessage = "MAXIMUM ERROR COUNT EXCEEDED - Above statistics reflect partial run.";
                    stopped = true;
                    break;
                }
            }
            if (uncommitted >= rows)
            {
                conn.commit();
                uncommitted = 0;
                System.out.println("Commit point reached - logical record count " + recordNo);
            }
        }
        insert.close();
        conn.commit();
        System.out.println("Commit point reached - logical record count " + (skipped + read));
        if (stopped)
        {
            _log.println();
            _log.println(stopMessage);
            System.out.println();
            System.out.println(stopMessage);
        }

        _log.println();
        _log.println("Table " + cf.tableLabel + ":");
        _log.println("  " + _rows(loaded) + " successfully loaded.");
        _log.println("  " + _rows(rejected) + " not loaded due to data errors.");
        // This count is fixed at 0, whereas sqlldr counts the records that failed the table's WHEN
        // clauses.
        _log.println("  " + _rows(0) + " not loaded because all WHEN clauses were failed.");
        _log.println("  " + _rows(allNull) + " not loaded because all fields were null.");
        _log.println();
        _log.println();
        _log.println(_total("skipped", skipped));
        _log.println(_total("read", read));
        _log.println(_total("rejected", rejected));
        _log.println(_total("discarded", discarded));
        _log.println();
        Date ended = new Date();
        _log.println("Run began on " + _date(began));
        _log.println("Run ended on " + _date(ended));
        _log.println();
        _log.println("Elapsed time was:     " + _duration(ended.getTime() - began.getTime()));
        _log.println("CPU time was:         " + _duration(_cpuMillis() - cpu));
        return (rejected > 0 || discarded > 0 || stopped) ? EX_WARN : EX_SUCC;
    }

    /**
     * Cuts a record into its fields (filled into fields by label); answers the rejection text, or
     * null.
     */
    private String _split(ControlFile cf, String record, long recordNo, Map fields)
    {
        int p = 0;
        boolean exhausted = false;
        for (int i = 0; i < cf.columns.size(); i++)
        {
            ControlFile.Column c = (ControlFile.Column)cf.columns.get(i);
            String reject = "Record " + recordNo + ": Rejected - Error on table " + cf.tableLabel + ", column " + c.label + ".\n";
            if (c.constant != null)
            {
                fields.put(c.label, c.constant);
                continue;
            }
            if (c.recnum)
            {
                fields.put(c.label, String.valueOf(recordNo));
                continue;
            }
            if (c.sysdate)
                continue;
            String value;
            boolean enclosed = false;
            if (c.start > 0)
            {
                int start = c.start - 1;
                if (start >= record.length())
                {
                    if (!cf.trailingNullCols)
                        return reject + "Column not found before end of logical record (use TRAILING NULLCOLS)";
                    fields.put(c.label, null);
                    continue;
                }
                int end = (c.end > 0) ? Math.min(c.end, record.length()) : record.length();
                value = record.substring(start, end);
                p = end;
                exhausted = end >= record.length();
            }
            else
            {
                String term = (c.terminator != null) ? c.terminator : cf.terminator;
                String open = (c.enclosure != null) ? c.enclosure : cf.enclosure;
                String close = (c.enclosure != null) ? c.closing : cf.closing;
                boolean optional = (c.enclosure != null) ? c.optional : cf.optional;
                if (exhausted || p > record.length())
                {
                    if (!cf.trailingNullCols)
                        return reject + "Column not found before end of logical record (use TRAILING NULLCOLS)";
                    fields.put(c.label, null);
                    continue;
                }
                if (open != null || ControlFile.WHITESPACE.equals(term))
                    while (p < record.length() && Character.isWhitespace(record.charAt(p)))
                        p++;
                if (open != null && record.startsWith(open, p))
                {
                    StringBuffer sb = new StringBuffer();
                    int q = p + open.length();
                    for (;;)
                    {
                        int e = record.indexOf(close, q);
                        if (e < 0)
                            return reject + "no terminator found after TERMINATED and ENCLOSED field";
                        sb.append(record, q, e);
                        if (record.startsWith(close + close, e))
                        {
                            sb.append(close);
                            q = e + 2 * close.length();
                            continue;
                        }
                        p = e + close.length();
                        break;
                    }
                    value = sb.toString();
                    enclosed = true;
                    if (term != null)
                    {
                        int t = _findTerminator(record, term, p);
                        if (t < 0)
                            exhausted = true;
                        else
                            p = t;
                    }
                }
                else if (open != null && !optional)
                {
                    return reject + "Initial enclosure character not found";
                }
                else if (term == null)
                {
                    value = record.substring(p);
                    exhausted = true;
                }
                else
                {
                    int t = _findTerminator(record, term, p);
                    int tEnd = (t < 0) ? record.length() : _terminatorStart(record, term, t);
                    value = record.substring(p, tEnd);
                    if (t < 0)
                        exhausted = true;
                    else
                        p = t;
                }
            }
            if (!enclosed && !cf.preserveBlanks)
                value = value.trim();
            int max = (c.maxLength > 0) ? c.maxLength : 255;
            if (value.length() > max && (c.start > 0 || c.datatype.equals("CHARACTER")))
                return reject + "Field in data file exceeds maximum length";
            if (value.length() == 0 || (c.nullIfBlanks && value.trim().length() == 0))
                value = null;
            fields.put(c.label, value);
        }
        return null;
    }

    /** The index just past the terminator at or after p, or -1. */
    private static int _findTerminator(String record, String term, int p)
    {
        if (ControlFile.WHITESPACE.equals(term))
        {
            int q = p;
            while (q < record.length() && !Character.isWhitespace(record.charAt(q)))
                q++;
            if (q >= record.length())
                return -1;
            while (q < record.length() && Character.isWhitespace(record.charAt(q)))
                q++;
            return q;
        }
        int t = record.indexOf(term, p);
        return (t < 0) ? -1 : t + term.length();
    }

    /** Where the terminator that ends just before end begins. */
    private static int _terminatorStart(String record, String term, int end)
    {
        if (!ControlFile.WHITESPACE.equals(term))
            return end - term.length();
        int q = end;
        while (q > 0 && Character.isWhitespace(record.charAt(q - 1)))
            q--;
        return q;
    }

    private static boolean _allNull(ControlFile cf, Map fields)
    {
        for (int i = 0; i < cf.columns.size(); i++)
        {
            ControlFile.Column c = (ControlFile.Column)cf.columns.get(i);
            if (c.constant == null && !c.recnum && !c.sysdate && fields.get(c.label) != null)
                return false;
        }
        return true;
    }

    /** A plain value for a number column must be a number, as the database would say. */
    private static String _checkNumbers(ControlFile cf, Map fields, Map types, long recordNo)
    {
        for (int i = 0; i < cf.columns.size(); i++)
        {
            ControlFile.Column c = (ControlFile.Column)cf.columns.get(i);
            if (c.filler || c.expression != null || c.mask != null || c.sysdate)
                continue;
            String v = (String)fields.get(c.label);
            // Number syntax is checked here on the client against the NUMBER pattern; sqlldr binds
            // the text and leaves the conversion, and any ORA-01722, to the database.
            if (v != null && NUMERIC_TYPES.contains(types.get(_unquote(c.name).toUpperCase()))
                && !NUMBER.matcher(v.trim()).matches())
                return "Record " + recordNo + ": Rejected - Error on table " + cf.tableLabel + ", column " + c.label
                       + ".\nORA-01722: invalid number";
        }
        return null;
    }

    private void _logColumns(ControlFile cf)
    {
        _log.println("   Column Name                  Position   Len  Term Encl Datatype");
        _log.println("------------------------------ ---------- ----- ---- ---- ---------------------");
        boolean first = true;
        for (int i = 0; i < cf.columns.size(); i++)
        {
            ControlFile.Column c = (ControlFile.Column)cf.columns.get(i);
            String position, len, term = "", encl = "", type;
            if (c.constant != null || c.sysdate || c.recnum)
            {
                _log.println(_pad(c.label, 30) + "                                  "
                             + (c.constant != null ? "CONSTANT" : c.sysdate ? "SYSDATE" : "RECNUM"));
                if (c.constant != null)
                    _log.println("    Value is '" + c.constant + "'");
                continue;
            }
            len = (c.maxLength > 0) ? String.valueOf(c.maxLength) : "*";
            if (c.start > 0)
            {
                position = c.start + ":" + (c.end > 0 ? String.valueOf(c.end) : "");
            }
            else
            {
                position = first ? "FIRST" : "NEXT";
                String t = (c.terminator != null) ? c.terminator : cf.terminator;
                String e = (c.enclosure != null) ? c.enclosure : cf.enclosure;
                boolean o = (c.enclosure != null) ? c.optional : cf.optional;
                term = (t == null) ? "" : ControlFile.WHITESPACE.equals(t) ? "WHT" : _visible(t);
                encl = (e == null) ? "" : o ? "O(" + _visible(e) + ")" : _visible(e);
            }
            first = false;
            type = c.datatype + (c.mask != null ? " " + c.mask : "");
            _log.println(_pad(c.label, 30) + " " + _left(position, 10) + " " + _left(len, 5) + " " + _left(term, 4) + " "
                         + _left(encl, 4) + " " + type);
            if (c.filler)
                _log.println("  (FILLER FIELD)");
            if (c.expression != null)
                _log.println("    SQL string for column : \"" + c.expression + "\"");
            if (c.nullIfBlanks)
                _log.println("    NULL if " + c.label + " = BLANKS");
        }
    }

    // ------------------------------------------------------------------ arguments and connection

    private void _parseArguments(String[] args)
    {
        int positional = 0;
        for (int i = 0; i < args.length; i++)
        {
            String a = args[i];
            int eq = a.indexOf('=');
            String key, value;
            if (eq < 0)
            {
                if (positional >= KEYWORDS.size())
                    throw new IllegalArgumentException("Unexpected argument " + a);
                key = (String)KEYWORDS.get(positional++);
                value = a;
            }
            else
            {
                key = a.substring(0, eq).trim().toLowerCase();
                value = a.substring(eq + 1);
                // "key = value" given as separate words
                if (value.length() == 0 && i + 1 < args.length)
                    value = args[++i];
                if (!KEYWORDS.contains(key))
                    throw new IllegalArgumentException("Unknown keyword " + key);
            }
            // PARFILE is stored like any other keyword, but its file is never read, unlike sqlldr,
            // which takes further arguments from it.
            _args.put(key, _unquoteArgument(value));
        }
    }

    /** Drops the double quotes (and the backslashes escaping them) a shell would have removed. */
    private static String _unquoteArgument(String value)
    {
        return value.replace("\\\"", "\"").replace("\"", "");
    }

    private String _arg(String key)
    {
        return (String)_args.get(key);
    }

    private static long _number(Map options, String key, long dflt)
    {
        Object v = options.get(key);
        if (v == null || v.toString().trim().length() == 0)
            return dflt;
        try
        {
            return Long.parseLong(v.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new NumberFormatException("Invalid number for " + key + ": " + v);
        }
    }

    /** Connects as userid=user/password@connect through the database stand-in's driver. */
    private static Connection _connect(String userid) throws SQLException
    {
        // A missing userid fails at once with ORA-01017, unlike sqlldr, which prompts for the
        // username.
        if (userid == null)
            throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
        // Windows command lines escape the connect descriptor's parentheses and equal signs
        userid = userid.replaceAll("\\\\([()=])", "$1");
        String connect = null;
        int at = userid.lastIndexOf('@');
        if (at >= 0)
        {
            connect = userid.substring(at + 1);
            userid = userid.substring(0, at);
        }
        int slash = userid.indexOf('/');
        String user = (slash < 0) ? userid : userid.substring(0, slash);
        String password = (slash < 0) ? _readPassword() : userid.substring(slash + 1);
        if (connect == null || connect.length() == 0)
            connect = System.getenv("TWO_TASK") != null ? System.getenv("TWO_TASK") : System.getenv("ORACLE_SID");
        if (connect == null || connect.length() == 0)
            throw new SQLException("ORA-12162: TNS:net service name is incorrectly specified", "08001", 12162);
        String url;
        if (connect.startsWith("("))
            url = "jdbc:oracle:thin:@" + connect;
        else if (connect.matches("(//)?[^:/]+:\\d+/.+"))
            url = "jdbc:oracle:thin:@" + (connect.startsWith("//") ? connect : "//" + connect);
        else if (connect.matches("[^:/]+:\\d+:.+"))
            url = "jdbc:oracle:thin:@" + connect;
        else
            url = "jdbc:oracle:oci:@" + connect;
        DriverManager.registerDriver(new OracleDriver());
        return DriverManager.getConnection(url, user, password);
    }

    /** The password sqlldr prompts for: the first line of standard input, "" when there is none. */
    private static String _readPassword()
    {
        try
        {
            // The line is read without printing a "Password:" prompt and without turning off echo,
            // unlike sqlldr's prompt.
            String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
            return (line == null) ? "" : line;
        }
        catch (IOException e)
        {
            return "";
        }
    }

    /** The first line of an error, as ORA-nnnnn: text. */
    private static String _oracleMessage(SQLException e)
    {
        String m = String.valueOf(e.getMessage());
        int nl = m.indexOf('\n');
        if (nl > 0)
            m = m.substring(0, nl);
        if (m.startsWith("ORA-") || e.getErrorCode() <= 0)
            return m;
        String code = String.valueOf(e.getErrorCode());
        while (code.length() < 5)
            code = "0" + code;
        return "ORA-" + code + ": " + m;
    }

    // ------------------------------------------------------------------ files and text

    private static List _readLines(String path, Charset cs) throws IOException
    {
        List lines = new ArrayList();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), cs));
        try
        {
            String line;
            while ((line = r.readLine()) != null)
                lines.add(line);
        }
        finally
        {
            r.close();
        }
        return lines;
    }

    private static Writer _append(Writer w, String path, String record)
    {
        try
        {
            if (w == null)
                w = new OutputStreamWriter(new FileOutputStream(path), Charset.defaultCharset());
            w.write(record);
            w.write('\n');
            w.flush();
        }
        catch (IOException e)
        {
            System.out.println("SQL*Loader-522: lfiopn failed for file (" + path + ")");
        }
        return w;
    }

    private static void _close(Writer w)
    {
        try
        {
            if (w != null)
                w.close();
        }
        catch (IOException e)
        {
        }
    }

    private static Charset _charset(String oracleName)
    {
        if (oracleName == null)
            return Charset.defaultCharset();
        String n = oracleName.toUpperCase();
        if (n.equals("UTF8") || n.equals("AL32UTF8"))
            return Charset.forName("UTF-8");
        if (n.equals("WE8ISO8859P1"))
            return Charset.forName("ISO-8859-1");
        if (n.equals("WE8MSWIN1252"))
            return Charset.forName("windows-1252");
        if (n.equals("US7ASCII"))
            return Charset.forName("US-ASCII");
        if (n.equals("AL16UTF16"))
            return Charset.forName("UTF-16");
        // Only the five names above are mapped. Any other Oracle character set name is tried as a
        // Java charset name and falls back to the platform default when Java has no such charset,
        // whereas sqlldr converts from any Oracle character set.
        try
        {
            return Charset.forName(oracleName);
        }
        catch (Exception e)
        {
            return Charset.defaultCharset();
        }
    }

    /** The path with the extension added when its file name has none. */
    private static String _withExtension(String path, String ext)
    {
        return (new File(path).getName().indexOf('.') < 0) ? path + ext : path;
    }

    /** The path without its file name's extension. */
    private static String _baseName(String path)
    {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot <= 0) ? path : path.substring(0, path.length() - name.length() + dot);
    }

    private static String _unquote(String name)
    {
        return (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) ? name.substring(1, name.length() - 1) : name;
    }

    private static String _visible(String delimiter)
    {
        if (delimiter.length() == 1 && delimiter.charAt(0) < ' ')
            return "X'" + String.format("%02x", Integer.valueOf(delimiter.charAt(0))) + "'";
        return delimiter;
    }

    private static String _rows(long n)
    {
        return n + (n == 1 ? " Row" : " Rows");
    }

    /** "Total logical records read:" with the count ending in column 41. */
    private static String _total(String what, long n)
    {
        return _pad("Total logical records " + what + ":", 41 - String.valueOf(n).length()) + n;
    }

    private static String _pad(String s, int width)
    {
        StringBuffer sb = new StringBuffer(s);
        while (sb.length() < width)
            sb.append(' ');
        return sb.toString();
    }

    private static String _left(String s, int width)
    {
        StringBuffer sb = new StringBuffer();
        while (sb.length() + s.length() < width)
            sb.append(' ');
        return sb.append(s).toString();
    }

    private static long _cpuMillis()
    {
        // This counts the CPU time of the current thread only, while sqlldr reports the CPU time
        // of its process.
        return java.lang.management.ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() / 1000000;
    }

    private static String _date(Date d)
    {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).format(d);
    }

    private static String _duration(long millis)
    {
        long h = millis / 3600000, m = millis / 60000 % 60, s = millis / 1000 % 60, cs = millis / 10 % 100;
        return String.format("%02d:%02d:%02d.%02d", Long.valueOf(h), Long.valueOf(m), Long.valueOf(s), Long.valueOf(cs));
    }
}
