/*
 * Tables of the concurrent-manager request set deployment: how OWB: extended attribute names,
 * data type names and modes of a script map onto attribute names and types, and the phases run
 * to create or drop the request sets of a package.
 */
package oracle.wh.runtime.common.constants;

public class AppsCM
{
  /** Extended attribute name of a script, attribute name of the request set model. */
  public static final String[][] EAIDTABLE = {
    { "OWB:ObjectType", "SYS:object_type" },
    { "OWB:StoreUOID", "SYS:store_uoid" },
    { "OWB:TaskName", "SYS:task_name" },
    { "OWB:ExecStoreUOID", "SYS:exec_store_uoid" },
    { "OWB:ExitCode", "EXIT_CODE" },
    { "OWB:RootUOID", "SYS:root_uoid" },
  };

  /** Data type name of a script, the data type it stands for. */
  public static final String[][] EAVALUETABLE = {
    { "TASK_ID", "STRING" },
    { "VARCHAR2", "STRING" },
    { "PERFORMER", "STRING" },
    { "BOOLEAN", "STRING" },
    { "INTEGER", "NUMBER" },
    { "FLOAT", "NUMBER" },
    { "DATE", "DATETIME" },
  };

  /** Data type name of a script, the parameter mode it implies. */
  public static final String[][] EAMODETABLE = {
  };

  /**
   * Create: read the processes, number the split transitions, turn exit codes into results, settle
   * the keys, build the request sets of the package (stages from activities, links from
   * transitions) and create them (each package is committed after the deploy row).
   */
  public static final int[][] PHASEDEPLOYTABLE_deploy_create = {
    { 1 }, { 9 }, { 2 }, { 3 }, { 201 }, { 6 }
  };

  /**
   * Drop: read the processes, turn exit codes into results (the end stages read them), collect
   * the package's request sets and delete them (each package is committed).
   */
  public static final int[][] PHASEDEPLOYTABLE_deploy_drop = {
    { 1 }, { 2 }, { 201 }, { 5 }
  };

  private AppsCM() {}
}
