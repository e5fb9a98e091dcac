/*
 * Deploys process flow packages. The action (6001 create, 6002 drop, 6003 replace) is the one of
 * the request's first script. The adapter checks the target, reads the seed libraries, reads
 * every requested package, each followed by its requested process flows, into the node tree of one
 * deployment context, runs the context's phase table over the tree and gives each requested
 * object its final status. The factory decides which classes make up the tree, and so which
 * target the tree is deployed to.
 */
package oracle.wh.runtime.platform.adapter.processflow;

import java.util.Hashtable;

import oracle.wh.runtime.common.constants.PlatformConstants;
import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.service.util.TraceManager;

public abstract class PFADeploymentAdapter implements DeploymentAdapter
{
  private PFAFactory m_factory;

  private volatile PFADeploymentContext m_context = null;

  public PFADeploymentAdapter(PFAFactory factory)
  {
    m_factory = factory;
  }

  public void deploy(DeploymentContext context) throws InfrastructureException
  {
    PFADeploymentContext _context = m_factory.getDeploymentContext(context);
    m_context = _context;
    ObjectDefinitions _objectDefs = context.getObjectDefinitions();
    try
    {
      _context.setAction(getAction(_objectDefs));
      _context.validateDeploymentTarget();
      _context.loadSeed();

      loadObjects(_context, _objectDefs, null);
      if (!_context.isAbortRequested())
        _context.processContext();
      reportFinalStatus(_context, _objectDefs);
    }
    catch (PFADeploymentException e)
    {
      TraceManager.trace(e);
      context.reportMessage(PlatformConstants.MESSAGE_ERROR, e.getMessage());
      markFailed(_objectDefs);
    }
    finally
    {
      _context.releaseDeploymentTargetResources();
      m_context = null;
    }
  }

  public void abort()
  {
    PFADeploymentContext _context = m_context;
    if (_context != null)
      _context.requestAbort();
  }

  /**
   * Reads the objects into the context, each package followed by its process flows (its sub
   * objects), which are read into that package. A process flow outside a package fails.
   */
  private void loadObjects(PFADeploymentContext context, ObjectDefinitions objectDefs, PFAPackage pkg)
    throws InfrastructureException
  {
    for (int i = 0; i < objectDefs.getNumberOfObjects() && !context.isAbortRequested(); i++)
    {
      ObjectDefinition _objectDef = objectDefs.getObjectDefinition(i);
      PFAPackage _package = loadObject(context, _objectDef, pkg);
      ObjectDefinitions _subObjects = _objectDef.getSubObjectDefinitions();
      if (_subObjects != null && "ProcessFlowPackage".equalsIgnoreCase(_objectDef.getTypeName()))
        loadObjects(context, _subObjects, _package);
    }
  }

  /**
   * Reads every script of the object into the context. A script that fails is reported on the
   * script and the object stays failed; the others go on.
   */
  private PFAPackage loadObject(PFADeploymentContext context, ObjectDefinition objectDef, PFAPackage pkg)
    throws InfrastructureException
  {
    Scripts _scripts = objectDef.getScripts();
    PFAPackage _package = pkg;
    context.setCurrentObjectDefinition(objectDef);
    for (int i = 0; i < _scripts.getNumberOfScripts(); i++)
    {
      Script _script = _scripts.getScript(i);
      context.setCurrentScript(_script);
      String _text = _script.getText();
      try
      {
        _package = context.loadXPDLOWB(_text, _package, objectDef, null, null,
                                       context.isXPDLScriptEmpty(_text), false);
      }
      catch (PFADeploymentException e)
      {
        TraceManager.trace(e);
        _script.reportMessage(PlatformConstants.MESSAGE_ERROR, e.getMessage());
        context.getCorruptScripts().put(objectDef, _script);
      }
    }
    context.setCurrentScript(null);
    return _package;
  }

  /**
   * Each object read gets its package's final status; an object that could not be read fails.
   */
  private void reportFinalStatus(PFADeploymentContext context, ObjectDefinitions objectDefs)
    throws InfrastructureException
  {
    Hashtable _parsed = context.getParsedObjects();
    for (int i = 0; i < objectDefs.getNumberOfObjects(); i++)
    {
      ObjectDefinition _objectDef = objectDefs.getObjectDefinition(i);
      PFAElement _node = (PFAElement)_parsed.get(_objectDef);
      int _status = 10004;
      if (_node instanceof PFANode && ((PFANode)_node).getPackage() != null
          && !context.getCorruptScripts().containsKey(_objectDef))
        _status = ((PFANode)_node).getPackage().getFinalStatus();
      _objectDef.setFinalStatus(_status == -1 ? 10004 : _status);
      if (_objectDef.getSubObjectDefinitions() != null)
        reportFinalStatus(context, _objectDef.getSubObjectDefinitions());
    }
  }

  private void markFailed(ObjectDefinitions objectDefs) throws InfrastructureException
  {
    for (int i = 0; i < objectDefs.getNumberOfObjects(); i++)
    {
      objectDefs.getObjectDefinition(i).setFinalStatus(10004);
      if (objectDefs.getObjectDefinition(i).getSubObjectDefinitions() != null)
        markFailed(objectDefs.getObjectDefinition(i).getSubObjectDefinitions());
    }
  }

  /**
   * The action of the first script of the request, 6003 (replace) when there is none.
   */
  private int getAction(ObjectDefinitions objectDefs)
  {
    for (int i = 0; i < objectDefs.getNumberOfObjects(); i++)
    {
      Scripts _scripts = objectDefs.getObjectDefinition(i).getScripts();
      if (_scripts.getNumberOfScripts() > 0)
        return _scripts.getScript(0).getAction();
    }
    return 6003;
  }
}
