/*
 * A read-only label that wraps its text over as many lines as its width needs.
 */
package oracle.wh.ui.jcommon;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class WhMultiLineLabel extends JTextArea
{
  public WhMultiLineLabel(String text)
  {
    super(text);
    setEditable(false);
    setFocusable(false);
    setOpaque(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setFont(UIManager.getFont("Label.font"));
    setBorder(null);
  }
}
