/*
 * Stand-in for the BI Beans selection (outside code): the steps that select the members of one
 * dimension, on one of its hierarchies, applied in order, and the sort that moves members of the
 * result. Listeners hear a "Steps" property change when steps are added, removed or moved. Two
 * selections are equal when they hold equal steps; a clone holds clones of the steps.
 */
package oracle.dss.selection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import oracle.dss.selection.step.Step;

public class Selection implements Cloneable
{
    private String m_dimension;
    private String m_hierarchy;
    private Vector m_steps = new Vector();
    private SortSpec m_sortSpec;
    private transient PropertyChangeSupport m_listeners = new PropertyChangeSupport(this);

    public Selection(String dimension)
    {
        m_dimension = dimension;
    }

    public String getDimension()
    {
        return m_dimension;
    }

    public String getHierarchy()
    {
        return m_hierarchy;
    }

    public void setHierarchy(String hierarchy)
    {
        m_hierarchy = hierarchy;
    }

    public void addStep(Step step)
    {
        m_steps.addElement(step);
        m_listeners.firePropertyChange("Steps", null, step);
    }

    public int getStepCount()
    {
        return m_steps.size();
    }

    public Step getStep(int index)
    {
        return (Step) m_steps.elementAt(index);
    }

    public void removeStep(int index)
    {
        Object _step = m_steps.remove(index);
        m_listeners.firePropertyChange("Steps", _step, null);
    }

    public void removeStep(Step step)
    {
        if (m_steps.remove(step))
            m_listeners.firePropertyChange("Steps", step, null);
    }

    /** Moves the step at from to the position to. */
    public void moveStep(int from, int to)
    {
        Object _step = m_steps.remove(from);
        m_steps.insertElementAt(_step, to);
        m_listeners.firePropertyChange("Steps", null, _step);
    }

    /** A selection of this stand-in never depends on the members of another dimension. */
    public boolean isAsymmetric()
    {
        return false;
    }

    public SortSpec getSortSpec()
    {
        return m_sortSpec;
    }

    public void setSortSpec(SortSpec sortSpec)
    {
        m_sortSpec = sortSpec;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        m_listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        m_listeners.removePropertyChangeListener(listener);
    }

    public Object clone() throws CloneNotSupportedException
    {
        Selection _clone = (Selection) super.clone();
        _clone.m_listeners = new PropertyChangeSupport(_clone);
        _clone.m_steps = new Vector();
        for (int i = 0; i < m_steps.size(); i++)
            _clone.m_steps.addElement(getStep(i).clone());
        return _clone;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof Selection))
            return false;
        Selection _other = (Selection) other;
        return String.valueOf(m_dimension).equals(String.valueOf(_other.m_dimension)) &&
               String.valueOf(m_hierarchy).equals(String.valueOf(_other.m_hierarchy)) && m_steps.equals(_other.m_steps) &&
               m_sortSpec == _other.m_sortSpec;
    }

    public int hashCode()
    {
        return String.valueOf(m_dimension).hashCode();
    }
}
