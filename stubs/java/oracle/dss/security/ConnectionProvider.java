/*
 * Stand-in for the BI Beans pluggable connection provider (outside code): a BI session loads it by
 * class name and asks it for the connection of the properties it is given.
 */
package oracle.dss.security;

import java.util.Hashtable;

public interface ConnectionProvider
{
    public Object connect(Hashtable properties) throws BISecurityException;

    public void disconnect(Object connection) throws BISecurityException;
}
