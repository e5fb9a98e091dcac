/*
 * Prepares a workflow process for Oracle Workflow and uploads it through a wf_load PL/SQL call.
 * runPhase sends each requested phase number to one step. Attribute processing copies the
 * process's mutable attributes onto the owning item type under TLA-prefixed keys and adds a
 * leading SYS:tla attribute. Two later steps convert complex expressions and split notifications
 * on every child activity, and phase 6 deploys. The TLA is read lazily from the item type's
 * deployed-process data once the final key is set, and processAttributes builds keys and display
 * names from whatever getTLA returns at that moment.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFADataLink;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAParameter;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute;
import oracle.wh.runtime.platform.service.util.TraceManager;

/** Process object for Oracle Workflow */
public class OWFProcess extends PFAWorkflowProcess {
  public OWFProcess( PFADeploymentContext context )  {
    super( context );
  }

  /**
   * Looks up the TLA only while it is unset, using the process key in the item type's
   * deployed-process map and taking that entry's SYS:tla value. A missing item type, map or entry
   * leaves the TLA unchanged. Any exception is traced and dropped, so the caller always gets the
   * current TLA, which may be null.
   */
  public String initTLA() {
    try {
      if ( getTLA() == null ) {
        OWFItemType _itemType = ( OWFItemType )getPackage();
        if ( _itemType != null ) {
          HashMap _functions = _itemType.getDeployedProcessData();
          if ( _functions != null ) {
            // Entries are found by the upper-cased process key, so a process keyed load is looked
            // up as LOAD.
            HashMap _function = ( HashMap )_functions.get( getKey().toUpperCase() );
            if ( _function != null ) {
              String _storedTLA = ( String )_function.get("SYS:tla");
              setTLA( _storedTLA );
            }
          }
        }
      }
    } catch ( Exception e ) {
      TraceManager.trace( e );
    }
    return getTLA();
  }
  
  public void splitNotifications() throws PFADeploymentException {
    // The Class object is resolved by name on first use and kept in a static field. Every child of
    // that class must be an OWFProcessActivity, or the cast below throws ClassCastException.
    Iterator _procActivities = getChildElements( pfaActivityClass == null ? pfaActivityClass = classForName( "oracle.wh.runtime.platform.adapter.processflow.PFAActivity" ) : pfaActivityClass );
    while ( _procActivities.hasNext() ) {
      OWFProcessActivity _procActivity = ( OWFProcessActivity )_procActivities.next();
      if ( _procActivity != null ) {
        _procActivity.splitNotification();
      }
    }
  } 

  public void convertComplexExpressions() throws PFADeploymentException {
    // Same walk as splitNotifications, but each activity converts its own complex expressions.
    Iterator _procActivities = getChildElements( pfaActivityClass == null ? pfaActivityClass = classForName( "oracle.wh.runtime.platform.adapter.processflow.PFAActivity" ) : pfaActivityClass );
    while ( _procActivities.hasNext() ) {
      OWFProcessActivity _procActivity = ( OWFProcessActivity )_procActivities.next();
      if ( _procActivity != null ) {
        _procActivity.convertComplexExpressions();
      }
    }
  }

  public void processAttributes() throws PFADeploymentException, InfrastructureException {
    String _tla = getTLA();
    OWFItemType _itemType = ( OWFItemType )getParent();
    PFADeploymentContext _context = getDeploymentContext();
   
    // Appends the TLA in parentheses, so a process named Load with TLA ABC is shown as Load (ABC).
    setDisplayName( getDisplayName() + " (" + _tla + ")" );
    
    Iterator _procAttributes = getChildElements( pfaWorkflowProcessAttributeClass == null ? pfaWorkflowProcessAttributeClass = classForName( "oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcessAttribute" ) : pfaWorkflowProcessAttributeClass );
    while ( _procAttributes.hasNext() ) {
      PFAWorkflowProcessAttribute _procAttribute = ( PFAWorkflowProcessAttribute )_procAttributes.next();
      // Immutable attributes are left untouched; each mutable one gets a new attribute on the item
      // type.
      if ( _procAttribute != null && !_procAttribute.getImmutable() ) {        
        PFAAttribute _attribute = getFactory().getAttribute( _context );
        // The new attribute is attached to the item type before its properties are copied over.
        _itemType.addChild( _attribute );

        // The key is the TLA, an underscore and the attribute key, so TLA ABC and key RUN_DATE
        // give ABC_RUN_DATE.
        _attribute.setKey( _tla + "_" + _procAttribute.getKey() );
        _attribute.setDeployable( _procAttribute.getSetDeployable() );
        _attribute.setDeploymentRequired( _procAttribute.getSetDeploymentRequired() );
        _attribute.setCategory( _procAttribute.getCategory() );
        _attribute.setDisplayName(
          _procAttribute.getDisplayName() + ( _procAttribute.getDataField() ? "" : " (" + _tla + ")" ) );
        _attribute.setDescription( _procAttribute.getDescription() );
        _attribute.setDataType( _procAttribute.getDataType() );
        _attribute.setDataSource( _procAttribute.getDataSource() );
        // The item-type attribute takes over the old data source, and the process attribute is
        // then sourced from the item-type attribute.
        _procAttribute.setDataSource( _attribute );

        Iterator _targetList = _procAttribute.getAllTargets();
        while ( _targetList.hasNext() ) {
          PFADataLink _dataLink = ( PFADataLink )_targetList.next();
          // Every outgoing data link now reads from the item-type attribute instead of the process
          // attribute.
          _dataLink.setFromDataStore( _attribute );
        }
        
        // A non-data-field attribute stays on the process in INOUT mode; a data field is removed,
        // so only its item-type copy remains.
        if ( !_procAttribute.getDataField() ) {
          _procAttribute.setMode( PFAParameter.Mode_INOUT );
        } else {
          removeChild( _procAttribute );
        }
      }
    }
    
    PFAWorkflowProcessAttribute _tlaProcessAttribute = getFactory().getWorkflowProcessAttribute( _context );
    // Inserted at position 0, so SYS:tla is the first child of the process.
    insertChildAt( _tlaProcessAttribute, 0 );
    _tlaProcessAttribute.setKey( "SYS:tla" );
    _tlaProcessAttribute.setDisplayName( "SYS:tla" );
    _tlaProcessAttribute.setDataType( resolveDataType("STRING") );
    // The value is the TLA as a quoted string literal; for example, ABC becomes "ABC".
    _tlaProcessAttribute.setDataSource( _tlaProcessAttribute.resolveDataValue( "\"" + _tla + "\"" ) );
    // Only deployment-required is set here, and phase 6 also checks deployability before
    // uploading.
    _tlaProcessAttribute.setDeploymentRequired( true );  
  }
  
  /**
   * Run the deployment phases for the object
   */
  public void runPhase( 
    int[] phases, 
    Object data ) throws PFADeploymentException, InfrastructureException {
    // Superclass phases run first. Then each number in the array is handled in array order, and
    // numbers not listed here do nothing in this class.
    super.runPhase( phases, data );
    for ( int i = 0; i < phases.length; i++ ) {
      int _phase = phases[i];
      switch (_phase) {
        case 102:
          processAttributes();
          break;
        case 103:
          convertComplexExpressions();
          break;
        case 104:
          splitNotifications();
          break;
        case 2:
          transferExitCodeToReturn();
          break;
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

    OWADeploymentContext _deploymentContext = 
      ( OWADeploymentContext )getDeploymentContext();

    try {
      // The connection belongs to the deployment context and is not closed here; only the
      // statement is.
      _conn = ( ( OWADeploymentContext )getDeploymentContext() ).getConnection();
      _cStmt = _conn.prepareCall(
        m_upload_activity
      );          
      // Binds follow the placeholders of m_upload_activity in order. The item type key comes from
      // the package, and the activity type, function, result type and icon are chosen by the
      // context for this process.
      _cStmt.setString( 1, getPackage().getKey() );
      _cStmt.setString( 2, getKey() );
      _cStmt.setString( 3, getDisplayName() );
      _cStmt.setString( 4, getDescription() );
      _cStmt.setString( 5, _deploymentContext.getWorkflowActivityType( this ) );
      _cStmt.setString( 6, _deploymentContext.getWorkflowFunction( this ) );
      _cStmt.setString( 7, _deploymentContext.getWorkflowResultType( this ) );
      // getCost must be non-null here, or the unboxing throws before the call runs.
      _cStmt.setDouble( 8, getCost().doubleValue()  );
      _cStmt.setString( 9, _deploymentContext.getWorkflowIcon( this ) );
      _cStmt.setString( 10, null ); // error_process
      _cStmt.setString( 11, "WFERROR" ); // error_item_type
      // Version, error level and log message are out parameters, read back after execute; the
      // returned version replaces this process's version.
      _cStmt.registerOutParameter ( 12, Types.NUMERIC, 0 );  // version
      _cStmt.registerOutParameter ( 13, Types.NUMERIC, 0 );  // level_error
      _cStmt.registerOutParameter ( 14, Types.VARCHAR );
      try {
        _cStmt.execute();
        setVersion( _cStmt.getInt( 12 ) );
        m_levelError = _cStmt.getInt( 13 );
        m_logMessage = _cStmt.getString( 14 );
      }
      finally {
        // The statement is closed even when execute or the reads fail.
        _cStmt.close();
      }
    }
    catch( SQLException e ) {
      final Object[] params = new Object[ 1 ];
      params[ 0 ] = getKey();
      // Any SQL failure is rethrown as an OWADeploymentException carrying the process key.
      throw new OWADeploymentException( "FailedToDeployProcessRPE2007", params, e );
    }
  }


  /**
   * Resolves the TLA as soon as the final key is known.
   */
  public void finalKeySet() {
    initTLA();
  }

  
  /**
   * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so the lazy lookups
   * need no checked handling.
   */
  static Class classForName( String className ) {
    try {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  /**
   * The error level and log message from the most recent upload; they keep these defaults until
   * deploy succeeds.
   */
  protected int m_levelError = 0;
  protected String m_logMessage = null;
  
  /**
   * Has fourteen placeholders, bound by deploy in this order. Rerun mode, protect and custom
   * levels, effective date, roles and runnable flag are fixed in the text.
   */
  protected static final String m_upload_activity =  
    "begin " +
    "wf_load.upload_activity(" +
    "x_item_type       => ?," +
    "x_name            => ?," +
    "x_display_name    => ?," +
    "x_description     => ?," +
    "x_type            => ?," +
    "x_rerun           => 'LOOP', " +
    "x_protect_level   => 20," +
    "x_custom_level    => 0," +
    "x_effective_date  => sysdate," +
    "x_function        => ?," +
    "x_function_type   => null," +
    "x_result_type     => ?," +
    "x_cost            => ?," +
    "x_read_role       => null," +
    "x_write_role      => null," +
    "x_execute_role    => null," +
    "x_icon_name       => ?," +
    "x_message         => null," +
    "x_error_process   => ?," +
    "x_expand_role     => 'N'," +
    "x_error_item_type => ?," +
    "x_runnable_flag   => 'Y'," +
    "x_version         => ?," +
    "x_level_error     => ?," +
    "x_log_message     => ?);" +
    "end;";
  
  /**
   * Lazily filled caches for the classes looked up by name.
   */
  private static Class pfaActivityClass;
  private static Class pfaWorkflowProcessAttributeClass;
}
