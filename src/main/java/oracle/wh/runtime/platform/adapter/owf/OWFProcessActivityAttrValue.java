/*
 * Uploads one attribute value of a process activity to Oracle Workflow in phase 6, when it is both
 * deployable and required. The value is tied to the owning activity's instance id, so the parent
 * activity must be a PFAActivity with a non-null instance id when deploy runs.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivity;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;

/** Process activity attribute value for Oracle Workflow */
public class OWFProcessActivityAttrValue extends PFAActivityAttribute {

  public OWFProcessActivityAttrValue( PFADeploymentContext context ) {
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
    // The cast runs outside the try block, so a parent of another type escapes as
    // ClassCastException rather than a deployment exception.
    PFAActivity _owningActivity = ( PFAActivity )getParent();

    OWADeploymentContext _deploymentContext = 
      ( OWADeploymentContext )getDeploymentContext();

    try {
      _conn = ( ( OWADeploymentContext )getDeploymentContext() ).getConnection();
      _cStmt = _conn.prepareCall(
        m_upload_activity_attr_value
      );          
      // Binds the owning instance id and the attribute key, followed by the source value and value
      // type as rendered by the deployment context.
      _cStmt.setInt( 1, _owningActivity.getInstanceId().intValue() );
      _cStmt.setString( 2, getKey() );
      _cStmt.setString( 3, _deploymentContext.getSourceWorkflowValue( this ) );
      _cStmt.setString( 4, _deploymentContext.getWorkflowValueType( this ) );
      _cStmt.registerOutParameter ( 5, Types.NUMERIC, 0 );  // error_level

      try {
        _cStmt.execute();
        _cStmt.getInt( 5 );
      }
      finally {
        // The statement is closed whether execute succeeds or not; the connection stays with the
        // context.
        _cStmt.close();
      }
    }
    catch( SQLException e ) {
      // The message parameters tolerate a missing parent or data source by using null for the
      // owning key or value.
      String _owningKey = _owningActivity == null ? null : _owningActivity.getKey();
      PFADataStore _source = getDataSource();
      String _value = _source == null ? null : _source.getDataValue();
      final Object[] params = new Object[ 4 ];
      params[ 0 ] = (Object)_owningKey;
      params[ 1 ] = (Object)getDataType();
      params[ 2 ] = getKey();
      params[ 3 ] = (Object)_value;
      // The exception carries the owning key, data type, attribute key and source value, in that
      // order.
      throw new OWADeploymentException( "FailedToDeployProcessActivityAttrValueRPE2005", params, e );
    }
  }

  /**
   * Has four placeholders in bind order: instance id, name, value, value type, then the
   * error-level out parameter.
   */
  protected static final String m_upload_activity_attr_value =  
    "begin " +
    "wf_load.upload_activity_attr_value(" +
    "x_process_activity_id => ?," +
    "x_name                => ?," +
    "x_protect_level       => 20," +
    "x_custom_level        => 0," +
    "x_value               => ?," +
    "x_value_type          => ?," +
    "x_effective_date      => sysdate," +
    "x_level_error         => ?);" +
    "end;";
}
