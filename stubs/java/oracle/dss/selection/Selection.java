/*
 * Stand-in for the BI Beans selection (outside code): the steps that select the members of one
 * dimension, on one of its hierarchies, applied in order.
 */
package oracle.dss.selection;

import java.util.Vector;

import oracle.dss.selection.step.Step;

public class Selection implements Cloneable
{
    private String m_dimension;
    private String m_hierarchy;
    private Vector m_steps = new Vector();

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
    }

    public int getStepCount()
    {
        return m_steps.size();
    }

    public Step getStep(int index)
    {
        return (Step) m_steps.elementAt(index);
    }
}
