/*
 * Part of the Oracle database stand-in (stands in for Oracle's JDBC driver): builds SQLExceptions
 * that carry Oracle's error codes and "ORA-nnnnn:" messages, and translates the H2 engine's
 * errors into them.
 */
package oracle.jdbc.driver;

import java.sql.SQLException;

/**
 * Maps only the H2 codes listed; any other engine error becomes ORA-00604 with the engine's first
 * message line, while a real Oracle database raises ORA-00604 only when recursive SQL fails. The
 * texts are fixed short forms, so ORA-00001 reads "unique constraint violated (...)" without the
 * owner and constraint name that a real database puts in its message.
 */
final class OracleErrors
{
  private OracleErrors()
  {
  }

  /** H2 error code, Oracle error code, Oracle message text. */
  private static final Object[][] s_map = {
    { 42102, 942, "table or view does not exist" },
    { 42103, 942, "table or view does not exist" },
    { 42104, 942, "table or view does not exist" },
    { 90079, 1918, "user does not exist" },
    { 42101, 955, "name is already used by an existing object" },
    { 42111, 955, "name is already used by an existing object" },
    { 90035, 955, "name is already used by an existing object" },
    { 90076, 955, "name is already used by an existing object" },
    { 90045, 2264, "name already used by an existing constraint" },
    { 90036, 2289, "sequence does not exist" },
    { 42122, 904, "invalid identifier" },
    { 90022, 904, "invalid identifier" },
    { 42112, 1418, "specified index does not exist" },
    { 23505, 1, "unique constraint violated" },
    { 23502, 1400, "cannot insert NULL" },
    { 23503, 2292, "integrity constraint violated - child record found" },
    { 23506, 2291, "integrity constraint violated - parent key not found" },
    { 23513, 2290, "check constraint violated" },
    { 22012, 1476, "divisor is equal to zero" },
    { 22018, 1722, "invalid number" },
    { 22001, 12899, "value too large for column" },
    { 42000, 900, "invalid SQL statement" },
    { 42001, 900, "invalid SQL statement" },
    { 28000, 1017, "invalid username/password; logon denied" },
    { 50200, 54, "resource busy and acquire with NOWAIT specified or timeout expired" },
  };

  static SQLException error(int code, String text)
  {
    return new SQLException(message(code, text), code == 17002 ? "08006" : "72000", code);
  }

  static SQLException error(int code, String text, Throwable cause)
  {
    SQLException except = error(code, text);
    except.initCause(cause);
    return except;
  }

  static String message(int code, String text)
  {
    if (code >= 17000 && code < 18000) {
      return text;
    }
    return "ORA-" + String.format("%05d", code) + ": " + text;
  }

  /** Gives an engine error Oracle's code; an error already carrying one passes unchanged. */
  static SQLException translate(SQLException except)
  {
    if (except.getMessage() != null && except.getMessage().startsWith("ORA-")) {
      return except;
    }
    int h2Code = except.getErrorCode();
    for (int i = 0; i < s_map.length; i++) {
      if (((Integer)s_map[i][0]).intValue() == h2Code) {
        int code = ((Integer)s_map[i][1]).intValue();
        return error(code, s_map[i][2] + " (" + firstLine(except.getMessage()) + ")", except);
      }
    }
    return error(604, "error occurred at recursive SQL level 1 (" + firstLine(except.getMessage()) + ")", except);
  }

  private static String firstLine(String text)
  {
    if (text == null) {
      return "";
    }
    int eol = text.indexOf('\n');
    return eol < 0 ? text : text.substring(0, eol);
  }
}
