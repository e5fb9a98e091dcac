/*
 * Stand-in for the BI Beans selection-changed event (outside code): a query access was given a new
 * selection of a dimension.
 */
package oracle.dss.datautil;

import java.util.EventObject;

import oracle.dss.selection.Selection;

public class SelectionChangedEvent extends EventObject
{
    private Selection m_selection;

    public SelectionChangedEvent(Object source, Selection selection)
    {
        super(source);
        m_selection = selection;
    }

    public Selection getSelection()
    {
        return m_selection;
    }
}
