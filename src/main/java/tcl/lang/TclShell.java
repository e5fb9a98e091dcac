/*
 * Base of the scripting shells: an interpreter set up by the /ombinit.tcl resource (the Java
 * package, the OMU commands and OMBCC), and a text console on standard input that subclasses may
 * replace. Given a script file as the first argument, run evaluates it and exits instead.
 */
package tcl.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TclShell
{
  private static final String INIT_SCRIPT = "/ombinit.tcl";

  protected Interp m_interp;

  public TclShell()
  {
    m_interp = new Interp();
    try
    {
      m_interp.evalResource(INIT_SCRIPT);
    }
    catch (TclException e)
    {
      System.err.println(m_interp.getResult().toString());
    }
  }

  public void run(String[] args)
  {
    run(args, false);
  }

  /**
   * Runs the script named by the first argument, or reads commands from standard input until it
   * ends, printing each result or error. In client-server mode no prompt is printed, as the
   * commands come from another program.
   */
  public void run(String[] args, boolean clientServer)
  {
    try
    {
      TclObject argv = TclList.newInstance();
      for (int i = (args.length > 0) ? 1 : 0; i < args.length; i++)
        TclList.append(m_interp, argv, TclString.newInstance(args[i]));
      m_interp.setVar("argv0", (args.length > 0) ? args[0] : "tcl.lang.TclShell",
                      TCL.GLOBAL_ONLY);
      m_interp.setVar("argv", argv, TCL.GLOBAL_ONLY);
      m_interp.setVar("argc", TclInteger.newInstance(TclList.getLength(m_interp, argv)),
                      TCL.GLOBAL_ONLY);
      m_interp.setVar("tcl_interactive", (args.length > 0) ? "0" : "1", TCL.GLOBAL_ONLY);
    }
    catch (TclException e)
    {
      throw new TclRuntimeError("Unexpected TclException: " + e);
    }

    if (args.length > 0)
    {
      int status = 0;
      try
      {
        m_interp.evalFile(args[0]);
      }
      catch (TclException e)
      {
        int code = e.getCompletionCode();
        if (code == TCL.RETURN)
          code = m_interp.updateReturnInfo();
        if (code == TCL.ERROR)
        {
          System.err.println(m_interp.getResult().toString());
          status = 1;
        }
        else if (code != TCL.OK)
          System.err.println("Command returned bad code: " + code);
      }
      m_interp.dispose();
      System.exit(status);
    }

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    StringBuffer command = new StringBuffer();
    try
    {
      while (true)
      {
        if (!clientServer)
        {
          System.out.print(prompt(command.length() == 0 ? "tcl_prompt1" : "tcl_prompt2"));
          System.out.flush();
        }
        String line = in.readLine();
        if (line == null)
          break;
        command.append(line).append('\n');
        if (!Interp.commandComplete(command.toString()))
          continue;
        try
        {
          m_interp.eval(command.toString());
          String result = m_interp.getResult().toString();
          if (result.length() > 0)
            System.out.println(result);
        }
        catch (TclException e)
        {
          int code = e.getCompletionCode();
          if (code == TCL.ERROR)
            System.err.println(m_interp.getResult().toString());
          else if (code != TCL.RETURN)
            System.err.println("command returned bad code: " + code);
        }
        command.setLength(0);
      }
    }
    catch (IOException e)
    {
      System.err.println(e.getMessage());
    }
    m_interp.dispose();
  }

  private String prompt(String var)
  {
    try
    {
      return m_interp.getVar(var, TCL.GLOBAL_ONLY).toString();
    }
    catch (TclException e)
    {
      m_interp.resetResult();
      return var.equals("tcl_prompt1") ? "% " : "> ";
    }
  }
}
