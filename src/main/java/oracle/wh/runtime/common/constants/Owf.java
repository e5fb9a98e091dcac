/*
 * Tables of the Oracle Workflow deployment: how OWB: extended attribute names, data type names and
 * modes of a script map onto Workflow attribute names and types, which PL/SQL function, re-run flag
 * and icon an activity type gets from its function type or route, and the phases run to create or
 * drop a package.
 */
package oracle.wh.runtime.common.constants;

import java.util.HashMap;
import java.util.Map;

public class Owf
{
  /** Extended attribute name of a script, attribute name on Workflow. */
  public static final String[][] EAIDTABLE = {
    { "OWB:ObjectType", "SYS:object_type" },
    { "OWB:StoreUOID", "SYS:store_uoid" },
    { "OWB:TaskName", "SYS:task_name" },
    { "OWB:ExecStoreUOID", "SYS:exec_store_uoid" },
    { "OWB:ExitCode", "EXIT_CODE" },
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

  /** Function type of an activity type, PL/SQL function Workflow runs for it. */
  public static final Map FUNCTIONPLSQLTABLE = new HashMap();

  public static final Map FUNCTIONRERUNTABLE = new HashMap();

  public static final Map FUNCTIONICONTABLE = new HashMap();

  /** Route of an activity type (UNKNOWN for any other), PL/SQL function Workflow runs for it. */
  public static final Map ROUTEPLSQLTABLE = new HashMap();

  public static final Map ROUTERERUNTABLE = new HashMap();

  public static final Map ROUTEICONTABLE = new HashMap();

  static
  {
    // function type, PL/SQL function, re-run flag, icon
    String[][] _functions = {
      { "TASK", "WB_RT_WORKFLOW_UTIL_10G.run_task", "RESET", "FUNCTION.ICO" },
      { "BLOCK", "WF_STANDARD.BLOCK", "RESET", "BLOCK.ICO" },
      { "WHILE_LOOP", "WB_RT_WORKFLOW_UTIL_10G.while_loop", "LOOP", "LOOP.ICO" },
      { "EVALUATE", "WB_RT_WORKFLOW_UTIL_10G.evaluate", "RESET", "EVALUATE.ICO" },
      { "SWITCH", "WB_RT_WORKFLOW_UTIL_10G.switch_case", "RESET", "SWITCH.ICO" },
      { "PRE_NOTIFICATION", "WB_RT_WORKFLOW_UTIL_10G.pre_notify", "RESET", "FUNCTION.ICO" },
      { "POST_NOTIFICATION", "WB_RT_WORKFLOW_UTIL_10G.post_notify", "RESET", "FUNCTION.ICO" },
    };
    for (int i = 0; i < _functions.length; i++)
    {
      FUNCTIONPLSQLTABLE.put(_functions[i][0], _functions[i][1]);
      FUNCTIONRERUNTABLE.put(_functions[i][0], _functions[i][2]);
      FUNCTIONICONTABLE.put(_functions[i][0], _functions[i][3]);
    }
    // route, PL/SQL function, re-run flag, icon
    String[][] _routes = {
      { "FUNCTION", "WB_RT_WORKFLOW_UTIL_10G.run_task", "RESET", "FUNCTION.ICO" },
      { "AND", "WF_STANDARD.ANDJOIN", "RESET", "AND.ICO" },
      { "OR", "WF_STANDARD.ORJOIN", "RESET", "OR.ICO" },
      { "NOTIFICATION", "", "RESET", "NOTIFY.ICO" },
      { "PROCESS", "", "RESET", "PROCESS.ICO" },
      { "UNKNOWN", "WF_STANDARD.NOOP", "RESET", "ROUTE.ICO" },
    };
    for (int i = 0; i < _routes.length; i++)
    {
      ROUTEPLSQLTABLE.put(_routes[i][0], _routes[i][1]);
      ROUTERERUNTABLE.put(_routes[i][0], _routes[i][2]);
      ROUTEICONTABLE.put(_routes[i][0], _routes[i][3]);
    }
  }

  /**
   * Create or replace: read the processes, number the split transitions, split notifications,
   * rewrite conditional transitions, promote process attributes, turn exit codes into results,
   * settle the keys, then deploy (each package is committed after the deploy row).
   */
  public static final int[][] PHASEDEPLOYTABLE_deploy_create = {
    { 1 }, { 9 }, { 104 }, { 103 }, { 102 }, { 2 }, { 3 }, { 6 }
  };

  /** Drop: each package removes its item type (and is committed). */
  public static final int[][] PHASEDEPLOYTABLE_deploy_drop = {
    { 5 }
  };
}
