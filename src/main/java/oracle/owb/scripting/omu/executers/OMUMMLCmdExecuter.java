/*
 * Carries out the parsed OMUCREATE and OMUALTER statements: creation opens the type's wizard (or
 * its editor) in the current context and then sets the properties given on the new object;
 * altering opens the object's editor (or its property sheet). Each returns when the GUI closes.
 */
package oracle.owb.scripting.omu.executers;

import oracle.owb.foundation.ComponentImpl;
import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.omu.commands.GUIResult;
import oracle.owb.scripting.omu.commands.OMUCommand;
import oracle.wh.repos.sdk.WBContext;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

public final class OMUMMLCmdExecuter
{
  private final Interp m_interp;
  private final OMUCommand m_command;

  private OMUMMLCmdExecuter(Interp interp, OMUCommand command)
  {
    m_interp = interp;
    m_command = command;
  }

  public static OMUMMLCmdExecuter getInstance(Interp interp, OMUCommand command)
  {
    return new OMUMMLCmdExecuter(interp, command);
  }

  public void handleCreation(String objectType) throws TclException
  {
    create(objectType);
  }

  public void handleCreation(String objectType, String[] names, String[] values)
    throws TclException
  {
    if (names.length != values.length)
      throw new TclException(m_interp, ScriptingUtils.nls("PROPERTY_COUNT_MISMATCH",
                               new Object[] {Integer.valueOf(names.length),
                                             Integer.valueOf(values.length)}), TCL.ERROR);
    WBContext created = create(objectType);
    if (created != null)
    {
      for (int i = 0; i < names.length; i++)
        created.setProperty(names[i], values[i]);
      m_interp.setResult(created.getPath());
    }
  }

  public void handleAlter(String objectType, String objectName, boolean byPropertySheet,
                          String pageTag) throws TclException
  {
    WBContext object = ScriptingUtils.findObject(m_interp, objectType, objectName);
    m_command.launchGUI(byPropertySheet ? OMUCommand.PROPERTY_SHEET : OMUCommand.EDITOR,
                        objectType, new ComponentImpl(object));
  }

  /**
   * Opens the creation GUI in the current context; returns the object it created, or null when
   * it was cancelled.
   */
  private WBContext create(String objectType) throws TclException
  {
    m_command.launchGUI(OMUCommand.WIZARD, objectType,
                        new ComponentImpl(ScriptingUtils.getCurrentContext(m_interp)));
    GUIResult result = m_command.getGUIResult();
    if (result == null || result.isGUICancelled() || !(result.getNewObject() instanceof WBContext))
      return null;
    WBContext created = (WBContext) result.getNewObject();
    m_interp.setResult(created.getPath());
    return created;
  }
}
