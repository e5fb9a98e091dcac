/*
 * Stand-in for the RFC library's logon data (oracle.ojrfc): client, user, password, language,
 * application server host and system number of an SAP system. The SAP system stand-in checks the
 * client and user and finds the system by host and system number; it asks for nothing else.
 */
package oracle.ojrfc;

public class SAPConnectHostCredentials
{
    private String _client;
    private String _user;
    private String _host;
    private int    _systemNumber;

    public SAPConnectHostCredentials(String client, String user, String password, String language, String host, int systemNumber)
    {
        _client       = client;
        _user         = user;
        _host         = host;
        _systemNumber = systemNumber;
    }

    public String getClient()
    {
        return _client;
    }

    public String getUser()
    {
        return _user;
    }

    public String getHost()
    {
        return _host;
    }

    public int getSystemNumber()
    {
        return _systemNumber;
    }
}
