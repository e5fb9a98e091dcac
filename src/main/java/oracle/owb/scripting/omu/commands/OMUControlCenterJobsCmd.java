/*
 * Implements OMUCONTROLCENTERJOBS: opens the control center's job list for the current context
 * and returns when it closes.
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.foundation.ComponentImpl;
import oracle.owb.scripting.ScriptingUtils;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMUControlCenterJobsCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    if (argv.length != 1)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS", new Object[] {"OMUCONTROLCENTERJOBS"}));
    launchGUI(INFOBUS, "ControlCenterJobs",
              new ComponentImpl(ScriptingUtils.getCurrentContext(interp)));
  }
}
