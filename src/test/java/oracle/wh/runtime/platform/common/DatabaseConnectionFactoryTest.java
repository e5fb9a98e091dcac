/*
 * Checks DatabaseConnectionFactory against a local database. Before anything connects, the
 * temporary folder's path is set as the oracle.standin.dir system property. createUser registers
 * the driver and creates rt_owner once as SYS; the tests then open connections through the factory
 * by host, port, service, user and password, and close them through it.
 */
package oracle.wh.runtime.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConnectionFactoryTest
{
  @ClassRule
  public static TemporaryFolder s_dir = new TemporaryFolder();

  @BeforeClass
  public static void createUser() throws Exception
  {
    // Set before the driver is registered and before any connection is opened.
    System.setProperty("oracle.standin.dir", s_dir.getRoot().getAbsolutePath());
    DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
    Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ORCL", "sys", "change_on_install");
    try {
      sys.createStatement().execute("create user rt_owner identified by Secret");
    } finally {
      sys.close();
    }
  }

  @Test
  public void openReachesTheUsersSchema() throws Exception
  {
    // The password is checked without regard to case, as the database does.
    Connection conn = DatabaseConnectionFactory.open(null, "dbhost", "1521", "orcl", "RT_OWNER", null, "SECRET");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute("create table t(x number)");
      ResultSet rs = stmt.executeQuery("select count(*) from user_objects where object_name = 'T'");
      rs.next();
      assertEquals(1, rs.getInt(1));
      // User name and global name come back upper-case, although the service was given as orcl.
      assertEquals("RT_OWNER", DatabaseConnectionFactory.getSessionUserName(conn));
      assertEquals("ORCL", DatabaseConnectionFactory.getGlobalName(conn));
    } finally {
      DatabaseConnectionFactory.close(conn);
    }
  }

  @Test
  public void wrongPasswordIsRefusedWithInvalidLogon() throws Exception
  {
    try {
      DatabaseConnectionFactory.open(null, "dbhost", "1521", "orcl", "RT_OWNER", null, "wrong");
      fail("logged on with a wrong password");
    } catch (SQLException except) {
      // 1017 is the database's error code for an invalid username or password.
      assertEquals(1017, except.getErrorCode());
    }
  }

  @Test
  public void enableRuntimeRolesNeedsThePasswordOfAProtectedRole() throws Exception
  {
    Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/orcl", "SYS", "change_on_install");
    try {
      Statement stmt = sys.createStatement();
      stmt.execute("create role owb_o_rep");
      stmt.execute("create role guarded identified by pw");
      stmt.execute("grant owb_o_rep, guarded to rt_owner");
    } finally {
      sys.close();
    }
    Connection conn = DatabaseConnectionFactory.open(null, "dbhost", "1521", "orcl", "RT_OWNER", null, "secret");
    try {
      // The runtime role is found, and the role that needs a password is left out of SET ROLE.
      assertEquals(true, DatabaseConnectionFactory.enableRuntimeRoles(conn, "rep"));
      // The two calls differ only in the suffix. rt_owner holds owb_o_rep and guarded, and for
      // "other" the result is false.
      assertEquals(false, DatabaseConnectionFactory.enableRuntimeRoles(conn, "other"));
    } finally {
      DatabaseConnectionFactory.close(conn);
    }
  }
}
