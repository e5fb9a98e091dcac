/*
 * Tells scripting commands what the GUIs they open are doing. A GUI announces GUI_STARTING when it
 * opens, POST_RESULTS when it changes the repository and GUI_FINISHED (new value Boolean.TRUE if
 * cancelled) when it closes; each event's source is the GUI itself.
 */
package oracle.wh.service.sdk.scripting;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public final class OMUEventController
{
  private static final OMUEventController s_instance = new OMUEventController();
  private static boolean s_omuMode = false;

  private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);

  private OMUEventController()
  {
  }

  public static OMUEventController getInstance()
  {
    return s_instance;
  }

  public static synchronized boolean isOMUMode()
  {
    return s_omuMode;
  }

  public static synchronized void setOMUMode(boolean mode)
  {
    s_omuMode = mode;
  }

  public void addPropertyChangeListener(String event, PropertyChangeListener listener)
  {
    m_support.addPropertyChangeListener(event, listener);
  }

  public void removePropertyChangeListener(String event, PropertyChangeListener listener)
  {
    m_support.removePropertyChangeListener(event, listener);
  }

  /**
   * Sends the event to the listeners of its name, with the GUI as the event's source.
   */
  public void fireGUIEvent(Object gui, String event, Object oldValue, Object newValue)
  {
    PropertyChangeListener[] listeners = m_support.getPropertyChangeListeners(event);
    PropertyChangeEvent e = new PropertyChangeEvent(gui, event, oldValue, newValue);
    for (int i = 0; i < listeners.length; i++)
      listeners[i].propertyChange(e);
  }
}
