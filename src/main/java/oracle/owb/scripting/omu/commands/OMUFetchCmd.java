/*
 * Implements OMUFETCH <type> '<name>': the object's properties as a Tcl list of name and value
 * pairs, NAME first. It opens no GUI.
 */
package oracle.owb.scripting.omu.commands;


import oracle.owb.scripting.ScriptingUtils;
import oracle.wh.repos.sdk.WBContext;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Exactly two arguments after the command word are accepted, and the type and quoted name are
 * resolved through ScriptingUtils.findObject before any list is built.
 */
public final class OMUFetchCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    if (argv.length != 3)
      throwTclException(ScriptingUtils.nls("WRONG_ARGUMENTS",
                                           new Object[] {"OMUFETCH <type> '<name>'"}));
    WBContext object = ScriptingUtils.findObject(interp, argv[1].toString(), argv[2].toString());
    // NAME and the object's name are appended first, ahead of the object's own property names, so
    // the list always opens with them: properties A and B with values a and b give NAME n A a B b.
    TclObject list = TclList.newInstance();
    TclList.append(interp, list, TclString.newInstance("NAME"));
    TclList.append(interp, list, TclString.newInstance(object.getName()));
    String[] names = object.getPropertyNames();
    for (int i = 0; i < names.length; i++)
    {
      TclList.append(interp, list, TclString.newInstance(names[i]));
      // Each value is appended straight after its name, so the list stays a flat sequence of name
      // and value pairs with an even length.
      TclList.append(interp, list, TclString.newInstance(object.getProperty(names[i])));
    }
    interp.setResult(list);
  }
}
