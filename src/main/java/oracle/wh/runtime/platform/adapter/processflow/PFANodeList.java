/*
 * Keeps two lookup tables beside the Vector contents: a string-keyed HashMap and an
 * integer-indexed ArrayList whose slots may hold null. Both are created lazily on first write or
 * iteration. setMap, unsetMap and lookupMap pick a table by the argument type, and index writes go
 * through populateMap, which pads the list with nulls up to the index. getUniqueIndex and
 * getNextIndex hand out free slots. getUniqueKey builds a key absent from the keyed table by
 * appending a counter through PFADeploymentContext.truncateDBString.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class PFANodeList extends Vector
{
  private HashMap _keyMap;
  private ArrayList _indexMap;

  public PFANodeList()
  {
    _keyMap = null;
    _indexMap = null;
  }

  /**
   * Returns the value previously stored under the key. It returns null when there was none or when
   * the same object is stored again. A null key changes nothing and returns null.
   */
  public Object setMap(String key, Object value)
  {
    Object _value = null;
    if (key != null)
    {
      if (_keyMap == null)
        _keyMap = new HashMap();
      _value = _keyMap.put(key, value);
    }

    if (_value == value)
      return null;
    else {
      return _value;
    }
  }

  public Object unsetMap(String key)
  {
    Object _value = null;
    if ((key != null) && (_keyMap != null))
      _value = _keyMap.remove(key);

    return _value;
  }

  public Object lookupMap(String key)
  {
    Object _ret = null;

    if (_keyMap != null)
      _ret = _keyMap.get(key);

    return _ret;
  }

  public Object setMap(Integer index, Object value)
  {
    Object _value = populateMap(index, value, true);

    if (_value == value)
      _value = null;

    return _value;
  }

  /**
   * Clearing a slot before the end stores null, so later indexes keep their positions. Clearing an
   * index past the end does nothing and returns null.
   */
  public Object unsetMap(Integer index)
  {
    Object _value = populateMap(index, null, false);

    return _value;
  }

  /**
   * An index outside the list, including a negative one, yields null rather than throwing.
   */
  public Object lookupMap(Integer index)
  {
    Object _ret = null;

    if (_indexMap != null)
      try {
        _ret = _indexMap.get(index.intValue());
      } catch (IndexOutOfBoundsException _e) {
      }
    return _ret;
  }

  /**
   * With forceNull set, a null value is written and the list grows to hold it. Without it, a null
   * value past the end is skipped entirely, so clearing never grows the list.
   */
  private Object populateMap(Integer index, Object value, boolean forceNull)
  {
    int _index = 0;
    int _size = 0;
    Object _ret = null;

    if (index != null)
    {
      _index = index.intValue();

      if ((value != null) || (forceNull) || ((_indexMap != null) && (_index < _indexMap.size())))
      {
        if (_indexMap == null)
          _indexMap = new ArrayList();

        _size = _indexMap.size();

        // Pads with nulls until _index is valid. For example, size 2 and _index 4 adds slots 2, 3
        // and 4, giving size 5.
        for (int i = _size; _index >= i; i++) {
          _indexMap.add(null);
        }

        _size = _indexMap.size();

        if ((value == null) && (!forceNull) && (_size == _index + 1))
        {
          _ret = _indexMap.get(_index);

          // unsetting the last slot shrinks the list
          _indexMap.remove(_index);
        }
        else {
          _ret = _indexMap.get(_index);

          _indexMap.set(_index, value);
        }
      }
    }

    return _ret;
  }

  /**
   * A caller index is kept only when it is non-negative and its slot is empty, whether null or
   * past the end. Such an index is returned without reserving a slot. Otherwise getNextIndex
   * appends a fresh one.
   */
  public Integer getUniqueIndex(Integer index)
  {
    Integer _ret = null;
    Object _value = null;

    if ((index != null) && (index.intValue() >= 0))
    {
      _value = lookupMap(index);

      if (_value == null)
      {
        _ret = index;
      }
    }

    if (_ret == null)
    {
      _ret = getNextIndex();
    }

    return _ret;
  }

  public Iterator getIndexedValues()
  {
    if (_indexMap == null)
      _indexMap = new ArrayList();

    return _indexMap.iterator();
  }

  /**
   * Returns the current size and appends a null slot for it. Consecutive calls on an empty table
   * therefore return 0, 1 and 2.
   */
  public Integer getNextIndex()
  {
    Integer _ret = new Integer(_indexMap == null ? 0 : _indexMap.size());

    populateMap(_ret, null, true);

    return _ret;
  }

  public Iterator getKeyedValues()
  {
    if (_keyMap == null)
      _keyMap = new HashMap();

    return _keyMap.values().iterator();
  }

  /**
   * With a null or empty proposal, the first candidate is built from "WB_" and suffix 1. Each
   * clash restarts from proposedKey with the next suffix, so "ABC" clashing twice tries ABC with
   * "1", then with "2". The result is not stored; the caller must setMap it to claim it. A null
   * referencingObject passes a null context and a max size of -1.
   */
  public String getUniqueKey(String proposedKey, PFAObject referencingObject)
  {
    Object _value = null;
    int _suffix = 0;

    String _key = proposedKey;
    PFADeploymentContext _context = referencingObject != null ? referencingObject.getDeploymentContext() : null;

    int _maxSize = referencingObject != null ? referencingObject.getMaxKeySize() : -1;

    if ((_key == null) || (_key.length() == 0))
    {
      _suffix++;

      _key = PFADeploymentContext.truncateDBString(_context, "WB_", new StringBuffer().append("").append(_suffix).toString(), _maxSize);
    }

    for (_value = lookupMap(_key); _value != null; _value = lookupMap(_key))
    {
      _key = proposedKey;

      if ((_key == null) || (_key.length() == 0))
      {
        _suffix++;

        _key = PFADeploymentContext.truncateDBString(_context, "WB_", new StringBuffer().append("").append(_suffix).toString(), _maxSize);
      }
      else {
        _suffix++;

        _key = PFADeploymentContext.truncateDBString(_context, _key, new StringBuffer().append("").append(_suffix).toString(), _maxSize);
      }
    }

    return _key;
  }
}
