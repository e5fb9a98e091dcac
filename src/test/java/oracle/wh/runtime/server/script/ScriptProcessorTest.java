/*
 * Runs scripts through the database function wb_rti_util.execute_script on a
 * RuntimeRepositoryFixture connection and checks its result. The result is 0 when every statement
 * succeeds and -2 when one fails; statements before the failure stay applied and those after it
 * are not run.
 */
package oracle.wh.runtime.server.script;

import static org.junit.Assert.assertEquals;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Types;

import oracle.wh.runtime.platform.service.install.RuntimeRepositoryFixture;

import org.junit.Test;

public class ScriptProcessorTest
{
    /**
     * The script goes in as a CLOB bound to parameter 2, and the integer result comes from out
     * parameter 1. The statement is closed even when the call throws.
     */
    private static int execute(Connection conn, String script) throws Exception
    {
        CallableStatement stmt = conn.prepareCall("{? = call wb_rti_util.execute_script(?)}");
        try
        {
            Clob clob = conn.createClob();
            clob.setString(1, script);
            stmt.registerOutParameter(1, Types.INTEGER);
            stmt.setClob(2, clob);
            stmt.execute();
            return stmt.getInt(1);
        }
        finally
        {
            stmt.close();
        }
    }

    @Test
    public void scriptRunsUntilAStatementFails() throws Exception
    {
        RuntimeRepositoryFixture repos = new RuntimeRepositoryFixture();
        Connection conn = repos.connect();
        try
        {
            assertEquals(0, execute(conn, "-- fill\ncreate table t1 (a number);\ninsert into t1 values (1);\n"));
            assertEquals(-2, execute(conn, "insert into t1 values (2);\ninsert into no_such_table values (3);\n" +
                                           "insert into t1 values (4);\n"));
        }
        finally
        {
            conn.close();
        }
        // A count of 2 means rows 1 and 2 exist: the insert after the failing one never ran, and
        // the insert before it was kept.
        assertEquals("2", repos.queryString("select count(*) from t1"));
    }
}
