/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.error.RuntimeRefErrors: the errors translated SQLJ
 * code raises; each method throws.
 */
package sqlj.runtime.error;

import java.sql.SQLException;

public class RuntimeRefErrors
{
  public static void raise_NULL_CONN_CTX() throws SQLException
  {
    throw new SQLException("found null connection context", "08003");
  }

  public static void raise_WRONG_NUM_COLS(int expected, int found) throws SQLException
  {
    throw new SQLException("result set has " + found + " columns where " + expected + " were expected", "07009");
  }

  public static void raise_NO_ROW_SELECT_INTO() throws SQLException
  {
    throw new SQLException("no rows found for select into statement", "02000");
  }

  public static void raise_MULTI_ROW_SELECT_INTO() throws SQLException
  {
    throw new SQLException("multiple rows found for select into statement", "21000");
  }
}
