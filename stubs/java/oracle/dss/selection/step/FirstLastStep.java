/*
 * Stand-in for the BI Beans step that selects the first (type 0) or last (type 1) members of a
 * dimension (outside code), as many as its number of values.
 */
package oracle.dss.selection.step;

public class FirstLastStep extends ConditionStep
{
    private int m_type;
    private Integer m_numValues;

    public FirstLastStep(String dimension)
    {
        super(dimension);
    }

    public void setFirstLastType(int type)
    {
        if (type != 0 && type != 1)
            throw new InvalidStepArgException("Invalid first/last type " + type);
        m_type = type;
    }

    public int getFirstLastType()
    {
        return m_type;
    }

    public void setNumValues(Integer numValues)
    {
        if (numValues == null || numValues.intValue() < 1)
            throw new InvalidStepArgException("Invalid number of values " + numValues);
        m_numValues = numValues;
    }

    public Integer getNumValues()
    {
        return m_numValues;
    }

    public boolean equals(Object other)
    {
        return super.equals(other) && m_type == ((FirstLastStep) other).m_type &&
               String.valueOf(m_numValues).equals(String.valueOf(((FirstLastStep) other).m_numValues));
    }

    public String toString()
    {
        return (m_type == 0 ? "First " : "Last ") + m_numValues;
    }
}
