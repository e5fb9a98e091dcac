/*
 * Base of the scripting shells: an interpreter set up by the /ombinit.tcl resource (the Java
 * package, the OMU commands and OMBCC). Each shell gives its own run, which run(args) calls.
 */
package tcl.lang;

public abstract class TclShell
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
   * Runs the shell on the arguments; in client-server mode the commands come from another
   * program.
   */
  public abstract void run(String[] args, boolean clientServer);
}
