/*
 * A button of the product's UI kit; leftmost and rightmost mark its place in a button row.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JButton;

public class WhButton extends JButton
{
  private boolean m_leftmost;
  private boolean m_rightmost;

  public WhButton()
  {
    super();
  }

  public WhButton(String text)
  {
    super(text);
  }

  public void setLeftmost(boolean leftmost)
  {
    m_leftmost = leftmost;
  }

  public void setRightmost(boolean rightmost)
  {
    m_rightmost = rightmost;
  }
}
