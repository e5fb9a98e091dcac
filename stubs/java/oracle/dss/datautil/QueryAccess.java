/*
 * Stand-in for the BI Beans query access (outside code): the selection of each dimension of a
 * query being built. A dimension without one has an empty selection. Setting a selection tells
 * the listeners.
 */
package oracle.dss.datautil;

import java.util.Hashtable;
import java.util.Vector;

import oracle.dss.selection.Selection;

public class QueryAccess
{
    private Hashtable m_selections = new Hashtable();
    private Vector m_listeners = new Vector();

    public Selection getSelection(String dimension)
    {
        Selection _selection = (Selection) m_selections.get(dimension);
        if (_selection == null)
        {
            _selection = new Selection(dimension);
            m_selections.put(dimension, _selection);
        }
        return _selection;
    }

    public void setSelection(Selection selection)
    {
        m_selections.put(selection.getDimension(), selection);
        SelectionChangedEvent _event = new SelectionChangedEvent(this, selection);
        Object[] _listeners = m_listeners.toArray();
        for (int i = 0; i < _listeners.length; i++)
            ((SelectionChangedListener) _listeners[i]).selectionChanged(_event);
    }

    public void addSelectionChangedListener(SelectionChangedListener listener)
    {
        m_listeners.addElement(listener);
    }

    public void removeSelectionChangedListener(SelectionChangedListener listener)
    {
        m_listeners.removeElement(listener);
    }
}
