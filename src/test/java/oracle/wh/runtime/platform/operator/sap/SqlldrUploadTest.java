/*
 * Exercises SqlldrUpload against a database reached through the Oracle JDBC driver. Before each
 * test, a user RTS1 and an empty CITIES table are created, and an executable sqlldr shell script
 * is written into a temporary bin folder. upload() writes a data file and a control file that
 * appends to CITIES, then builds an SqlldrUpload from that bin folder, the control file and a log
 * path. Each test checks what upload() returns, the log text, and the row count that rows() reads
 * back.
 */
package oracle.wh.runtime.platform.operator.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlldrUploadTest
{
  private static final String URL = "jdbc:oracle:thin:@//dbhost.example:1521/ora920";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File bin;

  @Before
  public void createTableAndSqlldr() throws Exception
  {
    File db = tmp.newFolder("db");
    // The same folder is handed to the sqlldr script through JAVA_OPTS, so this JVM and the loader
    // process share it; forgetFolder clears the property after each test.
    System.setProperty("oracle.standin.dir", db.getPath());
    DriverManager.registerDriver(new OracleDriver());
    try (Connection sys = DriverManager.getConnection(URL, "sys", "change_on_install"))
    {
      sys.createStatement().execute("CREATE USER RTS1 IDENTIFIED BY rts1pw");
    }
    try (Connection c = DriverManager.getConnection(URL, "RTS1", "rts1pw"))
    {
      c.createStatement().execute("CREATE TABLE CITIES (ID NUMBER, NAME VARCHAR2(30), COUNTRY VARCHAR2(30))");
    }
    // sqlldr as the user has it: the stand-in, with the database folder and this build's classes
    bin = tmp.newFolder("bin");
    File sqlldr = new File(bin, "sqlldr");
    // The script exports this JVM's classpath and java.home and execs stubs/bin/sqlldr, resolved
    // against the working directory, passing every argument through with "$@".
    Files.write(sqlldr.toPath(), ("#!/bin/sh\n"
        + "JAVA_OPTS='-Doracle.standin.dir=" + db.getPath() + "' CLASSPATH='" + System.getProperty("java.class.path")
        + "' JAVA_HOME='" + System.getProperty("java.home") + "' exec '"
        + new File("stubs/bin/sqlldr").getAbsolutePath() + "' \"$@\"\n").getBytes("UTF-8"));
    // Without the executable bit the loader could not be launched from bin.
    sqlldr.setExecutable(true);
  }

  @After
  public void forgetFolder()
  {
    System.clearProperty("oracle.standin.dir");
  }

  private SqlldrUpload upload(String data) throws Exception
  {
    // Both files are rewritten on each call at the temporary root, and the bad-file test expects
    // the rejected record in cities.bad beside them.
    File dat = new File(tmp.getRoot(), "cities.dat");
    File ctl = new File(tmp.getRoot(), "cities.ctl");
    Files.write(dat.toPath(), data.getBytes("UTF-8"));
    // OPTIONALLY ENCLOSED BY lets a quoted field such as "Washington, D.C." keep its comma, so
    // that line still splits into three fields.
    Files.write(ctl.toPath(), ("LOAD DATA\nINFILE '" + dat.getPath() + "'\nAPPEND\nINTO TABLE CITIES\n"
        + "FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"'\n(ID, NAME, COUNTRY)\n").getBytes("UTF-8"));
    // Host, port, service and credentials match the URL and the RTS1 user; the first and ninth
    // arguments are passed as null.
    return new SqlldrUpload(null, "RTS1", "rts1pw", "dbhost.example", "1521", "ora920", bin.getPath(), ctl.getPath(),
                            null, new File(tmp.getRoot(), "cities.log").getPath());
  }

  private static int rows() throws Exception
  {
    try (Connection c = DriverManager.getConnection(URL, "RTS1", "rts1pw"))
    {
      // COUNT(*) always yields exactly one row, so the result of next() need not be checked.
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM CITIES");
      rs.next();
      return rs.getInt(1);
    }
  }

  @Test
  public void loadsACommaSeparatedFile() throws Exception
  {
    SqlldrUpload up = upload("1,Lisbon,Portugal\n2,\"Washington, D.C.\",USA\n3,Oslo,Norway\n");
    assertTrue(up.upload());
    // The log is the assertion message, so a failure prints it in full.
    assertTrue(up.getLog(), up.getLog().contains("  3 Rows successfully loaded.\n"));
    assertEquals(3, rows());
  }

  @Test
  public void aBadRowGoesToTheBadFile() throws Exception
  {
    SqlldrUpload up = upload("1,Lisbon,Portugal\ntwo,Paris,France\n3,Oslo,Norway\n");
    // One rejected record makes upload() return false even though the other two rows load, as
    // rows() then shows with 2.
    assertFalse(up.upload());
    assertTrue(up.getLog(), up.getLog().contains("Record 2: Rejected - Error on table CITIES, column ID.\nORA-01722: invalid number"));
    assertTrue(up.getLog(), up.getLog().contains("  1 Row not loaded due to data errors.\n"));
    // Only the rejected record reaches the bad file, with its trailing newline.
    assertEquals("two,Paris,France\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "cities.bad").toPath()), "UTF-8"));
    assertEquals(2, rows());
  }
}
