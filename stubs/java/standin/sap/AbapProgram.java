/*
 * Stand-in for the ABAP processor of the SAP system stand-in (SAPSystem): parses ABAP source
 * (comments, literals, chained statements, IF/ELSEIF/ELSE, LOOP AT, FORM/PERFORM) and runs the
 * statements the programs sent to it use: data declarations, assignments, WRITE, CLEAR, REFRESH,
 * APPEND, CONCATENATE, TRANSLATE, EXIT, CALL FUNCTION, SELECT COUNT(*), SYNTAX-CHECK, INSERT REPORT,
 * SUBMIT ... VIA JOB, and OPEN DATASET, TRANSFER, CLOSE DATASET on the files of the SAP host
 * (SAPSystem.hostFile). A statement it does not know is a syntax error, as it is for SAP.
 */
package standin.sap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbapProgram
{
    private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] {
        "REPORT", "PROGRAM", "DATA", "TABLES", "PARAMETERS", "CONSTANTS", "INCLUDE", "WRITE", "SKIP",
        "ULINE", "MOVE", "CLEAR", "REFRESH", "FREE", "APPEND", "CONCATENATE", "TRANSLATE", "IF", "ELSEIF",
        "ELSE", "ENDIF", "LOOP", "ENDLOOP", "EXIT", "PERFORM", "FORM", "ENDFORM", "CALL", "SELECT",
        "SYNTAX-CHECK", "INSERT", "SUBMIT", "COMMIT", "START-OF-SELECTION", "END-OF-SELECTION",
        "INITIALIZATION", "OPEN", "TRANSFER", "CLOSE" }));
    private static final Set DECLARATIONS = new HashSet(Arrays.asList(new String[] {
        "DATA", "TABLES", "PARAMETERS", "CONSTANTS", "INCLUDE" }));
    private static final Set NUMERIC_TYPES = new HashSet(Arrays.asList(new String[] { "I", "N", "P", "F" }));
    private static final Set BUILTIN_TYPES = new HashSet(Arrays.asList(new String[] {
        "C", "I", "N", "P", "F", "D", "T", "X", "STRING", "XSTRING" }));
    /**
     * The stub stops a program with TIME_OUT after a fixed count of executed statements, while SAP
     * ends a dialog program on elapsed runtime, so a slow but short program never times out here.
     */
    private static final int MAX_STEPS = 1000000;
    private static final int MAX_DEPTH = 1000;

    /** A syntax error: its message, the source line and the word it was found at. */
    public static class SyntaxError extends Exception
    {
        private int    _line;
        private String _word;

        SyntaxError(String message, int line, String word)
        {
            super(message);
            _line = line;
            _word = (word == null) ? "" : word;
        }

        public int getLine()
        {
            return _line;
        }

        public String getWord()
        {
            return _word;
        }
    }

    /** A runtime error (a short dump). */
    public static class RuntimeError extends Exception
    {
        public RuntimeError(String message)
        {
            super(message);
        }
    }

    private static class Token
    {
        String  text;
        boolean literal;

        Token(String t, boolean l)
        {
            text = t;
            literal = l;
        }
    }

    private static class Statement
    {
        int    line;
        List   tokens;
        String keyword;
        int    next = -1;   // IF/ELSEIF: the next branch; LOOP: its ENDLOOP
        int    end  = -1;   // IF/ELSEIF/ELSE: the ENDIF; ENDLOOP: its LOOP

        Statement(int l, List t)
        {
            line = l;
            tokens = t;
        }

        String word(int i)
        {
            return (i < tokens.size()) ? ((Token)tokens.get(i)).text : "";
        }

        String upper(int i)
        {
            return (i < tokens.size() && !((Token)tokens.get(i)).literal) ? word(i).toUpperCase() : "";
        }

        Token token(int i)
        {
            return (Token)tokens.get(i);
        }

        int find(String word, int from)
        {
            for (int i = from; i < tokens.size(); i++)
                if (upper(i).equals(word))
                    return i;
            return -1;
        }
    }

    /** An internal table, with its header line when it has one. */
    private static class Table
    {
        List rows = new ArrayList();
        Map  header;
        List fields;
    }

    private List _statements = new ArrayList();
    private Map  _forms      = new HashMap();

    // ------------------------------------------------------------------ parsing

    public static AbapProgram parse(List lines) throws SyntaxError
    {
        AbapProgram p = new AbapProgram();
        List raw = _split(lines);
        for (int i = 0; i < raw.size(); i++)
            p._expandChain((Statement)raw.get(i));
        p._checkBlocks();
        return p;
    }

    private static List _split(List lines) throws SyntaxError
    {
        List statements = new ArrayList();
        List tokens = new ArrayList();
        StringBuffer word = new StringBuffer();
        int start = 0;
        for (int n = 0; n < lines.size(); n++)
        {
            String line = (String)lines.get(n);
            int lineNo = n + 1;
            if (line.startsWith("*"))
                continue;
            int p = 0;
            while (p < line.length())
            {
                char c = line.charAt(p);
                if (c == '\'' || c == '`')
                {
                    _endWord(word, tokens);
                    StringBuffer lit = new StringBuffer();
                    int j = p + 1;
                    for (;;)
                    {
                        if (j >= line.length())
                            throw new SyntaxError("Literals that take up more than one line are not permitted.", lineNo, line.substring(p));
                        char ch = line.charAt(j);
                        if (ch == c)
                        {
                            if (j + 1 < line.length() && line.charAt(j + 1) == c)
                            {
                                lit.append(c);
                                j += 2;
                                continue;
                            }
                            break;
                        }
                        lit.append(ch);
                        j++;
                    }
                    if (tokens.isEmpty())
                        start = lineNo;
                    tokens.add(new Token(lit.toString(), true));
                    p = j + 1;
                    continue;
                }
                if (c == '"')
                    break;
                if (Character.isWhitespace(c))
                {
                    _endWord(word, tokens);
                }
                else if (c == ':' || c == ',')
                {
                    _endWord(word, tokens);
                    if (tokens.isEmpty())
                        start = lineNo;
                    tokens.add(new Token(String.valueOf(c), false));
                }
                else if (c == '.' && !(word.length() > 0 && Character.isDigit(word.charAt(word.length() - 1))
                                       && p + 1 < line.length() && Character.isDigit(line.charAt(p + 1))))
                {
                    _endWord(word, tokens);
                    if (!tokens.isEmpty())
                        statements.add(new Statement(start, tokens));
                    tokens = new ArrayList();
                }
                else
                {
                    if (tokens.isEmpty() && word.length() == 0)
                        start = lineNo;
                    word.append(c);
                }
                p++;
            }
            _endWord(word, tokens);
        }
        if (!tokens.isEmpty())
            throw new SyntaxError("The last statement is not concluded by a period.", start, ((Token)tokens.get(0)).text);
        return statements;
    }

    private static void _endWord(StringBuffer word, List tokens)
    {
        if (word.length() > 0)
        {
            tokens.add(new Token(word.toString(), false));
            word.setLength(0);
        }
    }

    /** "A: b, c." becomes "A b." and "A c."; each statement gets its keyword checked. */
    private void _expandChain(Statement s) throws SyntaxError
    {
        int colon = -1;
        for (int i = 0; i < s.tokens.size() && colon < 0; i++)
            if (!s.token(i).literal && s.word(i).equals(":"))
                colon = i;
        List parts = new ArrayList();
        if (colon < 0)
        {
            List part = new ArrayList();
            for (int i = 0; i < s.tokens.size(); i++)
                if (s.token(i).literal || !s.word(i).equals(","))
                    part.add(s.token(i));
            parts.add(part);
        }
        else
        {
            List prefix = s.tokens.subList(0, colon);
            List part = new ArrayList(prefix);
            for (int i = colon + 1; i <= s.tokens.size(); i++)
            {
                if (i == s.tokens.size() || (!s.token(i).literal && s.word(i).equals(",")))
                {
                    if (part.size() == prefix.size())
                        throw new SyntaxError("Chained statement has an empty part: \",\" or \".\" follows \":\" or \",\" directly.", s.line, s.word(0));
                    parts.add(part);
                    part = new ArrayList(prefix);
                }
                else if (s.token(i).literal || !s.word(i).equals(":"))
                {
                    part.add(s.token(i));
                }
            }
        }
        for (int i = 0; i < parts.size(); i++)
        {
            Statement st = new Statement(s.line, (List)parts.get(i));
            if (st.tokens.isEmpty())
                continue;
            String kw = st.upper(0);
            if (KEYWORDS.contains(kw))
                st.keyword = kw;
            else if (st.tokens.size() >= 3 && st.word(1).equals("=") && !st.token(0).literal)
                st.keyword = "=";
            else
                throw new SyntaxError("The statement \"" + st.word(0) + "\" is not defined. Check your spelling.", st.line, st.word(0));
            _statements.add(st);
        }
    }

    private void _checkBlocks() throws SyntaxError
    {
        LinkedList open = new LinkedList();     // List of indexes: the block's opening and its branches
        for (int i = 0; i < _statements.size(); i++)
        {
            Statement s = (Statement)_statements.get(i);
            String kw = s.keyword;
            List top = open.isEmpty() ? null : (List)open.getLast();
            Statement first = (top == null) ? null : (Statement)_statements.get(((Integer)top.get(0)).intValue());
            Statement last = (top == null) ? null : (Statement)_statements.get(((Integer)top.get(top.size() - 1)).intValue());
            if (kw.equals("IF") || kw.equals("LOOP") || kw.equals("FORM"))
            {
                if (kw.equals("FORM"))
                {
                    if (top != null)
                        throw _nesting(s, first);
                    _forms.put(s.upper(1), Integer.valueOf(i));
                }
                if (s.tokens.size() < 2)
                    throw new SyntaxError("The statement " + kw + " is incomplete.", s.line, kw);
                List block = new ArrayList();
                block.add(Integer.valueOf(i));
                open.add(block);
            }
            else if (kw.equals("ELSEIF") || kw.equals("ELSE") || kw.equals("ENDIF"))
            {
                if (first == null || !first.keyword.equals("IF") || last.keyword.equals("ELSE") && !kw.equals("ENDIF"))
                    throw _nesting(s, first);
                last.next = i;
                top.add(Integer.valueOf(i));
                if (kw.equals("ENDIF"))
                {
                    for (int j = 0; j < top.size(); j++)
                        ((Statement)_statements.get(((Integer)top.get(j)).intValue())).end = i;
                    open.removeLast();
                }
            }
            else if (kw.equals("ENDLOOP") || kw.equals("ENDFORM"))
            {
                if (first == null || !first.keyword.equals(kw.equals("ENDLOOP") ? "LOOP" : "FORM"))
                    throw _nesting(s, first);
                first.next = i;
                s.end = ((Integer)top.get(0)).intValue();
                open.removeLast();
            }
        }
        if (!open.isEmpty())
        {
            Statement s = (Statement)_statements.get(((Integer)((List)open.getLast()).get(0)).intValue());
            throw new SyntaxError("The " + s.keyword + " block is not concluded.", s.line, s.keyword);
        }
        for (int i = 0; i < _statements.size(); i++)
        {
            Statement s = (Statement)_statements.get(i);
            if (s.keyword.equals("PERFORM") && !_forms.containsKey(s.upper(1)))
                throw new SyntaxError("The FORM \"" + s.word(1) + "\" does not exist.", s.line, s.word(1));
        }
    }

    private static SyntaxError _nesting(Statement s, Statement open)
    {
        if (open == null)
            return new SyntaxError("The statement \"" + s.keyword + "\" is not expected here.", s.line, s.keyword);
        return new SyntaxError("Incorrect nesting: before the statement \"" + s.keyword + "\", the structure introduced by \""
                               + open.keyword + "\" must be concluded.", s.line, s.keyword);
    }

    // ------------------------------------------------------------------ running

    private SAPSystem    _system;
    private String       _user;
    private String       _client;
    private Map          _vars;
    private Set          _numeric;
    private List         _list;
    private StringBuffer _line;
    private Map          _datasets;     // file name as opened -> Writer

    /** Runs the program and answers its list output, one string a line. */
    public List run(SAPSystem system, String programName, String user, String client) throws RuntimeError
    {
        _system  = system;
        _user    = (user == null) ? "" : user.toUpperCase();
        _client  = client;
        _vars    = new HashMap();
        _numeric = new HashSet();
        _list    = new ArrayList();
        _line    = null;
        _datasets = new HashMap();

        Map sy = new LinkedHashMap();
        Date now = new Date();
        sy.put("SUBRC", "0");
        sy.put("TABIX", "0");
        sy.put("UNAME", _user);
        sy.put("MANDT", client);
        sy.put("REPID", programName.toUpperCase());
        sy.put("DATUM", new SimpleDateFormat("yyyyMMdd").format(now));
        sy.put("UZEIT", new SimpleDateFormat("HHmmss").format(now));
        _vars.put("SY", sy);

        _declare();
        try
        {
            _execute();
        }
        finally
        {
            // the datasets a program leaves open are closed when it ends
            Iterator it = new ArrayList(_datasets.keySet()).iterator();
            while (it.hasNext())
                _closeDataset((String)it.next());
        }
        if (_line != null)
            _list.add(_rtrim(_line.toString()));
        return _list;
    }

    private void _declare() throws RuntimeError
    {
        String structure = null;
        Table table = null;
        List fields = null;
        for (int i = 0; i < _statements.size(); i++)
        {
            Statement s = (Statement)_statements.get(i);
            if (!DECLARATIONS.contains(s.keyword))
                continue;
            String name = _name(s.word(1));
            if (s.keyword.equals("DATA") && s.upper(1).equals("BEGIN") && s.upper(2).equals("OF"))
            {
                structure = _name(s.word(3));
                fields = new ArrayList();
                table = (s.find("OCCURS", 4) > 0) ? new Table() : null;
            }
            else if (s.keyword.equals("DATA") && s.upper(1).equals("END") && s.upper(2).equals("OF"))
            {
                Map header = new LinkedHashMap();
                for (int j = 0; j < fields.size(); j++)
                    header.put(fields.get(j), "");
                if (table != null)
                {
                    table.header = header;
                    table.fields = fields;
                    _vars.put(structure, table);
                }
                else
                {
                    _vars.put(structure, header);
                }
                structure = null;
            }
            else if (s.keyword.equals("INCLUDE"))
            {
                if (structure != null && s.upper(1).equals("STRUCTURE"))
                    fields.addAll(_ddicFields(s.upper(2)));
            }
            else if (structure != null)
            {
                fields.add(name);
            }
            else if (s.keyword.equals("TABLES"))
            {
                _vars.put(name, _newRecord(_ddicFields(name)));
            }
            else
            {
                _declareField(s, name);
            }
        }
    }

    private void _declareField(Statement s, String name) throws RuntimeError
    {
        int ref = Math.max(s.find("TYPE", 2), s.find("LIKE", 2));
        String type = (ref > 0) ? s.upper(ref + 1) : "C";
        if (type.equals("TABLE") && s.upper(ref + 2).equals("OF"))
            type = s.upper(ref + 3);
        boolean isTable = s.find("OCCURS", 2) > 0 || s.find("TABLE", 2) > 0;
        Object like = _vars.get(_name(type));
        List fields = null;
        if (like instanceof Map)
            fields = new ArrayList(((Map)like).keySet());
        else if (like instanceof Table)
            fields = ((Table)like).fields;
        else if (!BUILTIN_TYPES.contains(type) && type.indexOf('-') < 0)
            fields = _ddicFields(type);

        if (isTable)
        {
            Table t = new Table();
            t.fields = (fields == null) ? new ArrayList() : fields;
            if (s.find("HEADER", 2) > 0)
                t.header = _newRecord(t.fields);
            _vars.put(name, t);
        }
        else if (fields != null)
        {
            _vars.put(name, _newRecord(fields));
        }
        else
        {
            if (NUMERIC_TYPES.contains(type))
                _numeric.add(name);
            int value = Math.max(s.find("VALUE", 2), s.find("DEFAULT", 2));
            String initial = _numeric.contains(name) ? "0" : "";
            _vars.put(name, (value > 0 && !s.upper(value + 1).equals("IS")) ? _value(s.token(value + 1)) : initial);
        }
    }

    private static List _ddicFields(String structure)
    {
        List fields = new ArrayList();
        // Only PROGTAB is known here, with the single field LINE. Any other dictionary structure
        // gives an empty field list, so in this stub TABLES, INCLUDE STRUCTURE and TYPE of a
        // dictionary type give records without components, unlike ABAP, which takes every field
        // from the dictionary.
        if (structure.equals("PROGTAB"))
            fields.add("LINE");
        return fields;
    }

    private static Map _newRecord(List fields)
    {
        Map r = new LinkedHashMap();
        for (int i = 0; i < fields.size(); i++)
            r.put(fields.get(i), "");
        return r;
    }

    private static String _name(String word)
    {
        int paren = word.indexOf('(');
        // The length in parentheses is dropped and kept nowhere, so fields in this stub have no
        // fixed length: values are never padded or cut. In ABAP a field such as x(10) TYPE c
        // always holds exactly ten characters.
        return ((paren > 0) ? word.substring(0, paren) : word).toUpperCase();
    }

    private void _execute() throws RuntimeError
    {
        LinkedList calls = new LinkedList();   // int[] {return index, loops open at the call}
        LinkedList loops = new LinkedList();   // Object[] {Table, Integer row, Integer LOOP index}
        int pc = 0;
        for (int steps = 0; pc < _statements.size(); steps++)
        {
            if (steps > MAX_STEPS)
                throw new RuntimeError("TIME_OUT: the program ran too long");
            Statement s = (Statement)_statements.get(pc);
            String kw = s.keyword;
            if (kw.equals("FORM"))
            {
                // the main program ends where the first FORM begins
                return;
            }
            else if (kw.equals("ENDFORM"))
            {
                pc = ((int[])calls.removeLast())[0];
            }
            else if (kw.equals("PERFORM"))
            {
                if (calls.size() > MAX_DEPTH)
                    throw new RuntimeError("STACK_OVERFLOW: too many nested PERFORM calls");
                calls.add(new int[] { pc + 1, loops.size() });
                pc = ((Integer)_forms.get(s.upper(1))).intValue() + 1;
            }
            else if (kw.equals("IF"))
            {
                int t = pc;
                while (t >= 0)
                {
                    Statement b = (Statement)_statements.get(t);
                    if (b.keyword.equals("ENDIF") || b.keyword.equals("ELSE")
                        || _condition(b, 1, b.tokens.size()))
                        break;
                    t = b.next;
                }
                pc = t + 1;
            }
            else if (kw.equals("ELSEIF") || kw.equals("ELSE"))
            {
                pc = s.end + 1;
            }
            else if (kw.equals("LOOP"))
            {
                Table t = _table(s.word(2));
                if (t.rows.isEmpty())
                {
                    pc = s.next + 1;
                }
                else
                {
                    // Every row is visited because WHERE, FROM and TO additions of LOOP AT are
                    // ignored here, unlike ABAP, which skips rows that do not meet them.
                    loops.add(new Object[] { t, Integer.valueOf(0), Integer.valueOf(pc) });
                    _loopRow(s, t, 0);
                    pc++;
                }
            }
            else if (kw.equals("ENDLOOP"))
            {
                Object[] loop = (Object[])loops.getLast();
                Table t = (Table)loop[0];
                int row = ((Integer)loop[1]).intValue() + 1;
                if (row < t.rows.size())
                {
                    loop[1] = Integer.valueOf(row);
                    _loopRow((Statement)_statements.get(s.end), t, row);
                    pc = s.end + 1;
                }
                else
                {
                    loops.removeLast();
                    pc++;
                }
            }
            else if (kw.equals("EXIT"))
            {
                int open = calls.isEmpty() ? 0 : ((int[])calls.getLast())[1];
                if (loops.size() > open)
                {
                    Object[] loop = (Object[])loops.removeLast();
                    pc = ((Statement)_statements.get(((Integer)loop[2]).intValue())).next + 1;
                }
                else if (!calls.isEmpty())
                {
                    pc = ((int[])calls.removeLast())[0];
                }
                else
                {
                    return;
                }
            }
            else
            {
                _simple(s);
                pc++;
            }
        }
    }

    private void _loopRow(Statement loop, Table t, int row) throws RuntimeError
    {
        Map current = (Map)t.rows.get(row);
        int into = loop.find("INTO", 3);
        if (into > 0)
            _assign(loop.word(into + 1), new LinkedHashMap(current));
        else if (t.header != null)
        {
            t.header.clear();
            t.header.putAll(current);
        }
        _sy("TABIX", String.valueOf(row + 1));
    }

    private void _simple(Statement s) throws RuntimeError
    {
        String kw = s.keyword;
        if (kw.equals("=")) 
        {
            _assign(s.word(0), _expression(s, 2));
        }
        else if (kw.equals("MOVE"))
        {
            _assign(s.word(3), _operand(s.token(1)));
        }
        else if (kw.equals("WRITE"))
        {
            _write(s);
        }
        else if (kw.equals("SKIP") || kw.equals("ULINE"))
        {
            if (_line != null)
                _list.add(_rtrim(_line.toString()));
            _list.add(kw.equals("SKIP") ? "" : "--------------------------------------------------------------------------------");
            _line = null;
        }
        else if (kw.equals("CLEAR"))
        {
            _clear(s.word(1));
        }
        else if (kw.equals("REFRESH") || kw.equals("FREE"))
        {
            _table(s.word(1)).rows.clear();
        }
        else if (kw.equals("APPEND"))
        {
            _append(s);
        }
        else if (kw.equals("CONCATENATE"))
        {
            int into = s.find("INTO", 1);
            if (into < 0)
                throw new RuntimeError("CONCATENATE without INTO in line " + s.line);
            int by = s.find("SEPARATED", into);
            String separator = (by > 0) ? _scalar(_operand(s.token(by + 2))) : "";
            StringBuffer sb = new StringBuffer();
            for (int i = 1; i < into; i++)
            {
                if (i > 1)
                    sb.append(separator);
                sb.append(_rtrim(_scalar(_operand(s.token(i)))));
            }
            _assign(s.word(into + 1), sb.toString());
        }
        else if (kw.equals("TRANSLATE"))
        {
            String v = _scalar(_operand(s.token(1)));
            _assign(s.word(1), s.upper(3).equals("LOWER") ? v.toLowerCase() : v.toUpperCase());
        }
        else if (kw.equals("CALL"))
        {
            _callFunction(s);
        }
        else if (kw.equals("SELECT"))
        {
            _select(s);
        }
        else if (kw.equals("SYNTAX-CHECK"))
        {
            Table t = _table(s.word(2));
            List source = new ArrayList();
            for (int i = 0; i < t.rows.size(); i++)
                source.add(_scalar(t.rows.get(i)));
            int message = s.find("MESSAGE", 3), line = s.find("LINE", 3), word = s.find("WORD", 3);
            try
            {
                parse(source);
                _assign(s.word(message + 1), "");
                _sy("SUBRC", "0");
            }
            catch (SyntaxError e)
            {
                _assign(s.word(message + 1), e.getMessage());
                if (line > 0)
                    _assign(s.word(line + 1), String.valueOf(e.getLine()));
                if (word > 0)
                    _assign(s.word(word + 1), e.getWord());
                _sy("SUBRC", "4");
            }
        }
        else if (kw.equals("INSERT"))
        {
            if (!s.upper(1).equals("REPORT") || !s.upper(3).equals("FROM"))
                throw new RuntimeError("Only INSERT REPORT is supported, line " + s.line);
            Table t = _table(s.word(4));
            List source = new ArrayList();
            for (int i = 0; i < t.rows.size(); i++)
                source.add(_rtrim(_scalar(t.rows.get(i))));
            _system.insertReport(_scalar(_operand(s.token(2))), source, _user);
            _sy("SUBRC", "0");
        }
        else if (kw.equals("SUBMIT"))
        {
            String program = s.word(1);
            program = (program.startsWith("(") && program.endsWith(")"))
                ? _scalar(_operand(new Token(program.substring(1, program.length() - 1), false))) : program;
            int via = s.find("VIA", 2);
            if (via < 0 || !s.upper(via + 1).equals("JOB") || !s.upper(via + 3).equals("NUMBER"))
                throw new RuntimeError("SUBMIT runs a program only VIA JOB here, line " + s.line);
            int user = s.find("USER", 2);
            String jobUser = (user > 0 && user < via) ? _scalar(_operand(s.token(user + 1))) : _user;
            int rc = _system.submitViaJob(_scalar(_operand(s.token(via + 2))), _scalar(_operand(s.token(via + 4))),
                                          program, jobUser);
            _sy("SUBRC", String.valueOf(rc));
        }
        else if (kw.equals("OPEN"))
        {
            if (!s.upper(1).equals("DATASET") || !s.upper(3).equals("FOR"))
                throw new RuntimeError("Only OPEN DATASET ... FOR ... is supported, line " + s.line);
            String name = _scalar(_operand(s.token(2))).trim();
            String mode = s.upper(4);
            if (!mode.equals("OUTPUT") && !mode.equals("APPENDING"))
                throw new RuntimeError("OPEN DATASET opens files FOR OUTPUT or APPENDING here, line " + s.line);
            _closeDataset(name);
            try
            {
                File file = SAPSystem.hostFile(name);
                file.getParentFile().mkdirs();
                // The file is always written as UTF-8 text, whatever ENCODING or MODE additions
                // the statement names, and FOR INPUT is refused. ABAP honours those additions and
                // can also open a dataset for reading.
                _datasets.put(name, new OutputStreamWriter(new FileOutputStream(file, mode.equals("APPENDING")), "UTF-8"));
                _sy("SUBRC", "0");
            }
            catch (IOException e)
            {
                _sy("SUBRC", "8");
            }
        }
        else if (kw.equals("TRANSFER"))
        {
            int to = s.find("TO", 2);
            if (to < 0)
                throw new RuntimeError("TRANSFER without TO in line " + s.line);
            String name = _scalar(_operand(s.token(to + 1))).trim();
            Writer out = (Writer)_datasets.get(name);
            if (out == null)
                throw new RuntimeError("DATASET_NOT_OPEN: the file " + name + " is not open, line " + s.line);
            try
            {
                out.write(_rtrim(_scalar(_operand(s.token(1)))) + "\n");
            }
            catch (IOException e)
            {
                throw new RuntimeError("DATASET_WRITE_ERROR: " + e.getMessage());
            }
        }
        else if (kw.equals("CLOSE"))
        {
            if (!s.upper(1).equals("DATASET"))
                throw new RuntimeError("Only CLOSE DATASET is supported, line " + s.line);
            _closeDataset(_scalar(_operand(s.token(2))).trim());
            _sy("SUBRC", "0");
        }
        // REPORT, PROGRAM, declarations, events and COMMIT WORK do nothing when run
    }

    private void _write(Statement s) throws RuntimeError
    {
        int i = 1;
        if (s.upper(i).equals("AT"))
            i++;
        if (i < s.tokens.size() && !s.token(i).literal && s.word(i).startsWith("/"))
        {
            if (_line != null && _line.length() > 0)
                _list.add(_rtrim(_line.toString()));
            if (_line == null || _line.length() > 0)
                _line = new StringBuffer();
            i++;
        }
        if (i >= s.tokens.size())
            return;
        String value = _scalar(_operand(s.token(i)));
        if (_line == null)
            _line = new StringBuffer();
        else if (_line.length() > 0)
            _line.append(' ');
        _line.append(value);
    }

    private void _closeDataset(String name) throws RuntimeError
    {
        Writer out = (Writer)_datasets.remove(name);
        if (out == null)
            return;
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            throw new RuntimeError("DATASET_WRITE_ERROR: " + e.getMessage());
        }
    }

    private void _clear(String name) throws RuntimeError
    {
        String n = name.toUpperCase();
        Object v = _vars.get(n);
        if (v instanceof Table)
            v = ((Table)v).header;
        if (v instanceof Map)
        {
            Iterator it = ((Map)v).keySet().iterator();
            while (it.hasNext())
                ((Map)v).put(it.next(), "");
        }
        else
        {
            _assign(name, _numeric.contains(n) ? "0" : "");
        }
    }

    private void _append(Statement s) throws RuntimeError
    {
        int to = s.find("TO", 2);
        Table t = _table(s.word((to > 0) ? to + 1 : 1));
        Object row = (to > 0) ? _operand(s.token(1)) : t.header;
        if (row == null)
            throw new RuntimeError("APPEND needs a header line or a work area, line " + s.line);
        Map copy;
        if (row instanceof Map)
            copy = new LinkedHashMap((Map)row);
        else
        {
            copy = _newRecord(t.fields);
            _setFlat(copy, (String)row);
        }
        t.rows.add(copy);
        _sy("TABIX", String.valueOf(t.rows.size()));
    }

    private void _callFunction(Statement s) throws RuntimeError
    {
        String name = _scalar(_operand(s.token(2))).trim().toUpperCase();
        Map exporting = new HashMap(), importing = new HashMap(), targets = new HashMap();
        Map tables = new HashMap(), exceptions = new HashMap();
        String section = "";
        for (int i = 3; i < s.tokens.size(); i++)
        {
            String w = s.upper(i);
            if (w.equals("EXPORTING") || w.equals("IMPORTING") || w.equals("TABLES") || w.equals("CHANGING")
                || w.equals("EXCEPTIONS"))
            {
                section = w;
                continue;
            }
            if (!s.word(i + 1).equals("=") || i + 2 >= s.tokens.size())
                throw new RuntimeError("CALL FUNCTION " + name + ": parameter " + s.word(i) + " has no value, line " + s.line);
            String param = w;
            Token value = s.token(i + 2);
            i += 2;
            if (section.equals("EXPORTING") || section.equals("CHANGING"))
            {
                Object v = _operand(value);
                exporting.put(param, (v instanceof Map) ? new LinkedHashMap((Map)v) : v);
                if (section.equals("CHANGING"))
                    targets.put(param, value.text);
            }
            else if (section.equals("IMPORTING"))
                targets.put(param, value.text);
            else if (section.equals("TABLES"))
                tables.put(param, _table(value.text).rows);
            else if (section.equals("EXCEPTIONS"))
                exceptions.put(param, value.text);
        }
        String raised = _system.callFromAbap(name, exporting, importing, tables, _user, _client);
        Iterator it = targets.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry e = (Map.Entry)it.next();
            if (importing.containsKey(e.getKey()))
                _assign((String)e.getValue(), importing.get(e.getKey()));
        }
        if (raised == null)
        {
            _sy("SUBRC", "0");
            return;
        }
        String rc = (String)exceptions.get(raised);
        if (rc == null)
            rc = (String)exceptions.get("OTHERS");
        if (rc == null)
            throw new RuntimeError("RAISE_EXCEPTION: function module " + name + " raised " + raised);
        _sy("SUBRC", rc);
    }

    private void _select(Statement s) throws RuntimeError
    {
        int into = s.find("INTO", 1), from = s.find("FROM", 1), where = s.find("WHERE", 1);
        StringBuffer what = new StringBuffer();
        for (int i = 1; i < into; i++)
            what.append(s.word(i));
        if (into < 0 || from < 0 || !what.toString().toUpperCase().equals("COUNT(*)"))
            throw new RuntimeError("Only SELECT COUNT(*) INTO ... FROM ... is supported, line " + s.line);
        Map conditions = new LinkedHashMap();
        for (int i = where + 1; where > 0 && i < s.tokens.size(); i += 4)
        {
            if (!(s.word(i + 1).equals("=") || s.upper(i + 1).equals("EQ")))
                throw new RuntimeError("Only conditions of the form field = value are supported, line " + s.line);
            conditions.put(s.upper(i), _scalar(_operand(s.token(i + 2))));
        }
        int n = _system.count(s.word(from + 1), conditions);
        _assign(s.word(into + 1), String.valueOf(n));
        _sy("SUBRC", (n > 0) ? "0" : "4");
    }

    // ------------------------------------------------------------------ conditions and values

    /** Evaluates the condition in tokens [from, to): comparisons, IS [NOT] INITIAL, NOT, AND, OR. */
    private boolean _condition(Statement s, int from, int to) throws RuntimeError
    {
        int depth = 0;
        for (int i = from; i < to; i++)     // OR binds loosest
        {
            depth += _depth(s, i);
            if (depth == 0 && s.upper(i).equals("OR"))
                return _condition(s, from, i) || _condition(s, i + 1, to);
        }
        for (int i = from; i < to; i++)
        {
            depth += _depth(s, i);
            if (depth == 0 && s.upper(i).equals("AND"))
                return _condition(s, from, i) && _condition(s, i + 1, to);
        }
        if (s.upper(from).equals("NOT"))
            return !_condition(s, from + 1, to);
        if (s.word(from).equals("(") && s.word(to - 1).equals(")"))
            return _condition(s, from + 1, to - 1);
        if (to - from >= 3 && s.upper(from + 1).equals("IS") && s.upper(to - 1).equals("INITIAL"))
        {
            String v = _rtrim(_scalar(_operand(s.token(from))));
            // Any value of zeros only counts as initial whatever its declared type, so a character
            // field holding '000' is initial in this stub, while in ABAP only blanks are initial
            // for type c.
            boolean initial = v.length() == 0 || v.matches("0+");
            return s.upper(from + 2).equals("NOT") ? !initial : initial;
        }
        if (to - from != 3)
            throw new RuntimeError("Condition not understood in line " + s.line);
        int c = _compare(_scalar(_operand(s.token(from))), _scalar(_operand(s.token(from + 2))));
        String op = s.upper(from + 1);
        if (op.equals("=") || op.equals("EQ")) return c == 0;
        if (op.equals("<>") || op.equals("NE")) return c != 0;
        if (op.equals(">") || op.equals("GT")) return c > 0;
        if (op.equals("<") || op.equals("LT")) return c < 0;
        if (op.equals(">=") || op.equals("GE")) return c >= 0;
        if (op.equals("<=") || op.equals("LE")) return c <= 0;
        throw new RuntimeError("Unknown comparison " + op + " in line " + s.line);
    }

    private static int _depth(Statement s, int i)
    {
        return s.token(i).literal ? 0 : s.word(i).equals("(") ? 1 : s.word(i).equals(")") ? -1 : 0;
    }

    private static int _compare(String a, String b)
    {
        String x = _rtrim(a).trim(), y = _rtrim(b).trim();
        // Two values that both look like decimal numbers are compared as numbers whatever their
        // declared types. In ABAP two type c fields are compared as text, so '10' is less than '9'
        // there but greater here.
        if (x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?"))
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        return _rtrim(a).compareTo(_rtrim(b));
    }

    /** The value of tokens [from, end): one operand, or operands joined by + - * /. */
    private Object _expression(Statement s, int from) throws RuntimeError
    {
        Object v = _operand(s.token(from));
        for (int i = from + 1; i + 1 < s.tokens.size(); i += 2)
        {
            String op = s.word(i);
            BigDecimal a = _number(_scalar(v)), b = _number(_scalar(_operand(s.token(i + 1))));
            BigDecimal r;
            if (op.equals("+")) r = a.add(b);
            else if (op.equals("-")) r = a.subtract(b);
            else if (op.equals("*")) r = a.multiply(b);
            else if (op.equals("/"))
            {
                if (b.signum() == 0)
                    throw new RuntimeError("COMPUTE_INT_ZERODIVIDE: division by 0 in line " + s.line);
                r = a.divide(b, 10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            }
            else throw new RuntimeError("Unknown operator " + op + " in line " + s.line);
            v = r.toPlainString();
        }
        return v;
    }

    private static BigDecimal _number(String s) throws RuntimeError
    {
        try
        {
            return new BigDecimal(s.trim().length() == 0 ? "0" : s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new RuntimeError("CONVT_NO_NUMBER: \"" + s + "\" cannot be interpreted as a number");
        }
    }

    private String _value(Token t) throws RuntimeError
    {
        return _scalar(_operand(t));
    }

    /** A literal, a number, SPACE, or the contents of a field, structure or component. */
    private Object _operand(Token t) throws RuntimeError
    {
        if (t.literal)
            return t.text;
        String w = t.text.toUpperCase();
        if (w.matches("-?\\d+"))
            return w;
        if (w.equals("SPACE"))
            return " ";
        int dash = w.indexOf('-');
        if (dash > 0)
        {
            Object base = _vars.get(w.substring(0, dash));
            if (base instanceof Table)
                base = ((Table)base).header;
            if (base instanceof Map)
            {
                Object v = ((Map)base).get(w.substring(dash + 1));
                return (v == null) ? "" : v;
            }
        }
        Object v = _vars.get(w);
        if (v instanceof Table)
        {
            if (((Table)v).header == null)
                throw new RuntimeError("The table " + w + " has no header line");
            return ((Table)v).header;
        }
        if (v == null)
            throw new RuntimeError("The field \"" + t.text + "\" is unknown");
        return v;
    }

    private void _assign(String target, Object value) throws RuntimeError
    {
        String w = target.toUpperCase();
        int dash = w.indexOf('-');
        Object v = _vars.get(w);
        if (v == null && dash > 0)
        {
            Object base = _vars.get(w.substring(0, dash));
            if (base instanceof Table)
                base = ((Table)base).header;
            if (!(base instanceof Map))
                throw new RuntimeError("The field \"" + target + "\" is unknown");
            ((Map)base).put(w.substring(dash + 1), _scalar(value));
            return;
        }
        if (v instanceof Table)
            v = ((Table)v).header;
        if (v instanceof Map)
        {
            if (value instanceof Map)
            {
                ((Map)v).clear();
                ((Map)v).putAll((Map)value);
            }
            else
                _setFlat((Map)v, (String)value);
        }
        else if (v != null)
            _vars.put(w, _scalar(value));
        else
            throw new RuntimeError("The field \"" + target + "\" is unknown");
    }

    private static void _setFlat(Map record, String value)
    {
        Iterator it = record.keySet().iterator();
        Object first = it.hasNext() ? it.next() : "";
        // The whole value lands in the first component and the others are blanked. ABAP instead
        // spreads a character value over a flat structure by position, so each component takes its
        // share of the characters.
        record.put(first, value);
        while (it.hasNext())
            record.put(it.next(), "");
    }

    private Table _table(String name) throws RuntimeError
    {
        Object t = _vars.get(name.toUpperCase());
        if (!(t instanceof Table))
            throw new RuntimeError("\"" + name + "\" is not an internal table");
        return (Table)t;
    }

    private void _sy(String field, String value)
    {
        ((Map)_vars.get("SY")).put(field, value);
    }

    private static String _scalar(Object o)
    {
        return (o instanceof Map) ? flat((Map)o) : (o == null) ? "" : o.toString();
    }

    /** A structure read as one character field: its components one after the other. */
    public static String flat(Map record)
    {
        StringBuffer sb = new StringBuffer();
        Iterator it = record.values().iterator();
        while (it.hasNext())
            sb.append(it.next());
        return sb.toString();
    }

    private static String _rtrim(String s)
    {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ')
            end--;
        return s.substring(0, end);
    }
}
