/*
 * Stores the ordered bend points of a transition's drawn line in a Vector and provides the
 * geometry operations that PFATransition relies on: editing end points, measuring length, finding
 * a midpoint, splitting into two paths and formatting. The first stored point is on the source
 * side and the last on the target side. Methods taking fromPoint and toPoint treat the stored
 * points as lying between those two ends, and the stored points may or may not include the ends
 * themselves. linkItem fills the vector from the OWB:Position entries nested in an OWB extended
 * attribute.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Iterator;
import java.util.Vector;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class PFATransitionPath extends PFAElement
{
    /**
     * Ordered PFAPoint elements, source end first; the constructor creates it empty.
     */
    Vector m_path;

    public PFATransitionPath(PFADeploymentContext context)
    {
        super(context);
        m_path = new Vector();
    }

    /**
     * Gives the clone its own vector of cloned points, so moving or removing points in one path
     * never affects the other.
     */
    public Object clone()
    {
        PFATransitionPath _transitionPath = (PFATransitionPath)super.clone();
        if(m_path != null)
        {
            _transitionPath.m_path = new Vector();
            Iterator _points = getPoints();
            while(_points.hasNext())
            {
                PFAPoint _point = (PFAPoint)_points.next();
                _transitionPath.addPoint((PFAPoint)_point.clone());
            }

        }
        return _transitionPath;
    }

    /**
     * Both this and lastPoint throw NoSuchElementException from Vector when the path is empty, so
     * callers check size() first.
     */
    public PFAPoint firstPoint()
    {
        return (PFAPoint)m_path.firstElement();
    }

    public PFAPoint lastPoint()
    {
        return (PFAPoint)m_path.lastElement();
    }

    public void setFirstPoint(PFAPoint point)
    {
        if(size() == 0)
        {
            addPoint(point);
        }
        else
        {
            addPointAt(point, 0);
        }

    }

    /**
     * On a non-empty path the point is inserted at index size() - 1, just before the current last
     * point: [A, B] becomes [A, P, B].
     */
    public void setLastPoint(PFAPoint point)
    {
        if(size() == 0)
        {
            addPoint(point);
        }
        else
        {
            addPointAt(point, size() - 1);
        }
    }

    public void addPoint(PFAPoint point)
    {
        m_path.addElement(point);
    }

    public void addPointAt(PFAPoint point, int index)
    {
        m_path.insertElementAt(point, index);
    }

    public void removePoint(PFAPoint point)
    {
        m_path.removeElement(point);
    }

    public void removePointAt(int index)
    {
        m_path.removeElementAt(index);
    }

    public Iterator getPoints()
    {
        return m_path.listIterator();
    }

    public PFAPoint pointAt(int index)
    {
        return (PFAPoint)m_path.elementAt(index);
    }

    /**
     * Vector.indexOf matches by equals, so when the first equal element is a different instance
     * the search goes on for the identical one; if none is found the first equal index is kept.
     * E.g. for [P1, Q, P2] with P1 equal to P2, asking for P2 returns 2, an equal point not in the
     * list returns 0, and -1 means nothing is equal.
     */
    public int indexOfPoint(PFAPoint point)
    {
        PFAPoint _point = null;
        int _offset = m_path.indexOf(point);
        if(_offset >= 0)
        {
            _point = (PFAPoint)pointAt(_offset);
            if(point != _point)
            {
                // look further for the identical instance, not just an equal one
                int _otherOffset = _offset;
                while(_otherOffset >= 0)
                {
                    _otherOffset = m_path.indexOf(point, _otherOffset + 1);
                    if(_otherOffset >= 0)
                    {
                        PFAPoint _otherPoint = (PFAPoint)pointAt(_otherOffset);
                        if (point == _otherPoint)
                        {
                            _offset = _otherOffset;
                            break;
                        }
                    }
                }
            }
        }

        return (_offset);
    }

    public int size()
    {
        return m_path.size();
    }

    public void clear()
    {
        m_path.removeAllElements();
    }

    /**
     * Walks from fromPoint through the stored points to toPoint, adding each separation and
     * skipping a point equal to the previous one, so repeated end points add nothing. E.g.
     * fromPoint F, path [F, A], toPoint T gives sep(F,A) + sep(A,T).
     */
    public int getLength(PFAPoint fromPoint, PFAPoint toPoint)
    {
        int _length = 0;
        PFAPoint _lastPoint = fromPoint;
        Iterator _points = getPoints();

        while(_points.hasNext())
        {
            PFAPoint _point = (PFAPoint)_points.next();
            if(!_point.equals(_lastPoint))
            {
                _length += _lastPoint.getSeparation(_point);
                _lastPoint = _point;
            }
        }

        if(!toPoint.equals(_lastPoint))
        {
            _length += _lastPoint.getSeparation(toPoint);
        }

        return _length;
    }

    /**
     * Moves every point after the given point (found by identity where possible) into a new path,
     * keeping their order, and drops the point itself. With enclose, a clone of the point ends
     * this path and another clone starts the new one: [F, A, M, B, T] split at M gives [F, A, M']
     * and [M'', B, T]. An empty path yields an empty new path.
     */
    public PFATransitionPath split(PFAPoint point, boolean enclose)
    {
        PFATransitionPath _path = getFactory().getTransitionPath(getDeploymentContext());
        boolean _enclose = enclose;
        if(_enclose && (size() < 2))
        {
            // not enough points yet left to enclose
            _enclose = false;
        }

        if(size() > 0)
        {
            int _index = indexOfPoint(point);
            if(_index >= 0)
            {
                // Iterating backwards while inserting at index 0 keeps the moved points in their
                // original order.
                for(int i = size() - 1; i > _index ; --i)
                {
                    PFAPoint _point = pointAt(i);
                    removePointAt(i);
                    _path.addPointAt(_point, 0);
                }
                // remove the point itself = we need to avoid putting in duplicate points
                removePointAt(_index);
            }
            else if(_enclose)
            {
                // When the point is not in the path, only the last point moves across, so the
                // target end stays with the downstream half.
                PFAPoint _lastPoint = lastPoint();
                removePointAt(size() - 1);
                _path.addPoint(_lastPoint);
            }

            if(_enclose)
            {
                addPoint((PFAPoint)point.clone());
                _path.addPointAt((PFAPoint)point.clone(), 0);
            }
        }
        return _path;
    }

    public PFAPoint getMidPoint(PFAPoint fromPoint,
            PFAPoint toPoint)
    {
        return getMidPoint(fromPoint, toPoint, false);
    }

    /**
     * Counts the vertices fromPoint, each stored point not equal to fromPoint, and toPoint
     * (counted unless it equals fromPoint and something else was counted), then picks the middle:
     * an odd count returns the middle vertex itself, an even count returns the midpoint of the two
     * middle vertices. Both loops compare stored points against fromPoint.
     */
    public PFAPoint getMidPoint(PFAPoint fromPoint,
            PFAPoint toPoint, boolean insertPoint)
    {
        PFAPoint _ret = null;
        PFAPoint _lastPoint = fromPoint;
        int _count = 1;
        Iterator _points = getPoints();

        while(_points.hasNext())
        {
            PFAPoint _point = (PFAPoint)_points.next();
            if(!_point.equals(_lastPoint))
            {
                ++_count;
            }
        }

        if((_count == 1) || !toPoint.equals(_lastPoint))
        {
            ++_count;
        }

        // Offsets are 1-based: count 3 gives 2 and 2 (the middle vertex), count 4 gives 2 and 3,
        // and count 2 (empty path) gives 1 and 2, i.e. fromPoint and toPoint.
        int _firstOffset = 1 + (int)Math.floor((_count - 1)/2);

        int _secondOffset = _firstOffset + 1;
        if((_firstOffset * 2) == (_count + 1))
        {
            // is an odd number from original to the toPoint
            _secondOffset = _firstOffset;
        }

        PFAPoint _firstPoint = null;
        PFAPoint _secondPoint = null;
        int _firstIndex = -1;
        // Defaults to size(), so when the second vertex is toPoint an inserted midpoint is
        // appended at the end of the path.
        int _secondIndex = size();
        _lastPoint = fromPoint;
        _count = 1;
        if(_firstOffset == _count)
        {
            _firstPoint = fromPoint;
        }

        if(_secondOffset == _count)
        {
            _secondPoint = fromPoint;
        }

        _points = getPoints();
        for(int i = 0 ;_points.hasNext(); i++)
        {
            PFAPoint _point = (PFAPoint)_points.next();
           if(!_point.equals(_lastPoint))
           {
                if(_firstOffset == ++_count)
                {
                    _firstPoint = _point;
                    _firstIndex = i;
                }

                if(_secondOffset == _count)
                {
                    _secondPoint = _point;
                    _secondIndex = i;
                }
            }
            else
            {
                // don't update the fromPoint, just reset the first point
                // this ensures that the mid point is on the first part of the path
                if(_firstIndex + 1 == i)
                {
                    _firstIndex = i;
                }
            }
        }

        if((_count == 1) || !toPoint.equals(_lastPoint))
        {
            if(_firstOffset == ++_count)
            {
                _firstPoint = toPoint;
            }

            if(_secondOffset == _count)
            {
                _secondPoint = toPoint;
            }
        }

        // Identity comparison: true only when the same vertex was chosen for both offsets, i.e. an
        // odd count; that existing point is returned and nothing is inserted.
        if(_firstPoint == _secondPoint)
        {
            _ret = _firstPoint;
        }
        else
        {
            _ret = _firstPoint.getMidPoint(_secondPoint);
            // The new point goes in at the second vertex's index, which places it between the two
            // middle vertices.
            if(insertPoint)
            {
                // we need to add this returns mid point to the path
                addPointAt(_ret, _secondIndex);
            }
         }

        return _ret;
    }

    /**
     * Lists the points, each followed by a colon; unless there are at least two points and they
     * start at fromPoint and end at toPoint, the two ends are added around the list. E.g. path [A]
     * gives from:A:to:.
     */
    public String toString(PFAPoint fromPoint, PFAPoint toPoint)
    {
        String _buffer = "";
        PFAPoint _firstPoint = null;
        PFAPoint _lastPoint = null;

        Iterator _points = getPoints();
        for(int i = 0 ;_points.hasNext(); i++)
        {
            PFAPoint _point = (PFAPoint)_points.next();

            _buffer += _point.toString() + ":";

            if(i == 0)
            {
                _firstPoint = _point;
            }
            else
            {
                _lastPoint = _point;
            }
        }

        if( (_firstPoint == null) || (_lastPoint == null) || !_firstPoint.equals(fromPoint) ||
            !_lastPoint.equals(toPoint) )
        {
            _buffer = fromPoint.toString() + ":" +
                _buffer
                + toPoint.toString() + ":";
        }

        return _buffer;
    }

    /**
     * The item must be an XPDLOWBExtendedAttribute. Each OWB:Position attribute nested under an
     * ExtendedAttributes child becomes a linked PFAPoint, appended in document order after any
     * existing points. Any failure, including a wrong item type, is rethrown as
     * PFADeploymentException carrying the attribute, which is null if the cast failed.
     */
    public void linkItem(Item item)
        throws PFADeploymentException
    {
        super.linkItem(item);

        if(item != null)
        {
            XPDLOWBExtendedAttribute extAttribute = null;
            try
            {
                // content for this path will each be children of their respective types
                extAttribute =  (XPDLOWBExtendedAttribute)item;
                XMLElement _objectKeyElement = extAttribute.getXMLElement();
                NodeList _nls = _objectKeyElement.getChildrenByTagName("ExtendedAttributes");
                for (int _is=0;_is<_nls.getLength();_is++)
                {
                    XMLElement _childs = (XMLElement)_nls.item(_is);
                    NodeList _nl = _childs.getChildrenByTagName("ExtendedAttribute");

                    for (int _i=0;_i<_nl.getLength();_i++)
                    {
                        XMLElement _child = (XMLElement)_nl.item(_i);
                        XPDLOWBExtendedAttribute  _positionAttribute=new XPDLOWBExtendedAttribute(_child);
                        String _posName = _positionAttribute.getName();
                        if( (_posName != null) &&
                            (_posName.equals("OWB:Position")))
                        {
                            // construct the PFA for this position and link
                            PFAPoint _point = getFactory().getPoint(getDeploymentContext());
                            _point.linkItem(_positionAttribute);
                            addPoint(_point);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Object [] params = {extAttribute};
                throw new PFADeploymentException("FailedtoDecodeTransitionPathRPE2035",  params, e);
            }
        }
    }
}
