/*
 * Stand-in for the BI Beans step view (outside code): where the members of a step are indented
 * in the steps list.
 */
package oracle.dss.queryBuilder.stepView;

import java.awt.Font;

import javax.swing.JLabel;

public class StepView
{
    public static int getTabPosition(Font font)
    {
        return (font == null) ? 24 : new JLabel().getFontMetrics(font).stringWidth("MMM");
    }
}
