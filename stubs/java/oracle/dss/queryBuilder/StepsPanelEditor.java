/*
 * Stand-in for the BI Beans steps editor (outside code): laid over a step's row of the steps
 * list, it shows the step and lets the user choose its action; a choice the user made is applied
 * to the step, and the selection set again on the query access, when it is made or acceptEdit is
 * called. stopEdit hides it.
 */
package oracle.dss.queryBuilder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dss.datautil.QueryAccess;
import oracle.dss.selection.step.Step;

public class StepsPanelEditor extends JPanel
{
    private QueryBuilder m_queryBuilder;
    private JComboBox m_action = new JComboBox(new String[] { "Replace with", "Add", "Keep", "Remove" });
    private JLabel m_label = new JLabel();
    private Step m_step;
    private int m_index = -1;
    private int m_mode;
    private int m_shown;
    private boolean m_loading;

    public StepsPanelEditor(QueryBuilder queryBuilder)
    {
        super(new BorderLayout());
        m_queryBuilder = queryBuilder;
        add(m_action, BorderLayout.WEST);
        add(m_label, BorderLayout.CENTER);
        setVisible(false);
        m_action.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (!m_loading)
                    acceptEdit();
            }
        });
    }

    public void setMode(int mode)
    {
        m_mode = mode;
    }

    public void setStep(Step step)
    {
        m_step = step;
        m_loading = true;
        m_action.setSelectedIndex(m_shown = step.getAction());
        m_loading = false;
        m_label.setText(" " + step);
    }

    public int getIndex()
    {
        return m_index;
    }

    public void setIndex(int index)
    {
        m_index = index;
    }

    /** Gives the step the action the user chose, if the choice changed since it was shown. */
    public void acceptEdit()
    {
        if (m_step == null || m_action.getSelectedIndex() == m_shown)
            return;
        try
        {
            m_step.setAction(m_shown = m_action.getSelectedIndex());
            QueryAccess _access = m_queryBuilder.getSelectedQueryAccess().getQueryAccess();
            _access.setSelection(_access.getSelection(m_step.getDimension()));
        }
        catch (RuntimeException e)
        {
            m_queryBuilder.getErrorHandler().error(e, getClass().getName(), "acceptEdit");
        }
    }

    public void stopEdit()
    {
        setVisible(false);
    }
}
