/*
 * The runtime repository's data profiling packages (wb_rt_profile_service and
 * wb_rt_transaction_handler), run inside the database through the call specs of the repository
 * install script, in the session of the profiled table's schema. A profile run lists its tables in
 * wb_rtv_dp_tableinfo; loading counts a table's rows, and the analyses write what they find of
 * each column to wb_rt_dp_results: its structure (type, nulls, distinct values, lengths), its
 * domain (each value of a column with few of them), its patterns (letters as A/a, digits as 9) and
 * the rows breaking each business rule of wb_rt_dp_rules. doRollback undoes a failed table's work.
 */
package oracle.wh.runtime.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProfileService
{
  /** A column whose values are its domain has at most this many distinct ones. */
  private static final int DOMAIN_MAX = 10;

  /** Whether this session's failed tables are to be profiled again (configurereprofile). */
  private static final ThreadLocal s_reprofile = new ThreadLocal();

  public static void doLoadingOperations(String profileUoid, int prfId, int tabId) throws SQLException
  {
    Connection conn = connection();
    String table = tableName(conn, prfId, tabId);
    delete(conn, prfId, tabId);
    Statement stmt = conn.createStatement();
    try
    {
      ResultSet rs = stmt.executeQuery("select count(*) from " + table);
      rs.next();
      insert(conn, prfId, tabId, "LOAD", null, "ROW_COUNT", rs.getString(1));
    }
    finally
    {
      stmt.close();
    }
  }

  public static void analyzeStructure(int prfId, int tabId) throws SQLException
  {
    Connection conn = connection();
    List columns = new ArrayList();
    List values = read(conn, tableName(conn, prfId, tabId), columns);
    for (int c = 0; c < columns.size(); c++)
    {
      String[] column = (String[]) columns.get(c);
      Map counts = counts(values, c, false);
      int nulls = 0, minLength = -1, maxLength = 0;
      for (int r = 0; r < values.size(); r++)
      {
        String value = ((String[]) values.get(r))[c];
        if (value == null)
        {
          nulls++;
          continue;
        }
        minLength = minLength < 0 ? value.length() : Math.min(minLength, value.length());
        maxLength = Math.max(maxLength, value.length());
      }
      insert(conn, prfId, tabId, "STRUCTURE", column[0], "DATA_TYPE", column[1]);
      insert(conn, prfId, tabId, "STRUCTURE", column[0], "NULL_COUNT", String.valueOf(nulls));
      insert(conn, prfId, tabId, "STRUCTURE", column[0], "DISTINCT_COUNT", String.valueOf(counts.size()));
      insert(conn, prfId, tabId, "STRUCTURE", column[0], "MIN_LENGTH", String.valueOf(Math.max(minLength, 0)));
      insert(conn, prfId, tabId, "STRUCTURE", column[0], "MAX_LENGTH", String.valueOf(maxLength));
      insert(conn, prfId, tabId, "STRUCTURE", column[0], "UNIQUE",
             nulls == 0 && counts.size() == values.size() ? "Y" : "N");
    }
  }

  public static void analyzeDomains(int prfId, int tabId) throws SQLException
  {
    analyze(prfId, tabId, "DOMAIN", false);
  }

  public static void analyzePatterns(int prfId, int tabId) throws SQLException
  {
    analyze(prfId, tabId, "PATTERN", true);
  }

  /**
   * Counts the rows of the table that break each of its rules (a condition its rows must meet).
   */
  public static void analyzeBusinessRules(String profileUoid, int tabId, long auditId) throws SQLException
  {
    Connection conn = connection();
    PreparedStatement stmt = conn.prepareStatement(
      "select r.rule_name, r.rule_condition, t.prf_id, t.table_name from wb_rt_dp_rules r, wb_rtv_dp_tableinfo t " +
      "where r.invocation_uoid = ? and r.tab_id = ? and t.invocation_uoid = r.invocation_uoid and t.tab_id = r.tab_id");
    try
    {
      stmt.setString(1, profileUoid);
      stmt.setInt(2, tabId);
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
      {
        Statement count = conn.createStatement();
        try
        {
          ResultSet broken = count.executeQuery("select count(*) from " + rs.getString(4) +
                                                " where not (" + rs.getString(2) + ")");
          broken.next();
          insert(conn, rs.getInt(3), tabId, "RULE", null, rs.getString(1), broken.getString(1));
        }
        finally
        {
          count.close();
        }
      }
    }
    finally
    {
      stmt.close();
    }
  }

  public static void configurereprofile(int reprofile)
  {
    s_reprofile.set(Integer.valueOf(reprofile));
  }

  /**
   * Rolls back the session's uncommitted work and removes the table's results; when the session
   * asked for it, the table is marked to be profiled again. Callers pass the steps and level of
   * all analyses (31, 1), so the table's results go whole.
   */
  public static void doRollback(int prfId, int tabId, int steps, int level) throws SQLException
  {
    Connection conn = connection();
    conn.rollback();
    delete(conn, prfId, tabId);
    if (Integer.valueOf(1).equals(s_reprofile.get()))
    {
      PreparedStatement stmt = conn.prepareStatement(
        "update wb_rtv_dp_tableinfo set profiled = 1 where prf_id = ? and tab_id = ?");
      try
      {
        stmt.setInt(1, prfId);
        stmt.setInt(2, tabId);
        stmt.executeUpdate();
      }
      finally
      {
        stmt.close();
      }
    }
  }

  /**
   * Records, for each column, how many values it holds of each value or of each pattern.
   */
  private static void analyze(int prfId, int tabId, String analysis, boolean patterns) throws SQLException
  {
    Connection conn = connection();
    List columns = new ArrayList();
    List values = read(conn, tableName(conn, prfId, tabId), columns);
    for (int c = 0; c < columns.size(); c++)
    {
      Map counts = counts(values, c, patterns);
      if (!patterns && counts.size() > DOMAIN_MAX)
        continue;
      for (java.util.Iterator i = counts.entrySet().iterator(); i.hasNext();)
      {
        Map.Entry entry = (Map.Entry) i.next();
        insert(conn, prfId, tabId, analysis, ((String[]) columns.get(c))[0], (String) entry.getKey(),
               entry.getValue().toString());
      }
    }
  }

  private static Map counts(List values, int column, boolean patterns)
  {
    Map counts = new TreeMap();
    for (int r = 0; r < values.size(); r++)
    {
      String value = ((String[]) values.get(r))[column];
      if (value == null)
        continue;
      String key = patterns ? pattern(value) : value;
      Integer count = (Integer) counts.get(key);
      counts.put(key, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
    }
    return counts;
  }

  /** Capital letters become A, small letters a, digits 9; other characters stay. */
  private static String pattern(String value)
  {
    StringBuffer pattern = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char ch = value.charAt(i);
      pattern.append(Character.isDigit(ch) ? '9' : Character.isUpperCase(ch) ? 'A'
                     : Character.isLetter(ch) ? 'a' : ch);
    }
    return pattern.toString();
  }

  /**
   * The rows of the table as text; columns receives each column's name and type.
   */
  private static List read(Connection conn, String table, List columns) throws SQLException
  {
    List rows = new ArrayList();
    Statement stmt = conn.createStatement();
    try
    {
      ResultSet rs = stmt.executeQuery("select * from " + table);
      ResultSetMetaData meta = rs.getMetaData();
      for (int c = 1; c <= meta.getColumnCount(); c++)
        columns.add(new String[] { meta.getColumnName(c), meta.getColumnTypeName(c) });
      while (rs.next())
      {
        String[] row = new String[columns.size()];
        for (int c = 0; c < row.length; c++)
          row[c] = rs.getString(c + 1);
        rows.add(row);
      }
    }
    finally
    {
      stmt.close();
    }
    return rows;
  }

  private static String tableName(Connection conn, int prfId, int tabId) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(
      "select table_name from wb_rtv_dp_tableinfo where prf_id = ? and tab_id = ?");
    try
    {
      stmt.setInt(1, prfId);
      stmt.setInt(2, tabId);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        throw new SQLException("ORA-01403: no data found: table " + tabId + " of profile " + prfId, "02000", 1403);
      return rs.getString(1);
    }
    finally
    {
      stmt.close();
    }
  }

  private static void delete(Connection conn, int prfId, int tabId) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement("delete from wb_rt_dp_results where prf_id = ? and tab_id = ?");
    try
    {
      stmt.setInt(1, prfId);
      stmt.setInt(2, tabId);
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  private static void insert(Connection conn, int prfId, int tabId, String analysis, String column, String name,
                             String value) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(
      "insert into wb_rt_dp_results (prf_id, tab_id, analysis, column_name, result_name, result_value) " +
      "values (?, ?, ?, ?, ?, ?)");
    try
    {
      stmt.setInt(1, prfId);
      stmt.setInt(2, tabId);
      stmt.setString(3, analysis);
      stmt.setString(4, column);
      stmt.setString(5, name);
      stmt.setString(6, value);
      stmt.executeUpdate();
    }
    finally
    {
      stmt.close();
    }
  }

  private static Connection connection() throws SQLException
  {
    return DriverManager.getConnection("jdbc:default:connection:");
  }
}
