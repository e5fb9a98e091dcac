/*
 * Runs a script stored in a CLOB against the caller's default database connection, one statement
 * at a time, using ScriptManager to split and type the statements. It returns 0 when every
 * statement ran, -2 when a statement failed (after printing its text), and -1 when connecting or
 * reading the CLOB failed.
 */
package oracle.wh.runtime.server.script;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import oracle.sql.CLOB;

/**
 * The ScriptProcessor provides custom processing for scripts which are
 * JDBC-like: they contain SQL statements terminated by ';'. These script
 * can be blocks of anonymous statements, data manipulation statements,
 * or data definition statements.
 */
public class ScriptProcessor
{
  public static int executeScript(CLOB script)
  {
    try {
      Connection deployConn =
        DriverManager.getConnection("jdbc:default:connection");
      script.open(CLOB.MODE_READONLY);
      StringBuffer sb = new StringBuffer("");
      try {
        Reader instream = script.getCharacterStream(0L);
        try {
          char[] buffer = new char[4000];
          int length = 0;
          // Copies the CLOB into memory in 4000-character chunks until read returns -1.
          while ((length = instream.read(buffer)) != -1) {
            sb.append(buffer, 0, length);
          }
        }
        finally {
          instream.close();
        }
      }
      finally {
        script.close();
      }
      String text = new String(sb);
      ScriptManager scriptManager = new ScriptManager(text);
      String stmtText = null;
      try {
        while (scriptManager.nextStatement()) {
          switch (scriptManager.getType()) {
          // Comments, SQL*Plus commands and file references are skipped; everything else,
          // including unterminated text typed TYPE_UNKNOWN, is sent to the database.
          case ScriptManager.TYPE_PROCEDURE_BLOCK:
          case ScriptManager.TYPE_DDL_STATEMENT:
          case ScriptManager.TYPE_DML_STATEMENT:
          case ScriptManager.TYPE_UNKNOWN:
            stmtText = scriptManager.getStatement();
            // A new Statement is created for each statement and closed in the finally block, even
            // when execution fails.
            Statement jdbcStmt = deployConn.createStatement();
            try {
              // Strip spaces
              stmtText = stmtText.trim();
              // If the statement is of the form "EXECUTE <proc>" then
              // use "jdbc" execution as BEGIN/END
              // e.g. EXECUTE wb_rt_service_control.reset_repository(0);
              if (stmtText.startsWith("EXECUTE ") ||
                  stmtText.startsWith("execute ")) {
                String s = "begin ";
                s = s + stmtText.substring(8,stmtText.length());
                s = s + " end;";
                stmtText = s;
              }
              jdbcStmt.execute(stmtText);
            }
            finally {
              jdbcStmt.close();
            }
          default:
            break;
          }
        }
      }
      catch (Exception e) {
        System.err.println("SQL : " + stmtText);
        e.printStackTrace();
        return -2;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    return 0;
  }
}
