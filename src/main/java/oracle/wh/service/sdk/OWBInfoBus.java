/*
 * The design client's message bus. A request produced under a topic name goes to the client part
 * that serves that topic; changes to repository objects are announced as refresh events to the
 * listeners that consume them.
 */
package oracle.wh.service.sdk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import oracle.wh.ui.designclient.HostWindow;

public final class OWBInfoBus
{
  private static final OWBInfoBus s_instance = new OWBInfoBus();

  private final List m_refreshListeners = new ArrayList();

  private OWBInfoBus()
  {
  }

  public static OWBInfoBus getInstance()
  {
    return s_instance;
  }

  public synchronized void consumeRefresh(ActionListener listener)
  {
    m_refreshListeners.add(listener);
  }

  /**
   * Hands a request to the design client part that serves the topic; a refresh item also goes
   * to the refresh listeners.
   */
  public void produce(String topic, Object data)
  {
    HostWindow.openTopic(topic, data);
    if (data instanceof RefreshDataItem)
      notifyRefresh(topic, data);
  }

  private void notifyRefresh(String topic, Object data)
  {
    Object[] listeners;
    synchronized (this)
    {
      listeners = m_refreshListeners.toArray();
    }
    ActionEvent event = new ActionEvent(data, ActionEvent.ACTION_PERFORMED, topic);
    for (int i = 0; i < listeners.length; i++)
    {
      ((ActionListener) listeners[i]).actionPerformed(event);
    }
  }
}
