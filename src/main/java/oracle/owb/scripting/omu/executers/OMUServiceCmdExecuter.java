/*
 * Carries out the parsed OMU service statements. Each opens the design client's GUI for its
 * request on the object named in the current context (or on the file, plan or import choice
 * given) and returns when that GUI closes: the property sheet for OMUPROPERTIES, the connect
 * dialog for OMUCONNECT, and otherwise the dialog serving the request's info-bus topic.
 */
package oracle.owb.scripting.omu.executers;

import java.util.List;

import oracle.owb.foundation.ComponentImpl;
import oracle.owb.scripting.ScriptingUtils;
import oracle.owb.scripting.omu.commands.GUIResult;
import oracle.owb.scripting.omu.commands.OMUCommand;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.repos.sdk.WBElement;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Each instance only pairs an interpreter with the command whose launchGUI and getGUIResult it
 * calls, and getInstance builds a fresh one on every call, so nothing is carried from one
 * statement to the next.
 */
public final class OMUServiceCmdExecuter
{
  private final Interp m_interp;
  private final OMUCommand m_command;

  private OMUServiceCmdExecuter(Interp interp, OMUCommand command)
  {
    m_interp = interp;
    m_command = command;
  }

  public static OMUServiceCmdExecuter getInstance(Interp interp, OMUCommand command)
  {
    return new OMUServiceCmdExecuter(interp, command);
  }

  public void handleImport(String objectType, String mode) throws TclException
  {
    // The text handed to the Import topic names the type, mode and current context: a null type,
    // mode M and context path /P give "Import all objects (M) into /P".
    m_command.launchGUI(OMUCommand.INFOBUS, "Import",
                        "Import " + (objectType == null ? "all objects" : objectType)
                        + " (" + mode + ") into "
                        + ScriptingUtils.getCurrentContext(m_interp).getPath());
  }

  public void handleMDLImport(String fileName) throws TclException
  {
    // A null file name leaves the choice of file to the dialog, and the text says so.
    m_command.launchGUI(OMUCommand.INFOBUS, "MDLImport",
                        "Import metadata from " + (fileName == null ? "a file to choose" : fileName));
  }

  public void handleMDLExport(String fileName, String actionPlanName) throws TclException
  {
    // The action plan name is concatenated as given, after the current context's path and the file
    // or the phrase standing for a file to choose.
    m_command.launchGUI(OMUCommand.INFOBUS, "MDLExport",
                        "Export metadata of " + ScriptingUtils.getCurrentContext(m_interp).getPath()
                        + " to " + (fileName == null ? "a file to choose" : fileName)
                        + " with action plan " + actionPlanName);
  }

  public void handleValidate(String objectType, String objectName) throws TclException
  {
    onObject("Validate", objectType, objectName);
  }

  public void handleCompile(String objectType, String objectName) throws TclException
  {
    // OMUCOMPILE is served by the Generate topic, not by a topic of its own.
    onObject("Generate", objectType, objectName);
  }

  public void handleConfigure(String objectType, String objectName) throws TclException
  {
    onObject("Configure", objectType, objectName);
  }

  public void handleProperties(String objectType, String objectName) throws TclException
  {
    // Unlike the other object requests, this opens the property sheet keyed by the type name
    // instead of an info-bus topic.
    WBContext object = ScriptingUtils.findObject(m_interp, objectType, objectName);
    m_command.launchGUI(OMUCommand.PROPERTY_SHEET, objectType, new ComponentImpl(object));
  }

  public void handleStartJob(String objectType, String objectName) throws TclException
  {
    // OMUSTART also comes here, so both commands start the object through the StartJob topic.
    onObject("StartJob", objectType, objectName);
  }

  public void handleDataViewer(String objectType, String objectName) throws TclException
  {
    onObject("DataViewer", objectType, objectName);
  }

  /**
   * The derive dialog; the result is the list of the paths of the objects derived.
   */
  public void handleDerive(String objectType, String objectName) throws TclException
  {
    onObject("Derive", objectType, objectName);
    // The result is read after launchGUI returns, once the dialog has closed; a cancelled dialog,
    // or a new object that is not a List, leaves the interpreter result untouched.
    GUIResult result = m_command.getGUIResult();
    if (result != null && !result.isGUICancelled() && result.getNewObject() instanceof List)
    {
      List derived = (List) result.getNewObject();
      TclObject paths = TclList.newInstance();
      // Each derived element is cast to WBElement and reported by the path of its context, in list
      // order.
      for (int i = 0; i < derived.size(); i++)
        TclList.append(m_interp, paths, TclString.newInstance(((WBElement) derived.get(i))
                                                                .getContext().getPath()));
      m_interp.setResult(paths);
    }
  }

  public void handleShowLineage(String objectType, String objectName) throws TclException
  {
    onObject("ShowLineage", objectType, objectName);
  }

  public void handleShowImpact(String objectType, String objectName) throws TclException
  {
    onObject("ShowImpact", objectType, objectName);
  }

  public void handlePropagateChange(String objectType, String objectName) throws TclException
  {
    // Reached from OMUServiceCmd's own reading of "<type> '<name>'", not from the service parser.
    onObject("PropagateChange", objectType, objectName);
  }

  public void handleShowLIA(String objectType, String objectName) throws TclException
  {
    // Reached, like propagate change, from OMUServiceCmd's own token reading.
    onObject("ShowLIA", objectType, objectName);
  }

  public void handleShowChangeConsole() throws TclException
  {
    m_command.launchGUI(OMUCommand.INFOBUS, "ShowChangeConsole",
                        new ComponentImpl(ScriptingUtils.getCurrentContext(m_interp)));
  }

  /**
   * Opens the connect dialog; its login becomes the session's repository connection.
   */
  public void handleConnect() throws TclException
  {
    // No component is passed, because the connect dialog works on no object.
    m_command.launchGUI(OMUCommand.INFOBUS, "Connect", null);
    GUIResult result = m_command.getGUIResult();
    // Only a non-null new object from a dialog that was not cancelled sets "Connected."; otherwise
    // the interpreter result is left as it was.
    if (result != null && !result.isGUICancelled() && result.getNewObject() != null)
      m_interp.setResult("Connected.");
  }

  /**
   * Common path for the info-bus requests on one object: findObject resolves the type and name in
   * the current context, and the object goes to the topic's dialog wrapped in a ComponentImpl.
   */
  private void onObject(String topic, String objectType, String objectName) throws TclException
  {
    WBContext object = ScriptingUtils.findObject(m_interp, objectType, objectName);
    m_command.launchGUI(OMUCommand.INFOBUS, topic, new ComponentImpl(object));
  }
}
