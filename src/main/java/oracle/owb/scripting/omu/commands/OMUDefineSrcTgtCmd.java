/*
 * Implements OMUSELECTSOURCE and OMUSELECTTARGET <type> '<name>': chooses an object of the
 * current context as the source or the target that later steps work on. Its path is kept in the
 * global variable OMU_SOURCE or OMU_TARGET and returned. It opens no GUI.
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.scripting.ScriptingUtils;
import oracle.wh.repos.sdk.WBContext;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public final class OMUDefineSrcTgtCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    String word = argv[0].toString().toUpperCase();
    if (argv.length != 3)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS",
                                           new Object[] {word + " <type> '<name>'"}));
    WBContext object = ScriptingUtils.findObject(interp, argv[1].toString(), argv[2].toString());
    String var = word.equals("OMUSELECTTARGET") ? "OMU_TARGET" : "OMU_SOURCE";
    interp.setVar(var, TclString.newInstance(object.getPath()), TCL.GLOBAL_ONLY);
    interp.setResult(object.getPath());
  }
}
