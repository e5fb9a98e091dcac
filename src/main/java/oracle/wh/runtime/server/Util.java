/*
 * Helpers for server-side runtime code: they read JVM system properties to report the Oracle home,
 * a short server version and an operating-system family. They also start the runtime service as an
 * external process and wait for it to become available. Startup is judged by polling the
 * service_available procedure through the default connection while watching whether the process
 * has exited.
 */
package oracle.wh.runtime.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public class Util
{
  public static String getOracleHome() throws SQLException
  {
    Properties props = System.getProperties();
    String result = props.getProperty("oracle.aurora.rdbms.oracle_home");
    // Strips at most one trailing separator, so "/u01/oracle/" becomes "/u01/oracle"; a missing
    // property makes this line throw NullPointerException.
    if (result.endsWith(File.separator)) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  public static String getServerVersion() throws SQLException
  {
    String result = null;
    Properties props = System.getProperties();
    String version = props.getProperty("oracle.server.version");

    if (version.startsWith("10.2")) {
      result = "10.2";
    }
    else if (version.startsWith("10.1")) {
      result = "10.1";
    }
    else if (version.startsWith("9.2.")) {
      result = "9.2";
    }
    else if (version.startsWith("9.0.")) {
      result = "9.0";
    }
    else if (version.startsWith("8.1.")) {
      result = "8.1";
    }
    else {
      throw new SQLException("Incompatible server version: " + version);
    }
    return result;
  }

  public static String getOperatingSystem() throws SQLException
  {
    String result = null;
    Properties props = System.getProperties();
    String osName = props.getProperty("os.name");
    // Only an exact "Windows NT" maps to NT; every other os.name value is reported as Unix.
    if (osName.equals("Windows NT")) {
      result = "NT";
    }
    else {
      result = "Unix";
    }
    return result;
  }

  // returns 1 if the service process is still running, 0 if it has exited
  public static int execRuntimeService(String command, String input)
    throws SQLException, IOException
  {
    // The command string is split on white space by Runtime.exec, so arguments containing spaces
    // cannot be passed as one argument.
    Process process = Runtime.getRuntime().exec(command);

    InputStream errStm = process.getErrorStream();
    InputStream outStm = process.getInputStream();
    // Both pipes are read on background threads so the child never blocks on a full pipe.
    StringBuffer errBuf = new StringBuffer();
    StringBuffer outBuf = new StringBuffer();
    Thread errReader = drain(errStm, errBuf);
    Thread outReader = drain(outStm, outBuf);

    // Input, when given, is written to the process's stdin before polling starts.
    if (process != null && input != null) writeInput(process, input);

    Integer code = null;
    boolean avail = false;
    int s = 0;
    // Polls every 2 seconds for at most 60 rounds (about two minutes), stopping as soon as the
    // service reports available or the process exits.
    while (code == null && !avail && s < 60) {
      try { Thread.sleep(2000); } catch (Exception ignore) {};
      // check service availability before process, for efficiency
      avail = isServiceAvailable();
      code = getExitCode(process);
      s++;
    }

    // Only an unavailable service is an error; if the process exited but the service is available,
    // the call still succeeds.
    if (!avail) {
      // q. what if code == 0? A. cannot assume exit.
      // q. check process for validity? A. no problem will be noted in exitValue
      if (code != null) {
        try { errReader.join(); outReader.join(); } catch (InterruptedException ignore) {}
      }
      String errText = errBuf.toString();
      String outText = outBuf.toString();
      if (code == null) {
        throw new IOException("service startup timeout: err=" + errText +
                              " : out=" + outText);
      } else {
        throw new IOException("service early exit: code=" + code.intValue() +
                              " : err=" + errText + " : out=" + outText);
      }
    }

    // 1 means the service came up while the process was still running; 0 means it came up and the
    // process had already exited.
    return code == null ? 1 : 0;
  }

  /**
   * Write errors are ignored; the stream is flushed but left open, so the child never sees end of
   * input from here.
   */
  private static void writeInput(Process process, String input)
  {
    try {
      OutputStream outstm = process.getOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(outstm);
      if (writer != null) {
        writer.write(input);
        writer.flush();
      }
    }
    catch (Exception except) {
    }
  }

  /**
   * Process.exitValue throws IllegalThreadStateException while the process runs, so null means
   * still running and a value means it has exited.
   */
  private static Integer getExitCode(Process process)
  {
    Integer result = null;
    try {
      int code = process.exitValue();
      result = new Integer(code);
    }
    catch (IllegalThreadStateException except) {
      except.getMessage();
    }
    return result;
  }

  /**
   * Calls the service_available procedure; only an OUT value of exactly 1 counts as available.
   */
  private static boolean isServiceAvailable() throws SQLException
  {
    boolean result = false;

    Connection conn = DriverManager.getConnection("jdbc:default:connection:");

    CallableStatement stmt = conn.prepareCall("{call service_available(?)}");
    try {
      stmt.registerOutParameter(1, Types.INTEGER);
      stmt.execute();
      int resultFlag = stmt.getInt(1);
      result = resultFlag == 1;
    }
    finally {
      stmt.close();
    }
    return result;
  }

  /**
   * Reads the stream on a daemon thread until end of stream, keeping at most the first 500
   * characters in text.
   */
  private static Thread drain(final InputStream stream, final StringBuffer text)
  {
    Thread reader = new Thread() {
      public void run() {
        try {
          int ch;
          while ((ch = stream.read()) >= 0) {
            if (text.length() < 500) text.append((char)ch);
          }
        }
        catch (IOException ignore) {
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
    return reader;
  }
}
