/*
 * Part of the Oracle database stand-in (stands in for the PL/SQL compiler of an Oracle database):
 * CREATE [OR REPLACE] PROCEDURE / FUNCTION / PACKAGE [BODY] with call specs
 * (AS LANGUAGE JAVA NAME 'cls.method(types) [return type]') records each Java subprogram in
 * SYS.STANDIN_CALL_SPECS, where PlsqlRunner finds it, and a standalone Java function also becomes
 * an H2 alias so that SQL can call it. Every unit is recorded in SYS.STANDIN_PLSQL (user_objects);
 * a standalone procedure or function with a PL/SQL body is VALID, and PlsqlRunner runs its body
 * from the source kept there; a standalone unit with neither, an object type or a trigger is kept
 * INVALID with an entry in user_errors.
 */
package oracle.jdbc.driver;

import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.driver.SqlLexer.Token;

final class CallSpecs
{
  /** Bumped whenever a call spec changes in this process; sessions reload their function names. */
  static volatile int s_version = 0;

  private CallSpecs()
  {
  }

  static void create(StandinConnection session, String sql, List<Token> tokens) throws SQLException
  {
    boolean replace = tokens.get(1).is("OR");
    int i = replace ? 3 : 1;
    int keyword = i;
    String type = tokens.get(i++).name();
    if ((type.equals("PACKAGE") || type.equals("TYPE")) && tokens.get(i).is("BODY")) {
      type = type + " BODY";
      i++;
    }
    String owner = session.currentSchema();
    String name = tokens.get(i).name();
    if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
      owner = name;
      name = tokens.get(i + 2).name();
      i += 2;
    }
    if (!replace && SqlTranslator.count(session, "select count(*) from sys.all_objects where owner = ? and "
                                        + "object_name = ? and object_type = ?", owner, name, type) > 0) {
      throw OracleErrors.error(955, "name is already used by an existing object");
    }
    boolean standalone = type.equals("PROCEDURE") || type.equals("FUNCTION");
    String packageName = standalone ? "-" : name;
    if (type.equals("PACKAGE") || standalone) {
      SqlTranslator.update(session, "delete from sys.standin_call_specs where owner = ? and package_name = ? "
                                    + "and (? <> '-' or name = ?)", owner, packageName, packageName, name);
    }
    int found = 0;
    if (standalone) {
      found = subprogram(session, owner, packageName, tokens, keyword, name);
    } else {
      for (int at = i; at + 1 < tokens.size(); at++) {
        if (tokens.get(at).is("PROCEDURE") || tokens.get(at).is("FUNCTION")) {
          found += subprogram(session, owner, packageName, tokens, at, null);
        }
      }
    }
    boolean body = false;
    for (int at = i; standalone && found == 0 && at < tokens.size(); at++) {
      body |= tokens.get(at).is("BEGIN");
    }
    boolean valid = !standalone && !type.startsWith("TYPE") || found > 0 || body;
    if (type.equals("TRIGGER")) {
      valid = false;
    }
    SqlTranslator.update(session, "merge into sys.standin_plsql(owner, object_name, object_type, status, source, "
                                  + "last_ddl_time) key(owner, object_name, object_type) "
                                  + "values(?, ?, ?, ?, ?, current_timestamp)", owner, name, type,
                         valid ? "VALID" : "INVALID", sql);
    SqlTranslator.update(session, "delete from sys.standin_errors where owner = ? and name = ? and type = ?",
                         owner, name, type);
    if (!valid) {
      SqlTranslator.update(session, "insert into sys.standin_errors(owner, name, type, sequence, line, position, "
                                    + "text) values(?, ?, ?, 1, 1, 1, ?)", owner, name, type,
                           "PLS-00000: the database stand-in runs only Java call specs (AS LANGUAGE JAVA NAME) and PL/SQL bodies");
    }
    s_version++;
    session.engine().commit();
  }

  /**
   * Records the subprogram whose PROCEDURE/FUNCTION keyword is at start when it is a Java call
   * spec, and gives 1 then, 0 otherwise.
   */
  private static int subprogram(StandinConnection session, String owner, String packageName, List<Token> tokens,
                                int start, String standaloneName) throws SQLException
  {
    int i = start + 1;
    String name = tokens.get(i).name();
    if (standaloneName != null) {
      name = standaloneName;
      while (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
        i += 2;
      }
    }
    i++;
    StringBuilder params = new StringBuilder();
    if (i < tokens.size() && tokens.get(i).is("(")) {
      int depth = 0;
      StringBuilder param = new StringBuilder();
      for (i++; i < tokens.size(); i++) {
        Token token = tokens.get(i);
        if (token.is("(")) {
          depth++;
        } else if (token.is(")") && depth > 0) {
          depth--;
        } else if (depth == 0 && (token.is(",") || token.is(")"))) {
          params.append(params.length() > 0 ? ";" : "").append(param.toString().trim());
          param.setLength(0);
          if (token.is(")")) {
            i++;
            break;
          }
        } else if (depth == 0 && param.indexOf("\u0001") < 0) {
          if (token.is("DEFAULT") || token.is(":=")) {
            param.append(" DEFAULT\u0001");
          } else {
            param.append(' ').append(token.name());
          }
        }
      }
    }
    String returnType = null;
    if (i + 1 < tokens.size() && tokens.get(i).is("RETURN")) {
      returnType = tokens.get(i + 1).name();
    }
    // The header ends at AS/IS; a call spec follows it as LANGUAGE JAVA NAME '...'.
    while (i < tokens.size() && !tokens.get(i).is("AS") && !tokens.get(i).is("IS") && !tokens.get(i).is(";")) {
      i++;
    }
    if (i + 4 < tokens.size() && !tokens.get(i).is(";") && tokens.get(i + 1).is("LANGUAGE")
        && tokens.get(i + 2).is("JAVA") && tokens.get(i + 3).is("NAME")) {
      String javaName = tokens.get(i + 4).stringValue();
      String paramText = params.toString().replace("\u0001", "");
      if (SqlTranslator.count(session, "select count(*) from sys.standin_call_specs where owner = ? and "
                              + "package_name = ? and name = ? and coalesce(params, '-') = coalesce(?, '-')", owner, packageName, name,
                              paramText) == 0) {
        SqlTranslator.update(session, "insert into sys.standin_call_specs(owner, package_name, name, seq, params, "
                                      + "return_type, java_name) values(?, ?, ?, ?, ?, ?, ?)", owner, packageName,
                             name, Integer.valueOf(start), paramText, returnType, javaName.trim());
      }
      if (standaloneName != null && returnType != null) {
        alias(session, owner, name, javaName);
      }
      return 1;
    }
    return 0;
  }

  /** A standalone Java function also becomes an H2 alias, for SQL that calls it. */
  private static void alias(StandinConnection session, String owner, String name, String javaName)
  {
    String method = javaName.substring(0, javaName.indexOf('(')).trim();
    try {
      SqlTranslator.execute(session, "drop alias if exists \"" + owner + "\".\"" + name + "\"");
      SqlTranslator.execute(session, "create alias \"" + owner + "\".\"" + name + "\" for '" + method + "'");
    } catch (SQLException except) {
      // The class cannot be loaded here or has overloads H2 cannot tell apart; PL/SQL calls still work.
    }
  }

  static void drop(StandinConnection session, List<Token> tokens) throws SQLException
  {
    int i = 1;
    String type = tokens.get(i++).name();
    if (i < tokens.size() && tokens.get(i).is("BODY")) {
      type = type + " BODY";
      i++;
    }
    String owner = session.currentSchema();
    String name = tokens.get(i).name();
    if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
      owner = name;
      name = tokens.get(i + 2).name();
    }
    int rows = SqlTranslator.update(session, "delete from sys.standin_plsql where owner = ? and object_name = ? and "
                                             + "(object_type = ? or object_type = ? || ' BODY')", owner, name, type, type);
    if (rows == 0) {
      throw OracleErrors.error(4043, "object " + name + " does not exist");
    }
    SqlTranslator.update(session, "delete from sys.standin_errors where owner = ? and name = ?", owner, name);
    if (!type.endsWith("BODY")) {
      SqlTranslator.update(session, "delete from sys.standin_call_specs where owner = ? and ((package_name = '-' and "
                                    + "name = ?) or package_name = ?)", owner, name, name);
      SqlTranslator.execute(session, "drop alias if exists \"" + owner + "\".\"" + name + "\"");
    }
    s_version++;
    session.engine().commit();
  }
}
