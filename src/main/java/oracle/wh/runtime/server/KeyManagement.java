package oracle.wh.runtime.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Implements the generation, storage, encryption/decryption and
 * retrieval of repository keys that are used to encrypt privileged
 * user values such as database passwords.
 */
public class KeyManagement
{
  /**
   * The only instance state; every query, call and permission check in the private methods goes
   * through this connection, and nothing here closes it.
   */
  private Connection  m_connection;  // database connection

  /**
   * Get the value of a privileged parameter belonging to the specified user.
   * @param storeParameterId store parameter identifier
   * @param userId user identifier
   * @return parameter value
   */
  public static String
    get_user_value
    ( long storeParameterId
    , long userId
    ) throws SQLException, IOException, FileNotFoundException
  {
    // The default connection is the database session that invoked this Java code, so the
    // permission checks below see that session's user and the same transaction.
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    return km.getUserValue(storeParameterId, userId);
  }

  /**
   * Set the value of a privileged parameter belonging to the specified user.
   * @param storeParameterId store parameter identifier
   * @param userId user identifier
   * @param newValue new parameter value
   */
  public static void
    set_user_value
    ( long storeParameterId
    , long userId
    , String newValue
    ) throws SQLException, IOException, FileNotFoundException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    km.setUserValue(storeParameterId, userId, newValue); 
  }

  /**
   * Get the value of a privileged parameter belonging to the specified client.
   * @param uoid client object identifier
   * @param userId user identifier
   * @return parameter value
   */
  public static String
    get_client_value
    ( String uoid
    , long userId
    ) throws SQLException, IOException, FileNotFoundException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    return km.getClientValue(uoid, userId); 
  }

  /**
   * Set the value of a privileged parameter belonging to the specified client.
   * @param uoid client object identifier
   * @param userId user identifier
   * @param newValue new parameter value
   */
  public static void
    set_client_value
    ( String uoid
    , long userId
    , String newValue
    ) throws SQLException, IOException, FileNotFoundException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    km.setClientValue(uoid, userId, newValue); 
  }

  /**
   * Get the value of the platform configuration XML.
   * @return platform configuration XML
   */
  public static String
    get_platform_config()
      throws SQLException, IOException, FileNotFoundException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    return km.getPlatformConfig(); 
  }

  /**
   * Set the value of the platform configuration XML.
   * @param newValue new platform configuration XML
   */
  public static void
    set_platform_config(String newValue)
    throws SQLException, IOException, FileNotFoundException
  {
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    km.setPlatformConfig(newValue); 
  }

  /**
   * Generate a new key and store it.
   */
  public static void
    set_key()
    throws SQLException, IOException, FileNotFoundException
  {
    // Has an effect at most once per repository user id and properties file, because setKey never
    // replaces an existing key entry.
    Connection conn = DriverManager.getConnection("jdbc:default:connection:");
    KeyManagement km = new KeyManagement(conn);
    km.setKey();
  }

  /* ***************************************************************************
   *
   * Private Implementation
   *
   * ***************************************************************************
   */

  /**
   * Default constructor, cannot use.
   */
  private KeyManagement()
  {
    super();
  }

  /**
   * Constructor
   * @param connection database connection
   */
  private
    KeyManagement(Connection connection)
  {
    super();

    m_connection = connection;
  }

  /**
   * Retrieve and decrypt a privileged parameter belonging to a user.
   * @param storeParameterId store parameter identifier
   * @param userId user identifier
   * @return parameter value
   */
  private String
    getUserValue
    ( long storeParameterId
    , long userId
    ) throws SQLException, IOException, FileNotFoundException
  {
    String    result;            // result value
    String    encrypted;         // encrypted value
    String    extendedValue;     // value including user identifier

    result = null;

    // only retrieve own value by default or repos
    long connectedUid = getConnectedUid();  // user id of connected user
    long rtrUid = getReposUid();            // user id of repos owner
    // Reads are allowed to the repository user and to the owning user only; unlike the setters,
    // the admin role does not grant read access.
    if (connectedUid == rtrUid || connectedUid == userId)
    {
      // The mode decides both which row loadUserValue selects and whether the decrypted text must
      // begin with the user id.
      boolean enterpriseMode = isEnterpriseMode();  // enterprise mode flag set

      // load the encrypted user value
      encrypted = loadUserValue(enterpriseMode, storeParameterId, userId);
      // A missing row or an empty string skips decryption, and the method returns null rather than
      // failing.
      if (encrypted != null && !encrypted.equals(""))
      {
        // decrypt the value
        extendedValue = decryptValue(encrypted);

        // in enterprise mode the value must start with the user id
        if (enterpriseMode)
        {
          // verify user id at start
          String userIdStr = Long.toString(userId);
          // Stored text has the form "<userId>|<value>", so a row whose prefix does not match the
          // requested user is rejected even after the table lookup.
          if (!extendedValue.startsWith(userIdStr))
            throw new SQLException("no permission");
        }

        // strip off user id and separator
        int index = extendedValue.indexOf('|');
        // The first '|' is the separator; for example "42|secret" gives index 2 and result
        // "secret". If no '|' is present, index is -1 and the whole decrypted text is returned.
        result = extendedValue.substring(index + 1);
      }
    } else
      throw new SQLException("no permission");

    return result;
  }

  /**
   * Encrypt and store a privileged parameter belonging to a user.
   * @param storeParameterId store parameter identifier
   * @param userId user identifier
   * @param newValue new parameter value
   */
  private void
    setUserValue
    ( long storeParameterId
    , long userId
    , String newValue
    ) throws SQLException, IOException, FileNotFoundException
  {
    String    encrypted;         // encrypted value
    String    extendedValue;     // value including user identifier

    // only change own value by default or repos or user with the admin role
    long connectedUid = getConnectedUid();  // user id of connected user
    long rtrUid = getReposUid();            // user id of repos owner
    // Writes are also allowed to a session holding the repository admin role, which hasAdminRole
    // derives from the repository user name.
    if (connectedUid == rtrUid || connectedUid == userId || hasAdminRole())
    {
      // prepend user id and separator
      extendedValue = new StringBuffer
        ( Long.toString(userId)
        ).append('|'
        ).append(newValue == null ? "" : newValue
        ).toString();

      // encrypt the value
      encrypted = encryptValue(extendedValue);

      // store the encrypted value
      storeUserValue(storeParameterId, userId, encrypted);
    } else
      throw new SQLException("no permission");
    
  }

  /**
   * Retrieve and decrypt a privileged client parameter belonging to a user.
   * @param uoid client object identifier
   * @param userId user identifier
   * @return parameter value
   */
  private String
    getClientValue
    ( String uoid
    , long userId
    ) throws SQLException, IOException, FileNotFoundException
  {
    String    result;            // result value
    String    encrypted;         // encrypted value
    String    extendedValue;     // value including user identifier

    result = null;

    // only retrieve own value by default or repos
    long connectedUid = getConnectedUid();  // user id of connected user
    long rtrUid = getReposUid();            // user id of repos owner
    // Same access rule and decoding as getUserValue, but the row is keyed by the client object
    // identifier instead of a store parameter id.
    if (connectedUid == rtrUid || connectedUid == userId)
    {
      boolean enterpriseMode = isEnterpriseMode();  // enterprise mode flag set

      // load the encrypted user value
      encrypted = loadClientValue(enterpriseMode, uoid, userId);
      if (encrypted != null && !encrypted.equals(""))
      {
        // decrypt the value
        extendedValue = decryptValue(encrypted);

        // in enterprise mode the value must start with the user id
        if (enterpriseMode)
        {
          // verify user id at start
          String userIdStr = Long.toString(userId);
          if (!extendedValue.startsWith(userIdStr))
            throw new SQLException("no permission");
        }

        // strip off user id and separator
        int index = extendedValue.indexOf('|');
        // Only the first '|' is removed, so a value that itself contains '|' survives; "42|a|b"
        // yields "a|b".
        result = extendedValue.substring(index + 1);
      }
    } else
      throw new SQLException("no permission");

    return result;
  }

  /**
   * Encrypt and store a privileged parameter belonging to a user.
   * @param uoid client object identifier
   * @param userId user identifier
   * @param newValue new parameter value
   */
  private void
    setClientValue
    ( String uoid
    , long userId
    , String newValue
    ) throws SQLException, IOException, FileNotFoundException
  {
    String    encrypted;         // encrypted value
    String    extendedValue;     // value including user identifier

    // only change own value by default or repos or user with the admin role
    long connectedUid = getConnectedUid();  // user id of connected user
    long rtrUid = getReposUid();            // user id of repos owner
    if (connectedUid == rtrUid || connectedUid == userId || hasAdminRole())
    {
      // prepend user id and separator
      extendedValue = new StringBuffer
        ( Long.toString(userId)
        ).append('|'
        ).toString();
      // A null newValue is stored as "42|" for userId 42, which getClientValue later returns as an
      // empty string, not null.
      if (newValue != null)
        extendedValue = new StringBuffer
          ( extendedValue
          ).append(newValue
          ).toString();

      // encrypt the value
      encrypted = encryptValue(extendedValue);

      // store the encrypted value
      storeClientValue(uoid, userId, encrypted);
    } else
      throw new SQLException("no permission");
    
  }

  /**
   * Retrieve and decrypt the value of the repository platform configuration
   * XML.
   * @return platform configuration XML
   */
  private
    String getPlatformConfig()
      throws SQLException, IOException, FileNotFoundException
  {
    String    result;            // result value
    String    encrypted;         // encrypted value

    // only retrieve the value if connected as repos owner
    long connectedUid = getConnectedUid();  // user id of connected user
    long rtrUid = getReposUid();            // user id of repos owner
    // Only the repository user may read the configuration; there is no per-user prefix to check
    // here.
    if (connectedUid == rtrUid)
    {
      // load the encrypted value
      encrypted = loadPlatformConfig();

      // decrypt the value
      result = decryptValue(encrypted);
    } else
      throw new SQLException("no permission");
    
    return result;
  }
  
  /**
   * Encrypt and store the repository platform configuration XML.
   * @param newValue new platform configuration XML
   */
  private
    void setPlatformConfig(String newValue)
      throws SQLException, IOException, FileNotFoundException
  {
    String    encrypted;         // encrypted value

    // only change the value if connected as repos owner
    long connectedUid = getConnectedUid();  // user id of connected user
    long rtrUid = getReposUid();            // user id of repos owner
    // The whole document is encrypted without a user prefix, matching getPlatformConfig, which
    // decrypts without stripping one.
    if (connectedUid == rtrUid)
    {
      // encrypt the value
      encrypted = encryptValue(newValue);

      // store the encrypted value
      storePlatformConfig(encrypted);
    } else
      throw new SQLException("no permission");
    
  }

  /**
   * Create a new key and store it, but only when the current user is the
   * repos owner.
   */
  private
    void setKey()
    throws SQLException, IOException, FileNotFoundException
  {
    long rtrUid;              // user id of repos owner
    long connectedUid;        // user id of connected user
    String keyKey;            // repos properties key key
    Properties rtrProps;      // runtime properties
    String key;               // new password key
    String obfuscatedKey;     // obfuscated key

    // only set key if connected as repos owner
    connectedUid = getConnectedUid();
    rtrUid = getReposUid();
    // For repository user id 57 the properties entry is named "repos.57.tag"; getKey builds the
    // same name to find it.
    keyKey = new StringBuffer
      ( "repos."
      ).append(rtrUid
      ).append(".tag"
      ).toString();

    if (connectedUid != rtrUid)
      throw new SQLException("must connect as repos user to set the key");

    // only set the key when it doesn't exist already
    rtrProps = getRtrProperties();
    // A null properties object means no properties file name could be determined, and then no key
    // is generated; an existing entry is never overwritten, so values encrypted under it remain
    // readable.
    if (rtrProps != null && !rtrProps.containsKey(keyKey))
    {
      // generate the key
      key = generateNewKey();

      // obfuscate the key in the properties
      obfuscatedKey = obfuscateKey(key);
      // The new entry is added to the set just loaded from the file, so saving rewrites the file
      // with all earlier entries kept.
      rtrProps.setProperty(keyKey, obfuscatedKey);

      // save the properties
      saveRtrProperties(rtrProps);
    }
  }

  /**
   * Determine if we are in enterprise mode.
   * @return enterprise mode flag set
   */
  private boolean
    isEnterpriseMode()
    throws SQLException
  {
    PreparedStatement stmt;         // SQL statement
    boolean           enterpriseMode;     // enterprise mode flag set

    // default to enterprise mode when no configuration row exists
    enterpriseMode = true;

    stmt = m_connection.prepareStatement(
      "select enterprise_mode from wb_rt_platform_config"
      );
    try
    {
      ResultSet rset = stmt.executeQuery();

      try
      {
        // Without a row the default of true stands; with rows, the last row read decides, and any
        // value above 0 means enterprise mode.
        while (rset.next())
        {
          enterpriseMode = rset.getInt(1) > 0;
        }
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }

    return enterpriseMode;
  }  

  /**
   * Load an encrypted user parameter.
   * @param enterpriseMode enterprise mode flag
   * @param storeParameterId store parameter identifier
   * @param userId user identifier
   * @return encrypted user parameter value
   */
  private String
    loadUserValue
    ( boolean enterpriseMode
    , long storeParameterId
    , long userId
    ) throws SQLException
  {
    String                  result;      // result value
    PreparedStatement       stmt;        // SQL statement
    ResultSet               rset;        // result set

    result = null;

    // Enterprise mode selects the single row stored for this parameter and this user.
    if (enterpriseMode)
    {
      // fetch the user value belonging to the user
      stmt = m_connection.prepareStatement(
        "select parameter_value from wb_rt_user_values where store_parameter_id = ? and user_id = ?"
        );
      try
      {
        stmt.setLong(1, storeParameterId);
        stmt.setLong(2, userId);

        rset = stmt.executeQuery();
        try
        {
          // If several rows match, the value of the last row read is returned.
          while (rset.next())
            result = rset.getString(1);
        } finally
        {
          if (rset != null)
            rset.close();
        }
      } finally
      {
        stmt.close();
      }
    } else
    {
      // fetch the latest value (no enterprise)
      stmt = m_connection.prepareStatement(
        "select parameter_value from wb_rt_user_values where store_parameter_id = ? and user_value_id = (select max(user_value_id) from wb_rt_user_values where store_parameter_id = ?)"
        );
      try
      {
        // Outside enterprise mode the userId is ignored: the row with the highest user_value_id
        // for the parameter is chosen, whichever user stored it, so one shared value per parameter
        // is seen.
        stmt.setLong(1, storeParameterId);
        stmt.setLong(2, storeParameterId);

        rset = stmt.executeQuery();
        try
        {
          while (rset.next())
            result = rset.getString(1);
        } finally
        {
          if (rset != null)
            rset.close();
        }
      } finally
      {
        stmt.close();
      }
    }

    return result;
  }  

  /**
   * Store an encrypted user parameter.
   * @param storeParameterId store parameter identifier
   * @param userId user identifier
   * @param encrypted encrypted user parameter value
   */
  private void
    storeUserValue
    ( long storeParameterId
    , long userId
    , String encrypted
    ) throws SQLException
  {
    PreparedStatement stmt;           // SQL statement

    // remove values of users that no longer exist
    stmt = m_connection.prepareStatement(
      "delete from wb_rt_user_values v where not exists (select null from all_users u where u.user_id = v.user_id)"
      );
    try
    {
      // Before any write, rows of every parameter whose user id no longer appears in all_users are
      // purged.
      stmt.execute();
    } finally
    {
      stmt.close();
    }

    // remove all existing user values belonging to the user
    stmt = m_connection.prepareStatement(
      "delete from wb_rt_user_values where store_parameter_id = ? and user_id = ?"
      );
    try
    {
      stmt.setLong(1, storeParameterId);
      stmt.setLong(2, userId);

      // Deleting before inserting keeps at most one row per parameter and user written by this
      // method.
      stmt.execute();
    } finally
    {
      stmt.close();
    }

    // now insert the new one
    stmt = m_connection.prepareStatement(
      "insert into wb_rt_user_values(user_value_id, store_parameter_id, user_id, parameter_value) values(wb_rt_platform_catalog_seq.nextval, ?, ?, ?)");
    try
    {
      stmt.setLong(1, storeParameterId);
      stmt.setLong(2, userId);
      // The row id comes from wb_rt_platform_catalog_seq, which the non-enterprise read relies on
      // by choosing the highest id.
      stmt.setString(3, encrypted);

      stmt.execute();
    } finally
    {
      stmt.close();
    }
  }

  /**
   * Load an encrypted client user parameter.
   * @param enterpriseMode enterprise mode flag
   * @param uoid client object identifier
   * @param userId user identifier
   * @return encrypted user parameter value
   */
  private String
    loadClientValue
    ( boolean enterpriseMode
    , String uoid
    , long userId
    ) throws SQLException
  {
    String                  result;      // result value
    PreparedStatement       stmt;        // SQL statement
    ResultSet               rset;        // result set

    result = null;

    // Same selection rules as loadUserValue, applied to owb$client_values keyed by uoid.
    if (enterpriseMode)
    {
      // fetch the user value belonging to the user
      stmt = m_connection.prepareStatement(
        "select value from owb$client_values where uoid = ? and user_id = ?"
        );
      try
      {
        stmt.setString(1, uoid);
        stmt.setLong(2, userId);

        rset = stmt.executeQuery();
        try
        {
          while (rset.next())
            result = rset.getString(1);
        } finally
        {
          if (rset != null)
            rset.close();
        }
      } finally
      {
        stmt.close();
      }
    } else
    {
      // fetch the latest value (no enterprise)
      stmt = m_connection.prepareStatement(
        "select value from owb$client_values where uoid = ? and client_value_id = (select max(client_value_id) from owb$client_values where uoid = ?)"
        );
      try
      {
        // Both placeholders take the same uoid, once for the outer filter and once for the max
        // subquery.
        stmt.setString(1, uoid);
        stmt.setString(2, uoid);

        rset = stmt.executeQuery();
        try
        {
          while (rset.next())
            result = rset.getString(1);
        } finally
        {
          if (rset != null)
            rset.close();
        }
      } finally
      {
        stmt.close();
      }
    }

    return result;
  }  

  /**
   * Store an encrypted client user parameter.
   * @param uoid client object identifier
   * @param userId user identifier
   * @param encrypted encrypted user parameter value
   */
  private void
    storeClientValue
    ( String uoid
    , long userId
    , String encrypted
    ) throws SQLException
  {
    PreparedStatement stmt;           // SQL statement

    // remove values of users that no longer exist
    stmt = m_connection.prepareStatement(
      "delete from owb$client_values v where not exists (select null from all_users u where u.user_id = v.user_id)"
      );
    try
    {
      // As in storeUserValue, orphaned client values of all uoids are purged first, then the old
      // row for this uoid and user is replaced.
      stmt.execute();
    } finally
    {
      stmt.close();
    }

    // remove all existing user values belonging to the user
    stmt = m_connection.prepareStatement(
      "delete from owb$client_values where uoid = ? and user_id = ?"
      );
    try
    {
      stmt.setString(1, uoid);
      stmt.setLong(2, userId);

      stmt.execute();
    } finally
    {
      stmt.close();
    }

    // now insert the new one
    stmt = m_connection.prepareStatement(
      "insert into owb$client_values(client_value_id, uoid, user_id, value) values(wb_rt_platform_catalog_seq.nextval, ?, ?, ?)");
    try
    {
      stmt.setString(1, uoid);
      stmt.setLong(2, userId);
      stmt.setString(3, encrypted);

      stmt.execute();
    } finally
    {
      stmt.close();
    }
  }

  /**
   * Load the platform configuration XML.
   * @return encrypted platform configuration XML
   */
  private String
    loadPlatformConfig() throws SQLException
  {
    String                  result;      // result value
    PreparedStatement       stmt;        // SQL statement
    ResultSet               rset;        // result set

    result = null;

    // fetch the configuration
    stmt = m_connection.prepareStatement(
      "select value from wb_rt_platform_config"
      );
    try
    {
      rset = stmt.executeQuery();
      try
      {
        // With no row the result stays null; otherwise the last row's value is returned.
        while (rset.next())
          result = rset.getString(1);
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }

    return result;
  }  

  /**
   * Store the encrypted platform configuration XML.
   * @param value encrypted platform configuration XML
   */
  private void
    storePlatformConfig(String value) throws SQLException
  {
    PreparedStatement stmt;           // SQL statement
    int               notm;           // write counter of the configuration
    ResultSet         rset;           // result set

    // lock the row, so only one XML can be written at a time with 
    // increasing notm
    notm = 0;
    // The for update clause locks the configuration row until the transaction ends, so concurrent
    // writers are serialized and each sees the previous notm.
    stmt = m_connection.prepareStatement(
      "select notm from wb_rt_platform_config for update"
      );
    try
    {
      rset = stmt.executeQuery();
      try
      {
        while (rset.next())
        {
          notm = rset.getInt(1);
        }
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }
    // With no existing row notm goes from 0 to 1 and a row is inserted; with a stored notm of 5 it
    // becomes 6 and the row is updated.
    notm++;

    // now write the new value
    if (notm == 1)
    {
      stmt = m_connection.prepareStatement(
        "insert into wb_rt_platform_config(value, enterprise_mode, notm) values(?, ?, ?)"
        );
      try
      {
        stmt.setString(1, value);
        // Because isEnterpriseMode defaults to true only while no row exists, this first write
        // switches it to false.
        stmt.setInt(2, 0);      // always default to no enterprise mode
        stmt.setInt(3, notm);

        stmt.execute();
      } finally
      {
        stmt.close();
      }
    } else
    {
      // The update has no where clause, so it sets every row of the table.
      stmt = m_connection.prepareStatement(
        "update wb_rt_platform_config set value = ?, notm = ?"
        );
      try
      {
        stmt.setString(1, value);
        stmt.setInt(2, notm);

        stmt.execute();
      } finally
      {
        stmt.close();
      }
    }
  }  

  /**
   * Get the obfuscated key needed to access the password from the properties.
   * @return key
   */
  private String getKey()
    throws SQLException, IOException, FileNotFoundException
  {
    String result;                // result value
    long rtrUid;                  // user id of repos owner
    String keyKey;                // repos properties key key
    Properties  rtrProps;         // runtime properties
    String obfuscatedKey;         // obfuscated key

    rtrUid = getReposUid();
    // The entry name must match the one setKey writes, for example "repos.57.tag" for repository
    // user id 57.
    keyKey = new StringBuffer
      ( "repos."
      ).append(rtrUid
      ).append(".tag"
      ).toString();

    rtrProps = getRtrProperties();
    if (rtrProps != null)
    {
      obfuscatedKey = rtrProps.getProperty(keyKey);
  
      // fetch the key in clear text
      result = deobfuscateKey(obfuscatedKey);
    } else
      // use a standard key for development, which does not yet exist in the
      // rtrepos.properties file
      result = "DEV_KEY_PLACEHOLDER";

    return result;
  }

  /**
   * Encrypt the value into a hex string using the specified key.
   * @param value unencrypted value
   * @return hex string with encrypted value
   */
  private String encryptValue(String value)
    throws SQLException, IOException
  {
    String                result;          // result value
    CallableStatement     stmt;            // SQL statement
    String                key;             // encryption key

    result = null;
    
    // fetch the key
    key = getKey();

    stmt = m_connection.prepareCall(
      "{?= call wb_rt_service_control.encrypt_to_hex(?, ?)}"
      ); 
    try
    {
      // Parameter 1 is the function's return slot, read back as a VARCHAR after execution.
      stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      stmt.setString(2, value);
      stmt.setString(3, key);

      stmt.execute();

      result = stmt.getString(1);
    } finally
    {
      stmt.close();
    }

    return result;
  }

  /**
   * Decrypt the hex value using the specified key.
   * @param value hex string with encrypted value
   * @return unencrypted value
   */
  private String decryptValue(String value)
    throws SQLException, IOException
  {
    String                result;          // result value
    CallableStatement     stmt;            // SQL statement
    String                key;             // encryption key

    result = null;

    // fetch the key
    key = getKey();

    // Mirrors encryptValue with decrypt_from_hex and the same key, so a value decrypts only under
    // the key it was encrypted with.
    stmt = m_connection.prepareCall(
      "{?= call wb_rt_service_control.decrypt_from_hex(?, ?)}"
      ); 
    try
    {
      stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      stmt.setString(2, value);
      stmt.setString(3, key);

      stmt.execute();

      result = stmt.getString(1);
    } finally
    {
      stmt.close();
    }

    return result;
  }

  /**
   * Obfuscate the key using a static key, so it can be stored in the
   * properties.
   * @param key clear text key
   * @return obfuscated key
   */
  private String
    obfuscateKey(String key)
    throws SQLException
  {
    String              result;          // result value
    CallableStatement   stmt;            // SQL statement

    result = null;
    
    // Uses the same database encrypt routine as encryptValue but with a fixed literal key, so the
    // properties file holds the repository key only in encrypted hex form.
    stmt = m_connection.prepareCall(
      "{?= call wb_rt_service_control.encrypt_to_hex(?, ?)}"
      ); 
    try
    {
      stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      stmt.setString(2, key);
      stmt.setString(3, "OBFUSCATION_KEY_PLACEHOLDER");

      stmt.execute();

      result = stmt.getString(1);
    } finally
    {
      stmt.close();
    }

    return result;
  }

  /**
   * Deobfuscate the key stored in the properties using the same static key.
   * @param obfuscatedKey obfuscated key
   * @return clear text key
   */
  private String
    deobfuscateKey(String obfuscatedKey)
    throws SQLException
  {
    String              result;          // result value
    CallableStatement   stmt;            // SQL statement

    result = null;
    
    stmt = m_connection.prepareCall(
      "{?= call wb_rt_service_control.decrypt_from_hex(?, ?)}"
      ); 
    try
    {
      stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
      stmt.setString(2, obfuscatedKey);
      stmt.setString(3, "OBFUSCATION_KEY_PLACEHOLDER");

      stmt.execute();

      result = stmt.getString(1);
    } finally
    {
      stmt.close();
    }

    return result;
  }

  /**
   * Randomly generate a new key.
   * @return generated key
   */
  private String generateNewKey() throws SQLException
  {
    String        result;          // result value
    StringBuffer  buffer;          // random string

    result = null;

    // The database generator is initialized before generation, and terminateRandom runs in the
    // finally block even if generation throws.
    initializeRandom();
    try
    {
      // generate new random characters
      buffer = new StringBuffer(8);
      // Eight characters drawn from a 62-character set give 62^8 possible keys, for example
      // "aZ3kQ9xB".
      for (int c = 0; c < 8; c++)
        buffer.append(getRandom());
      result = buffer.toString();
    } finally
    {
      terminateRandom();
    }

    return result;
  }

  /**
   * Initialize the random number generator.
   */
  private void initializeRandom()
    throws SQLException
  {
    String              result;          // result value
    CallableStatement   stmt;            // SQL statement
    int                 seed;            // random seed

    result = null;
    
    // get a timestamp as the random seed
    seed = (int) System.currentTimeMillis();
    // The cast keeps only the low 32 bits of the millisecond clock, so the seed can be negative.
    stmt = m_connection.prepareCall(
      "{call dbms_random.initialize(?)}"
      ); 
    try
    {
      stmt.setInt(1, seed);
      stmt.execute();
    } finally
    {
      stmt.close();
    }
  }

  // character set for random generator
  private static final String CH_SET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; 

  // cryptographically strong source for key characters
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();
  
  /**
   * Generate a new random character.
   * @return new random character
   */
  private char getRandom() throws SQLException
  {
    char                result;          // result value
    int                 charNo;          // character number in available set

    // pick a character from the available set
    charNo = SECURE_RANDOM.nextInt(CH_SET.length());
    result = CH_SET.charAt(charNo);

    return result;
  }

  /**
   * Terminate the random number generator.
   */
  private void terminateRandom()
    throws SQLException
  {
    CallableStatement   stmt;            // SQL statement

    stmt = m_connection.prepareCall(
      "{call dbms_random.terminate}"
      ); 
    try
    {
      // Ends the dbms_random session started in initializeRandom.
      stmt.execute();
    } finally
    {
      stmt.close();
    }
  }

  /**
   * Save the properties back to the properties file.
   * @param rtrProps properties
   */
  private void
    saveRtrProperties(Properties rtrProps)
    throws SQLException, IOException, FileNotFoundException
  {
    File rtrPropsFile;              // file with runtime properties
    FileOutputStream  outStream;    // output stream for properties
    String rtrPropsFileName;        // file name of properties

    // A null file name means no properties file applies, and nothing is written.
    rtrPropsFileName = getPropsFileName();
    if (rtrPropsFileName != null)
    {
      // open the file
      rtrPropsFile = new File(rtrPropsFileName);
      // Opening the stream truncates an existing file, so the passed set must already contain
      // every entry to keep.
      outStream = new FileOutputStream(rtrPropsFile);
      try
      {
        // store the properties
        rtrProps.store(outStream, "Runtime Properties");
      } finally
      {
        // The stream is closed in finally so the file handle is released even if storing fails.
        outStream.close();
      }
    }
  }

  /**
   * Get the properties from the properties file.
   * @return properties
   */
  private Properties getRtrProperties()
    throws SQLException, IOException, FileNotFoundException
  {
    Properties rtrProps;            // runtime properties
    File rtrPropsFile;              // file with runtime properties
    FileInputStream inStream;       // input stream for properties
    String rtrPropsFileName;        // file name of properties

    rtrProps = null;

    rtrPropsFileName = getPropsFileName();
    if (rtrPropsFileName != null)
    {
      rtrProps = new Properties();
  
      // create the file if it does not exist yet
      rtrPropsFile = new File(rtrPropsFileName);
      // createNewFile returns true only when it just created an empty file; in that case the empty
      // set is returned without reading.
      if (!rtrPropsFile.createNewFile())
      {
        // it already exists, read the parameters
        inStream = new FileInputStream(rtrPropsFile);
        try
        {
          // read and parse the property file
          rtrProps.load(inStream);
        } finally
        {
          inStream.close();
        }
      }
    }

    return rtrProps;
  }

  /**
   * Obtain the file name of the properties file.
   * @return file name
   */
  private String getPropsFileName()
    throws SQLException
  {
    PreparedStatement stmt;
    ResultSet rset;
    String result;                  // result value
    String dbHome;                  // DB\RDBMS home
    String rtHome;                  // RT home
    String version;                 // WH version

    result = null;

    // database home
    dbHome = System.getProperties().getProperty("oracle.aurora.rdbms.oracle_home");

    // check if version is installed in WH
    stmt = m_connection.prepareStatement(
      "select sn.runtime_version, sn.server_side_home from wb_rt_service_nodes sn, v$instance vi where sn.instance_number = vi.instance_number");
    try
    {
      rset = stmt.executeQuery();
      try
      {
        // Only the first row of the service node matching the current instance number is used; the
        // code assumes such a row exists.
        rset.next();
        version = rset.getString(1);
        rtHome = rset.getString(2);

        // No file is used when the runtime home is null, when it ends in "/whdev/2.0/owb/shiphome"
        // after backslashes become slashes, or when the version is null or "{RuntimeVersion}"
        // while a database home property is set; otherwise a home of "/u01/rt" gives
        // "/u01/rt/owb/bin/admin/rtrepos.properties".
        if ( rtHome == null
             ||
             rtHome.replace('\\', '/').endsWith("/whdev/2.0/owb/shiphome")
             ||
             (  (version == null || version.equals("{RuntimeVersion}"))
                &&
                dbHome != null
             )
           )
          // no, it is not, return null, use default parameters
          result = null;
        else
          // assemble the file name of the properties file
          result = new StringBuffer
            ( rtHome
            ).append("/owb/bin/admin/rtrepos.properties"
            ).toString();
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }

    return result;
  }

  /**
   * Check if the connected user has the OWB_A_ role of the repository user.
   * @return result flag to signal if role is present
   */
  private boolean
    hasAdminRole()
    throws SQLException
  {
    PreparedStatement stmt;
      // statement to determine role privilege
    ResultSet rset;
      // results from query
    int count;
      // result of query
    String reposUser;
      // repository user name
    boolean result;
      // result flag to signal if role is present

    result = false;

    reposUser = getReposUser();

    // grantee = user compares against the session user, so the role must be granted directly to
    // the connected user to count.
    stmt = m_connection.prepareStatement(
        "select count(*) from dba_role_privs where grantee = user and granted_role = ?"
        );
    try
    {
      // For a repository user named RT the role checked is OWB_A_RT.
      stmt.setString(1, new StringBuffer
        ( "OWB_A_"
        ).append(reposUser
        ).toString());

      rset = stmt.executeQuery();
      try
      {
        // count(*) always yields exactly one row, so next() is not checked.
        rset.next();

        count = rset.getInt(1);

        result = (count > 0);
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }

    return result;
  }

  /**
   * Retrieve the user id of the connected user.
   * @return user id
   */
  private long getConnectedUid()
    throws SQLException
  {
    PreparedStatement   stmt;           // SQL statement
    long                result;         // result value

    result = 0;

    // read the user id
    stmt = m_connection.prepareStatement(
      "select uid from dual"
      );
    try
    {
      ResultSet rset = stmt.executeQuery();
      try
      {
        // uid is the id of the session user, which the permission checks compare against the
        // repository user id.
        rset.next();

        result = rset.getLong(1);
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }
    
    return result;
  }

  /**
   * Retrieve the user id of the repository user.
   * @return user id
   */
  private long getReposUid()
    throws SQLException
  {
    PreparedStatement   stmt;           // SQL statement
    long                result;         // result value

    result = 0;

    // read the user id
    stmt = m_connection.prepareStatement(
      "select sys_context('USERENV', 'CURRENT_USERID') from dual"
      );
    try
    {
      ResultSet rset = stmt.executeQuery();
      try
      {
        // CURRENT_USERID is the user whose privileges are active, which can differ from the
        // session user returned by getConnectedUid.
        rset.next();

        result = rset.getLong(1);
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }
    
    return result;
  }

  /**
   * Retrieve the user name of the connected user.
   * @return user name
   */
  private String getConnectedUser()
    throws SQLException
  {
    PreparedStatement   stmt;           // SQL statement
    String              result;         // result value

    result = null;

    // read the user name
    stmt = m_connection.prepareStatement(
      "select user from dual"
      );
    try
    {
      ResultSet rset = stmt.executeQuery();
      try
      {
        // Returns the session user name from dual.
        rset.next();

        result = rset.getString(1);
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }
    
    return result;
  }

  /**
   * Retrieve the user name of the repository user.
   * @return user name
   */
  private String getReposUser()
    throws SQLException
  {
    PreparedStatement   stmt;           // SQL statement
    String              result;         // result value

    result = null;

    // read the user name
    stmt = m_connection.prepareStatement(
      "select sys_context('USERENV', 'CURRENT_USER') from dual"
      );
    try
    {
      ResultSet rset = stmt.executeQuery();
      try
      {
        // The CURRENT_USER name is the one hasAdminRole appends to "OWB_A_" to build the role
        // name.
        rset.next();

        result = rset.getString(1);
      } finally
      {
        if (rset != null)
          rset.close();
      }
    } finally
    {
      stmt.close();
    }
    
    return result;
  }
}
