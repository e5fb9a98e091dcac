/*
 * A node of the process flow tree: it has a parent, ordered children, and links to source and
 * target nodes. Links are kept on both ends: adding a target to a node adds the node as a source
 * of the target. An end that takes a single link replaces the old link, unhooking its other end.
 * Children are looked up by class and by their current key (ignoring case) or index; the lists
 * handed out are copies, so callers may change the tree while they walk them. Messages are reported
 * on the script being read or, without one, on the platform's deployment. A node without a
 * deployable or deployment-required setting of its own or of the context follows its parent.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.AuditableItem;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.service.util.TraceManager;

public abstract class PFANode extends PFAObject
{
  private boolean m_multipleSources;

  private boolean m_multipleTargets;

  private PFANode m_parent = null;

  private ArrayList m_children = new ArrayList();

  private ArrayList m_sources = new ArrayList();

  private ArrayList m_targets = new ArrayList();

  public PFANode(PFADeploymentContext context)
  {
    this(context, true, true);
  }

  public PFANode(PFADeploymentContext context, boolean multipleSources, boolean multipleTargets)
  {
    super(context);
    m_multipleSources = multipleSources;
    m_multipleTargets = multipleTargets;
  }

  /**
   * The copy has no parent and no links; its children are copies of these children.
   */
  public Object clone()
  {
    PFANode _node = (PFANode)super.clone();
    _node.m_parent = null;
    _node.m_sources = new ArrayList();
    _node.m_targets = new ArrayList();
    _node.m_children = new ArrayList();
    for (int i = 0; i < m_children.size(); i++)
    {
      PFANode _child = (PFANode)((PFANode)m_children.get(i)).clone();
      _child.m_parent = _node;
      _node.m_children.add(_child);
    }
    return _node;
  }

  //=========================================================================
  // Tree
  //=========================================================================

  /**
   * Appends a child, taking it from its former parent. A node whose child bags hold no class of
   * the child refuses it.
   */
  public void addChild(PFANode child) throws PFADeploymentException
  {
    Class[] _bags = getChildBags();
    boolean _fits = (_bags == null);
    for (int i = 0; _bags != null && i < _bags.length && !_fits; i++)
      _fits = _bags[i].isInstance(child);
    if (!_fits)
    {
      Object[] params = { child.getClass().getName(), getClass().getName() };
      throw new PFADeploymentException("InvalidChildRPE2001", params);
    }
    child.setParent(this);
  }

  /**
   * Puts the child at the position among all children, taking it from its former parent.
   */
  public void insertChildAt(PFANode child, int index) throws PFADeploymentException
  {
    addChild(child);
    m_children.remove(child);
    m_children.add(Math.min(Math.max(index, 0), m_children.size()), child);
  }

  /**
   * The child's position among all children, -1 when it is none of them.
   */
  public int indexOfChild(PFANode child)
  {
    return m_children.indexOf(child);
  }

  public void removeChild(PFANode child)
  {
    if (child != null && m_children.remove(child))
      child.m_parent = null;
  }

  /**
   * Detaches this node from its parent and appends it to the new one's children (null leaves it
   * without parent).
   */
  public void setParent(PFANode parent)
  {
    if (m_parent != null)
      m_parent.removeChild(this);
    if (parent != null)
    {
      parent.m_children.add(this);
      m_parent = parent;
    }
  }

  public PFANode getParent()
  {
    return m_parent;
  }

  /**
   * The package this node is in: itself for a package, null above the packages.
   */
  public PFAPackage getPackage()
  {
    if (this instanceof PFAPackage)
      return (PFAPackage)this;
    return m_parent != null ? m_parent.getPackage() : null;
  }

  /**
   * The children that are instances of the class, in order.
   */
  public Iterator getChildElements(Class ofClass)
  {
    ArrayList _list = new ArrayList();
    for (int i = 0; i < m_children.size(); i++)
    {
      if (ofClass == null || ofClass.isInstance(m_children.get(i)))
        _list.add(m_children.get(i));
    }
    return _list.iterator();
  }

  public PFAElement getChild(Class ofClass, String key)
  {
    if (key == null)
      return null;
    for (Iterator _it = getChildElements(ofClass); _it.hasNext(); )
    {
      PFANode _child = (PFANode)_it.next();
      if (key.equalsIgnoreCase(_child.getKey()))
        return _child;
    }
    return null;
  }

  public PFAElement getChild(Class ofClass, Integer index)
  {
    if (index == null)
      return null;
    for (Iterator _it = getChildElements(ofClass); _it.hasNext(); )
    {
      PFANode _child = (PFANode)_it.next();
      if (index.equals(_child.getIndex()))
        return _child;
    }
    return null;
  }

  /**
   * A child of the class with the key; when there is none here and tryParent is set, the
   * parent's scope is searched.
   */
  public PFAElement getFromScope(Class ofClass, String key, boolean tryParent) throws PFADeploymentException
  {
    PFAElement _ret = getChild(ofClass, key);
    if (_ret == null && tryParent && m_parent != null)
      _ret = m_parent.getFromScope(ofClass, key, true);
    return _ret;
  }

  public PFAElement getFromScope(Class ofClass, Integer index, boolean tryParent) throws PFADeploymentException
  {
    PFAElement _ret = getChild(ofClass, index);
    if (_ret == null && tryParent && m_parent != null)
      _ret = m_parent.getFromScope(ofClass, index, true);
    return _ret;
  }

  /**
   * One more than the highest index among the children of the class, 0 when none has one.
   */
  public Integer getNextChildIndex(Class ofClass)
  {
    int _next = 0;
    for (Iterator _it = getChildElements(ofClass); _it.hasNext(); )
    {
      Integer _index = ((PFANode)_it.next()).getIndex();
      if (_index != null && _index.intValue() >= _next)
        _next = _index.intValue() + 1;
    }
    return new Integer(_next);
  }

  /**
   * A key that no other child of the class holds, made from the proposed one as
   * PFANodeList.getUniqueKey makes it.
   */
  public String getUniqueChildKey(Class ofClass, String proposedKey, PFAObject referencingObject)
  {
    PFANodeList _keys = new PFANodeList();
    for (Iterator _it = getChildElements(ofClass); _it.hasNext(); )
    {
      PFANode _child = (PFANode)_it.next();
      if (_child != referencingObject && _child.getKey() != null)
        _keys.setMap(_child.getKey().toUpperCase(), _child);
    }
    return _keys.getUniqueKey(proposedKey != null ? proposedKey.toUpperCase() : null, referencingObject);
  }

  public static Class[] joinClassBags(Class[] bags, Class[] moreBags)
  {
    if (bags == null)
      return moreBags;
    if (moreBags == null)
      return bags;
    Class[] _ret = new Class[bags.length + moreBags.length];
    System.arraycopy(bags, 0, _ret, 0, bags.length);
    System.arraycopy(moreBags, 0, _ret, bags.length, moreBags.length);
    return _ret;
  }

  //=========================================================================
  // Links
  //=========================================================================

  public void addTarget(PFANode target)
  {
    if (target == null || m_targets.contains(target))
      return;
    if (!m_multipleTargets)
    {
      for (Iterator _it = getAllTargets(); _it.hasNext(); )
        removeTarget((PFANode)_it.next());
    }
    if (!target.m_multipleSources)
    {
      for (Iterator _it = target.getAllSources(); _it.hasNext(); )
        ((PFANode)_it.next()).removeTarget(target);
    }
    m_targets.add(target);
    target.m_sources.add(this);
  }

  public void addSource(PFANode source)
  {
    if (source != null)
      source.addTarget(this);
  }

  public void removeTarget(PFANode target)
  {
    if (target != null)
    {
      m_targets.remove(target);
      target.m_sources.remove(this);
    }
  }

  public void removeSource(PFANode source)
  {
    if (source != null)
      source.removeTarget(this);
  }

  public Iterator getAllSources()
  {
    return new ArrayList(m_sources).iterator();
  }

  public Iterator getAllTargets()
  {
    return new ArrayList(m_targets).iterator();
  }

  /**
   * Drops every link of this node, on both ends.
   */
  public void unlink()
  {
    for (Iterator _it = getAllSources(); _it.hasNext(); )
      removeSource((PFANode)_it.next());
    for (Iterator _it = getAllTargets(); _it.hasNext(); )
      removeTarget((PFANode)_it.next());
  }

  //=========================================================================
  // Flags: without a setting of its own or of the context, a node follows its parent
  //=========================================================================

  public Boolean getDeployable()
  {
    Boolean _deployable = super.getDeployable();
    if (_deployable == null && m_parent != null)
      _deployable = m_parent.getDeployable();
    return _deployable;
  }

  public boolean isDeployable()
  {
    Boolean _deployable = getDeployable();
    return _deployable != null && _deployable.booleanValue();
  }

  public Boolean getDeploymentRequired()
  {
    Boolean _deploymentRequired = super.getDeploymentRequired();
    if (_deploymentRequired == null && m_parent != null)
      _deploymentRequired = m_parent.getChainDeploymentRequired();
    return _deploymentRequired;
  }

  //=========================================================================
  // Deployable: a node is defined by its package's object and scripts
  //=========================================================================

  public ObjectDefinition getDefiningObject()
  {
    PFAPackage _package = getPackage();
    return _package != null && _package != this ? _package.getDefiningObject() : null;
  }

  public void setDefiningObject(ObjectDefinition definingObject)
  {
    PFAPackage _package = getPackage();
    if (_package != null && _package != this)
      _package.setDefiningObject(definingObject);
  }

  public void addDefiningScript(Script script)
  {
    PFAPackage _package = getPackage();
    if (_package != null && _package != this)
      _package.addDefiningScript(script);
  }

  public int getScriptRunStatus()
  {
    PFAPackage _package = getPackage();
    return _package != null && _package != this ? _package.getScriptRunStatus() : PlatformConstants.AUDIT_BUSY;
  }

  public void setScriptRunStatus(int statusCode)
  {
    PFAPackage _package = getPackage();
    if (_package != null && _package != this)
      _package.setScriptRunStatus(statusCode);
  }

  //=========================================================================
  // Messages
  //=========================================================================

  public int reportMessage(int severity, String messageKey, Object[] params)
  {
    try
    {
      AuditableItem _item = getAuditableItem();
      if (_item != null)
        return _item.reportMessage(severity, messageKey, params);
    }
    catch (Exception e)
    {
      TraceManager.trace(e);
    }
    return PlatformConstants.COMMAND_CONTINUE;
  }

  public int reportMessage(int severity, Exception exception)
  {
    if (exception instanceof PFADeploymentException)
    {
      PFADeploymentException _pe = (PFADeploymentException)exception;
      if (_pe.getCause() != null)
        TraceManager.trace(_pe);
      return reportMessage(severity, _pe.getMessageKey(), _pe.getParameters());
    }
    try
    {
      AuditableItem _item = getAuditableItem();
      if (_item != null)
        return _item.reportMessage(severity, exception);
    }
    catch (Exception e)
    {
      TraceManager.trace(e);
    }
    return PlatformConstants.COMMAND_CONTINUE;
  }

  private AuditableItem getAuditableItem()
  {
    PFADeploymentContext _context = getDeploymentContext();
    if (_context == null)
      return null;
    if (_context.getCurrentScript() != null)
      return _context.getCurrentScript();
    return _context.getPlatformDeploymentContext();
  }
}
