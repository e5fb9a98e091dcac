/*
 * Stand-in for the BI Beans query builder's page of a dimension (outside code): the steps of its
 * selection beside the members they select. Steps the members panel makes go to the steps panel.
 */
package oracle.dss.queryBuilder;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class DimensionPanel extends JPanel
{
    private String m_dimension;
    private StepsPanel m_stepsPanel;
    private PreviewPanel m_previewPanel;

    public DimensionPanel(QueryBuilder queryBuilder, String dimension)
    {
        super(new GridLayout(1, 2, 8, 0));
        m_dimension = dimension;
        m_stepsPanel = new StepsPanel(queryBuilder, this);
        m_previewPanel = new PreviewPanel(queryBuilder, this);
        add(m_stepsPanel);
        add(m_previewPanel);
        m_stepsPanel.setActive(true);
        m_previewPanel.setActive(true);
    }

    public String getDimension()
    {
        return m_dimension;
    }

    public StepsPanel getStepsPanel()
    {
        return m_stepsPanel;
    }

    public PreviewPanel getPreviewPanel()
    {
        return m_previewPanel;
    }
}
