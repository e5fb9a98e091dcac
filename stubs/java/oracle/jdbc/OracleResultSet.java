/*
 * Stand-in for Oracle's JDBC result set interface (oracle.jdbc.OracleResultSet), implemented by
 * the result sets of the database stand-in.
 */
package oracle.jdbc;

import java.sql.ResultSet;

public interface OracleResultSet extends ResultSet
{
}
