/*
 * Stand-in for the scroll pane of the BI Beans dimension list panel (outside code); it may show
 * the row under the mouse as a tooltip.
 */
package oracle.dss.util.dimensionList;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

public class DimensionListScrollPane extends JScrollPane
{
    public DimensionListScrollPane(Component view)
    {
        super(view);
    }

    public void setShowTooltip(boolean show)
    {
        if (show)
            ToolTipManager.sharedInstance().registerComponent((DimensionList) getViewport().getView());
        else
            ToolTipManager.sharedInstance().unregisterComponent((DimensionList) getViewport().getView());
    }
}
