/*
 * Stand-in for the installer's platform descriptor (outside code): one row of OiixPlatform's
 * table, with the OS name, architecture and version that detection may overwrite on a copy.
 */
package oracle.sysman.oii.oiix;

public class OiixPlatformInfo implements Cloneable
{
    private int m_platID;
    private String m_commonName;
    private String m_directoryName;
    private String m_osName;
    private String m_osArch;
    private String m_osVer;
    private int m_wordType;
    private int m_miscInfo;

    public OiixPlatformInfo(int platID, String commonName, String directoryName, String osName,
                            String osArch, String osVer, int wordType, int miscInfo)
    {
        m_platID = platID;
        m_commonName = commonName;
        m_directoryName = directoryName;
        m_osName = osName;
        m_osArch = osArch;
        m_osVer = osVer;
        m_wordType = wordType;
        m_miscInfo = miscInfo;
    }

    public int getPlatID() { return m_platID; }
    public String getCommonName() { return m_commonName; }
    public String getDirectoryName() { return m_directoryName; }
    public String getOSName() { return m_osName; }
    public String getOSArch() { return m_osArch; }
    public String getOSVer() { return m_osVer; }

    public void setOSName(String osName) { m_osName = osName; }
    public void setOSArch(String osArch) { m_osArch = osArch; }
    public void setOSVer(String osVer) { m_osVer = osVer; }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }
}
