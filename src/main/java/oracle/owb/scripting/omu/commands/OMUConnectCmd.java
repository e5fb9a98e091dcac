/*
 * Implements OMUCONNECT. It rebuilds the statement text from the Tcl arguments and refuses to run
 * when a repository connection already exists; otherwise it hands the text to the OMU service
 * command parser.
 */
package oracle.owb.scripting.omu.commands;

import java.io.StringReader;

import oracle.owb.connection.OWBConnection;
import oracle.owb.connection.RepositoryManager;
import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.omu.parsers.OMUServiceCmdParser;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The OMUPlus command <code>OMUCONNECT</code> that connects to a repository
 * in a Scripting session. It fails if a connection already exists.
 *
 * @see oracle.owb.scripting.OMUTclExtension
 */
public final class OMUConnectCmd extends OMUCommand
{
  /**
   * This methods gets called when OMUCONNECT command is invoked.
   *
   * @param interp  the current Tcl interpeter object
   * @param argv    the argument list
   * @throws tcl.lang.TclException  if any exception is thrown when executing the command
   */
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    String stmtStr = ScriptingUtils.reconstructStatementAsString(argv);

    try
    {
      RepositoryManager repManager = RepositoryManager.getInstance();

      //If a connection has already been made, exit the command.
      if (repManager.isConnected())
      {
        // The error reports the existing session's repository, user, host, port and service name,
        // so the user can see which connection blocks the new one.
        OWBConnection conn = repManager.getConnection();

        throw new TclException(interp, ScriptingUtils.nls("ALREADY_CONNECTED_ERROR_OMB01041",
                                            new Object[] {conn.getRepositoryName(),
                                                          conn.getUserName(),
                                                          conn.getSessionHost(),
                                                          conn.getSessionPort(),
                                                          conn.getSessionServiceName()}));
      }

      // getInstance receives the interpreter, this command and the statement before parseCommand,
      // which takes no arguments, is called, so the two calls must stay in this order.
      OMUServiceCmdParser.getInstance(interp, this, new StringReader(stmtStr));

      OMUServiceCmdParser.parseCommand();
    }
    catch (Exception ex)
    {
      // The already-connected TclException is also caught here and rethrown through
      // throwTclException as an ERROR with the same message.
      throwTclException(ex);
    }
  }
}
