/*
 * Stand-in for the change-management client's exception of the same name (an IDL user
 * exception).
 */
package oracle.sysman.vbo;

import org.omg.CORBA.UserException;

public class VboInsufficientInitException extends UserException
{
    public VboInsufficientInitException(String reason)
    {
        super(reason);
    }
}
