/*
 * Implements OMUDEPLOY <type> '<name>': opens the deploy-and-generate dialog on the object (the
 * LaunchDeployGenerate request, with the object's project tree) and returns when it closes.
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.scripting.ScriptingUtils;
import oracle.wh.repos.sdk.WBContext;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMUDeployCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    if (argv.length != 3)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS",
                                           new Object[] {"OMUDEPLOY <type> '<name>'"}));
    WBContext object = ScriptingUtils.findObject(interp, argv[1].toString(), argv[2].toString());
    launchGUI(INFOBUS, "LaunchDeployGenerate", new WBContext[] {object});
  }
}
