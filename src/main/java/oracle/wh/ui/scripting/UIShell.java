/*
 * A Swing console on a Tcl interpreter. The user types at the prompt (tcl_prompt1, or tcl_prompt2
 * while a command is incomplete); each complete command is echoed after the prompt in the
 * transcript and evaluated on the console's own thread, so commands that open GUIs and wait for
 * them do not block the event thread. The result or the error is then added to the transcript.
 */
package oracle.wh.ui.scripting;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

public class UIShell extends JPanel
{
  private final Interp m_interp;
  private final JTextArea m_transcript = new JTextArea();
  private final JTextField m_input = new JTextField();
  private final JLabel m_prompt = new JLabel();
  private final StringBuffer m_command = new StringBuffer();
  private final ExecutorService m_evaluator = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "UIShell");
      t.setDaemon(true);
      return t;
    });

  public UIShell(Interp interp)
  {
    super(new BorderLayout());
    m_interp = interp;
    Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    m_transcript.setEditable(false);
    m_transcript.setFont(font);
    m_input.setFont(font);
    m_prompt.setFont(font);
    JPanel inputLine = new JPanel(new BorderLayout());
    inputLine.add(m_prompt, BorderLayout.WEST);
    inputLine.add(m_input, BorderLayout.CENTER);
    add(new JScrollPane(m_transcript), BorderLayout.CENTER);
    add(inputLine, BorderLayout.SOUTH);
    m_input.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        enter(m_input.getText());
        m_input.setText("");
      }
    });
  }

  /**
   * Shows the prompt and gives the input line the focus; call it once the console is visible.
   */
  public void init()
  {
    SwingUtilities.invokeLater(() -> {
      m_prompt.setText(prompt("tcl_prompt1", "% "));
      m_input.requestFocusInWindow();
    });
  }

  private void enter(String line)
  {
    m_transcript.append((m_command.length() == 0 ? prompt("tcl_prompt1", "% ")
                                                 : prompt("tcl_prompt2", "> ")) + line + "\n");
    m_command.append(line).append('\n');
    if (!Interp.commandComplete(m_command.toString()))
    {
      m_prompt.setText(prompt("tcl_prompt2", "> "));
      return;
    }
    final String command = m_command.toString();
    m_command.setLength(0);
    m_input.setEnabled(false);
    m_evaluator.execute(() -> {
      String output;
      try
      {
        m_interp.eval(command);
        output = m_interp.getResult().toString();
      }
      catch (TclException e)
      {
        output = (e.getCompletionCode() == TCL.ERROR ? "Error: " : "")
                 + m_interp.getResult().toString();
      }
      catch (RuntimeException e)
      {
        output = "Error: " + e;
      }
      final String text = output;
      SwingUtilities.invokeLater(() -> {
        if (text.length() > 0)
          m_transcript.append(text + "\n");
        m_prompt.setText(prompt("tcl_prompt1", "% "));
        m_input.setEnabled(true);
        m_input.requestFocusInWindow();
      });
    });
  }

  private String prompt(String var, String fallback)
  {
    try
    {
      return m_interp.getVar(var, TCL.GLOBAL_ONLY).toString();
    }
    catch (TclException | RuntimeException e)
    {
      // Also reached when a script run has already disposed of the interpreter.
      return fallback;
    }
  }
}
