/*
 * Tests one upgrade deployment driven through the running service only by writing rows into the
 * repository audit tables and then polling them. The class setup starts the service and gives
 * schema TGT a two-row customers table with NAME VARCHAR2(20), plus an old_customers table. Each
 * test inserts objects and their scripts, then the deployment row, and calls run for each
 * operation in turn. Between operations the tests check upgrade_state, the generated script and
 * impact report, the live shape of the customers table, and the final status of each object.
 */
package oracle.wh.runtime.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A change-management upgrade of the target schema TGT, queued in the repository as a client
 * queues it and served by the runtime service that ServiceTest starts: one deployment taken
 * through prepare, deploy, undo, deploy and finalize.
 */
public class UpgradeAdapterTest
{
    /**
     * The service must be up before TGT can log in; NAME starts at length 20 so that the script's
     * length of 40 has to become a MODIFY.
     */
    @BeforeClass
    public static void startService() throws Exception
    {
        ServiceTest.startService();
        Connection _target = ServiceTest.login("TGT", "tgt");
        Statement stmt = _target.createStatement();
        stmt.execute("create table customers (id number(10), name varchar2(20))");
        stmt.execute("insert into customers values (1, 'Smith')");
        stmt.execute("insert into customers values (2, 'Jones')");
        stmt.execute("create table old_customers (id number)");
        stmt.close();
        _target.close();
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        ServiceTest.stopService();
    }

    /** Queues the deployment's next operation and waits until the service has run it. */
    private static void run(long id, String operation) throws Exception
    {
        // Setting the operation and status 15001 in one update queues the step; the loop then
        // polls 120 times at 500 ms, so a step gets about 60 seconds.
        ServiceTest.update("update wb_rt_audit_deployments set operation = ?, audit_status = 15001 where audit_deployment_id = ?",
                           operation, id);
        for (int i = 0; i < 120; i++)
        {
            // The constant comes first so that a null result, when no row is found, just keeps the
            // loop waiting. Only the status is checked, so a failed step also returns here.
            if ("15002".equals(ServiceTest.query(ServiceTest.s_repos,
                                                 "select audit_status from wb_rt_audit_deployments where audit_deployment_id = ?", id)))
                return;
            Thread.sleep(500);
        }
        // An AssertionError fails the test and names the operation and the deployment that timed
        // out.
        throw new AssertionError(operation + " of deployment " + id + " did not end");
    }

    private static long nextId() throws Exception
    {
        // Deployment, object and script keys all come from this one sequence, so every row
        // inserted by these tests gets a distinct key.
        return Long.parseLong(ServiceTest.query(ServiceTest.s_repos, "select wb_rt_audit_seq.nextval from dual"));
    }

    private static String upgradeState(long id) throws Exception
    {
        return ServiceTest.query(ServiceTest.s_repos, "select upgrade_state from wb_rt_audit_deployments where audit_deployment_id = ?", id);
    }

    /** The target table's columns as "NAME TYPE(LENGTH)" and its row count. */
    private static String customers() throws Exception
    {
        Connection _target = ServiceTest.login("TGT", "tgt");
        try
        {
            Statement stmt = _target.createStatement();
            ResultSet rs = stmt.executeQuery("select column_name, data_type, data_length from all_tab_columns " +
                                             "where owner = 'TGT' and table_name = 'CUSTOMERS' order by column_id");
            // Each column adds "NAME TYPE(LENGTH), ", with no parentheses when data_length is
            // null, and the row count goes last; for example the setup table gives "ID NUMBER,
            // NAME VARCHAR2(20), 2 rows".
            String _columns = "";
            while (rs.next())
                _columns = _columns + rs.getString(1) + " " + rs.getString(2) + (rs.getString(3) == null ? "" : "(" + rs.getString(3) + ")") + ", ";
            return _columns + ServiceTest.query(_target, "select count(*) from customers") + " rows";
        }
        finally
        {
            // The connection is closed even when the query throws.
            _target.close();
        }
    }

    @Test
    public void upgradeAddsColumnKeepsRowsUndoesAndFinalizes() throws Exception
    {
        long _id = nextId();
        // Each row holds the object name, its type name and its script. The CUSTOMERS script
        // widens NAME to 40 and adds EMAIL; the OLD_CUSTOMERS script is a plain DROP.
        String[][] _objects = {
            { "CUSTOMERS", "Table", "CREATE TABLE customers (id NUMBER(10), name VARCHAR2(40), email VARCHAR2(80));\n" },
            { "OLD_CUSTOMERS", "Table", "DROP TABLE old_customers;\n" } };
        long _customers = 0;
        for (int i = 0; i < _objects.length; i++)
        {
            long _object = nextId();
            // The CUSTOMERS object key is kept so its final status can be checked after FINALIZE.
            if (i == 0)
                _customers = _object;
            // Each object is stored at position i with a UOID formed by suffixing its name, and
            // each gets one script at position 1 whose script name is the object name.
            ServiceTest.update("insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                               "object_name, object_uoid, object_type_name) values (?, ?, ?, ?, ?, ?)",
                               _object, _id, i, _objects[i][0], _objects[i][0] + "_UOID", _objects[i][1]);
            ServiceTest.update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                               "position, script_name, script_text) values (?, ?, ?, 1, ?, ?)",
                               nextId(), _id, _object, _objects[i][0], _objects[i][2]);
        }
        // queued by run, operation by operation
        ServiceTest.update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid, audit_status) " +
                           "values (?, 'Oracle Database Upgrade', 'TGT_UOID', 0)", _id);

        // PREPARE leaves a deployment-level script, whose audit_object_id is null, that holds the
        // generated ALTERs in upper case and the DROP passed through as written, without its
        // semicolon.
        run(_id, "PREPARE");
        assertEquals("21004", upgradeState(_id));
        String _script = ServiceTest.query(ServiceTest.s_repos, "select script_text from wb_rt_audit_scripts " +
                                           "where audit_deployment_id = ? and audit_object_id is null", _id);
        assertTrue(_script, _script.contains("ALTER TABLE TGT.CUSTOMERS ADD (EMAIL VARCHAR2(80));"));
        assertTrue(_script, _script.contains("ALTER TABLE TGT.CUSTOMERS MODIFY NAME VARCHAR2(40);"));
        assertTrue(_script, _script.contains("DROP TABLE old_customers\n"));
        assertTrue(ServiceTest.query(ServiceTest.s_repos, "select impact_report from wb_rt_audit_scripts " +
                                     "where audit_deployment_id = ? and audit_object_id is null", _id)
                   .contains("Column EMAIL is added to table TGT.CUSTOMERS."));

        // DEPLOY changes the live table in place, so both rows survive the new column and the
        // wider NAME.
        run(_id, "DEPLOY");
        assertEquals("21005", upgradeState(_id));
        assertEquals("ID NUMBER, NAME VARCHAR2(40), EMAIL VARCHAR2(80), 2 rows", customers());

        // UNDO puts back the same upgrade_state as PREPARE and the table as it was before DEPLOY,
        // with its rows kept.
        run(_id, "UNDO");
        assertEquals("21004", upgradeState(_id));
        assertEquals("ID NUMBER, NAME VARCHAR2(20), 2 rows", customers());

        // A second DEPLOY is needed before FINALIZE, because UNDO left the changes reverted.
        run(_id, "DEPLOY");
        run(_id, "FINALIZE");
        assertEquals("21001", upgradeState(_id));
        assertEquals("ID NUMBER, NAME VARCHAR2(40), EMAIL VARCHAR2(80), 2 rows", customers());
        // the DROP the plan does not model ran after the plan
        Connection _target = ServiceTest.login("TGT", "tgt");
        // query returns null when no row matches, so this proves OLD_CUSTOMERS no longer exists in
        // TGT.
        assertNull(ServiceTest.query(_target, "select object_type from user_objects where object_name = 'OLD_CUSTOMERS'"));
        _target.close();
        assertEquals("10001", ServiceTest.query(ServiceTest.s_repos, "select final_status from wb_rt_audit_deployed_objects " +
                                                "where audit_object_id = ?", _customers));
        // the plan and the context attribute naming it are gone
        assertEquals("0", ServiceTest.query(ServiceTest.s_repos, "select count(*) from cm_plans"));
        // The context attribute name is "PlanID#" followed by the deployment id, e.g. "PlanID#57"
        // for deployment 57.
        assertEquals("0", ServiceTest.query(ServiceTest.s_repos, "select count(*) from wb_rt_context_attributes " +
                                            "where attribute_name = ?", "PlanID#" + _id));
    }

    /**
     * The script's CREATE is followed by an INSERT into a table that does not exist, which the
     * plan does not cover.
     */
    @Test
    public void failedStatementAfterPlanFailsFinalize() throws Exception
    {
        long _id = nextId();
        long _object = nextId();
        ServiceTest.update("insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                           "object_name, object_uoid, object_type_name) values (?, ?, 0, 'PRODUCTS', 'PRODUCTS_UOID', 'Table')",
                           _object, _id);
        ServiceTest.update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                           "position, script_name, script_text) values (?, ?, ?, 1, 'PRODUCTS', ?)", nextId(), _id, _object,
                           "CREATE TABLE products (id NUMBER);\nINSERT INTO no_such_table VALUES (1);\n");
        ServiceTest.update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid, audit_status) " +
                           "values (?, 'Oracle Database Upgrade', 'TGT_UOID', 0)", _id);
        // run only waits for the step to end, so all three operations are issued even if one
        // fails; the outcome shows only in the final status, 10004 here against 10001 for a clean
        // object.
        run(_id, "PREPARE");
        run(_id, "DEPLOY");
        run(_id, "FINALIZE");
        // the INSERT the plan does not model fails, so the object is not reported deployed
        assertEquals("10004", ServiceTest.query(ServiceTest.s_repos, "select final_status from wb_rt_audit_deployed_objects " +
                                                "where audit_object_id = ?", _object));
    }
}
