/*
 * Helpers shared by the scripting commands: silencing standard output while the repository layer
 * works, the scripting strings, the statement text the parsers read, and the interpreter's current
 * context (the object OMBCC changed to), against which new objects are checked.
 */
package oracle.owb.scripting;

import java.io.OutputStream;
import java.io.PrintStream;

import oracle.owb.foundation.ComponentImpl;
import oracle.owb.foundation.Folder;
import oracle.owb.foundation.reflection.ClassDefinition;
import oracle.owb.foundation.reflection.ClassDefinitionManager;
import oracle.wh.repos.sdk.WBAPIRegistry;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.service.sdk.scripting.ScriptingServiceUtils;

import tcl.lang.AssocData;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class ScriptingUtils
{
  private static final String CONTEXT_KEY = "OMBCurrentContext";

  private static PrintStream s_stdout = null;
  private static int s_disableCount = 0;

  private ScriptingUtils()
  {
  }

  /**
   * Sends standard output nowhere until the matching enableStdout.
   */
  public static synchronized void disableStdout()
  {
    if (s_disableCount++ == 0)
    {
      s_stdout = System.out;
      System.setOut(new PrintStream(OutputStream.nullOutputStream()));
    }
  }

  public static synchronized void enableStdout()
  {
    if (s_disableCount == 0)
      return;
    if (--s_disableCount == 0)
    {
      System.setOut(s_stdout);
      s_stdout = null;
    }
  }

  public static String nls(String key)
  {
    return ScriptingServiceUtils.nls(key);
  }

  public static String nls(String key, Object[] args)
  {
    return ScriptingServiceUtils.nls(key, args);
  }

  /**
   * The command as one line of text, the command word first, as the parsers read it.
   */
  public static String reconstructStatementAsString(TclObject[] argv)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < argv.length; i++)
    {
      if (i > 0)
        sb.append(' ');
      sb.append(argv[i].toString());
    }
    return sb.toString();
  }

  /**
   * Fails unless an object of the type can be created in the parent (the current context when
   * parent is null).
   */
  public static void checkParentContextValidity(Interp interp, ClassDefinition cd, Folder parent)
    throws TclException
  {
    WBContext parentContext = (parent != null) ? ((ComponentImpl) parent).getContext()
                                               : getCurrentContext(interp);
    String parentType = ClassDefinitionManager.getInstance()
                          .getPrivateClassDefinition(cd.getName()).getParentScriptName();
    if (!parentContext.getType().isOfType(parentType))
      throw new TclException(interp, nls("INVALID_PARENT_CONTEXT",
                                         new Object[] {cd.getScriptName(), parentContext.getPath()}),
                             TCL.ERROR);
  }

  /**
   * The object OMBCC last changed to in this interpreter; the repository itself at first.
   */
  public static WBContext getCurrentContext(Interp interp)
  {
    CurrentContext cc = (CurrentContext) interp.getAssocData(CONTEXT_KEY);
    return (cc == null) ? WBAPIRegistry.getRepositoryRoot() : cc.m_context;
  }

  public static void setCurrentContext(Interp interp, WBContext context)
  {
    CurrentContext cc = new CurrentContext();
    cc.m_context = context;
    interp.setAssocData(CONTEXT_KEY, cc);
  }

  /**
   * The object of the type named name (in single quotes or not) in the current context.
   */
  public static WBContext findObject(Interp interp, String type, String name) throws TclException
  {
    if (ClassDefinitionManager.getInstance().getClassDefinitionByScriptName(new String[] {type})
        == null)
      throw new TclException(interp, nls("UNKNOWN_OBJECT_TYPE_ERROR_OMB01002",
                                         new Object[] {type}), TCL.ERROR);
    WBContext current = getCurrentContext(interp);
    WBContext object = current.findChild(unquote(name));
    if (object == null || !object.getType().isOfType(type))
      throw new TclException(interp, nls("OBJECT_NOT_FOUND",
                                         new Object[] {type, unquote(name), current.getPath()}),
                             TCL.ERROR);
    return object;
  }

  /**
   * Strips the single quotes a name is written in.
   */
  public static String unquote(String text)
  {
    if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'"))
      return text.substring(1, text.length() - 1).replace("''", "'");
    return text;
  }

  private static final class CurrentContext implements AssocData
  {
    private WBContext m_context;

    public void disposeAssocData(Interp interp)
    {
      m_context = null;
    }
  }
}
