/*
 * Stand-in for the UI toolkit's list picker (oracle.bali.ewt.shuttle.ListPicker): one side of a
 * shuttle, a JList whose items can be kept sorted.
 */
package oracle.bali.ewt.shuttle;

import java.util.Collections;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class ListPicker
{
  private JList _list;
  private boolean _sorted;

  public ListPicker(JList list)
  {
    _list = list;
  }

  public JList getList()
  {
    return _list;
  }

  public void setItemsSorted(boolean sorted)
  {
    _sorted = sorted;
    if (sorted)
      setItems(getItems());
  }

  public Vector<Object> getItems()
  {
    Vector<Object> items = new Vector<Object>();
    ListModel model = _list.getModel();
    for (int i = 0; i < model.getSize(); i++)
      items.add(model.getElementAt(i));
    return items;
  }

  @SuppressWarnings("unchecked")
  public void setItems(Vector<Object> items)
  {
    if (_sorted)
      Collections.sort(items, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
    _list.setListData(items);
  }
}
