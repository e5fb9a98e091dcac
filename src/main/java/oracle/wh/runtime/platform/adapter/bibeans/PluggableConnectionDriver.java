/*
 * Hands the session a JDBC Connection already present in its properties instead of opening one. On
 * disconnect it closes that connection through DatabaseConnectionFactory.
 */
package oracle.wh.runtime.platform.adapter.bibeans;

import java.sql.Connection;
import java.util.Hashtable;

import oracle.dss.security.BISecurityException;
import oracle.dss.security.ConnectionProvider;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

public class PluggableConnectionDriver implements ConnectionProvider {
    public PluggableConnectionDriver() {
    }

    /**
     * Returns null when no "connection" key is present; a value that is not a Connection fails the
     * cast.
     */
    public Object connect(Hashtable properties)
        throws BISecurityException {
                // the connection is handed in with the properties
        if (properties.containsKey("connection")) {
                    return (Connection)properties.get("connection");
        } else {
                    // no connection given
            return null;
        }
    }

    public void disconnect(Object connection)
        throws BISecurityException {
        try {
            // Any failure while closing is reported as a BISecurityException carrying its
            // localized message.
            DatabaseConnectionFactory.close((Connection)connection);
        } catch (Exception e) {
            throw new BISecurityException(e.getLocalizedMessage(), null);
        }

    }
}
