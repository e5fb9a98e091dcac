/*
 * Stand-in for the SQLJ runtime's sqlj.runtime.SQLNullException: thrown by translated SQLJ code
 * when a SQL NULL is fetched into a Java primitive.
 */
package sqlj.runtime;

import java.sql.SQLException;

public class SQLNullException extends SQLException
{
  public SQLNullException()
  {
    super("ORA-01405: fetched column value is NULL", "22002", 1405);
  }
}
