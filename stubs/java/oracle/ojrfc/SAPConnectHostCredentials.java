/*
 * Stand-in for the RFC library's logon data (oracle.ojrfc): client, user, password, language,
 * application server host and system number of an SAP system.
 */
package oracle.ojrfc;

public class SAPConnectHostCredentials
{
    private String _client;
    private String _user;
    private String _password;
    private String _language;
    private String _host;
    private int    _systemNumber;

    public SAPConnectHostCredentials(String client, String user, String password, String language, String host, int systemNumber)
    {
        _client       = client;
        _user         = user;
        _password     = password;
        _language     = language;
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

    public String getPassword()
    {
        return _password;
    }

    public String getLanguage()
    {
        return _language;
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
