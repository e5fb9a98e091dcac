/*
 * Builds and runs database DDL and data dictionary queries over a JDBC Connection supplied by the
 * caller. It creates, drops, tests and lists database links and synonyms, sets roles, and checks
 * whether objects exist. Link names go through getLinkNameElements and composeLinkName, so each
 * @-separated part becomes an uppercased, double-quoted identifier; user names, passwords and
 * owners pass through makeIdentifier and USING strings through quoteLiteral before being joined
 * into statement text. The deploy path finds the user's links whose names start with a prefix,
 * then compareDatabaseLinks checks the single match against the AdapterContext credentials and
 * against the connect text that getHostAddress builds through resolveHost, getLinkHost and
 * reverseLookup.
 */
package oracle.wh.runtime.platform.common;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.wh.runtime.platform.adapter.AdapterContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;

/**
 * Holds no state; every method prepares, executes and closes its own statements, and the caller
 * owns the Connection, including commit and close.
 */
public class DatabaseUtils
{

  /**
   * Returns true only when the existing link's name agrees with the expected name, the link
   * connects as the context's platform user and password, and its HOST equals the text
   * getHostAddress produces now. User, host and password are compared ignoring case, and a null
   * user, host or password gives false.
   */
  public static boolean compareDatabaseLinks(AdapterContext _context, Connection conn, String linkName, String _existingLink)
    throws SQLException, InfrastructureException, UnknownHostException
  {
    boolean result=true;
    // The expected name is "<SERVICE>@linkName", for example service "orcl" and link "SRC" give
    // "ORCL@SRC"; compareLinkName then compares only the part after the @, up to the first dot.
    String targetLinkName=getLinkName(_context, linkName);

    String _getLinkStmt
      ="SELECT USERNAME, PASSWORD, HOST FROM USER_DB_LINKS WHERE DB_LINK = :1";

    PreparedStatement _getStmt=null;

    try
    {
      _getStmt=conn.prepareStatement(_getLinkStmt);
      // In the deploy flow this is a name read back from USER_DB_LINKS by
      // getDeployedDatabaseLinks, so it matches the stored DB_LINK exactly.
      _getStmt.setString(1,_existingLink);


      ResultSet rs=null;
      try
      {
        rs=_getStmt.executeQuery();
        // Only the first row is read, since the query selects a single link name.
        rs.next();

        String _linkUserName=rs.getString(1);
        String _linkPassword=rs.getString(2);
        String _linkHost=rs.getString(3);

        // The name check runs first, so the host lookup in getHostAddress (DNS plus a database
        // call) only happens when the names already agree.
        if (!compareLinkName(_existingLink,targetLinkName))
        {
          result=false;
        }
        else
        {
          // HOST is compared with the full net service name or connect descriptor text, so a link
          // made by deployDatabaseLink matches only while the platform host, port and service
          // still resolve to the same text.
          if (_linkUserName!=null && _linkHost!=null &&
              _linkUserName.equalsIgnoreCase(_context.getPlatformUser()) && 
              _linkHost.equalsIgnoreCase(getHostAddress(_context, conn))  ) 
          {
            if ((_linkPassword==null) ||
                 !_linkPassword.equalsIgnoreCase(_context.getPlatformPassword()) )         
            result=false;          
          }
          else
            result=false;
    
        }                    
      } finally
      {
        // Close failures are swallowed so they cannot replace the query's own result or exception.
        try
        {
          if (rs!=null)
            rs.close();
        } catch (Throwable t)
        {
          // don't care
        }
      }
    } finally
    {
      if (_getStmt!=null)
      {
        try
        {
          _getStmt.close();
        } catch (SQLException e)
        {
          // don't care
        }
      }
    }

    return result;
  }

  /**
   * Neither CURRENT_USER nor credentials, so the statement carries only the link name and the
   * USING clause.
   */
  public static void createAnonDatabaseLink(Connection conn, boolean isPublic,
                                            String linkName, String url)
    throws SQLException
  {
    createDatabaseLink(conn,isPublic,linkName,url,false,null,null);
  }

  /**
   * Asks for the CURRENT_USER clause, with no stored credentials.
   */
  public static void createPrivDatabaseLink(Connection conn, boolean isPublic,
                                            String linkName, String url)
    throws SQLException
  {
    createDatabaseLink(conn,isPublic,linkName,url,true,null,null);
  }

  /**
   * Adds a CONNECT TO clause with the given user and password; a null or empty username leaves the
   * clause out.
   */
  public static void createFixedDatabaseLink(Connection conn, boolean isPublic,
                                             String linkName, String url,
                                             String username, String password)
    throws SQLException
  {
    createDatabaseLink(conn,isPublic,linkName,url,false,username,password);
  }  

  /**
   * Builds CREATE [PUBLIC] DATABASE LINK name [CURRENT_USER | CONNECT TO user IDENTIFIED BY pwd]
   * USING 'url' and executes it once; useCurrentUser wins over a username. Example: link "src",
   * url "db1", user "usr", pwd "pw" gives CREATE DATABASE LINK "SRC" CONNECT TO "USR" IDENTIFIED
   * BY "pw" USING 'db1'.
   */
  public static void createDatabaseLink(Connection conn, boolean isPublic,
                                        String linkName, String url,
                                        boolean useCurrentUser,
                                        String username, String password)
    throws SQLException
  {
    // Null credentials become empty strings so the length check below decides; an empty username
    // drops the CONNECT TO clause and the password is not used.
    String _username=(username==null)?"":username;
    String _password=(password==null)?"":password;
    // Each @-separated part of the link name becomes an uppercased quoted identifier, e.g.
    // "src@ci" becomes "SRC"@"CI".
    String _linkName=recomposeLinkName(linkName);

    String _createLinkStmt="CREATE ";

    if (isPublic)
      _createLinkStmt=
        new StringBuffer().append(_createLinkStmt).append("PUBLIC ").toString();

    _createLinkStmt=
      new StringBuffer().
        append(_createLinkStmt).append("DATABASE LINK ").
        append(_linkName.toUpperCase()).toString();

    if (useCurrentUser)
      _createLinkStmt=
        new StringBuffer().append(_createLinkStmt).append(" CURRENT_USER").
          toString();
    else
      if (_username.length()>0)
        _createLinkStmt=
          new StringBuffer().append(_createLinkStmt).append(" CONNECT TO ").
            append(makeIdentifier(_username.toUpperCase())).append(" IDENTIFIED BY ").
              append(makeIdentifier(_password)).toString();

    // The url goes inside a single-quoted literal; quoteLiteral doubles embedded quotes, so a'b is
    // written as 'a''b'.
    _createLinkStmt=
      new StringBuffer().append(_createLinkStmt).append(" USING '").
        append(quoteLiteral(url)).append("'").toString();

    PreparedStatement _stmt=null;

    try
    {
      // The text has no bind markers, so preparing and executing it runs the DDL as built.
      _stmt=conn.prepareStatement(_createLinkStmt);
      _stmt.execute();
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Drops a private link of the current user.
   */
  public static void dropDatabaseLink(Connection conn, String linkName)
    throws SQLException
  {
    dropDatabaseLink(conn,false,linkName);
  }

  /**
   * Builds DROP [PUBLIC] DATABASE LINK name with the name recomposed into quoted uppercase parts.
   * An SQLException from execute, such as for a link that does not exist, reaches the caller; only
   * close errors are swallowed.
   */
  public static void dropDatabaseLink(Connection conn, boolean isPublic,
                                      String linkName)
    throws SQLException
  {
    String _linkName=recomposeLinkName(linkName);

    String _dropLinkStmt="DROP ";

    if (isPublic)
      _dropLinkStmt=
        new StringBuffer().append(_dropLinkStmt).append("PUBLIC ").toString();

    _dropLinkStmt=
      new StringBuffer().
        append(_dropLinkStmt).append("DATABASE LINK ").append(_linkName).
        toString();

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_dropLinkStmt);
      _stmt.execute();
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Probes the link with a query on DUAL at the remote side; a network, credential or name failure
   * surfaces as SQLException. checkDatabaseLink is the variant that returns false instead.
   */
  public static void testDatabaseLink(Connection conn, String linkName)
    throws SQLException
  {
    String _linkName=recomposeLinkName(linkName);

    executeDDL(conn, new StringBuffer().append("SELECT * FROM DUAL@").
               append(_linkName).toString());
  }

  /**
   * Returns stored link names matching the SQL LIKE pattern. Names made by this class are stored
   * uppercase, so pass patterns such as "SRC%". A non-empty owner searches ALL_DB_LINKS for that
   * owner; otherwise only the current user's links are searched. No match gives an empty array.
   */
  public static String[] findDatabaseLink(Connection conn, String like, String owner)
    throws SQLException
  {
    // The zero-length array is only the type template for toArray; the list decides the result's
    // size.
    final String[] _ret=new String[0];
    final ArrayList _elements=new ArrayList();

    String _ddl=null;

    // A null or empty owner selects the user view, which has a single bind marker; the owner is
    // bound below under the same condition.
    if (owner!=null && owner.length()>0)
      _ddl = "SELECT db_link FROM all_db_links WHERE db_link like ? AND owner = ?";
    else
      _ddl = "SELECT db_link FROM user_db_links WHERE db_link like ?";

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_ddl);

      _stmt.setString(1,like);

      if (owner!=null && owner.length()>0)
        _stmt.setString(2,owner);

      ResultSet rs = null;
      try
      {
        rs=_stmt.executeQuery();

        while (rs.next())
          _elements.add(rs.getString(1));
      }
      finally
      {
        try
        {
          if (rs!=null)
            rs.close();
        }
        catch (Throwable t)
        {
          // don't care
        }
      }
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }

    return (String[])_elements.toArray(_ret);
  }

  /**
   * Creates the synonym in the current schema when not public.
   */
  public static void createSynonym(Connection conn, boolean isPublic,
                                   String synName, String forValue)
    throws SQLException
  {
    createSynonym(conn,isPublic,synName,forValue,null);
  }

  /**
   * Builds CREATE [PUBLIC] SYNONYM [OWNER.]NAME FOR target, with owner and name uppercased and
   * quoted. The target text is what checkQualifiedName returns from the database's qualified-name
   * check, so an invalid target fails with SQLException before the CREATE is prepared.
   */
  public static void createSynonym(Connection conn, boolean isPublic,
                                   String synName, String forValue,
                                   String owner)
    throws SQLException
  {
    // A null owner becomes empty, which leaves out the OWNER. prefix.
    String _owner=(owner==null)?"":owner;

    String _createSynStmt="CREATE ";

    if (isPublic)
      _createSynStmt=
        new StringBuffer().append(_createSynStmt).append("PUBLIC ").toString();

    _createSynStmt=
      new StringBuffer().append(_createSynStmt).append("SYNONYM ").toString();

    if (_owner.length()>0)
      _createSynStmt=
        new StringBuffer().append(_createSynStmt).append(makeIdentifier(_owner.toUpperCase())).
          append(".").toString();

    _createSynStmt=
      new StringBuffer().append(_createSynStmt).
        append(makeIdentifier(synName.toUpperCase())).append(" FOR ").
        append(checkQualifiedName(conn, forValue)).toString();

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_createSynStmt);
      _stmt.execute();
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Drops a private synonym in the current schema.
   */
  public static void dropSynonym(Connection conn, String synName)
    throws SQLException
  {
    dropSynonym(conn,false,synName);
  }

  public static void dropSynonym(Connection conn, boolean isPublic, String synName)
    throws SQLException
  {
    dropSynonym(conn,isPublic,synName,null);
  }

  public static void dropSynonym(Connection conn, String synName, String owner)
    throws SQLException
  {
    dropSynonym(conn,false,synName,owner);
  }

  /**
   * Builds DROP [PUBLIC] SYNONYM [OWNER.]NAME with the same uppercasing and quoting as
   * createSynonym, so a name given in any case drops the uppercase synonym, e.g. "emp" becomes
   * "EMP".
   */
  public static void dropSynonym(Connection conn, boolean isPublic,
                                 String synName, String owner)
    throws SQLException
  {
    String _owner=(owner==null)?"":owner;

    String _dropSynStmt="DROP ";

    if (isPublic)
      _dropSynStmt=
        new StringBuffer().append(_dropSynStmt).append("PUBLIC ").toString();

    _dropSynStmt=
      new StringBuffer().append(_dropSynStmt).append("SYNONYM ").toString();

    if (_owner.length()>0)
      _dropSynStmt=
        new StringBuffer().append(_dropSynStmt).append(makeIdentifier(_owner.toUpperCase())).
          append(".").toString();

    _dropSynStmt=
      new StringBuffer().append(_dropSynStmt).
        append(makeIdentifier(synName.toUpperCase())).toString();

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_dropSynStmt);
      _stmt.execute();
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Same pattern search as findDatabaseLink, over synonym names in USER_SYNONYMS, or in
   * ALL_SYNONYMS filtered by a non-empty owner; no match gives an empty array.
   */
  public static String[] findSynonym(Connection conn, String like, String owner)
    throws SQLException
  {
    final String[] _ret=new String[0];
    final ArrayList _elements=new ArrayList();

    String _ddl=null;

    if (owner!=null && owner.length()>0)
      _ddl = "SELECT synonym_name FROM all_synonyms WHERE synonym_name like ? AND owner = ?";
    else
      _ddl = "SELECT synonym_name FROM user_synonyms WHERE synonym_name like ?";

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_ddl);

      _stmt.setString(1,like);

      if (owner!=null && owner.length()>0)
        _stmt.setString(2,owner);

      ResultSet rs = null;
      try
      {
        rs=_stmt.executeQuery();

        while (rs.next())
          _elements.add(rs.getString(1));
      }
      finally
      {
        try
        {
          if (rs!=null)
            rs.close();
        }
        catch (Throwable t)
        {
          // don't care
        }
      }
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }

    return (String[])_elements.toArray(_ret);
  }

  /**
   * Returns a three-element array of table_owner, table_name and db_link for one synonym, read
   * from out binds of an anonymous block. The name must equal the stored synonym_name exactly; a
   * SELECT INTO that finds no row raises an error that arrives as SQLException. For a local
   * synonym the db_link element is null.
   */
  public static String[] querySynonym(Connection conn, String name, String owner)
    throws SQLException
  {
    final String[] _ret=new String[0];
    final ArrayList _elements=new ArrayList();

    String _ddl=null;

    // Binds 1 to 3 are outputs, bind 4 is the name, and bind 5 (the owner) exists only in the
    // ALL_SYNONYMS form.
    if (owner!=null && owner.length()>0)
      _ddl = "DECLARE BEGIN SELECT table_owner, table_name, db_link INTO ?, ?, ? FROM all_synonyms WHERE synonym_name = ? AND owner = ?; END;";
    else
      _ddl = "DECLARE BEGIN SELECT table_owner, table_name, db_link INTO ?, ?, ? FROM user_synonyms WHERE synonym_name = ?; END;";

    CallableStatement _stmt=null;

    try
    {
      _stmt=conn.prepareCall(_ddl);

      _stmt.registerOutParameter(1, Types.VARCHAR, 0);
      _stmt.registerOutParameter(2, Types.VARCHAR, 0);
      _stmt.registerOutParameter(3, Types.VARCHAR, 0);
      _stmt.setString(4,name);
      
      if (owner!=null && owner.length()>0)
        _stmt.setString(5,owner);
        
      _stmt.execute();

      _elements.add(_stmt.getString(1));
      _elements.add(_stmt.getString(2));
      _elements.add(_stmt.getString(3));
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }

    return (String[])_elements.toArray(_ret);
  }

  /**
   * Wrapper for the DBMS_SESSION.SET_ROLE procedure. Executes the following
   * where [ROLE_CMD] is the raw parameter of this method:
   *
   * begin dbms_session.set_role('[ROLE_CMD]'); end;
   *
   * If a link name is supplied the procedure is called through that database
   * link.
   *
   * @param conn
   *          the Connection to use
   * @param roleCmd
   *          the role disabling/enabling commands. For example:
   *          <ul>
   *          <li>ALL
   *          <li>ALL EXCEPT ADMIN
   *          <li>NONE
   *          <li>ADMIN
   *          <li>ADMIN IDENTIFIED BY pwd
   *          </ul>
   */
  public static void setRole(Connection conn, String roleCmd, String linkName)
    throws SQLException
  {
    // A non-empty link name routes the call to the remote side, e.g. "src" gives set_role@"SRC";
    // null or empty runs it locally.
    String _dbLink  = (linkName == null || linkName.length() == 0) ? "" : "@" + recomposeLinkName(linkName);
    String _ddl = new StringBuffer().append("begin dbms_session.set_role").append(_dbLink).append("(?); end;").toString();

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_ddl);
      // The role command is bound as one string value, not spliced into the block text.
      _stmt.setString(1, roleCmd);
      _stmt.execute();
    }

    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        } catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Searches only the current user's links.
   */
  public static String[] getDatabaseLinksLike(Connection conn,
                                              String likeLinkName)
    throws SQLException
  {
    return getDatabaseLinksLike(conn,false,likeLinkName);
  }

  /**
   * Works in two passes: counts matching names, sizes the array, then fetches the names into it.
   * With isPublic the ALL_DB_LINKS view is read, so every link visible to the user matches, not
   * only public ones. The pattern is used as given; a zero count returns an empty array, and the
   * second statement is prepared only when the count is positive.
   */
  public static String[] getDatabaseLinksLike(Connection conn, boolean isPublic,
                                              String likeLinkName)
    throws SQLException
  {
    String[] result =null;
    String linkPattern=likeLinkName;

    String _countLinkStmt=null;

    String _getLinkStmt=null;

    if (isPublic)
    {
      _countLinkStmt="SELECT COUNT(*) FROM ALL_DB_LINKS WHERE "+
                     "DB_LINK LIKE ?";

      _getLinkStmt="SELECT DB_LINK FROM ALL_DB_LINKS WHERE "+
                   "DB_LINK LIKE ?";

    }
    else
    {
      _countLinkStmt="SELECT COUNT(*) FROM USER_DB_LINKS WHERE "+
                     "DB_LINK LIKE ?";

      _getLinkStmt="SELECT DB_LINK FROM USER_DB_LINKS WHERE "+
                   "DB_LINK LIKE ?";
    }

    PreparedStatement _countStmt=null;
    PreparedStatement _getStmt=null;

    try
    {
      _countStmt=conn.prepareStatement(_countLinkStmt);
      _countStmt.setString(1,linkPattern);
      ResultSet rs=null;
      try
      {
        rs=_countStmt.executeQuery();
        rs.next();
        int _count=rs.getInt(1);
        result=new String[_count];

        if (_count>0)
        {
          _getStmt=conn.prepareStatement(_getLinkStmt);
          _getStmt.setString(1,linkPattern);
          rs=_getStmt.executeQuery();
          int i=0;
          while (rs.next())
          {
            result[i]=rs.getString(1);
            i++;
          }
        }
      } finally
      {
        // Closes whichever result set rs holds last, the count result or the fetch result.
        try
        {
          if (rs!=null)
            rs.close();
        } catch (Throwable t)
        {
          // don't care
        }
      }
    } finally
    {
      // Each statement is closed in its own try so a failure on one does not stop the other from
      // closing.
      if (_countStmt!=null)
      {
        try
        {
          _countStmt.close();
        } catch (SQLException e)
        {
        // do nothing
        }
      }
      if (_getStmt!=null)
      {
        try
        {
          _getStmt.close();
        } catch (SQLException e)
        {
        // do nothing
        }
      }
    }
    return result;
  }

  /**
   * Returns the names of the user's database links that start with the
   * supplied link name.
   */
  private static String[] getDeployedDatabaseLinks(Connection conn, String linkName) throws SQLException
  {
    String[] result =null;
    // The pattern is linkName + "%", so "SRC" matches "SRC" and "SRC.A" but also "SRC2"; LIKE
    // wildcards inside linkName stay active. Names created here are stored uppercase, so the
    // prefix is uppercased to match them.
    String linkPattern=new StringBuffer().append(linkName.toUpperCase()).append("%").toString();

    String _countLinkStmt="SELECT COUNT(*) FROM USER_DB_LINKS WHERE DB_LINK LIKE ?";
    String _getLinkStmt="SELECT DB_LINK FROM USER_DB_LINKS WHERE DB_LINK LIKE ?";

    PreparedStatement _countStmt=null;
    PreparedStatement _getStmt=null;

    try
    {
      _countStmt=conn.prepareStatement(_countLinkStmt);
      _countStmt.setString(1,linkPattern);
      ResultSet rs=null;
      try
      {
        rs=_countStmt.executeQuery();
        rs.next();
        int _count=rs.getInt(1);
        result=new String[_count];

        if (_count>0)
        {
          _getStmt=conn.prepareStatement(_getLinkStmt);
          _getStmt.setString(1,linkPattern);
          rs=_getStmt.executeQuery();
          int i=0;
          while (rs.next())
          {
            result[i]=rs.getString(1);
            i++;
          }
        }
      } finally
      {
        try
        {
          if (rs!=null)
            rs.close();
        } catch (Throwable t)
        {
          // don't care
        }
      }
    } finally
    {
      if (_countStmt!=null)
      {
        try
        {
          _countStmt.close();
        } catch (SQLException e)
        {
        // do nothing
        }
      }
      if (_getStmt!=null)
      {
        try
        {
          _getStmt.close();
        } catch (SQLException e)
        {
        // do nothing
        }
      }
    }
    return result;
  }

  /**
   * Returns true for exactly one prefix match and false for none, and throws for two or more,
   * because the later comparison needs a single link.
   */
  public static boolean linkExists(AdapterContext context, Connection deployConn, String dbLinkName) throws SQLException,
    InfrastructureException, UnknownHostException, Exception
  {
    boolean result=false;
    String[] deployedLinks=getDeployedDatabaseLinks(deployConn,dbLinkName);
    // More than one link matching the prefix is an error
    if (deployedLinks.length>1)
      throw new Exception("Too many links");
    if (deployedLinks.length==1)
      result=true;

    return result;
  }

  /**
   * True when nothing matches, since there is no link to be wrong, or when the single match passes
   * compareDatabaseLinks; two or more matches throw.
   */
  public static boolean existingLinkCorrectlyDefined(AdapterContext context, Connection deployConn, String dbLinkName)
          throws SQLException, InfrastructureException, UnknownHostException, Exception
  {
    boolean result=true;
    String[] deployedLinks=getDeployedDatabaseLinks(deployConn,dbLinkName);

    // More than one link matching the prefix is an error
    if (deployedLinks.length>1)
      throw new Exception("Too many links");

    if (deployedLinks.length==1)
    {
      if (!compareDatabaseLinks(context,deployConn,dbLinkName,deployedLinks[0]))
        result=false;
    }
    return result;
  }


  /**
   * Creates the database link unless it already exists. Returns true if the
   * link was created.
   */
  public static boolean deployDatabaseLinkIfNeeded(AdapterContext context, Connection deployConn, String dbLinkName)
   throws SQLException, InfrastructureException, UnknownHostException, Exception
  {
    boolean result=false;
    String[] deployedLinks=getDeployedDatabaseLinks(deployConn, dbLinkName);

    // More than one link matching the prefix is an error
    if (deployedLinks.length>1)
      throw new Exception("Too many links");

    // An existing single match must pass compareDatabaseLinks or the method throws; nothing is
    // created, so the result stays false.
    if (deployedLinks.length==1)
    {
      if (!compareDatabaseLinks(context, deployConn, dbLinkName, deployedLinks[0]))
        throw new Exception("Link name exists pointing somewhere else");
    }
    else
    {
      // No match: the link is created and true reports that this call made it.
      deployDatabaseLink(context, deployConn, dbLinkName);
      result=true;
    }
    return result;
  }

  /**
   * Creates a private link named through recomposeLinkName, connecting as the uppercased platform
   * user with the password quoted but with its case kept, and USING the text from getHostAddress.
   * compareDatabaseLinks later checks against that same text and credentials, so the two must
   * build them alike.
   */
  public static void deployDatabaseLink(AdapterContext _context, Connection conn, String linkName)
   throws InfrastructureException, SQLException, UnknownHostException
  {
    // Create the DB link connecting as the platform user
    String _createLinkStmt = new StringBuffer().append("CREATE DATABASE LINK ").append(recomposeLinkName(linkName)).append(" CONNECT TO ").
    append(makeIdentifier(_context.getPlatformUser().toUpperCase())).
    append(" IDENTIFIED BY ").
    append(makeIdentifier(_context.getPlatformPassword())).
    append(" USING '").
    append(quoteLiteral(getHostAddress(_context, conn))).
    append("'").toString();

    PreparedStatement _stmt=null;

    try
    {
      _stmt=conn.prepareStatement(_createLinkStmt);
      _stmt.execute();
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Runs the same probe as testDatabaseLink but maps any SQLException to false; other exceptions
   * still propagate.
   */
  public static boolean checkDatabaseLink(Connection conn, String linkName)
  {
    boolean result=true;

    try
    {
      executeDDL(conn, new StringBuffer().append("SELECT * FROM DUAL@").append(recomposeLinkName(linkName)).toString());
    }
    catch (SQLException e)
    {
      result=false;    
    }

    return result;
  }

  /**
   * Executes a SQL DDL
   */
  public static void executeDDL(Connection conn, String ddl) throws SQLException
  {
    PreparedStatement stmt = null;

    try
    {
      // prepareCall accepts a query, DDL or an anonymous block alike; a query's rows are never
      // read, only whether execution succeeds.
      stmt = conn.prepareCall(ddl);
      stmt.execute();
    }
    finally
    {
      try
      {
        if (stmt!=null)
          stmt.close();
      } 
      catch (SQLException e)
      {
        // do nothing
      }
    }
  }

  /**
   * Counts USER_OBJECTS rows with this exact name and type; true only for a count of exactly 1.
   * Names compare as stored, so pass values such as "EMP" and "TABLE".
   */
  public static boolean isDatabaseObject(Connection conn, String objectName, String objectType) throws SQLException
  {
    boolean result=false;

    String ddl =
      new StringBuffer().
        append("SELECT COUNT(*) FROM user_objects WHERE object_name = ?").
        append(" AND object_type = ?").
        toString();

    PreparedStatement stmt = null;

    try
    {
      stmt = conn.prepareStatement(ddl);
      stmt.setString(1, objectName);
      stmt.setString(2, objectType);

      ResultSet rs = null;

      try
      {
        rs = stmt.executeQuery();
        rs.next();

        if (rs.getInt(1)==1)
          result=true;

      }
      finally
      {
        try
        {
          if (rs!=null)
            rs.close();
        } 
        catch (Throwable t)
        {
          // don't care
        }
      }
    }
    finally
    {
      if (stmt!=null)
      {
        try
        {
          stmt.close();
        } catch (SQLException e)
        {
          // do nothing
        }
      }
    }
    return result;
  }

  /**
   * Same count with STATUS = 'VALID' added, so an object that exists but is invalid gives false.
   */
  public static boolean isDatabaseObjectValid(Connection conn, String objectName, String objectType)throws SQLException
  {
    boolean result=false;

    String ddl =
      new StringBuffer().append("SELECT COUNT(*) FROM user_objects WHERE object_name = ?").
        append(" AND object_type = ?").
        append(" AND STATUS = 'VALID'").toString();

    PreparedStatement stmt = null;

    try
    {
      stmt = conn.prepareStatement(ddl);
      stmt.setString(1, objectName);
      stmt.setString(2, objectType);

      ResultSet rs = null;

      try
      {
        rs = stmt.executeQuery();
        rs.next();

        if (rs.getInt(1)==1)
          result=true;

      }
      finally
      {
        try
        {
          if (rs!=null)
            rs.close();
        } 
        catch (Throwable t)
        {
          // don't care
        }
      }
    }
    finally
    {
      if (stmt!=null)
      {
        try
        {
          stmt.close();
        } catch (SQLException e)
        {
          // do nothing
        }
      }
    }
    return result;
  }

  /**
   * Creates a quoted oracle identifier from the supplied string and escapes
   * embedded " characters with "". A string that is already quoted is
   * returned unchanged.
   */
  public static String makeIdentifier(String id)
  {
    final StringBuffer _buffer = new StringBuffer(1024);

    // A null id yields a pair of double quotes, an empty quoted identifier.
    if (id==null)
    {
      _buffer.append("\"\"");
    }
    else
    {
      // A string of length over 1 that starts and ends with a double quote, and whose inner quotes
      // all come in doubled pairs, is passed through untouched; a lone quote has length 1 and is
      // wrapped and doubled into four quotes.
      if (id.length()>1 && id.startsWith("\"") && id.endsWith("\"") &&
          id.substring(1,id.length()-1).replaceAll("\"\"","").indexOf('"')<0)
      {
        _buffer.append(id);
      }
      else
      {
        _buffer.append("\"");

        // Doubles embedded quotes, e.g. ab"c becomes "ab""c"; case is kept, and callers uppercase
        // where needed.
        for (int _i=0; _i<id.length(); _i++)
        {
          if (id.charAt(_i)=='"')
            _buffer.append("\"\"");
          else
            _buffer.append(id.charAt(_i));
        }

        _buffer.append("\"");
      }
    }

    return new String(_buffer);
  }

  /**
   * Parses and decomposes the supplied SQL link name into its elements and then
   * re-composes them into the same link suitable for DDL statements.
   */
  public static String recomposeLinkName(String linkName)
  {
    // Example: "src@ci" splits into ["src","ci"] and returns "SRC"@"CI"; null returns an empty
    // quoted identifier.
    return composeLinkName(getLinkNameElements(linkName));
  }

  /**
   * Creates a Oracle link name from the supplied elements. This is achieved by
   * joining the elements with the @ character. Escaping of each element is also
   * performed by passing them through the makeIdentifier method.
   */
  public static String composeLinkName(String[] elements)
  {
    final StringBuffer _buffer = new StringBuffer(1024);

    // Covers both a null array and the single-null array that getLinkNameElements returns for a
    // null name.
    if (elements == null || (elements.length == 1 && elements[0] == null))
    {
      _buffer.append(makeIdentifier(null));
    }
    else
    {
      for (int _i=0; _i<elements.length; _i++)
      {
        // Separators are added by position, so a null element still leaves its @, e.g. ["a", null]
        // gives "A"@.
        if (_i>0)
          _buffer.append("@");

        if (null!=elements[_i])
        {
          // Uppercase the identifier string
          _buffer.append(makeIdentifier(elements[_i]).toUpperCase());
        }
      }
    }

    return new String(_buffer);
  }

  /**
   * Parses the supplied SQL link name and returns its composite elements as an
   * array of strings.
   */
  public static String[] getLinkNameElements(String linkName)
  {
    // Splits on every @ and keeps empty parts: "a@b" gives ["a","b"], "a@" gives ["a",""], and ""
    // gives [""]. Quotes are not considered, so an @ inside a quoted part still splits it.
    final String[] _ret = new String[0];
    final ArrayList _elements=new ArrayList();

    if (linkName == null)
    {
      // A null name yields a one-element array holding null, which composeLinkName turns into an
      // empty quoted identifier.
      _elements.add(linkName);
    }
    else
    {
      int _lastAtIndex=-1;
      int _atIndex=-1;

      // The loop ends once _atIndex reaches the length, which happens only after the last part has
      // been added, when no further @ is found.
      while (_atIndex<linkName.length())
      {
        _atIndex=linkName.indexOf("@",_lastAtIndex+1);

        if (_atIndex<0)
          _atIndex=linkName.length();

        String _segment = linkName.substring(_lastAtIndex+1,_atIndex);
        _elements.add(_segment);

        _lastAtIndex=_atIndex;
      }
    }

    return (String[])_elements.toArray(_ret);
  }
  
  /**
   * Returns everything after the first dot, e.g. "host.a.b" gives "a.b"; a null name or one
   * without a dot gives null.
   */
  public static String getDomainName(String _hostName)
  {
    String _domainName=null;
    
    if (_hostName != null)
    {
      // Strip out the domain part of the host name

      int pos = _hostName.indexOf('.');
      if (pos > -1)
      {
        _domainName = _hostName.substring(pos+1, _hostName.length());
      }      
    }
    
    return _domainName;
  }

  /**
   * Resolves the supplied IP address to a host name using the database's
   * UTL_INADDR package.
   */
  public static String reverseLookup(Connection conn, String ipAddress)
    throws SQLException
  {
    // The lookup runs in the database through UTL_INADDR, so the name is resolved as the database
    // server sees it. Failures propagate as SQLException; getLinkHost catches them and falls back
    // to resolving on this machine.
    String _reverseAddress=ipAddress;

    String _inetStmt =
      "begin ? := utl_inaddr.get_host_name(?);"+
        "end;";

    CallableStatement _stmt=null;

    try
    {
      _stmt=conn.prepareCall(_inetStmt);
      _stmt.registerOutParameter(1, Types.VARCHAR, 0);
      _stmt.setString(2,ipAddress);

      _stmt.execute();

      _reverseAddress=_stmt.getString(1);
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        } catch (SQLException e)
        {
        // do nothing
        }
      }
    }

    return _reverseAddress;
  }

  static String getHostAddress(AdapterContext _context, Connection conn)
    throws InfrastructureException, SQLException, UnknownHostException
  {
    String _hostAddress=null;
    
    // A configured net service name is used verbatim and skips all host resolution.
    String _tnsName=_context.getPlatformNetServiceName();

    if (_tnsName!=null && _tnsName.length()>0)
       _hostAddress=_tnsName;
    else
    {
      String _hostName=getLinkHost(_context,conn);
      String _platformService=_context.getPlatformService();
      
      // Create the equivalent TNS name descriptor
      _hostAddress = new StringBuffer().append("(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=").
      append(_hostName.toUpperCase()).append(")").
      append("(PORT=").
      append(_context.getPlatformPort().toUpperCase()).append(")").
      append(")").append(")").
      append("(CONNECT_DATA=(SERVICE_NAME=").
      append(_platformService.toUpperCase()).append("))").append(")").toString();
    }

    return _hostAddress;
  }

  static String getLinkName(AdapterContext _context, String linkName) 
  {
    String _serviceName=_context.getPlatformService();
    
    return new StringBuffer().append(_serviceName.toUpperCase()).append("@").append(linkName).toString();
  }

  static String resolveHost(String host) 
  {
    String _ret=host;
    InetAddress bestAddress=null;

    try
    {
      // Null, empty, localhost forms and 127.* addresses start from this machine's address; a bare
      // name without dots is resolved by name. Dotted names, including numeric IPv4 addresses, are
      // returned unchanged.
      if (host==null || host.length()==0 || host.equalsIgnoreCase("LOCALHOST") || host.toUpperCase().startsWith("LOCALHOST.") || 
          host.startsWith("127."))
        bestAddress=InetAddress.getLocalHost();
      else
        if (host.indexOf('.')<0)
          bestAddress=InetAddress.getByName(host);

      if (bestAddress!=null)
      {
        String altAddress=null;
        
        try
        {
          // Looks up the chosen address again and takes the first host name containing a dot, e.g.
          // "db1" may become "db1.a.b"; without one, the input is returned, which is null for a
          // null host.
          InetAddress[] _domainAddress=InetAddress.getAllByName(bestAddress.getHostAddress());
          
          // Prefer the first fully qualified host name
          for (int i=0;i<_domainAddress.length;i++)
          {
            String thisAddress=_domainAddress[i].getHostName();
            if (thisAddress!=null && thisAddress.indexOf('.')>-1)        
            {
              altAddress=thisAddress;
              break;
            }
          }
        } 
        catch (Throwable e1)
        {
        }  
        
        if (altAddress!=null)
          _ret=altAddress;
      }
    } 
    catch (Throwable e)
    {
    }

    return _ret;
  }

  private static String getLinkHost(AdapterContext _context, Connection conn) throws InfrastructureException, SQLException, UnknownHostException
  {
    String _hostName=null;
    String _platformHost=resolveHost(_context.getPlatformHost());
    
    // A host that cannot be resolved throws UnknownHostException to the caller.
    InetAddress _hostAddress=InetAddress.getByName(_platformHost);
    String _ipAddress=_hostAddress.getHostAddress();
    
    // A loopback result is swapped for this machine's own address so the name written into the
    // link describes this machine rather than a loopback address.
    if (_ipAddress.startsWith("127."))
    {
      _hostAddress=InetAddress.getLocalHost();
      _ipAddress=_hostAddress.getHostAddress();      
    }
            
    try      
    {
      _hostName=reverseLookup(conn, _ipAddress);
    }
    catch (Throwable t)          
    {      
      _hostName=_hostAddress.getHostName();    
    }

    // Uppercased for a stable HOST value in the built descriptor.
    return _hostName.toUpperCase();
  }

  /**
   * Doubles single quotes for use inside a '...' literal, e.g. a'b becomes a''b; null returns
   * null.
   */
  private static String quoteLiteral(String value)
  {
    if (value==null)
      return null;

    final StringBuffer _buffer = new StringBuffer(value.length()+16);

    for (int _i=0; _i<value.length(); _i++)
    {
      if (value.charAt(_i)=='\'')
        _buffer.append("''");
      else
        _buffer.append(value.charAt(_i));
    }

    return _buffer.toString();
  }

  /**
   * Passes the name to sys.dbms_assert.qualified_sql_name and returns its output bind; a name the
   * check rejects raises in the block and arrives as SQLException.
   */
  private static String checkQualifiedName(Connection conn, String name)
    throws SQLException
  {
    CallableStatement _stmt=null;

    try
    {
      _stmt=conn.prepareCall("begin ? := sys.dbms_assert.qualified_sql_name(?); end;");
      _stmt.registerOutParameter(1, Types.VARCHAR);
      _stmt.setString(2, name);
      _stmt.execute();
      return _stmt.getString(1);
    }
    finally
    {
      if (_stmt!=null)
      {
        try
        {
          _stmt.close();
        }
        catch (SQLException e)
        {
          // don't care
        }
      }
    }
  }

  /**
   * Compares link names ignoring case by the text after the first @ (when present) up to the first
   * dot. Both null gives true and one null gives false. Example: "SRC.A" and "ORCL@SRC" reduce to
   * "SRC" and "SRC", giving true.
   */
  private static boolean compareLinkName(String exisitingLink, String candidate)
  {
    if (exisitingLink == null && candidate == null)
      return true;
    
    if (exisitingLink == null || candidate == null)
      return false;
    
    int _exisitingLinkAt=exisitingLink.indexOf('@');
    int _candidateAt=candidate.indexOf('@');

    // When neither name has an @, the full names must also be equal; "SRC.A" against "SRC.B" fails
    // here although both reduce to "SRC".
    if (_exisitingLinkAt==-1 && _candidateAt==-1)
    {
      if (candidate.equalsIgnoreCase(exisitingLink)==false)
        return false;
    }

    if (_exisitingLinkAt>=0)
      exisitingLink = exisitingLink.substring(_exisitingLinkAt+1);

    if (_candidateAt>=0)
      candidate = candidate.substring(_candidateAt+1);

    _exisitingLinkAt=exisitingLink.indexOf('.');
    _candidateAt=candidate.indexOf('.');

    if (_exisitingLinkAt>=0)
      exisitingLink = exisitingLink.substring(0,_exisitingLinkAt);

    if (_candidateAt>=0)
      candidate = candidate.substring(0,_candidateAt);

    if (candidate.compareToIgnoreCase(exisitingLink) == 0)
      return true;
    
    return false;
  }
}
