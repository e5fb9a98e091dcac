package oracle.wh.nas.svr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import oracle.wh.nas.msg.Nls;

/*************************************
 *
 * NASvr
 *
 * The name and address server.  Reads its properties file, loads the
 * service provider class, accepts client connections on its port and
 * serves each with a ClientHandler on a pool of client threads.  A handler
 * that gives up its thread with its connection still active waits in the
 * queue for the next free thread.  The server stops on a soft shutdown
 * once the last client has gone, or at once on a hard shutdown.
 *
 * Usage: NASvr [properties file]
 * Without an argument the NASvr.properties shipped beside this class is
 * read.  Properties: PORT, CLIENT_THREADS (1-300), SOCKET_TIMEOUT
 * (seconds, at least 60), TRACE_LEVEL (0 or 1), NAS_HOME (directory of
 * the log and trace files) and NAME_ADDR_SVC_CLASS (the service provider
 * class; else the environment variable of that name).
 *
 *************************************/
public class NASvr
{
  // Number of threads serving clients
  public int                m_cThreads = 10;

  // Number of clients connected
  public int                m_cntClients = 0;

  // Trace level: 0 off, 1 on
  public int                m_traceLevel = 0;

  private static final String PROPERTIES_FILE = "NASvr.properties";
  private static final String LOG_FILE        = "nas.log";
  private static final String TRACE_FILE      = "nas_trace.log";
  private static final int    HARD_SHUTDOWN_WAIT = 10000;
  private static final boolean INCLUDE_STACK_TRACE = true;

  private int               m_port;
  private int               m_socketTimeout = 600;
  private File              m_nasHome;
  private String            m_repository;
  private String            m_svcProviderClassName;
  private Class             m_svcProviderClass;
  private String            m_errKey;
  private Object[]          m_errObjArray;

  private ServerSocket      m_serverSocket;
  private long              m_clientNumber = 0;
  private LinkedList        m_handlerQueue = new LinkedList();
  private Hashtable         m_clientSockets = new Hashtable();
  private boolean           m_softShutdown = false;
  private boolean           m_hardShutdown = false;
  private boolean           m_stopped = false;
  private PrintWriter       m_log;
  private PrintWriter       m_trace;


  public static void main(String[] args)
  {
    NASvr svr = new NASvr();
    if (!svr.start(args.length > 0 ? args[0] : null))
    {
      svr.printlnLogTranslated("svrStartErr", 1);
      svr.closeLogs();
      System.exit(1);
    }
    svr.serve();
    System.exit(0);
  }


  /*************************************
   *
   * start
   *
   * Read the properties, open the log, load the service provider class,
   * open the server socket and start the client threads.
   *
   *************************************/
  boolean start(String propertiesFile)
  {
    printlnLogTranslated("startupInProgress", 0);

    Properties props = new Properties();
    String propsName = (propertiesFile != null) ? propertiesFile : PROPERTIES_FILE;
    try
    {
      InputStream in = (propertiesFile != null) ? new FileInputStream(propertiesFile) :
                                                  NASvr.class.getResourceAsStream(PROPERTIES_FILE);
      if (in == null)
        throw new FileNotFoundException(propsName);
      try
      {
        props.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (FileNotFoundException e)
    {
      printlnLogTranslated("propertiesNotFound", new Object[]{propsName}, 1);
      return false;
    }
    catch (IOException e)
    {
      printlnLogTranslated("IOreadExcepPropfile", new Object[]{propsName, e}, 1);
      return false;
    }

    // NAS home: where the log and trace files are written
    String home = props.getProperty("NAS_HOME");
    if (home == null || home.trim().length() == 0)
    {
      printlnLogTranslated("nullNASHome", 1);
      return false;
    }
    m_nasHome = new File(home.trim());
    if (!m_nasHome.isDirectory())
    {
      printlnLogTranslated("NASHomeNotFound", new Object[]{home}, 1);
      return false;
    }

    String value = props.getProperty("PORT", "").trim();
    m_port = parseInt(value);
    if (m_port <= 1024 || m_port > 65535)
    {
      printlnLogTranslated("invalidPort", new Object[]{value}, 1);
      return false;
    }

    value = props.getProperty("CLIENT_THREADS", String.valueOf(m_cThreads)).trim();
    m_cThreads = parseInt(value);
    if (m_cThreads < 1 || m_cThreads > 300)
    {
      printlnLogTranslated("invalidClientThreads", new Object[]{value}, 1);
      return false;
    }

    value = props.getProperty("SOCKET_TIMEOUT", String.valueOf(m_socketTimeout)).trim();
    m_socketTimeout = parseInt(value);
    if (m_socketTimeout <= 0)
    {
      printlnLogTranslated("invalidSocketTO", new Object[]{value}, 1);
      return false;
    }

    // host:port:service of the runtime repository whose owner may shut the server down
    m_repository = props.getProperty("REPOSITORY", "").trim();

    value = props.getProperty("TRACE_LEVEL", "0").trim();
    if (!value.equals("0") && !value.equals("1"))
    {
      printlnLogTranslated("invalidTraceLevel", new Object[]{value}, 1);
      return false;
    }
    m_traceLevel = Integer.parseInt(value);

    try
    {
      m_log = new PrintWriter(new FileWriter(new File(m_nasHome, LOG_FILE), true));
    }
    catch (IOException e)
    {
      printlnLogTranslated("IOwriteExcep", new Object[]{new File(m_nasHome, LOG_FILE), e}, 1);
      return false;
    }
    printlnLog("", 0);
    printlnLogTranslated("logTitle", 0);
    printlnLogTranslated("startTime", new Object[]{new Date()}, 0);

    if (m_socketTimeout < 60)
    {
      printlnLogTranslated("lowSocketTO", new Object[]{String.valueOf(m_socketTimeout)}, 0);
      m_socketTimeout = 60;
    }

    loadSvcProviderClass(props);

    try
    {
      m_serverSocket = new ServerSocket(m_port);
    }
    catch (BindException e)
    {
      printlnLogTranslated("svrSktBind", new Object[]{String.valueOf(m_port)}, 1);
      return false;
    }
    catch (IOException e)
    {
      printlnLogTranslated("svrSktOpen", new Object[]{e}, 1);
      logException(e, INCLUDE_STACK_TRACE, 0);
      return false;
    }

    for (int i = 0; i < m_cThreads; i++)
    {
      Thread t = new Thread(new Runnable()
      {
        public void run()
        {
          serveClients();
        }
      }, "NASvr client thread " + (i + 1));
      t.setDaemon(true);
      t.start();
    }

    printlnLogTranslated("startupSuccessful", 0);
    printlnLogTranslated("svrStartStat", new Object[]{new Date()}, 0);
    printlnLog(translate("port") + ": " + m_port, 0);
    return true;
  }  // start

  // The number a property gives, or 0 (not valid for any of them) when it is no number
  private static int parseInt(String value)
  {
    try
    {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }


  /*************************************
   *
   * loadSvcProviderClass
   *
   * Load the service provider class; on failure keep the error for the
   * client handlers to report.
   *
   *************************************/
  private void loadSvcProviderClass(Properties props)
  {
    m_svcProviderClassName = props.getProperty("NAME_ADDR_SVC_CLASS");
    if (m_svcProviderClassName == null || m_svcProviderClassName.trim().length() == 0)
      m_svcProviderClassName = System.getenv("NAME_ADDR_SVC_CLASS");
    if (m_svcProviderClassName == null || m_svcProviderClassName.trim().length() == 0)
    {
      printlnLogTranslated("svcProviderClassNotSpecified", 1);
      return;
    }
    m_svcProviderClassName = m_svcProviderClassName.trim();

    printlnLogTranslated("svcProviderClass", new Object[]{m_svcProviderClassName}, 0);
    printlnLogTranslated("adapterLoading", 0);
    try
    {
      m_svcProviderClass = Class.forName(m_svcProviderClassName);
    }
    catch (ClassNotFoundException e)
    {
      m_errKey = "svcProviderInvalidClassSpec";
      m_errObjArray = new Object[]{m_svcProviderClassName};
    }
    catch (LinkageError e)
    {
      m_errKey = "NAS-00070";
      m_errObjArray = new Object[]{e};
    }
    if (m_errKey != null)
      printlnLogTranslated(m_errKey, m_errObjArray, 1);
  }  // loadSvcProviderClass


  /*************************************
   *
   * serve
   *
   * Accept client connections until a shutdown closes the server
   * socket, then wait for the clients as the shutdown requires.
   *
   *************************************/
  void serve()
  {
    while (true)
    {
      Socket s;
      try
      {
        s = m_serverSocket.accept();
      }
      catch (IOException e)
      {
        if (isShuttingDown())
          break;
        printlnLogTranslated("clientSktErr", 1);
        logException(e, INCLUDE_STACK_TRACE, 0);
        continue;
      }

      ClientHandler handler = new ClientHandler(this, s, m_socketTimeout * 1000, ++m_clientNumber);
      if (handler.m_connectionActive)
      {
        m_clientSockets.put(handler, s);
        queueHandler(handler);
      }
      else
      {
        try
        {
          s.close();
        }
        catch (IOException e)
        {
          // the connection has failed already
        }
      }
    }

    synchronized (this)
    {
      if (m_hardShutdown)
      {
        // Close the other clients' connections; their handlers then end
        Enumeration handlers = m_clientSockets.keys();
        while (handlers.hasMoreElements())
        {
          ClientHandler handler = (ClientHandler)handlers.nextElement();
          if (handler.m_connectionActive)
          {
            try
            {
              ((Socket)m_clientSockets.get(handler)).close();
            }
            catch (IOException e)
            {
              logException(e, INCLUDE_STACK_TRACE, 0);
            }
          }
        }
      }

      long hardDeadline = System.currentTimeMillis() + HARD_SHUTDOWN_WAIT;
      int lastCount = -1;
      while (m_cntClients > 0)
      {
        long wait = 0;
        if (m_hardShutdown)
        {
          wait = hardDeadline - System.currentTimeMillis();
          if (wait <= 0)
            break;
        }
        if (m_cntClients != lastCount)
        {
          lastCount = m_cntClients;
          if (m_cntClients == 1)
            printlnLogTranslated("exitWaitLast", 0);
          else
            printlnLogTranslated("exitWaitCnt", new Object[]{String.valueOf(m_cntClients)}, 0);
        }
        try
        {
          wait(wait);
        }
        catch (InterruptedException e)
        {
          break;
        }
      }
    }

    printlnLogTranslated("sendingShutdownMsg", 0);
    synchronized (m_handlerQueue)
    {
      m_stopped = true;
      m_handlerQueue.notifyAll();
    }
    printlnLogTranslated("svrStopStat", new Object[]{new Date()}, 0);
    printlnLogTranslated("shutdownSuccessful", 0);
    closeLogs();
  }  // serve


  /*************************************
   *
   * serveClients
   *
   * Body of a client thread: run the queued handlers; a handler that
   * returns with its connection active goes back to the end of the queue.
   *
   *************************************/
  private void serveClients()
  {
    while (true)
    {
      ClientHandler handler;
      synchronized (m_handlerQueue)
      {
        while (m_handlerQueue.isEmpty())
        {
          if (m_stopped)
            return;
          try
          {
            m_handlerQueue.wait();
          }
          catch (InterruptedException e)
          {
            return;
          }
        }
        handler = (ClientHandler)m_handlerQueue.removeFirst();
      }

      try
      {
        handler.run();
      }
      catch (Throwable t)
      {
        logException(t, INCLUDE_STACK_TRACE, 1);
        m_clientSockets.remove(handler);
        continue;
      }

      if (handler.m_connectionActive)
        queueHandler(handler);
      else
        m_clientSockets.remove(handler);
    }
  }  // serveClients

  private void queueHandler(ClientHandler handler)
  {
    synchronized (m_handlerQueue)
    {
      m_handlerQueue.addLast(handler);
      m_handlerQueue.notify();
    }
  }


  /*************************************
   *
   * Shutdown
   *
   *************************************/

  // Stop accepting clients; the server stops when the last one has gone
  public synchronized void softShutdown()
  {
    m_softShutdown = true;
    closeServerSocket();
    notifyAll();
  }

  // Stop accepting clients and close the other clients' connections
  public synchronized void hardShutdown()
  {
    m_hardShutdown = true;
    closeServerSocket();
    notifyAll();
  }

  private synchronized boolean isShuttingDown()
  {
    return m_softShutdown || m_hardShutdown;
  }

  private void closeServerSocket()
  {
    try
    {
      if (m_serverSocket != null)
        m_serverSocket.close();
    }
    catch (IOException e)
    {
      printlnLogTranslated("shutdownIOErr", new Object[]{e}, 1);
    }
  }


  /*************************************
   *
   * Client counting
   *
   *************************************/

  public synchronized void incrementClientCount()
  {
    m_cntClients++;
  }

  public synchronized void decrementClientCount()
  {
    m_cntClients--;
    notifyAll();
  }

  public synchronized int getClientCount()
  {
    return m_cntClients;
  }

  public String getRepository()
  {
    return m_repository;
  }


  /*************************************
   *
   * Service provider
   *
   *************************************/

  public String getSvcProviderClassName()
  {
    return m_svcProviderClassName;
  }

  public boolean serviceProviderCreated()
  {
    return m_svcProviderClass != null;
  }

  public Class getSvcProviderClass()
  {
    return m_svcProviderClass;
  }

  public String getErrorKey()
  {
    return m_errKey;
  }

  public Object[] getErrorObjArray()
  {
    return m_errObjArray;
  }


  /*************************************
   *
   * Messages, log and trace
   *
   *************************************/

  public String translate(String key)
  {
    return Nls.getNLSString(key);
  }

  public String translate(String key, Object[] args)
  {
    return Nls.getNLSString(key, args);
  }

  // Write a line to the log and the console; level 1 marks an error
  public synchronized void printlnLog(Object msg, int level)
  {
    PrintStream console = (level >= 1) ? System.err : System.out;
    console.println(msg);
    if (m_log != null)
    {
      m_log.println(msg);
      m_log.flush();
    }
  }

  public void printlnLogTranslated(String key, int level)
  {
    printlnLog(translate(key), level);
  }

  public void printlnLogTranslated(String key, Object[] args, int level)
  {
    printlnLog(translate(key, args), level);
  }

  // Write an exception to the console and the log, with its stack trace in the log if asked
  public synchronized void logException(Throwable e, boolean includeStackTrace, int level)
  {
    if (includeStackTrace && m_log != null)
    {
      ((level >= 1) ? System.err : System.out).println(e);
      e.printStackTrace(m_log);
      m_log.flush();
    }
    else
      printlnLog(e.toString(), level);
  }

  // Write a line to the trace file, opened at the first line
  public synchronized void printlnTrace(String msg)
  {
    if (m_trace == null)
    {
      try
      {
        m_trace = new PrintWriter(new FileWriter(new File(m_nasHome, TRACE_FILE), true));
        m_trace.println(translate("traceTitle"));
        m_trace.println(translate("startTime", new Object[]{new Date()}));
      }
      catch (IOException e)
      {
        printlnLogTranslated("traceWriteErr", 1);
        return;
      }
    }
    m_trace.println(msg);
    m_trace.flush();
  }

  private synchronized void closeLogs()
  {
    if (m_trace != null)
      m_trace.close();
    if (m_log != null)
      m_log.close();
    m_trace = null;
    m_log = null;
  }

}  // class NASvr
