/*
 * Stand-in for the BI Beans utilities (outside code).
 */
package oracle.dss.util;

import java.lang.reflect.Array;
import java.util.Vector;

public class Utility
{
    /**
     * The vector's elements as an array whose component type is the most specific class they all
     * share, so that the array can be cast to that class's array type.
     */
    public static Object[] copyVectorToArray(Vector vector)
    {
        Class _type = null;
        for (int i = 0; i < vector.size(); i++)
        {
            Object _element = vector.elementAt(i);
            if (_element == null)
                continue;
            if (_type == null)
                _type = _element.getClass();
            while (!_type.isInstance(_element))
                _type = _type.getSuperclass();
        }
        Object[] _array = (Object[]) Array.newInstance(_type == null ? Object.class : _type, vector.size());
        vector.copyInto(_array);
        return _array;
    }
}
