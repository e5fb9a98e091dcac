/*
 * Test helpers that find showing windows and components by class, name or button text and act on
 * them the way a user would. waitForWindow polls until a window appears, and find searches the
 * component tree depth first. type and press use find and then change the component inside
 * invokeAndWait, so the change is complete before they return.
 */
package oracle.owb.scripting;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Finds the windows the commands open and presses their buttons, as a user would. */
public final class GuiDriver
{
  private GuiDriver()
  {
  }

  /**
   * Polls Window.getWindows every 50 ms and matches the exact runtime class name, never a
   * subclass, throwing AssertionError once the timeout passes.
   */
  public static Window waitForWindow(String className, long timeoutMs) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeoutMs;
    while (System.currentTimeMillis() < end)
    {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w.getClass().getName().equals(className))
          return w;
      Thread.sleep(50);
    }
    throw new AssertionError("no " + className + " window appeared");
  }

  /**
   * The first match in depth-first component order wins. A null nameOrText accepts any component
   * of the type; otherwise the component's name must match, or, for buttons only, their text.
   * Returns null when nothing matches.
   */
  public static <T extends Component> T find(Container c, Class<T> type, String nameOrText)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child)
          && (nameOrText == null || nameOrText.equals(child.getName())
              || (child instanceof AbstractButton
                  && nameOrText.equals(((AbstractButton) child).getText()))))
        return type.cast(child);
      if (child instanceof Container)
      {
        T found = find((Container) child, type, nameOrText);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  public static void type(Container c, String field, String text) throws Exception
  {
    JTextField f = find(c, JTextField.class, field);
    SwingUtilities.invokeAndWait(() -> f.setText(text));
  }

  public static void press(Container c, String button) throws Exception
  {
    AbstractButton b = find(c, AbstractButton.class, button);
    // invokeAndWait returns only after doClick's action listeners have run on the event dispatch
    // thread.
    SwingUtilities.invokeAndWait(b::doClick);
  }
}
