/*
 * Deploys or drops each object definition in a deployment context through PlatformObjectManager,
 * one script at a time, and then records a final status for every object. deploy walks the objects
 * and their scripts and hands each script in run status 15001 or 15005 to processScript.
 * processScript substitutes store parameters into the script text, runs the deploy or the drop,
 * and for a deploy also writes the text to a file through saveToFile. m_command is shared state:
 * deploy sets it from the context, processScript overwrites it when it reports a failure, and the
 * object loop stops once it equals 22002 or an abort is requested. Final statuses are read back
 * from PlatformObjectManager after all scripts have run.
 */
package oracle.wh.runtime.platform.adapter.rtp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import oracle.wh.runtime.platform.adapter.DeploymentAdapter;
import oracle.wh.runtime.platform.adapter.DeploymentContext;
import oracle.wh.runtime.platform.adapter.InfrastructureException;
import oracle.wh.runtime.platform.adapter.ObjectDefinition;
import oracle.wh.runtime.platform.adapter.ObjectDefinitions;
import oracle.wh.runtime.platform.adapter.Script;
import oracle.wh.runtime.platform.adapter.Scripts;

/**
 * This class deploys the OWB object definitions that must be deployed
 * using the Oracle Database Real-Time Platform Infrastructure.
 */
public class NativeDeploymentAdapter implements DeploymentAdapter {

  /**
   * This field lives on the instance, so the start of each deploy call replaces any value left by
   * an earlier call.
   */
  private int m_command = 0;

  /**
   * Called by the Real-Time Platform to deploy the object definitions that
   * must be deployed using the Oracle Database Real-Time Platform Infrastructure.
   * @param context Deployment Context.
   * @throws InfrastructureException  If a catastrophic error condition warrants an
   *                                  immediate exception.
   * @see DeploymentContext
   */
  public void deploy(DeploymentContext context) throws InfrastructureException {

    m_command = context.getCommand();

    // Process each object definition.
    ObjectDefinitions objectDefs = context.getObjectDefinitions();
    // The command and abort checks run only before each object, so a stop takes effect between
    // objects. The remaining scripts of the object in progress still run.
    for (int t = 0; t < objectDefs.getNumberOfObjects() && m_command != 22002 &&
         !context.isAbortRequested(); t++) {

      ObjectDefinition objectDef = objectDefs.getObjectDefinition(t);
      String           name      = objectDef.getName();
      String           uoid      = objectDef.getUoid();
      String           type      = objectDef.getTypeName();
      Scripts          scripts   = objectDef.getScripts();

      // Process each script associated with the object definition.
      for (int s = 0; s < scripts.getNumberOfScripts(); s++) {

        Script script     = scripts.getScript(s);
        int    runStatus = script.getRunAuditStatus();
        int    result;

        switch (runStatus) {
        case 15001:

          result = processScript(context, uoid, type, name, script);
          script.reportOperationEnd(result);
          break;

        // For 15005 the start is reported before the script runs. For 15001 only the end is
        // reported.
        case 15005:

          script.reportOperationStart();
          result = processScript(context, uoid, type, name, script);
          script.reportOperationEnd(result);
          break;

        // Scripts in any other run status are skipped and get no start or end report.
        default:
        }
      }
    }

    // Set the final status for each object definition.
    for (int t = 0; t < objectDefs.getNumberOfObjects(); t++) {
      // This loop covers every object, including those skipped after a stop or an abort, so each
      // one always gets a final status.
      ObjectDefinition objectDef    = objectDefs.getObjectDefinition(t);
      int              objectStatus = getFinalStatus(context, objectDef.getUoid(),
                                                     objectDef.getTypeName());
      objectDef.setFinalStatus(objectStatus);
    }
  }

  /**
   * Called by the Real-Time Platform to abort the DeploymentAdapter.
   */
  public void abort() {}

  /**
   * Processes the script for the specified object according to
   * the specified action.
   * @param context        Deployment Context.
   * @param objectUoid     The object unique identifier.
   * @param objectTypeName The object type.
   * @param objectName     The object name.
   * @param script         The script.
   * @return A constant from AuditStatus indicating the success or failure
   *         of the operation.
   */
  private int processScript(DeploymentContext context, String objectUoid, String objectTypeName,
                            String objectName,
                            Script script) throws InfrastructureException {
    // The result stays 15002 unless the deploy or drop throws, in which case it becomes 15004.
    int    result     = 15002;
    int    action     = script.getAction();
    // Store parameters marked with {{ and }} are replaced before the text is used.
    String scriptText = context.replaceStoreParameters(script, script.getText(), "{{", "}}");

    try {
      // Action 6001 deploys the object and saves its text. Every other action value drops the
      // object, and the script text is then unused.
      if (action == 6001) {
        PlatformObjectManager.deployObject(context.getPlatformConnection(), objectUoid,
                                           objectTypeName, scriptText);
        // This runs only after deployObject returns normally. saveToFile reports its own
        // IOException, so a failed save does not change the result.
        saveToFile(context, objectName, objectTypeName, scriptText);
      } else {
        PlatformObjectManager.dropObject(context.getPlatformConnection(), objectUoid,
                                         objectTypeName);
      }
    } catch (Exception except) {
      result     = 15004;
      // The value returned by the report replaces m_command, which lets the reporting side end the
      // object loop in deploy.
      m_command = script.reportMessage(7003, except);
    }

    return result;
  }

  /**
   * Writes the specified text to a file in the
   * <b>runtime_home/owb/deployed_files</b> directory with the
   * filename "<b>object name</b>.<b>file extension</b>". The
   * file extension is derived from the object type.
   * @param context        Deployment Context.
   * @param objectName     The object name.
   * @param objectTypeName The object type.
   * @param scriptText     The text of the file to save.
   */
  private void saveToFile(DeploymentContext context, String objectName, String objectTypeName,
                          String scriptText) throws InfrastructureException {

    // Get the file extension from the object type name.
    String fileExtension = null;

    // Only these two type names get an extension. For example, type SQLLoaderControlFile with
    // object name LOAD1 is written as LOAD1.ctl.
    if (objectTypeName.equals("ABAPFile")) {
      fileExtension = "abap";
    } else if (objectTypeName.equals("SQLLoaderControlFile")) {
      fileExtension = "ctl";
    }

    // The text will not be saved when the file extension is null.
    if (fileExtension != null) {

      try {

        // Determine the output directory.
        String dirPath = new StringBuffer().append(context.getPlatformPropertyValue("runtime_home"))
                                           .append(File.separator).append("owb").append(File.separator)
                                           .append("deployed_files").toString();

        // mkdirs also creates missing parent directories. Its result is not checked, so a failure
        // shows up when the file is opened.
        File dirFile = new File(dirPath);
        dirFile.mkdirs();

        // Create the filename.
        String filePath =
          new StringBuffer().append(dirPath).append(File.separator).append(objectName).append('.').append(fileExtension).toString();

        // Write the text to the file.
        Writer writer =
          new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF8"));
        // The text is encoded as UTF-8, and an existing file with the same name is overwritten.
        try {
          writer.write(scriptText);
        } finally {
          writer.close();
        }

      } catch (IOException except) {
        // Write failures are reported with 7002 and are not rethrown.
        context.reportMessage(7002, except);
      }
    }
  }

  /**
   * Get the final status for the specified object.
   * @param context        Deployment Context.
   * @param objectUoid     The object unique identifier.
   * @param objectTypeName The object type.
   * @return A constant from ObjectStatus indicating the status
   *         of the object.
   */
  private int getFinalStatus(DeploymentContext context, String objectUoid,
                             String objectTypeName) throws InfrastructureException {
    // This value is returned when the status lookup throws. That failure is reported with 7002.
    int result = 10004;

    try {
      result =
          PlatformObjectManager.getObjectStatus(context.getPlatformConnection(), objectUoid,
                                                objectTypeName);
    } catch (Exception except) {
      context.reportMessage(7002, except);
    }

    return result;
  }
}
