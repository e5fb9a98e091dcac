package oracle.wh.nas.svr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.jdbc.driver.OracleDriver;
import oracle.wh.nas.msg.NAComponent;
import oracle.wh.nas.msg.NAInput;
import oracle.wh.nas.msg.NAMsgUtil;
import oracle.wh.nas.msg.NAOptions;
import oracle.wh.nas.msg.Nls;
import oracle.wh.nas.msg.ParseReply;
import oracle.wh.nas.sdk.NameAddrIntf;

/*************************************
 *
 * ClientHandler
 *
 *************************************/
class ClientHandler implements Runnable
{

  // Client's number, assigned by the server
  public long               m_clientNumber;

  // If false, either client has requested termination
  // or a connection error has occurred
  public boolean            m_connectionActive = false;

  // Request count used when deciding whether to release this thread
  private final short       requestsBeforeYielding = 100;

  // Socket connecting to client
  private Socket            m_skt;

  // Socket's timeout value
  private int               m_timeout;

  // Input stream read objects from client as part of protocol
  private ObjectInputStream ois;

  // Output stream write message data to client as part of protocol
  private ObjectOutputStream oos;

  // Reference to the server which spawned this handler
  private NASvr              m_parent;

  // Transient references used during execution
  private ParseReply         m_parseResult;
  private Object             m_objectRead;
  private NAOptions         m_options;
  private NAInput           m_input;
  private Hashtable         m_optionsTable;
  private NameAddrIntf   m_NASvcProvider;
  private String            m_lastGroupOptionsSent;
  private InetAddress       m_remoteClient;
  private String            m_remoteClientName;
  private String            m_msg, m_errKey;
  private Object[]          m_errObjArray;
  private boolean           m_sessionTracingEnabled = false;

  // Socket timeout used while initializing the streams
  private final static int VERIFICATION_TO = 10000;

  // Total number of transactions by this client
  private long              m_cTransactions = 0;

  // Lock used to allow parsing to be optionally synchronized
  private static int[] parseLock = new int[1];

  // True if the adaptor being used for the name/address parsing is multi-threaded
  // and can handle concurrent calls to its parsing interface from multiple threads
  private boolean           m_adaptorMultithreadingEnabled = false;

  private static final String URL_SEPARATOR      = ":";
  private static final String THIN_DRIVER        = "jdbc:oracle:thin:";
  private static final boolean INCLUDE_STACK_TRACE = true;
  private static final int TABLE_NOT_EXIST      = 942;
  private static final int INVALID_USER_PWD     = 1017;
  private static final int CONNECTION_REFUSED   = 17002;


  /*************************************
   *
   * Constructor
   *
   * @param parent Reference to the server which spawned this handler
   * @param s Socket connected to the client
   * @param timeout Timeout interval
   * @param clientNumber Client's number, assigned by the server
   *
   *************************************/
  public ClientHandler(NASvr parent, Socket s, int timeout, long clientNumber)
  {
    super();
    m_parent           = parent;
    m_skt              = s;
    m_timeout          = timeout;
    m_clientNumber     = clientNumber;
    m_optionsTable     = new Hashtable();
    m_lastGroupOptionsSent = new String();

    // Get name for remote client
    m_remoteClient     = m_skt.getInetAddress();
    m_remoteClientName = m_remoteClient.getHostName();

    // Create objects for manipulating NAS messages
    m_input = new NAInput (39);
    m_options = new NAOptions();

    // Create handle to message service provider object
    String sSvcProviderClass = null;

    try
    {
      // Output connection information
      String msg = m_parent.translate("clientConnect", new Object[]{new Long(m_clientNumber),
                                             m_remoteClientName, new Date()});
      m_parent.printlnLog(msg, 0);

      try
      {
        // Check for multi-threaded adaptor
        Properties props = new Properties(System.getProperties());
        String adaptorMultithreading = (props == null) ? (null) :
                                              props.getProperty("EnableAdaptorMultithreading");

        if (adaptorMultithreading != null && adaptorMultithreading.equalsIgnoreCase("TRUE"))
          m_adaptorMultithreadingEnabled = true;

        // Create provider class using reflection
        sSvcProviderClass = m_parent.getSvcProviderClassName();

        if (sSvcProviderClass != null && sSvcProviderClass.length() > 0)
        {
          if (m_parent.serviceProviderCreated())
          {
            Class spClass = m_parent.getSvcProviderClass();
              m_NASvcProvider = (NameAddrIntf)spClass.newInstance();
          }
          else
          {
            m_errKey = m_parent.getErrorKey();
            m_errObjArray = m_parent.getErrorObjArray();

            if (m_errObjArray == null)
              m_parent.printlnLogTranslated(m_errKey, 1);
            else
              m_parent.printlnLogTranslated(m_errKey, m_errObjArray, 1);
          }
        }
        else
        {
          m_errKey      = "svcProviderClassNotSpecified";
          m_errObjArray = null;
          m_parent.printlnLogTranslated(m_errKey, 1);
        }
      }
      catch (UnsatisfiedLinkError e)
      {
        m_errKey      = "linkError";
        m_errObjArray = null;
        m_parent.printlnLogTranslated(m_errKey, 1);
      }
      catch (NoClassDefFoundError cdnf)
      {
        m_errKey      = "NAS-00070";
        m_errObjArray = new Object[]{cdnf};
        m_parent.printlnLogTranslated(m_errKey, m_errObjArray, 1);
      }
      catch (Exception e)
      {
        m_errKey      = "svcProviderCreate";
        m_errObjArray = new Object[]{e};
        m_parent.printlnLogTranslated(m_errKey, m_errObjArray, 1);
      }
      catch (Throwable t)
      {
        m_errKey      = "NAS-00071";
        m_errObjArray = new Object[]{t};
        m_parent.printlnLogTranslated(m_errKey, m_errObjArray, 1);
      }

      // Set verification timeout for Socket stream initialization
      m_skt.setSoTimeout(VERIFICATION_TO);

      // Initialize I/O streams (depends on protocol)
      ois = new ObjectInputStream(new BufferedInputStream(m_skt.getInputStream()))
      {
        protected Class resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException
        {
          if (!isAcceptedClassName(desc.getName()))
            throw new InvalidClassException(desc.getName(), "class not accepted by server");
          return super.resolveClass(desc);
        }
      };
      oos = new ObjectOutputStream(new BufferedOutputStream(m_skt.getOutputStream()));
      if (oos != null)
        oos.flush();

      // Set timeout value for Socket after verifying streams
      m_skt.setSoTimeout(m_timeout);

      m_connectionActive = true;
      m_parseResult = new ParseReply();
      m_parent.incrementClientCount();
    }
    catch(SocketException se)
    {
      String msg = m_parent.translate("sktClientInit");
      m_parent.printlnLog(msg, 1);
      m_parent.logException(se, INCLUDE_STACK_TRACE, 0);
    }
    catch(IOException e)
    {
      String msg = m_parent.translate("IOClientInit");
      m_parent.printlnLog(msg, 1);
      m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
    }

  }  // constructor ClientHandler


  /*************************************
   *
   * run
   *
   * Handles processing of protocol messages, passing to
   * NameAddrIntf for processing, and returning results
   * to the remote client in specified format.
   *
   *************************************/
  public void run()
  {
    short requestsServiced = 0;
    boolean releasingThread = false;

    if (!m_connectionActive)
    {  
      return;
    }  

    while (m_connectionActive && !releasingThread)
    {
      try
      {
        m_objectRead = null;
        m_objectRead = ois.readObject();
      }
      catch (ClassNotFoundException e)
      {
        m_parent.printlnLog("Class not found, connection " + m_remoteClientName + " - " + e,
            0);
      }
      catch (InvalidClassException e)
      {
        String msg = m_parent.translate("invalidClass", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 1);
        m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
      }
      catch (StreamCorruptedException e)
      {
        String msg = m_parent.translate("streamCorrupted", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 1);
        msg = m_parent.translate("clientBadExit");
        m_parent.printlnLog(msg, 0);
      }
      catch (OptionalDataException e)
      {
        String msg = m_parent.translate("optionalData", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 0);
      }
      catch (SocketException e)
      {
        String msg = m_parent.translate("sktError", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName, e});
        m_parent.printlnLog(msg, 1);
        msg = m_parent.translate("clientBadExit");
        m_parent.printlnLog(msg, 0);
      }
      catch (EOFException e)
      {
        String msg = m_parent.translate("sktEOF", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 0);
      }
      catch (InterruptedIOException e)
      {
        String msg = m_parent.translate("sktTO", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 0);
      }
      catch (IOException e)
      {
        String msg = m_parent.translate("sktIO", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 1);
        m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
      }
      catch (Exception e)
      {
        m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
      }

      // If nothing was read, close this connection
      if (m_objectRead == null)
        m_connectionActive = false;

      // If an error or End of File was encountered reading from socket, break out of the read loop
      if (!m_connectionActive)
        break;

      // If the object isn't null and not an EOF, then process it
      try
      {
        // A String object indicates a protocol message or Postal Header/Trailer
        if (m_objectRead instanceof String)
        {
          // A protocol command string received, so check its value and process accordingly
          // Input message
          if (((String)m_objectRead).equals("INP"))
          {
            m_input.clear();
            m_input.readExternal(ois);
            processNARequest(m_input, m_parseResult);
            oos.reset();
            m_parseResult.writeExternal(oos);
            oos.flush();
            ++m_cTransactions;
          }

          // Options message
          else if (((String)m_objectRead).equals("OPT"))
          {
            m_options.readExternal(ois);
            processNAOptions(m_options);
          }

          // Quit/Exit message
          else if (((String)m_objectRead).equals("QUIT"))
          {
            String sAutoShutdown = System.getProperties().getProperty("AutoShutdown");

            m_connectionActive = false;

            boolean bAutoShutdown = (sAutoShutdown != null &&
                ((sAutoShutdown.toLowerCase().equals("true")) ||
                  (sAutoShutdown.toLowerCase().equals("t")) ||
                  (sAutoShutdown.equals("1"))));

            if (bAutoShutdown)
            {
              String msg = m_parent.translate("softShutdownWait");
              m_parent.printlnLog(msg, 0);
              m_parent.softShutdown();
            }
          }

          // Start Postal Report
          else if (((String)m_objectRead).startsWith("STARTPOSTALREP"))
          {
            processPostalReport((String)m_objectRead);
          }

          // End Postal Report
          else if (((String)m_objectRead).startsWith("ENDPOSTALREP"))
          {
            processPostalReport((String)m_objectRead);
          }

          else if (((String)m_objectRead).startsWith("SOFTSHUTDOWN"))
          {
            String msg = m_parent.translate("softShutdown", new Object[]{new Long(m_clientNumber)});
            m_parent.printlnLog(msg, 0);
            processShutdown((String)m_objectRead);

            // Notify user if the clients counter is greater than 1
            // 1 means only this client is connected to the server, this means
            //   that the server will shutdown and don't need to wait
            if (m_parent.getClientCount() > 1)
            {
              msg = m_parent.translate("softShutdownWait");
              m_parent.printlnLog(msg, 0);
            }
          }

          else if (((String)m_objectRead).startsWith("HARDSHUTDOWN"))
          {
            String msg = m_parent.translate("hardShutdown", new Object[]{new Long(m_clientNumber)});
            m_parent.printlnLog(msg, 0);
            processShutdown((String)m_objectRead);
          }

        } // end if message is a string type

        // An input message read
        else if (m_objectRead instanceof NAInput)
        {
          NAInput input = (NAInput)m_objectRead;
          processNARequest (input, m_parseResult);
          oos.reset();
          m_parseResult.writeExternal(oos);
          oos.flush();
        }

        // An options message read
        else if (m_objectRead instanceof NAOptions)
        {
          processNAOptions((NAOptions)m_objectRead);
        }

        // Give other threads a chance to run
        Thread.currentThread();
        Thread.yield();

      } // end try
      catch (InvalidClassException e)
      {
        String msg = m_parent.translate("invalidClass", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 1);
        m_parent.printlnLog(e, 0);
        m_connectionActive = false;
      }
      catch (StreamCorruptedException e)
      {
        String msg = m_parent.translate("streamCorrupted", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 1);
        msg = m_parent.translate("clientBadExit");
        m_parent.printlnLog(msg, 0);
        m_connectionActive = false;
      }
      catch (OptionalDataException e)
      {
        String msg = m_parent.translate("optionalData", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 0);
        m_connectionActive = false;
      }
      catch (InterruptedIOException e)
      {
        String msg = m_parent.translate("sktTO", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 0);
        m_connectionActive = false;
      }
      catch (SocketException e)
      {
        String msg = m_parent.translate("sktError", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName, e});
        m_parent.printlnLog(msg, 1);
        msg = m_parent.translate("clientBadExit");
        m_parent.printlnLog(msg, 0);
        m_connectionActive = false;
      }
      catch (IOException e)
      {
        String msg = m_parent.translate("sktIO", new Object[]{new Long(m_clientNumber),
                                              m_remoteClientName});
        m_parent.printlnLog(msg, 1);
        m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
        m_connectionActive = false;
      }
      catch (Exception e)
      {
        m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
        m_connectionActive = false;
      }

      // Check if other clients are waiting for a thread
      if (m_parent.m_cThreads < m_parent.m_cntClients && requestsServiced++ < requestsBeforeYielding)
      {
        // Set flag to release this thread even if processing is not done
        //   so other processes can be run, like those supporting Postal Reports
        releasingThread = true;
      }
    }   // end while m_connectionActive and !releasingThread

    // If no longer connected, then clean up
    if (!m_connectionActive)
    {
      cleanup();
    }

  } // run

  /*************************************
   *
   * processShutdown
   *
   *************************************/
  private void processShutdown(String cmd)
  {
    String msg = null;
    String shutdownType = null;
    String username = null;
    String password = null;
    // The login is checked against the server's own repository, not the database the client names
    String connectStr = m_parent.getRepository();
    int reply = 3;

    StringTokenizer st = new StringTokenizer(cmd, "|",false);

    // shutdown_type
    shutdownType = st.nextToken();

    int tokenCount = st.countTokens();

    if (tokenCount == 3)
    {
      // username
      username = st.nextToken();
      // password
      password = st.nextToken();
    }
    else
    {
      // If the new signature is not sent, use defaults
      username = "";
      password = "";
    }

    Connection dbConnection = null;
    Statement stmt = null;
    ResultSet rset = null;
    String reposVersion = null;

    try
    {
      int index1 = connectStr.indexOf(URL_SEPARATOR);
      int index2 = connectStr.lastIndexOf(URL_SEPARATOR);
      String sPort = null;
      boolean validConnectFmt = true;

      if ((index1 != -1) && (index2 != -1) && (index1 != index2))
      {
        try
        {
          sPort = connectStr.substring(index1+1, index2);
          Integer.parseInt(connectStr.substring(index1+1, index2));
        }
        catch (NumberFormatException fe)
        {
          validConnectFmt = false;
          msg = translate("invalidPort", new Object[]{sPort});
          m_parent.printlnLog( msg, 0);
        }
      }
      else
      {
        validConnectFmt = false;
        msg = m_parent.translate("shutConnRefused");
        m_parent.printlnLog( msg, 0);
      }

      if (validConnectFmt)
      {
        dbConnection = getRawConnection(username, password, connectStr);
        stmt = dbConnection.createStatement();
        rset = stmt.executeQuery("select installedversion from cmpinstallation_v");
        if (rset.next())
          reposVersion = rset.getString(1);
      }
    }

    catch (SQLException e)
    {
      int err_code = e.getErrorCode();

      // TABLE_NOT_EXIST means the user is valid, but has no repository
      if (err_code == TABLE_NOT_EXIST)
      {
        msg = m_parent.translate("shutdownDenyNoRepos", new Object[]{username});
        m_parent.printlnLog(msg, 0);
      }
      else if (err_code == INVALID_USER_PWD)
      {
        msg = m_parent.translate("shutdownDenyInvalidLogin");
        m_parent.printlnLog(msg, 0);
      }
      else if (err_code == CONNECTION_REFUSED)
      {
        msg = m_parent.translate("shutConnRefused");
        m_parent.printlnLog(msg, 0);
      }
      else
      {
        msg = e.toString();
        m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
      }
    }

    catch (Exception e)
    {
      msg = e.toString();
      m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
    }

    catch (Throwable e)
    {
      msg = e.toString();
      m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
    }

    // A valid login whose schema reports no installed version owns no repository
    if (msg == null && (reposVersion==null || reposVersion.length()==0))
      msg = m_parent.translate("shutdownDenyNoRepos", new Object[]{username});

    if (reposVersion!=null && reposVersion.length()>0)
    {
      m_connectionActive = false;

      // cmd is "HARDSHUTDOWN"
      if (shutdownType.equals("HARDSHUTDOWN"))
      {
        m_parent.hardShutdown();
        reply = 1;
      }

      // cmd is "SOFTSHUTDOWN"
      else
      {
        if (m_parent.getClientCount()>1)
          reply = 2;
        else
          reply = 1;
        m_parent.softShutdown();
      }
    }

    try
    {
      oos.reset();
      oos.write(reply);
      if (reply == 3)
        oos.writeUTF(msg);
      oos.flush();
    }
    catch(IOException e)
    {
      msg = m_parent.translate("sktIO", new Object[]{new Long(m_clientNumber),
                                            m_remoteClientName});
      m_parent.printlnLog(msg, 1);
      m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
    }

    catch(Exception e)
    {
      m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
    }

    finally
    {
      if (dbConnection != null)
      {
        try
        {
          dbConnection.close();
          if (rset != null)
            rset.close();
          if (stmt != null)
            stmt.close();
        }
        catch(SQLException e)
        {
          m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
        }
      }
    }
  } // processShutdown


  /*************************************
   *
   * getRawConnection
   *
   *************************************/
  private Connection getRawConnection(String username,
                                     String password,
                                     String connectStr) throws SQLException
  {
    Connection con =null;
    Properties props = new Properties();
    props.put ("user", username);
    props.put ("password", password);

    String expanded_connect_str = expandConnectString(connectStr);
    DriverManager.registerDriver(new OracleDriver());
    String url = THIN_DRIVER + "@" + expanded_connect_str;

    con = DriverManager.getConnection (url, props);

    return con;
  } // getRawConnection


  /*************************************
   *
   * expandConnectString
   *
   * Expand the host:port:service_name portion of the connection string
   * to a full Oracle Net connect descriptor in the following format:
   * (DESCRIPTION=(ADDRESS=(HOST=<host>)(PROTOCOL=tcp)(PORT=<port>))
   *              (CONNECT_DATA=(SERVICE_NAME=<service_name>)))
   *
   *************************************/
  private String expandConnectString(String connectStr)
  {
    String keyval;
    int index1 = connectStr.indexOf(URL_SEPARATOR);
    int index2 = connectStr.lastIndexOf(URL_SEPARATOR);

    keyval = "(DESCRIPTION="
              + "(ADDRESS=(HOST=" + connectStr.substring(0, index1) + ")"
                              + "(PROTOCOL=tcp)"
                              + "(PORT=" + connectStr.substring(index1+1, index2) + "))"
              + "(CONNECT_DATA="
                  + "(SERVICE_NAME=" + connectStr.substring(index2+1) + ")))";

    return keyval;
  }



  /*************************************
   *
   * shutdown
   *
   *************************************/
  private void shutdown()
  {
    m_connectionActive = false;
  }


  /*********************************************
   *
   * processPostalReport
   *
   * if cmd string starts with 'STARTPOSTALREP'
   *   then sends message to provider about starting a Postal Report
   * else if cmd starts with 'ENDPOSTALREP'
   *   then sends message to provider about ending a Postal Report
   *
   **********************************************/
  private void processPostalReport(String cmd)
  {
    StringTokenizer st = new StringTokenizer(cmd, "|", false);
    int tokenCount = st.countTokens();

    // minimun should be 'cmd|ctry|group'
    if (tokenCount >= 3)
    {
      String cmdTemp = st.nextToken();
      String ctry3 = st.nextToken();
      String group = st.nextToken();
      if (cmdTemp.equals("STARTPOSTALREP") && ctry3 != null && group != null)
      {
        // set defaults for other tokens when not sent: 'STARTPOSTALREP|ctry3|group|'
        String processorName = null;
        String listName = null;          // the list name
        String addr1 = null;             // country specific header addr 1
        String addr2 = null;             // country specific header addr 2
        String addr3 = null;             // country specific header addr 3
        String addr4 = null;             // country specific header addr 4

        if (tokenCount >= 4)
          processorName = st.nextToken().trim();

        if (tokenCount >= 5)
          listName = st.nextToken().trim();

        if (tokenCount >= 6)
          addr1 = st.nextToken().trim();

        if (tokenCount >= 7)
          addr2 = st.nextToken().trim();

        if (tokenCount >= 8)
          addr3 = st.nextToken().trim();

        if (tokenCount >= 9)
          addr4 = st.nextToken().trim();

        boolean reportDirFound = false;
        File reportDir = new File("reports");

        if (!reportDir.exists())
        {
          reportDirFound = reportDir.mkdir();
        }
        else if (reportDir.isDirectory())
        {
            reportDirFound = true;
        }


        // get the current date as yyyymmdd_hhmi for the file name
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        StringBuffer fileName = new StringBuffer();
        if ( reportDirFound )
          fileName.append("reports/");
        fileName.append("p_");
        fileName.append(ctry3);
        fileName.append('_');
        fileName.append(group);
        fileName.append('_');
        fileName.append(cal.get(Calendar.YEAR));

        int month = cal.get(Calendar.MONTH)+1; // Jan is 0
        if (month < 10)
          fileName.append('0');
        fileName.append(month);

        int day = cal.get(Calendar.DATE);
        if (day < 10)
          fileName.append('0');
        fileName.append(day);

        fileName.append('_');

        int hour = cal.get(Calendar.HOUR_OF_DAY);  // 24 hour
        if (hour < 10)
          fileName.append('0');
        fileName.append(hour);

        int min = cal.get(Calendar.MINUTE);
        if (min < 10)
          fileName.append('0');
        fileName.append(min);

        fileName.append(".txt");

        // send the message to the provider
        if( m_NASvcProvider != null )
        {
          m_NASvcProvider.startPostalReport(ctry3, group, fileName.toString(),
                                              processorName, listName,
                                              addr1, addr2, addr3, addr4);
          m_parent.printlnLog(m_parent.translate("startPostalReport",
                                               new Object[]{ctry3, fileName, group}),
                                               0);
        }

      } // end if cmd == 'STARTPOSTALREP'

      else if (cmdTemp.equals("ENDPOSTALREP"))
      {
        if( m_NASvcProvider != null )
        {
          m_NASvcProvider.endPostalReport(ctry3, group);
          m_parent.printlnLog(m_parent.translate("endPostalReport",
                                               new Object[]{ctry3, group}),
                                               0);
        }
      } // end if cmd == 'ENDPOSTALREP'
    }
  }  // end of processPostalReport


  /*************************************
   *
   * cleanup
   *
   * Terminate connection to client and perform
   * logging/output operations for session stats
   *
   *************************************/
  private void cleanup()
  {
    try
    {
      // Display connection termination and statistics
      String msg = m_parent.translate("connectTerminateStats",
                                     new Object[]{new Long(m_clientNumber), m_remoteClientName,
                                                  new Date(), new Long(m_cTransactions)});
      m_parent.printlnLog(msg, 0);

      // Notify service provider object that process is terminating ...
      if (m_NASvcProvider != null)
        m_NASvcProvider.quit();

      // Decrement client counter in the server
      m_parent.decrementClientCount();

      // Close all open Socket connections
      if (ois != null)
        ois.close();
      if (oos != null)
        oos.close();
      if (m_skt != null)
        m_skt.close();
    }
    catch (SocketException s)
    {
      // Normal termination, which already converted to client message
      ;
    }
    catch (Exception e)
    {
      m_parent.printlnLog("General error during client exit: " + e, 0);
    }

  } // cleanup

  /*************************************
   *
   * processNAOptions
   *
   * Set options for a given group.
   *
   *************************************/
  private void processNAOptions(NAOptions opts)
  {
    // Display options to tracing output if needed
    if (m_parent.m_traceLevel >= 1 || m_sessionTracingEnabled)
    {
      m_parent.printlnTrace("");
      m_parent.printlnTrace(m_parent.translate("processingOptions"));
      m_parent.printlnTrace(m_parent.translate("groupName") + ": " + opts.getGroup());
      m_parent.printlnTrace(m_parent.translate("dualAssign") +
                           ": " + opts.getDualAddrAssignment() + " (" +
                           NAMsgUtil.instance().getOptionName(opts.getDualAddrAssignment()) + ")");
      m_parent.printlnTrace(m_parent.translate("groupType") +
                       ": " + opts.getGroupDataType() + " (" +
                       NAMsgUtil.instance().getOptionName(opts.getGroupDataType()) + ")");
      m_parent.printlnTrace(m_parent.translate("primParseCtry") + ": " + opts.getPrimaryParseCtry());
      m_parent.printlnTrace(m_parent.translate("reqComp"));

      for (int i=0; i<opts.getComponentCount(); i++)
      {
        NAComponent comp = opts.getComponent(i);
        if (comp != null)
          m_parent.printlnTrace(m_parent.translate("outCompID") + ": " + comp.m_id + ", " + comp.m_instance + " (" +
                               NAMsgUtil.instance().getComponentName(comp.m_id) + ")");
      } // for
    } // if


    // Do some quick validation of the options.  Just a warning if something is out of range
    if (opts.m_dualAddrAssignment != 10 &&
        opts.m_dualAddrAssignment != 9 &&
        opts.m_dualAddrAssignment != 8)
    {
      m_msg = translate("dualAddrOptSvr",
                                       new Object[]{new Integer(opts.m_dualAddrAssignment),
                                                    opts.getGroup()});
      m_parent.printlnLog(m_msg, 0);
    }

    if (opts.m_groupDataType != 7 &&
        opts.m_groupDataType != 5 &&
        opts.m_groupDataType != 6)
    {
      m_msg = translate("groupTypeOptSvr",
                                       new Object[]{new Integer(opts.m_groupDataType),
                                                    opts.getGroup()});
      m_parent.printlnLog(m_msg, 0);
    }

    for (int i=0; i<opts.getComponentCount(); i++)
    {
      NAComponent comp = opts.getComponent(i);
      if (comp != null)
      {
        if (!(comp.m_id >= 400 &&
              comp.m_id <= 534))
        {
          m_msg = translate("compIDSvr",
                                           new Object[]{new Integer(comp.m_id),
                                                        opts.getGroup()});
          m_parent.printlnLog(m_msg, 0);
        }
        else
        {
          if (comp.m_instance < 1 || comp.m_instance > 6)
          {
            Object[] objArray = new Object[]{new Integer(comp.m_instance),
                                             NAMsgUtil.instance().getComponentName(comp.m_id),
                                             opts.getGroup()};
            m_parent.printlnLog(translate("compInstSvr", objArray),
                                             0);
          }
        }
      }  // if
    } // for

    // Place options in table if they are unique to this session
    NAOptions storedOptions = (NAOptions)m_optionsTable.get(opts.getGroup());

    // If the group already exists with options, just update them
    if (storedOptions != null)
      storedOptions.set(opts);
    // Otherwise insert them in the table
    else
      m_optionsTable.put(opts.getGroup(), new NAOptions(opts));

    // Transmit group options to the service provider object using interface
    sendSvcProviderOptions(opts);

  }  // processNAOptions


  /*************************************
   *
   * sendSvcProviderOptions
   *
   * Transmit group options to the service provider object via
   * its NameAddrIntf
   *
   *************************************/
  void sendSvcProviderOptions (NAOptions opts)
  {
    // Determine if a census options should be set based on nas-components being requested
    boolean censusGeoNeeded = false;

    for (int i=0; i < opts.getComponentCount(); ++i)
    {
      NAComponent comp = opts.getComponent(i);
      if (comp != null)
      {
        if ((comp.m_id == 473) ||
            (comp.m_id == 474) ||
            (comp.m_id == 478) ||
            (comp.m_id == 479) ||
            (comp.m_id == 476) ||
            (comp.m_id == 475) ||
            (comp.m_id == 477))
        {
          censusGeoNeeded = true;
          break;
        }
      }
    }

    if (m_NASvcProvider != null)
    {
      // Transmit options via service provider interface
      m_NASvcProvider.setOption (13, censusGeoNeeded ? 1 : 0);
      m_NASvcProvider.setOption (1, opts.getDualAddrAssignment());
      m_NASvcProvider.setOption (2, opts.getPrimaryParseCtry());
      m_NASvcProvider.setOption (3,  opts.getGroupDataType());
      m_NASvcProvider.setOption (4, opts.m_enablePostalMatch);
      m_lastGroupOptionsSent = opts.getGroup();
    }
  } // sendSvcProviderOptions


  /*************************************
   *
   * processNARequest
   *
   * Process a single NA request by passing to the specified NA Engine
   * After execution, place the results in the given ParseReply object
   *
   *************************************/
  private boolean processNARequest(NAInput input, ParseReply result)
  {
    // Buffer to hold the value of a single component
    StringBuffer compVal = new StringBuffer (50);
    Object storedOptions;

    try
    {
      // Display input name/address to tracing output if needed
      if (m_parent.m_traceLevel >= 1 || m_sessionTracingEnabled)
      {
        m_parent.printlnTrace("");
        m_parent.printlnTrace(m_parent.translate("tracingClientID", new Object[]{new Long(m_clientNumber)}));
        m_parent.printlnTrace(m_parent.translate("inputRoles"));
        m_parent.printlnTrace(m_parent.translate("group") + ": " + input.getGroup());
        for (int i=0; i<input.getRoleCount(); i++)
        {
          m_parent.printlnTrace(m_parent.translate("roleID") + ": " + input.roleIDs[i] +
                             " (" + NAMsgUtil.instance().getRoleName(input.roleIDs[i]) + ")" +
                             ", " + input.roleValues[i]);
        } // for
      }

      // Retrieve the options for the given group for this client session;
      // if they don't exist, set to their defaults
      String groupName = input.getGroup();
      storedOptions = m_optionsTable.get(groupName);

      if (storedOptions == null)
      {
        storedOptions = new NAOptions();
        processNAOptions ((NAOptions)storedOptions);
      }
      else
        // Check that group options were the last one submitted; if not, resend using interface
        if (!groupName.equals(m_lastGroupOptionsSent))
          sendSvcProviderOptions ((NAOptions)storedOptions);

      if (m_NASvcProvider != null)
      {
        // Set input roles of service provider object based on ones specified
        m_NASvcProvider.clearInputRoles();
        int roleCount = input.getRoleCount();

        for (short i=0; i < roleCount; ++i)
        {
          if(!m_NASvcProvider.setRole(input.roleIDs[i], input.roleValues[i]))
          {
            // Spool error message providing NA Engine ID and its textual description
            String vendorErr = m_NASvcProvider.getError();
            String errKey    = "roleErr";

            String roleName  = NAMsgUtil.instance().getRoleName(input.roleIDs[i]);
            String sRole     = input.roleIDs[i] + " (" + roleName + ")";
            Object[] errParams = {sRole, vendorErr};

            m_parent.printlnLogTranslated(errKey, errParams, 0);
          }
        }

        // Parse address input using NASvcProvider interface
        boolean parse;

        // If this adaptor is multi-threaded, then run the parsing now 
        if (m_adaptorMultithreadingEnabled)
          parse = m_NASvcProvider.parse(input.getGroup());
        else
        {
          // Otherwise, put a mutual exclusion lock around the parsing call 
          synchronized(parseLock)
          {
            parse = m_NASvcProvider.parse(input.getGroup());
          }
        }    

        result.clearAll();

        if (parse)
        {
          // If parsing was successful, for each requested NA Component retrieve its value
          if (((NAOptions) storedOptions).getComponentCount() > 0)
          {
            for (int i=0; i < ((NAOptions) storedOptions).getComponentCount(); ++i)
            {
              NAComponent requestedComponent = ((NAOptions) storedOptions).getComponent (i);
              boolean componentFound = m_NASvcProvider.getComponent (requestedComponent.m_id,
                                   requestedComponent.m_instance, requestedComponent.m_version, compVal);

              // If component was found, add it to output message
              if (componentFound)
                result.addComponent(requestedComponent.m_id, requestedComponent.m_instance, 
                                    requestedComponent.m_version, compVal.toString());

              // If tracing enabled, display value or that it was not found
              if (m_parent.m_traceLevel >= 1 || m_sessionTracingEnabled)
              {
                String dualOptString = (requestedComponent.m_version == 12) ?
                                       ", OPTION_DUAL" : "";
                if (componentFound)
                  m_parent.printlnTrace(m_parent.translate("outCompID") + ": " + requestedComponent.m_id + ", " + requestedComponent.m_instance +
                                     " (" + NAMsgUtil.instance().getComponentName(requestedComponent.m_id)
                                     + dualOptString + ") " + m_parent.translate("value") + ": " + compVal);
                else
                  m_parent.printlnTrace(m_parent.translate("outCompID") + ": " + requestedComponent.m_id + ", " + requestedComponent.m_instance +
                                     " (" + NAMsgUtil.instance().getComponentName(requestedComponent.m_id)
                                     + dualOptString + ") " + m_parent.translate("value") + ": " +
                                     m_parent.translate("CompNotFound"));
              }  // if tracing output
            }  // for
          }
        }
        else
        {
          // Spool error message providing NA Engine ID and its textual description
          String sError = m_NASvcProvider.getError();
          m_errKey      = "vendorErr";
          m_errObjArray = new Object[]{sError != null ? sError : translate("noSvcProviderMsg")};
          m_parent.printlnLog(translate(m_errKey, m_errObjArray), 0);
          result.setError(m_errKey, m_errObjArray);
        }
      }
      // No service provider available
      else
      {
        // Report the service provider creation error in the result
        if (m_errKey != null)
          result.setError(m_errKey, m_errObjArray);
      }  // else

    }  // try
    catch (Exception e)
    {
      m_errKey      = "svrProcessReq";
      m_errObjArray = new Object[]{e};
      result.setError(m_errKey, m_errObjArray);
      m_parent.printlnLog(translate(m_errKey, m_errObjArray), 1);
      m_parent.logException(e, INCLUDE_STACK_TRACE, 0);
    }
    catch (Throwable t)
    {
      m_errKey      = "svrProcessReq";
      m_errObjArray = new Object[]{t};
      result.setError(m_errKey, m_errObjArray);
      m_parent.printlnLog(translate(m_errKey, m_errObjArray), 1);
      m_parent.logException(t, INCLUDE_STACK_TRACE, 0);
    }

    return true;

  }  // processNARequest


  /*************************************
   *
   * getRemoteHostName
   *
   * Return name of remote client
   *
   *************************************/
  public String getRemoteHostName()
  {
    return m_remoteClientName;
  }  // getRemoteHostName

  private static boolean isAcceptedClassName(String name)
  {
    String n = name;
    while (n.startsWith("["))
      n = n.substring(1);
    if (n.length() == 1)
      return true;   // primitive array element
    if (n.startsWith("L") && n.endsWith(";"))
      n = n.substring(1, n.length() - 1);
    if (n.startsWith("oracle.wh.nas."))
      return true;
    String[] pkgs = {"java.lang.", "java.util.", "java.math."};
    for (int i = 0; i < pkgs.length; i++)
    {
      if (n.startsWith(pkgs[i]) && n.indexOf('.', pkgs[i].length()) == -1)
        return true;
    }
    return false;
  }

  public String translate(String key) {
    return Nls.getNLSString(key);
  }

  public String translate(String key, Object[] args) {
    return Nls.getNLSString(key, args); 
  }

}  // class ClientHandler
