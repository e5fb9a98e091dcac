/*
 * Base of the scripting commands: cmdProc runs the command's executeCommand and then restores
 * standard output, which a command may have silenced.
 */
package oracle.owb.scripting.commands;

import oracle.owb.scripting.ScriptingUtils;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public abstract class OMBCommand implements Command
{
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException
  {
    try
    {
      executeCommand(interp, argv);
    }
    finally
    {
      ScriptingUtils.enableStdout();
    }
  }

  protected abstract void executeCommand(Interp interp, TclObject[] argv) throws TclException;
}
