/*
 * Implements OMUPROMPT '<message>': asks the user for a value in a dialog showing the message and
 * returns the value typed (an empty result, and EXIT_CODE -1, when cancelled).
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.scripting.ScriptingUtils;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMUPromptCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    if (argv.length != 2)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS",
                                           new Object[] {"OMUPROMPT '<message>'"}));
    launchGUI(INFOBUS, "Prompt", ScriptingUtils.unquote(argv[1].toString()));
    GUIResult result = getGUIResult();
    interp.setResult((result == null || result.isGUICancelled() || result.getNewObject() == null)
                     ? "" : result.getNewObject().toString());
  }
}
