/*
 * Tests deployments end to end against the shared runtime service. The class setup starts the
 * service once, grants TGT a role and creates a directory object over a temporary folder. deploy()
 * writes object and script rows into the repository audit tables, inserts the deployment row last,
 * and polls that row's status. Each test then reads final statuses, script statuses and messages
 * from the repository and checks the target schema through a fresh TGT login. The last test uses
 * the "Runtime Platform" adapter and a file written under owb/deployed_files.
 */
package oracle.wh.runtime.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deployments queued in the repository as a client queues them, served by the runtime service
 * that ServiceTest starts: the database object adapter on the target schema TGT, and the runtime
 * platform's own adapter.
 */
public class DeploymentAdapterTest
{
    private static File s_scripts;

    @BeforeClass
    public static void startService() throws Exception
    {
        // The SYS password comes from the oracle.standin.sys.password property when it is set.
        ServiceTest.startService();
        // the target user holds a role of the repository, so the adapter sets the schema up as its location
        Connection _sys = ServiceTest.login("SYS", System.getProperty("oracle.standin.sys.password", "change_on_install"));
        Statement stmt = _sys.createStatement();
        stmt.execute("create role owb_d_rt");
        stmt.execute("grant owb_d_rt to tgt");
        // SQL*Plus scripts of deployments are files in a directory object
        s_scripts = Files.createTempDirectory("deploy-scripts").toFile();
        // The temp path is spliced into the DDL; scripts then reach files there as
        // DEPLOY_SCRIPTS/..., which sqlPlusFileOfScriptRunsOnTarget relies on.
        stmt.execute("create directory deploy_scripts as '" + s_scripts.getPath() + "'");
        stmt.close();
        _sys.close();
    }

    @AfterClass
    public static void stopService() throws Exception
    {
        ServiceTest.stopService();
    }

    /**
     * Queues a deployment of objects (name, type, script text, action; one script each) and waits
     * until the service has run it.
     */
    private static long deploy(String adapter, String[]... objects) throws Exception
    {
        // The deployment, each object and each script all take ids from the one wb_rt_audit_seq
        // sequence, so they are distinct across tables.
        long _id = nextId();
        for (int i = 0; i < objects.length; i++)
        {
            long _object = nextId();
            // position is the object's index in the argument list, starting at 0, and object_uoid
            // is the name with _UOID appended, e.g. SALES_UOID.
            ServiceTest.update("insert into wb_rt_audit_deployed_objects (audit_object_id, audit_deployment_id, position, " +
                               "object_name, object_uoid, object_type_name) values (?, ?, ?, ?, ?, ?)",
                               _object, _id, i, objects[i][0], objects[i][0] + "_UOID", objects[i][1]);
            // Each object gets exactly one script, at position 1 and named after the object. Its
            // text is objects[i][2], its action is objects[i][3], and its status is 15005.
            ServiceTest.update("insert into wb_rt_audit_scripts (audit_script_id, audit_deployment_id, audit_object_id, " +
                               "position, script_name, action, script_text, audit_status) values (?, ?, ?, 1, ?, ?, ?, 15005)",
                               nextId(), _id, _object, objects[i][0], objects[i][3], objects[i][2]);
        }
        // The deployment row is written only after its objects and scripts, so anything that picks
        // it up finds them already present.
        ServiceTest.update("insert into wb_rt_audit_deployments (audit_deployment_id, adapter_name, store_uoid) values (?, ?, 'TGT_UOID')",
                           _id, adapter);
        // Polls up to 120 times with 500 ms pauses, about 60 seconds, then fails with an
        // AssertionError.
        for (int i = 0; i < 120; i++)
        {
            String _status = ServiceTest.query(ServiceTest.s_repos,
                                               "select audit_status from wb_rt_audit_deployments where audit_deployment_id = ?", _id);
            // Either 15002 or 15004 ends the wait. The assertion then requires 15002, and on 15004
            // the failure shows the deployment's messages.
            if ("15002".equals(_status) || "15004".equals(_status))
            {
                assertEquals(messages(_id), "15002", _status);
                return _id;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("deployment " + _id + " did not end");
    }

    private static long nextId() throws Exception
    {
        // The sequence value comes back as a string from ServiceTest.query and is parsed.
        return Long.parseLong(ServiceTest.query(ServiceTest.s_repos, "select wb_rt_audit_seq.nextval from dual"));
    }

    private static String finalStatus(long id, String object) throws Exception
    {
        return ServiceTest.query(ServiceTest.s_repos, "select final_status from wb_rt_audit_deployed_objects " +
                                 "where audit_deployment_id = ? and object_name = ?", id, object);
    }

    private static String scriptStatus(long id, String object) throws Exception
    {
        return ServiceTest.query(ServiceTest.s_repos, "select s.audit_status from wb_rt_audit_scripts s, wb_rt_audit_deployed_objects o " +
                                 "where s.audit_object_id = o.audit_object_id and o.audit_deployment_id = ? and o.object_name = ?",
                                 id, object);
    }

    /** The messages of the deployment and of its scripts. */
    private static String messages(long id) throws Exception
    {
        // Each line is severity, a space and the text. An empty result means no message was
        // recorded, which the clean-run tests assert.
        String _messages = "";
        // Matches messages of the deployment itself or of any of its scripts; with no ORDER BY,
        // the lines come in no set order.
        PreparedStatement stmt = ServiceTest.s_repos.prepareStatement(
            "select severity || ' ' || message_text from wb_rt_audit_messages where audit_id = ? or audit_id in " +
            "(select audit_script_id from wb_rt_audit_scripts where audit_deployment_id = ?)");
        stmt.setLong(1, id);
        stmt.setLong(2, id);
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
            _messages = _messages + rs.getString(1) + "\n";
        stmt.close();
        return _messages;
    }

    private static String targetObject(String name) throws Exception
    {
        // Opens a fresh TGT connection for each lookup and closes it in finally even if the query
        // throws. A missing object yields null, as the drop test asserts.
        Connection _target = ServiceTest.login("TGT", "tgt");
        try
        {
            return ServiceTest.query(_target, "select object_type from user_objects where object_name = ?", name);
        }
        finally
        {
            _target.close();
        }
    }

    @Test
    public void deploysTableAndViewIntoTargetSchema() throws Exception
    {
        long _id = deploy("Oracle Database",
                          new String[] { "SALES", "Table", "CREATE TABLE sales (id NUMBER PRIMARY KEY, amount NUMBER);\n", "6001" },
                          new String[] { "SALES_V", "View", "CREATE OR REPLACE FORCE VIEW sales_v AS SELECT amount FROM sales;\n", "6001" });
        assertEquals("", messages(_id));
        assertEquals("10001", finalStatus(_id, "SALES"));
        assertEquals("10001", finalStatus(_id, "SALES_V"));
        assertEquals("15002", scriptStatus(_id, "SALES_V"));
        assertEquals("TABLE", targetObject("SALES"));
        assertEquals("VIEW", targetObject("SALES_V"));
        // the deployment made TGT a location of this repository
        Connection _target = ServiceTest.login("TGT", "tgt");
        assertEquals("RT", ServiceTest.query(_target, "select wb_rt_platform_repository from dual"));
        _target.close();
    }

    @Test
    public void viewOnMissingTableIsInvalidWithItsCompileError() throws Exception
    {
        // The FORCE view is listed first and its table never exists. It ends at 10002 with
        // ORA-00942 in the messages, while ORDERS after it still reaches 10001 and the deployment
        // still ends at 15002.
        long _id = deploy("Oracle Database",
                          new String[] { "BAD_V", "View", "CREATE OR REPLACE FORCE VIEW bad_v AS SELECT * FROM no_such_table;\n", "6001" },
                          new String[] { "ORDERS", "Table", "CREATE TABLE orders (id NUMBER);\n", "6001" });
        assertEquals("10002", finalStatus(_id, "BAD_V"));
        assertTrue(messages(_id), messages(_id).contains("ORA-00942"));
        assertEquals("10001", finalStatus(_id, "ORDERS"));
        assertEquals("TABLE", targetObject("ORDERS"));
    }

    @Test
    public void dropRemovesTableAndViewAndKeysReferencingTheTable() throws Exception
    {
        // ITEM_NOTES holds a foreign key on items. The second deployment drops only ITEMS and
        // ITEMS_V, and ITEM_NOTES must survive as a table with the drop reporting no messages.
        deploy("Oracle Database",
               new String[] { "ITEMS", "Table", "CREATE TABLE items (id NUMBER PRIMARY KEY);\n", "6001" },
               new String[] { "ITEMS_V", "View", "CREATE OR REPLACE FORCE VIEW items_v AS SELECT id FROM items;\n", "6001" },
               new String[] { "ITEM_NOTES", "Table", "CREATE TABLE item_notes (item_id NUMBER CONSTRAINT item_notes_fk " +
                                                     "REFERENCES items (id));\n", "6001" });
        long _id = deploy("Oracle Database",
                          new String[] { "ITEMS", "Table", "DROP TABLE items;\n", "6002" },
                          new String[] { "ITEMS_V", "View", "DROP VIEW items_v;\n", "6002" });
        assertEquals("", messages(_id));
        assertEquals("10003", finalStatus(_id, "ITEMS"));
        assertEquals("10003", finalStatus(_id, "ITEMS_V"));
        assertNull(targetObject("ITEMS"));
        assertNull(targetObject("ITEMS_V"));
        assertEquals("TABLE", targetObject("ITEM_NOTES"));
    }

    @Test
    public void sqlPlusFileOfScriptRunsOnTarget() throws Exception
    {
        // fill.sql inserts 7 and 8, so sum(id) on fill_t is 15. It runs through the
        // @DEPLOY_SCRIPTS line after the CREATE TABLE in the same script.
        Files.write(new File(s_scripts, "fill.sql").toPath(),
                    "insert into fill_t values (7);\ninsert into fill_t values (8);\ncommit;\nexit\n".getBytes("UTF-8"));
        // The ConnectAs parameter of store 1 is removed in finally, so later tests do not see it
        // even when this one fails.
        ServiceTest.update("insert into wb_rt_store_parameters values (6, 1, 'ConnectAs', 'TGT')");
        try
        {
            long _id = deploy("Oracle Database", new String[] { "FILL", "PostGeneric",
                              "CREATE TABLE fill_t (id NUMBER);\n@DEPLOY_SCRIPTS/fill.sql\n", "6001" });
            assertEquals("", messages(_id));
            Connection _target = ServiceTest.login("TGT", "tgt");
            assertEquals("15", ServiceTest.query(_target, "select to_char(sum(id)) from fill_t"));
            _target.close();
        }
        finally
        {
            ServiceTest.update("delete from wb_rt_store_parameters where parameter_name = 'ConnectAs'");
        }
    }

    @Test
    public void runtimePlatformKeepsControlFileUnderDeployedFiles() throws Exception
    {
        String _text = "LOAD DATA\nINFILE 'sales.dat'\nINTO TABLE sales\nFIELDS TERMINATED BY ','\n(id, amount)\n";
        long _id = deploy("Runtime Platform", new String[] { "LOAD_SALES", "SQLLoaderControlFile", _text, "6001" });
        // The path resolves against the working directory. The file is deleted in finally so a
        // rerun starts without it.
        File _file = new File(new File("").getAbsolutePath(), "owb/deployed_files/LOAD_SALES.ctl");
        try
        {
            assertEquals(_text, new String(Files.readAllBytes(_file.toPath()), "UTF-8"));
            assertEquals("10001", finalStatus(_id, "LOAD_SALES"));
        }
        finally
        {
            _file.delete();
        }
        // Deploying the same object again with empty text and action 6002 gives final status
        // 10003, the value the drop test also expects.
        _id = deploy("Runtime Platform", new String[] { "LOAD_SALES", "SQLLoaderControlFile", "", "6002" });
        assertEquals("10003", finalStatus(_id, "LOAD_SALES"));
    }
}
