/*
 * Standalone graphical OMB+ shell. It sets the locale from preferences, publishes the command-line
 * arguments as Tcl globals and opens a Swing window that hosts a UIShell bound to the interpreter.
 * When a script file is given, it runs that file and exits; otherwise the window stays open as an
 * interactive console with the OMB+> prompt.
 */
package oracle.owb.scripting.omu;

import javax.swing.JFrame;

import oracle.bali.ewt.util.WindowUtils;
import oracle.wh.service.sdk.OWBPreferences;
import oracle.wh.service.sdk.scripting.ScriptingServiceUtils;
import oracle.wh.ui.scripting.UIShell;

import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclRuntimeError;
import tcl.lang.TclShell;
import tcl.lang.TclString;

/**
 * Shell program for the standalone OMB+W application.
 */

public final class OMBShellw extends TclShell
{
  private static final String DEFAULT_PROMPT = "OMB+> ";

  public static void main(String[] args)
  {
    ScriptingServiceUtils.setLocaleFromPreference();

    new OMBShellw().run(args);
  }


  public void run(String[] args, boolean clientServer)
  {
    String fileName = null;
    // A first argument that does not start with "-" is taken as the script to run; every other
    // argument is passed through in argv.
    if (args.length > 0 && !args[0].startsWith("-"))
    {
      fileName = args[0];
    }

    TclObject argv = TclList.newInstance();
    // preserve and release bracket the list's use, so its reference count stays positive while
    // elements are appended and it is converted to a string.
    argv.preserve();

    try
    {
      int i = 0;
      int argc = args.length;

      if (fileName == null)
      {
        m_interp.eval("global argv0; set argv0 {tcl.lang.Shell}");
        m_interp.eval("global tcl_interactive; set tcl_interactive 1");
        m_interp.eval("global tcl_prompt1; set tcl_prompt1 {" + DEFAULT_PROMPT + "}");
      }
      else
      {
        m_interp.eval("global argv0; set argv0 {" + fileName + "}");
        m_interp.eval("global tcl_interactive; set tcl_interactive 0");
        // Skipping the script name keeps it out of argv. For args {"load.tcl","x","y"} this gives
        // argv0=load.tcl, argv={x y} and argc=2; interactive mode with {"-v"} gives argv={-v} and
        // argc=1.
        i++;
        argc--;
      }

      for (; i < args.length; i++)
      {
        TclList.append(m_interp, argv, TclString.newInstance(args[i]));
      }

      m_interp.eval("global argv; set argv {" + argv + "}");
      m_interp.eval("global argv; set argc {" + argc + "}");
    }
    catch (TclException e)
    {
      throw new TclRuntimeError("Unexpected TclException: " + e);
    }
    finally
    {
      argv.release();
    }


    // Launch the GUI.

    try
    {
      OWBPreferences.setLookAndFeel();

      final JFrame frame = new JFrame();
      // Closing the window ends the JVM, which is how an interactive session ends.
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

      UIShell shell = new UIShell(m_interp);
      frame.getContentPane().add(shell);
      frame.setSize(650, 600);
      WindowUtils.centerWindow(frame);
      frame.setTitle(ScriptingServiceUtils.nls("OMBPluswTitle"));
      frame.setVisible(true);
      shell.init();
    }
    catch (Exception e0)
    {
      e0.printStackTrace();
    }


    // The script runs only after the window is visible. Errors are printed to stderr, then the
    // interpreter is disposed and the process exits with status 0 whatever the script's outcome.
    if (fileName != null)
    {
      try
      {
        m_interp.evalFile(fileName);
      }
      catch (TclException e1)
      {
        int code = e1.getCompletionCode();

        if (code == TCL.RETURN)
        {
          code = m_interp.updateReturnInfo();
          if (code != TCL.OK)
          {
            System.err.println("Command returned bad code: " + code);
          }
        }
        else if (code == TCL.ERROR)
        {
          System.err.println(m_interp.getResult().toString());
        }
        else
        {
          System.err.println("Command returned bad code: " + code);
        }
      }

      m_interp.dispose();
      System.exit(0);
    }
  }
}
