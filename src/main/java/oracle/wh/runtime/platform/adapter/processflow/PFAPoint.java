/*
 * Holds an integer x,y position for a process-flow element and offers simple geometry on it:
 * copying, offsetting, translating, distance, midpoint, and a move perpendicular to the line
 * toward a centre point. linkItem fills the position from an XPDL extended attribute by reading
 * nested OWB:XPos and OWB:YPos values and truncating them to int. All results are integer, so
 * values derived through division, square roots or trigonometry are truncated toward zero.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import oracle.wh.runtime.common.specification.Item;
import oracle.wh.runtime.common.specification.xpdlowb.XPDLOWBExtendedAttribute;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/*
  NAME
    PFAPoint.java

  PUBLIC FUNCTION(S)
    public int getX();
    public int getY();
    public void setLocation(PFAPoint source);
    public void setLocation(int x, int y);
    public void setLocation(PFAPoint source, int deltaX, int deltaY);
 */
public class PFAPoint extends PFAElement
{
    /**
     * Both coordinates start at 0 and can be negative; no method limits their range.
     */
    private int m_x = 0;
    private int m_y = 0;

    /** Constructs the empty point object.
     * @param context The deployment context for this point. */
    public PFAPoint (PFADeploymentContext context)
    {
        super(context);

        return;
    }

    /** copies the point into this point
     * @param source The point to be copied */
    public void initializeFrom (PFAPoint source)
    {
        super.initializeFrom(source);
        
        // Copies raw coordinates after the parent's copy, the same as setLocation(PFAPoint).
        m_x = source.m_x;
        m_y = source.m_y;

        return;
    }

    /*
     * Get the X value.
     * @return the current x value.
     *
     */
    public int getX()
    {
        return(m_x);
    }

    /*
     * Get the Y value.
     * @return the current Y value.
     *
     */
    public int getY()
    {
        return(m_y);
    }

    /*
     * Set the X/Y values of this point object with that from a source.
     * @param source The point object to copy as the new location.
     */
    public void setLocation(PFAPoint source)
    {
        // A null source throws a NullPointerException.
        m_x = source.m_x;
        m_y = source.m_y;

        return;
    }

    /*
     * Set the X/Y values of this point object with that from input parms.
     * @param x The x location.
     * @param y The y location.
     */
    public void setLocation(int x, int y)
    {
        m_x = x;
        m_y = y;

        return;
    }

    /*
     * Set the X/Y values of this point object with that from input parms.
     * If you wish to set the location of this point, but have the point
     * based on the location of a different point, then add the different
     * point offset to the source point to find the new location.
     * @param base 
     * @param delta x 
     * @param delta y 
     */
    public void setLocation(PFAPoint base, int deltaX, int deltaY)
    {
        // Example: a base at (10,20) with deltas (5,-3) gives (15,17); the base point itself is
        // not changed.
        m_x = base.m_x + deltaX;
        m_y = base.m_y + deltaY;

        return;
    }

    /*
     * Translate the origin of the point given by moving along each dimension.
     * @param x The dimension to move along the x axis.
     * @param y The dimension to move along the y axis.
     */
    public void translate(int x, int y)
    {
        // Adds to the current position, so translate(2,3) from (1,1) gives (3,4); int addition
        // wraps on overflow.
        m_x += x;
        m_y += y;

        return;
    }
    
    /** See <code>PFAElement.linkItem(Item).</code>
     * @param item The XPDL extended attribute item.
     * @throw PFADeploymentException If link fails. */
    public void linkItem (Item item) 
    throws PFADeploymentException
    {
        // The position is read whenever item is non-null, whether or not the parent class kept the
        // link.
        super.linkItem(item);
        
        if (null != item)
        {
           XPDLOWBExtendedAttribute extAttribute = null;
           // These start at 0 and keep their last parsed value across all child attributes, so an
           // XPos and a YPos found in different children are both applied.
           Float _xPos = new Float(0.0);
           Float _yPos = new Float(0.0);

            try
            {
                // A cast failure, XML walk failure or number parse failure here is wrapped by the
                // catch below; if the cast fails, extAttribute is still null in the message
                // parameters.
                extAttribute = (XPDLOWBExtendedAttribute) item;
                
                XMLElement _objectKeyElement = extAttribute.getXMLElement();
                // Only direct ExtendedAttributes children are read, and then only their direct
                // ExtendedAttribute children.
                NodeList _nls = _objectKeyElement.getChildrenByTagName("ExtendedAttributes");
                for(int _is = 0; _is < _nls.getLength(); _is++)
                {
                  XMLElement _childs = (XMLElement) _nls.item(_is);
                  NodeList _nl = _childs.getChildrenByTagName("ExtendedAttribute");
                  for(int _i = 0; _i < _nl.getLength(); _i++)
                  {
                    XMLElement _child = (XMLElement)_nl.item(_i);
                    //
                    // Wrap the node as an extended attribute to read its
                    // name and value.
                    //
                    XPDLOWBExtendedAttribute _positionAttribute = new XPDLOWBExtendedAttribute(_child);

                    String _posName = _positionAttribute.getName();
                     // set the X location
                    if ((null != _posName) && (_posName.equals("OWB:XPos")))
                    {
                        // A name match with a null value keeps the previous X; a value that cannot
                        // be parsed ends the whole method with an exception.
                        String _posValue = _positionAttribute.getValue();
                        if ((null != _posValue))
                        {
                            _xPos = new Float(Float.parseFloat(_posValue));
                        }
                    }
                     // set the Y location
                    if ((null != _posName) && (_posName.equals("OWB:YPos")))
                    {
                        String _posValue = _positionAttribute.getValue();
                        if ((null != _posValue))
                        {
                            // The location is updated after every child, not once at the end, so
                            // the final position uses the last XPos and YPos seen. Example: "12.7"
                            // and "-3.9" give (12,-3) because intValue truncates toward zero. With
                            // no children the location is not changed.
                            _yPos = new Float(Float.parseFloat(_posValue));
                        }
                    }
                    // update the position
                    setLocation(_xPos.intValue(),_yPos.intValue());
                  }
                }
            }
            catch (Exception e)
            {
                // Callers see only PFADeploymentException; the original exception is kept as its
                // cause.
                Object params[] =
                {
                    extAttribute
                };
                throw new PFADeploymentException("FailedtoDecodePointRPE2034", params, e);
            }
        }
    }
    
    /** 
     * returns a string that contains the x,y as comma seperated
     * entities
     * @return a string representing the values of the point
     */
    public String toString ()
    {
        // Example: x 12 and y -3 give "12,-3", with no spaces or brackets.
        return new Integer(m_x).toString().concat(",").concat(new Integer(m_y).toString());
    } 
    /** 
     * Default equality operator for the set of values.
     * @param  point The point to compare with for equality.
     * @return boolean equality.
     */
    public boolean equals(PFAPoint point)
    {
        // This overloads equals(PFAPoint) and does not override equals(Object), so collections and
        // other code that call equals(Object) do not use this comparison.
        if (point == null)
            return(false);  // Not is not equal
        
        // Only the coordinates are compared; no other element state takes part.
        return((point.m_x == m_x) && (point.m_y == m_y));
    }
    
    /** 
     * returns the separation of this point with a given point
     * @param a point
     * @return an int which value represent the separation between both points
     */
    public int getSeparation(PFAPoint reference)
    {
        // A null reference throws a NullPointerException.
        int _x = Math.abs(m_x - reference.m_x);
        int _y = Math.abs(m_y - reference.m_y);
        // Euclidean distance truncated to int: (0,0) to (3,4) gives 5, while (0,0) to (1,1) gives
        // 1 from 1.414.
        return (int)(Math.sqrt(_x * _x + _y * _y));
    } 
    
    /** 
     * Returns the midpoint of this point with another
     * @param reference
     * @return a new point representing the mid point between the two
     */
    public PFAPoint getMidPoint(PFAPoint reference)
    {
        /*
         *  x1 xMid x2
         **/
        PFAPoint _ret = getFactory().getPoint(getDeploymentContext());
        // Java int division truncates toward zero, so with an odd difference the result leans
        // toward this point. Example: this (10,0), reference (3,0) gives 7/2 = 3 and x 7; this
        // (3,0), reference (10,0) gives -7/2 = -3 and x 6.
        int _x = (m_x - reference.m_x) / 2;
        int _y = (m_y - reference.m_y) / 2;
        // The result is a new point from the factory; neither this point nor the reference is
        // moved.
        _ret.setLocation(m_x - _x, m_y - _y);
        return _ret;
    }  
    
    /** 
    * /p~(----\
    * )        \
    * (         \          
    * )          \
    * /p~(---------\pCenter
    * (            p2)
    * )           (
    * (           /
    * \p~(-------/
    *   ^
    *   |
    *  start
    * Tangent translate this point + distance (negative moves in, positive out) about 
    * a defined centre point on a line beginning at the my current location
    * by a distance specified
    * @param center 
    * @param distance
    */
    public void tangentialTranslate (PFAPoint center, int distance)
    {
        // With a zero distance or a null center the point is left where it is.
        if ((distance == 0) || (center == null))
            return;
        
        /**
         * create the line properties for the rotation of this point 
         * relative to its present location, about a centre, then do it
         */
        int _X = 0;
        int _Y = 0;
        int _x = 0;
        int _y = 0;
        // get a length for direction of rotation
        int _l = Math.abs(distance);
        // Always +1 or -1, because distance is non-zero here and _l is its absolute value.
        int _direction = distance / _l;
        // Find out the distances between them
        _X = center.m_x - m_x;
        // _X and _Y run from this point to the center, and their ratio gives the angle used below.
        _Y = center.m_y - m_y;
        // The seperation between the start and the centre  
        getSeparation(center);
        // Now do an in or out translate
         _x = (int)(_l * Math.sin(Math.atan((double) _Y/_X)));
         // Example: point (0,0), center (10,0), distance 5 gives angle 0, so _x 0 and _y 5 and a
         // move of (0,5); distance -5 moves (0,-5). When _X is 0 the double division gives an
         // infinity, atan gives ±π/2, and the move is along x only; when the point equals the
         // center the angle is NaN, which casts to 0, so nothing moves.
         _y = (int)(_l * Math.cos(Math.atan((double) _Y/_X)));
        // Now translate for distance
        translate(-_x*_direction, _y*_direction);
    }
}
