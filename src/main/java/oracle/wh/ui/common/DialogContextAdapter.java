/*
 * What a design-client dialog is opened on: its owner frame and the repository trees it shows.
 */
package oracle.wh.ui.common;

import java.awt.Frame;

import oracle.wh.repos.sdk.WBTree;

public class DialogContextAdapter
{
  private final Frame m_frame;
  private final WBTree[] m_trees;

  public DialogContextAdapter(Frame frame, WBTree[] trees)
  {
    m_frame = frame;
    m_trees = trees;
  }

  public Frame getFrame()
  {
    return m_frame;
  }

  public WBTree[] getTrees()
  {
    return m_trees;
  }
}
