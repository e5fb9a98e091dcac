/*
 * Stand-in for the UI toolkit's shuttle (oracle.bali.ewt.shuttle.Shuttle): two list pickers side
 * by side with buttons that move the selected items, or all of them, from one to the other.
 * Components added with "FromHeader" or "ToHeader" go above the matching list.
 */
package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The four buttons call move, which rebuilds the item lists of both pickers, so a picker that
 * keeps its items sorted re-sorts what it receives. move does nothing until both pickers have been
 * set.
 */
public class Shuttle extends JComponent
{
  private ListPicker _from;
  private ListPicker _to;
  private JScrollPane _fromPane = new JScrollPane();
  private JScrollPane _toPane = new JScrollPane();
  private int _mode;

  public Shuttle()
  {
    setLayout(new GridBagLayout());
    JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
    buttons.add(_button(">", false, true));
    buttons.add(_button(">>", true, true));
    buttons.add(_button("<", false, false));
    buttons.add(_button("<<", true, false));
    super.addImpl(_fromPane, _gbc(0, 1, 1.0), -1);
    super.addImpl(buttons, _gbc(1, 1, 0.0), -1);
    super.addImpl(_toPane, _gbc(2, 1, 1.0), -1);
  }

  public void setFromPicker(ListPicker picker)
  {
    _from = picker;
    _fromPane.setViewportView(picker.getList());
  }

  public void setToPicker(ListPicker picker)
  {
    _to = picker;
    _toPane.setViewportView(picker.getList());
  }

  public void setMode(int mode)
  {
    _mode = mode;
  }

  /**
   * Moves the selected items (or all of them) from one picker to the other.
   */
  public void move(boolean all, boolean toRight)
  {
    ListPicker source = toRight ? _from : _to;
    ListPicker target = toRight ? _to : _from;
    if (source == null || target == null)
      return;
    Vector<Object> remaining = source.getItems();
    List<?> moved = all ? new Vector<Object>(remaining) :
      source.getList().getSelectedValuesList();
    Vector<Object> received = target.getItems();
    for (Object item : moved)
    {
      remaining.remove(item);
      received.add(item);
    }
    source.setItems(remaining);
    target.setItems(received);
  }

  protected void addImpl(Component comp, Object constraints, int index)
  {
    if ("FromHeader".equals(constraints))
      super.addImpl(comp, _gbc(0, 0, 0.0), index);
    else if ("ToHeader".equals(constraints))
      super.addImpl(comp, _gbc(2, 0, 0.0), index);
    else
      super.addImpl(comp, constraints, index);
  }

  private JButton _button(String text, final boolean all, final boolean toRight)
  {
    JButton button = new JButton(text);
    button.addActionListener(e -> move(all, toRight));
    return button;
  }

  private static GridBagConstraints _gbc(int x, int y, double weight)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.weightx = weight;
    gbc.weighty = y == 0 ? 0.0 : 1.0;
    gbc.fill = weight > 0 || y == 0 ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
    gbc.insets = new Insets(2, 2, 2, 2);
    return gbc;
  }
}
