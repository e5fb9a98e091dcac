/*
 * Stand-in for Oracle's JDBC callable statement interface (oracle.jdbc.OracleCallableStatement),
 * implemented by the statements of the database stand-in.
 */
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement
{
}
