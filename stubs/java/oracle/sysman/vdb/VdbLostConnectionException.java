/*
 * Stand-in for the change-management client's exception of the same name: the database could
 * not be reached.
 */
package oracle.sysman.vdb;

import java.sql.SQLException;

import org.omg.CORBA.UserException;

public class VdbLostConnectionException extends UserException
{
    public int oracleError;
    public String reason;

    public VdbLostConnectionException(SQLException e)
    {
        super(e.getMessage());
        this.oracleError = e.getErrorCode();
        this.reason = e.getMessage();
    }
}
