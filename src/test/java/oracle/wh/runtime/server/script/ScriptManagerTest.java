/*
 * Checks that ScriptManager, built on a whole script, gives one statement per nextStatement call,
 * with getType and getStatement describing the current one, until nextStatement returns false and
 * the type is TYPE_EOT. The cases fix the cutting rules. A comment line stands alone. A
 * begin...end block keeps its inner and final semicolons and loses its slash line. Other
 * statements lose their ending semicolon and line end, whether LF or CRLF. Semicolons inside
 * quotes or a trailing -- comment don't split a statement, and an @file line is its own type.
 */
package oracle.wh.runtime.server.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptManagerTest
{
  @Test
  public void cutsScriptIntoTypedStatements()
  {
    // One script mixes LF and CRLF line ends and a semicolon inside a string literal, so every
    // splitting rule is met in a single pass.
    String script =
      "-- load the table\n" +
      "begin\n  delete from t;\n  commit;\nend;\n/\n" +
      "create table t (a varchar2(10));\r\n" +
      "insert into t values ('x;y');\n" +
      "@other.sql\n";
    ScriptManager manager = new ScriptManager(script);

    assertTrue(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_COMMENT, manager.getType());
    assertEquals("-- load the table", manager.getStatement());

    assertTrue(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_PROCEDURE_BLOCK, manager.getType());
    assertEquals("begin\n  delete from t;\n  commit;\nend;", manager.getStatement());

    assertTrue(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_DDL_STATEMENT, manager.getType());
    assertEquals("create table t (a varchar2(10))", manager.getStatement());

    assertTrue(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_DML_STATEMENT, manager.getType());
    assertEquals("insert into t values ('x;y')", manager.getStatement());

    assertTrue(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_SQL_PLUS_FILE_STATEMENT, manager.getType());
    assertEquals("@other.sql", manager.getStatement());

    assertFalse(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_EOT, manager.getType());
  }

  @Test
  public void keepsCommentsInAStatementAndAnUnendedLastBlock()
  {
    // The apostrophe in user's and the semicolon after the -- must not end the insert. The last
    // block has neither a slash nor a newline, so the end of the text must close it.
    ScriptManager manager = new ScriptManager("insert into t -- the user's row; kept\n  values (1);\n" +
                                              "create or replace procedure p is begin null; end;");

    assertTrue(manager.nextStatement());
    assertEquals(ScriptManager.TYPE_DML_STATEMENT, manager.getType());
    assertEquals("insert into t -- the user's row; kept\n  values (1)", manager.getStatement());

    assertTrue(manager.nextStatement());
    // The unended block keeps its final semicolon, unlike the insert above, whose terminator is
    // dropped.
    assertEquals("create or replace procedure p is begin null; end;", manager.getStatement());
    assertFalse(manager.nextStatement());
  }
}
