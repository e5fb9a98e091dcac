/*
 * Tests DDLParser in two ways. One launches DDLParserAdapterTest in a separate JVM, configured
 * through a properties file. The others parse DDL text in memory with StatementList and read back
 * the Vector of ImplWrapper objects it returns, the unparsed scripts and the error string. They
 * check which statements become new objects, which become modifications of an existing one, which
 * are kept as text, and that a modelled statement that cannot be parsed ends in ParseException
 * with errors reported by line.
 */
package oracle.wh.runtime.platform.adapter.odb.DDLParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.vxx.VxxTypeConstants;

import org.junit.Test;

/**
 * The DDL parser: DDLParserAdapterTest's grammar-only mode run as a user runs it, and the rules
 * that turn statements into exemplars, directives and unparsed scripts.
 */
public class DDLParserTest
{
    /**
     * The working directory, from which the child JVM's classpath is built out of target/classes
     * and target/lib.
     */
    private static final String ROOT = new File("").getAbsolutePath();

    private static DDLParser parser(String ddl) throws Exception
    {
        return new DDLParser(new ByteArrayInputStream(ddl.getBytes("UTF-8")));
    }

    @Test
    public void grammarOnlyModeReportsOneExemplarEachAndTheUnparsedScript() throws Exception
    {
        File _dir = Files.createTempDirectory("ddlparser").toFile();
        File _props = new File(_dir, "grammar.properties");
        Properties _p = new Properties();
        _p.setProperty("m_grammarOnly", "true");
        _p.setProperty("m_targetSchema", "SCOTT");
        _p.setProperty("m_ddl", "CREATE TABLE sales (id NUMBER(10) NOT NULL, amount NUMBER(12,2) DEFAULT 0,\n" +
                                "  CONSTRAINT sales_pk PRIMARY KEY (id)) TABLESPACE users NOLOGGING;\n" +
                                "CREATE INDEX sales_amount ON sales (amount) COMPUTE STATISTICS;\n" +
                                "CREATE OR REPLACE VIEW sales_v AS SELECT id, amount FROM sales WHERE amount > 0;\n" +
                                "CREATE SEQUENCE sales_seq INCREMENT BY 1 START WITH 1;\n" +
                                "GRANT SELECT ON sales TO public;\n");
        FileOutputStream _out = new FileOutputStream(_props);
        _p.store(_out, null);
        _out.close();
        Process _process = new ProcessBuilder("java", "-cp", ROOT + "/target/classes:" + ROOT + "/target/lib/*",
                                              "oracle.wh.runtime.platform.adapter.odb.DDLParser.DDLParserAdapterTest", _props.getPath())
            .redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full output pipe.
        String _output = new String(_process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(_output, 0, _process.waitFor());
        String[] _expected = { "exemplar TABLE SCOTT.SALES", "exemplar INDEX SCOTT.SALES_AMOUNT", "exemplar VIEW SCOTT.SALES_V",
                               "exemplar SEQUENCE SCOTT.SALES_SEQ", "unparsed script: GRANT SELECT ON sales TO public" };
        for (int i = 0; i < _expected.length; i++)
            assertEquals(_output, 1, _output.split("DDLParser: " + _expected[i], -1).length - 1);
        assertFalse(_output, _output.contains("Exception"));
    }

    @Test
    public void statementsBecomeExemplarsDirectivesAndUnparsedScripts() throws Exception
    {
        DDLParser _parser = parser(
            "WHENEVER SQLERROR EXIT FAILURE;\n" +
            "CREATE TABLE \"Orders\" (id NUMBER, note VARCHAR2(20 CHAR), CHECK (id > (0)));\n" +
            "CREATE OR REPLACE FORCE VIEW other.orders_v AS SELECT /*+ FULL(o) */ id, ';' x FROM \"Orders\" o\n/\n" +
            "ALTER TABLE customers ADD CONSTRAINT customers_pk PRIMARY KEY (id);\n" +
            "COMMENT ON COLUMN customers.name IS 'the customer''s name';\n" +
            "INSERT INTO customers VALUES (1, 'a;b');\n" +
            "ALTER SESSION ENABLE PARALLEL DDL;\n");
        // Seven statements give three objects. The WHENEVER and ALTER SESSION lines appear nowhere
        // in the results, the INSERT becomes an unparsed script, and the ALTER TABLE and COMMENT
        // on customers merge into one entry.
        Vector _objects = _parser.StatementList("SCOTT");
        assertEquals(3, _objects.size());

        ImplWrapper _table = (ImplWrapper) _objects.get(0);
        assertTrue(_table.isNew);
        assertEquals(VxxTypeConstants.TABLE, _table.type);
        assertEquals("SCOTT.Orders", _table.q.toString());
        // Unquoted column names are upper-cased, the CHAR length semantics is kept, and the CHECK
        // constraint is not listed as a column.
        assertEquals("[ID NUMBER, NOTE VARCHAR2(20 CHAR)]", _table.implObject.getColumns().toString());

        // a view's query is kept as written, its hint and a quoted ';' too, up to the "/" line
        ImplWrapper _view = (ImplWrapper) _objects.get(1);
        assertEquals("OTHER", _view.implObject.getSchemaName());
        assertEquals("CREATE OR REPLACE FORCE VIEW other.orders_v AS SELECT /*+ FULL(o) */ id, ';' x FROM \"Orders\" o",
                     _view.implObject.getDDL());

        // both statements on CUSTOMERS are one directive
        ImplWrapper _directive = (ImplWrapper) _objects.get(2);
        assertFalse(_directive.isNew);
        assertEquals("SCOTT", _directive.q.getOriginalSchema());
        assertEquals("CUSTOMERS", _directive.q.getOriginalName());
        assertEquals(2, _directive.implObject.getModifications().size());
        // Modifications keep statement order: index 0 is the constraint added by the ALTER TABLE,
        // and index 1 is the COMMENT with its doubled quote left as written.
        assertEquals("CUSTOMERS_PK", _directive.implObject.getModifications().getName(0));
        assertEquals("COMMENT ON COLUMN customers.name IS 'the customer''s name'", _directive.implObject.getModifications().getStatement(1));

        assertEquals("[INSERT INTO customers VALUES (1, 'a;b')]", _parser.getUnparsedScripts().toString());
        // An empty string, not null, is expected when no statement failed.
        assertEquals("", _parser.getErrorString());
    }

    @Test
    public void modelledStatementThatDoesNotParseIsAnError() throws Exception
    {
        DDLParser _parser = parser("CREATE TABLE docs (id NUMBER, body SYS.XMLTYPE);\nCREATE TABLE ok (id NUMBER);\n" +
                                   "CREATE INDEX docs_i docs (id);\n");
        try
        {
            _parser.StatementList("SCOTT");
            // Reaching this line means StatementList returned without throwing ParseException.
            fail("parsed");
        }
        catch (ParseException e)
        {
            String _errors = _parser.getErrorString();
            assertTrue(_errors, _errors.startsWith("Line 1: Data type SYS.XMLTYPE"));
            // the statement between parsed, the one after was read
            assertFalse(_errors, _errors.contains("Line 2: "));
            assertTrue(_errors, _errors.contains("Line 3: "));
        }
    }
}
