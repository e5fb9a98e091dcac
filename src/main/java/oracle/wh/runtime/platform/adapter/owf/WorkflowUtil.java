/*
 * Java behind the two utility packages of a Workflow deployment. WB_RT_WORKFLOW_UTIL_10G lives in
 * the Workflow schema; its get_CRC gives the CRC the adapter wrote into the package body when it
 * deployed it, so that the adapter replaces the package only when its text changes.
 * WB_RTI_WORKFLOW_UTIL lives in the runtime repository and is reached from the Workflow schema
 * through the item type's synonym (and database link); initialize is the call the adapter makes
 * to prove that this path works.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkflowUtil
{
  private static final String CRC_MARK = "-- crc: ";

  /**
   * The CRC recorded in the deployed body of WB_RT_WORKFLOW_UTIL_10G, null when there is none.
   */
  public static String get_CRC(Connection conn) throws SQLException
  {
    PreparedStatement _stmt = conn.prepareStatement(
      "select text from user_source where name = 'WB_RT_WORKFLOW_UTIL_10G' and type = 'PACKAGE BODY'"
      + " and instr(text, ?) > 0 order by line");
    try
    {
      _stmt.setString(1, CRC_MARK);
      ResultSet _rs = _stmt.executeQuery();
      String _text = _rs.next() ? _rs.getString(1) : null;
      _rs.close();
      int _at = _text != null ? _text.indexOf(CRC_MARK) : -1;
      if (_at < 0)
        return null;
      int _end = _at + CRC_MARK.length();
      while (_end < _text.length() && Character.isDigit(_text.charAt(_end)))
        _end++;
      return _text.substring(_at + CRC_MARK.length(), _end);
    }
    finally
    {
      _stmt.close();
    }
  }

  /**
   * Has no session state to set up: a call that arrives here has come through the synonym, the
   * link and the grant of the caller.
   */
  public static void initialize()
  {
  }
}
