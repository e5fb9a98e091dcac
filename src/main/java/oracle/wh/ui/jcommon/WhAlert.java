/*
 * A modal alert of the product's UI kit. The style is 0 for an error and 1 for a question or
 * information; the buttons are OK (8) or Yes and No (24). runAlert returns 8 for OK or Yes and 16
 * for No or a closed alert.
 */
package oracle.wh.ui.jcommon;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class WhAlert
{
  public static final int OK = 8;
  public static final int NO = 16;
  public static final int YES_NO = 24;

  private Component m_parent;
  private String m_message;
  private int m_style;
  private int m_buttons;

  public WhAlert(Component parent, String message, int style, int buttons)
  {
    m_parent = parent;
    m_message = message;
    m_style = style;
    m_buttons = buttons;
  }

  public int runAlert()
  {
    return runAlert(null);
  }

  public int runAlert(String title)
  {
    boolean yesNo = (m_buttons & NO) != 0;
    String[] options = yesNo ? new String[] { "Yes", "No" } : new String[] { "OK" };
    int type = m_style == 0 ? JOptionPane.ERROR_MESSAGE :
      (yesNo ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    JOptionPane pane = new JOptionPane(m_message, type, JOptionPane.DEFAULT_OPTION, null,
                                       options, options[0]);
    JDialog dialog = pane.createDialog(m_parent, title == null ? "" : title);
    dialog.setName("WhAlert");
    OWBSwingHelper.makeVisible(dialog, true);
    dialog.dispose();
    return options[0].equals(pane.getValue()) ? OK : NO;
  }
}
