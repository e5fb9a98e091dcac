/*
 * Helpers the deployment adapters share: resolving a host name the way database links are built,
 * telling whether a target location is the platform's own database, deploying the database link
 * from a target back to the platform and the synonyms that go through it. Actions: 6001 create,
 * 6002 drop, 6003 create or replace.
 */
package oracle.wh.runtime.platform.common;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.wh.runtime.platform.adapter.AdapterContext;

public class AdapterUtils
{
    /**
     * Gives the fully qualified name of a host; local names (null, localhost, 127.*) become this
     * machine's name.
     */
    public static String resolveHost(String host)
    {
        return DatabaseUtils.resolveHost(host);
    }

    /**
     * True when the location named by a net service name, or by host, port and service, is the
     * platform's own database.
     */
    public static boolean isConnectionLocal(AdapterContext context, String tnsName, String host, String port, String service)
        throws Exception
    {
        String _platformTns = context.getPlatformNetServiceName();
        if (tnsName != null && tnsName.length() > 0)
            return tnsName.equalsIgnoreCase(_platformTns);

        if (host == null || port == null || service == null)
            return false;

        return resolveHost(host).equalsIgnoreCase(resolveHost(context.getPlatformHost()))
            && port.trim().equals(String.valueOf(context.getPlatformPort()).trim())
            && service.equalsIgnoreCase(context.getPlatformService());
    }

    /**
     * Drops (6002) or deploys the link from the target connection back to the platform and tests
     * it. The link is named <platform service>@<linkKey>; it connects as the proxy user when one
     * is given, else as the platform user. Returns the link's name.
     */
    public static String deployInboundDatabaseLink(Connection conn, AdapterContext context, String host, int action,
                                                   String linkKey, String proxyUser, String proxyPassword)
        throws AdapterException
    {
        String _linkName = DatabaseUtils.getLinkName(context, linkKey);
        boolean _fixed = (proxyUser != null && proxyUser.length() > 0);
        try
        {
            String[] _existing = DatabaseUtils.getDatabaseLinksLike(conn, false, _linkName.toUpperCase() + "%");
            if (action == 6002 || action == 6003)
            {
                for (int i = 0; i < _existing.length; i++)
                    DatabaseUtils.dropDatabaseLink(conn, _existing[i]);
                if (action == 6002)
                    return _linkName;
            }
            else if (_existing.length > 0)
            {
                DatabaseUtils.dropDatabaseLink(conn, _existing[0]);
            }

            if (_fixed)
                DatabaseUtils.createFixedDatabaseLink(conn, false, _linkName,
                    DatabaseUtils.getHostAddress(context, conn), proxyUser, proxyPassword);
            else
                DatabaseUtils.deployDatabaseLink(context, conn, _linkName);
        }
        catch (Exception e)
        {
            throw new AdapterException(_fixed ? "FailedFixedDBLinkTestRPE2214" : "FailedDBLinkTestRPE2220",
                                       new Object[] { _linkName }, e);
        }

        try
        {
            DatabaseUtils.testDatabaseLink(conn, _linkName);
        }
        catch (SQLException e)
        {
            throw new AdapterException(_fixed ? "FailedFixedDBLinkTestRPE2214" : "FailedDBLinkTestRPE2220",
                                       new Object[] { _linkName }, e);
        }
        return _linkName;
    }

    /**
     * Drops (6002) or creates the synonym; create and create-or-replace first drop an existing one.
     */
    public static void deploySynonym(Connection conn, int action, String synName, String forValue)
        throws AdapterException
    {
        try
        {
            boolean _exists = DatabaseUtils.isDatabaseObject(conn, synName, "SYNONYM");
            if (_exists)
                DatabaseUtils.dropSynonym(conn, synName);
            if (action != 6002)
                DatabaseUtils.createSynonym(conn, false, synName, forValue);
        }
        catch (SQLException e)
        {
            throw new AdapterException("DeploySynonymFailedRPE2221", new Object[] { synName, forValue }, e);
        }
    }
}
