/*
 * OMBCC: changes the interpreter's current context in the design repository. The path is absolute
 * (//PROJECT/MODULE), relative to the current context (MODULE), or .. for the owner; it may be
 * written in single quotes. Without an argument it returns the current context's path.
 */
package oracle.owb.scripting.commands;

import oracle.owb.scripting.ScriptingUtils;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMBCCCmd extends OMBCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    if (argv.length > 2)
      throw new TclException(interp, ScriptingUtils.nls("WRONG_ARGUMENTS",
                                                         new Object[] {"OMBCC ['<path>']"}),
                             TCL.ERROR);
    WBContext context = ScriptingUtils.getCurrentContext(interp);
    if (argv.length == 2)
    {
      String path = ScriptingUtils.unquote(argv[1].toString());
      String rest = path;
      if (path.startsWith("//"))
      {
        context = WBAPIRegistry.getRepositoryRoot();
        rest = path.substring(2);
      }
      String[] parts = rest.split("/");
      for (int i = 0; i < parts.length && context != null; i++)
      {
        if (parts[i].length() == 0)
          continue;
        context = parts[i].equals("..") ? context.getParent() : context.findChild(parts[i]);
      }
      if (context == null)
        throw new TclException(interp, ScriptingUtils.nls("CONTEXT_NOT_FOUND",
                                                           new Object[] {path}), TCL.ERROR);
      ScriptingUtils.setCurrentContext(interp, context);
    }
    interp.setResult(context.getPath());
  }
}
