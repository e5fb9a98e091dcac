/*
 * Stand-in for the installer's vector and array helpers (outside code).
 */
package oracle.sysman.oii.oiix;

import java.util.Vector;

public class OiixVectorOps
{
    /** The values as a list, e.g. "[-1, -2]". */
    public static String objToString(int[] values)
    {
        return java.util.Arrays.toString(values);
    }

    /** The elements of the vector as strings, in order. */
    public static String[] vect2StrArr(Vector v)
    {
        String[] result = new String[v.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = String.valueOf(v.elementAt(i));
        return result;
    }
}
