/*
 * Imports end-user-layer metadata, built from the object definitions' script texts, into an EUL
 * through a DiscovererBuilder connection. prepare joins every non-DatabaseLink script, wraps it in
 * an EndUserLayerExport XML envelope, saves it as an .eex file and runs a log-only import, turning
 * the log into an HTML report attached to the prepared script. deploy connects again, deploys
 * DatabaseLink objects through DeployDBLinkHelper, wraps the latest prepared script text the same
 * way and imports it for real, reporting the log lines. The fields are shared between these steps:
 * connect must set db and eb before any import or disconnect, and each step points log and logFile
 * at a new temporary file that later code reads back.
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
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;
import oracle.wh.runtime.platform.adapter.Store;
import oracle.wh.runtime.platform.adapter.UpgradeAdapter;
import oracle.wh.runtime.platform.adapter.odb.DeployDBLinkHelper;
import oracle.wh.runtime.platform.common.DatabaseConnectionFactory;

/**
 * Upgrade adapter that imports Discoverer EUL metadata (.eex) into an EUL.
 */
public class DiscoUpgradeAdapter implements UpgradeAdapter
{
    /** Use EulBuilder to actually perform the deployement */
    private EulBuilder eb = null;
    /**
     * Assigned only by connect and used only by disconnect; it stays null if connect never gets
     * past creating the builder.
     */
    private DiscovererBuilder db;
    /**
     * Replaced by each of connect, deployScriptforImpact and deploy; each one closes it before
     * logFile is read back.
     */
    private Writer log         = null;
    /**
     * Always holds the temporary file of the most recent step, so prepare and deploy read the log
     * written by the import rather than the one from connect.
     */
    private File   logFile     = null;

    /**
     * Any exception from the builder is turned into a reported message, including the
     * NullPointerException when db was never assigned, so the cleanup paths that call this do not
     * fail on a broken connection.
     */
    private void disconnect(DeploymentContext context) throws InfrastructureException
     {try
      {
        db.disconnect();
      }catch(Exception except)
      {

        context.reportMessage(7003,"DiscoDisconnectErrorRPE2153");

      }

    }

    public void abort() {

    }

    /**
     * DatabaseLink objects are skipped and keep whatever status they already have; an abort
     * request stops the loop, so later objects get no final status.
     */
    private void setfinal(DeploymentContext context,int objStatus) throws InfrastructureException
    {

     ObjectDefinitions objectDefs = context.getObjectDefinitions();
     for (int t = 0; t < objectDefs.getNumberOfObjects() && !context.isAbortRequested(); ++t) {
     ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
     if(!objectDef.getTypeName().equals("DatabaseLink"))
     objectDef.setFinalStatus(objStatus);

     }

    }

    /**
     * Runs the import with setLogOnly(true), which writes what the import would do into a new
     * discoimpact temp log instead of changing the EUL; returns false after reporting a message if
     * any step throws.
     */
    private boolean deployScriptforImpact(DeploymentContext context,String filePath,EnumImportMatchType importType) throws InfrastructureException{
          try {
          String fileName = new String("discoimpact");
          String suffix = new String(".log");
          this.logFile=File.createTempFile(fileName, suffix);
          this.log = new BufferedWriter(new FileWriter(this.logFile));

          Reader impfile = new InputStreamReader(new FileInputStream(filePath), "UTF8");
          Reader[] importFiles = new Reader[1];
          importFiles[0] = impfile;
          ImportRequest impReq = new ImportRequest(importFiles);
          // The same conflict resolution mode as the real import in deploy, so the preview
          // describes the same changes.
          impReq.setConflictResolutionMode( EnumImportResolutionType.RESOLVE_BY_REFRESH_EXISTING_ELEMENT );
          impReq.setMatchMode(importType);
          impReq.setLogOnly(true);
          eb.importMetadata( impReq ,log);
          impfile.close();
          // Closing flushes the buffered writer; prepare reads logFile right after this returns,
          // so without it the report could miss lines.
          this.log.close();
          context.trace("Finished importing with log only");
          return true;
        }
        catch(Exception e)
        {
          try { this.log.close(); } catch (Exception ce) { }
          context.reportMessage(7003,"DiscoDeploymentErrorRPE2154");
          return false;
        }



   }

    /**
     * Creates the connect log first and gives up with false if that fails; otherwise it builds the
     * connection string, creates the builder and opens the user's EUL into eb, returning false
     * with the user, a masked password and the TNS string in the message on any failure.
     */
    private boolean connect(DeploymentContext context) throws InfrastructureException{
        String filetext = null;
        String line     = null;
        // get the connection information
        Store store = context.getStore();
        String host    = (String) store.getParameter("Host");
        String port    = (String) store.getParameter("Port");
        String service = (String) store.getParameter("Service");
        String netservice = (String) store.getParameter("NetServiceName");
        String user    = (String) store.getParameter("User");
        String passwd  = (String) store.getParameter("Password");
        String tns= null;
        try {
          String fileName = new String("discoConnect");
          String suffix = new String(".log");
          this.logFile=File.createTempFile(fileName, suffix);
          this.log = new BufferedWriter(new FileWriter(this.logFile));

        }
        catch(Exception e)
        {
          context.reportMessage(7003,"DiscoLogFileErrorRPE2151");
          return false;

        }
        try
        {
          JNIDiscovererBuilderProxy dbProxy = new JNIDiscovererBuilderProxy();
          // A non-empty NetServiceName wins; Host, Port and Service are used only when it is null
          // or empty.
          if (netservice != null && !netservice.equals(""))
          {//connect via preconfigured tns connection
            tns=netservice;
          }else
          {//build tns connection string
            tns=(DatabaseConnectionFactory.getURL(host, port, service));
          }
          String eulOwnerConnection = new String(user + "/" + passwd + "@" + tns);
          // The trace repeats the connection string with the password replaced by asterisks.
          context.trace("Connecting " + user + "/" + "***" + "@" + tns);
          db = null;
          db= new DiscovererBuilder(eulOwnerConnection, dbProxy, this.log);
          // eb is the EUL owned by the connecting user; both the impact import and the real import
          // go through it.
          this.eb=db.getEul(user,false,this.log);
          this.log.close();
         }
         catch(Throwable e)
         {
          if (db != null) disconnect(context);
          try { this.log.close(); } catch (Exception ce) { }
          context.reportMessage(7003,"DiscoConnectionErrorRPE2150",new Object[]{user, "***", tns, ""});
          return false;
         }
         return true;

     }




     /**
      * Writes the text as UTF-8, matching the XML declaration, to
      * runtime_home/owb/deployed_files/<auditId><suffix>.eex and returns that path, or null after
      * reporting the exception. For audit id 42, prepare's "impact" suffix gives 42impact.eex and
      * deploy's empty suffix gives 42.eex, so the two phases keep separate files.
      */
     private String saveToFile(DeploymentContext context,long auditId,String scriptText, String suffix) throws InfrastructureException {
         File dirFile;

          try {
             String dirPath;

            dirPath = context.getPlatformPropertyValue("runtime_home") + File.separator + "owb" + File.separator + "deployed_files";
            dirFile = new File(dirPath);
            // The result of mkdirs is not checked; a directory that cannot be created shows up as
            // the FileOutputStream failure below.
            dirFile.mkdirs();
            String filePath= dirPath + File.separator + auditId + suffix + ".eex";

            Writer out = new BufferedWriter( new OutputStreamWriter(new FileOutputStream( filePath )  , "UTF8"));

            try {
              out.write(scriptText);
            } finally {
              out.close();
            }
            return filePath;

          } catch (Exception except) {
           context.reportMessage(7002, except);
           return null;

          }

     }

    /**
     * In recovery mode nothing is prepared. Otherwise the result is either a prepared script with
     * its impact report and 21004 enabled, or 21007 enabled when connecting, saving or reading the
     * preview's log fails. A failed import preview still gives 21004, with the whole log in the
     * report.
     */
    public void prepare(DeploymentContext context) throws InfrastructureException {
        String report = "";
        String importString = "";
        String deployString = "";

        if (context.inRecoveryMode())
        {
          return;

        }


        ObjectDefinitions objectDefs = context.getObjectDefinitions();
        // Script texts are joined with a newline after each; DatabaseLink scripts are left out
        // because deploy handles those objects separately.
        for (int t = 0; t < objectDefs.getNumberOfObjects() && !context.isAbortRequested(); ++t) {
          ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
          Scripts scripts = objectDef.getScripts();
          for (int s = 0; s < scripts.getNumberOfScripts(); ++s) {
              Script script = scripts.getScript(s);
              if(!objectDef.getTypeName().equals("DatabaseLink")){
                 importString  = importString +  script.getText() + "\n";
              }
          }
        }

        // Connecting and saving both happen before the check below, and both must succeed for the
        // preview to run.
        boolean connected = connect(context);
        deployString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                       "<EndUserLayerExport SourceEULId=\"20030730144738\" SourceEULVersion=\"4.1.9.0.0\" MinimumCodeVersion=\"4.1.0\" ExportFileVersion=\"4.1.0\">\n" +
                       importString + "\n" +
                       "</EndUserLayerExport>";
        String filePath = saveToFile(context,context.getAuditId(),deployString,"impact");

        if(connected && filePath != null){//run the eex import in log-only mode
            boolean retVal = false;
            // Only the start of the joined text is tested, so the marker on the first
            // non-DatabaseLink script decides the match mode for the whole import.
            if(importString.startsWith("<!--BY_IDENTIFIER-->")) {
              retVal = deployScriptforImpact(context, filePath,EnumImportMatchType.MATCH_BY_DEVELOPER_KEY);
            }else {
              retVal = deployScriptforImpact(context, filePath,EnumImportMatchType.MATCH_BY_DISPLAY_NAME);
            }
            try {
               FileReader in = new FileReader(this.logFile);
               BufferedReader lnr  = new BufferedReader(in);
               report = "<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">\n";
               report = report + "<html>\n";
               report = report + "<body>\n";
               String line = null;
               String prevLine = null;
               context.trace("log for impact");
               // Reading one line ahead lets the loop tell when prevLine is the last line.
               // Example: log lines A, B, C with retVal true put A and B in the report and only
               // trace C; with retVal false all three go in.
               line = lnr.readLine();
               while(line!=null) {
                   prevLine = line;
                   line = lnr.readLine();
                   if(line==null && retVal) {  //last line of a successful import is only traced
                    context.trace(prevLine);
                    continue;
                   }
                   // Drops everything up to and including ".eex:", so a line such as
                   // "/tmp/42impact.eex: Folder X" becomes " Folder X" without the file path.
                   int pos = prevLine.indexOf(".eex:");
                   if(pos >= 0) { //find the correct name for supress the filename
                     prevLine = prevLine.substring(pos+5);
                   }
                   context.trace(prevLine);
                   report = report + "<br>" + prevLine + "\n";
               }
               lnr.close();
               report = report + "</body>\n";
               report = report + "</html>\n";
            }catch(Exception e) {
                context.reportMessage(7003,"DiscoLogFileProcessingErrorRPE2152");
                context.enable(21007);
                disconnect(context);
                return;
            }

            disconnect(context);
            // The unwrapped joined text is stored; deploy fetches it back and adds the XML
            // envelope itself.
            context.definePreparedScript(importString,
                                         true,
                                         report,
                                         23002);
            context.enable(21004);
        }else {
            if (connected) disconnect(context);
            context.enable(21007);
        }
    }

    /**
     * Holds no state to undo; it only enables 21002.
     */
    public void unprepare(DeploymentContext context) throws InfrastructureException {
      context.enable(21002);

     }

    /**
     * On success every non-DatabaseLink object gets final status 10001 and the cleaned log is
     * reported as a file. On failure they get 10004 and the script's operation ends with 15004.
     */
    public void deploy(DeploymentContext context) throws InfrastructureException {
        Reader in;
        String importString = "";
        String deployString = "";
        String filetext = "";
        String line     = null;
        String prevLine = null;
        boolean importOK = false;

        context.trace("about to connect for deploy...");
        boolean connected = connect(context);
        // Fetched before the connection check so that the not-connected branch can still report
        // start and end on it.
        Script script = context.getLatestPreparedScript();
        if(connected) {
            context.trace("Connected for deploy...");
            try {  //deploy the database links first, then import the eex
                Store store = context.getStore();
                String host    = (String) store.getParameter("Host");
                String port    = (String) store.getParameter("Port");
                String service = (String) store.getParameter("Service");
                String netservice = (String) store.getParameter("NetServiceName");
                String user    = (String) store.getParameter("User");
                String passwd  = (String) store.getParameter("Password");

                ObjectDefinitions objectDefs = context.getObjectDefinitions();
                for (int t = 0; t < objectDefs.getNumberOfObjects() && !context.isAbortRequested(); ++t) {
                    ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
                    // Database links are deployed first, with the same store parameters used for
                    // the EUL connection, before the metadata import.
                    if(objectDef.getTypeName().equals("DatabaseLink")){
                      DeployDBLinkHelper.deployDBLink(context,objectDef,host,port,service,user,netservice,passwd);
                    }

                }
                String fileName = new String("discodeploy");
                String suffix = new String(".log");
                this.logFile=File.createTempFile(fileName, suffix);
                this.log = new BufferedWriter( new FileWriter(this.logFile));
                // The operation start is reported just before the import; it ends with 15002 on
                // success or 15004 in the catch below.
                script.reportOperationStart();

                importString  = script.getText();
                deployString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                               "<EndUserLayerExport SourceEULId=\"20030730144738\" SourceEULVersion=\"4.1.9.0.0\" MinimumCodeVersion=\"4.1.0\" ExportFileVersion=\"4.1.0\">\n" +
                               importString + "\n" +
                               "</EndUserLayerExport>";
                String filePath = saveToFile(context,context.getAuditId(),deployString,"");
                Reader impfile = new InputStreamReader(new FileInputStream(filePath), "UTF8");
                Reader[] importFiles = new Reader[1];
                importFiles[0] = impfile;
                ImportRequest impReq = new ImportRequest(importFiles);
                impReq.setConflictResolutionMode( EnumImportResolutionType.RESOLVE_BY_REFRESH_EXISTING_ELEMENT );
                impReq.setAutoGenName(false);
                // Uses the same marker test as prepare, so deploy matches elements the way the
                // preview did.
                if( importString.startsWith( "<!--BY_IDENTIFIER-->")) {
                impReq.setMatchMode( EnumImportMatchType.MATCH_BY_DEVELOPER_KEY);
                }else {
                impReq.setMatchMode( EnumImportMatchType.MATCH_BY_DISPLAY_NAME);
                }
                context.trace("importing...");
                this.eb.importMetadata( impReq, this.log );
                impfile.close();
                importOK = true;
                script.reportOperationEnd(15002);
                context.trace("finished importing...");
                this.log.close();
            } catch(Exception e) {
                try { this.log.close(); } catch (Exception ce) { }
                importOK = false;
                context.reportMessage(7003,"DiscoDeploymentErrorRPE2154");
                setfinal(context,10004);
                script.reportOperationEnd(15004);
                context.enable(21001);
                disconnect(context);
            }

            try {
              in = new FileReader( this.logFile );
              BufferedReader lnr  = new BufferedReader(in);
              filetext = "";
              line = lnr.readLine();
              while(line!=null) {
              prevLine = line;

              line = lnr.readLine();

              // On success the last log line goes into the reported file text but not into a
              // separate message; on failure every line becomes a message.
              if(line==null && importOK) {  //last line of a successful import is not reported
                  filetext = filetext + "\n" + prevLine;
                continue;
              }
              int pos = prevLine.indexOf(".eex:");
              if(pos >= 0) { //find the correct name for supress the filename
               prevLine = prevLine.substring(pos+5);
              }
               context.reportMessage(7001,prevLine);
               filetext = filetext + "\n" + prevLine;
             }

              lnr.close();
              context.trace( "log for deploy" + filetext);
            }catch(Exception e) {
                context.reportMessage(7003,"DiscoLogFileProcessingErrorRPE2152");
                setfinal(context,10004);
                script.reportOperationEnd(15004);
                context.enable(21001);
                disconnect(context);
                return;
            }

           // The failure path already set status 10004, ended the operation and disconnected in
           // the catch, so returning here avoids doing those steps again.
           if(!importOK) return;
           Integer status = new Integer(10001);
           // Only reached after a successful import and a readable log; the whole log text is then
           // reported as a file.
           setfinal(context,10001);
           disconnect(context);

           context.enable(21001);

           context.reportFile("DiscoUpgradeLogFile",
                                filetext,
                                 23001);

        }else{ //not connected to disco
           // With no connection the script still gets a start and an end with 15004, and the
           // objects get 10004, although nothing was imported.
           script.reportOperationStart();
           script.reportOperationEnd(15004);
           setfinal(context,10004);
           context.enable(21001);
        }
    }

}
