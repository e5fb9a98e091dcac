/*
 * Stand-in for the BI Beans data access (outside code): the members laid out on the edges of a
 * result, by edge, layer and position among their siblings, with their metadata ("value",
 * "levelName").
 */
package oracle.dss.util;

public interface DataAccess
{
    public int getEdgeCount();

    public int getLayerCount(int edge);

    public int getMemberSiblingCount(int edge, int[] tuple, int layer);

    public Object getMemberMetadata(int edge, int[] tuple, int layer, int sibling, String type);

    /** The position of the member whose metadata of the type is the value, -1 if none. */
    public int findMember(int edge, int[] tuple, int layer, String value, String type, int flags);
}
