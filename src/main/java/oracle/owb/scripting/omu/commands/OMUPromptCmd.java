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
    if (argv.length < 2)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS",
                                           new Object[] {"OMUPROMPT '<message>'"}));
    // The message's words arrive as separate arguments; the text after the command word is the
    // quoted message.
    String statement = ScriptingUtils.reconstructStatementAsString(argv);
    launchGUI(INFOBUS, "Prompt",
              ScriptingUtils.unquote(statement.substring(argv[0].toString().length() + 1)));
    GUIResult result = getGUIResult();
    interp.setResult((result == null || result.isGUICancelled() || result.getNewObject() == null)
                     ? "" : result.getNewObject().toString());
  }
}
