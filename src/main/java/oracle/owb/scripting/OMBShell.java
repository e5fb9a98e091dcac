/*
 * The OMB+ shell without a window: runs the Tcl script given (with its arguments), or reads
 * commands from standard input, in an interpreter set up by /ombinit.tcl.
 */
package oracle.owb.scripting;

import oracle.wh.service.sdk.scripting.ScriptingServiceUtils;

import tcl.lang.TclShell;

public class OMBShell extends TclShell
{
  public static void main(String[] args)
  {
    ScriptingServiceUtils.setLocaleFromPreference();
    new OMBShell().run(args);
  }
}
