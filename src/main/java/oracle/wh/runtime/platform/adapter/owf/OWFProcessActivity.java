/*
 * Registers a process-flow activity with a workflow repository through the
 * wf_load.upload_process_activity PL/SQL procedure, and rewrites the surrounding process graph
 * before that happens. runPhase is the entry point: it runs the base-class phases, then sends
 * phase codes 2, 3, 6 and 102 to exit-code transfer, long-key attribute insertion, deployment and
 * attribute processing. splitNotification and convertComplexExpressions are not reached through
 * runPhase; they change the parent OWFProcess and package by adding activities, transitions,
 * functions, messages and item attributes, and by rewiring existing transitions. deploy reads
 * state left by those steps: the performer attribute set aside by processAttributes, the start/end
 * role taken from the transitions, and the icon geometry. It then stores the instance id that the
 * procedure returns.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivity;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityAttribute;
import oracle.wh.runtime.platform.adapter.processflow.PFAActivityType;
import oracle.wh.runtime.platform.adapter.processflow.PFAConditionExpression;
import oracle.wh.runtime.platform.adapter.processflow.PFADataConstant;
import oracle.wh.runtime.platform.adapter.processflow.PFADataSource;
import oracle.wh.runtime.platform.adapter.processflow.PFADataStore;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFAEnumeration;
import oracle.wh.runtime.platform.adapter.processflow.PFANodeList;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;
import oracle.wh.runtime.platform.adapter.processflow.PFAPoint;
import oracle.wh.runtime.platform.adapter.processflow.PFATransition;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;

/**
 * Every method here casts getDeploymentContext() to OWADeploymentContext and getParent() to a
 * process type, so instances are only usable inside an OWFProcess deployed with that context.
 */
public class OWFProcessActivity extends PFAActivity {

  
  /**
   * The PL/SQL block has fourteen positional placeholders that deploy binds by index: 1–3 owning
   * process, 4–5 activity type, 6 instance id (in and out), 7 label, 8 start/end, 9 default
   * result, 10 icon geometry, 11–12 performer and its type, 13 comment, 14 error level (out only).
   * Protect and custom level are literals and take no placeholder. Adding or reordering a
   * placeholder shifts every later index in deploy.
   */
  protected static final String m_upload_process_activity = 
    "begin wf_load.upload_process_activity(" +
    "x_process_item_type  => ?," +
    "x_process_name       => ?," +
    "x_process_version    => ?," +
    
    "x_activity_item_type => ?," +
    "x_activity_name      => ?," +
    "x_instance_id        => ?," +
    "x_instance_label     => ?," +
    
    "x_protect_level      => 20," + 
    "x_custom_level       => 0," +
    "x_start_end          => ?," +
    
    "x_default_result     => ?," +
    "x_icon_geometry      => ?," +
    
    "x_perform_role       => ?," +
    "x_perform_role_type  => ?," +
    "x_user_comment       => ?," +
    
    "x_level_error        => ?" +
    ");" +
    "end;";
    
  /**
   * The context given here is the one later cast to OWADeploymentContext by splitNotification,
   * convertComplexExpressions and deploy, so it must be of that type.
   */
  public OWFProcessActivity(PFADeploymentContext initContext) {
        super(initContext);
  }

  // Returns the data value of the default result, if any.
  public String getWorkflowResult() {
    // This could be null.
    PFADataStore _result = getDefaultResult();
    // With no default result the method returns null, and deploy binds that null as placeholder 9.
    if (_result == null)
      return null;
    return _result.getDataValue();
  }

  // START when nothing leads in, END when nothing leads out, otherwise null.
  public String getStartEnd() {
    // getAllSources gives the incoming transitions and getAllTargets the outgoing ones, the same
    // way splitNotification uses them. One incoming and no outgoing gives "END". An activity with
    // no transitions at all gives null, the same as an activity in the middle of the flow.
    if (!this.getAllSources().hasNext()) {
      if (!this.getAllTargets().hasNext()) {
        // nothing linked..
        return null; 
      }
      else {
        return "START";
      }
    }
    else {
      if (!this.getAllTargets().hasNext()) {
        return "END";
      }        
      else {
        return null;
      }        
    }
  }


    /**
     * Do custom activity attribute processing
     */
  public void processAttributes()
        throws PFADeploymentException, InfrastructureException
  {
    // The base attributes are processed first, so the TLA attribute inserted below lands ahead of
    // them and the notification scan sees the complete attribute list.
    super.processAttributes();


    // Without an activity type no SYS:tla attribute is added. If addLongKeyAttribute also runs, it
    // also inserts at position 0, so whichever of the two runs later ends up first.
    PFAActivityType _atype = this.getActivityType();
    if (_atype != null) {
      // Add the activity type's TLA as the first attribute.
      PFAActivityAttribute _tlaActivityAttribute = this.getFactory().getActivityAttribute(this.getDeploymentContext());
      // The attribute is inserted before its key and values are set, so it is already a child of
      // this activity when setDataSource resolves the value.
      this.insertChildAt(_tlaActivityAttribute,0);
      _tlaActivityAttribute.setKey("SYS:tla");
      _tlaActivityAttribute.setDisplayName("SYS:tla");
      _tlaActivityAttribute.setDataType(_tlaActivityAttribute.resolveDataType("STRING"));
      // The TLA is wrapped in double quotes so resolveDataValue gets the same quoted string form
      // used for the other constants in this class. Unlike the task names elsewhere, it is not
      // passed through escapeDQuote.
      _tlaActivityAttribute.setDataSource(_tlaActivityAttribute.resolveDataValue("\""+ _atype.getTLA() + "\""));
      // Deployment is forced on, so the attribute is deployed even though it was created after the
      // model was loaded.
      _tlaActivityAttribute.setDeploymentRequired(true);

    }
      
    // Notifications get their CFG: priority and timeout attributes renamed and the performer attribute moved aside
    if (this.getRouteType().equals("NOTIFICATION"))
    {
        // Only OWFProcessActivityAttrValue children are scanned, and only when the route type is
        // NOTIFICATION. Other routes keep their CFG: keys unchanged.
        Iterator _actAttributes = this.getChildElements(OWFProcessActivityAttrValue.class);
        while (_actAttributes.hasNext())
        {
            OWFProcessActivityAttrValue _actAttribute = (OWFProcessActivityAttrValue)_actAttributes.next();

            if (_actAttribute != null)
            {
                // Keys are matched without regard to case, so "cfg:priority" is renamed as well.
                // Each rename replaces the key, so one attribute can match at most one of the
                // three checks.
                if ( _actAttribute.getKey().equalsIgnoreCase("CFG:PRIORITY"))
                {
                    _actAttribute.setKey("#PRIORITY");
                    _actAttribute.setDisplayName("#PRIORITY");
                    _actAttribute.setDeploymentRequired(true);
                }
                
                if ( _actAttribute.getKey().equalsIgnoreCase("CFG:TIMEOUT"))
                {
                    _actAttribute.setKey("#TIMEOUT");
                    _actAttribute.setDisplayName("#TIMEOUT");
                    _actAttribute.setDeploymentRequired(true);
                }
                
                // The performer attribute is not renamed. It is kept deployable, then detached
                // from the children list and held separately.
                if ( _actAttribute.getKey().equalsIgnoreCase("CFG:PERFORMER"))
                {
                    // Move performer attr out of the way so perform role logic works OK
                    _actAttribute.setDeploymentRequired(true);
                    // deploy reads this through getPerformerAttribute and lets its workflow value
                    // and type replace the constant performer and "CONSTANT" role type.
                    this.setPerformerAttribute(_actAttribute);
                    this.removeChild(_actAttribute);
                }                
            }

        }

    }

   }

    /**
     * Splits a notification routed through a function activity into a
     * pre activity, a notification activity and a post activity, linked
     * together with transitions around this activity.
     */
  public void splitNotification()
        throws PFADeploymentException
  {
    // The split happens only when the function type is NOTIFICATION and the route type is
    // FUNCTION. Any other combination leaves the activity and process unchanged.
    if ( this.getFunctionType().equals("NOTIFICATION") && this.getRouteType().equals("FUNCTION")) {

      // function activity type and parent process
      PFAActivityType   _thisActivityType = this.getActivityType();
      PFAActivity       _preActivity = null;
      PFAActivityType   _preActivityType = null;
      OWFProcessActivity       _notActivity = null;
      OWFFunction              _notActivityType = null;
      PFAActivity       _postActivity = null;
      PFAActivityType   _postActivityType = null;

      PFAPackage        _package = this.getPackage();

      // The original position is kept and cloned for every placement, so all four activities are
      // placed relative to where this activity started. This activity moves by (0,50), the
      // notification activity by (0,-50), the pre activity by (-50,0) and the post activity by
      // (50,0).
      PFAPoint _thisPoint = this.getIconGeometry();

      // Without a package or an activity type, nothing is created or rewired.
      if (_package != null && _thisActivityType != null)
      {
          // The new activities, transitions and item attributes all go into this activity's
          // parent, which must be an OWFProcess.
          OWADeploymentContext _context = (OWADeploymentContext) this.getDeploymentContext();
          // Deploy the new activities to the same process
          OWFProcess _process = (OWFProcess) this.getParent();

          // New message
          OWFNotificationMessage _message = (OWFNotificationMessage) this.getFactory().getNotificationMessage(this.getDeploymentContext());
          // The message starts as a copy of the function's activity type data. Its key then
          // combines the activity type TLA, the process TLA and this activity's key, so one
          // function used by several activities gives different messages.
          _message.initializeFrom(_thisActivityType);
          
          // Key built from the activity type TLA, the process TLA and this key.
          _message.setKey(_thisActivityType.getTLA()+"_"+_process.getTLA() + "_" + this.getKey());

          // Add the new message to the deployment.          
          _package.addChild(_message);

          // Null the TLA so that a new one is generated
          _message.linkItem(null);
          // The message is already in the package when its item link and TLA are cleared, so
          // finalKeySet can assign a new TLA within that package.
          _message.setTLA(null);
          
          // finalKeySet may leave the TLA null. In that case the fallback takes the package's next
          // message sequence number, padded by padIntegerAsString to width 2 with '0' and prefixed
          // with "M".
          _message.finalKeySet();

          // Fall back to a sequence based message TLA
          if (_message.getTLA() == null)
              _message.setTLA( "M" + _context.padIntegerAsString( this.getPackage().getNextMessageSequence(),2,'0'));
          // This TLA becomes a suffix on display names and a prefix on the item attribute keys and
          // the new function key, which keeps everything created for one message distinct.
          String _messageTLA = _message.getTLA();
          
          // Set message display names
          _message.setDisplayName(_message.getDisplayName() + " (" + _messageTLA +")");
          // The alternate display name gets the suffix only when it exists, so a missing name does
          // not turn into "null (...)".
          if (_message.getAltDisplayName() != null)
            _message.setAltDisplayName(_message.getAltDisplayName() + " (" + _messageTLA +")");
                                
          // Copy attrTypes and defaults        
          _message.copyActivityTypeAttributes(_thisActivityType);
          // The attribute types are copied from the activity type first, so there are attributes
          // in place to take this activity's default values.
          _message.copyActivityAttributeDefaults(this);        
          
          // Custom attributes and the CFG performer, timeout and priority attributes of the message
          // get a package level item attribute that the message attribute points to.
          Iterator _messageAttributes = _message.getChildElements(OWFNotificationMessageAttribute.class);
          // The selected message attributes are redirected to package-level item attributes, so
          // their values come from the item rather than from a fixed value on the message.
          while (_messageAttributes.hasNext())
          {
                    OWFNotificationMessageAttribute _messageAttribute = (OWFNotificationMessageAttribute) _messageAttributes.next();
                    
                    // Every CUSTOM attribute is selected. A SYSTEM attribute is selected only if
                    // its key is one of the three CFG keys, compared without regard to case. Any
                    // other category is left alone.
                    if (_messageAttribute != null && (
                        _messageAttribute.getCategory().equals(PFADataStore.Category_CUSTOM) || 
                        (_messageAttribute.getCategory().equals(PFADataStore.Category_SYSTEM) && 
                            _messageAttribute.getKey() != null && 
                            (_messageAttribute.getKey().equalsIgnoreCase("CFG:PERFORMER") ||
                             _messageAttribute.getKey().equalsIgnoreCase("CFG:TIMEOUT") ||
                             _messageAttribute.getKey().equalsIgnoreCase("CFG:PRIORITY") ))))
                    {
                        // Add an item type attr to the package and then assign the
                        // msg att to it.
                        OWFItemAttribute _attribute = (OWFItemAttribute) this.getFactory().getAttribute(_context);
                        // The item attribute is added to the package before its key is set, and it
                        // takes the message attribute's deployable and deployment-required flags.
                        _package.addChild(_attribute);

                        // With message TLA "M07" and attribute key "CFG:TIMEOUT", the item
                        // attribute key is "M07_CFG:TIMEOUT". The message attribute records this
                        // key as its alternate key.
                        _attribute.setKey(_messageTLA + "_" + _messageAttribute.getKey());
                        _messageAttribute.setAltKey(_attribute.getKey());

                        _attribute.setDeployable(_messageAttribute.getSetDeployable());
                        _attribute.setDeploymentRequired(_messageAttribute.getSetDeploymentRequired());
                        
                        _attribute.setCategory(_messageAttribute.getCategory());

                        _attribute.setDisplayName(_messageAttribute.getDisplayName() + " (" + _messageTLA +")");
                        _attribute.setDescription(_messageAttribute.getDescription());

                        _attribute.setDataType(_messageAttribute.getDataType());
                        
                        // Add a link from the message to the package _attribute
                        PFADataSource _attrSource = _messageAttribute.getDataSource();
                        // A constant or enumeration source is moved onto the item attribute as its
                        // value. Any other kind of source is not carried over, because the next
                        // step always replaces the message attribute's source with the item
                        // attribute.
                        if (( _attrSource instanceof PFADataConstant) || 
                            ( _attrSource instanceof PFAEnumeration))
                        {
                              _attribute.setDataSource((PFADataStore)_attrSource);
                        }
                        _messageAttribute.setDataSource(_attribute);
                    }
              }
          
          // New function copied from the original activity type
          _notActivityType = (OWFFunction) _thisActivityType.clone();
          
          // Set the key - note this is held as a function key on the process activity
          _notActivityType.setKey(_messageTLA + "_" + _process.getTLA() + "_" + this.getKey());
          // The cloned function gets a key made from the message TLA, the process TLA and this
          // activity's key. Its alternate key is cleared so that nothing from the original type is
          // carried over.
          _notActivityType.setAltKey(null);
          
          // The clone is marked as a NOTIFICATION route with an UNKNOWN function type, unlike the
          // NOTIFICATION/FUNCTION pair that started this split.
          _notActivityType.setFunctionType("UNKNOWN");
          _notActivityType.setRouteType("NOTIFICATION");
          // As with the message, the function is added to the package before its TLA is cleared
          // and finalKeySet runs. If that leaves no TLA, the next application sequence number,
          // padded to width 2 and prefixed with "A", is used.
          this.getPackage().addChild(_notActivityType);

          // Null the TLA so that a new one is generated
          _notActivityType.setTLA(null);
          _notActivityType.finalKeySet();
          
          
          // Fall back to a sequence based activity TLA
          if (_notActivityType.getTLA() == null)
              _notActivityType.setTLA( "A" + _context.padIntegerAsString( this.getPackage().getNextApplicationSequence(),2,'0'));
          
          // Set function display names
          _notActivityType.setDisplayName(_notActivityType.getDisplayName() + " (" + _messageTLA +")");
          // The alternate display name is suffixed only when it is present, matching the message
          // handling above.
          if (_notActivityType.getAltDisplayName() != null)
            _notActivityType.setAltDisplayName(_notActivityType.getAltDisplayName() + " (" + _messageTLA +")");
          
          // The message is held on the activity type          
          _notActivityType.setNotificationMessage(_message);
          
          // Get default customization etc
          _notActivityType.refreshActivityAttributeDefaults(_message);
          // The notification function takes its defaults from the message, and this activity then
          // takes its defaults from that function, in that order.
          this.refreshActivityAttributeDefaults(_notActivityType);
     
          // Shift this activity down by 50
          PFAPoint _point = (PFAPoint)_thisPoint.clone();
          // The clone is needed because _thisPoint is reused as the anchor for the other three
          // placements. Translating it in place would move every later placement.
          _point.translate(0,50);
          this.setIconGeometry(_point);
          
          // Add the notification activity via the factory
          _notActivity = (OWFProcessActivity) this.getFactory().getActivity(_context);
          // Each new node is added to the process before getUniqueChildKey is called with this
          // activity's key as the base. That way the three activities and five transitions created
          // here all get distinct keys inside the process.
          _process.addChild(_notActivity);
          String _key =  _process.getUniqueChildKey(_notActivity.getClass(),this.getKey(),_notActivity);
          _notActivity.setKey(_key);
          _notActivity.setActivityType(_notActivityType);
          
          // Put in the attribute defaults
          _notActivity.copyActivityTypeAttributes(_notActivityType);
          // The notification activity takes its defaults from the message, while the pre and post
          // activities below take theirs from the notification function.
          _notActivity.refreshActivityAttributeDefaults(_message);
       
          // Set geometry
          _point = (PFAPoint)_thisPoint.clone();
          _point.translate(0,-50);
          _notActivity.setIconGeometry(_point);
          
          // Create the pre activity from the pre activity type of the original
          _preActivityType = this.getActivityType().getPreActivityType();
          // The pre and post activities use the pre and post activity types of the original
          // activity type. The factory result is cast to OWFProcessActivity, like the other
          // activities.
          _preActivity = (OWFProcessActivity) this.getFactory().getActivity(_context);
          _process.addChild(_preActivity);
          _key =  _process.getUniqueChildKey(_preActivity.getClass(),this.getKey(),_preActivity);
          _preActivity.setKey(_key);
          _preActivity.setActivityType(_preActivityType);
      
          // Put in the attribute defaults
          _preActivity.copyActivityTypeAttributes(_preActivityType);
          _preActivity.refreshActivityAttributeDefaults(_notActivityType);
  
          // Set geometry
          _point = (PFAPoint)_thisPoint.clone();
          _point.translate(-50,0);
          _preActivity.setIconGeometry(_point);
         
            
          // Add new postactivity
          _postActivityType = this.getActivityType().getPostActivityType();
          _postActivity = (OWFProcessActivity) this.getFactory().getActivity(_context);
          _process.addChild(_postActivity);
          _key =  _process.getUniqueChildKey(_postActivity.getClass(),this.getKey(),_postActivity);
          _postActivity.setKey(_key);
          _postActivity.setActivityType(_postActivityType);
      
          // Put in the attribute defaults
          _postActivity.copyActivityTypeAttributes(_postActivityType);
          _postActivity.refreshActivityAttributeDefaults(_notActivityType);
  
          // Set geometry
          _point = (PFAPoint)_thisPoint.clone();
          _point.translate(50,0);
          _postActivity.setIconGeometry(_point);
          
          // Switch incoming links to be incoming to the _preActivity
          Iterator _inboundTransitions = this.getAllSources();
          // All transitions that came into this activity now end at the pre activity. The loop
          // below moves all outgoing transitions so they start from the post activity.
          while (_inboundTransitions.hasNext()) {   
            OWFProcessTransition _transition = (OWFProcessTransition)_inboundTransitions.next();
            if (_transition != null) _transition.setToActivity(_preActivity);
          }

          // Switch outgoing links to be outgoing from the _postActivity
          Iterator _outboundTransitions = this.getAllTargets();
          while (_outboundTransitions.hasNext()) {   
            OWFProcessTransition _transition = (OWFProcessTransition)_outboundTransitions.next();
            if (_transition != null) _transition.setFromActivity(_postActivity);
          }

          // First notification to post (condition type 4)
          PFATransition _linkTransition = this.getFactory().getTransition(this.getDeploymentContext());          
          // The resulting graph is: old sources → pre → notification → post (two transitions,
          // types 4 and 5), pre → this activity → post (type 4), then post → old targets.
          _process.addChild(_linkTransition);
          String _transKey = _process.getUniqueChildKey(_linkTransition.getClass(),this.getKey(),_linkTransition);
          _linkTransition.setKey(_transKey);
          _linkTransition.setFromActivity(_notActivity);
          _linkTransition.setToActivity(_postActivity);
          PFAConditionExpression _expression = this.getFactory().getConditionExpression(this.getDeploymentContext());
          // The two notification-to-post transitions differ only in condition type, 4 and 5. Their
          // midpoints are pushed -25 and +25 so they are drawn apart instead of overlapping.
          _expression.setConditionType(4);
          _linkTransition.setCondition(_expression);
          PFAPoint _midPoint = _linkTransition.insertMidPoint();
          _midPoint.tangentialTranslate(_notActivity.getIconGeometry(),-25);

          // Second notification to post (condition type 5)
          _linkTransition = this.getFactory().getTransition(this.getDeploymentContext());          
          _process.addChild(_linkTransition);
          _transKey = _process.getUniqueChildKey(_linkTransition.getClass(),this.getKey(),_linkTransition);
          _linkTransition.setKey(_transKey);
          _linkTransition.setFromActivity(_notActivity);
          _linkTransition.setToActivity(_postActivity);
          _expression = this.getFactory().getConditionExpression(this.getDeploymentContext());
          _expression.setConditionType(5);
          _linkTransition.setCondition(_expression);
          _midPoint = _linkTransition.insertMidPoint();
          _midPoint.tangentialTranslate(_notActivity.getIconGeometry(),25);


          // Now this activity to post
          _linkTransition = this.getFactory().getTransition(this.getDeploymentContext());          
          _process.addChild(_linkTransition);
          _transKey = _process.getUniqueChildKey(_linkTransition.getClass(),this.getKey(),_linkTransition);
          _linkTransition.setKey(_transKey);
          // This activity's only route to the post activity has a type 4 condition. Its midpoint
          // is not adjusted.
          _linkTransition.setFromActivity(this);
          _linkTransition.setToActivity(_postActivity);
          _expression = this.getFactory().getConditionExpression(this.getDeploymentContext());
          _expression.setConditionType(4);
          _linkTransition.setCondition(_expression);


          // Now pre to notification
          _linkTransition = this.getFactory().getTransition(this.getDeploymentContext());          
          _process.addChild(_linkTransition);
          _transKey = _process.getUniqueChildKey(_linkTransition.getClass(),this.getKey(),_linkTransition);
          _linkTransition.setKey(_transKey);
          // Neither transition out of the pre activity gets a condition expression.
          _linkTransition.setFromActivity(_preActivity);
          _linkTransition.setToActivity(_notActivity);
          
          // Tie up pre and this activity
          _linkTransition = this.getFactory().getTransition(this.getDeploymentContext());          
          _process.addChild(_linkTransition);
          _transKey = _process.getUniqueChildKey(_linkTransition.getClass(),this.getKey(),_linkTransition);
          _linkTransition.setKey(_transKey);
          _linkTransition.setFromActivity(_preActivity);
          _linkTransition.setToActivity(this);
          
          // Give the pre activity its own task name
          OWFProcessActivityAttrValue _foundAttr = (OWFProcessActivityAttrValue) _preActivity.getFromScope(OWFProcessActivityAttrValue.class,("SYS:task_name").toUpperCase(),false);
          // The SYS:task_name lookup key is upper-cased before the search. Only when that
          // attribute exists do the pre and post activities get renamed. With task name "LOAD" the
          // names become "PRE:LOAD" and "PST:LOAD", written back as quoted values.
          if (_foundAttr != null) {
              _preActivity.setTaskName("PRE:"+this.getTaskName());
              _foundAttr.setDataSource(_foundAttr.resolveDataValue("\""+_preActivity.getTaskName()+"\""));
          }
         
          // Give the post activity its own task name
          _foundAttr = (OWFProcessActivityAttrValue) _postActivity.getFromScope(OWFProcessActivityAttrValue.class,("SYS:task_name").toUpperCase(),false);
          if (_foundAttr != null) {
              _postActivity.setTaskName("PST:"+this.getTaskName());
              _foundAttr.setDataSource(_foundAttr.resolveDataValue("\""+_postActivity.getTaskName()+"\""));
          }
          
      }   
      
      // Make sure the system attributes of the new activities and types get deployed.
      if (_package != null && _thisActivityType != null) {
      _notActivity.setAttributesDeploymentRequiredByCategory(null, PFADataStore.Category_SYSTEM, null);
      // System-category attributes of the notification activity, the new function, the post
      // activity and its type are all flagged for deployment.
      _notActivityType.setAttributesDeploymentRequiredByCategory(null, PFADataStore.Category_SYSTEM, null);
      _postActivity.setAttributesDeploymentRequiredByCategory(null, PFADataStore.Category_SYSTEM, null);
      _postActivityType.setAttributesDeploymentRequiredByCategory(null, PFADataStore.Category_SYSTEM, null);
      }
      
    }
  }


    /**
     * Converts complex outbound transitions into extra activities:
     * for split type 3 an AND or OR activity with one EVALUATE activity
     * per conditional transition, otherwise a SWITCH activity driven by
     * a CASE expression.
     */
  public void convertComplexExpressions()
        throws PFADeploymentException
  {
 
    // A transition set is complex if it has any type 2 condition, or a type 3 condition when the
    // split type is 3. Otherwise this method changes nothing.
    boolean _isComplex = false;
    PFATransition _otherwiseTransition = null;
    PFATransition _unconditionalTransition = null;

    // Need to store complex transitions for future manipulation
    PFANodeList _conditionalTransitions = new PFANodeList();          

    // Counts every type 4 transition, while only one of them is kept. Both conversion paths reject
    // a count above one, and the switch path also rejects zero.
    int _otherwiseCount = 0;
    

    this.getSplitType();
    
    // Go through all out transitions and mark as needed
    Iterator _outboundTransitions = this.getAllTargets();
    // Outgoing transitions are sorted by condition type. Types 2 and 3 are collected for
    // conversion, one type 4 and one unconditional transition are kept, and any other type is
    // ignored.
    while (_outboundTransitions.hasNext()) {
      OWFProcessTransition _transition = (OWFProcessTransition)_outboundTransitions.next();

      PFAConditionExpression _expression = _transition.getCondition();
      if (_expression != null) {
        
        // Type 2 and type 3 transitions go into both the list and the index map. The split-type-3
        // path walks the list, and the switch path walks the map through getIndexedValues.
        if (_expression.getConditionType() == 2 ) {
          _isComplex = true;
          _conditionalTransitions.add(_transition);
          Integer _index = _transition.getIndex();
          _conditionalTransitions.setMap(_conditionalTransitions.getUniqueIndex(_index),_transition);
        }
        else if (_expression.getConditionType() == 3 ) {
          if (this.getSplitType() == 3) {
            _isComplex = true;
          }             
          _conditionalTransitions.add(_transition);
          Integer _index = _transition.getIndex();
          _conditionalTransitions.setMap(_conditionalTransitions.getUniqueIndex(_index),_transition);
        }
        else if (_expression.getConditionType() == 4 ) {
          // The otherwise with the lowest index is kept
          if (_otherwiseTransition != null) {
            // The type 4 transition with the lowest index is kept, and one with an index wins over
            // one without. For indices 5 then 2, the transition with index 2 is kept.
            if (_otherwiseTransition.getIndex() != null) {
              if (_transition.getIndex() != null) {
                if ( _transition.getIndex().intValue() < _otherwiseTransition.getIndex().intValue()) {
                  _otherwiseTransition = _transition;
                }                    
              }                  
            }                
            else {
              if (_transition.getIndex() != null) {
                _otherwiseTransition = _transition;
              }                  
            }
          }
          else { 
            _otherwiseTransition = _transition;
          }              
          _otherwiseCount = _otherwiseCount + 1;
        }
        else if (_expression.getConditionType() == 1 ) {
          // The first type 1 transition found is kept as the unconditional transition.
          if ( _unconditionalTransition == null) {
            if (_unconditionalTransition != null) {
              if (_unconditionalTransition.getIndex() != null) {
                if (_transition.getIndex() != null) {
                  if ( _transition.getIndex().intValue() < _unconditionalTransition.getIndex().intValue()) {
                    _unconditionalTransition = _transition ;
                  }                    
                }                  
              }                
              else {
                if (_transition.getIndex() != null) {
                  _unconditionalTransition = _transition ;
                }                  
              }
            }
            else { 
              _unconditionalTransition = _transition ;
            }              
          }
        }
      }
      else {
        // A transition without a condition is treated like type 1, and whichever of these comes
        // first is kept.
        if ( _unconditionalTransition == null) {
          _unconditionalTransition = _transition ;
        }
      }                                 
    }

    if (_isComplex) {

      // Get reference to deploying process so that extra activities can be added to it.
      OWFProcess _process = (OWFProcess)this.getParent();
      OWADeploymentContext _context = (OWADeploymentContext) this.getDeploymentContext();
     
      String _activityType;
      String _activityRoute;

      // Otherwise activity
      OWFProcessActivity _otherWiseActivity = null;
      
      // In split type 3, no type 4 transition means the OR path over the unconditional transition,
      // which must exist. Exactly one type 4 transition means the AND path over it. More than one
      // is rejected.
      if (this.getSplitType() == 3) {

          PFATransition _defaultTransition = null;
          if (_otherwiseCount == 0) {
            if ( _unconditionalTransition == null) {
              Object[] params = {this.getKey()};
              // The exception key names the rule that was broken, and this activity's key is its
              // only parameter.
              throw (new OWADeploymentException ("UnconditionalRequiredForUDTransitionRPE2182", params));
            }
            // Default to OR behaviour
            _activityType = "OR";
            _activityRoute = "OR";
            _defaultTransition = _unconditionalTransition;
          }
          else if (_otherwiseCount > 1) {
              Object[] params = {this.getKey()};
              throw (new OWADeploymentException ("MultiOtherwiseForUDTransitionRPE2181", params));
          }
          else {
            _activityType = "AND";
            _activityRoute = "AND";
            _defaultTransition = _otherwiseTransition;
          }

          // New AND/OR activity on the default transition
          _otherWiseActivity = (OWFProcessActivity) this.getFactory().getActivity(_context);
          _process.addChild(_otherWiseActivity);
          // The AND/OR activity's key is based on the default transition's key, not on this
          // activity's key.
          String _key =  _process.getUniqueChildKey(_otherWiseActivity.getClass(),_defaultTransition.getKey(),_otherWiseActivity);
          _otherWiseActivity.setKey(_key);

          // The type and route given here, such as ("AND","AND"), select the activity type whose
          // attributes are copied next.
          _otherWiseActivity.setActivityKey(_activityType,_activityRoute);
        
          // copy in any attributes for the activity type
          _otherWiseActivity.copyActivityTypeAttributes(_otherWiseActivity.getActivityType());
        
          // Set task name to define the real function we want to call
          // note that the child activityAttribute is only created once.
          String _taskName;
          // The task name is based on the process task name, or on this activity's key when the
          // process has none. For key "P1" and no process task name, the AND path gives
          // "P1:STD_AND_TASK".
          if ( _process.getTaskName() != null)
            _taskName = _process.getTaskName();
          else 
            _taskName = this.getKey();
          _taskName = _taskName + ":" + "STD_"+ _activityType +"_TASK";
          // The task-name attribute is found by the EA id from the context. It is created with the
          // TASK_ID data type only if the copied type attributes did not supply it, so it is never
          // duplicated.
          PFAActivityAttribute _attrValue = (PFAActivityAttribute) _otherWiseActivity.getChild(PFAActivityAttribute.class, _context.lookupEAId("OWB:TaskName"));
          if (_attrValue == null) {
              _attrValue = this.getFactory().getActivityAttribute(_context);
              _otherWiseActivity.addChild(_attrValue);
              _attrValue.setKey(_context.lookupEAId("OWB:TaskName"));
              _attrValue.setDataType(_attrValue.resolveDataType(_context.lookupEAValue("TASK_ID")));
              _attrValue.linkItem(null);
          }
          // need to quote escape the task name value as it must always be a string anyway.
          _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote(_taskName)+"\""));
   
          // Set execution store           
          _attrValue = (PFAActivityAttribute) _otherWiseActivity.getChild(PFAActivityAttribute.class, _context.lookupEAId("OWB:ExecStoreUOID"));
          if (_attrValue == null) {
              _attrValue = this.getFactory().getActivityAttribute(this.getDeploymentContext());
              _otherWiseActivity.addChild(_attrValue);
              _attrValue.setKey(_context.lookupEAId("OWB:ExecStoreUOID"));
              _attrValue.setDataType(_attrValue.resolveDataType(_context.lookupEAValue("TASK_ID")));
              _attrValue.linkItem(null);
          }
          // The execution store attribute is found or created the same way and set to the quoted,
          // escaped text "{0}".
          _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote("{0}")+"\""));
      
          
          // Split the default transition through the new activity
          PFATransition _newTrans = _defaultTransition.split(_otherWiseActivity);
          // Both halves of the split default transition lose their conditions, so the path through
          // the AND/OR activity is unconditional.
          _defaultTransition.setCondition(null);
          _newTrans.setCondition(null);
          
          
          // Route each conditional transition through a new evaluate activity whose RESULT_TRUE
          // continues the transition and whose otherwise leads to the AND/OR activity
          Iterator _transitionEnum = _conditionalTransitions.iterator();
          // Each conditional transition is split through its own EVALUATE activity, which gets its
          // own task name, execution store and CFG:CONDITION attributes.
          while (_transitionEnum.hasNext()) {
              OWFProcessTransition _transition = (OWFProcessTransition)_transitionEnum.next();

              // With no condition, the evaluate activity tests the text RESULT_FALSE. Otherwise it
              // tests the condition converted to PL/SQL.
              String _expressionText = "RESULT_FALSE";
              PFAConditionExpression _expression = _transition.getCondition();
              if (_expression != null) _expressionText = _expression.getExpressionAsPLSQL();
            
              OWFProcessActivity _activity = (OWFProcessActivity) this.getFactory().getActivity(_context);
              _process.addChild(_activity);
              _key =  _process.getUniqueChildKey(_activity.getClass(),_transition.getKey(),_activity);
              _activity.setKey(_key);

              // EVALUATE activities use the FUNCTION route, and their keys are based on the key of
              // the transition they split.
              _activity.setActivityKey("EVALUATE","FUNCTION");
              // copy in any attributes for the activity type
              _activity.copyActivityTypeAttributes(_activity.getActivityType());
        
              // Set task name to define the real function we want to call
              // note that the child activityAttribute is only created once.
              if ( _process.getTaskName() != null)
                _taskName = _process.getTaskName();
              else 
                _taskName = this.getKey();
              _taskName = _taskName + ":" + "STD_EVALUATE_TASK";
              _attrValue = (PFAActivityAttribute) _activity.getChild(PFAActivityAttribute.class, _context.lookupEAId("OWB:TaskName"));
              if (_attrValue == null) {
                  _attrValue = this.getFactory().getActivityAttribute(_context);
                  _activity.addChild(_attrValue);
                  _attrValue.setKey(_context.lookupEAId("OWB:TaskName"));
                  _attrValue.setDataType(_attrValue.resolveDataType(_context.lookupEAValue("TASK_ID")));
                  _attrValue.linkItem(null);
              }
              // need to quote escape the task name value as it must always be a string anyway.
              _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote(_taskName)+"\""));
   
              // Set execution store           
              _attrValue = (PFAActivityAttribute) _activity.getChild(PFAActivityAttribute.class, _context.lookupEAId("OWB:ExecStoreUOID"));
              if (_attrValue == null) {
                  _attrValue = this.getFactory().getActivityAttribute(this.getDeploymentContext());
                  _activity.addChild(_attrValue);
                  _attrValue.setKey(_context.lookupEAId("OWB:ExecStoreUOID"));
                  _attrValue.setDataType(_attrValue.resolveDataType(_context.lookupEAValue("TASK_ID")));
                  _attrValue.linkItem(null);
              }
              _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote("{0}")+"\""));
            
              // Set condition
              _attrValue = (PFAActivityAttribute) _activity.getChild(PFAActivityAttribute.class, "CFG:CONDITION");
              if (_attrValue == null) {
                  _attrValue = this.getFactory().getActivityAttribute(this.getDeploymentContext());
                  _activity.addChild(_attrValue);
                  _attrValue.setKey("CFG:CONDITION");
                  _attrValue.setDataType(_attrValue.resolveDataType("STRING"));
                  _attrValue.linkItem(null);
              }
              // The PL/SQL text is escaped and quoted because CFG:CONDITION is typed STRING.
              _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote(_expressionText)+"\""));
            
              // Split the transition through the evaluate activity
              _newTrans = _transition.split(_activity);
              // The original condition object is reused. It is cleared from the first half, then
              // re-typed to 3 with expression RESULT_TRUE and put on the half that split returned.
              _transition.setCondition(null);

              _expression.setConditionType(3);
              _expression.setExpression("RESULT_TRUE");
              _newTrans.setCondition(_expression);

              // Now set up a link from the evaluate to the otherwise activity
              PFATransition _falseTransition = this.getFactory().getTransition(this.getDeploymentContext());          
              // Each evaluate activity also gets a type 4 transition to the AND/OR activity, so
              // every evaluate result that is not RESULT_TRUE ends up there.
              _process.addChild(_falseTransition);
              String _falseKey = _process.getUniqueChildKey(_falseTransition.getClass(),_transition.getKey(),_falseTransition);
              _falseTransition.setKey(_falseKey);
              _falseTransition.setFromActivity(_activity);
              _falseTransition.setToActivity(_otherWiseActivity);
              _expression = this.getFactory().getConditionExpression(this.getDeploymentContext());
              _expression.setConditionType(4);
              _falseTransition.setCondition(_expression);
          }
          
      }
      else {
          
          // Without split type 3, exactly one type 4 transition is required. Zero and several are
          // reported with different message keys.
          if (_otherwiseCount == 0) {
            Object[] params = {this.getKey()};
            throw (new OWADeploymentException ("OtherwiseRequiredForUDTransitionRPE2180", params));
          }
          else if (_otherwiseCount > 1) {
              Object[] params = {this.getKey()};
              throw (new OWADeploymentException ("MultiOtherwiseForUDTransitionRPE2181", params));
          }
          else {
            // Add a switch activity with exactly one otherwise
            OWFProcessActivity _activity = (OWFProcessActivity) this.getFactory().getActivity(_context);
            _process.addChild(_activity);
            String _key =  _process.getUniqueChildKey(_activity.getClass(),this.getKey(),_activity);
            _activity.setKey(_key);

            // A single SWITCH activity replaces all the conditional branches. Its key is based on
            // this activity's key.
            _activity.setActivityKey("SWITCH","FUNCTION");
            // copy in any attributes for the activity type
            _activity.copyActivityTypeAttributes(_activity.getActivityType());
        
            // Set task name to define the real function we want to call
            // note that the child activityAttribute is only created once.
            String _taskName;
            if ( _process.getTaskName() != null)
              _taskName = _process.getTaskName();
            else 
              _taskName = this.getKey();
            _taskName = _taskName + ":" + "STD_SWITCH_TASK";
            PFAActivityAttribute _attrValue = (PFAActivityAttribute) _activity.getChild(PFAActivityAttribute.class, _context.lookupEAId("OWB:TaskName"));
            if (_attrValue == null) {
                _attrValue = this.getFactory().getActivityAttribute(_context);
                _activity.addChild(_attrValue);
                _attrValue.setKey(_context.lookupEAId("OWB:TaskName"));
                _attrValue.setDataType(_attrValue.resolveDataType(_context.lookupEAValue("TASK_ID")));
                _attrValue.linkItem(null);
            }
            // need to quote escape the task name value as it must always be a string anyway.
            _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote(_taskName)+"\""));
   
            // Set execution store           
            _attrValue = (PFAActivityAttribute) _activity.getChild(PFAActivityAttribute.class, _context.lookupEAId("OWB:ExecStoreUOID"));
            if (_attrValue == null) {
                _attrValue = this.getFactory().getActivityAttribute(this.getDeploymentContext());
                _activity.addChild(_attrValue);
                _attrValue.setKey(_context.lookupEAId("OWB:ExecStoreUOID"));
                _attrValue.setDataType(_attrValue.resolveDataType(_context.lookupEAValue("TASK_ID")));
                _attrValue.linkItem(null);
            }
            _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote("{0}")+"\""));
            
            // The switch icon is placed by cloning this activity's position and translating the
            // clone by (20,20).
            PFAPoint _point = (PFAPoint)this.getIconGeometry().clone();
            _point.translate(20,20);
            _activity.setIconGeometry(_point);
            
            // Link this activity to the new switch activity
            PFATransition _linkTransition = this.getFactory().getTransition(this.getDeploymentContext());          
            _process.addChild(_linkTransition);
            String _falseKey = _process.getUniqueChildKey(_linkTransition.getClass(),this.getKey(),_linkTransition);
            _linkTransition.setKey(_falseKey);
            // The link from this activity to the switch has no condition. Type 1 and
            // condition-less transitions are not moved and stay on this activity.
            _linkTransition.setFromActivity(this);
            _linkTransition.setToActivity(_activity);
            
            // and move the otherwise to start at the switch activity
            _otherwiseTransition.setFromActivity(_activity);
            
            // Builds one CASE expression, and every moved transition tests for its branch number.
            // Conditions a then b give "CASE  WHEN (a) THEN 1 WHEN (b) THEN 2 ELSE 0 END", with
            // RESULT_001 and RESULT_002 on the transitions.
            String _caseExpression = "CASE ";
            // Move every conditional transition to the switch activity, adding a WHEN branch
            // per transition and testing for RESULT_nnn on the transition
            Iterator _transitionEnum = _conditionalTransitions.getIndexedValues(); 
            // Transitions are taken in the map's index order. The counter goes up even for null
            // entries, so a branch number always matches its position.
            int _index = 1;
            while (_transitionEnum.hasNext()) {
              OWFProcessTransition _transition = (OWFProcessTransition)_transitionEnum.next();
              if (_transition != null) {

                String _expressionText = "RESULT_FALSE";
                PFAConditionExpression _expression = _transition.getCondition();
                if (_expression != null) _expressionText = _expression.getExpressionAsPLSQL();

                // The WHEN text and branch number are added before the transition is moved and
                // given its new condition, so the expression and the exits stay in step.
                _caseExpression = _caseExpression + " WHEN (" + _expressionText + ") THEN " + _index;
                
              _transition.setFromActivity(_activity);               

              // Make sure that it becomes a result == RESULT_nnn
              _expression = this.getFactory().getConditionExpression(this.getDeploymentContext());
              _expression.setConditionType(3);
              // Branch numbers are padded to width 3 with '0', so branch 12 becomes RESULT_012.
              String _exitExpression = "RESULT_"+_context.padIntegerAsString(_index,3,'0');  
              _expression.setExpression(_exitExpression);
              _transition.setCondition(_expression);
                   
              }
              _index ++;
            }
            
            // Set condition
            _caseExpression = _caseExpression +  " ELSE 0 END";
            _attrValue = (PFAActivityAttribute) _activity.getChild(PFAActivityAttribute.class, "CFG:CONDITION");
            if (_attrValue == null) {
                _attrValue = this.getFactory().getActivityAttribute(this.getDeploymentContext());
                _activity.addChild(_attrValue);
                _attrValue.setKey("CFG:CONDITION");
                _attrValue.setDataType(_attrValue.resolveDataType("STRING"));
                _attrValue.linkItem(null);
            }
            // The finished CASE text is stored escaped and quoted in CFG:CONDITION, which is
            // created as STRING only if missing.
            _attrValue.setDataSource(_attrValue.resolveDataValue("\""+OWADeploymentContext.escapeDQuote(_caseExpression)+"\""));

          }
      }
    }
  }
 

  /**
   * Add a user key attribute if it's defined 
   */
  public void addLongKeyAttribute()
        throws PFADeploymentException, InfrastructureException
  {
    PFAActivityType _atype = this.getActivityType();

    // Nothing is added unless there is an activity type and it has a long key.
    if (_atype != null && _atype.getLongKey() != null){

      PFAActivityAttribute _keyActivityAttribute = this.getFactory().getActivityAttribute(this.getDeploymentContext());
      
      // Inserted at position 0 to make it the first attribute. A SYS:tla attribute inserted later
      // by processAttributes would come before it.
      this.insertChildAt(_keyActivityAttribute,0);
      
      // Create the special "SYS:key" attribute as the first attribute, pointing to the long key
      _keyActivityAttribute.setKey("SYS:key");
      _keyActivityAttribute.setDisplayName("SYS:key");
      _keyActivityAttribute.setDataType(_keyActivityAttribute.resolveDataType("STRING"));
      // The long key is quoted but not escaped, like the TLA value in processAttributes.
      _keyActivityAttribute.setDataSource(_keyActivityAttribute.resolveDataValue("\""+_atype.getLongKey()+"\""));      
      _keyActivityAttribute.setDeploymentRequired(true);
    }
      
  }
  
      
  /**
   * Run ProcessActivity specific phases 
   * 
   * @param _phases set of workflow phases to execute
   * @param data given data object if appropriate
   */
  public void runPhase(int[] _phases, Object data)
        throws PFADeploymentException, InfrastructureException
  {
        // The base phases run for the whole array first. The loop then runs this class's work in
        // array order, so the order of phase codes decides, for example, which attribute ends up
        // first.
        super.runPhase(_phases, data);

        for (int i = 0; i < _phases.length; i++) {

            switch (_phases[i]) {

            // Phase 2 hands off to the inherited transferExitCodeToReturn.
            case 2:

              // transform any returns with an exit code into a return value      
              transferExitCodeToReturn();

            break;

            case 3:
    
              // Add a Long key if it's defined 
              addLongKeyAttribute();

            break;
            
            // Phase 6 calls deploy only when the activity is both deployable and flagged as
            // deployment required.
            case 6:

              if (this.isDeployable() && this.isDeploymentRequired()) {
              this.deploy();
              }
          
            break;

            // Activity attribute processing
            case 102:

              // Phase 102 runs processAttributes, which must come before phase 6 if its performer
              // handling is to affect deploy.
              processAttributes();

            break;
            
            // Codes other than 2, 3, 6 and 102 are ignored by this loop.
            default:
            break;

          } // case
        } // for
  }

    
  public void deploy()
        throws PFADeploymentException, InfrastructureException
  {
    // The parent gives the process key and version for placeholders 2 and 3, and must be a
    // PFAWorkflowProcess.
    PFAWorkflowProcess _owningProcess = (PFAWorkflowProcess) this.getParent();

    OWADeploymentContext _deploymentContext = (OWADeploymentContext) this.getDeploymentContext();
    
    // By default assume constant perform information
    String _performRole = this.getPerformer();
    // By default the performer is sent as a constant role. A performer attribute set aside by
    // processAttributes replaces both the value and its type with what the context derives from
    // that attribute.
    String _performRoleType ="CONSTANT";
    // If there is a perform attribute, use that instead
    PFAActivityAttribute _performerAttribute = this.getPerformerAttribute();
    if ( _performerAttribute != null) {
      _performRole = _deploymentContext.getSourceWorkflowValue(_performerAttribute);
      _performRoleType =  _deploymentContext.getWorkflowValueType(_performerAttribute);      
    }
    
    try {
        // A new statement is prepared on the context's connection for every call and closed in the
        // finally below.
        CallableStatement _cStmt = ((OWADeploymentContext) this.getDeploymentContext()).getConnection().prepareCall(m_upload_process_activity);
      try {

        // Placeholders 1 and 4 take package keys, those of this activity's package and of the
        // activity type's package.
        _cStmt.setString(1,getPackage().getKey());
        _cStmt.setString(2,_owningProcess.getKey());
        _cStmt.setInt(3,_owningProcess.getVersion().intValue());
        _cStmt.setString(4,getActivityType().getPackage().getKey());
        _cStmt.setString(5,getActivityType().getKey());
      
             // refreshed on exit
        _cStmt.setInt(6,getInstanceId() == null ? 0 :  getInstanceId().intValue());      
        _cStmt.setString(7,getKey());
      
      // A start/end value of null is sent as SQL null, which covers both the middle of a flow and
      // an activity with no transitions.
      _cStmt.setString(8,getStartEnd() == null ? null : getStartEnd());
        _cStmt.setString(9,getWorkflowResult());
      // The icon geometry's toString form is sent as is, so getIconGeometry must not be null here.
      _cStmt.setString(10,getIconGeometry().toString());
        _cStmt.setString(11,_performRole);
        _cStmt.setString(12,_performRoleType);
        _cStmt.setString(13,getDescription());
      // refreshed on exit
        _cStmt.registerOutParameter(6, java.sql.Types.NUMERIC, 0);
        // Placeholder 14 is only an output, so it needs no setString binding.
        _cStmt.registerOutParameter(14, java.sql.Types.NUMERIC, 0);

          // Only if execute succeeds is the returned instance id written back to this activity.
          _cStmt.execute();
          
          // Store the instance id returned by the procedure
          setInstanceId(new Integer(_cStmt.getInt(6)));
          _cStmt.getInt(14);   
        
        }
        finally {
              // Closing in finally releases the statement even when execute or the output reads
              // throw.
              _cStmt.close();
            }
    } catch (SQLException e)
    {
        // Any SQLException is wrapped with the activity type key, or null if there is no type, and
        // the SQLException is kept as the cause.
        String    _actKey = this.getActivityType() == null ? null : this.getActivityType().getKey();
        Object[]  params = {_actKey};
        throw (new OWADeploymentException ("FailedToDeployProcessActivityRPE2006", params, e));
    }
  }

}
