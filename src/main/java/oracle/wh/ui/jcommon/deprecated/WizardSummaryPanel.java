/*
 * A wizard summary: named nodes, each with rows of name and value, shown as a tree.
 */
package oracle.wh.ui.jcommon.deprecated;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class WizardSummaryPanel extends JComponent
{
  private DefaultMutableTreeNode m_root = new DefaultMutableTreeNode();
  private DefaultTreeModel m_model = new DefaultTreeModel(m_root);
  private JTree m_tree = new JTree(m_model);

  public WizardSummaryPanel()
  {
    setLayout(new BorderLayout());
    m_tree.setRootVisible(false);
    m_tree.setShowsRootHandles(true);
    add(new JScrollPane(m_tree), BorderLayout.CENTER);
  }

  public void clearNodes()
  {
    m_root.removeAllChildren();
    m_model.reload();
  }

  /**
   * Adds a node with one row per name and value pair (the value alone when the name is empty),
   * or replaces the rows of the node of that name.
   */
  public void addOrReplaceNode(String name, String[][] properties)
  {
    DefaultMutableTreeNode node = null;
    for (int i = 0; i < m_root.getChildCount(); i++)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)m_root.getChildAt(i);
      if (name.equals(child.getUserObject()))
        node = child;
    }
    if (node == null)
    {
      node = new DefaultMutableTreeNode(name);
      m_root.add(node);
    }
    node.removeAllChildren();
    for (String[] row : properties)
    {
      String value = row[1] == null ? "" : row[1];
      node.add(new DefaultMutableTreeNode(row[0] == null || row[0].length() == 0 ? value :
                                          row[0] + ": " + value));
    }
    m_model.reload();
    resizeGrid();
  }

  /**
   * Shows every row.
   */
  public void resizeGrid()
  {
    for (int i = 0; i < m_tree.getRowCount(); i++)
      m_tree.expandRow(i);
  }
}
