/*
 * Deploys a context's scripts into an end user layer through DiscovererBuilder. deploy() opens a
 * log file and connects, then walks every object definition's scripts and concatenates the text of
 * pending ones, and imports the result as a single export document. Database-link objects are
 * deployed separately through DeployDBLinkHelper and are skipped when final statuses are set. The
 * fields eb, db, log and connectOK are filled by deploy() and read by deployScript() and
 * disconnect(), so those helpers only work after deploy() has reached its connection step. After
 * the import, the builder's log is read back and reported line by line, and then the connection is
 * closed.
 */
package oracle.wh.runtime.platform.adapter.disco;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import oracle.disco.eul.builder.DiscovererBuilder;
import oracle.disco.eul.builder.EnumImportMatchType;
import oracle.disco.eul.builder.EnumImportResolutionType;
import oracle.disco.eul.builder.EulBuilder;
import oracle.disco.eul.builder.ImportRequest;
import oracle.disco.eul.builder.proxy.JNIDiscovererBuilderProxy;
import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.odb.DeployDBLinkHelper;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

/**
 * A deployment adapter to deploy business intelligence data using the Disco API.
 */
public class DiscoDeploymentAdapter implements DeploymentAdapter
{
  /**
   * Set together with db only when the connection succeeds; deployScript imports through it.
   */
  private EulBuilder eb = null;
  private DiscovererBuilder db;
  /**
   * Temp-file writer created at the start of deploy() and passed to the builder, which writes its
   * messages there; deploy() later reads the same file back.
   */
  private Writer log = null;
  /**
   * True only after both db and eb were obtained; it gates the import, the log report and
   * disconnect().
   */
  private boolean connectOK = false;

  public DiscoDeploymentAdapter()
  {
	super();
  }
/**
 * Run the adatper. 
 */
	public void deploy(	DeploymentContext context) throws InfrastructureException 
	{
	  String filetext = null;
	  String line = null;
	  String prevLine = null;
	  File logFile = null;	  
      String importString = "";
      // get store properties
      Store store = context.getStore();
      String host = store.getParameter("Host");         
      String port = store.getParameter("Port");
      String service = store.getParameter("Service");
      String netservice = store.getParameter("NetServiceName");
      String user = store.getParameter("User");
      String passwd = store.getParameter("Password");
      String tns = null;
      // Export file name, e.g. audit id 42 gives "42.eex"; it appears only in the connection error
      // message.
      String eexFile = new StringBuffer().append(context.getAuditId()).append(".eex").toString();
      
      // create a log file
      try
      {
          String fileName = new String("discoEulJava");
          String suffix = new String(".log");
          // createTempFile inserts a unique part between prefix and suffix, so separate
          // deployments get separate logs.
          logFile = File.createTempFile(fileName,suffix);
          log = new BufferedWriter(new FileWriter(logFile));
      }
      catch(Exception e)
      {
        // With no log the builder cannot be given a writer, so every non-link object gets final
        // status 10004 and deploy returns before connecting.
        context.reportMessage(7003, "DiscoLogFileErrorRPE2151");
        setfinal(context,10004);
        return;
      } 
      try
      {
        // get a discoverer builder object
        JNIDiscovererBuilderProxy dbp = new JNIDiscovererBuilderProxy();
      
        // create a connection object and connect

        if( (netservice == null) || netservice.equals("") )
        {
          // Used only when NetServiceName is null or empty; otherwise that name is the connect
          // target as given.
          tns = DatabaseConnectionFactory.getURL( host, port, service );
        }
        else
        {
          tns = netservice;
        }

        // password is masked for security. This string should be
        // masked if it is to be placed in logs. It is not masked
        // now because it is being sent to disco builder. The user should
        // ensure that the log file is secure.
        String eulOwnerConnection = new String(
            new StringBuffer().append(user).
            append("/").append(passwd).append("@").
            append(tns).toString() );      
        // Traces the connect string with the password replaced by "***".
        context.trace(
            new StringBuffer().
            append("Connecting ").append(user).
            append("/").
            append("***").
            append("@").append(tns).toString());
        db = new DiscovererBuilder(eulOwnerConnection, dbp, log);  //may throw exception
        eb = db.getEul(user, false, log);     //may throw exception
        connectOK = true;
      }
      catch(Throwable e)
      {
        // A failed connection is reported but does not stop deployment: scripts are still
        // collected and marked below, and deployScript then returns 15004 because connectOK is
        // false.
        context.reportMessage(7003, "DiscoConnectionErrorRPE2150", 
                              new Object[]{user,"***",tns,eexFile});
      }
	  // find runnable nodes.
	  ObjectDefinitions objectDefs = context.getObjectDefinitions();
	  for ( int t = 0; t < objectDefs.getNumberOfObjects(); t++  )
	  {
        // Stops gathering when an abort is requested; text already gathered is still imported
        // below.
        if( context.isAbortRequested() ) break;
        // take nodes that are waiting and apply them to the store.
	    ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
        Scripts scripts = objectDef.getScripts();
        for ( int s = 0; s < scripts.getNumberOfScripts(); s++ )
        {
          Script script = scripts.getScript(s);
          int runStatus = script.getRunAuditStatus();
          switch(runStatus)
          {
          // Scripts with status 15005 are deployed: link objects at once through the helper,
          // others by appending their text plus a newline to importString and reporting end status
          // 15002 before the import has actually run.
          case (15005):
            {
                if( objectDef.getTypeName().equals("DatabaseLink") )
                { 
                  DeployDBLinkHelper.deployDBLink(context,objectDef,host,port,service,user,netservice,passwd);
                }
                else
                { 
                  // if not dblink  just go ahead and deploy. 
                  script.reportOperationStart();
                  importString = new StringBuffer().append(importString).append(script.getText())
                                                   .append("\n").toString();
                  script.reportOperationEnd(15002);
                }                
            }
          break;
          // Scripts with status 15001 are not run; they are only closed with end status 15003.
          case(15001):
              {
                  script.reportOperationEnd(15003);
              }
          break;
          default:
          // do nothing
          }
        }
	  }
      // When no script text was gathered, nothing is imported, no final status is set and no log
      // is reported; only disconnect runs.
      if( !importString.equals("") )
      {
    	  int deploystatus  = deployScript(context,importString);
          // A failed import marks all non-link objects 10004, and any other result marks them
          // 10001.
          if(deploystatus == 15004)
          {
            setfinal(context,10004);
          }
          else
          {
            setfinal(context,10001);
          }          
          // report the logfile
          if(connectOK)
          {
              BufferedReader lnr = null;
              try
              {
                FileReader in = new FileReader(logFile);
                lnr = new BufferedReader(in);
                // Reads one line ahead so the loop can tell which line is last. Each line is
                // reported as message 7001 with everything up to and including ".eex:" removed,
                // e.g. "/tmp/42.eex: Item added" becomes " Item added". When the import succeeded,
                // the last line is only added to filetext, unstripped and unreported.
                line = lnr.readLine();
                filetext = "";
                while(line != null)
                {
                  prevLine = line;
                  line = lnr.readLine();
                  if(line == null && deploystatus != 15004)
                  {
                    filetext = new StringBuffer().append(filetext).append("\n").append(prevLine).toString();
                    continue;
                  }
                  // remove the path of the eex file in the message.
                  int pos = prevLine.indexOf(".eex:");
                  if( pos >= 0 )
                  {
                    prevLine = prevLine.substring(pos+5);
                  }
                  context.reportMessage(7001, prevLine);
                  filetext =  new StringBuffer().append(filetext).append("\n").append(prevLine).toString();
                }
                lnr.close();
                context.trace("log "+filetext);
              }
              catch(Exception e)
              {
               context.reportMessage(7003, 
                                     "DiscoLogFileProcessingErrorRPE2152");
               // On a read failure deploy returns here, so no log file is reported and
               // disconnect() is not reached.
               if( lnr != null )
               {
                 try { lnr.close(); } catch(Exception ce) { }
               }
               closeLog(logFile);
               return;
              }
              // Attaches the collected log text to the deployment as a file of type 23001.
              context.reportFile("DiscoLogFile", filetext, 23001);
          }
      }
	  disconnect(context);
	  closeLog(logFile);
	}
	
    /**
     * Gives every object except database links the same final status, because all gathered scripts
     * go into one import that succeeds or fails as a whole; it stops early on abort.
     */
    private void setfinal(DeploymentContext context,int objStatus)
       throws InfrastructureException
    {
      // find all objects that we deployed and set their status.
      // Whatever is attempted is treated as success or failure for the audit.
      ObjectDefinitions objectDefs = context.getObjectDefinitions();
      for ( int t = 0; t < objectDefs.getNumberOfObjects(); t++  )
      {
        if( context.isAbortRequested() ) break;
        ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
        if( !objectDef.getTypeName().equals("DatabaseLink") ) 
        {
          objectDef.setFinalStatus(objStatus);
        }
      }
    } 
    /**
     * Closes the builder log writer and removes the temporary log file.
     */
    private void closeLog(File logFile)
    {
      try
      {
        log.close();
      }
      catch(Exception e)
      {
        // nothing more can be done with the log
      }
      logFile.delete();
    }
	/**
	 * Save deployment info to a file. 
	 */   
	private String saveToFile(DeploymentContext context,long auditId,String scriptText ) 
    throws InfrastructureException
	{
	  try
	  {
		// calculate path to file		
		String dirPath = new StringBuffer().append(context.getPlatformPropertyValue("runtime_home")).
						 append(File.separator).
						 append("owb").
						 append(File.separator).append("deployed_files").toString();
						 
		// The target is runtime_home/owb/deployed_files/<auditId>.eex, e.g. audit 42 gives
		// .../owb/deployed_files/42.eex; mkdirs creates any missing directories.
		File dirFile = new File(dirPath);
		dirFile.mkdirs();
		String filePath = new StringBuffer().append(dirPath).append(File.separator).
						  append(auditId).append(".eex").toString();
		// Writes UTF-8 to match the encoding declared in the XML header that deployScript adds; an
		// existing file for the same audit id is overwritten.
		Writer out =
		  new BufferedWriter(
		  new OutputStreamWriter(
		  new FileOutputStream(filePath),
							  "UTF8"  ));

		try
		{
		  out.write(scriptText);
		  out.flush();
		}
		finally
		{
		  out.close();
		}
		return filePath;
		}
		catch (Exception except)
		{
		  // Any failure is reported as message 7002 and yields null, which makes deployScript skip
		  // the import and return 15004.
		  context.reportMessage(7002, except);
          return null;
		}
	}
   /**
    * Disconnects only when connectOK is set, since db is unset otherwise; a failure is reported,
    * not thrown.
    */
   private void disconnect(DeploymentContext context) throws InfrastructureException
   {
     try {
         if( connectOK )
         {
         db.disconnect();
         }
       } catch (Exception except) {
         context.reportMessage(7003, "DiscoDisconnectErrorRPE2153");
       }
     // else nothing connected so nothing to disconnect
   }  
   /**
    * Does nothing; cancellation happens only through deploy and setfinal polling isAbortRequested.
    */
   public void abort() {
   }   
   private int deployScript(DeploymentContext context, String importString) throws InfrastructureException
   {
    // Wraps the concatenated script texts in one EndUserLayerExport root element, so all pending
    // scripts become children of a single document and are imported together.
    String deployString = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EndUserLayerExport SourceEULId=\"20030730144738\" SourceEULVersion=\"4.1.9.0.0\" MinimumCodeVersion=\"4.1.0\" ExportFileVersion=\"4.1.0\">\n").
    append(importString).append("\n").append("</EndUserLayerExport>").toString();
    String filepath = saveToFile(context,context.getAuditId(),deployString);
    // Starts at 15004, so a missing connection or an unsaved file counts as failure without any
    // import attempt.
    int result = 15004;
    if( connectOK && filepath != null )
    {
      Reader impfile = null;
      try{
        impfile = new InputStreamReader(new FileInputStream(filepath), "UTF8");
        Reader[] importFiles = new Reader[1];
        importFiles[0] = impfile;
        ImportRequest impReq = new ImportRequest(importFiles);
        // Elements that conflict with existing ones are not imported, and no names are generated.
        impReq.setConflictResolutionMode(EnumImportResolutionType.RESOLVE_BY_DO_NOT_IMPORT_ELEMENT);
        impReq.setAutoGenName(false);
        // Only the start of the whole concatenated string picks the match mode, so the marker
        // counts only when it begins the first pending script's text.
        if(importString.startsWith("<!--BY_IDENTIFIER-->"))
        {
          impReq.setMatchMode(EnumImportMatchType.MATCH_BY_DEVELOPER_KEY);
          context.trace("importing by dev key...");
        }
        else
        {
          impReq.setMatchMode(EnumImportMatchType.MATCH_BY_DISPLAY_NAME);
          context.trace("importing by name...");
        }
        eb.importMetadata(impReq, log);
        context.trace("finished importing...");
        // Flushes the builder's messages to the log file so deploy() can read them back
        // afterwards.
        log.flush();       
        result = 15002;
      }
      catch(Exception e)
      {
        result = 15004;
        try
        {
          log.flush();
        }
        catch(Exception fe)
        {
          // the log is read back as far as it was written
        }
        // Any import error yields 15004 and is reported as message 7003 instead of being thrown.
        context.reportMessage(7003, "DiscoDeploymentErrorRPE2154");
        return result;
      }
      finally
      {
        if( impfile != null )
        {
          try { impfile.close(); } catch(Exception ce) { }
        }
      }

    }
    return result;
   }  
  
}
