/*
 * Drops a deployed package from Oracle Workflow: the item type goes with everything filed under
 * it (attributes, activities, messages, process activities, transitions and attribute values),
 * and so do the lookup types the package declares.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFADropHelper;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;

public class OWADropHelper extends PFADropHelper
{
  private PFADeploymentContext m_context;

  public OWADropHelper(PFADeploymentContext context)
  {
    m_context = context;
  }

  /**
   * Only an OWFItemType can be dropped here; the cast throws a ClassCastException for any other
   * package.
   */
  public void drop(PFAPackage pkg) throws PFADeploymentException, InfrastructureException
  {
    drop((OWFItemType)pkg);
  }

  public void drop(OWFItemType itemType) throws PFADeploymentException, InfrastructureException
  {
    // An abort request, or an item type that does not exist, makes the drop return quietly, so
    // dropping an already removed package does nothing.
    if (m_context.isAbortRequested() || !itemType.exists())
      return;
    // Lookup types are undeployed first and outside the try, so an error from their undeploy
    // reaches the caller unwrapped and the item type is left in place.
    for (Iterator _it = itemType.getChildElements(OWFLookupType.class); _it.hasNext(); )
      ((OWFLookupType)_it.next()).undeploy();
    try
    {
      // The constructor accepts any PFADeploymentContext, but this cast needs an
      // OWADeploymentContext and its connection.
      CallableStatement _cStmt = ((OWADeploymentContext)m_context).getConnection().prepareCall(m_delete_item_type);
      try
      {
        _cStmt.setString(1, itemType.getFinalKey());
        _cStmt.registerOutParameter(2, Types.NUMERIC, 0);
        _cStmt.execute();
        _cStmt.getInt(2);
      }
      finally
      {
        _cStmt.close();
      }
    }
    catch (SQLException e)
    {
      Object[] params = { itemType.getFinalKey() };
      // Any SQL error, from prepare to execute, becomes one RPE2009 error naming the item type's
      // final key; a statement that was prepared has been closed by then.
      throw new OWADeploymentException("FailedToDropItemTypeRPE2009", params, e);
    }
  }

  private static final String m_delete_item_type =
    "begin wf_load.delete_item_type(x_name => ?, x_level_error => ?); end;";
}
