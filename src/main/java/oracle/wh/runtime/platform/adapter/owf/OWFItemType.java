/*
 * Models a deployable item type that owns functions, processes and notification messages, and
 * drives its deployment through runPhase. Phase 104 splits notifications of OWFFunction children,
 * phase 3 regenerates child keys, phase 5 drops the item type and phase 6 uploads it, the last two
 * only when it is deployable and deployment is required. Deployment calls wf_load.upload_item_type
 * over the context's JDBC connection, then stores the application, process and message sequence
 * counters as SYS: item attributes, which the init*Sequence methods read back on the next
 * deployment so numbering continues. Whether to deploy is decided once and cached from the
 * deployed SYS:ver attribute, while a CRC32 accumulates over the script bytes.
 */
package oracle.wh.runtime.platform.adapter.owf;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.CRC32;

import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.processflow.PFAApplication;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentContext;
import oracle.wh.runtime.platform.adapter.processflow.PFADeploymentException;
import oracle.wh.runtime.platform.adapter.processflow.PFADropHelper;
import oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage;
import oracle.wh.runtime.platform.adapter.processflow.PFAPackage;
import oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess;

public class OWFItemType extends PFAPackage
{
   /**
    * Checksum over every script passed to setScript; null until updateCRC first runs or setCRC
    * assigns one.
    */
   private CRC32 m_crc = null;
   /**
    * Cached result of getDeploymentRequired; null means not yet computed, and once a Boolean is
    * stored the check and its database reads are not repeated for this instance.
    */
   private Boolean m_cacheDeploymentRequired = null;

   /**
    * Filled from the deployment context by finalKeySet; all three maps stay null until that call,
    * so the getters below return null before it.
    */
   private HashMap m_deployedFunctionData = null;
   private HashMap m_deployedProcessData = null;
   private HashMap m_deployedMessageData = null;

   /**
    * PL/SQL block with four placeholders: 1 to 3 take the key, display name and description, and 4
    * is registered by deploy as a NUMERIC out parameter read after execution; protection, custom
    * level and persistence settings are fixed in the text.
    */
   private static final String m_upload_item_type =
   "begin wf_load.upload_item_type("
   +"x_name             => ?,"
   +"x_display_name     => ?,"
   +"x_description      => ?,"
   +"x_protect_level    => 20,"
   +"x_custom_level     => 0,"
   +"x_wf_selector      => null,"
   +"x_read_role        => null,"
   +"x_write_role       => null,"
   +"x_execute_role     => null,"
   +"x_persistence_type => 'TEMP',"
   +"x_persistence_days => 30,"
   +"x_level_error      => ?"
   +");"
   +"end;";

   public OWFItemType(PFADeploymentContext context)
   {
      super(context);
   }

   public String getDatabaseLinkName()
   {
      // Uses the final key rather than getKey(); for a final key ABC this returns WB_LK_ABC.
      return new StringBuffer().append("WB_LK_").append(getFinalKey()).toString();
   }

   public int getMaxKeySize()
   {
      return 8;
   }

   public int initProcessSequence()
   {
      int _seq = 0;
      String _seqText;

      // check if a value is already set for this item type
      _seqText = _seqText = OWFItemAttribute.getItemAttribute(this, "SYS:pseq");
      // A non-empty SYS:pseq attribute holds the last process sequence stored by an earlier
      // deploy, so numbering resumes from it; a missing or empty value falls back to the parent's
      // initialization, and a non-numeric stored value makes parseInt throw NumberFormatException.
      if(_seqText != null && _seqText.length() > 0)
      {
         // this already uses a sequence generation
         _seq = Integer.parseInt(_seqText);
         setProcessSequence(_seq);
      }
      else
      {
         _seq = super.initProcessSequence();
      }
      return _seq;
   }

   public int initApplicationSequence()
   {
      int _seq = 0;
      String _seqText =  OWFItemAttribute.getItemAttribute(this, "SYS:aseq");
      // Same rule as initProcessSequence, for the SYS:aseq attribute that deploy writes from
      // getLastApplicationSequence.
      if(_seqText != null && _seqText.length() > 0)
      {
         _seq = Integer.parseInt(_seqText);
         setApplicationSequence(_seq);
      }
      else
      {
         _seq = super.initApplicationSequence();
      }
      return _seq;
   }

   public int initMessageSequence()
   {
      int _seq = 0;
      String _seqText =  OWFItemAttribute.getItemAttribute(this, "SYS:mseq");
      // Same rule again, for the SYS:mseq attribute that deploy writes from
      // getLastMessageSequence.
      if(_seqText != null && _seqText.length() > 0)
      {
         _seq = Integer.parseInt(_seqText);
         setMessageSequence(_seq);
      }
      else
      {
         _seq = super.initMessageSequence();
      }
      return _seq;
   }

   public HashMap getDeployedFunctionData()
   {
      return m_deployedFunctionData;
   }

   public HashMap getDeployedProcessData()
   {
      return m_deployedProcessData;
   }

   public HashMap getDeployedMessageData()
   {
      return m_deployedMessageData;
   }

   public void splitNotifications() throws PFADeploymentException
   {
      // The OWFFunction class object is resolved once and cached in the static field, so later
      // calls skip the reflection lookup.
      Iterator _functions =
         getChildElements((owfFunctionClass == null) ? (owfFunctionClass = classForName("oracle.wh.runtime.platform.adapter.owf.OWFFunction")) : owfFunctionClass);
      while(_functions.hasNext())
      {
         OWFFunction _function = (OWFFunction)_functions.next();
         // Null entries from the child iterator are skipped; each function splits its own
         // notification.
         if(_function != null)
         {
            _function.splitNotification();
         }
      }
   }

   public void regenerateKeys() throws PFADeploymentException
   {
      // Hold a dummy list of all PFAApplication elements
      ArrayList _functionList = new ArrayList();

      // Process Functions first
      Iterator _functions;
      // All applications are detached first and held in _functionList; each is reattached only
      // after its final key is settled, so the children present during each uniqueness check are
      // those already settled.
      _functions =
         getChildElements((pfaApplicationClass == null) ? (pfaApplicationClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAApplication")) : pfaApplicationClass);
      if(_functions != null)
      {
         while(_functions.hasNext())
         {
            PFAApplication _application = (PFAApplication)_functions.next();
            // Detach from processflow
            _application.setParent(null);
            // Keep in dummy list
            _functionList.add(_application);
         }
      }

      // Now Processes
      Iterator _processes = getChildElements((pfaWorkflowProcessClass == null) ? (pfaWorkflowProcessClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess")) : pfaWorkflowProcessClass);
      // Need to put in dummy functions.
      ArrayList _dummyProcesses = new ArrayList();
      // Processes are gathered and detached the same way before any key is changed.
      if(_processes != null)
      {
         ArrayList _processList = new ArrayList();
         // First get a stack of all processes
         while(_processes.hasNext())
         {
            PFAWorkflowProcess _process = (PFAWorkflowProcess)_processes.next();
            // Detach from processflow
            _process.setParent(null);
            // Keep ref to original process object
            _processList.add(_process);
         }
         // Start at the end of the stack.
         for(int i = _processList.size() -1; i >= 0; --i)
         {
            // The loop runs from the end so remove(i) only shifts entries already visited; with
            // three processes, removing index 2 leaves indices 0 and 1 unchanged for the next
            // steps.
            PFAWorkflowProcess _process = (PFAWorkflowProcess)_processList.get(i);
            // Must get alternate key
            if(_process.getAltKey() != null)
            {
               // If we have one, we need to swap this out
               String _longKey = _process.getKey();
               // The alternate key becomes the key and the previous key is kept as the long key;
               // with key X and alt key Y the result is key Y, alt key null, long key X.
               _process.setKey(_process.getAltKey());
               _process.setAltKey(null);
               _process.setLongKey(_longKey);
               // Put back into processflow
               _process.setParent(this);

               // no key regeneration needed for this one
               _processList.remove(i);

               // Create a corresponding Function to replace the process
               PFAApplication _application = getDeploymentContext().getFactory().getApplication(getDeploymentContext());
               // The dummy application carries the process key so that, as a PFAApplication child,
               // it occupies that key when function keys are later made unique.
               _application.setKey(_process.getKey());
               addChild(_application);
               _dummyProcesses.add(_application);
            }
         }

         // Start at the end of the stack.
         // Now check if we need to regenerate
         for(int i = _processList.size() -1; i >= 0; --i)
         {
            PFAWorkflowProcess _process = (PFAWorkflowProcess)_processList.get(i);

            // Processes without an alternate key get a key made unique among process children;
            // each is reattached right after, so later processes in this loop see its key, and all
            // restored alternate keys are already in place before this loop starts.
            String _uniqueKey = getUniqueChildKey((pfaWorkflowProcessClass == null) ? (pfaWorkflowProcessClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAWorkflowProcess")) : pfaWorkflowProcessClass, _process.getKey(), _process);
            _process.setKey(_uniqueKey);

            // Put back into processflow
            _process.setParent(this);

            // Create a corresponding Function to replace the process
            PFAApplication _application = getDeploymentContext().getFactory().getApplication(getDeploymentContext());
            // Each regenerated process also gets a same-keyed dummy application.
            _application.setKey(_process.getKey());
            addChild(_application);
            _dummyProcesses.add(_application);

         }
      }

      // Regenerate Function Keys if needed
      if(_functions != null)
      {
         // Look for keys that require swapping back
         for(int i = _functionList.size() - 1; i >=0; --i)
         {
            PFAApplication _application = (PFAApplication)_functionList.get(i);
            // Applications with an alternate key are restored first, mirroring the process pass,
            // so their keys are taken before the regeneration loop below assigns the rest.
            if(_application.getAltKey() != null)
            {
               String _longKey = _application.getKey();
               _application.setKey(_application.getAltKey());
               _application.setAltKey(null);

               _application.setLongKey(_longKey);

               // Put back into processflow
               _application.setParent(this);

               // Remove from dummy list
               _functionList.remove(i);
            }
         }

         // Check if we need to regenerate
         for(int i = _functionList.size() - 1; i >=0; --i)
         {
            PFAApplication _application  = (PFAApplication)_functionList.get(i);

            // Remaining applications are made unique against the PFAApplication children present,
            // which now include the dummy applications standing for process keys, so a function
            // key does not reuse a process key.
            String _uniqueKey = getUniqueChildKey((pfaApplicationClass == null) ? (pfaApplicationClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFAApplication")) : pfaApplicationClass, _application.getKey(), _application);
            _application.setKey(_uniqueKey);

            // Put back into processflow
            _application.setParent(this);
         }

      }

      // Now we remove my dummy processes
      for(int i = 0; i < _dummyProcesses.size(); i++)
      {
         // The dummy applications are needed only while function keys are settled; they are
         // detached again before messages are handled.
         PFAApplication _application = (PFAApplication)_dummyProcesses.get(i);
         if(_application != null)
         {
            _application.setParent(null);
         }
      }

      // Now do the same for messages
      ArrayList _messageList = new ArrayList();
      // Messages are checked only against message children, after the dummies are detached, with
      // the same two passes: alternate keys restored first, then unique keys for the rest.
      Iterator _messages = getChildElements((pfaNotificationMessageClass == null) ? (pfaNotificationMessageClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage")) : pfaNotificationMessageClass);
      if(_messages != null)
      {
         while(_messages.hasNext())
         {
            PFANotificationMessage _message = (PFANotificationMessage)_messages.next();
            // Detach from processflow
            _message.setParent(null);
            // Keep ref to original message object
            _messageList.add(_message);
         }
         // Look for keys that require swapping back
         for(int i = _messageList.size() - 1; i >=0; --i)
         {
            PFANotificationMessage _message = (PFANotificationMessage)_messageList.get(i);
            if(_message.getAltKey() != null)
            {
               String _longKey = _message.getKey();
               _message.setKey(_message.getAltKey());
               _message.setAltKey(null);

               _message.setLongKey(_longKey);

               // Put back into processflow
               _message.setParent(this);

               // Remove from dummy list
               _messageList.remove(i);
            }
         }

         // Now check if we need to regenerate
         for(int i = _messageList.size() - 1; i >=0; --i)
         {
            PFANotificationMessage _message  = (PFANotificationMessage)_messageList.get(i);

            String _uniqueKey = getUniqueChildKey((pfaNotificationMessageClass == null) ? (pfaNotificationMessageClass = classForName("oracle.wh.runtime.platform.adapter.processflow.PFANotificationMessage")) : pfaNotificationMessageClass, _message.getKey(), _message);
            _message.setKey(_uniqueKey);

            // Put back into processflow
            _message.setParent(this);
         }
      }
   }

   public void runPhase(int[] phases, Object data)
      throws PFADeploymentException, InfrastructureException
   {
      // allow parent method to run
      super.runPhase(phases, data);
      // The parent's phases run before this class's own, and phases are handled in the order given
      // in the array, not by number; a phase listed twice repeats its action.
      for(int i = 0; i < phases.length; ++i)
      {
         switch(phases[i])
         {
         case 3:
            regenerateKeys();
            break;
         case 5:
            // Phase 5 drops the existing item type through the drop helper, gated by the same
            // deployable and deployment-required checks as phase 6.
            if(isDeployable() && isDeploymentRequired())
            {
               undeploy();
            }
            break;
         case 6:
            if(isDeployable() && isDeploymentRequired())
            {
               deploy();
            }
            break;
         // Phase 104 splits notifications of OWFFunction children; phase numbers not listed here
         // do nothing in this class.
         case 104:
            splitNotifications();
         }
      }
   }

   public void deploy() throws PFADeploymentException, InfrastructureException
   {
      try
      {
         OWADeploymentContext _context = (OWADeploymentContext)getDeploymentContext();
         // No database work happens once an abort has been requested on the context.
         if(!_context.isAbortRequested())
         {
            if(exists())
            {
               // check if there are active flows
               int _activeCount = countActiveFlows();
               // An already deployed item type with any activity status row other than COMPLETE
               // blocks redeployment; for example two such rows raise
               // PackageHasIncompleteActivitesRPE2062 with the final key and the count 2.
               if(_activeCount > 0)
               {
                  Object[] params = new Object[]{getFinalKey(), new Long(_activeCount)};
                  throw new OWADeploymentException("PackageHasIncompleteActivitesRPE2062", params);
               }
            }
            if(!isSeed())
            {
               // Seed item types skip the database link upgrade.
               _context.upgradeDatabaseLinks(this);
            }
         }
         // check again after upgrade for abort request
         if(!_context.isAbortRequested())
         {
            // prepare is called on the context before the upload statement is created from its
            // connection.
            _context.prepare();
            CallableStatement _cStmt = ((OWADeploymentContext)getDeploymentContext()).getConnection().prepareCall(m_upload_item_type);

            // Register output parameter for extraction after the exection
            _cStmt.registerOutParameter(4, Types.NUMERIC, 0);

            // The key, not the final key used by exists and countActiveFlows, names the item type
            // in the upload.
            _cStmt.setString(1, getKey());
            _cStmt.setString(2, getDisplayName());
            _cStmt.setString(3, getDescription());

            try
            {
               // The out value is discarded. Existing attributes are then deleted except when the
               // item type is a seed whose key equals OWB_STD ignoring case, and the SYS: counters
               // are rewritten.
               _cStmt.execute();
               // extract any output from output parameter to attain errors.
               _cStmt.getInt(4);

               // Special Handling for OWB_STD
               if(!isSeed() || !getKey().equalsIgnoreCase("OWB_STD"))
               {
                  // Delete the attributes first
                  OWFItemAttribute.deleteItemAttributes(this);
               }

               // Load application, process, message sequence numbers
               OWFItemAttribute.uploadItemAttribute(this, "SYS:aseq".toUpperCase(), "SYS:aseq", null, 0, "NUMBER", null, new StringBuffer().append("").append(getLastApplicationSequence()).toString());
               // Sequence counters are stored as NUMBER attributes whose names are the upper-cased
               // SYS: names; the init*Sequence methods read them back on the next deployment.
               OWFItemAttribute.uploadItemAttribute(this, "SYS:pseq".toUpperCase(), "SYS:pseq", null, 0, "NUMBER", null, new StringBuffer().append("").append(getLastProcessSequence()).toString());
               OWFItemAttribute.uploadItemAttribute(this, "SYS:mseq".toUpperCase(), "SYS:mseq", null, 0, "NUMBER", null, new StringBuffer().append("").append(getLastMessageSequence()).toString());

               // Only seed item types record SYS:ver, which getDeployedVersion reads when deciding
               // later redeployment; a null version string is not stored.
               if(isSeed())
               {
                  String _version = getVersionString();
                  if(_version != null)
                  {
                     OWFItemAttribute.uploadItemAttribute(this, "SYS:ver".toUpperCase(), "SYS:ver", null, 0, "VARCHAR2", null, _version);
                  }
               }
            }
            finally
            {
               // The statement is closed even when execute or an attribute call throws.
               _cStmt.close();
            }
         }
      }
      catch(SQLException e)
      {
         // A SQLException from the upload or attribute calls is wrapped with the item type key.
         Object[] params = new Object[]{getKey()};
         throw new OWADeploymentException("FailedToDeployItemTypeRPE2008", params, e);
      }
   }

   public boolean exists() throws PFADeploymentException
   {
      boolean _exists = false;
      // The check uses the final key; COUNT(*) always yields one row, so a single rs.next()
      // positions on it.
      String itemTypeName = getFinalKey();
      String _countItemTypesStmt ="SELECT COUNT(*) FROM WF_ITEM_TYPES WHERE NAME = ?";
      PreparedStatement _countStmt = null;
      try
      {
         _countStmt = ((OWADeploymentContext)getDeploymentContext()).getConnection().prepareStatement(_countItemTypesStmt);
         _countStmt.setString(1, itemTypeName);
         // Now execute the statement and return true if the count is positive
         ResultSet rs = null;
         try
         {
            rs = _countStmt.executeQuery();
            rs.next();
            _exists = ((rs.getInt(1)) > 0);
         }
         finally
         {
            try
            {
               // Close failures are ignored so they cannot replace the count result or a query
               // exception.
               if(rs != null) rs.close();
            }
            catch(Throwable t1){}
         }
      }
      catch(SQLException e)
      {
         // Query failures are reported with the item type name.
         Object[] params = new Object[]{itemTypeName};
         throw new OWADeploymentException("FailedtoQueryItemTypeRPE2032", params, e);
      }
      finally
      {
         if(_countStmt != null)
         {
            try
            {
               _countStmt.close();
            }
            catch(SQLException e){}
         }
      }
      return _exists;
   }

   protected int countActiveFlows()
      throws PFADeploymentException
   {
      int _count = 0;
      String itemTypeName = getFinalKey();
      // Counts status rows for this item type whose status is anything other than COMPLETE; zero
      // means no running flows.
      String _countItemTypesStmt ="SELECT COUNT(*) FROM WF_ITEM_ACTIVITY_STATUSES WHERE item_type = ? AND activity_status != 'COMPLETE'";
      PreparedStatement _countStmt = null;
      try
      {
         _countStmt = ((OWADeploymentContext)getDeploymentContext()).getConnection().prepareStatement(_countItemTypesStmt);
         _countStmt.setString(1, itemTypeName);
         // Now execute the statement and return the count
         ResultSet rs = null;
         try
         {
            rs = _countStmt.executeQuery();
            rs.next();
            _count = rs.getInt(1);
         }
         finally
         {
            try
            {
               if(rs != null) rs.close();
            }
            catch(Throwable t1){}
         }
      }
      catch(SQLException e)
      {
         Object[] params = new Object[]{itemTypeName};
         throw new OWADeploymentException("FailedToDetermineRunningActivitesRPE2061", params, e);
      }
      finally
      {
         if(_countStmt != null)
         {
            try
            {
               _countStmt.close();
            }
            catch(SQLException e){}
         }
      }
      return _count;
   }

   public void undeploy() throws PFADeploymentException, InfrastructureException
   {
      PFADeploymentContext _owaContext = getDeploymentContext();
      // Dropping is delegated entirely to the factory's drop helper for this context.
      PFADropHelper _dropHelper = getFactory().getDropHelper(_owaContext);
      _dropHelper.drop(this);
   }

   public Boolean getDeploymentRequired()
   {
      if(m_cacheDeploymentRequired == null)
      {
         // A non-null answer from the parent wins; only when it has none is the deployed version
         // compared.
         m_cacheDeploymentRequired = super.getDeploymentRequired();
         if(m_cacheDeploymentRequired == null)
         {
            String _deployedVersion = getDeployedVersion();
            // With no deployed version the result is TRUE whatever _comp is; otherwise only a
            // positive comparison of this version against the deployed one requires deployment, so
            // an equal or older version is skipped.
            int _comp = compareVersionTo(_deployedVersion);
            // only deploy if nothing is deployed yet or the new version is
            // greater than the deployed version.
            m_cacheDeploymentRequired = new Boolean(_deployedVersion == null || _comp > 0);
         }
      }

      return m_cacheDeploymentRequired;
   }

   public void setCRC(CRC32 crc)
   {
      m_crc = crc;
   }

   public CRC32 getCRC()
   {
      return m_crc;
   }

   public void updateCRC(byte[] buffer)
   {
      // The checksum is created lazily and accumulates across calls, so its value depends on every
      // buffer fed in and on their order.
      if(m_crc == null)
      {
         m_crc = new CRC32();
      }
      m_crc.update(buffer);
   }

   public String getDeployedCRC()
   {
      // Every Throwable from the lookup is swallowed, so a failed query and an absent attribute
      // both yield null.
      String _exisitingCRC = null;
      try
      {
         // a missing deployed crc value is handled gracefully by returning null
         _exisitingCRC = OWFItemAttribute.getItemAttribute(this, "SYS:crc");
      }
      catch(Throwable t){}
      return _exisitingCRC;
   }

   public String getDeployedVersion()
   {
      // Same handling; a null result makes getDeploymentRequired treat the item type as never
      // deployed.
      String _exisitingVersion = null;
      try
      {
         // a missing deployed version value is handled gracefully by returning null
         _exisitingVersion = OWFItemAttribute.getItemAttribute(this, "SYS:ver");
      }
      catch(Throwable t){}
      return _exisitingVersion;
   }

   public void setScript(String script)
   {
      super.setScript(script);
      // update the crc with the script info
      if(getScript() != null)
      {
         // String.getBytes uses the platform default charset, so the checksum for the same script
         // can differ between platforms.
         updateCRC(getScript().getBytes());
      }
      else
      {
         // A null script feeds an empty buffer, which leaves the checksum value unchanged but
         // still creates it, so getCRC is non-null after any setScript.
         updateCRC("".getBytes());
      }
   }

   public void finalKeySet()
   {
      // The context looks up the previously deployed function, process and message data for this
      // item type once its final key is known.
      m_deployedFunctionData = ((OWADeploymentContext)getDeploymentContext()).getDeployedFunctionData(this);
      m_deployedProcessData = ((OWADeploymentContext)getDeploymentContext()).getDeployedProcessData(this);
      m_deployedMessageData = ((OWADeploymentContext)getDeploymentContext()).getDeployedMessageData(this);
   }

   static Class classForName(String className)
   {
      try
      {
         // A missing class becomes NoClassDefFoundError, which is unchecked, so the lazy lookups
         // written inside expressions need no try block.
         return Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Lazily resolved Class objects used to select child elements by type; each is null until first
    * use.
    */
   static Class owfFunctionClass;
   static Class pfaApplicationClass;
   static Class pfaWorkflowProcessClass;
   static Class pfaNotificationMessageClass;
}
