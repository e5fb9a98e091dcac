/*
 * Stand-in for the change-management client's exception of the same name: a destination could
 * not be translated or executed.
 */
package oracle.sysman.vbo.vboz;

import org.omg.CORBA.UserException;

public class VbozDestinationException extends UserException
{
    public VbozDestinationException(String reason)
    {
        super(reason);
    }
}
