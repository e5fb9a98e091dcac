/*
 * Implements the OMU service commands (OMUIMPORT, OMUEXPORT, OMUVALIDATE, ...): the statement text
 * goes to the OMU service parser, which hands it to the service executer. OMUPROPAGATECHANGE and
 * OMUSHOWLIA, which that grammar has no rule for, take "<type> '<name>'" and are read here.
 */
package oracle.owb.scripting.omu.commands;

import java.io.StringReader;

import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.omu.executers.OMUServiceCmdExecuter;
import oracle.owb.scripting.omu.parsers.OMUServiceCmdParser;
import oracle.owb.scripting.parsers.CommonConstants;
import oracle.owb.scripting.parsers.CommonTokenManager;
import oracle.owb.scripting.parsers.ParseException;
import oracle.owb.scripting.parsers.Token;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class OMUServiceCmd extends OMUCommand
{
  protected void executeCommand(Interp interp, TclObject[] argv) throws TclException
  {
    String stmtStr = ScriptingUtils.reconstructStatementAsString(argv);

    try
    {
      String word = argv[0].toString().toUpperCase();
      if (word.equals("OMUPROPAGATECHANGE") || word.equals("OMUSHOWLIA"))
      {
        String[] typeAndName = parseObjectStatement(stmtStr);
        OMUServiceCmdExecuter executer = OMUServiceCmdExecuter.getInstance(interp, this);
        if (word.equals("OMUPROPAGATECHANGE"))
          executer.handlePropagateChange(typeAndName[0], typeAndName[1]);
        else
          executer.handleShowLIA(typeAndName[0], typeAndName[1]);
        return;
      }

      OMUServiceCmdParser.getInstance(interp, this, new StringReader(stmtStr));

      OMUServiceCmdParser.parseCommand();
    }
    catch (Exception ex)
    {
      throwTclException(ex);
    }
  }

  /**
   * Reads "<command> <type> '<name>'" and returns the type and the name.
   */
  private static String[] parseObjectStatement(String stmt) throws ParseException
  {
    CommonTokenManager tm = CommonTokenManager.getInstance(new StringReader(stmt));
    Token last = tm.getNextToken();
    tm.SwitchTo(CommonConstants.OBJECT_TYPE);
    Token type = expect(tm, last, CommonConstants.IDENTIFIER);
    tm.SwitchTo(CommonConstants.DEFAULT);
    Token name = expect(tm, type, CommonConstants.QUOTED_STRING);
    expect(tm, name, CommonConstants.EOF);
    return new String[] {type.image, name.image};
  }

  private static Token expect(CommonTokenManager tm, Token last, int kind) throws ParseException
  {
    Token t = last.next = tm.getNextToken();
    if (t.kind != kind)
      throw new ParseException(last, new int[][] {{kind}}, CommonConstants.tokenImage);
    return t;
  }
}
