/*
 * Builds the script name and the parameter string handed to a Tcl script run under OemTclContext
 * for a SQL*Loader load, and after the run turns the recorded return code and the SQL*Loader log
 * into reported messages. initialize must run before postExecution because it stores the context
 * in m_context, which postExecution and createTclParams both read. The parameter string is a row
 * of double-quoted fields built by createTclParams through appendTclParameter. The option text and
 * the NLS character set helpers come from SQLLoaderOperator.
 */
package oracle.wh.runtime.platform.operator.sql_loader;

import java.io.StringReader;
import java.util.Iterator;

import oracle.wh.runtime.platform.adapter.ExecutionContext;
import oracle.wh.runtime.platform.adapter.ExecutionParameter;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.WarehouseObject;
import oracle.wh.runtime.platform.adapter.oem.operator.OemTclContext;
import oracle.wh.runtime.platform.adapter.oem.operator.OemTclOperator;
import oracle.wh.runtime.platform.common.AdapterUtils;
import oracle.wh.runtime.platform.service.util.TraceManager;

//------------------------------------------------------------------------------

/**
 * This class is the TCL operator for the OEM SQLLoader adapter.
 */
public final class OemSQLLoaderOperator
   extends SQLLoaderOperator
   implements OemTclOperator {

   /**
    * The ExecutionContext asociated with this operation.
    */
   private ExecutionContext m_context;

   //------------------------------ CONSTRUCTORS --------------------------------

   /**
    * Creates a default OemSQLLoaderOperator instance.
    */
   public OemSQLLoaderOperator() {
   }

   //--------------------- PUBLIC INSTANCE METHOD (OemTclOperator) -------------------

   /**
    * Gets the Tcl script and populates the tcl context for the adapter.
    *
    * @param      context     the execution context.
    * @param      tclContext  the tcl context for the operator.
    * @exception  InfrastructureException thrown if an error occurs.
    */
   public void initialize(ExecutionContext context, OemTclContext tclContext)
      throws InfrastructureException {
      // Save context
      m_context = context;

      // Get the script file.
      String script = context.getPropertyValue(
                         "SQLLoader.oem_sql_loader_operator.tcl" );

      // Create the parameter string for TCL
      String params = createTclParams(context);
      // The parameter string contains passwords, so it is not traced
      m_context.trace ("SQLLoader TCL options created");

      // Set the tcl context
      tclContext.setTclScript(script);
      // The parameter string holds the platform and target store passwords, so it is handed over
      // here and never traced.
      tclContext.setTclParameters(params);
   }

   /**
    * Called at the completion of an execution attempt.
    *
    * @exception  InfrastructureException thrown if an error occurs
    */
   public void postExecution() throws InfrastructureException {
      // Get the obect information
      WarehouseObject mapObject = m_context.getExecutionObject();
      // The uoid and name are only passed on to analyzeLogFile, which also receives the audit flag
      // and purge group read below.
      String mapUoid = mapObject.getUoid();
      String mapName = mapObject.getName();

      // Get the auditing system parameter.
      boolean audit = true;
      // Auditing stays on when the parameter is absent; any other value turns it off unless it
      // equals "true" ignoring case, so "TRUE" keeps it on and "yes" turns it off.
      String auditString =
         m_context.getSystemParameterValue( "audit" );
      if( auditString != null ) {
         audit = auditString.equalsIgnoreCase( "true" );
      }

        // purge_group may be null and is passed to analyzeLogFile as it is.
        int nErrors = 0;
        String purgeGroup = m_context.getSystemParameterValue (
          "purge_group");

      // Preprocess SQL*Loader message in the log file and
      // write out the processed data into the warehouse object log table.
      try {
         // A missing return code comes back as null and is mapped to -1 on the next line.
         Integer resultCodeValue =
           SQLLoaderUtil.getReturnCode (
              m_context.getPlatformConnection(), m_context.getAuditId());

         int resultCode = (resultCodeValue != null) ?
             resultCodeValue.intValue() : -1;
         // With no recorded code, a code is assumed from the JVM's os.name: 4 on Windows and 3
         // elsewhere. Both are nonzero and not 2, so the run is then reported through the
         // SQLLoaderErrorRPE1013 branch below.
         if (resultCode == -1)
         {
             if (System.getProperty("os.name").startsWith("Windows"))
             {
                 resultCode = 4;
             }
             else
             {
                 resultCode = 3;
             }
         }

         // An absent log file is read as empty text, so analyzeLogFile still runs and the return
         // code checks below still happen.
         String logFileText = m_context.getFile("SQLLoaderLogFile");
         StringReader logFile = new StringReader(
          (logFileText == null) ? "" : logFileText);
         // The returned error count is what the "errors" limit is checked against when the return
         // code is 2.
         nErrors = SQLLoaderUtil.analyzeLogFile (
             logFile, m_context.getPlatformConnection(),
             m_context.getAuditId(), mapName, purgeGroup, mapUoid,
             null, audit);

         // Code 0 reports nothing. Code 2 reports only when the error limit is exceeded, and every
         // other nonzero code is always reported with its value.
         if (resultCode != 0)
         {
             if (resultCode == 2)
             {
                 String maxErrors = m_context.getSystemParameterValue (
                    "errors");
                 // The check is strictly greater. For example, with errors="50", 51 errors reports
                 // and rewrites the result as FAILURE with 3, while 50 errors does neither. A
                 // non-numeric limit makes parseInt throw, and that lands in the catch below.
                 if ((maxErrors != null) &&
                     (nErrors > Integer.parseInt(maxErrors)))
                 {
                     m_context.reportMessage (
                        7003, "MappingExceededMaxErrorsRPE1039",
                        new Object[] { maxErrors });
                     SQLLoaderUtil.updateReturnResult(
                         m_context.getPlatformConnection(),
                         m_context.getAuditId(),
                         "FAILURE", 3);
                 }
             }
             else
             {
                 m_context.reportMessage (7003,
                     "SQLLoaderErrorRPE1013",
                     new Object[] { new Integer(resultCode) });
             }
         }
      }
      catch (Exception except)
      {
         // Every exception in the block is reported with 7002 instead of propagating, including a
         // failed return code lookup or log analysis.
         m_context.reportMessage (7002, except);
      }
   }

   //--------------------------- PRIVATE INSTANCE METHOD -------------------------

   /**
    * Creates the parameter string that is passed to the tcl script
    * executed by the OEM infrastructure.
    */
   private String createTclParams(ExecutionContext context)
      throws InfrastructureException {
      // m_context is read here rather than the context argument, so this only works after
      // initialize has assigned m_context, which it does before calling this method.
      WarehouseObject mapObject = m_context.getExecutionObject();
      String mapName = mapObject.getName();

      String rtpNetServiceName = m_context.getPlatformNetServiceName();
      String rtpUser = m_context.getPlatformUser();
      String rtpPassword = m_context.getPlatformPassword();

      String rtpHost = m_context.getPlatformHost();
      // The host is passed through AdapterUtils.resolveHost before it goes into the parameter
      // string.
      rtpHost = AdapterUtils.resolveHost(rtpHost);
      String rtpPort = m_context.getPlatformPort();
      String rtpService = m_context.getPlatformService();

      String targetStoreUoid = m_context.getSystemParameterValue (
                                  "target_store_uoid" );
      String ctlStoreUoid = m_context.getSystemParameterValue (
                               "control_file_location" );
      String logStoreUoid = m_context.getSystemParameterValue (
                               "log_file_location" );

      // get target host,port, sid, etc
      Store targetStore = m_context.getStore(targetStoreUoid);
      String targetStoreId = Long.toString(targetStore.getId());
      targetStore.getParameter (
           "NetServiceName" );
      targetStore.getParameter(
           "Schema" );
      // The target store's Password value is the one store parameter written into the parameter
      // string, in the seventh field.
      String sqlLoaderPassword = targetStore.getParameter(
           "Password" );
      targetStore.getParameter(
           "Host" );
      targetStore.getParameter(
           "Port" );
      targetStore.getParameter(
           "Service" );

      String controlStoreId = null;
      // The control and log store ids stay null when their location parameter is null or empty.
      // appendTclParameter then writes an empty "" field, so later fields keep their positions.
      if( ctlStoreUoid != null  &&  ctlStoreUoid.length() > 0 ) {
         Store controlStore = m_context.getStore( ctlStoreUoid );
         controlStoreId = Long.toString(controlStore.getId());
      }
      String logStoreId = null;
      if ( logStoreUoid != null &&  logStoreUoid.length() > 0 ) {
         Store logStore = m_context.getStore( logStoreUoid );
         logStoreId = Long.toString(logStore.getId());
      }

      String auditId = Long.toString(m_context.getAuditId());
      String mapId = Long.toString(mapObject.getId());

      String controlFileName = m_context.getSystemParameterValue (
                                  "control_file_name" );
      String logFileName = m_context.getSystemParameterValue (
                              "log_file_name" );

      // An empty or missing name falls back to the map name. For example, map "LOAD_EMP" gives
      // "LOAD_EMP.ctl" and "LOAD_EMP.log".
      if( controlFileName == null || controlFileName.length() == 0 )
         controlFileName = mapName + ".ctl";
      if( logFileName == null || logFileName.length() == 0 )
         logFileName = mapName + ".log";

      // derive NLS_LANG from the default Java encoding
      String _nlsLang = null;
      String _IANAEncoding = null;
      try
      {
        // The default NLS_LANG is derived from the JVM default encoding. If getJavaToNLSCharset
        // maps it to "UTF8", the value becomes "AMERICAN_AMERICA.UTF8".
        String _defaultJavaEncoding = getDefaultJavaEncoding();

        if (_defaultJavaEncoding != null && _defaultJavaEncoding.length() > 0)
        {
          String _nlsCharset = getJavaToNLSCharset(_defaultJavaEncoding);
          if (_nlsCharset != null && _nlsCharset.length() > 0)
          {
            String _connectionNLSLang = "AMERICAN_AMERICA." + _nlsCharset;
            _nlsLang = _connectionNLSLang;
          }
        }
      }
      catch (Exception except)
      {
        // A failed mapping is only traced; _nlsLang stays null and the custom parameter check
        // below still runs.
        TraceManager.trace (except);
      }
  
      // determine if the user has specified a NLS_LANG
      Iterator _custNames = context.getCustomParameterNames();
      // A custom parameter named NLS_LANG in any letter case replaces the derived value, and only
      // the first such name is used. If that parameter is null or has mode 3002, _nlsLang becomes
      // null and the derived value is dropped.
      while (_custNames.hasNext())
      {
        String _custName = (String)_custNames.next();
        if (!_custName.equalsIgnoreCase(
                "NLS_LANG"))
        {
          continue;
        }
        String _custValue = null;
        ExecutionParameter _custParam = 
                context.getCustomParameter(_custName);
        if (_custParam != null && _custParam.getMode() != 3002)
        {
          _custValue = _custParam.getInputValue();
        }
        _nlsLang = _custValue;
        break;
      }
  
      // The IANA encoding is looked up from the part after the first dot. "AMERICAN_AMERICA.UTF8"
      // looks up "UTF8", while a value without a dot, or ending in one, leaves _IANAEncoding null.
      if (_nlsLang != null)
      {
        String _nlsCharset = getNLSCharset(_nlsLang);
        if (_nlsCharset != null && _nlsCharset.length() > 0)
        {
          _IANAEncoding = getIANAEncoding(_nlsCharset);
        }
      }
      // Quotes inside the options are backslash-escaped so they can sit inside this method's own
      // double-quoted field. Paths use "/" throughout, and a null result becomes an empty field.
      String options = getSQLLoaderOptionsString (m_context, true, true);

      // The 17 fields are purely positional, so reordering, adding or removing one shifts every
      // later field.
      StringBuffer result = new StringBuffer( 2000 );
      appendTclParameter( result, rtpNetServiceName );
      appendTclParameter( result, rtpUser );
      appendTclParameter( result, escapeTclValue( rtpPassword ) );
      appendTclParameter( result, rtpHost );
      appendTclParameter( result, rtpPort );
      appendTclParameter( result, rtpService );
      appendTclParameter( result, escapeTclValue( sqlLoaderPassword ) );
      appendTclParameter( result, auditId );
      appendTclParameter( result, mapId );
      appendTclParameter( result, controlStoreId );
      appendTclParameter( result, escapeTclValue( controlFileName ) );
      appendTclParameter( result, logStoreId );
      appendTclParameter( result, escapeTclValue( logFileName ) );
      appendTclParameter( result, targetStoreId );
      appendTclParameter( result, options );
      appendTclParameter( result, _nlsLang );
      appendTclParameter( result, _IANAEncoding );
      return result.toString();
   }

   /**
    * Appends a command line parameter to the given StringBuffer.
    * (internal use only)
    */
   private void appendTclParameter( StringBuffer buff, String param ) {
      // Each value is wrapped in double quotes and followed by a space, so "abc" becomes "abc"
      // plus a space and null becomes "" plus a space. The value itself is appended unchanged.
      buff.append( '"' );
      if( param != null ) {
        buff.append( param );
      }
      buff.append( "\" " );
   }

   /**
    * Backslash-escapes characters that Tcl treats specially inside a double-quoted field.
    * (internal use only)
    */
   private static String escapeTclValue( String value ) {
      if( value == null ) {
        return null;
      }
      StringBuffer buff = new StringBuffer( value.length() + 8 );
      for( int i = 0; i < value.length(); i++ ) {
        char c = value.charAt( i );
        if( c == '"' || c == '\\' || c == '$' || c == '[' || c == ']' ) {
          buff.append( '\\' );
        }
        buff.append( c );
      }
      return buff.toString();
   }
}
