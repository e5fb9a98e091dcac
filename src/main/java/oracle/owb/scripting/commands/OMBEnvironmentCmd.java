/*
 * The scripting environment's settings, kept as Tcl variables of the interpreter.
 */
package oracle.owb.scripting.commands;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMBEnvironmentCmd
{
  /**
   * Global variable that, when set to a true value, keeps the commands' diagnostics on standard
   * output.
   */
  public static final String DEBUG_VAR = "OMBDEBUG";

  private OMBEnvironmentCmd()
  {
  }

  public static boolean isDebugVarSet(Interp interp)
  {
    try
    {
      TclObject value = interp.getVar(DEBUG_VAR, TCL.GLOBAL_ONLY);
      String s = value.toString().trim();
      return s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes")
             || s.equalsIgnoreCase("on");
    }
    catch (TclException e)
    {
      // not set
      interp.resetResult();
      return false;
    }
  }
}
