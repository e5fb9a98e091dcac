/*
 * Part of the Oracle database stand-in (stands in for the SQL engine of an Oracle database): sorts
 * the statements the code sends, rewrites plain SQL for H2 (":1"/":name" bind markers, the UID
 * pseudo-column, trailing semicolons) and runs the statements H2 has no form for: users, roles,
 * grants, SET ROLE, ALTER SESSION, ALTER ... COMPILE, database links, public synonyms,
 * directories and tablespace status, keeping what they set in the stand-in's dictionary tables.
 */
package oracle.jdbc.driver;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.jdbc.driver.SqlLexer.Token;

final class SqlTranslator
{
  static final int SQL = 0;
  static final int PLSQL = 1;
  static final int CREATE_PLSQL = 2;
  static final int DROP_PLSQL = 3;
  static final int USER = 4;
  static final int ROLE = 5;
  static final int GRANT = 6;
  static final int REVOKE = 7;
  static final int SET_ROLE = 8;
  static final int ALTER_SESSION = 9;
  static final int COMPILE = 10;
  static final int DB_LINK = 11;
  static final int SYNONYM = 12;
  static final int TABLESPACE = 13;
  /** SQL naming an object over a database link (name@link), run by the linked database. */
  static final int LINKED = 14;
  static final int JAVA_SOURCE = 15;
  /** ANALYZE: statistics the engine keeps by itself. */
  static final int ANALYZE = 16;
  /** CREATE [OR REPLACE] DIRECTORY name AS 'path', DROP DIRECTORY name */
  static final int DIRECTORY = 17;

  /** Physical attributes of tables and indexes that H2 has no place for, with their argument counts. */
  private static final String[] s_physical = { "TABLESPACE 1", "STORAGE (", "PCTFREE 1", "PCTUSED 1", "INITRANS 1",
    "MAXTRANS 1", "LOGGING 0", "NOLOGGING 0", "NOCOMPRESS 0", "NOPARALLEL 0", "PARALLEL ?", "MONITORING 0",
    "NOMONITORING 0", "NOCACHE 0", "COMPUTE 1", "ORGANIZATION 1", "SEGMENT 2", "USING 1" };

  private static final String PLSQL_UNITS = " PROCEDURE FUNCTION PACKAGE TYPE TRIGGER ";

  private SqlTranslator()
  {
  }

  static int kind(String sql)
  {
    List<Token> tokens = SqlLexer.tokenize(sql);
    if (tokens.isEmpty()) {
      return SQL;
    }
    String first = tokens.get(0).text.toUpperCase();
    if (first.equals("BEGIN") || first.equals("DECLARE") || first.equals("{")) {
      return PLSQL;
    }
    int i = 1;
    if (first.equals("CREATE") && tokens.size() > 3 && tokens.get(1).is("OR") && tokens.get(2).is("REPLACE")) {
      i = 3;
    }
    String second = tokens.size() > i ? tokens.get(i).text.toUpperCase() : "";
    String third = tokens.size() > i + 1 ? tokens.get(i + 1).text.toUpperCase() : "";
    String fourth = tokens.size() > i + 2 ? tokens.get(i + 2).text.toUpperCase() : "";
    String last = tokens.get(tokens.size() - 1).is(";") && tokens.size() > 1
        ? tokens.get(tokens.size() - 2).text.toUpperCase() : tokens.get(tokens.size() - 1).text.toUpperCase();
    if (first.equals("CREATE") || first.equals("DROP")) {
      if (JavaSources.isJavaSource(tokens)) {
        return JAVA_SOURCE;
      } else if (PLSQL_UNITS.indexOf(" " + second + " ") >= 0) {
        return first.equals("CREATE") ? CREATE_PLSQL : DROP_PLSQL;
      } else if (second.equals("USER")) {
        return USER;
      } else if (second.equals("DIRECTORY")) {
        return DIRECTORY;
      } else if (second.equals("ROLE")) {
        return ROLE;
      } else if (second.equals("DATABASE") || (third.equals("DATABASE") && fourth.equals("LINK"))
                 || (second.equals("SHARED") && fourth.equals("DATABASE"))) {
        return DB_LINK;
      } else if (second.equals("SYNONYM") || (second.equals("PUBLIC") && third.equals("SYNONYM"))) {
        return SYNONYM;
      }
    } else if (first.equals("ALTER")) {
      if (second.equals("USER")) {
        return USER;
      } else if (second.equals("SESSION")) {
        return ALTER_SESSION;
      } else if (second.equals("TABLESPACE")) {
        return TABLESPACE;
      } else if (last.equals("COMPILE") || last.equals("SPECIFICATION") || last.equals("BODY")
                 || PLSQL_UNITS.indexOf(" " + second + " ") >= 0) {
        return COMPILE;
      }
    } else if (first.equals("GRANT")) {
      return GRANT;
    } else if (first.equals("REVOKE")) {
      return REVOKE;
    } else if (first.equals("SET") && second.equals("ROLE")) {
      return SET_ROLE;
    } else if (first.equals("ANALYZE")) {
      return ANALYZE;
    }
    return linkOf(tokens) != null ? LINKED : SQL;
  }

  /** The database link the first name@link of the tokens names, or null. */
  static String linkOf(List<Token> tokens)
  {
    for (int i = 1; i + 1 < tokens.size(); i++) {
      if (tokens.get(i).is("@") && isName(tokens.get(i - 1)) && isName(tokens.get(i + 1))) {
        return linkName(tokens, i + 1);
      }
    }
    return null;
  }

  /** A link name from the tokens at start: names joined by '.' or '@', as CREATE DATABASE LINK keeps it. */
  static String linkName(List<Token> tokens, int start)
  {
    StringBuilder name = new StringBuilder(tokens.get(start).name());
    for (int i = start + 1; i + 1 < tokens.size() && (tokens.get(i).is(".") || tokens.get(i).is("@"))
         && isName(tokens.get(i + 1)); i += 2) {
      name.append(tokens.get(i).text).append(tokens.get(i + 1).name());
    }
    return name.toString();
  }

  /** The statement without its @link suffixes. */
  static String withoutLinks(String sql)
  {
    List<Token> tokens = SqlLexer.tokenize(sql);
    StringBuilder buffer = new StringBuilder();
    int copied = 0;
    for (int i = 1; i + 1 < tokens.size(); i++) {
      if (tokens.get(i).is("@") && isName(tokens.get(i - 1)) && isName(tokens.get(i + 1))) {
        int last = i + 1;
        while (last + 2 < tokens.size() && (tokens.get(last + 1).is(".") || tokens.get(last + 1).is("@"))
               && isName(tokens.get(last + 2))) {
          last += 2;
        }
        buffer.append(sql, copied, tokens.get(i).start);
        copied = tokens.get(last).end;
        i = last;
      }
    }
    return buffer.append(sql.substring(copied)).toString();
  }

  private static boolean isName(Token token)
  {
    return token.type == SqlLexer.WORD || token.type == SqlLexer.QUOTED;
  }

  /**
   * The statement as H2 runs it: bind markers ":1"/":name" become "?", the UID pseudo-column a
   * call of the stand-in's function, and a trailing semicolon or slash is dropped.
   */
  static String toEngine(String sql, StandinConnection conn) throws SQLException
  {
    if (sql.indexOf('+') >= 0) {
      sql = outerJoins(sql);
    }
    sql = withoutPhysicalAttributes(sql);
    List<Token> tokens = SqlLexer.tokenize(sql);
    StringBuilder buffer = new StringBuilder(sql.length());
    int copied = 0;
    int end = sql.length();
    for (int i = tokens.size() - 1; i >= 0 && (tokens.get(i).is(";") || tokens.get(i).is("/")); i--) {
      end = tokens.get(i).start;
      tokens.remove(i);
    }
    Set<String> functions = conn == null ? new HashSet<String>() : conn.functionNames();
    for (int i = 0; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      String replacement = null;
      int last = i;
      boolean afterDot = i > 0 && tokens.get(i - 1).is(".");
      if (token.type == SqlLexer.BIND && token.text.startsWith(":")) {
        replacement = "?";
      } else if (token.type == SqlLexer.WORD && !afterDot) {
        // name, package.name or owner.package.name
        int parts = 1;
        while (i + 2 * parts < tokens.size() && parts < 3 && tokens.get(i + 2 * parts - 1).is(".")
               && tokens.get(i + 2 * parts).type == SqlLexer.WORD) {
          parts++;
        }
        boolean call = i + 2 * parts - 1 < tokens.size() && tokens.get(i + 2 * parts - 1).is("(");
        String packageName = parts == 1 ? null : tokens.get(i + 2 * parts - 4).name();
        if (parts == 1 && !call && token.text.equalsIgnoreCase("UID")) {
          replacement = "SYS.STANDIN_UID()";
        } else if ((parts == 1 && !call && functions.contains(token.name()))
                   || (parts > 1 && functions.contains(packageName))) {
          StringBuilder name = new StringBuilder();
          for (int k = 0; k < parts; k++) {
            name.append(k > 0 ? "." : "").append(tokens.get(i + 2 * k).name());
          }
          last = i + 2 * parts - 2;
          replacement = "SYS.STANDIN_CALL('" + name + "')";
          if (call) {
            last++;
            boolean empty = last + 1 < tokens.size() && tokens.get(last + 1).is(")");
            replacement = "SYS.STANDIN_CALL('" + name + "'" + (empty ? "" : ", ");
          }
        }
      }
      if (replacement != null) {
        buffer.append(sql, copied, token.start).append(replacement);
        copied = tokens.get(last).end;
        i = last;
      }
    }
    buffer.append(sql, copied, Math.max(copied, end));
    return buffer.toString();
  }

  /**
   * A query's Oracle outer joins, "a.x = b.y(+)" in the WHERE clause of a comma-separated FROM
   * list, as LEFT JOINs: each table with (+) columns is joined last, in FROM order, on the
   * conditions naming it; its binds are numbered first. Text without such joins at its top level
   * comes back unchanged.
   */
  static String outerJoins(String original)
  {
    String sql = numberedBinds(original);
    List<Token> tokens = SqlLexer.tokenize(sql);
    int from = -1;
    int where = -1;
    int end = tokens.size();
    int depth = 0;
    for (int i = 0; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      depth += token.is("(") ? 1 : token.is(")") ? -1 : 0;
      if (depth == 0 && token.type == SqlLexer.WORD) {
        String word = token.text.toUpperCase();
        if (word.equals("FROM") && from < 0) {
          from = i;
        } else if (word.equals("WHERE") && from >= 0 && where < 0) {
          where = i;
        } else if (where >= 0 && end == tokens.size() && (word.equals("GROUP") || word.equals("ORDER")
                   || word.equals("HAVING") || word.equals("UNION") || word.equals("MINUS") || word.equals("FOR")
                   || word.equals("CONNECT") || word.equals("START") || word.equals("INTERSECT"))) {
          end = i;
        }
      }
    }
    if (from < 0 || where < 0) {
      return original;
    }
    // FROM items and their aliases
    List<int[]> items = new ArrayList<int[]>();
    List<String> aliases = new ArrayList<String>();
    int start = from + 1;
    depth = 0;
    for (int i = from + 1; i <= where; i++) {
      Token token = tokens.get(i);
      depth += token.is("(") ? 1 : token.is(")") ? -1 : 0;
      if (i == where || (depth == 0 && token.is(","))) {
        if (start >= i) {
          return original;
        }
        items.add(new int[] { start, i });
        aliases.add(tokens.get(i - 1).name());
        start = i + 1;
      }
    }
    // WHERE conditions split at top-level AND (not the AND of BETWEEN)
    List<int[]> conditions = new ArrayList<int[]>();
    start = where + 1;
    depth = 0;
    boolean between = false;
    for (int i = where + 1; i <= end; i++) {
      Token token = i < end ? tokens.get(i) : null;
      if (token != null) {
        depth += token.is("(") ? 1 : token.is(")") ? -1 : 0;
        between |= depth == 0 && token.is("BETWEEN");
      }
      if (token == null || (depth == 0 && token.is("AND"))) {
        if (token != null && between) {
          between = false;
          continue;
        }
        conditions.add(new int[] { start, i });
        start = i + 1;
      }
    }
    String[] joinOf = new String[conditions.size()];
    boolean found = false;
    for (int c = 0; c < conditions.size(); c++) {
      int[] range = conditions.get(c);
      for (int i = range[0]; i + 5 < range[1]; i++) {
        if (tokens.get(i + 1).is(".") && tokens.get(i + 3).is("(") && tokens.get(i + 4).is("+")
            && tokens.get(i + 5).is(")")) {
          String alias = tokens.get(i).name();
          if (joinOf[c] != null && !joinOf[c].equals(alias) || aliases.indexOf(alias) < 0) {
            return original;
          }
          joinOf[c] = alias;
          found = true;
        }
      }
    }
    if (!found) {
      return original;
    }
    StringBuilder buffer = new StringBuilder(sql.substring(0, tokens.get(from).end)).append(' ');
    boolean first = true;
    for (int t = 0; t < items.size(); t++) {
      boolean outer = false;
      for (String alias : joinOf) {
        outer |= aliases.get(t).equals(alias);
      }
      if (!outer) {
        buffer.append(first ? "" : " CROSS JOIN ").append(text(sql, tokens, items.get(t)));
        first = false;
      }
    }
    for (int t = 0; t < items.size(); t++) {
      StringBuilder on = new StringBuilder();
      for (int c = 0; c < conditions.size(); c++) {
        if (aliases.get(t).equals(joinOf[c])) {
          on.append(on.length() > 0 ? " AND " : "").append(text(sql, tokens, conditions.get(c)).replaceAll("\\(\\s*\\+\\s*\\)", ""));
        }
      }
      if (on.length() > 0) {
        buffer.append(" LEFT OUTER JOIN ").append(text(sql, tokens, items.get(t))).append(" ON ").append(on);
      }
    }
    StringBuilder rest = new StringBuilder();
    for (int c = 0; c < conditions.size(); c++) {
      if (joinOf[c] == null) {
        rest.append(rest.length() > 0 ? " AND " : "").append(text(sql, tokens, conditions.get(c)));
      }
    }
    if (rest.length() > 0) {
      buffer.append(" WHERE ").append(rest);
    }
    if (end < tokens.size()) {
      buffer.append(' ').append(sql.substring(tokens.get(end).start));
    }
    return buffer.toString();
  }

  /**
   * The binds numbered in the order they stand ("?1", "?2", ...), so that they keep their values
   * when outerJoins moves conditions into the join clauses.
   */
  private static String numberedBinds(String sql)
  {
    StringBuilder buffer = new StringBuilder(sql.length());
    int copied = 0;
    int count = 0;
    for (Token token : SqlLexer.tokenize(sql)) {
      if (token.type == SqlLexer.BIND) {
        buffer.append(sql, copied, token.start).append('?').append(++count);
        copied = token.end;
      }
    }
    return buffer.append(sql.substring(copied)).toString();
  }

  /**
   * The statements that make ALTER TABLE t ADD [CONSTRAINT c] PRIMARY KEY (columns) run as in
   * Oracle, which makes the key's columns NOT NULL itself; H2 wants that done first.
   */
  static List<String> preparations(String sql)
  {
    List<String> statements = new ArrayList<String>();
    List<Token> tokens = SqlLexer.tokenize(sql);
    if (!SqlLexer.head(tokens, 2).equals("ALTER TABLE")) {
      return statements;
    }
    int key = -1;
    for (int i = 3; i + 2 < tokens.size() && key < 0; i++) {
      if (tokens.get(i).is("PRIMARY") && tokens.get(i + 1).is("KEY") && tokens.get(i + 2).is("(")) {
        key = i + 3;
      }
    }
    int tableEnd = 3;
    while (tableEnd < tokens.size() && tokens.get(tableEnd).is(".")) {
      tableEnd += 2;
    }
    String table = sql.substring(tokens.get(2).start, tokens.get(tableEnd - 1).end);
    for (int i = key; key > 0 && i < tokens.size() && !tokens.get(i).is(")"); i++) {
      if (!tokens.get(i).is(",")) {
        statements.add("alter table " + table + " alter column " + tokens.get(i).text + " set not null");
      }
    }
    return statements;
  }

  /**
   * CREATE TABLE / INDEX and ALTER TABLE without the tablespace, storage, logging, parallel and
   * similar clauses, which place data on disk and change nothing H2 keeps.
   */
  static String withoutPhysicalAttributes(String sql)
  {
    List<Token> tokens = SqlLexer.tokenize(sql);
    String head = SqlLexer.head(tokens, 4);
    if (!(head.startsWith("CREATE TABLE") || head.startsWith("CREATE GLOBAL") || head.startsWith("CREATE INDEX")
          || head.startsWith("CREATE UNIQUE") || head.startsWith("CREATE BITMAP") || head.startsWith("ALTER TABLE"))) {
      return sql;
    }
    StringBuilder buffer = new StringBuilder();
    int copied = 0;
    for (int i = 2; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      if (token.type != SqlLexer.WORD || tokens.get(i - 1).is(".")) {
        continue;
      }
      int last = -1;
      for (String clause : s_physical) {
        String[] parts = clause.split(" ");
        if (!token.text.equalsIgnoreCase(parts[0])) {
          continue;
        }
        if (parts[0].equals("USING") && !(i + 1 < tokens.size() && tokens.get(i + 1).is("INDEX"))) {
          break;
        }
        if (parts[1].equals("(")) {
          if (i + 1 < tokens.size() && tokens.get(i + 1).is("(")) {
            int depth = 0;
            last = i + 1;
            do {
              depth += tokens.get(last).is("(") ? 1 : tokens.get(last).is(")") ? -1 : 0;
              last++;
            } while (depth > 0 && last < tokens.size());
            last--;
          }
        } else if (parts[1].equals("?")) {
          last = i + 1 < tokens.size() && tokens.get(i + 1).type == SqlLexer.NUMBER ? i + 1 : i;
        } else {
          last = Math.min(i + Integer.parseInt(parts[1]), tokens.size() - 1);
        }
        break;
      }
      if (last >= 0) {
        buffer.append(sql, copied, token.start);
        copied = tokens.get(last).end;
        i = last;
      }
    }
    return buffer.append(sql.substring(copied)).toString();
  }

  private static String text(String sql, List<Token> tokens, int[] range)
  {
    return sql.substring(tokens.get(range[0]).start, tokens.get(range[1] - 1).end);
  }

  /** Runs a statement of one of the kinds H2 has no form for. */
  static void runStatement(StandinConnection session, int kind, String sql) throws SQLException
  {
    List<Token> tokens = SqlLexer.tokenize(sql);
    while (!tokens.isEmpty() && (tokens.get(tokens.size() - 1).is(";") || tokens.get(tokens.size() - 1).is("/"))) {
      tokens.remove(tokens.size() - 1);
    }
    switch (kind) {
    case CREATE_PLSQL:
      CallSpecs.create(session, sql, tokens);
      break;
    case DROP_PLSQL:
      CallSpecs.drop(session, tokens);
      break;
    case JAVA_SOURCE:
      if (tokens.get(0).is("CREATE")) {
        JavaSources.create(session, sql, tokens);
      } else {
        JavaSources.drop(session, tokens);
      }
      break;
    case USER:
      user(session, tokens);
      break;
    case ROLE:
      role(session, tokens);
      break;
    case GRANT:
    case REVOKE:
      grant(session, tokens, kind == GRANT);
      break;
    case SET_ROLE:
      setRole(session, tokens);
      break;
    case ALTER_SESSION:
      alterSession(session, tokens);
      break;
    case COMPILE:
      compile(session, tokens);
      break;
    case ANALYZE:
      break;
    case DB_LINK:
      databaseLink(session, tokens);
      break;
    case SYNONYM:
      synonym(session, tokens);
      break;
    case TABLESPACE:
      tablespace(session, tokens);
      break;
    case DIRECTORY:
      directory(session, tokens);
      break;
    default:
      throw OracleErrors.error(900, "invalid SQL statement");
    }
  }

  // ---- users -------------------------------------------------------------------------------

  private static void user(StandinConnection session, List<Token> tokens) throws SQLException
  {
    String verb = tokens.get(0).text.toUpperCase();
    String name = tokens.get(2).name();
    boolean exists = count(session, "select count(*) from sys.standin_users where username = ?", name) > 0;
    if (verb.equals("CREATE")) {
      if (exists || count(session, "select count(*) from sys.standin_roles where role = ?", name) > 0) {
        throw OracleErrors.error(1920, "user name '" + name + "' conflicts with another user or role name");
      }
      execute(session, "create user if not exists \"" + name + "\" password '" + OracleDriver.ENGINE_PASSWORD
                       + "' admin");
      execute(session, "create schema if not exists \"" + name + "\" authorization \"" + name + "\"");
      update(session, "insert into sys.standin_users(username, user_id, password) "
                      + "values(?, next value for sys.standin_user_id, ?)", name, null);
    } else if (!exists) {
      throw OracleErrors.error(1918, "user '" + name + "' does not exist");
    } else if (verb.equals("DROP")) {
      boolean cascade = tokens.get(tokens.size() - 1).is("CASCADE");
      if (!cascade && count(session, "select count(*) from sys.all_objects where owner = ?", name) > 0) {
        throw OracleErrors.error(1922, "CASCADE must be specified to drop '" + name + "'");
      }
      execute(session, "drop schema if exists \"" + name + "\" cascade");
      execute(session, "drop user if exists \"" + name + "\"");
      String[] cleanup = { "delete from sys.standin_users where username = ?",
                           "delete from sys.standin_role_grants where grantee = ?",
                           "delete from sys.standin_sys_grants where grantee = ?",
                           "delete from sys.standin_tab_grants where grantee = ? or owner = ?",
                           "delete from sys.standin_plsql where owner = ?",
                           "delete from sys.standin_call_specs where owner = ?",
                           "delete from sys.standin_errors where owner = ?",
                           "delete from sys.standin_db_links where owner = ?",
                           "delete from sys.standin_synonyms where owner = ?" };
      for (int i = 0; i < cleanup.length; i++) {
        update(session, cleanup[i], name, name);
      }
      session.engine().commit();
      return;
    }
    // IDENTIFIED BY, DEFAULT/TEMPORARY TABLESPACE, ACCOUNT LOCK/UNLOCK; other clauses are accepted.
    for (int i = 3; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      if (token.is("IDENTIFIED") && i + 2 < tokens.size() && tokens.get(i + 1).is("BY")) {
        update(session, "update sys.standin_users set password = ? where username = ?",
               tokens.get(i + 2).name(), name);
      } else if ((token.is("DEFAULT") || token.is("TEMPORARY")) && i + 2 < tokens.size()
                 && tokens.get(i + 1).is("TABLESPACE")) {
        update(session, "update sys.standin_users set " + (token.is("DEFAULT") ? "default" : "temporary")
                        + "_tablespace = ? where username = ?", tokens.get(i + 2).name(), name);
      } else if (token.is("ACCOUNT") && i + 1 < tokens.size()) {
        update(session, "update sys.standin_users set account_status = ? where username = ?",
               tokens.get(i + 1).is("LOCK") ? "LOCKED" : "OPEN", name);
      }
    }
    session.engine().commit();
  }

  // ---- roles and grants --------------------------------------------------------------------

  private static void role(StandinConnection session, List<Token> tokens) throws SQLException
  {
    String name = tokens.get(2).name();
    boolean exists = count(session, "select count(*) from sys.standin_roles where role = ?", name) > 0;
    if (tokens.get(0).is("CREATE")) {
      if (exists || count(session, "select count(*) from sys.standin_users where username = ?", name) > 0) {
        throw OracleErrors.error(1921, "role name '" + name + "' conflicts with another user or role name");
      }
      String password = null;
      if (tokens.size() > 5 && tokens.get(3).is("IDENTIFIED") && tokens.get(4).is("BY")) {
        password = tokens.get(5).name();
      }
      update(session, "insert into sys.standin_roles(role, password) values(?, ?)", name, password);
      // The creator holds the new role with the admin option, as in Oracle.
      update(session, "merge into sys.standin_role_grants(grantee, granted_role, admin_option, default_role) "
                      + "key(grantee, granted_role) values(?, ?, 'YES', 'YES')", session.user(), name);
    } else {
      if (!exists) {
        throw OracleErrors.error(1919, "role '" + name + "' does not exist");
      }
      update(session, "delete from sys.standin_roles where role = ?", name, null);
      update(session, "delete from sys.standin_role_grants where granted_role = ? or grantee = ?", name, name);
      update(session, "delete from sys.standin_sys_grants where grantee = ?", name, null);
    }
    session.engine().commit();
  }

  private static void grant(StandinConnection session, List<Token> tokens, boolean grant) throws SQLException
  {
    String toWord = grant ? "TO" : "FROM";
    List<String> privileges = new ArrayList<String>();
    StringBuilder privilege = new StringBuilder();
    String owner = null;
    String object = null;
    int i = 1;
    for (; i < tokens.size() && !tokens.get(i).is("ON") && !tokens.get(i).is(toWord); i++) {
      Token token = tokens.get(i);
      if (token.is(",")) {
        privileges.add(privilege.toString());
        privilege.setLength(0);
      } else if (token.is("(")) {
        // column list of an object privilege
        while (i < tokens.size() && !tokens.get(i).is(")")) {
          i++;
        }
      } else {
        privilege.append(privilege.length() > 0 ? " " : "").append(token.name());
      }
    }
    privileges.add(privilege.toString());
    if (i < tokens.size() && tokens.get(i).is("ON")) {
      i++;
      if (tokens.get(i).is("DIRECTORY") || tokens.get(i).is("JAVA")) {
        i++;
      }
      object = tokens.get(i).name();
      owner = session.currentSchema();
      if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
        owner = object;
        object = tokens.get(i + 2).name();
        i += 2;
      }
      i++;
    }
    if (i >= tokens.size() || !tokens.get(i).is(toWord)) {
      throw OracleErrors.error(990, "missing or invalid privilege");
    }
    List<String> grantees = new ArrayList<String>();
    boolean option = false;
    for (i++; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      if (token.is("WITH")) {
        option = true;
        break;
      } else if (!token.is(",")) {
        String grantee = token.name();
        if (!grantee.equals("PUBLIC")
            && count(session, "select count(*) from sys.standin_users where username = ?", grantee) == 0
            && count(session, "select count(*) from sys.standin_roles where role = ?", grantee) == 0) {
          throw OracleErrors.error(1917, "user or role '" + grantee + "' does not exist");
        }
        grantees.add(grantee);
      }
    }
    for (String grantee : grantees) {
      for (String name : privileges) {
        int rows;
        if (object != null) {
          String[] list = name.equals("ALL") || name.equals("ALL PRIVILEGES")
              ? new String[] { "SELECT", "INSERT", "UPDATE", "DELETE", "EXECUTE" } : new String[] { name };
          rows = 0;
          for (String one : list) {
            rows += grant ? update(session, "merge into sys.standin_tab_grants(grantee, owner, table_name, privilege, "
                                            + "grantor, grantable) key(grantee, owner, table_name, privilege) "
                                            + "values(?, ?, ?, ?, user, ?)", grantee, owner, object, one,
                                   option ? "YES" : "NO")
                          : update(session, "delete from sys.standin_tab_grants where grantee = ? and owner = ? "
                                            + "and table_name = ? and privilege = ?", grantee, owner, object, one);
          }
          if (!grant && rows == 0) {
            throw OracleErrors.error(1927, "cannot REVOKE privileges you did not grant");
          }
        } else if (count(session, "select count(*) from sys.standin_roles where role = ?", name) > 0) {
          rows = grant ? update(session, "merge into sys.standin_role_grants(grantee, granted_role, admin_option, "
                                         + "default_role) key(grantee, granted_role) values(?, ?, ?, 'YES')",
                                grantee, name, option ? "YES" : "NO")
                       : update(session, "delete from sys.standin_role_grants where grantee = ? and granted_role = ?",
                                grantee, name);
          if (!grant && rows == 0) {
            throw OracleErrors.error(1951, "ROLE '" + name + "' not granted to '" + grantee + "'");
          }
        } else {
          rows = grant ? update(session, "merge into sys.standin_sys_grants(grantee, privilege, admin_option) "
                                         + "key(grantee, privilege) values(?, ?, ?)", grantee, name,
                                option ? "YES" : "NO")
                       : update(session, "delete from sys.standin_sys_grants where grantee = ? and privilege = ?",
                                grantee, name);
          if (!grant && rows == 0) {
            throw OracleErrors.error(1952, "system privileges not granted to '" + grantee + "'");
          }
        }
      }
    }
    session.engine().commit();
  }

  /**
   * Checks the roles named: each must be granted to the user, directly or through another role,
   * and a role with a password needs it (IDENTIFIED BY).
   */
  private static void setRole(StandinConnection session, List<Token> tokens) throws SQLException
  {
    if (tokens.size() < 3 || tokens.get(2).is("ALL") || tokens.get(2).is("NONE")) {
      return;
    }
    int i = 2;
    while (i < tokens.size()) {
      String role = tokens.get(i++).name();
      String password = null;
      if (i + 2 < tokens.size() && tokens.get(i).is("IDENTIFIED")) {
        password = tokens.get(i + 2).name();
        i += 3;
      }
      if (i < tokens.size() && tokens.get(i).is(",")) {
        i++;
      }
      if (count(session, "select count(*) from sys.session_roles where role = ?", role) == 0) {
        throw OracleErrors.error(1924, "role '" + role + "' not granted or does not exist");
      }
      String stored = query(session, "select password from sys.standin_roles where role = ?", role);
      if (stored != null && (password == null || !stored.equalsIgnoreCase(password))) {
        throw OracleErrors.error(1979, "missing or invalid password for role '" + role + "'");
      }
    }
  }

  // ---- sessions, compiling, links, synonyms, tablespaces ----------------------------------

  private static void alterSession(StandinConnection session, List<Token> tokens) throws SQLException
  {
    if (!tokens.get(2).is("SET")) {
      return;
    }
    for (int i = 3; i + 2 < tokens.size(); i += 3) {
      String name = tokens.get(i).name();
      Token value = tokens.get(i + 2);
      String text = value.type == SqlLexer.STRING ? value.stringValue() : value.name();
      if (name.equals("CURRENT_SCHEMA")) {
        if (count(session, "select count(*) from information_schema.schemata where schema_name = ?", text) == 0) {
          throw OracleErrors.error(1435, "user does not exist");
        }
        session.setCurrentSchema(text);
      } else if (name.startsWith("NLS_")) {
        update(session, "merge into sys.standin_session_nls(sid, parameter, value) key(sid, parameter) "
                        + "values(session_id(), ?, ?)", name, text);
      }
    }
  }

  private static void compile(StandinConnection session, List<Token> tokens) throws SQLException
  {
    int i = 1;
    String type = tokens.get(i++).name();
    if (type.equals("MATERIALIZED")) {
      type = "MATERIALIZED VIEW";
      i++;
    }
    String owner = session.currentSchema();
    String name = tokens.get(i).name();
    if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
      owner = name;
      name = tokens.get(i + 2).name();
    }
    String checkType = type.equals("MATERIALIZED VIEW") ? "TABLE" : type;
    if (count(session, "select count(*) from sys.all_objects where owner = ? and object_name = ? and object_type = ?",
              owner, name, checkType) == 0) {
      throw OracleErrors.error(4043, "object " + name + " does not exist");
    }
    if (type.equals("VIEW")) {
      try {
        execute(session, "alter view \"" + owner + "\".\"" + name + "\" recompile");
      } catch (SQLException except) {
        // Still invalid: altered with compilation errors, which user_errors shows.
      }
    }
  }

  /** Directory objects name folders of this machine; they belong to SYS. */
  private static void directory(StandinConnection session, List<Token> tokens) throws SQLException
  {
    boolean create = tokens.get(0).is("CREATE");
    boolean replace = create && tokens.get(1).is("OR");
    String name = tokens.get(replace ? 4 : 2).name();
    boolean exists = count(session, "select count(*) from sys.standin_directories where directory_name = ?", name) > 0;
    if (!create) {
      if (!exists) {
        throw OracleErrors.error(4043, "object " + name + " does not exist");
      }
      update(session, "delete from sys.standin_directories where directory_name = ?", name);
    } else if (exists && !replace) {
      throw OracleErrors.error(955, "name is already used by an existing object");
    } else {
      update(session, "merge into sys.standin_directories(directory_name, directory_path) key(directory_name) values(?, ?)",
             name, tokens.get(tokens.size() - 1).stringValue());
    }
  }

  private static void databaseLink(StandinConnection session, List<Token> tokens) throws SQLException
  {
    boolean isPublic = false;
    int i = 1;
    while (!tokens.get(i).is("LINK")) {
      isPublic |= tokens.get(i).is("PUBLIC");
      i++;
    }
    StringBuilder name = new StringBuilder();
    for (i++; i < tokens.size() && !tokens.get(i).is("CONNECT") && !tokens.get(i).is("USING"); i++) {
      name.append(tokens.get(i).name());
    }
    String owner = isPublic ? "PUBLIC" : session.user();
    String link = name.toString();
    boolean exists = count(session, "select count(*) from sys.standin_db_links where owner = ? and db_link = ?",
                           owner, link) > 0;
    if (tokens.get(0).is("DROP")) {
      if (!exists) {
        throw OracleErrors.error(2024, "database link not found");
      }
      update(session, "delete from sys.standin_db_links where owner = ? and db_link = ?", owner, link);
    } else {
      if (exists) {
        throw OracleErrors.error(2011, "duplicate database link name");
      }
      String user = null;
      String password = null;
      String host = null;
      for (; i < tokens.size(); i++) {
        if (tokens.get(i).is("CONNECT") && i + 2 < tokens.size()) {
          user = tokens.get(i + 2).name();
        } else if (tokens.get(i).is("IDENTIFIED") && i + 2 < tokens.size()) {
          password = tokens.get(i + 2).name();
        } else if (tokens.get(i).is("USING") && i + 1 < tokens.size()) {
          host = tokens.get(i + 1).stringValue();
        }
      }
      update(session, "insert into sys.standin_db_links(owner, db_link, username, password, host) values(?, ?, ?, ?, ?)",
             owner, link, user, password, host);
    }
    session.engine().commit();
  }

  /**
   * CREATE [OR REPLACE] [PUBLIC] SYNONYM and DROP [PUBLIC] SYNONYM, kept in the stand-in's table
   * (all_synonyms); a synonym for a table or view also becomes an H2 synonym, public ones in SYS,
   * which every session's search path reaches.
   */
  private static void synonym(StandinConnection session, List<Token> tokens) throws SQLException
  {
    boolean create = tokens.get(0).is("CREATE");
    boolean replace = create && tokens.get(1).is("OR");
    int i = replace ? 3 : 1;
    boolean isPublic = tokens.get(i).is("PUBLIC");
    i += isPublic ? 2 : 1;
    String owner = isPublic ? "PUBLIC" : session.currentSchema();
    String name = tokens.get(i).name();
    if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
      owner = name;
      name = tokens.get(i + 2).name();
      i += 2;
    }
    String engineName = '"' + (isPublic ? "SYS" : owner) + "\".\"" + name + '"';
    boolean exists = count(session, "select count(*) from sys.standin_synonyms where owner = ? and synonym_name = ?",
                           owner, name) > 0;
    if (!create) {
      if (!exists) {
        throw OracleErrors.error(isPublic ? 1432 : 1434, (isPublic ? "public" : "private")
                                                         + " synonym to be dropped does not exist");
      }
      update(session, "delete from sys.standin_synonyms where owner = ? and synonym_name = ?", owner, name);
      execute(session, "drop synonym if exists " + engineName);
      session.engine().commit();
      return;
    }
    if (exists && !replace) {
      throw OracleErrors.error(955, "name is already used by an existing object");
    }
    i += 2;
    String targetOwner = session.currentSchema();
    String target = tokens.get(i).name();
    if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
      targetOwner = target;
      target = tokens.get(i + 2).name();
      i += 2;
    }
    StringBuilder link = new StringBuilder();
    if (i + 1 < tokens.size() && tokens.get(i + 1).is("@")) {
      for (i += 2; i < tokens.size(); i++) {
        link.append(tokens.get(i).type == SqlLexer.SYMBOL ? tokens.get(i).text : tokens.get(i).name());
      }
    }
    update(session, "merge into sys.standin_synonyms(owner, synonym_name, table_owner, table_name, db_link) "
                    + "key(owner, synonym_name) values(?, ?, ?, ?, ?)", owner, name, targetOwner, target,
           link.length() > 0 ? link.toString() : null);
    execute(session, "drop synonym if exists " + engineName);
    if (link.length() == 0
        && count(session, "select count(*) from information_schema.tables where table_schema = ? and table_name = ?",
                 targetOwner, target) > 0) {
      execute(session, "create synonym " + engineName + " for \"" + targetOwner + "\".\"" + target + '"');
    }
    session.engine().commit();
  }

  private static void tablespace(StandinConnection session, List<Token> tokens) throws SQLException
  {
    String name = tokens.get(2).name();
    String status = null;
    String rest = SqlLexer.head(tokens.subList(3, tokens.size()), 2);
    if (rest.startsWith("READ ONLY")) {
      status = "READ ONLY";
    } else if (rest.startsWith("READ WRITE") || rest.startsWith("ONLINE")) {
      status = "ONLINE";
    } else if (rest.startsWith("OFFLINE")) {
      status = "OFFLINE";
    }
    if (count(session, "select count(*) from sys.standin_tablespaces where tablespace_name = ?", name) == 0) {
      throw OracleErrors.error(959, "tablespace '" + name + "' does not exist");
    }
    if (status != null) {
      update(session, "update sys.standin_tablespaces set status = ? where tablespace_name = ?", status, name);
      session.engine().commit();
    }
  }

  // ---- helpers -----------------------------------------------------------------------------

  static void execute(StandinConnection session, String sql) throws SQLException
  {
    Statement stmt = session.engine().createStatement();
    try {
      stmt.execute(sql);
    } finally {
      stmt.close();
    }
  }

  static int update(StandinConnection session, String sql, Object... values) throws SQLException
  {
    PreparedStatement stmt = session.engine().prepareStatement(sql);
    try {
      // Values beyond the statement's markers are left out.
      int marks = sql.length() - sql.replace("?", "").length();
      for (int i = 0; i < values.length && i < marks; i++) {
        stmt.setObject(i + 1, values[i]);
      }
      return stmt.executeUpdate();
    } finally {
      stmt.close();
    }
  }

  static String query(StandinConnection session, String sql, Object... values) throws SQLException
  {
    PreparedStatement stmt = session.engine().prepareStatement(sql);
    try {
      for (int i = 0; i < values.length; i++) {
        stmt.setObject(i + 1, values[i]);
      }
      ResultSet rs = stmt.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } finally {
      stmt.close();
    }
  }

  static int count(StandinConnection session, String sql, Object... values) throws SQLException
  {
    return Integer.parseInt(query(session, sql, values));
  }
}
