/*
 * Uploads one attribute of an activity type to Oracle Workflow in phase 6. The upload binds the
 * owning activity type's key and version, and uses the attribute's position among its siblings as
 * the sequence. A static helper reads back the default text of a named attribute from the current
 * version of a deployed process.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityType;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute;

/** Process attribute for Oracle Workflow */
public class OWFProcessAttribute extends PFAWorkflowProcessAttribute {

  public OWFProcessAttribute( PFADeploymentContext context ) {
    super( context );
  }

  /**
   * Run the deployment phases for the object
   */
  public void runPhase( 
    int[] phases, 
    Object data ) throws PFADeploymentException, InfrastructureException {
    super.runPhase( phases, data );
    for ( int i = 0; i < phases.length; i++ ) {
      int _phase = phases[i];
      switch (_phase) {
        case 6:
          if ( isDeployable() && isDeploymentRequired() ) deploy();
          break;
      }
    }
  }
  
  /**
   * Push the object pattern to the target system
   */
  public void deploy() throws PFADeploymentException, InfrastructureException {

    Connection _conn = null;
    CallableStatement _cStmt = null;

    try {
      // The cast sits inside the try block, but only SQLException is caught, so a parent of
      // another type still escapes as ClassCastException.
      PFAActivityType _owningActivityType = ( PFAActivityType )getParent();
      OWADeploymentContext _deploymentContext = 
        ( OWADeploymentContext )getDeploymentContext();

      Integer _owningVersion = _owningActivityType.getVersion();

      _conn = ( ( OWADeploymentContext )getDeploymentContext() ).getConnection();
      _cStmt = _conn.prepareCall(
        m_upload_activity_attribute
      );          
      _cStmt.setString( 1, getPackage().getKey() );
      _cStmt.setString( 2, _owningActivityType.getKey() );
      // A missing owning version is sent as -1.
      _cStmt.setInt( 3, _owningVersion == null ? -1 : _owningVersion.intValue() );      
      _cStmt.setString( 4, getKey() );
      _cStmt.setString( 5, getDisplayName() );
      _cStmt.setString( 6, getDescription() );
      // The sequence is this attribute's index among the parent's children, so reordering children
      // changes the uploaded sequence.
      _cStmt.setInt( 7, ( ( PFAActivityType )getParent() ).indexOfChild( this ) );
      // The native type is sent as is; the format, default value and value type are rendered by
      // the deployment context.
      _cStmt.setString( 8, getNativeType() ); // type
      _cStmt.setString( 9, _deploymentContext.getWorkflowDisplayFormat( this ) );
      _cStmt.setString( 10, _deploymentContext.getSourceWorkflowValue( this ) );
      _cStmt.setString( 11, _deploymentContext.getWorkflowValueType( this ) );
      _cStmt.registerOutParameter ( 12, Types.NUMERIC, 0 );  // error_level

      try {
        _cStmt.execute();
        // The error level returned by the call is kept in m_levelError.
        m_levelError = _cStmt.getInt( 12 );
      }
      finally {
        _cStmt.close();
      }
    }
    catch( SQLException e ) {
      // The owning key and version are rebuilt with null checks, so the message can still be
      // formed when the parent is missing.
      PFAActivityType _owningActivityType = ( PFAActivityType )getParent();
      String _owningKey = _owningActivityType == null ? null : _owningActivityType.getKey();
      Integer _owningVersion = _owningActivityType == null ? null : _owningActivityType.getVersion();
      
      final Object[] params = new Object[ 3 ];
      params[ 0 ] = _owningKey;
      params[ 1 ] = _owningVersion;
      params[ 2 ] = getKey();
      
      throw new OWADeploymentException( "FailedToDeployProcessAttributeRPE2004", params, e );
    }
  }

  /**
   * Returns TEXT_DEFAULT for the named attribute on the process whose item type and name match the
   * two final keys, using only the version with no end date. Any SQLException yields null. The
   * statement and result set are closed in finally blocks, but the connection is left open.
   */
  public static String getLatestAttribute( 
    OWFItemType itemType, 
    OWFProcess process, 
    String key ) {
    String _value = null;
    try {
      Connection _conn = ( ( OWADeploymentContext )itemType.getDeploymentContext() ).getConnection();
      final PreparedStatement _getStmt = 
        _conn.prepareStatement(  
          m_get_activity_attribute );
      _getStmt.setString( 1, itemType.getFinalKey() );
      _getStmt.setString( 2, process.getFinalKey() );
      _getStmt.setString( 3, key );
      
      try {
        _getStmt.executeQuery();
        ResultSet rs = null;
        try {
          rs = _getStmt.executeQuery();
          // With no matching row the cursor is not on a row, so getString throws SQLException,
          // which is caught, and null is returned.
          rs.next();
          _value = rs.getString( 1 );
        } finally {
          try {
            if ( rs != null ) rs.close();
          } catch ( Throwable t ) {}
        }
      } finally {
        _getStmt.close();
      }
    } catch ( SQLException e ) {
    }
    return _value;
  }

  protected int m_levelError = 0;

  protected static final String m_upload_activity_attribute =  
    "begin " +
    "wf_load.upload_activity_attribute(" +
    "x_activity_item_type => ?," +
    "x_activity_name      => ?," +
    "x_activity_version   => ?," +
    "x_name               => ?," +
    "x_display_name       => ?," +
    "x_description        => ?," +
    "x_sequence           => ?," +
    "x_type               => ?," +
    "x_protect_level      => 20," +
    "x_custom_level       => 0," +
    "x_subtype            => null," +
    "x_format             => ?," +
    "x_default            => ?," +
    "x_value_type         => ?," +
    "x_level_error        => ?);" +
    "end;";

  /**
   * Joins activities to their attributes on item type, name and version, keeping only PROCESS
   * activities. The END_DATE filter picks the current version; :1 to :3 are item type, process
   * name and attribute name.
   */
  protected static final String m_get_activity_attribute =
    "select TEXT_DEFAULT from " + 
    "  WF_ACTIVITIES_VL A, " +
    "       WF_ACTIVITY_ATTRIBUTES_VL AA " +
    "where " + 
    " A.ITEM_TYPE = :1 and " +
    "   A.NAME = :2 and " +
    "   A.TYPE = 'PROCESS' and " +
    "   AA.NAME = :3 and " + 
    "   A.END_DATE is null and " + 
    "   AA.ACTIVITY_ITEM_TYPE = A.ITEM_TYPE and " +
    "   AA.ACTIVITY_NAME = A.NAME and " +
    "   AA.ACTIVITY_VERSION = A.VERSION";
  
}
