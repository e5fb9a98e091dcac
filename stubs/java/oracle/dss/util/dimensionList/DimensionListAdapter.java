/*
 * Stand-in for the BI Beans dimension list adapter (outside code): a listener that ignores all.
 */
package oracle.dss.util.dimensionList;

public class DimensionListAdapter implements DimensionListListener
{
    public void dimensionSelecting(DimensionListEvent event)
    {
    }

    public void dimensionSelected(DimensionListEvent event)
    {
    }

    public void dimensionDragEnd(DimensionListEvent event)
    {
    }
}
