/*
 * What a GUI opened by an OMU command left behind: the GUI, the object before and after, or that
 * it was cancelled.
 */
package oracle.owb.scripting.omu.commands;

public interface GUIResult
{
  Object getGUISource();

  Object getOldObject();

  Object getNewObject();

  boolean isGUICancelled();

  void clear();
}
