/*
 * Stand-in for Oracle's JDBC prepared statement interface (oracle.jdbc.OraclePreparedStatement),
 * implemented by the statements of the database stand-in.
 */
package oracle.jdbc;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement
{
}
