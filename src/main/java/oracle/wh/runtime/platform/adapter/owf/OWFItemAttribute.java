/*
 * An attribute of a package, deployed as an item attribute of its Oracle Workflow item type in
 * phase 6. Its sequence is its position among the package's children. The static helpers read one
 * item attribute's default back (names compared ignoring case), delete all item attributes of an
 * item type and upload one item attribute; the item type keeps its counters and version there.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.service.util.TraceManager;

public class OWFItemAttribute extends PFAAttribute
{
  public OWFItemAttribute(PFADeploymentContext context)
  {
    super(context);
  }

  /**
   * The base class runs every listed phase first. After that, each 6 in the array deploys the
   * attribute if it is deployable and needs deployment, so {6, 6} uploads it twice, and phases
   * other than 6 are handled by the base class alone.
   */
  public void runPhase(int[] phases, Object data)
    throws PFADeploymentException, InfrastructureException
  {
    super.runPhase(phases, data);
    for (int i = 0; i < phases.length; i++)
    {
      switch (phases[i])
      {
      case 6:
        if (isDeployable() && isDeploymentRequired())
          deploy();
        break;
      }
    }
  }

  /**
   * Uploads this attribute under its item type's key. The sequence is its position among the item
   * type's children, and the display format and default value come from the deployment context.
   */
  public void deploy() throws PFADeploymentException, InfrastructureException
  {
    OWADeploymentContext _context = (OWADeploymentContext)getDeploymentContext();
    OWFItemType _itemType = (OWFItemType)getPackage();
    try
    {
      uploadItemAttribute(_itemType, getKey(), getDisplayName(), getDescription(),
                          _itemType.indexOfChild(this), getNativeType(),
                          _context.getWorkflowDisplayFormat(this), _context.getSourceWorkflowValue(this));
    }
    catch (SQLException e)
    {
      // The error names the item type by its key and the attribute by its key, while the drop
      // names an item type by its final key.
      Object[] params = { _itemType.getKey(), getKey() };
      throw new OWADeploymentException("FailedToDeployItemAttributeRPE2010", params, e);
    }
  }

  /**
   * The default of the item type's attribute, null when the item type has no such attribute or
   * it cannot be read.
   */
  public static String getItemAttribute(OWFItemType itemType, String name)
  {
    String _value = null;
    PreparedStatement _stmt = null;
    try
    {
      // The item type is looked up by its final key, while deleteItemAttributes and
      // uploadItemAttribute use its plain key.
      _stmt = ((OWADeploymentContext)itemType.getDeploymentContext()).getConnection().prepareStatement(m_select_item_attribute);
      _stmt.setString(1, itemType.getFinalKey());
      // The query upper-cases this name, so 'myAttr' finds a stored MYATTR but never a stored name
      // in mixed case.
      _stmt.setString(2, name);
      ResultSet _rs = _stmt.executeQuery();
      // Only the first row counts; with no row the result stays null.
      if (_rs.next())
        _value = _rs.getString(1);
      _rs.close();
    }
    catch (SQLException e)
    {
      TraceManager.trace(e);
    }
    finally
    {
      if (_stmt != null)
      {
        // A failure to close is ignored so that it cannot replace the value already read.
        try { _stmt.close(); } catch (SQLException e) {}
      }
    }
    return _value;
  }

  /**
   * Removes every item attribute filed under the item type's plain key in one call; SQL errors
   * reach the caller.
   */
  public static void deleteItemAttributes(OWFItemType itemType) throws SQLException
  {
    CallableStatement _cStmt = ((OWADeploymentContext)itemType.getDeploymentContext()).getConnection().prepareCall(m_delete_item_attributes);
    try
    {
      _cStmt.setString(1, itemType.getKey());
      _cStmt.execute();
    }
    finally
    {
      _cStmt.close();
    }
  }

  /**
   * Binds the eight inputs in the order of the statement's placeholders and reads the ninth, the
   * level error, as a number. Protect level 20, custom level 0 and a null subtype are fixed in the
   * statement text.
   */
  public static void uploadItemAttribute(OWFItemType itemType, String name, String displayName, String description,
                                         int sequence, String type, String format, String value)
    throws SQLException
  {
    CallableStatement _cStmt = ((OWADeploymentContext)itemType.getDeploymentContext()).getConnection().prepareCall(m_upload_item_attribute);
    try
    {
      _cStmt.setString(1, itemType.getKey());
      _cStmt.setString(2, name);
      _cStmt.setString(3, displayName);
      _cStmt.setString(4, description);
      _cStmt.setInt(5, sequence);
      _cStmt.setString(6, type);
      _cStmt.setString(7, format);
      _cStmt.setString(8, value);
      _cStmt.registerOutParameter(9, Types.NUMERIC, 0);
      _cStmt.execute();
      _cStmt.getInt(9);
    }
    finally
    {
      _cStmt.close();
    }
  }

  /**
   * A text default wins. When it is null, the number default is returned converted to text, so a
   * number default of 5 comes back as "5", and the result is null when both are null.
   */
  private static final String m_select_item_attribute =
    "SELECT NVL(TEXT_DEFAULT, TO_CHAR(NUMBER_DEFAULT)) FROM WF_ITEM_ATTRIBUTES WHERE ITEM_TYPE = ? AND NAME = UPPER(?)";

  private static final String m_delete_item_attributes =
    "begin wf_load.delete_item_attributes(x_item_type => ?); end;";

  private static final String m_upload_item_attribute =
    "begin wf_load.upload_item_attribute("
    +"x_item_type     => ?,"
    +"x_name          => ?,"
    +"x_display_name  => ?,"
    +"x_description   => ?,"
    +"x_sequence      => ?,"
    +"x_type          => ?,"
    +"x_protect_level => 20,"
    +"x_custom_level  => 0,"
    +"x_subtype       => null,"
    +"x_format        => ?,"
    +"x_default       => ?,"
    +"x_level_error   => ?"
    +"); end;";
}
