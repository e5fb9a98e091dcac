/*
 * Gives the wizard tests static helpers that find Swing components and act on them. Lookups that
 * must wait for the UI go through waitFor. waitFor runs a Probe on the event thread every 100 ms,
 * up to 300 times, and returns its first non-null result. When every try fails, it throws an
 * AssertionError listing the showing windows and their alert messages. find and findAll walk the
 * component tree depth first. button, buttonText and labelled search once without waiting, and
 * click waits only for its button to be enabled.
 */
package oracle.wh.ui.install.assistant.wizards;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.wh.service.impl.assistant.AssistantUtil;

/**
 * Finds the assistants' windows, pages and fields and works them on the event thread, as a user
 * would.
 */
public final class WizardDriver
{
  private WizardDriver()
  {
  }

  /**
   * Only showing Dialogs with exactly this title match; a showing Frame with the same title is not
   * found.
   */
  public static Window window(String title) throws Exception
  {
    return waitFor(() -> {
      for (Window window : Window.getWindows())
      {
        if (window.isShowing() && window instanceof Dialog &&
            title.equals(((Dialog)window).getTitle()))
          return window;
      }
      return null;
    });
  }

  /**
   * Alerts are recognised by the window name WhAlert. The first JOptionPane inside is returned,
   * and the wait goes on while none is there.
   */
  public static JOptionPane alert() throws Exception
  {
    return waitFor(() -> {
      for (Window window : Window.getWindows())
      {
        if (window.isShowing() && "WhAlert".equals(window.getName()))
          return find(window, JOptionPane.class, p -> true);
      }
      return null;
    });
  }

  public static <T extends Component> T page(Window wizard, Class<T> type) throws Exception
  {
    // Only a showing instance counts, so a page that exists but is hidden behind the current one
    // is not returned.
    return waitFor(() -> find(wizard, type, Component::isShowing));
  }

  public static AbstractButton button(Window window, String name)
  {
    return find(window, AbstractButton.class, b -> name.equals(b.getName()));
  }

  public static AbstractButton buttonText(Container root, String text)
  {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  /**
   * The field is reached through the JLabel whose text is the translation of labelKey. The result
   * is that label's labelFor component, which is null when none was set. A missing label fails the
   * test, naming the key.
   */
  public static Component labelled(Container page, String labelKey)
  {
    String text = AssistantUtil.translate(labelKey);
    JLabel label = find(page, JLabel.class, l -> text.equals(l.getText()));
    assertNotNull(labelKey, label);
    return label.getLabelFor();
  }

  public static void setText(JTextComponent field, String text) throws Exception
  {
    SwingUtilities.invokeAndWait(() -> field.setText(text));
  }

  public static void click(AbstractButton button) throws Exception
  {
    assertNotNull(button);
    waitFor(() -> button.isEnabled() ? button : null);
    // invokeLater, not invokeAndWait, is used so that a modal dialog opened by the click does not
    // block the test thread. Callers must wait for the click's effects themselves.
    SwingUtilities.invokeLater(button::doClick);
  }

  public interface Probe<T>
  {
    T get() throws Exception;
  }

  public static <T> T waitFor(Probe<T> probe) throws Exception
  {
    for (int i = 0; i < 300; i++)
    {
      // Single-element arrays carry the result and any exception out of the event-thread lambda. A
      // probe exception is rethrown at once, without further tries.
      final Object[] found = new Object[1];
      final Exception[] error = new Exception[1];
      SwingUtilities.invokeAndWait(() -> {
        try
        {
          found[0] = probe.get();
        }
        catch (Exception e)
        {
          error[0] = e;
        }
      });
      if (error[0] != null)
        throw error[0];
      if (found[0] != null)
      {
        @SuppressWarnings("unchecked")
        T result = (T)found[0];
        return result;
      }
      Thread.sleep(100);
    }
    StringBuffer showing = new StringBuffer("timed out; showing:");
    for (Window window : Window.getWindows())
    {
      if (window.isShowing())
      {
        JOptionPane pane = find(window, JOptionPane.class, p -> true);
        showing.append(' ').append(window instanceof Dialog ? ((Dialog)window).getTitle() : window)
          .append(pane != null ? " [" + pane.getMessage() + "]" : "");
      }
    }
    throw new AssertionError(showing.toString());
  }

  public static <T> T find(Container root, Class<T> type, Predicate<T> test)
  {
    for (T item : findAll(root, type))
    {
      if (test.test(item))
        return item;
    }
    return null;
  }

  /**
   * Every child container is searched recursively, so components nested in panels and dialog
   * content are found. A match that is also a container comes before its own descendants.
   */
  public static <T> List<T> findAll(Container root, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    for (Component child : root.getComponents())
    {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        found.addAll(findAll((Container)child, type));
    }
    return found;
  }
}
