/*
 * Stand-in for the change-management client's exception of the same name (an IDL user
 * exception).
 */
package oracle.sysman.vbo;

import org.omg.CORBA.UserException;

public class VboValidateException extends UserException
{
    public VboValidateException(String reason)
    {
        super(reason);
    }
}
