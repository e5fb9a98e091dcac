/*
 * Stand-in for the BI Beans selection-changed listener (outside code).
 */
package oracle.dss.datautil;

import java.util.EventListener;

public interface SelectionChangedListener extends EventListener
{
    public void selectionChanged(SelectionChangedEvent event);
}
