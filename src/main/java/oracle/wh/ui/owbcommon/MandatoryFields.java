/*
 * The components that must hold a value before a page, dialog or wizard may go on. Each change of
 * one of them runs the listener that the running wizard or dialog has set.
 */
package oracle.wh.ui.owbcommon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class MandatoryFields
{
  private List<JComponent> m_fields = new ArrayList<JComponent>();
  private Runnable m_listener;

  void add(JComponent field)
  {
    m_fields.add(field);
    DocumentListener documentListener = new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        changed();
      }

      public void removeUpdate(DocumentEvent e)
      {
        changed();
      }

      public void changedUpdate(DocumentEvent e)
      {
        changed();
      }
    };
    if (field instanceof JTextComponent)
      ((JTextComponent)field).getDocument().addDocumentListener(documentListener);
    else if (field instanceof JComboBox)
    {
      JComboBox<?> combo = (JComboBox<?>)field;
      combo.addActionListener(e -> changed());
      if (combo.getEditor().getEditorComponent() instanceof JTextComponent)
        ((JTextComponent)combo.getEditor().getEditorComponent()).getDocument()
          .addDocumentListener(documentListener);
    }
  }

  /**
   * Sets the listener and returns the one it replaces.
   */
  Runnable setListener(Runnable listener)
  {
    Runnable previous = m_listener;
    m_listener = listener;
    return previous;
  }

  private void changed()
  {
    if (m_listener != null)
      m_listener.run();
  }

  /**
   * True when every field holds a non-blank value.
   */
  boolean areFilled()
  {
    for (JComponent field : m_fields)
    {
      String value = null;
      if (field instanceof JTextComponent)
        value = ((JTextComponent)field).getText();
      else if (field instanceof JComboBox)
      {
        JComboBox<?> combo = (JComboBox<?>)field;
        if (combo.isEditable() &&
            combo.getEditor().getEditorComponent() instanceof JTextComponent)
          value = ((JTextComponent)combo.getEditor().getEditorComponent()).getText();
        else if (combo.getSelectedItem() != null)
          value = combo.getSelectedItem().toString();
      }
      if (value == null || value.trim().length() == 0)
        return false;
    }
    return true;
  }
}
