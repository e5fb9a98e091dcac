/*
 * Stand-in for the change-management client's exception of the same name: a database call of
 * the client failed.
 */
package oracle.sysman.vdb;

import java.sql.SQLException;

import org.omg.CORBA.UserException;

public class VdbSQLException extends UserException
{
    public int oracleError;
    public String reason;
    public int errorCode;
    public String sqlStmt;

    public VdbSQLException(SQLException e, String sqlStmt)
    {
        super(e.getMessage());
        this.oracleError = e.getErrorCode();
        this.reason = e.getMessage();
        this.errorCode = e.getErrorCode();
        this.sqlStmt = sqlStmt;
    }
}
