/*
 * What the assistant knows about one database user it works with (a repository owner or an access
 * user): the database it is in and the SYS login to that database, the user's name, password and
 * tablespaces, what is to be done with it (action 0 install, 1 drop, 2 add languages; user type 0
 * repository owner, 1 access user, 2 RAC instance) and, for an owner, its languages and the access
 * users to create with it. For the upgrade assistant it also holds the login of the source
 * runtime repository (the orig fields) and the location to upgrade with its password.
 */
package oracle.wh.service.impl.assistant;

import java.util.Vector;

/**
 * Built either way round: the eight-argument constructor taking host first fills the database side
 * and SYS login, and the one taking the user first fills the user side; each leaves the other
 * group null until its setters are called.
 */
public class DBUserInfo
{
  private String _user;
  private String _password;
  /**
   * Confirmation copy of the password; the user-side constructor sets it equal to the password.
   */
  private String _passwordRe;
  private String _host;
  private String _port;
  private String _serviceName;
  private String _sysUser;
  private String _sysPassword;
  private String _oracleHome;
  private String _tNSName;
  /**
   * When true, ProcessEngine.upgradeLocation connects through the TNS name and passes null for it
   * otherwise, so the name is only read while this flag is set.
   */
  private boolean _tNSConnectFlag;
  private int _actionFlag;
  private int _userType;
  private String _databaseVersion;
  private String _dbOption;
  private String _baseLanguage;
  /**
   * For an access user, the repository owner whose roles ProcessEngine grants or revokes; it is
   * upper-cased there before being used in role names.
   */
  private String _rtReposUser;
  private String _rtReposPassword;
  /**
   * Read by ProcessEngine only when the runtime platform flag is set; if it is null, no runtime
   * platform system user is created.
   */
  private String _oWBRTSysPassword;
  private boolean _rTPSHomeFlag;
  /**
   * True makes ProcessEngine skip the create user statement and only grant roles to the user.
   */
  private boolean _isExistUser;
  private boolean _nasInstallFlag;
  private String _nasPort;
  private String _tablespaceData;
  private String _tablespaceIndex;
  private String _tablespaceTemp;
  private String _tablespaceSnapshots;
  /**
   * Start out empty, but the setters accept null, which is why the package getters guard against
   * it.
   */
  private Vector _otherLanguages = new Vector();
  private Vector _otherLanguagesMore = new Vector();
  /**
   * Null until addAccessUserBox; elements may be DBUserInfo objects or plain values, and
   * getAccessUserToString handles both.
   */
  private Vector _accessUserBox;
  /**
   * Source repository login for moving audit data; ProcessEngine builds a separate DBUserInfo from
   * the host, port and service name to connect to it.
   */
  private String _origUser;
  private String _origPassword;
  private String _origHost;
  private String _origPort;
  private String _origServiceName;
  /**
   * Read by ProcessEngine.upgradeLocation: the name must match a store of the repository exactly,
   * and the password is used to log in to that store's schema.
   */
  private String _locationName;
  private String _locationPassword;

  public DBUserInfo()
  {
  }

  public DBUserInfo(String host, String port, String serviceName, String sysUser,
                    String sysPassword, int actionFlag, int userType, String oracleHome)
  {
    setDatabaseInfo(host, port, serviceName);
    setSysUserPswd(sysUser, sysPassword);
    _actionFlag = actionFlag;
    _userType = userType;
    _oracleHome = oracleHome;
  }

  public DBUserInfo(String user, String password, boolean isExistUser, String dataTablespace,
                    String indexTablespace, String tempTablespace, int actionFlag, int userType)
  {
    // The password is passed twice, so the confirmation always matches on this path.
    setUserInfo(user, password, password);
    _isExistUser = isExistUser;
    // The data tablespace is reused as the snapshot tablespace, because this constructor takes no
    // separate snapshot value.
    setTablespaces(dataTablespace, indexTablespace, tempTablespace, dataTablespace);
    _actionFlag = actionFlag;
    _userType = userType;
  }

  public String getUser()
  {
    return _user;
  }

  public void setUser(String value)
  {
    _user = value;
  }

  public String getPassword()
  {
    return _password;
  }

  public void setPassword(String value)
  {
    _password = value;
  }

  public String getPasswordRe()
  {
    return _passwordRe;
  }

  public void setPasswordRe(String value)
  {
    _passwordRe = value;
  }

  public String getHost()
  {
    return _host;
  }

  public String getPort()
  {
    return _port;
  }

  public String getServiceName()
  {
    return _serviceName;
  }

  public String getSysUser()
  {
    return _sysUser;
  }

  public String getSysPassword()
  {
    return _sysPassword;
  }

  public void setSysPassword(String value)
  {
    _sysPassword = value;
  }

  public String getOracleHome()
  {
    return _oracleHome;
  }

  public void setOracleHome(String value)
  {
    _oracleHome = value;
  }

  public String getTNSName()
  {
    return _tNSName;
  }

  public void setTNSName(String value)
  {
    _tNSName = value;
  }

  public boolean getTNSConnectFlag()
  {
    return _tNSConnectFlag;
  }

  public void setTNSConnectFlag(boolean value)
  {
    _tNSConnectFlag = value;
  }

  public int getActionFlag()
  {
    return _actionFlag;
  }

  public void setActionFlag(int value)
  {
    _actionFlag = value;
  }

  public int getUserType()
  {
    return _userType;
  }

  public void setUserType(int value)
  {
    _userType = value;
  }

  public String getDatabaseVersion()
  {
    return _databaseVersion;
  }

  public void setDatabaseVersion(String value)
  {
    _databaseVersion = value;
  }

  public String getDbOption()
  {
    return _dbOption;
  }

  public void setDbOption(String value)
  {
    _dbOption = value;
  }

  public String getBaseLanguage()
  {
    return _baseLanguage;
  }

  public void setBaseLanguage(String value)
  {
    _baseLanguage = value;
  }

  public String getRtReposUser()
  {
    return _rtReposUser;
  }

  public String getRtReposPassword()
  {
    return _rtReposPassword;
  }

  /**
   * The name is a fixed constant shared by every instance, so only its password can be set.
   */
  public String getOWBRTSysUser()
  {
    return ValidationEngine.OWBRT_SYS_USER;
  }

  public String getOWBRTSysPassword()
  {
    return _oWBRTSysPassword;
  }

  public void setOWBRTSysPassword(String value)
  {
    _oWBRTSysPassword = value;
  }

  public boolean getRTPSHomeFlag()
  {
    return _rTPSHomeFlag;
  }

  public void setRTPSHomeFlag(boolean value)
  {
    _rTPSHomeFlag = value;
  }

  public boolean getIsExistUser()
  {
    return _isExistUser;
  }

  public void setIsExistUser(boolean value)
  {
    _isExistUser = value;
  }

  public boolean getNasInstallFlag()
  {
    return _nasInstallFlag;
  }

  public void setNasInstallFlag(boolean value)
  {
    _nasInstallFlag = value;
  }

  public String getNasPort()
  {
    return _nasPort;
  }

  public void setNasPort(String value)
  {
    _nasPort = value;
  }

  public void setDatabaseInfo(String host, String port, String serviceName)
  {
    _host = host;
    _port = port;
    _serviceName = serviceName;
  }

  public void setSysUserPswd(String sysUser, String sysPassword)
  {
    _sysUser = sysUser;
    _sysPassword = sysPassword;
  }

  /**
   * Sets all three fields together; a null passwordRe clears any earlier confirmation.
   */
  public void setUserInfo(String user, String password, String passwordRe)
  {
    _user = user;
    _password = password;
    _passwordRe = passwordRe;
  }

  public void setRtReposUserInfo(String user, String password)
  {
    _rtReposUser = user;
    _rtReposPassword = password;
  }

  /**
   * Data, index, snapshot and temporary tablespace, in this order (as ValidationEngine gives
   * the defaults).
   */
  public void setTablespaces(String[] tablespaces)
  {
    // Array positions 2 and 3 are swapped into the temp and snapshots parameters:
    // {"D","I","S","T"} gives data D, index I, snapshots S, temp T. An array shorter than four
    // throws ArrayIndexOutOfBoundsException.
    setTablespaces(tablespaces[0], tablespaces[1], tablespaces[3], tablespaces[2]);
  }

  public void setTablespaces(String data, String index, String temp, String snapshots)
  {
    _tablespaceData = data;
    _tablespaceIndex = index;
    _tablespaceTemp = temp;
    _tablespaceSnapshots = snapshots;
  }

  public String getTablespaceData()
  {
    return _tablespaceData;
  }

  public String getTablespaceIndex()
  {
    return _tablespaceIndex;
  }

  public String getTablespaceTemp()
  {
    return _tablespaceTemp;
  }

  public String getTablespaceSnapshots()
  {
    return _tablespaceSnapshots;
  }

  public void setOtherLanguages(Vector languages)
  {
    _otherLanguages = languages;
  }

  public void setOtherLanguagesMore(Vector languages)
  {
    _otherLanguagesMore = languages;
  }

  /**
   * On null it returns a new empty Vector that is not stored, so anything added to that result is
   * lost; otherwise it returns the field's own Vector.
   */
  Vector getOtherLanguages()
  {
    return _otherLanguages == null ? new Vector() : _otherLanguages;
  }

  Vector getOtherLanguagesMore()
  {
    return _otherLanguagesMore == null ? new Vector() : _otherLanguagesMore;
  }

  /**
   * A null or empty list gives "", because _join skips null.
   */
  public String getOtherLanguagesToString()
  {
    return _join(_otherLanguages);
  }

  public String getOtherLanguagesMoreToString()
  {
    return _join(_otherLanguagesMore);
  }

  public Vector getAccessUserBox()
  {
    return _accessUserBox;
  }

  /**
   * Replaces the access users to create or drop with this user.
   */
  public void addAccessUserBox(Vector users)
  {
    // Despite the name, it replaces rather than appends; the caller's Vector is stored as it is,
    // so later changes to it show here.
    _accessUserBox = users;
  }

  /**
   * The names of the access users, joined with commas.
   */
  public String getAccessUserToString()
  {
    // With no list set, the result is "" rather than null.
    if (_accessUserBox == null)
      return "";
    Vector names = new Vector();
    for (Object user : _accessUserBox)
      names.add(user instanceof DBUserInfo ? ((DBUserInfo)user).getUser() : user);
    return _join(names);
  }

  public String getOrigUser()
  {
    return _origUser;
  }

  public void setOrigUser(String value)
  {
    _origUser = value;
  }

  public String getOrigPassword()
  {
    return _origPassword;
  }

  public void setOrigPassword(String value)
  {
    _origPassword = value;
  }

  public String getOrigHost()
  {
    return _origHost;
  }

  public void setOrigHost(String value)
  {
    _origHost = value;
  }

  public String getOrigPort()
  {
    return _origPort;
  }

  public void setOrigPort(String value)
  {
    _origPort = value;
  }

  public String getOrigServiceName()
  {
    return _origServiceName;
  }

  public void setOrigServiceName(String value)
  {
    _origServiceName = value;
  }

  /**
   * The location (store) to upgrade and the password of its schema.
   */
  public void setLocation(String name, String password)
  {
    _locationName = name;
    _locationPassword = password;
  }

  public String getLocationName()
  {
    return _locationName;
  }

  public String getLocationPassword()
  {
    return _locationPassword;
  }

  private static String _join(Vector values)
  {
    StringBuffer text = new StringBuffer();
    if (values != null)
    {
      for (Object value : values)
      {
        // The separator is decided by the text length so far, so it is placed before every value
        // except the first one that printed anything: ["FRENCH","GERMAN"] gives "FRENCH, GERMAN".
        // A null element prints as "null".
        if (text.length() > 0)
          text.append(", ");
        text.append(value);
      }
    }
    return text.toString();
  }
}
