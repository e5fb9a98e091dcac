/*
 * Stand-in for the query access the BI Beans query builder works on (outside code): the
 * selections of its dimensions, and the members each selection gives. The steps are applied in
 * order, each by its action (0 replace, 1 add, 2 keep only those, 3 remove), then the member
 * sorts of the selection move members; the result is kept until the selection changes or its
 * conditions are cleaned.
 */
package oracle.dss.queryBuilder;

import java.util.Hashtable;
import java.util.Vector;

import oracle.dss.datautil.QueryAccess;
import oracle.dss.datautil.SelectionChangedEvent;
import oracle.dss.datautil.SelectionChangedListener;
import oracle.dss.selection.Selection;
import oracle.dss.selection.sortStep.MemberSortStep;
import oracle.dss.selection.step.AllStep;
import oracle.dss.selection.step.ConditionStep;
import oracle.dss.selection.step.FirstLastStep;
import oracle.dss.selection.step.MemberStep;
import oracle.dss.selection.step.Step;
import oracle.dss.util.dimensionList.DimListDataItem;

public class QueryBuilderQueryAccess
{
    private QueryAccess m_queryAccess = new QueryAccess();
    private Hashtable m_dimensions = new Hashtable();
    private Hashtable m_members = new Hashtable();

    QueryBuilderQueryAccess()
    {
        m_queryAccess.addSelectionChangedListener(new SelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event)
            {
                clearMembers(event.getSelection().getDimension());
            }
        });
    }

    void addDimension(String dimension, String[][] members)
    {
        Vector _items = new Vector();
        for (int i = 0; i < members.length; i++)
            _items.addElement(new DimListDataItem(members[i][0], members[i][1]));
        m_dimensions.put(dimension, _items);
    }

    public QueryAccess getQueryAccess()
    {
        return m_queryAccess;
    }

    void clearMembers(String dimension)
    {
        if (dimension != null)
            m_members.remove(dimension);
    }

    /** The metadata ("value", "levelName") of the member at the index of the selection's result. */
    public Object[] getMetadataValue(String dimension, int index, String[] types)
    {
        Vector _members = getMembers(dimension);
        if (index < 0 || index >= _members.size())
            return null;
        DimListDataItem _member = (DimListDataItem) _members.elementAt(index);
        Object[] _values = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            _values[i] = "levelName".equals(types[i]) ? _member.getLevel() : _member.getValue();
        return _values;
    }

    /** The members the dimension's selection gives, in order. */
    public Vector getMembers(String dimension)
    {
        Vector _result = (Vector) m_members.get(dimension);
        if (_result != null)
            return _result;
        Vector _all = (Vector) m_dimensions.get(dimension);
        if (_all == null)
            _all = new Vector();
        _result = new Vector();
        Selection _selection = m_queryAccess.getSelection(dimension);
        for (int s = 0; s < _selection.getStepCount(); s++)
        {
            Step _step = _selection.getStep(s);
            Vector _step_members = evaluate(_step, _all);
            if (_step.getAction() == 0)
                _result = _step_members;
            else if (_step.getAction() == 1)
            {
                for (int i = 0; i < _step_members.size(); i++)
                    if (indexOf(_result, ((DimListDataItem) _step_members.elementAt(i)).getValue()) < 0)
                        _result.addElement(_step_members.elementAt(i));
            }
            else
            {
                for (int i = _result.size() - 1; i >= 0; i--)
                {
                    boolean _in = indexOf(_step_members, ((DimListDataItem) _result.elementAt(i)).getValue()) >= 0;
                    if (_in == (_step.getAction() == 3))
                        _result.removeElementAt(i);
                }
            }
        }
        if (_selection.getSortSpec() != null)
        {
            Vector _sorts = _selection.getSortSpec().getMemberSortSteps();
            for (int i = 0; i < _sorts.size(); i++)
                sort(_result, (MemberSortStep) _sorts.elementAt(i));
        }
        m_members.put(dimension, _result);
        return _result;
    }

    private static int indexOf(Vector members, Object value)
    {
        for (int i = 0; i < members.size(); i++)
            if (((DimListDataItem) members.elementAt(i)).getValue().equals(value))
                return i;
        return -1;
    }

    private static Vector evaluate(Step step, Vector all)
    {
        Vector _members = new Vector();
        if (step instanceof MemberStep)
        {
            Vector _listed = ((MemberStep) step).getMembers();
            boolean _nonHier = ((MemberStep) step).isNonHier();
            for (int i = 0; i < all.size() && !_nonHier; i++)
                if (_listed.contains(((DimListDataItem) all.elementAt(i)).getValue()))
                    _members.addElement(all.elementAt(i));
            for (int i = 0; i < _listed.size() && _nonHier; i++)
            {
                int _at = indexOf(all, _listed.elementAt(i));
                _members.addElement(_at >= 0 ? all.elementAt(_at) : new DimListDataItem((String) _listed.elementAt(i), null));
            }
            return _members;
        }
        Vector _levels = (step instanceof AllStep) ? ((AllStep) step).getLevels() :
                         (step instanceof ConditionStep) ? ((ConditionStep) step).getLevels() : null;
        for (int i = 0; i < all.size(); i++)
            if (_levels == null || _levels.contains(((DimListDataItem) all.elementAt(i)).getLevel()))
                _members.addElement(all.elementAt(i));
        if (step instanceof FirstLastStep && ((FirstLastStep) step).getNumValues() != null)
        {
            int _n = Math.min(((FirstLastStep) step).getNumValues().intValue(), _members.size());
            int _from = (((FirstLastStep) step).getFirstLastType() == 0) ? 0 : _members.size() - _n;
            _members = new Vector(_members.subList(_from, _from + _n));
        }
        return _members;
    }

    private static void sort(Vector result, MemberSortStep sort)
    {
        Vector _moved = new Vector();
        Vector _names = sort.getMemberStep().getMembers();
        for (int i = 0; i < _names.size(); i++)
        {
            int _at = indexOf(result, _names.elementAt(i));
            if (_at >= 0)
                _moved.addElement(result.remove(_at));
        }
        int _to = result.size();
        if (sort.getPosition() == 0)
            _to = 0;
        else if (sort.getPosition() >= 2 && indexOf(result, sort.getRefMember()) >= 0)
            _to = indexOf(result, sort.getRefMember()) + (sort.getPosition() == 3 ? 1 : 0);
        result.addAll(_to, _moved);
    }
}
