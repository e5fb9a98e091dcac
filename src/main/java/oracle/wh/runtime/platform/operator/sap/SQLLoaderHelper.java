/*
 * Builds the command line for the sqlldr loader and runs it as a child process.
 * createSQLLoaderCommand puts together the executable path, the control and log file arguments and
 * a userid from createConnectString. execCommand starts the command and polls until it exits,
 * draining stdout and stderr as it goes, then hands both texts back through the caller's Vector.
 * readFile reads a text file, such as the loader's log, into one string. All members are static
 * and keep no shared state between calls.
 */
package oracle.wh.runtime.platform.operator.sap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

public class SQLLoaderHelper
{
  /**
   * Capacity in chars of each BufferedReader that execCommand wraps around the child's output and
   * error streams.
   */
  private static final int BUFSIZE         = 800000;
  /**
   * Milliseconds execCommand sleeps between exit checks while the child is still running.
   */
  private static final int SLEEP_INTERVAL  = 50;
  private static final boolean _DEBUG1 = false;

  public SQLLoaderHelper()
  {
  }

  /**
   * Returns user/password@target, where target is tnsName when it is non-empty and otherwise a TCP
   * descriptor built from host, port and service; e.g. ("", "u", "p", "h", "1521", "svc") on a
   * non-Windows host gives
   * u/p@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=svc))),
   * and tnsName "orcl" gives u/p@orcl.
   */
  public static String createConnectString(String tnsName,
                                           String userName, String password,
                                           String host, String port,
                                           String service)
  {
    StringBuffer result = new StringBuffer(500);
    if (System.getProperty("os.name").startsWith("Windows"))
    {
      result.append(userName); result.append('/'); result.append(password); result.append('@');
      if (tnsName != null && tnsName.length() > 0)
      {
        result.append(tnsName);
      }
      else
      {
        // The Windows descriptor has the same text as the other branch but with a backslash before
        // every parenthesis and equals sign.
        result.append("\\(DESCRIPTION\\=\\(ADDRESS_LIST\\="
                      + "\\(ADDRESS\\=\\(PROTOCOL\\=TCP\\)\\(HOST\\=")   ;
        result.append(host);        result.append("\\)\\(PORT\\=");
        result.append(port);        result.append("\\)\\)\\)\\(CONNECT_DATA\\"
                      + "=\\(SERVICE_NAME\\=")   ;
        result.append(service);     result.append("\\)\\)\\)");
      }
    }
    else
    {
      result.append(userName); result.append('/'); result.append(password); result.append('@');
      if (tnsName != null && tnsName.length() > 0)
      {
        result.append(tnsName);
      }
      else
      {
        result.append("(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=");
        result.append(host);   result.append(")(PORT=");  result.append(port);   result.append(")))");
        result.append("(CONNECT_DATA=(SERVICE_NAME="); result.append(service);  result.append(")))");
      }
    }
    return result.toString();
  }

  public static String createSQLLoaderCommand(String tnsName,
                                              String userName, String password,
                                              String host, String port,
                                              String service,
                                              String sqlldr_directory,
                                              String ctlFilePath,
                                              String dataFilePath,
                                              String logFilePath
                                             )
  {
    String s;
    // Adds a separator only when one is missing, so "/opt/bin" and "/opt/bin/" both become
    // "/opt/bin/".
    if (sqlldr_directory.endsWith(File.separator)) {
      s = sqlldr_directory;
    } else {
      s = new StringBuffer().append(sqlldr_directory).append(File.separator)
          .toString();
    }

    if (System.getProperty("os.name").startsWith("Windows"))
    {
      s = new StringBuffer().append(s).append("SQLLDR.EXE control=\"").toString();
    }
    else
      s = new StringBuffer().append(s).append("sqlldr control=\"").toString();

    // With tnsName "orcl" on a non-Windows host this yields /opt/bin/sqlldr control="a.ctl"
    // userid="u/p@orcl" log="a.log"; Windows uses SQLLDR.EXE in place of sqlldr.
    s = new StringBuffer().append(s).append(ctlFilePath).append("\" userid=\"")
        .append(createConnectString(tnsName, userName, password, host, port, service))
        .append("\" log=\"").append(logFilePath).append("\"").toString();


    return s;
  }


  /**
   * Returns the child's exit code, or -1 if exec gives back no process, and appends two strings to
   * stdio: stdout first, then stderr. IOException from exec or from reading propagates to the
   * caller.
   */
  public static int execCommand(String command, Vector stdio) throws IOException
  {
    int result = -1;
    Process m_process = null;
    int ch = -1;
    StringBuffer inBuff = new StringBuffer();
    StringBuffer errBuff = new StringBuffer();
    m_process = Runtime.getRuntime().exec(command);
    if (m_process == null)
      return result;

    BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream()), BUFSIZE);
    BufferedReader err = new BufferedReader(new InputStreamReader(m_process.getErrorStream()), BUFSIZE);

    // poll until the process has exited, draining its output on every pass
    for (;;)
    {
      try
      {
        // exitValue throws IllegalThreadStateException while the child is still running, so
        // reaching break means it has exited.
        result = m_process.exitValue();
        break;

      }
      catch (IllegalThreadStateException e)
      {
        try
        {
          // An interrupt is swallowed and polling simply continues.
          Thread.sleep(SLEEP_INTERVAL);
        }
        catch (InterruptedException ie)
        {
        }

      }
      finally
      {
        // The ready() test reads only what is available without blocking, and emptying both pipes
        // on every pass keeps the child from stalling on a full pipe. This also runs on the final
        // pass.
        while (in.ready() && (ch = in.read()) != -1)
        {
          inBuff.append((char)ch);
        }
        while (err.ready() && (ch = err.read()) != -1)
        {
          errBuff.append((char)ch);
        }
      }

    }
    // After exit, both streams are read to end-of-stream to collect any output still buffered.
    while ((ch = in.read()) != -1)
    {
      inBuff.append((char)ch);
    }
    while ((ch = err.read()) != -1)
    {
      errBuff.append((char)ch);
    }
    closeReader(err);
    closeReader(in);

    if (m_process != null)
    {
      m_process.destroy();
    }

    stdio.add(inBuff.toString());
    stdio.add(errBuff.toString());

    return result;

  }

  /**
   * Closes the reader if it is non-null and ignores any exception from close.
   */
  private static void closeReader(Reader reader)
  {
    try
    {
      if (reader != null)
        reader.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Joins the lines with "\n" after each, including the last, so line endings become "\n" and an
   * empty file gives "". An IOException from opening or reading is passed to the caller.
   */
  public static String readFile(String filePath) throws IOException
  {
    StringBuffer buffer = new StringBuffer(1024);
    BufferedReader reader = new BufferedReader(new FileReader(filePath));
    String line = reader.readLine();
    while (line != null)
    {
      buffer.append(new StringBuffer().append(line).append("\n").toString());
      line = reader.readLine();
    }
    reader.close();

    return buffer.toString();
  }

}
