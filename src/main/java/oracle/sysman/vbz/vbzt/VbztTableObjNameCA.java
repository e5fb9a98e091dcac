/*
 * Decides whether a table has a snapshot log by querying SYS.DBA_SNAPSHOT_LOGS for a row whose
 * master is the table name and whose log owner is the schema. Query failures are logged as an
 * impact on the work item's entry, and the result is then false.
 */
package oracle.sysman.vbz.vbzt;

import oracle.sysman.vbz.vbzu.VbzuDiffEntry;
import oracle.sysman.vdb.VdbLostConnectionException;
import oracle.sysman.vdb.VdbSQLException;
import oracle.sysman.vxx.vxxt.VxxtTRACE;

/**
 * Class to determine whether the table has a snapshot log
 * 
 *
 */
class VbztTableObjNameCA extends VbztDiffRule
{
  /**
   * wi must be a VbztTableWorkItem, since the cast below throws ClassCastException for any other
   * type.
   */
  public boolean fire(VbzuDiffEntry de, VbztWorkItem wi)
  {
    boolean ca = false;
    VbztTableWorkItem twi = (VbztTableWorkItem)wi;

    try {
        
        // Both names pass through quote before going into SQL literals, so a name such as O'NEIL
        // becomes 'O''NEIL' and stays one literal. Matching is exact, so case must agree with the
        // stored names.
        String sql=
        "SELECT log_table " +
        "FROM SYS.DBA_SNAPSHOT_LOGS " +
        "WHERE master = '"    + quote(twi.getObjectName())      + "' " +
        "AND log_owner = '"+ quote(twi.getSchemaName())    + "'";
      
        String[][] rs =  twi.m_wist.getSession().executeQuery(sql);
      
        // Any returned row means a log exists, and an empty result gives false.
        ca = rs.length > 0;

    } catch (VdbSQLException se){
        // SQL errors and lost connections are both logged with the exception's reason and traced,
        // differing only in the first comment code. fire then returns false rather than passing
        // the exception on.
        twi.m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2011",se.reason),
                             new VbztComment("1065"), 
                             twi.getVxxObjectType(), 
                             twi.getEntryKey());
      VxxtTRACE.stackTrace(se);
    }catch (VdbLostConnectionException le){

        twi.m_wist.logImpact("0009",
                             "0002",
                             new VbztComment("2012",le.reason),
                             new VbztComment("1065"), 
                             twi.getVxxObjectType(), 
                             twi.getEntryKey());
      VxxtTRACE.stackTrace(le);
  }

    return ca;
    
  }//fire

  // doubles single quotes so the value stays inside its SQL string literal
  private static String quote(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }
}
