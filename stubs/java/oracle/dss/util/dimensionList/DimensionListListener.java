/*
 * Stand-in for the BI Beans dimension list listener (outside code): the selection is changing or
 * has changed, or rows were dragged to another place.
 */
package oracle.dss.util.dimensionList;

import java.util.EventListener;

public interface DimensionListListener extends EventListener
{
    public void dimensionSelecting(DimensionListEvent event);

    public void dimensionSelected(DimensionListEvent event);

    public void dimensionDragEnd(DimensionListEvent event);
}
