/*
 * Checks the static helpers of DatabaseObjectStatusManager against a live database. connect
 * creates user TARGET with table sales and its primary key sales_pk. The tests then ask for the
 * database version and for the status of that table and that constraint, and of absent ones,
 * expecting 10001 for the objects that exist and 10003 for the missing ones.
 */
package oracle.wh.runtime.platform.adapter.odb;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseObjectStatusManagerTest
{
  @ClassRule
  public static TemporaryFolder s_dir = new TemporaryFolder();

  private static Connection s_conn;

  @BeforeClass
  public static void connect() throws Exception
  {
    // The property is set before any connection is opened and points at a folder that JUnit
    // removes after the class.
    System.setProperty("oracle.standin.dir", s_dir.getRoot().getAbsolutePath());
    DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
    Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:tgt", "sys", "change_on_install");
    try {
      sys.createStatement().execute("create user target identified by target");
    } finally {
      sys.close();
    }
    s_conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:tgt", "target", "target");
    s_conn.createStatement().executeQuery("create table sales(id number constraint sales_pk primary key)");
  }

  @AfterClass
  public static void close() throws Exception
  {
    s_conn.close();
  }

  @Test
  public void databaseVersionIs102()
  {
    assertEquals("10.2", DatabaseObjectStatusManager.getDatabaseVersion(s_conn));
  }

  @Test
  public void statusOfTablesAndConstraints() throws Exception
  {
    // The table lookups pass the owner as TARGET, while the constraint lookup passes target; both
    // are expected to find the object.
    assertEquals(10001, DatabaseObjectStatusManager.getObjectStatus(s_conn, "sales", "Table", "TARGET", "RT"));
    assertEquals(10003, DatabaseObjectStatusManager.getObjectStatus(s_conn, "no_such", "Table", "TARGET", "RT"));
    assertEquals(10001, DatabaseObjectStatusManager.getConstraintStatus(s_conn, "sales_pk", "target"));
    assertEquals(10003, DatabaseObjectStatusManager.getConstraintStatus(s_conn, "no_such_pk", "target"));
  }
}
