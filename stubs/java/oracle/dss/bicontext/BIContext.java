/*
 * Stand-in for the BI Beans naming context (outside code): objects bound under names.
 */
package oracle.dss.bicontext;

import javax.naming.NamingException;

public interface BIContext
{
    /** Binds the object under the name, replacing what was bound there. */
    public void rebind(String name, Object object) throws NamingException;

    public Object lookup(String name) throws NamingException;

    public void close() throws NamingException;
}
