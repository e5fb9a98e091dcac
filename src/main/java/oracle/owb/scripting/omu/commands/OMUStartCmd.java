/*
 * Implements OMUSTART <type> '<name>': starts the object (a mapping, a process flow) as a job,
 * through the same start-job request as OMUSTARTJOB.
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.omu.executers.OMUServiceCmdExecuter;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMUStartCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    if (argv.length != 3)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS",
                                           new Object[] {"OMUSTART <type> '<name>'"}));
    OMUServiceCmdExecuter.getInstance(interp, this)
                         .handleStartJob(argv[1].toString(), argv[2].toString());
  }
}
