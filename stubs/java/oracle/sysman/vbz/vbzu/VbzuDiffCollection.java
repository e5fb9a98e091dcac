/*
 * Stand-in for the change-management client's differences of an object: each is a kind of
 * change ("ADD CONSTRAINT", "COMMENT", "ALTER"), the name of the part it adds (or null) and the
 * statement that makes it.
 */
package oracle.sysman.vbz.vbzu;

import java.util.ArrayList;
import java.util.List;

public class VbzuDiffCollection
{
    private List m_diffs = new ArrayList();

    public void addDiff(String kind, String name, String statement)
    {
        m_diffs.add(new String[] { kind, name, statement });
    }

    public int size()
    {
        return m_diffs.size();
    }

    public String getKind(int i)
    {
        return ((String[]) m_diffs.get(i))[0];
    }

    public String getName(int i)
    {
        return ((String[]) m_diffs.get(i))[1];
    }

    public String getStatement(int i)
    {
        return ((String[]) m_diffs.get(i))[2];
    }
}
