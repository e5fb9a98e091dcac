/*
 * Stand-in for the change-management client's exception of the same name: writing to the
 * change-management repository failed. data holds the statements that failed.
 */
package oracle.sysman.vbo;

import org.omg.CORBA.UserException;

public class VboDataSourceUpdateException extends UserException
{
    public String[] data;
    public int errorCode;
    public String reason;

    public VboDataSourceUpdateException(String reason, int errorCode, String[] data)
    {
        super(reason);
        this.reason = reason;
        this.errorCode = errorCode;
        this.data = data;
    }
}
