/*
 * Uploads a transition between two process activities to Oracle Workflow, turning its condition
 * into a workflow result code and its path into an arrow geometry string. runPhase deploys in
 * phase 6. deploy reads the instance id and icon geometry of both end activities, so both must be
 * set and have instance ids.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAConditionExpression;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADataType;
import oracle.wh.runtime.platform.adapter.processflow.PFADeployable;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFATransition;

/** Process transition for Oracle Workflow */
public class OWFProcessTransition extends PFATransition implements PFADeployable {

  public OWFProcessTransition( PFADeploymentContext context ) {
    super( context );
    // The path geometry is created here, and deploy later renders it between the two activity
    // icons.
    setGeometry( getFactory().getTransitionPath( context ) );
  }

  /**
   * The prefix is 1 when the source activity has no data type and 0 otherwise, followed by a fixed
   * suffix.
   */
  public String getLineProperties() {
    String _standard = ";0;0;0;0.500000;";
    PFADataType _dataType = getFromActivity().getDataType();
    if ( _dataType == null ) {
      return "1" + _standard;
    }
    else {
      return "0" + _standard;
    }
  }

  /**
   * Chooses the result code in this order. Without a condition, the code is #ANY for a typed
   * source and * otherwise. Condition types 5, 6 and 7 give #TIMEOUT, #TIE and #NOMATCH for any
   * source. An untyped source accepts only types 4 and 1, as *, and throws for any other type. A
   * typed source uses the exit code value matching its data type, or * when there is none.
   */
  public String getWorkflowResultcode() 
    throws PFADeploymentException {
    String _result = null;
    PFAConditionExpression _condition = 
      getCondition();
    PFADataType _sourceDatatype = 
      getFromActivity().getDataType();
    if ( _condition == null ) {
      if ( _sourceDatatype != null ) {
        _result = "#ANY";
      }
      else {
        _result = "*";
      }
    }
    else if ( _condition.getConditionType() == 5 ) {
      _result = "#TIMEOUT";
    }
    else if ( _condition.getConditionType() == 6 ) {
      _result = "#TIE";
    }
    else if ( _condition.getConditionType() == 7 ) {
      _result = "#NOMATCH";
    }
    else if ( _sourceDatatype == null ) {
      // For example, type 4 from an untyped activity gives *, while type 2 throws
      // SourceExitCodeMissingRPE2041 with the from and to keys.
      if ( _condition.getConditionType() == 4 
        || _condition.getConditionType() == 1 ) { 
        _result = "*";
      }
      else {
        final String _fromKey = getFromActivity() == null ? null : getFromActivity().getKey();
        final String _toKey = getToActivity() == null ? null : getToActivity().getKey();
        final Object[] params = new Object[ 2 ];
        params[ 0 ] = _fromKey;
        params[ 1 ] = _toKey;
        throw new OWADeploymentException( "SourceExitCodeMissingRPE2041", params );
      }
    }
    else {
      // The exit value is looked up for the source activity's data type; a null result falls back
      // to *.
      PFADataStore _exitValue = _condition.getExitCodeValue( _sourceDatatype );
      if ( _exitValue == null ) {
        _result = "*";
      }
      else {
        _result = _exitValue.getDataValue();
      }
    }
    return _result;
  }

  protected static final String m_upload_activity_transition = 
    "begin " +
    "wf_load.upload_activity_transition (" +
    "x_from_process_activity => ?," +
    "x_result_code          => ?," +
    "x_to_process_activity  => ?," +
    "x_protect_level        => 20," +
    "x_custom_level         => 0," +
    "x_arrow_geometry       => ?," +
    "x_level_error          => ?);" +
    "end;";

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
  
  public void deploy() throws PFADeploymentException, InfrastructureException {

    Connection _conn = null;
    CallableStatement _cStmt = null;

    try {
      _conn = ( ( OWADeploymentContext )getDeploymentContext() ).getConnection();
      _cStmt = _conn.prepareCall(
        m_upload_activity_transition
      );          
      // Binds the from id, the result code and the to id. The arrow geometry is the line
      // properties followed by the path rendered between the two icon geometries.
      _cStmt.setInt( 1, getFromActivity().getInstanceId().intValue() );
      // A PFADeploymentException from the result code is not an SQLException, so it passes out of
      // deploy unwrapped.
      _cStmt.setString( 2, getWorkflowResultcode() );
      _cStmt.setInt( 3, getToActivity().getInstanceId().intValue() );
      _cStmt.setString( 4, getLineProperties() + getGeometry().toString( 
          getFromActivity().getIconGeometry(), getToActivity().getIconGeometry() ) );
      _cStmt.registerOutParameter( 5, Types.NUMERIC, 0 );
      try {
        _cStmt.execute();
        _cStmt.getInt( 5 );
      }
      finally {
        // Closes the statement whether execute succeeds or not; the connection stays with the
        // context.
        _cStmt.close();
      }
    }
    catch( SQLException e ) {
      final String _fromKey = getFromActivity() == null ? null : getFromActivity().getKey();
      final String _toKey = getToActivity() == null ? null : getToActivity().getKey();
      final Object[] params = new Object[ 2 ];
      params[ 0 ] = _fromKey;
      params[ 1 ] = _toKey;
      // The message carries the from and to keys, either of which may be null.
      throw new OWADeploymentException( "FailedToDeployProcessTransitionRPE2003", params, e );
    }
  }
}
