package oracle.wh.runtime.server.script;

import static org.junit.Assert.assertEquals;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptProcessorTest
{
  @ClassRule
  public static TemporaryFolder s_dir = new TemporaryFolder();

  /** The database runs a script through its call spec, on the session that called it. */
  @Test
  public void scriptRunsInTheCallersSession() throws Exception
  {
    System.setProperty("oracle.standin.dir", s_dir.getRoot().getAbsolutePath());
    DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
    Connection sys = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:rep", "sys", "change_on_install");
    sys.createStatement().execute("create user rep identified by rep");
    sys.close();
    Connection conn = DriverManager.getConnection("jdbc:oracle:oci:@rep", "rep", "rep");
    try {
      Statement stmt = conn.createStatement();
      stmt.execute("create or replace package util as\n"
                   + "  function execute_script(p_script clob) return number as language java name\n"
                   + "    'oracle.wh.runtime.server.script.ScriptProcessor.executeScript(oracle.sql.CLOB) return int';\n"
                   + "end util;");
      CallableStatement call = conn.prepareCall("begin ? := util.execute_script(p_script => ?); end;");
      call.registerOutParameter(1, Types.INTEGER);
      call.setString(2, "create table t(x number);\ninsert into t values(5);\n"
                        + "EXECUTE util.execute_script('insert into t values(6);');\n");
      call.execute();
      assertEquals(0, call.getInt(1));
      ResultSet rs = stmt.executeQuery("select sum(x) from t");
      rs.next();
      assertEquals(11, rs.getInt(1));

      // A failing statement ends the script with -2.
      call.setString(2, "insert into no_such_table values(1);\n");
      call.execute();
      assertEquals(-2, call.getInt(1));
    } finally {
      conn.close();
    }
  }
}
