/*
 * Stand-in for the design client's wizards, editors, property sheets and info-bus dialogs, which
 * the scripting commands open. One plain window per request shows what it was opened on; OK does
 * the request's work on the repository (a wizard creates the object with the name typed, an editor
 * or property sheet renames the object, the Connect dialog logs in to the repository, a prompt
 * returns the text typed, the Derive dialog derives the object into the business definition module
 * named with the parameter values typed), Cancel or closing the window cancels it. The window announces
 * GUI_STARTING, POST_RESULTS and GUI_FINISHED through OMUEventController, as the client's GUIs do.
 */
package oracle.wh.ui.designclient;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.owb.connection.RepositoryManager;
import oracle.owb.foundation.ComponentImpl;
import oracle.wh.iobuilder.derivation.IODerivationParam;
import oracle.wh.iobuilder.derivation.derivationFramework;
import oracle.wh.repos.sdk.WBContext;
import oracle.wh.service.sdk.scripting.OMUEventController;
import oracle.wh.ui.common.DialogContextAdapter;

public class HostWindow extends JDialog
{
  public static final String WIZARD = "Wizard";
  public static final String EDITOR = "Editor";
  public static final String PROPERTY_SHEET = "Property Sheet";

  private final String m_topic;
  private final String m_newType;
  private final Object m_subject;
  private final JTextField[] m_fields;
  private final JLabel m_error = new JLabel(" ");
  private boolean m_finished = false;
  private Vector m_derivationParams = new Vector();

  private HostWindow(Frame owner, String kind, String topic, String newType, Object subject,
                     String description, String[] labels, String[] values)
  {
    super(owner, kind + (topic != null ? ": " + topic : ""), false);
    m_topic = topic;
    m_newType = newType;
    m_subject = subject;

    JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
    m_fields = new JTextField[labels.length];
    for (int i = 0; i < labels.length; i++)
    {
      m_fields[i] = labels[i].equals("Password") ? new JPasswordField(20) : new JTextField(20);
      m_fields[i].setName(labels[i]);
      m_fields[i].setText(values[i]);
      fields.add(new JLabel(labels[i]));
      fields.add(m_fields[i]);
    }

    JButton ok = new JButton("OK");
    ok.addActionListener(e -> finish());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> cancel());
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    JPanel south = new JPanel(new BorderLayout());
    south.add(m_error, BorderLayout.NORTH);
    south.add(buttons, BorderLayout.SOUTH);

    getContentPane().setLayout(new BorderLayout(8, 8));
    getContentPane().add(new JLabel(description), BorderLayout.NORTH);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        cancel();
      }
    });
    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * Opens a wizard or editor that creates an object of the type in the parent.
   */
  public static void openCreate(String kind, String type, WBContext parent, Frame owner)
  {
    show(new HostWindow(owner, kind, null, type, parent,
                        "New " + type + " in " + parent.getPath(),
                        new String[] {"Name"}, new String[] {""}));
  }

  /**
   * Opens an editor or property sheet on an object.
   */
  public static void openOn(String kind, WBContext context, Frame owner)
  {
    StringBuffer props = new StringBuffer();
    String[] names = context.getPropertyNames();
    for (int i = 0; i < names.length; i++)
      props.append(i == 0 ? "  (" : ", ").append(names[i]).append('=')
           .append(context.getProperty(names[i])).append(i == names.length - 1 ? ")" : "");
    show(new HostWindow(owner, kind, null, null, context,
                        context.getType() + " " + context.getPath() + props,
                        new String[] {"Name"}, new String[] {context.getName()}));
  }

  /**
   * Opens the dialog that serves an info-bus topic, on the data sent with it.
   */
  public static void openTopic(String topic, Object data)
  {
    Frame owner = (data instanceof DialogContextAdapter)
                  ? ((DialogContextAdapter) data).getFrame() : null;
    String description = describe(data);
    if (topic.equals("Connect"))
      show(new HostWindow(owner, "Dialog", topic, null, data, "Connect to the design repository",
                          new String[] {"User", "Password", "Host", "Port", "Service"},
                          new String[] {"", "", "localhost", "1521", ""}));
    else if (topic.equals("Derive") && data instanceof ComponentImpl)
      openDerive(((ComponentImpl) data).getContext());
    else if (topic.equals("Prompt"))
      show(new HostWindow(owner, "Dialog", topic, null, data, description,
                          new String[] {"Value"}, new String[] {""}));
    else
      show(new HostWindow(owner, "Dialog", topic, null, data, description,
                          new String[0], new String[0]));
  }

  /**
   * The derive dialog: the business definition module to derive into and the derivation
   * parameters offered for the object, with their defaults.
   */
  private static void openDerive(WBContext context)
  {
    Vector params = new Vector();
    String error = null;
    try
    {
      params = derivationFramework.getParameters(context);
    }
    catch (Exception e)
    {
      error = e.getMessage();
    }
    String[] labels = new String[params.size() + 1];
    String[] values = new String[params.size() + 1];
    String target = derivationFramework.getDefaultTargetModule(context);
    labels[0] = "Target module";
    values[0] = (target == null) ? "" : target;
    for (int i = 0; i < params.size(); i++)
    {
      IODerivationParam p = (IODerivationParam) params.get(i);
      labels[i + 1] = p.getDisplayName();
      values[i + 1] = (p.getDefaultValue() == null) ? "" : p.getDefaultValue().toString();
    }
    HostWindow window = new HostWindow(null, "Dialog", "Derive", null, context,
                                       "Derive " + context.getType() + " " + context.getPath(),
                                       labels, values);
    window.m_derivationParams = params;
    if (error != null)
      window.m_error.setText(error);
    show(window);
  }

  private static String describe(Object data)
  {
    if (data instanceof DialogContextAdapter)
    {
      DialogContextAdapter dca = (DialogContextAdapter) data;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < dca.getTrees().length; i++)
        sb.append(i > 0 ? ", " : "").append(dca.getTrees()[i].getRootContext());
      return sb.toString();
    }
    return String.valueOf(data);
  }

  private static void show(HostWindow window)
  {
    OMUEventController.getInstance().fireGUIEvent(window, "GUI_STARTING", null, null);
    window.setVisible(true);
  }

  private void finish()
  {
    if (m_finished)
      return;
    Object oldValue = m_subject;
    Object newValue = m_subject;
    try
    {
      if (m_newType != null)
      {
        oldValue = null;
        newValue = ((WBContext) m_subject).createChild(m_newType, m_fields[0].getText().trim());
      }
      else if ("Derive".equals(m_topic))
      {
        Map values = new HashMap();
        for (int i = 0; i < m_derivationParams.size(); i++)
          values.put(((IODerivationParam) m_derivationParams.get(i)).getName(),
                     m_fields[i + 1].getText());
        oldValue = null;
        newValue = derivationFramework.derive((WBContext) m_subject, m_fields[0].getText(), values);
      }
      else if (m_subject instanceof WBContext)
      {
        String name = m_fields[0].getText().trim();
        if (name.length() == 0)
          throw new IllegalArgumentException("A name is required.");
        ((WBContext) m_subject).setName(name);
      }
      else if ("Connect".equals(m_topic))
      {
        oldValue = null;
        newValue = RepositoryManager.getInstance().connect(
            m_fields[0].getText().trim(), new String(((JPasswordField) m_fields[1]).getPassword()),
            m_fields[2].getText().trim(), m_fields[3].getText().trim(),
            m_fields[4].getText().trim());
      }
      else if ("Prompt".equals(m_topic))
      {
        oldValue = null;
        newValue = m_fields[0].getText();
      }
    }
    catch (Exception e)
    {
      m_error.setText(e.getMessage());
      pack();
      return;
    }
    m_finished = true;
    OMUEventController.getInstance().fireGUIEvent(this, "POST_RESULTS", oldValue, newValue);
    dispose();
    OMUEventController.getInstance().fireGUIEvent(this, "GUI_FINISHED", null, Boolean.FALSE);
  }

  private void cancel()
  {
    if (m_finished)
      return;
    m_finished = true;
    dispose();
    OMUEventController.getInstance().fireGUIEvent(this, "GUI_FINISHED", null, Boolean.TRUE);
  }
}
