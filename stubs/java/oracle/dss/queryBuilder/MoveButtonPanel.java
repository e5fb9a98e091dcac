/*
 * Stand-in for the move buttons of the BI Beans query builder's shuttle panels (outside code):
 * Up (button 5) and Down (button 6) move the selected rows of the panel.
 */
package oracle.dss.queryBuilder;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MoveButtonPanel extends JPanel
{
    public static final int UP = 5;
    public static final int DOWN = 6;

    private JButton m_up = new JButton(QueryBuilder.getIntlString("moveUp"));
    private JButton m_down = new JButton(QueryBuilder.getIntlString("moveDown"));

    MoveButtonPanel(final DimensionListShuttlePanel panel)
    {
        super(new GridLayout(2, 1, 0, 4));
        m_up.setName("moveUp");
        m_down.setName("moveDown");
        m_up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                panel.moveUp();
            }
        });
        m_down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                panel.moveDown();
            }
        });
        add(m_up);
        add(m_down);
        setEnabled(UP, false);
        setEnabled(DOWN, false);
    }

    public void setEnabled(int button, boolean enabled)
    {
        (button == UP ? m_up : m_down).setEnabled(enabled);
    }
}
