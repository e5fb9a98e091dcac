/*
 * Implements OMUCREATE and OMUALTER: the statement text goes to the OMU MML parser, which hands it
 * to the MML executer.
 */
package oracle.owb.scripting.omu.commands;

import java.io.StringReader;

import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.omu.parsers.OMUMMLCmdParser;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMUMMLCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    String stmtStr = ScriptingUtils.reconstructStatementAsString(argv);

    try
    {
      OMUMMLCmdParser.getInstance(interp, this, new StringReader(stmtStr));

      OMUMMLCmdParser.parseCommand();
    }
    catch (Exception ex)
    {
      throwTclException(ex);
    }
  }
}
