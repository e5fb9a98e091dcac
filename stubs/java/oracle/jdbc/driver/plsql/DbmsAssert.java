/*
 * Stand-in for the database's DBMS_ASSERT package (registered in plsql-packages.properties):
 * checks that a text is a simple SQL name.
 */
package oracle.jdbc.driver.plsql;

import java.sql.SQLException;

public final class DbmsAssert
{
  private DbmsAssert()
  {
  }

  /**
   * Gives the name back when it is a quoted name without inner quotes, or a letter followed by
   * letters, digits, _, $ and #; raises ORA-44003 otherwise.
   */
  public static String simple_sql_name(String str) throws SQLException
  {
    String name = str == null ? "" : str.trim();
    if (!isSimple(name)) {
      throw new SQLException("ORA-44003: invalid SQL name", "72000", 44003);
    }
    return name;
  }

  /** Simple names joined by '.', with an optional @link of simple names; raises ORA-44004 otherwise. */
  public static String qualified_sql_name(String str) throws SQLException
  {
    String name = str == null ? "" : str.trim();
    for (String part : name.split("[.@]", -1)) {
      if (!isSimple(part.trim())) {
        throw new SQLException("ORA-44004: invalid qualified SQL name", "72000", 44004);
      }
    }
    return name;
  }

  private static boolean isSimple(String name)
  {
    boolean valid;
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
      valid = name.indexOf('"', 1) == name.length() - 1;
    } else {
      valid = name.length() > 0 && Character.isLetter(name.charAt(0));
      for (int i = 1; valid && i < name.length(); i++) {
        char c = name.charAt(i);
        valid = Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
      }
    }
    return valid;
  }
}
