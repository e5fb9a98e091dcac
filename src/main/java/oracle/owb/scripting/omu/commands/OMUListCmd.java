/*
 * Implements OMULIST [<type>]: the names of the objects in the current context (of the type
 * given), as a Tcl list. It opens no GUI.
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.foundation.reflection.ClassDefinitionManager;
import oracle.owb.scripting.ScriptingUtils;
import oracle.wh.repos.sdk.WBContext;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public final class OMUListCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    // The type is optional: a bare OMULIST has one argument and lists every child, while three or
    // more arguments are rejected.
    if (argv.length > 2)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS", new Object[] {"OMULIST [<type>]"}));
    String type = (argv.length == 2) ? argv[1].toString() : null;
    // An unknown type name is refused up front with OMB01002, so a misspelt type gives an error
    // instead of an empty list that would look like no match.
    if (type != null
        && ClassDefinitionManager.getInstance().getClassDefinitionByScriptName(new String[] {type})
           == null)
      throw new TclException(interp, ScriptingUtils.nls("UNKNOWN_OBJECT_TYPE_ERROR_OMB01002",
                                                         new Object[] {type}), TCL.ERROR);
    // Only the direct children of the current context are read, not their descendants.
    WBContext[] children = ScriptingUtils.getCurrentContext(interp).getChildren();
    TclObject list = TclList.newInstance();
    for (int i = 0; i < children.length; i++)
      if (type == null || children[i].getType().isOfType(type))
        TclList.append(interp, list, TclString.newInstance(children[i].getName()));
    interp.setResult(list);
  }
}
