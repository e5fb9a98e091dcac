/*
 * Stand-in for the RFC library's connection (oracle.ojrfc). The SAP system it logs on to is the
 * in-process stand-in standin.sap.SAPSystem named by the credentials' host and system number; no
 * host is dialled.
 */
package oracle.ojrfc;

import standin.sap.SAPSystem;

public class SAPRfcNativeInterface
{
    private SAPConnectHostCredentials _credentials;
    private SAPSystem                 _system;

    public SAPRfcNativeInterface()
    {
    }

    public void setCredentials(SAPConnectHostCredentials credentials)
    {
        _credentials = credentials;
    }

    public boolean isConnected()
    {
        return _system != null;
    }

    public void connect() throws OJRfcException
    {
        if (_credentials == null)
            throw new OJRfcException("No logon data set");
        _system = SAPSystem.logon(_credentials);
    }

    public void disconnect()
    {
        _system = null;
    }

    public SAPConnectHostCredentials getCredentials()
    {
        return _credentials;
    }

    SAPSystem getSystem() throws OJRfcException
    {
        if (_system == null)
            throw new OJRfcException("Not connected to an SAP system");
        return _system;
    }
}
