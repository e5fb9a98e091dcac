/*
 * Part of the Oracle database stand-in (stands in for the PL/SQL engine of an Oracle database):
 * runs anonymous blocks of the shapes the code sends - BEGIN ... END; and DECLARE ... BEGIN ...
 * END; holding calls, "? := f(...)" assignments, COMMIT, ROLLBACK, NULL, EXECUTE IMMEDIATE,
 * WHILE ... LOOP, FOR r IN (query) LOOP (its statements once a row, r.column naming its values),
 * nested blocks and EXCEPTION WHEN <exception> THEN handlers, plus {call ...} and {? = call ...} -
 * as calls of Java static methods. A DECLARE section may hold pragmas, variables with initial
 * values (scalars, or a table of records for a package's type, passed to Java as a java.util.Map
 * from index to a Map of field values), and local functions whose bodies use assignments, IF,
 * RETURN and nested blocks. A name resolves to a call spec recorded by CallSpecs, a standalone
 * procedure or function with a PL/SQL body (run from its source, its parameters being the body's
 * variables; RAISE_APPLICATION_ERROR raises), or to a host package registered in
 * plsql-packages.properties (PACKAGE=class, each public static method serving the procedure or
 * function of its name); a synonym across a database link is called in the link's session.
 * Arguments are positional or named (a => ?); OUT and IN OUT parameters are one-element arrays; a
 * method whose first parameter is a java.sql.Connection receives the caller's session there. Other
 * expressions are evaluated by the engine as SELECT ... FROM DUAL.
 */
package oracle.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.jdbc.driver.SqlLexer.Token;
import oracle.sql.CLOB;

/**
 * Interprets a block straight from its token list, one statement at a time, rescanning token
 * positions for loops, handlers and stored bodies. Names are looked up only when a call is
 * reached. Oracle compiles the whole block first, so it reports an unknown identifier or a syntax
 * error before any statement runs. Here the statements ahead of the fault have already run, and
 * may have committed, when the error is raised.
 */
final class PlsqlRunner
{
  private static final int IN = 1;
  private static final int OUT = 2;
  /** The predefined exceptions a handler may name, by Oracle error code. */
  private static final String[][] s_exceptions = { { "NO_DATA_FOUND", "1403" }, { "TOO_MANY_ROWS", "1422" },
    { "DUP_VAL_ON_INDEX", "1" }, { "ZERO_DIVIDE", "1476" }, { "INVALID_NUMBER", "1722" }, { "VALUE_ERROR", "6502" } };

  /** One subprogram a name resolves to: a Java method, or a stored unit's source and body. */
  private static final class Target
  {
    Method method;
    String[] names;
    int[] modes;
    boolean connectionFirst;
    String source;
    String[] types;
    int body;
  }

  /** An argument: its name when passed by name, its tokens, and its bind number when it is a lone marker. */
  private static final class Arg
  {
    String name;
    int from;
    int to;
    int bind;
    /** The block's variable the argument is, when it is one alone; OUT values go back to it. */
    String var;
  }

  /** A variable of the block or of a local function's call, with its declared type. */
  private static final class Var
  {
    String type;
    Object value;
  }

  /** A function the DECLARE section defines: its parameters and the token after its IS. */
  private static final class Local
  {
    List<String> params = new ArrayList<String>();
    List<String> types = new ArrayList<String>();
    String returnType;
    int body;
  }

  /** Thrown by RETURN and caught by the local function's call; no exception handler sees it. */
  private static final class Return extends RuntimeException
  {
    final Object value;

    Return(Object value)
    {
      super(null, null, false, false);
      this.value = value;
    }
  }

  private static Map<String, String> s_packages;

  private final StandinConnection m_session;
  private final String m_sql;
  private final List<Token> m_tokens;
  private final int[] m_bindNumbers;
  private final Map<Integer, Object> m_binds;
  private final Set<Integer> m_outs;
  private final Map<Integer, Object> m_outValues = new HashMap<Integer, Object>();
  private Map<String, Var> m_vars = new HashMap<String, Var>();
  private final Map<String, Local> m_functions = new HashMap<String, Local>();
  private int m_pos = 0;

  private PlsqlRunner(StandinConnection session, String sql, Map<Integer, Object> binds, Set<Integer> outs)
  {
    m_session = session;
    m_sql = sql;
    m_tokens = SqlLexer.tokenize(sql);
    m_bindNumbers = new int[m_tokens.size()];
    int number = 0;
    for (int i = 0; i < m_tokens.size(); i++) {
      if (m_tokens.get(i).type == SqlLexer.BIND) {
        m_bindNumbers[i] = ++number;
      }
    }
    m_binds = binds;
    m_outs = outs;
  }

  /** Runs the block and gives the values of its OUT binds by bind number. */
  static Map<Integer, Object> run(StandinConnection session, String sql, Map<Integer, Object> binds,
                                  Set<Integer> outs) throws SQLException
  {
    PlsqlRunner runner = new PlsqlRunner(session, sql, binds, outs);
    if (runner.peek("{")) {
      runner.escapeCall();
    } else {
      runner.block();
    }
    return runner.m_outValues;
  }

  // ---- parsing -----------------------------------------------------------------------------

  private boolean peek(String text)
  {
    return m_pos < m_tokens.size() && m_tokens.get(m_pos).is(text);
  }

  private Token next() throws SQLException
  {
    if (m_pos >= m_tokens.size()) {
      throw syntax("end of block");
    }
    return m_tokens.get(m_pos++);
  }

  private void expect(String text) throws SQLException
  {
    Token token = next();
    if (!token.is(text)) {
      throw syntax(token.text);
    }
  }

  private SQLException syntax(String near)
  {
    return OracleErrors.error(6550, "PLS-00103: Encountered the symbol \"" + near
                                    + "\" which the database stand-in does not run: " + m_sql);
  }

  /** {call name(args)} or {? = call name(args)} */
  private void escapeCall() throws SQLException
  {
    expect("{");
    int target = 0;
    if (m_tokens.get(m_pos).type == SqlLexer.BIND) {
      target = m_bindNumbers[m_pos++];
      expect("=");
    }
    expect("CALL");
    callStatement(target, "}");
  }

  private void block() throws SQLException
  {
    if (peek("DECLARE")) {
      next();
      declarations();
    }
    body();
  }

  /** BEGIN ... [EXCEPTION WHEN ... THEN ...] END [name]; */
  private void body() throws SQLException
  {
    expect("BEGIN");
    int handlerAt = findHandler();
    try {
      while (!peek("END") && !peek("EXCEPTION")) {
        statement();
      }
    } catch (SQLException except) {
      if (handlerAt < 0 || !handle(handlerAt, except)) {
        throw except;
      }
    }
    if (peek("EXCEPTION") || peek("WHEN")) {
      skipTo("END");
    }
    expect("END");
    while (m_pos < m_tokens.size() && !peek(";")) {
      next();
    }
    if (peek(";")) {
      next();
    }
  }

  /**
   * How a token changes the nesting of blocks: BEGIN, IF, LOOP and CASE open one (unless they
   * follow END), END closes one.
   */
  private int nesting(int i)
  {
    Token token = m_tokens.get(i);
    boolean afterEnd = i > 0 && m_tokens.get(i - 1).is("END");
    if (token.is("BEGIN") || (!afterEnd && (token.is("IF") || token.is("LOOP") || token.is("CASE")))) {
      return 1;
    }
    return token.is("END") ? -1 : 0;
  }

  /** Moves to the next of the given words that is not nested deeper than here. */
  private void skipTo(String... words) throws SQLException
  {
    int depth = 0;
    while (true) {
      if (depth == 0) {
        for (String word : words) {
          if (peek(word)) {
            return;
          }
        }
      }
      depth += nesting(m_pos);
      next();
    }
  }

  /** The position of this block's EXCEPTION section, or -1 when it has none. */
  private int findHandler() throws SQLException
  {
    int depth = 0;
    for (int i = m_pos; i < m_tokens.size(); i++) {
      Token token = m_tokens.get(i);
      if (depth == 0 && token.is("END")) {
        return -1;
      } else if (depth == 0 && token.is("EXCEPTION")) {
        return i;
      }
      depth += nesting(i);
    }
    return -1;
  }

  /**
   * Runs the handler of the EXCEPTION section at handlerAt that names the error (WHEN OTHERS
   * THEN NULL; alone also rolls back, as the code that sends it expects); false when none does.
   */
  private boolean handle(int handlerAt, SQLException except) throws SQLException
  {
    m_pos = handlerAt + 1;
    while (peek("WHEN")) {
      boolean matches = false;
      boolean others = false;
      for (next(); !peek("THEN"); ) {
        String name = next().name();
        others |= name.equals("OTHERS");
        // Only OTHERS and the six names in s_exceptions can match. A user-declared exception or
        // another predefined one, such as CASE_NOT_FOUND, never catches anything here, although
        // Oracle knows them.
        for (int k = 0; k < s_exceptions.length; k++) {
          matches |= name.equals(s_exceptions[k][0]) && except.getErrorCode() == Integer.parseInt(s_exceptions[k][1]);
        }
      }
      next();
      if (matches || others) {
        // Rolls back the session's whole transaction. A real Oracle handler does not do this: only
        // the failed statement is undone, and the earlier work of the transaction stays until the
        // caller commits or rolls back.
        if (others && peek("NULL") && m_tokens.get(m_pos + 2).is("END")) {
          m_session.engine().rollback();
        }
        while (!peek("END") && !peek("WHEN")) {
          statement();
        }
        return true;
      }
      skipTo("WHEN", "END");
    }
    return false;
  }

  /** WHILE condition LOOP statements END LOOP; */
  private void whileLoop() throws SQLException
  {
    next();
    int condition = m_pos;
    skipTo("LOOP");
    int conditionEnd = m_pos;
    next();
    int body = m_pos;
    skipTo("END");
    int end = m_pos;
    while (Boolean.TRUE.equals(convert(evaluate(condition, conditionEnd), Boolean.class, m_session))) {
      m_pos = body;
      while (m_pos < end) {
        statement();
      }
    }
    m_pos = end;
    expect("END");
    expect("LOOP");
    expect(";");
  }

  /**
   * FOR record IN (query) LOOP statements END LOOP; runs the statements once a row of the query,
   * as a block of their own in which record.column is that row's value.
   */
  private void forLoop() throws SQLException
  {
    // Only the record's columns and the block's binds are copied into each iteration's block. That
    // block runs with no variables of its own, so a variable of the enclosing block used in the
    // loop body fails to resolve, where Oracle has it in scope.
    next();
    String record = next().name();
    expect("IN");
    int query = m_pos + 1;
    skipParentheses();
    int queryEnd = m_pos - 1;
    expect("LOOP");
    int body = m_pos;
    skipTo("END");
    int end = m_pos;
    // the rows first, then the statements, which may change what the query reads
    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    PreparedStatement stmt = m_session.engine().prepareStatement(SqlTranslator.toEngine(
      m_sql.substring(m_tokens.get(query).start, m_tokens.get(queryEnd - 1).end), m_session));
    try {
      int marker = 0;
      for (int i = query; i < queryEnd; i++) {
        if (m_tokens.get(i).type == SqlLexer.BIND) {
          stmt.setObject(++marker, m_binds.get(Integer.valueOf(m_bindNumbers[i])));
        }
      }
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
          row.put(rs.getMetaData().getColumnLabel(c).toUpperCase(), rs.getObject(c));
        }
        rows.add(row);
      }
    } catch (SQLException except) {
      throw OracleErrors.translate(except);
    } finally {
      stmt.close();
    }
    for (Map<String, Object> row : rows) {
      StringBuilder text = new StringBuilder("begin ");
      Map<Integer, Object> binds = new HashMap<Integer, Object>();
      int copied = m_tokens.get(body).start;
      for (int i = body; i < end; i++) {
        Token token = m_tokens.get(i);
        Object value;
        if (token.type == SqlLexer.WORD && token.name().equals(record) && m_tokens.get(i + 1).is(".")) {
          value = row.get(m_tokens.get(i + 2).name());
        } else if (token.type == SqlLexer.BIND) {
          value = m_binds.get(Integer.valueOf(m_bindNumbers[i]));
        } else {
          continue;
        }
        text.append(m_sql, copied, token.start).append('?');
        binds.put(Integer.valueOf(binds.size() + 1), value);
        copied = token.type == SqlLexer.BIND ? token.end : m_tokens.get(i + 2).end;
        i += token.type == SqlLexer.BIND ? 0 : 2;
      }
      text.append(m_sql, copied, m_tokens.get(end).start).append(" end;");
      run(m_session, text.toString(), binds, new java.util.HashSet<Integer>());
    }
    m_pos = end + 2;
    expect(";");
  }

  /** The DECLARE section up to BEGIN: pragmas, variables and local functions. */
  private void declarations() throws SQLException
  {
    while (!peek("BEGIN")) {
      if (peek("PRAGMA")) {
        skipTo(";");
        next();
      } else if (peek("FUNCTION")) {
        next();
        String name = next().name();
        Local function = new Local();
        if (peek("(")) {
          next();
          while (!peek(")")) {
            function.params.add(next().name());
            while (peek("IN") || peek("OUT") || peek("NOCOPY")) {
              next();
            }
            function.types.add(next().name());
            while (!peek(",") && !peek(")")) {
              skipTo(",", ")", "(");
              if (peek("(")) {
                skipParentheses();
              }
            }
            if (peek(",")) {
              next();
            }
          }
          next();
        }
        expect("RETURN");
        function.returnType = next().name();
        skipTo("IS", "AS");
        next();
        function.body = m_pos;
        skipTo("BEGIN");
        next();
        skipTo("END");
        next();
        skipTo(";");
        next();
        m_functions.put(name, function);
      } else {
        String name = next().name();
        if (peek("CONSTANT")) {
          next();
        }
        Var var = new Var();
        var.type = typeName();
        m_vars.put(name, var);
        if (peek(":=") || peek("DEFAULT")) {
          next();
          int from = m_pos;
          skipExpression();
          assign(var, evaluate(from, m_pos));
        } else if (var.type.indexOf('.') > 0) {
          var.value = new java.util.TreeMap<Integer, Object>();
        }
        expect(";");
      }
    }
  }

  /** A declared type, as one word or a dotted name; a length or precision is dropped. */
  private String typeName() throws SQLException
  {
    StringBuilder type = new StringBuilder(next().name());
    while (peek(".") || peek("%")) {
      type.append(next().text).append(next().name());
    }
    if (peek("(")) {
      skipParentheses();
    }
    while (peek("CHAR") || peek("BYTE")) {
      next();
    }
    return type.toString();
  }

  private void skipParentheses() throws SQLException
  {
    int depth = 0;
    do {
      Token t = next();
      depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
    } while (depth > 0);
  }

  /** Moves to the semicolon that ends the expression here. */
  private void skipExpression() throws SQLException
  {
    int depth = 0;
    while (depth > 0 || !peek(";")) {
      Token t = next();
      depth += t.is("(") || t.is("CASE") ? 1 : t.is(")") || t.is("END") ? -1 : 0;
    }
  }

  /** Gives a variable a value converted to its declared type (ORA-06502/01722 when it cannot be). */
  private void assign(Var var, Object value) throws SQLException
  {
    // No length, range or scale is enforced. Assigning 'abcdef' to a VARCHAR2(3), or -1 to a
    // NATURAL, keeps the value, where Oracle raises ORA-06502. Assigning 2.5 to an INTEGER keeps
    // 2.5, where Oracle rounds it to 3.
    String type = var.type;
    if (value == null || type.indexOf('.') > 0 || type.indexOf('%') > 0) {
      var.value = value;
    } else if (type.equals("BOOLEAN")) {
      var.value = convert(value, Boolean.class, m_session);
    } else if (type.equals("NUMBER") || type.equals("INTEGER") || type.endsWith("_INTEGER") || type.equals("FLOAT")
               || type.equals("NATURAL") || type.equals("POSITIVE")) {
      var.value = convert(value, BigDecimal.class, m_session);
    } else if (type.endsWith("CHAR") || type.endsWith("CHAR2") || type.equals("LONG")) {
      var.value = value instanceof Boolean ? value : convert(value, String.class, m_session);
    } else {
      var.value = value;
    }
  }

  /** The variable the name token at i stands for (not a qualifier or a qualified name), or null. */
  private Var variable(int i)
  {
    Token token = m_tokens.get(i);
    if ((token.type != SqlLexer.WORD && token.type != SqlLexer.QUOTED) || (i > 0 && m_tokens.get(i - 1).is("."))
        || (i + 1 < m_tokens.size() && m_tokens.get(i + 1).is("."))) {
      return null;
    }
    return m_vars.get(token.name());
  }

  /** name := expr; name(index) := expr; name(index).field := expr; */
  private void assignment() throws SQLException
  {
    Var var = m_vars.get(next().name());
    Object index = null;
    String field = null;
    if (peek("(")) {
      next();
      int from = m_pos;
      skipTo(")");
      index = convert(evaluate(from, m_pos), Integer.class, m_session);
      next();
      if (peek(".")) {
        next();
        field = next().name();
      }
    }
    expect(":=");
    int from = m_pos;
    skipExpression();
    Object value = evaluate(from, m_pos);
    next();
    if (index == null) {
      assign(var, value);
      return;
    }
    if (!(var.value instanceof Map)) {
      throw OracleErrors.error(6531, "Reference to uninitialized collection");
    }
    @SuppressWarnings("unchecked")
    Map<Object, Object> table = (Map<Object, Object>)var.value;
    if (field == null) {
      table.put(index, value);
      return;
    }
    Object record = table.get(index);
    if (!(record instanceof Map)) {
      record = new java.util.LinkedHashMap<String, Object>();
      table.put(index, record);
    }
    @SuppressWarnings("unchecked")
    Map<String, Object> fields = (Map<String, Object>)record;
    fields.put(field, value);
  }

  /** IF cond THEN ... [ELSIF cond THEN ...] [ELSE ...] END IF; */
  private void ifStatement() throws SQLException
  {
    next();
    boolean done = false;
    while (true) {
      int from = m_pos;
      skipTo("THEN");
      boolean holds = !done && Boolean.TRUE.equals(evaluate(from, m_pos));
      next();
      if (holds) {
        done = true;
        while (!peek("ELSIF") && !peek("ELSE") && !peek("END")) {
          statement();
        }
      } else {
        skipTo("ELSIF", "ELSE", "END");
      }
      if (peek("ELSIF")) {
        next();
        continue;
      }
      if (peek("ELSE")) {
        next();
        if (!done) {
          while (!peek("END")) {
            statement();
          }
        } else {
          skipTo("END");
        }
      }
      break;
    }
    expect("END");
    expect("IF");
    expect(";");
  }

  /** Runs a local function with the values of its arguments and gives what it returns. */
  private Object callLocal(String name, Local function, List<Arg> args) throws SQLException
  {
    Object[] values = new Object[function.params.size()];
    int position = 0;
    for (Arg arg : args) {
      int index = arg.name != null ? function.params.indexOf(arg.name) : position++;
      if (index < 0 || index >= values.length) {
        throw OracleErrors.error(6550, "PLS-00306: wrong number or types of arguments in call to '" + name + "'");
      }
      values[index] = arg.bind != 0 ? m_binds.get(Integer.valueOf(arg.bind)) : evaluate(arg.from, arg.to);
    }
    Map<String, Var> saved = m_vars;
    int savedPos = m_pos;
    m_vars = new HashMap<String, Var>();
    try {
      for (int i = 0; i < values.length; i++) {
        Var var = new Var();
        var.type = function.types.get(i);
        assign(var, values[i]);
        m_vars.put(function.params.get(i), var);
      }
      m_pos = function.body;
      declarations();
      body();
      throw OracleErrors.error(6503, "PL/SQL: Function returned without value");
    } catch (Return returned) {
      Var result = new Var();
      result.type = function.returnType;
      assign(result, returned.value);
      return result.value;
    } finally {
      m_vars = saved;
      m_pos = savedPos;
    }
  }

  private void statement() throws SQLException
  {
    Token token = m_tokens.get(m_pos);
    if (variable(m_pos) != null && m_pos + 1 < m_tokens.size()
        && (m_tokens.get(m_pos + 1).is(":=") || m_tokens.get(m_pos + 1).is("("))) {
      assignment();
    } else if (token.is("IF")) {
      ifStatement();
    } else if (token.is("WHILE")) {
      whileLoop();
    } else if (token.is("FOR")) {
      forLoop();
    } else if (token.is("RAISE_APPLICATION_ERROR")) {
      next();
      List<Arg> args = arguments();
      expect(";");
      Object code = convert(evaluate(args.get(0).from, args.get(0).to), Integer.class, m_session);
      // Any code is accepted, so RAISE_APPLICATION_ERROR(-1, 'x') raises ORA-00001. Oracle allows
      // only -20000 to -20999 and raises ORA-21000 for any other number. A third argument,
      // keep_errors in Oracle, is ignored here.
      throw OracleErrors.error(-((Integer)code).intValue(), String.valueOf(evaluate(args.get(1).from, args.get(1).to)));
    } else if (token.is("RETURN")) {
      next();
      int from = m_pos;
      skipExpression();
      Object value = evaluate(from, m_pos);
      next();
      throw new Return(value);
    } else if (token.is("BEGIN") || token.is("DECLARE")) {
      block();
    } else if (token.is("NULL")) {
      next();
      expect(";");
    } else if (token.is("SELECT") || token.is("INSERT") || token.is("UPDATE") || token.is("DELETE")
               || token.is("MERGE")) {
      sqlStatement();
    } else if (token.is("COMMIT")) {
      next();
      expect(";");
      m_session.engine().commit();
    } else if (token.is("ROLLBACK")) {
      next();
      expect(";");
      m_session.engine().rollback();
    } else if (token.is("EXECUTE") && m_pos + 1 < m_tokens.size() && m_tokens.get(m_pos + 1).is("IMMEDIATE")) {
      // The text up to the semicolon is evaluated as one expression for the statement text. A
      // USING, INTO or RETURNING clause, which Oracle accepts, is therefore not applied but
      // becomes part of that expression.
      m_pos += 2;
      int from = m_pos;
      while (!peek(";")) {
        next();
      }
      Object text = evaluate(from, m_pos);
      next();
      execute(String.valueOf(text));
    } else if (token.type == SqlLexer.BIND && m_pos + 1 < m_tokens.size() && m_tokens.get(m_pos + 1).is(":=")) {
      int target = m_bindNumbers[m_pos];
      m_pos += 2;
      int from = m_pos;
      int depth = 0;
      while (depth > 0 || !peek(";")) {
        Token t = next();
        depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
      }
      m_outValues.put(Integer.valueOf(target), evaluate(from, m_pos));
      next();
    } else if (token.type == SqlLexer.WORD || token.type == SqlLexer.QUOTED) {
      callStatement(0, ";");
    } else {
      throw syntax(token.text);
    }
  }

  /**
   * A SQL statement inside the block, up to its semicolon; SELECT ... INTO binds puts the one row
   * it finds into those binds.
   */
  private void sqlStatement() throws SQLException
  {
    // Only bind markers are passed to the engine as parameters. A block variable named in the SQL
    // reaches the engine as plain text, where Oracle would bind its value. SELECT ... INTO
    // collects only bind markers as targets.
    int from = m_pos;
    int into = -1;
    int intoEnd = -1;
    int depth = 0;
    while (depth > 0 || !peek(";")) {
      Token t = next();
      depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
      if (depth == 0 && t.is("INTO") && into < 0 && m_tokens.get(from).is("SELECT")) {
        into = m_pos;
        while (m_pos < m_tokens.size() && (m_tokens.get(m_pos).type == SqlLexer.BIND || peek(","))) {
          next();
        }
        intoEnd = m_pos;
      }
    }
    int to = m_pos;
    next();
    StringBuilder text = new StringBuilder();
    List<Integer> binds = new ArrayList<Integer>();
    int copied = m_tokens.get(from).start;
    for (int i = from; i < to; i++) {
      if (i == into - 1) {
        text.append(m_sql, copied, m_tokens.get(i).start);
        copied = m_tokens.get(intoEnd - 1).end;
        i = intoEnd - 1;
      } else if (m_tokens.get(i).type == SqlLexer.BIND) {
        binds.add(Integer.valueOf(m_bindNumbers[i]));
      }
    }
    text.append(m_sql, copied, m_tokens.get(to - 1).end);
    PreparedStatement stmt = m_session.engine().prepareStatement(SqlTranslator.toEngine(text.toString(), m_session));
    try {
      for (int i = 0; i < binds.size(); i++) {
        stmt.setObject(i + 1, m_binds.get(binds.get(i)));
      }
      if (into < 0) {
        stmt.execute();
        return;
      }
      ResultSet rs = stmt.executeQuery();
      if (!rs.next()) {
        throw OracleErrors.error(1403, "no data found");
      }
      int column = 0;
      for (int i = into; i < intoEnd; i++) {
        if (m_tokens.get(i).type == SqlLexer.BIND) {
          m_outValues.put(Integer.valueOf(m_bindNumbers[i]), convert(rs.getObject(++column), Object.class, m_session));
        }
      }
      if (rs.next()) {
        throw OracleErrors.error(1422, "exact fetch returns more than requested number of rows");
      }
    } catch (SQLException except) {
      throw OracleErrors.translate(except);
    } finally {
      stmt.close();
    }
  }

  /** name[.name...][(args)] followed by the end symbol; target is the bind receiving a function's result. */
  private void callStatement(int target, String end) throws SQLException
  {
    int from = m_pos;
    List<String> name = new ArrayList<String>();
    name.add(next().name());
    while (peek(".")) {
      next();
      name.add(next().name());
    }
    String link = peek("@") ? link() : null;
    String[] remote = link == null && name.size() <= 2 ? remoteSynonym(name.get(0)) : null;
    if (remote != null) {
      name.set(0, remote[1]);
      name.add(0, remote[0]);
      link = remote[2];
    }
    int argsFrom = m_pos;
    List<Arg> args = arguments();
    int to = m_pos;
    expect(end);
    Object result = link != null ? remoteCall(name, link, argsFrom, to, target != 0)
        : call(name, args, target != 0, from, to);
    if (target != 0) {
      m_outValues.put(Integer.valueOf(target), result);
    }
  }

  /** The link name after '@'. */
  private String link() throws SQLException
  {
    next();
    String link = SqlTranslator.linkName(m_tokens, m_pos);
    while (m_pos + 2 < m_tokens.size() && (m_tokens.get(m_pos + 1).is(".") || m_tokens.get(m_pos + 1).is("@"))
           && m_tokens.get(m_pos + 2).type != SqlLexer.SYMBOL) {
      m_pos += 2;
    }
    next();
    return link;
  }

  /**
   * Runs name(args) in the session of a database link, with the binds among the argument tokens
   * argsFrom..argsTo; their values after the call come back as OUT values.
   */
  private Object remoteCall(List<String> name, String link, int argsFrom, int argsTo, boolean function)
    throws SQLException
  {
    // The block's variables among the arguments are sent as binds of their values.
    StringBuilder args = new StringBuilder();
    int copied = argsFrom < argsTo ? m_tokens.get(argsFrom).start : 0;
    for (int i = argsFrom; i < argsTo; i++) {
      if (variable(i) != null) {
        args.append(m_sql, copied, m_tokens.get(i).start).append('?');
        copied = m_tokens.get(i).end;
      }
    }
    if (argsFrom < argsTo) {
      args.append(m_sql, copied, m_tokens.get(argsTo - 1).end);
    }
    java.sql.CallableStatement remote = m_session.link(link).prepareCall(
      "begin " + (function ? "? := " : "") + String.join(".", name) + args + "; end;");
    try {
      int index = function ? 1 : 0;
      if (function) {
        remote.registerOutParameter(1, java.sql.Types.OTHER);
      }
      List<Integer> binds = new ArrayList<Integer>();
      List<Integer> positions = new ArrayList<Integer>();
      for (int i = argsFrom; i < argsTo; i++) {
        if (m_tokens.get(i).type == SqlLexer.BIND) {
          Integer bind = Integer.valueOf(m_bindNumbers[i]);
          binds.add(bind);
          positions.add(Integer.valueOf(++index));
          remote.setObject(index, m_binds.get(bind));
          remote.registerOutParameter(index, java.sql.Types.OTHER);
        } else if (variable(i) != null) {
          remote.setObject(++index, variable(i).value);
        }
      }
      remote.execute();
      for (int i = 0; i < binds.size(); i++) {
        if (m_outs != null && m_outs.contains(binds.get(i))) {
          m_outValues.put(binds.get(i), remote.getObject(positions.get(i).intValue()));
        }
      }
      return function ? remote.getObject(1) : null;
    } finally {
      remote.close();
    }
  }

  private List<Arg> arguments() throws SQLException
  {
    List<Arg> args = new ArrayList<Arg>();
    if (!peek("(")) {
      return args;
    }
    next();
    if (peek(")")) {
      next();
      return args;
    }
    while (true) {
      Arg arg = new Arg();
      if (m_pos + 1 < m_tokens.size() && m_tokens.get(m_pos + 1).is("=>")) {
        arg.name = next().name();
        next();
      }
      arg.from = m_pos;
      int depth = 0;
      while (depth > 0 || !(peek(",") || peek(")"))) {
        Token t = next();
        depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
      }
      arg.to = m_pos;
      if (arg.to - arg.from == 1 && m_tokens.get(arg.from).type == SqlLexer.BIND) {
        arg.bind = m_bindNumbers[arg.from];
      } else if (arg.to - arg.from == 1 && variable(arg.from) != null) {
        arg.var = m_tokens.get(arg.from).name();
      }
      args.add(arg);
      if (next().is(")")) {
        return args;
      }
    }
  }

  // ---- running -----------------------------------------------------------------------------

  private Object call(List<String> name, List<Arg> args, boolean function, int from, int to) throws SQLException
  {
    List<Target> targets = resolve(name);
    Target target = choose(targets, args);
    if (target == null) {
      if (function || !targets.isEmpty()) {
        if (targets.isEmpty()) {
          return evaluate(from, to);
        }
        throw OracleErrors.error(6550, "PLS-00306: wrong number or types of arguments in call to '"
                                       + name.get(name.size() - 1) + "'");
      }
      throw OracleErrors.error(6550, "PLS-00201: identifier '" + String.join(".", name) + "' must be declared");
    }
    Arg[] placed = new Arg[target.names.length];
    int position = 0;
    for (Arg arg : args) {
      int index = position;
      if (arg.name != null) {
        for (int i = 0; i < target.names.length; i++) {
          if (arg.name.equalsIgnoreCase(target.names[i])) {
            index = i;
          }
        }
      } else {
        position++;
      }
      placed[index] = arg;
    }
    Object[] argValues = new Object[placed.length];
    int[] binds = new int[placed.length];
    for (int i = 0; i < placed.length; i++) {
      if (placed[i] != null) {
        binds[i] = placed[i].bind;
        argValues[i] = binds[i] != 0 ? m_binds.get(Integer.valueOf(binds[i])) : evaluate(placed[i].from, placed[i].to);
      }
    }
    Object[] outs = new Object[placed.length];
    Object result = invoke(m_session, target, argValues, binds, m_outValues, outs);
    for (int i = 0; i < placed.length; i++) {
      if (placed[i] != null && placed[i].var != null && (target.modes[i] & OUT) != 0) {
        assign(m_vars.get(placed[i].var), outs[i]);
      }
    }
    return result;
  }

  /**
   * Calls a subprogram with the values of its parameters in order; the OUT values of parameters
   * passed as binds go to outValues under their bind numbers.
   */
  private static Object invoke(StandinConnection session, Target target, Object[] argValues, int[] binds,
                               Map<Integer, Object> outValues, Object[] outs) throws SQLException
  {
    if (target.source != null) {
      return runStored(session, target, argValues, binds, outValues, outs);
    }
    Class<?>[] types = target.method.getParameterTypes();
    Object[] values = new Object[types.length];
    int offset = target.connectionFirst ? 1 : 0;
    if (target.connectionFirst) {
      values[0] = session.borrow();
    }
    for (int i = 0; i < argValues.length; i++) {
      Class<?> type = types[i + offset];
      if (type.isArray() && type != byte[].class) {
        Object array = Array.newInstance(type.getComponentType(), 1);
        if ((target.modes[i] & IN) != 0 && argValues[i] != null) {
          Array.set(array, 0, convert(argValues[i], type.getComponentType(), session));
        }
        values[i + offset] = array;
      } else {
        values[i + offset] = convert(argValues[i], type, session);
      }
    }
    Object result;
    try {
      result = target.method.invoke(null, values);
    } catch (InvocationTargetException except) {
      Throwable cause = except.getCause();
      if (cause instanceof SQLException) {
        throw OracleErrors.translate((SQLException)cause);
      }
      throw OracleErrors.error(29532, "Java call terminated by uncaught Java exception: " + cause, cause);
    } catch (IllegalAccessException except) {
      throw OracleErrors.error(29531, "no method " + target.method.getName() + " in class "
                                      + target.method.getDeclaringClass().getName(), except);
    }
    for (int i = 0; i < argValues.length; i++) {
      Object array = values[i + offset];
      if (array != null && array.getClass().isArray() && array.getClass() != byte[].class) {
        if (binds[i] != 0) {
          outValues.put(Integer.valueOf(binds[i]), Array.get(array, 0));
        }
        if (outs != null) {
          outs[i] = Array.get(array, 0);
        }
      }
    }
    return result;
  }

  /** Runs a stored unit's body with its parameters as variables; OUT values go back as invoke's do. */
  private static Object runStored(StandinConnection session, Target target, Object[] argValues, int[] binds,
                                  Map<Integer, Object> outValues, Object[] outs) throws SQLException
  {
    PlsqlRunner runner = new PlsqlRunner(session, target.source, new HashMap<Integer, Object>(), null);
    for (int i = 0; i < target.names.length; i++) {
      Var var = new Var();
      var.type = target.types[i];
      runner.assign(var, (target.modes[i] & IN) != 0 ? argValues[i] : null);
      runner.m_vars.put(target.names[i], var);
    }
    Object result = null;
    runner.m_pos = target.body;
    try {
      runner.declarations();
      runner.body();
    } catch (Return returned) {
      result = returned.value;
    }
    for (int i = 0; i < target.names.length; i++) {
      if ((target.modes[i] & OUT) != 0) {
        Object value = runner.m_vars.get(target.names[i]).value;
        if (binds[i] != 0) {
          outValues.put(Integer.valueOf(binds[i]), value);
        }
        if (outs != null) {
          outs[i] = value;
        }
      }
    }
    return result;
  }

  /** Calls the function a dotted name means with positional values, for SQL that calls it. */
  static Object callFunction(StandinConnection session, String name, Object[] args) throws SQLException
  {
    PlsqlRunner runner = new PlsqlRunner(session, name, new HashMap<Integer, Object>(), null);
    List<String> parts = new ArrayList<String>();
    for (String part : name.split("\\.")) {
      parts.add(part.toUpperCase());
    }
    List<Arg> positional = new ArrayList<Arg>();
    for (int i = 0; i < args.length; i++) {
      positional.add(new Arg());
    }
    Target target = choose(runner.resolve(parts), positional);
    if (target == null) {
      throw OracleErrors.error(904, "\"" + name + "\": invalid identifier");
    }
    return invoke(session, target, args, new int[args.length], new HashMap<Integer, Object>(), null);
  }

  /** The package and function names SQL may call without an H2 alias (see SqlTranslator.toEngine). */
  static Set<String> functionNames(StandinConnection session) throws SQLException
  {
    Set<String> names = new java.util.HashSet<String>(packages().keySet());
    PreparedStatement stmt = session.engine().prepareStatement(
      "select distinct case when package_name = '-' then name else package_name end from sys.standin_call_specs "
      + "where package_name <> '-' or (return_type is not null and params is null)");
    try {
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        names.add(rs.getString(1));
      }
    } finally {
      stmt.close();
    }
    return names;
  }

  /** The value of the expression held by the tokens from..to: a call, a literal or engine SQL. */
  private Object evaluate(int from, int to) throws SQLException
  {
    if (to - from == 1) {
      Token token = m_tokens.get(from);
      if (token.type == SqlLexer.BIND) {
        return m_binds.get(Integer.valueOf(m_bindNumbers[from]));
      } else if (token.type == SqlLexer.STRING) {
        return token.stringValue();
      } else if (token.type == SqlLexer.NUMBER) {
        return new BigDecimal(token.text);
      } else if (token.is("NULL")) {
        return null;
      } else if (token.is("TRUE") || token.is("FALSE")) {
        return Boolean.valueOf(token.is("TRUE"));
      } else if (variable(from) != null) {
        return variable(from).value;
      }
    }
    if (m_tokens.get(from).type == SqlLexer.WORD || m_tokens.get(from).type == SqlLexer.QUOTED) {
      // A call of a subprogram the stand-in knows
      int saved = m_pos;
      m_pos = from;
      List<String> name = new ArrayList<String>();
      name.add(next().name());
      while (peek(".") && m_pos < to) {
        next();
        name.add(next().name());
      }
      String link = peek("@") ? link() : null;
      int argsFrom = m_pos;
      List<Arg> args = peek("(") ? arguments() : new ArrayList<Arg>();
      boolean whole = m_pos == to;
      m_pos = saved;
      String[] remote = whole && link == null && name.size() == 2 ? remoteSynonym(name.get(0)) : null;
      if (remote != null) {
        name.set(0, remote[1]);
        name.add(0, remote[0]);
        link = remote[2];
      }
      Local local = name.size() == 1 ? m_functions.get(name.get(0)) : null;
      if (whole && local != null) {
        return callLocal(name.get(0), local, args);
      } else if (whole && link != null) {
        return remoteCall(name, link, argsFrom, to, true);
      } else if (whole && choose(resolve(name), args) != null) {
        return call(name, args, true, from, to);
      }
    }
    // The block's variables in the expression become typed parameters.
    StringBuilder text = new StringBuilder();
    List<Object> values = new ArrayList<Object>();
    int copied = m_tokens.get(from).start;
    for (int i = from; i < to; i++) {
      Token token = m_tokens.get(i);
      Var var = variable(i);
      if (token.type == SqlLexer.BIND) {
        values.add(m_binds.get(Integer.valueOf(m_bindNumbers[i])));
      } else if (var != null) {
        text.append(m_sql, copied, token.start);
        copied = token.end;
        if (var.value == null) {
          text.append("NULL");
        } else {
          text.append(var.value instanceof Boolean ? "cast(? as boolean)" : var.value instanceof BigDecimal
                      ? "cast(? as number)" : "cast(? as varchar2(32767))");
          values.add(var.value);
        }
      }
    }
    text.append(m_sql, copied, m_tokens.get(to - 1).end);
    PreparedStatement stmt = m_session.engine().prepareStatement(
      "select " + SqlTranslator.toEngine(text.toString(), m_session) + " from dual");
    try {
      for (int i = 0; i < values.size(); i++) {
        stmt.setObject(i + 1, values.get(i));
      }
      ResultSet rs = stmt.executeQuery();
      rs.next();
      return convert(rs.getObject(1), Object.class, m_session);
    } catch (SQLException except) {
      throw OracleErrors.translate(except);
    } finally {
      stmt.close();
    }
  }

  private void execute(String sql) throws SQLException
  {
    int kind = SqlTranslator.kind(sql);
    if (kind == SqlTranslator.PLSQL) {
      run(m_session, sql, new HashMap<Integer, Object>(), new java.util.HashSet<Integer>());
    } else if (kind != SqlTranslator.SQL) {
      SqlTranslator.runStatement(m_session, kind, sql);
    } else {
      SqlTranslator.execute(m_session, SqlTranslator.toEngine(sql, m_session));
    }
  }

  // ---- resolving names ---------------------------------------------------------------------

  /** The subprograms a name may mean: call specs first, then a registered host package. */
  private List<Target> resolve(List<String> name) throws SQLException
  {
    List<Target> targets = new ArrayList<Target>();
    String schema = m_session.currentSchema();
    int n = name.size();
    if (n == 1) {
      callSpecs(targets, schema, "-", name.get(0));
      String[] synonym = synonym(name.get(0));
      if (targets.isEmpty() && synonym != null) {
        callSpecs(targets, synonym[0], "-", synonym[1]);
      }
      if (targets.isEmpty()) {
        stored(targets, schema, name.get(0));
      }
    } else if (n == 2) {
      callSpecs(targets, schema, name.get(0), name.get(1));
      if (targets.isEmpty()) {
        callSpecs(targets, null, name.get(0), name.get(1));
      }
      if (targets.isEmpty()) {
        hostPackage(targets, name.get(0), name.get(1));
      }
      if (targets.isEmpty()) {
        callSpecs(targets, name.get(0), "-", name.get(1));
      }
      String[] synonym = targets.isEmpty() ? synonym(name.get(0)) : null;
      if (synonym != null) {
        callSpecs(targets, synonym[0], synonym[1], name.get(1));
        if (targets.isEmpty()) {
          hostPackage(targets, synonym[1], name.get(1));
        }
      }
      if (targets.isEmpty()) {
        stored(targets, name.get(0), name.get(1));
      }
    } else if (n == 3) {
      callSpecs(targets, name.get(0), name.get(1), name.get(2));
      if (targets.isEmpty()) {
        hostPackage(targets, name.get(1), name.get(2));
      }
    }
    return targets;
  }

  /** A standalone procedure or function of the owner with a PL/SQL body: its parameters from its source. */
  private void stored(List<Target> targets, String owner, String name) throws SQLException
  {
    String source = SqlTranslator.query(m_session, "select source from sys.standin_plsql where owner = ? and "
                                        + "object_name = ? and object_type in ('PROCEDURE', 'FUNCTION') and status = 'VALID'",
                                        owner, name);
    if (source == null) {
      return;
    }
    Target target = new Target();
    target.source = source;
    PlsqlRunner header = new PlsqlRunner(m_session, source, new HashMap<Integer, Object>(), null);
    header.skipTo("PROCEDURE", "FUNCTION");
    header.next();
    header.next();
    while (header.peek(".")) {
      header.next();
      header.next();
    }
    List<String> names = new ArrayList<String>();
    List<String> types = new ArrayList<String>();
    List<Integer> modes = new ArrayList<Integer>();
    if (header.peek("(")) {
      header.next();
      while (!header.peek(")")) {
        names.add(header.next().name());
        int mode = 0;
        while (header.peek("IN") || header.peek("OUT") || header.peek("NOCOPY")) {
          Token word = header.next();
          mode |= word.is("IN") ? IN : word.is("OUT") ? OUT : 0;
        }
        modes.add(Integer.valueOf(mode == 0 ? IN : mode));
        types.add(header.typeName());
        while (!header.peek(",") && !header.peek(")")) {
          header.next();
        }
        if (header.peek(",")) {
          header.next();
        }
      }
      header.next();
    }
    header.skipTo("IS", "AS");
    header.next();
    target.body = header.m_pos;
    target.names = names.toArray(new String[0]);
    target.types = types.toArray(new String[0]);
    target.modes = new int[modes.size()];
    for (int i = 0; i < target.modes.length; i++) {
      target.modes[i] = modes.get(i).intValue();
    }
    targets.add(target);
  }

  /** The owner and name a private or public synonym stands for, or null. */
  private String[] synonym(String name) throws SQLException
  {
    PreparedStatement stmt = m_session.engine().prepareStatement(
      "select table_owner, table_name from sys.standin_synonyms where synonym_name = ? and owner in (?, 'PUBLIC') "
      + "and db_link is null order by case when owner = 'PUBLIC' then 1 else 0 end");
    try {
      stmt.setString(1, name);
      stmt.setString(2, m_session.currentSchema());
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
    } finally {
      stmt.close();
    }
  }

  /** The owner, name and database link of a synonym for an object across a link, or null. */
  private String[] remoteSynonym(String name) throws SQLException
  {
    PreparedStatement stmt = m_session.engine().prepareStatement(
      "select table_owner, table_name, db_link from sys.standin_synonyms where synonym_name = ? and owner in (?, 'PUBLIC') "
      + "and db_link is not null order by case when owner = 'PUBLIC' then 1 else 0 end");
    try {
      stmt.setString(1, name);
      stmt.setString(2, m_session.currentSchema());
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? new String[] { rs.getString(1), rs.getString(2), rs.getString(3) } : null;
    } finally {
      stmt.close();
    }
  }

  private void callSpecs(List<Target> targets, String owner, String packageName, String name)
    throws SQLException
  {
    PreparedStatement stmt = m_session.engine().prepareStatement(
      "select params, java_name from sys.standin_call_specs where (owner = ? or cast(? as varchar2(128)) is null) "
      + "and package_name = ? and name = ? order by case when owner = user then 0 else 1 end, seq");
    try {
      stmt.setString(1, owner);
      stmt.setString(2, owner);
      stmt.setString(3, packageName);
      stmt.setString(4, name);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        targets.add(callSpec(m_session, rs.getString(1), rs.getString(2)));
      }
    } finally {
      stmt.close();
    }
  }

  private static Target callSpec(StandinConnection session, String params, String javaName) throws SQLException
  {
    Target target = new Target();
    int open = javaName.indexOf('(');
    int close = javaName.lastIndexOf(')');
    String qualified = javaName.substring(0, open).trim();
    String className = qualified.substring(0, qualified.lastIndexOf('.'));
    String methodName = qualified.substring(qualified.lastIndexOf('.') + 1);
    String list = javaName.substring(open + 1, close).trim();
    String[] typeNames = list.length() == 0 ? new String[0] : list.split(",");
    Class<?>[] types = new Class<?>[typeNames.length];
    try {
      ClassLoader loader = JavaSources.loader(session, loader());
      for (int i = 0; i < typeNames.length; i++) {
        types[i] = javaClass(typeNames[i].trim(), loader);
      }
      target.method = Class.forName(className, true, loader).getMethod(methodName, types);
    } catch (Exception except) {
      throw OracleErrors.error(29531, "no method " + methodName + " in class " + className, except);
    }
    String[] declared = params == null || params.length() == 0 ? new String[0] : params.split(";");
    target.connectionFirst = types.length == declared.length + 1 && types[0] == Connection.class;
    target.names = new String[declared.length];
    target.modes = new int[declared.length];
    for (int i = 0; i < declared.length; i++) {
      String[] words = declared[i].trim().split("\\s+");
      target.names[i] = words[0];
      String text = " " + declared[i] + " ";
      target.modes[i] = text.indexOf(" IN OUT ") >= 0 ? IN | OUT : text.indexOf(" OUT ") >= 0 ? OUT : IN;
    }
    if (types.length != declared.length + (target.connectionFirst ? 1 : 0)) {
      throw OracleErrors.error(29531, "the call spec of " + methodName + " does not match its Java signature");
    }
    return target;
  }

  private static Class<?> javaClass(String name, ClassLoader loader) throws ClassNotFoundException
  {
    if (name.endsWith("[]")) {
      return Array.newInstance(javaClass(name.substring(0, name.length() - 2).trim(), loader), 0).getClass();
    }
    Class<?>[] primitives = { int.class, long.class, double.class, float.class, short.class, byte.class,
                              boolean.class, char.class };
    for (Class<?> primitive : primitives) {
      if (primitive.getName().equals(name)) {
        return primitive;
      }
    }
    return Class.forName(name, true, loader);
  }

  private static ClassLoader loader()
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : PlsqlRunner.class.getClassLoader();
  }

  private void hostPackage(List<Target> targets, String packageName, String name) throws SQLException
  {
    String className = packages().get(packageName.toUpperCase());
    if (className == null) {
      return;
    }
    Class<?> cls;
    try {
      cls = Class.forName(className.trim(), true, loader());
    } catch (ClassNotFoundException except) {
      throw OracleErrors.error(29540, "class " + className + " does not exist", except);
    }
    for (Method method : cls.getMethods()) {
      if (Modifier.isStatic(method.getModifiers()) && method.getName().equalsIgnoreCase(name)) {
        Target target = new Target();
        target.method = method;
        Class<?>[] types = method.getParameterTypes();
        target.connectionFirst = types.length > 0 && types[0] == Connection.class;
        int offset = target.connectionFirst ? 1 : 0;
        target.names = new String[types.length - offset];
        target.modes = new int[types.length - offset];
        for (int i = 0; i < target.names.length; i++) {
          target.names[i] = method.getParameters()[i + offset].getName();
          target.modes[i] = types[i + offset].isArray() && types[i + offset] != byte[].class ? IN | OUT : IN;
        }
        targets.add(target);
      }
    }
  }

  /** The registered host packages: every plsql-packages.properties on the class path. */
  static synchronized Map<String, String> packages() throws SQLException
  {
    if (s_packages == null) {
      Map<String, String> packages = new HashMap<String, String>();
      try {
        Enumeration<URL> files = loader().getResources("oracle/jdbc/driver/plsql-packages.properties");
        while (files.hasMoreElements()) {
          Properties props = new Properties();
          InputStream in = files.nextElement().openStream();
          try {
            props.load(in);
          } finally {
            in.close();
          }
          for (String key : props.stringPropertyNames()) {
            packages.put(key.trim().toUpperCase(), props.getProperty(key).trim());
          }
        }
      } catch (java.io.IOException except) {
        throw OracleErrors.error(17002, "Io exception: " + except.getMessage(), except);
      }
      s_packages = packages;
    }
    return s_packages;
  }

  /** The subprogram the arguments fit: every named one has its parameter, and there are not too many. */
  private static Target choose(List<Target> targets, List<Arg> args)
  {
    Target best = null;
    for (Target target : targets) {
      boolean fits = args.size() <= target.names.length;
      for (Arg arg : args) {
        if (arg.name != null) {
          boolean found = false;
          for (String name : target.names) {
            found |= arg.name.equalsIgnoreCase(name);
          }
          fits &= found;
        }
      }
      if (fits && (best == null || (target.names.length == args.size() && best.names.length != args.size()))) {
        best = target;
      }
    }
    return best;
  }

  // ---- values ------------------------------------------------------------------------------

  /** Converts a bound or returned value to the Java type a method or getter wants. */
  static Object convert(Object value, Class<?> type, StandinConnection session) throws SQLException
  {
    if (value == null) {
      if (type == boolean.class) {
        return Boolean.FALSE;
      } else if (type == char.class) {
        return Character.valueOf((char)0);
      } else if (type.isPrimitive() && type != void.class) {
        return convert(Integer.valueOf(0), type, session);
      }
      return null;
    }
    if (type == Object.class) {
      return value instanceof Clob && !(value instanceof CLOB) ? new CLOB((Clob)value) : value;
    }
    if (!type.isPrimitive() && type.isInstance(value)) {
      return value;
    }
    if (type == String.class) {
      if (value instanceof Clob) {
        Clob clob = (Clob)value;
        return clob.length() == 0 ? "" : clob.getSubString(1, (int)clob.length());
      }
      if (value instanceof BigDecimal) {
        BigDecimal number = ((BigDecimal)value).stripTrailingZeros();
        return (number.scale() < 0 ? number.setScale(0) : number).toPlainString();
      }
      return value.toString();
    }
    if (type == boolean.class || type == Boolean.class) {
      if (value instanceof Number) {
        return Boolean.valueOf(((Number)value).intValue() != 0);
      }
      String text = value.toString().trim().toUpperCase();
      return Boolean.valueOf(text.equals("TRUE") || text.equals("T") || text.equals("Y") || text.equals("1"));
    }
    if (Number.class.isAssignableFrom(type) || (type.isPrimitive() && type != char.class)) {
      BigDecimal number;
      if (value instanceof BigDecimal) {
        number = (BigDecimal)value;
      } else if (value instanceof Boolean) {
        number = ((Boolean)value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
      } else {
        try {
          number = new BigDecimal(value.toString().trim());
        } catch (NumberFormatException except) {
          throw OracleErrors.error(1722, "invalid number");
        }
      }
      if (type == int.class || type == Integer.class) {
        return Integer.valueOf(number.intValue());
      } else if (type == long.class || type == Long.class) {
        return Long.valueOf(number.longValue());
      } else if (type == double.class || type == Double.class) {
        return Double.valueOf(number.doubleValue());
      } else if (type == float.class || type == Float.class) {
        return Float.valueOf(number.floatValue());
      } else if (type == short.class || type == Short.class) {
        return Short.valueOf(number.shortValue());
      } else if (type == byte.class || type == Byte.class) {
        return Byte.valueOf(number.byteValue());
      } else if (type == BigInteger.class) {
        return number.toBigInteger();
      }
      return number;
    }
    if (type == Timestamp.class || type == java.util.Date.class) {
      if (value instanceof java.util.Date) {
        return new Timestamp(((java.util.Date)value).getTime());
      }
      return Timestamp.valueOf(value.toString());
    }
    if (type == java.sql.Date.class) {
      if (value instanceof java.util.Date) {
        return new java.sql.Date(((java.util.Date)value).getTime());
      }
      return java.sql.Date.valueOf(value.toString().substring(0, 10));
    }
    if (type == CLOB.class || type == Clob.class) {
      if (value instanceof Clob) {
        return new CLOB((Clob)value);
      }
      Clob clob = session.engine().createClob();
      clob.setString(1, value.toString());
      return new CLOB(clob);
    }
    if (type == Reader.class) {
      return new StringReader((String)convert(value, String.class, session));
    }
    if (type == byte[].class && value instanceof Blob) {
      Blob blob = (Blob)value;
      return blob.getBytes(1, (int)blob.length());
    }
    throw OracleErrors.error(17004, "Invalid column type: " + value.getClass().getName() + " as " + type.getName());
  }
}
