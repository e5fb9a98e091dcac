/*
 * Stand-in for SQL*Loader's control file reader (part of the sqlldr stand-in, see SqlLoader):
 * parses OPTIONS, LOAD DATA, CHARACTERSET, INFILE/BADFILE/DISCARDFILE, the load method
 * (INSERT/APPEND/REPLACE/TRUNCATE), one INTO TABLE clause with FIELDS TERMINATED BY / [OPTIONALLY]
 * ENCLOSED BY, TRAILING NULLCOLS and the column list, and data after BEGINDATA.
 */
package standin.sqlldr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFile
{
    /** A syntax error, worded as SQL*Loader words it. */
    public static class SyntaxError extends Exception
    {
        SyntaxError(String message)
        {
            super(message);
        }
    }

    /** One field of the column list. */
    public static class Column
    {
        String  name;               // as written, quotes kept for SQL
        String  label;              // as shown in the log
        boolean filler;
        int     start = -1;         // POSITION(start:end), 1-based
        int     end = -1;
        String  datatype = "CHARACTER";
        int     maxLength = -1;
        String  mask;               // DATE/TIMESTAMP mask
        String  terminator;         // null: the FIELDS clause's
        String  enclosure;
        String  closing;
        boolean optional;
        boolean nullIfBlanks;
        String  constant;
        boolean sysdate;
        boolean recnum;
        String  expression;         // SQL string with :name binds
    }

    public static final String WHITESPACE = "WHITESPACE";

    Map     options = new LinkedHashMap();
    String  characterSet;
    String  infile;                 // null when the command line must give it; "*" for BEGINDATA
    String  badFile;
    String  discardFile;
    String  method = "INSERT";
    String  table;
    String  tableLabel;
    String  terminator;
    String  enclosure;
    String  closing;
    boolean optional;
    boolean trailingNullCols;
    boolean preserveBlanks;
    List    columns = new ArrayList();
    List    data;                   // lines after BEGINDATA

    private List _tokens = new ArrayList();   // Object[] {text, kind, line, column}
    private List _lines  = new ArrayList();
    private int  _pos;

    public static ControlFile parse(List lines) throws SyntaxError
    {
        ControlFile cf = new ControlFile();
        cf._lines = lines;
        int n = 0;
        for (; n < lines.size(); n++)
        {
            String line = (String)lines.get(n);
            if (line.trim().equalsIgnoreCase("BEGINDATA"))
            {
                cf.data = new ArrayList(lines.subList(n + 1, lines.size()));
                break;
            }
            cf._tokenize(line, n + 1);
        }
        cf._parse();
        return cf;
    }

    private void _tokenize(String line, int lineNo) throws SyntaxError
    {
        int p = 0;
        while (p < line.length())
        {
            char c = line.charAt(p);
            if (Character.isWhitespace(c))
            {
                p++;
            }
            else if (c == '-' && line.startsWith("--", p))
            {
                return;
            }
            else if (c == '\'' || c == '"')
            {
                StringBuffer sb = new StringBuffer();
                int j = p + 1;
                for (;;)
                {
                    if (j >= line.length())
                        throw new SyntaxError("SQL*Loader-350: Syntax error at line " + lineNo + ".\nIllegal combination of non-alphanumeric characters\n" + line);
                    char ch = line.charAt(j);
                    if (ch == c && j + 1 < line.length() && line.charAt(j + 1) == c)
                    {
                        sb.append(c);
                        j += 2;
                    }
                    else if (ch == c)
                        break;
                    else
                    {
                        sb.append(ch);
                        j++;
                    }
                }
                _tokens.add(new Object[] { sb.toString(), String.valueOf(c), Integer.valueOf(lineNo), Integer.valueOf(p) });
                p = j + 1;
            }
            else if ("(),=".indexOf(c) >= 0)
            {
                _tokens.add(new Object[] { String.valueOf(c), "p", Integer.valueOf(lineNo), Integer.valueOf(p) });
                p++;
            }
            else
            {
                int j = p;
                while (j < line.length() && !Character.isWhitespace(line.charAt(j)) && "(),='\"".indexOf(line.charAt(j)) < 0
                       && !line.startsWith("--", j))
                    j++;
                _tokens.add(new Object[] { line.substring(p, j), "w", Integer.valueOf(lineNo), Integer.valueOf(p) });
                p = j;
            }
        }
    }

    // ------------------------------------------------------------------ token access

    private boolean _more()
    {
        return _pos < _tokens.size();
    }

    private String _text()
    {
        return _more() ? (String)((Object[])_tokens.get(_pos))[0] : "";
    }

    private String _kind()
    {
        return _more() ? (String)((Object[])_tokens.get(_pos))[1] : "";
    }

    private boolean _is(String keyword)
    {
        return _more() && _kind().equals("w") && _text().equalsIgnoreCase(keyword);
    }

    private boolean _isPunct(String p)
    {
        return _more() && _kind().equals("p") && _text().equals(p);
    }

    private boolean _accept(String keyword)
    {
        if (_is(keyword))
        {
            _pos++;
            return true;
        }
        return false;
    }

    private void _expect(String keyword) throws SyntaxError
    {
        if (!_accept(keyword))
            throw _error("Expecting keyword " + keyword + ", found " + _found() + ".");
    }

    private void _expectPunct(String p) throws SyntaxError
    {
        if (!_isPunct(p))
            throw _error("Expecting \"" + p + "\", found " + _found() + ".");
        _pos++;
    }

    private String _found()
    {
        return _more() ? "\"" + _text() + "\"" : "end of file";
    }

    private SyntaxError _error(String message)
    {
        if (!_more())
            return new SyntaxError("SQL*Loader-350: Syntax error at line " + _lines.size() + ".\n" + message);
        Object[] t = (Object[])_tokens.get(_pos);
        int line = ((Integer)t[2]).intValue(), column = ((Integer)t[3]).intValue();
        StringBuffer caret = new StringBuffer();
        for (int i = 0; i < column; i++)
            caret.append(' ');
        return new SyntaxError("SQL*Loader-350: Syntax error at line " + line + ".\n" + message + "\n"
                               + _lines.get(line - 1) + "\n" + caret + "^");
    }

    /** A file name, a string or a word. */
    private String _value() throws SyntaxError
    {
        if (!_more() || _kind().equals("p"))
            throw _error("Expecting filename or quoted string, found " + _found() + ".");
        return (String)((Object[])_tokens.get(_pos++))[0];
    }

    private int _number() throws SyntaxError
    {
        String v = _value();
        try
        {
            return Integer.parseInt(v);
        }
        catch (NumberFormatException e)
        {
            _pos--;
            throw _error("Expecting positive integer, found " + _found() + ".");
        }
    }

    /** A delimiter: 'x', "x", X'hex' or WHITESPACE. */
    private String _delimiter() throws SyntaxError
    {
        if (_accept("WHITESPACE"))
            return WHITESPACE;
        if (_is("X") && _pos + 1 < _tokens.size() && !((Object[])_tokens.get(_pos + 1))[1].equals("w"))
        {
            _pos++;
            String hex = _value();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i + 1 < hex.length(); i += 2)
                sb.append((char)Integer.parseInt(hex.substring(i, i + 2), 16));
            return sb.toString();
        }
        if (_kind().equals("'") || _kind().equals("\""))
            return _value();
        throw _error("Expecting quoted string or hex identifier, found " + _found() + ".");
    }

    // ------------------------------------------------------------------ grammar

    private void _parse() throws SyntaxError
    {
        if (_accept("OPTIONS"))
        {
            _expectPunct("(");
            while (!_isPunct(")"))
            {
                String name = _value().toLowerCase();
                _expectPunct("=");
                options.put(name, _value());
                if (_isPunct(","))
                    _pos++;
                else if (!_isPunct(")"))
                    throw _error("Expecting \",\" or \")\", found " + _found() + ".");
            }
            _pos++;
        }
        if (!_accept("UNRECOVERABLE"))
            _accept("RECOVERABLE");
        _expect("LOAD");
        _accept("DATA");
        while (!_is("INTO"))
        {
            if (_accept("CHARACTERSET"))
                characterSet = _value();
            else if (_accept("INFILE"))
            {
                // The real SQL*Loader accepts several INFILE clauses in one control file; this
                // stub stops with an error of its own wording at the second one.
                if (infile != null)
                    throw _error("Only one INFILE is supported.");
                infile = _value();
                // A double-quoted record format string after the file name is skipped and has no
                // effect here, whereas the real loader reads it to choose fixed, variable or
                // stream records.
                if (_kind().equals("\""))
                    _pos++;         // record format string
            }
            else if (_accept("BADFILE"))
                badFile = _value();
            else if (_accept("DISCARDFILE"))
                discardFile = _value();
            else if (_accept("DISCARDMAX") || _accept("DISCARDS"))
                options.put("discardmax", String.valueOf(_number()));
            else if (_accept("PRESERVE"))
            {
                _expect("BLANKS");
                preserveBlanks = true;
            }
            else if (!_method())
                throw _error("Expecting keyword INTO, found " + _found() + ".");
        }
        _expect("INTO");
        _expect("TABLE");
        _tableName();
        _method();
        if (_accept("FIELDS"))
        {
            _fieldDelimiters(null);
        }
        if (_accept("TRAILING"))
        {
            _expect("NULLCOLS");
            trailingNullCols = true;
        }
        _expectPunct("(");
        for (;;)
        {
            columns.add(_column());
            if (_isPunct(")"))
                break;
            _expectPunct(",");
        }
        _pos++;
        if (_more())
            throw _error(_is("INTO") ? "Only one INTO TABLE clause is supported." : "Expecting end of file, found " + _found() + ".");
    }

    private boolean _method()
    {
        if (_is("APPEND") || _is("REPLACE") || _is("TRUNCATE") || _is("INSERT"))
        {
            method = _text().toUpperCase();
            _pos++;
            return true;
        }
        return false;
    }

    private void _tableName() throws SyntaxError
    {
        StringBuffer sql = new StringBuffer(), label = new StringBuffer();
        for (;;)
        {
            boolean quoted = _kind().equals("\"");
            String part = _value();
            if (!quoted && part.endsWith("."))
            {
                // schema. "TABLE"
                sql.append(part);
                label.append(part.toUpperCase());
                continue;
            }
            sql.append(quoted ? "\"" + part + "\"" : part);
            label.append(quoted ? "\"" + part + "\"" : part.toUpperCase());
            if (_is("."))
            {
                _pos++;
                sql.append('.');
                label.append('.');
                continue;
            }
            if (quoted && _more() && _kind().equals("w") && _text().startsWith("."))
            {
                // "SCHEMA".TABLE or "SCHEMA"."TABLE"
                String rest = _text();
                _pos++;
                sql.append(rest);
                label.append(rest.toUpperCase());
                if (rest.equals("."))
                    continue;
            }
            break;
        }
        table = sql.toString();
        tableLabel = label.toString();
    }

    /** TERMINATED BY x [[OPTIONALLY] ENCLOSED BY x [AND y]], for FIELDS (c == null) or a column. */
    private void _fieldDelimiters(Column c) throws SyntaxError
    {
        if (_accept("TERMINATED"))
        {
            _expect("BY");
            String t = _delimiter();
            if (c == null) terminator = t; else c.terminator = t;
        }
        boolean opt = _accept("OPTIONALLY");
        if (opt || _is("ENCLOSED"))
        {
            _expect("ENCLOSED");
            _expect("BY");
            String e = _delimiter(), close = e;
            if (_accept("AND"))
                close = _delimiter();
            if (c == null)
            {
                enclosure = e; closing = close; optional = opt;
            }
            else
            {
                c.enclosure = e; c.closing = close; c.optional = opt;
            }
        }
    }

    private Column _column() throws SyntaxError
    {
        Column c = new Column();
        boolean quoted = _kind().equals("\"");
        String name = _value();
        c.name = quoted ? "\"" + name + "\"" : name.toUpperCase();
        c.label = quoted ? name : name.toUpperCase();
        while (_more() && !_isPunct(",") && !_isPunct(")"))
        {
            if (_accept("FILLER") || _accept("BOUNDFILLER"))
                c.filler = true;
            else if (_accept("POSITION"))
            {
                _expectPunct("(");
                String pos = _value();
                _expectPunct(")");
                String[] range = pos.split("[:-]");
                try
                {
                    c.start = Integer.parseInt(range[0]);
                    c.end = (range.length > 1) ? Integer.parseInt(range[1]) : -1;
                }
                catch (NumberFormatException e)
                {
                    _pos -= 2;
                    throw _error("Expecting positive integer, found " + _found() + ".");
                }
                if (c.end > 0)
                    c.maxLength = c.end - c.start + 1;
            }
            else if (_accept("CHAR") || _accept("VARCHAR2") || _accept("VARCHAR"))
            {
                // VARCHAR is read here as plain character data, like CHAR, whereas in the real
                // loader it is a binary type with a length prefix ahead of the characters.
                c.datatype = "CHARACTER";
                _length(c);
            }
            else if (_accept("INTEGER") || _accept("DECIMAL") || _accept("FLOAT") || _accept("ZONED"))
            {
                String type = ((String)((Object[])_tokens.get(_pos - 1))[0]).toUpperCase();
                // Unlike the real loader, which also accepts INTEGER, DECIMAL, FLOAT and ZONED
                // without EXTERNAL as binary or packed types, this stub requires EXTERNAL and
                // gives a syntax error without it.
                _expect("EXTERNAL");
                c.datatype = type + " EXTERNAL";
                _length(c);
            }
            else if (_accept("DATE") || _accept("TIMESTAMP"))
            {
                c.datatype = ((String)((Object[])_tokens.get(_pos - 1))[0]).toUpperCase();
                _length(c);
                if (_kind().equals("\"") || _kind().equals("'"))
                    c.mask = _value();
            }
            else if (_is("TERMINATED") || _is("ENCLOSED") || _is("OPTIONALLY"))
                _fieldDelimiters(c);
            else if (_accept("NULLIF"))
            {
                // NULLIF name = BLANKS
                boolean paren = _isPunct("(");
                if (paren)
                    _pos++;
                // Only the form with = BLANKS is accepted, and the field name read here is
                // dropped, so the test is set on the column being defined; the real loader also
                // takes other comparisons and can test a different field.
                _value();
                _expectPunct("=");
                _expect("BLANKS");
                if (paren)
                    _expectPunct(")");
                c.nullIfBlanks = true;
            }
            else if (_accept("CONSTANT"))
                c.constant = _value();
            else if (_accept("SYSDATE"))
                c.sysdate = true;
            else if (_accept("RECNUM"))
                c.recnum = true;
            else if (_kind().equals("\""))
                c.expression = _value();
            else
                throw _error("Expecting valid column specification, \",\" or \")\", found " + _found() + ".");
        }
        return c;
    }

    private void _length(Column c) throws SyntaxError
    {
        if (_isPunct("("))
        {
            _pos++;
            c.maxLength = _number();
            _expectPunct(")");
        }
    }
}
